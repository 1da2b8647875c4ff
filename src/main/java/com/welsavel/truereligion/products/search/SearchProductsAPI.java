/*
 * Shared string keys for search request names and bundle extras; ProductZoomActivity reads its
 * product under the PARAM_PRODUCT value.
 */
package com.welsavel.truereligion.products.search;

public interface SearchProductsAPI
{
    String REQUEST_FIND_PRODUCTS = "REQUEST_FIND_PRODUCTS";

    /**
     * Several values use spaces instead of underscores, so senders and readers should use these
     * constants rather than retyped text.
     */
    String REQUEST_ADD_PAGINATION_PRODUCT = "REQUEST ADD PAGINATION PRODUCT";

    String PARAM_PRODUCTS = "PARAM_PRODUCTS";
    String PARAM_TAB_POSITION ="PARAM TAB POSITION";

    String PARAM_PRODUCT = "PARAM_PRODUCT";
    String PARAM_CACHED_PRODUCTS = "PARAM_CACHED_PRODUCTS";
    String PARAM_SEARCH_QUERY = "PARAM_SEARCH_QUERY";
    /*
       * Sort Options
       */
    String PARAM_SORT_OPTIONS = "PARAM_SORT_OPTIONS";
    /**
     * The value ends in "_OPTION", which differs from the constant's name.
     */
    String PARAM_SELECTED_SORT = "PARAM_SELECTED_SORT_OPTION";
    String REQUEST_SORT_OPTIONS = "REQUEST_SORT_OPTIONS";
    String REQUEST_NAVIGATE_TO_PRODUCT = "REQUEST_NAVIGATE_TO_PRODUCT";
    String REQUEST_SHOW_SORT_OPTIONS = "REQUEST_SHOW_SORT_OPTIONS";
     /*
       * Filter API
       */
    String REQUEST_SHOW_FILTER_BY_OPTIONS = "REQUEST_SHOW_FILTER_BY_OPTIONS";
    String PARAM_FILTERS_TO_APPLY = "PARAM FILTERS TO APPLY";
    String PARAM_SEARCH_FILTERS = "PARAM_SEARCH_FILTERS";
}
