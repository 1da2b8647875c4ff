/*
 * Plain holder read and written through getters and setters: value and displayValue are null and
 * selected is false until set.
 */
package com.welsavel.truereligion.products.search.filter;

/**
 * Child row of the refine list: one value of a filter type, the text shown for it and whether it
 * is selected.
 */
public class FilterRuleChild {

    /**
     * Value sent to the search as the filter value.
     */
    private String value;
    /**
     * Text shown in the row; stays null unless set.
     */
    private String displayValue;
    /**
     * Whether this value is picked; a new instance starts unselected.
     */
    private boolean selected;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
