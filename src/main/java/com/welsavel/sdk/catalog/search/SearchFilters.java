/*
 * Data holders for search sorting and filtering, with snake_case field names that match the JSON
 * keys. The outer class, SortRule and Color have only getters, so nothing here assigns their
 * fields. FiltersToApply and FilterRule have setters, and GpSearchRequestBuilder serializes
 * FiltersToApply with Gson into its filtering parameter.
 */
package com.welsavel.sdk.catalog.search;

import java.util.Map;

@SuppressWarnings("unused")
public class SearchFilters {

    private SortRule[] sort;

    private String[] applied_sort_keys;

    private FilterRule[] filter;

    private Color[] color_map;

    /**
     * Holds the same FilterRule type as filter, whereas the applied sort keys are plain strings.
     */
    private FilterRule[] applied_filter_keys;

    /**
     * Values are untyped Objects, so callers must check each value's type before casting.
     */
    private Map<String,Object> supplemental_data;

    public static class SortRule {

        private String display_name;
        private String search_value;

        public String getDisplayName() {
            return display_name;
        }

        public String getSearchValue() {
            return search_value;
        }
    }

    /**
     * Gson writes this as {"sort":[...],"filter":[{"type":...,"values":[...]}]}. For sort
     * ["price"] and no filter, the output is {"sort":["price"]} because null fields are left out.
     */
    public static class FiltersToApply {
        private String[] sort;
        private FilterRule[] filter;

        public String[] getSort() {
            return sort;
        }

        public void setSort(String[] sort) {
            this.sort = sort;
        }

        public FilterRule[] getFilter() {
            return filter;
        }

        public void setFilter(FilterRule[] filter) {
            this.filter = filter;
        }
    }

    /**
     * Used both in the response-side arrays and in FiltersToApply, so a rule read from getFilter
     * can be passed back through FiltersToApply.setFilter.
     */
    public static class FilterRule {
        private String type;
        private String[] values;

        public String getType() {
            return type;
        }


        public String[] getValues() {
            return values;
        }


        public void setType(String type) {
            this.type = type;
        }

        public void setValues(String[] values) {
            this.values = values;
        }
    }

    /**
     * Every member, including hex_value, is kept as a string.
     */
    public static class Color {
        private String hex_value;
        private String description;
        private String swatch_url;
        private String filter_key;


        public String getFilterKey() {
            return filter_key;
        }

        public String getDescription() {
            return description;
        }

        public String getSwatchUrl() {
            return swatch_url;
        }

        public String getHexValue() {
            return hex_value;
        }
    }

    public SortRule[] getSort() {
        return sort;
    }

    public String[] getAppliedSortKeys() {
        return applied_sort_keys;
    }

    public Color[] getColorMap() {
        return color_map;
    }

    public FilterRule[] getFilter() {
        return filter;
    }

    public FilterRule[] getAppliedFilterKeys() {
        return applied_filter_keys;
    }

    public Map<String,Object> getSupplementalData() {
        return supplemental_data;
    }
}
