package com.welsavel.truereligion.wishlist;

/**
 * Shared constants: the metrics section name, the wishlist request action, and the preferences key
 * for the stored wishlist.
 */
public interface WishListAPI {
  // region Metrics
  String TRACK_VISIT = "Wish List";
  // endregion ------------------

  // region Actions
  String REQUEST_GET_WISHLIST = "REQUEST_GET_WISHLIST";
  // endregion ------------------

  // region Params
  String PARAM_PRODUCT_WISHLIST = "PARAM_PRODUCT_WISHLIST";
  // endregion
}
