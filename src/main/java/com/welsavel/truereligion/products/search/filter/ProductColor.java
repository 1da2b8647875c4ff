/*
 * Gson-filled colour record with an id, a name, a swatch URL and a list of sizes. Only the id has
 * a setter, and since Size is Serializable too, a colour serializes together with its sizes.
 */
package com.welsavel.truereligion.products.search.filter;

import java.io.Serializable;
import java.util.List;

/**
 * One colour of a product, read with Gson from an entry of the "colors" map in the supplemental
 * data (or the product's "colors" array). The map key is not part of the entry, so the parsers set
 * it afterwards through setId.
 */
public class ProductColor implements Serializable {

    /**
     * Not read from the entry itself; null until setId is called.
     */
    private String id;
    private String name;
    /**
     * URL of the swatch image shown for this colour.
     */
    private String swatch;
    /**
     * Every element must stay Serializable for the whole colour to serialize.
     */
    private List<Size> sizes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getSwatch() {
        return swatch;
    }

    /**
     * Null when the entry has no "sizes" list.
     */
    public List<Size> getSizes() {
        return sizes;
    }

    /**
     * One entry of a colour's "sizes" list; none of its fields is read yet.
     */
    public static class Size implements Serializable {
    }
}
