/*
 * Serves the wish list screen's requests. requestData turns on the loading indicator, handles the
 * action synchronously and hands a SimpleResponseProtocol to onActionComplete. That method turns
 * loading off and passes the action and response to the view given in the constructor. The only
 * action served is REQUEST_GET_WISHLIST, which reads the stored product list from preferences; a
 * null or unknown action yields BAD_REQUEST. The constructor records a visit metric.
 */
package com.welsavel.truereligion.wishlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.SimpleResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.utils.PreferencesRepository;
import com.welsavel.truereligion.utils.metrics.Metrics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Orchestrates the connectivity between the view and the model.
 */

public class WishListPresenter implements PresenterProtocol, WishListAPI {
  // region Properties -----------------------------------------------------------------------------

  // TAG
  protected static final String TAG = WishListPresenter.class.getSimpleName();

  // Navigator
  protected Navigator navigator = Navigator.navigate();

  // ViewProtocol
  protected ViewProtocol view;

  protected Context context;

  // endregion ------------------------------------------------------------------------------------

  // region Configuration --------------------------------------------------------------------------

  public WishListPresenter(Context context, ViewProtocol view) {
    this.context = context;
    this.view = view;
    track(TRACK_VISIT);
  }

  /**
   * The argument is not stored; the view from the constructor stays the target of every response.
   */
  @Override public void setView(@NonNull ViewProtocol view) {
  }

  // endregion ------------------------------------------------------------------------------------

  // region PresenterProtocol ----------------------------------------------------------------------

  @Override public void requestData(@NonNull String action, @Nullable Object params) {
    navigator.startLoading();
    // Even a null action goes through onActionComplete, so the loading indicator started above is
    // stopped on every path.
    if (action == null) {
      onActionComplete(action,
          new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, "Action was null!", null));
      return;
    }
    switch (action) {
      case REQUEST_GET_WISHLIST:
        ArrayList<Product> list = getWishList();
        onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, list));
        break;
      // Default action not found
      default:
        onActionComplete(action,
            new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, "Action not found!", null));
    }
  }

  // endregion ------------------------------------------------------------------------------------

  // region Delegates ------------------------------------------------------------------------------

  protected void onActionComplete(String action, SimpleResponseProtocol responseProtocol) {
    navigator.stopLoading();
    view.onDataSetChanged(action, responseProtocol);
  }

  // endregion ------------------------------------------------------------------------------------

  // region Helpers --------------------------------------------------------------------------------

  protected ArrayList<Product> getWishList() {
    // The TypeToken carries the generic element type that a plain class literal would lose, so the
    // stored data can be read back as Product objects.
    Type collection = new TypeToken<Collection<Product>>(){}.getType();
    ArrayList<Product> products = PreferencesRepository.getData(context, collection, null, PARAM_PRODUCT_WISHLIST);
    return products;
  }
  protected void track(String... sections) {
    // The sections argument is not read; every call records TRACK_VISIT.
    Metrics.trackSection(TRACK_VISIT);
  }

  // endregion ------------------------------------------------------------------------------------
}
