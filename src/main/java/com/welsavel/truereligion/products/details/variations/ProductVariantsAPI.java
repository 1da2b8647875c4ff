/*
 * Shared keys for the selection maps that variant holders send, and the add-to-cart action name
 * the presenter handles.
 */
package com.welsavel.truereligion.products.details.variations;

public interface ProductVariantsAPI {

    // Param
    String PARAM_VARIANT_SIZE_VIEW = "PARAM_VARIANT_SIZE_VIEW";
    String PARAM_VARIANT_SIZE = "PARAM_VARIANT_SIZE";
    String PARAM_VARIANT_COLOR = "PARAM_VARIANT_COLOR";
    String PARAM_VARIANT_COLOR_VIEW = "PARAM_VARIANT_COLOR_VIEW";

    // Request
    String REQUEST_ADD_TO_CART = "REQUEST_ADD_TO_CART";
}
