/*
 * Reads a product stored as a loose map and gathers its "selectors" entries into typed Selector
 * objects, each with a name and its values.
 */
package com.welsavel.sdk.ecommerce.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Simple utility class for extracting value from a Product object.
 * A Product object is represented in Map.
 * */

public class ProductUtils {

    @SuppressWarnings("unchecked")
    public static List<Selector> getAllSelectors(Map<String, Object> product) {
        List<Selector> selectors = new ArrayList<>();

        if(product != null) {
            // The stored list must be an ArrayList of maps; any other list type throws
            // ClassCastException here.
            ArrayList<Map<String, Object>> productSelectors = (ArrayList<Map<String, Object>>) product.get("selectors");
            if (productSelectors != null) {
                for (Map<String, Object> map : productSelectors) {
                    String name = (String) map.get("name");
                    List<String> values = (List<String>) map.get("values");

                    // Entries with a null or empty name, or no values, are skipped, so three
                    // entries with one missing "values" yield two selectors.
                    if(!TextUtils.isEmpty(name) && values != null){
                        Selector selector = new Selector(name);
                        // Copies the values, so later edits to the map's list don't change the
                        // selector.
                        selector.values.addAll(values);
                        selectors.add(selector);
                    }
                }
            }
        }

        // Never null: empty when the product or its selectors are missing.
        return selectors;
    }

    public static class Selector {
        public final String name;
        public final List<String> values = new ArrayList<>();

        public Selector(String name) {
            this.name = name;
        }
    }

}
