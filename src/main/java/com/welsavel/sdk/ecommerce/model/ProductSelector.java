package com.welsavel.sdk.ecommerce.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A named option group for a product, such as one selector name with the list of values a shopper
 * can pick from.
 */
public class ProductSelector implements Serializable {
    /**
     * Public and mutable: getAllSelectors fills it after construction, and callers can read or
     * change it directly.
     */
    public final List<String> values = new ArrayList<String>();
    private final String selectorName;

    public ProductSelector(String selectorName) {
        this.selectorName = selectorName;
    }

    public String getSelectorName() {
        return selectorName;
    }

    /**
     * Parse "selectors" from the supplemental data of a product and return a list of ProductSelectors.
     *
     * @param supplementalData "supplemental_data" returned with product data.
     * @return a list of the "selectors" found in the "supplemental_data" broken into individual ProductSelectors.
     */
    @SuppressWarnings("unchecked")
    public static List<ProductSelector> getAllSelectors(Map<String, Object> supplementalData) {
        // Always returns a list, possibly empty, never null, so callers can iterate without a null
        // check.
        List<ProductSelector> result = new ArrayList<ProductSelector>();
        // we may or may not have selectors
        if (supplementalData != null) {
            // The cast throws ClassCastException if "selectors" holds anything other than an
            // ArrayList.
            ArrayList selectors = (ArrayList) supplementalData.get("selectors");
            // if this product has selectors, get each selector as a Selector item
            if (selectors != null) {
                // iterate through the list of selectors for this product
                for (Map<String, Object> selMap : (ArrayList<Map<String, Object>>) selectors) {
                    // Entries without a non-empty name or with a null values list are skipped
                    // rather than added half-filled.
                    String selectorName = (String) selMap.get("name");
                    // get values for the current selector
                    List<String> values = (List<String>) selMap.get("values");
                    // only add if we have a name and values
                    if (!TextUtils.isEmpty(selectorName) && values != null) {
                        // create a ProductSelector for the current selector
                        ProductSelector selector = new ProductSelector(selectorName);
                        // Values are copied into the selector's own list, so later changes to the
                        // source list do not reach it.
                        selector.values.addAll(values);
                        result.add(selector);
                    }
                }
            }
        }
        return result;
    }
}
