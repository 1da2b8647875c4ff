/*
 * Holds only the display name of one filter group, so two headers with equal names are still
 * different keys.
 */
package com.welsavel.truereligion.products.search.filter;

/**
 * Group row of the refine list: one filter type. Instances are map keys by identity, so equals and
 * hashCode are left as Object's.
 */
public class FilterRuleHeader {

    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
