/*
 * Holds the string constants shared by the product detail activity, fragment and presenter. Action
 * names go to ProductDetailPresenter.requestData, and the PARAM_STATE keys index the auth-state
 * answer. PARAM_PRODUCT names the Parcelable product in both the intent extras and the fragment
 * arguments.
 */
package com.welsavel.truereligion.products.details;

/**
 * Shared constants of the product detail screens: the request actions of ProductDetailPresenter,
 * the keys of its answers and the key of the product passed between screens.
 */
public interface ProductDetailAPI {

    // region Actions
    /**
     * Fetches the product whose grpid is given as the parameter; the body of the answer is a
     * ParentProduct.
     */
    String REQUEST_GET_PRODUCT = "REQUEST_GET_PRODUCT";
    /**
     * Answers with a HashMap holding PARAM_STATE_OPTED_OUT and PARAM_STATE_SIGNED_IN, both Boolean.
     */
    String REQUEST_AUTH_STATE = "REQUEST_AUTH_STATE";
    /**
     * Records that the user chose to go on as a guest instead of logging in.
     */
    String REQUEST_LOGIN_OPT_OUT = "REQUEST_LOGIN_OPT_OUT";
    /**
     * Opens the login screen.
     */
    String REQUEST_LOGIN = "REQUEST_LOGIN";
    /**
     * Stores the ParentProduct given as the parameter in the wishlist, or removes it when it is
     * there; the message of the answer says which.
     */
    String REQUEST_TOGGLE_WISHLIST = "REQUEST_TOGGLE_WISHLIST";
    // endregion ------------------

    // region Params
    String PARAM_STATE_OPTED_OUT = "PARAM_STATE_OPTED_OUT";
    String PARAM_STATE_SIGNED_IN = "PARAM_STATE_SIGNED_IN";
    /**
     * Key of the Parcelable product in the activity's intent extras and the fragment's arguments.
     */
    String PARAM_PRODUCT = "PARAM_PRODUCT";
    // endregion
}
