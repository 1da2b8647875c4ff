/*
 * Mutable model of one sort row: the label shown, the value sent as the sort, the drawable
 * resource used as its check mark and whether it is checked. SortOptionsView keeps the image and
 * the flag in step when it toggles rows, while the adapter reads only the label and the image.
 */
package com.welsavel.truereligion.products.search.sort;

public class SortRule {

    private String display_name;
    private String search_value;
    private int imgResID;
    /**
     * Boxed; SortOptionsView unboxes it when it tests the flag.
     */
    private Boolean checked;


    /**
     * Starts with empty strings, resource 0 and unchecked.
     */
    public SortRule() {

        display_name = "";
        search_value = "";
        imgResID = 0;
        checked = false;
    }

    public SortRule(String display_name, String search_value, int imgResID, Boolean checked) {
        this.display_name = display_name;
        this.search_value = search_value;
        this.imgResID = imgResID;
        this.checked = checked;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getSearch_value() {
        return search_value;
    }

    public void setSearch_value(String search_value) {
        this.search_value = search_value;
    }

    public int getImgResID() {
        return imgResID;
    }

    public void setImgResID(int imgResID) {
        this.imgResID = imgResID;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
}
