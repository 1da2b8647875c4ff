/*
 * Constant holder that the browse fragment implements, so its code uses these names without a
 * prefix. The action strings are what the presenter is asked with and what the fragment switches
 * on in its answer handler.
 */
package com.welsavel.truereligion.products.browse;

/**
 * Shared constants of the browse screens: the request actions and the fragment argument keys.
 */
public interface BrowseProductsAPI {

    // region Actions
    /**
     * Fetches the top level categories of the catalog; the body of the answer is a List of
     * Category.
     */
    String REQUEST_CATEGORIES = "REQUEST_CATEGORIES";
    /**
     * Opens the product list of the Category given as the parameter.
     */
    String REQUEST_PRODUCT_SEARCH = "REQUEST_PRODUCT_SEARCH";
    // endregion ------------------

    // region Params
    String PARAM_CATEGORY = "PARAM_CATEGORY";
    String PARAM_BREADCRUMBS = "PARAM_BREADCRUMBS";
    // endregion
}
