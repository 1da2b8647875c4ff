/*
 * Shows the stored wish list as pages in a ViewPager inside a scroll view. The constructor
 * inflates the layout, binds the pager in setupViews and then calls fetchWishList. The presenter,
 * a WishListPresenter unless one is passed in, answers through onDataSetChanged. On success that
 * method replaces the pager's adapter with a new WishListAdapter filled with the products. Failed
 * responses show a short toast and are logged as errors.
 */
package com.welsavel.truereligion.wishlist;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;

import java.util.ArrayList;

public class WishlistView extends NestedScrollView implements ViewProtocol, WishListAPI {
  // region Properties -----------------------------------------------------------------------------

  // Tag
  public static final String TAG = WishlistView.class.getSimpleName();

  /**
   * Lets the pager keep up to 8 pages on each side of the current one alive, each a detail view
   * loading its own product.
   */
  protected static final int VIEW_PAGER_LOAD_LIMIT = 8;

  // Fragment
  protected Fragment fragment;

  // Views
  protected ViewPager viewPager;

  // Navigator
  protected Navigator navigator = Navigator.navigate();

  // PresenterProtocol
  protected PresenterProtocol presenter;

  private Object wishList;

  // WishlistAdapter
  protected WishListAdapter adapter;

  protected Activity activity;

  // endregion ------------------------------------------------------------------------------------

  // region Constructor ----------------------------------------------------------------------------

  public WishlistView(Context context) { this(context, null); }

  public WishlistView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

  public WishlistView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(null, context, attrs, defStyleAttr);
  }

  public WishlistView(PresenterProtocol presenter, Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The default presenter is handed this view, so responses come back to onDataSetChanged.
    this.presenter = presenter == null ? new WishListPresenter(context, this) : presenter;
    // Stays null unless the context is an Activity; this is the context the pager's adapter is
    // later built with.
    this.activity = context instanceof Activity ? (Activity) context : null;
    setFillViewport(true);

    // Layout Inflater
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.wishlist_view, this, true);

    // Must run before fetchWishList: with the default presenter the response arrives during this
    // constructor, and onDataSetChanged sets the adapter on viewPager.
    setupViews();

    fetchWishList();
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    // Runs when this view finishes inflating from XML; it looks viewPager up again and reapplies
    // the current adapter and page limit.
    setupViews();
  }

  protected void setupViews() {
    viewPager = (ViewPager) findViewById(R.id.viewPager);
    // On the first call adapter is still null, so the pager has no pages until a wish list
    // response arrives.
    viewPager.setAdapter(adapter);
    viewPager.setOffscreenPageLimit(VIEW_PAGER_LOAD_LIMIT);
  }
  // endregion ------------------------------------------------------------------------------------

  // region Accessors ------------------------------------------------------------------------------

  public void setFragment(Fragment fragment) {
    this.fragment = fragment;
  }

  // endregion ------------------------------------------------------------------------------------

  // region ViewProtocol ---------------------------------------------------------------------------

  @Override public void onDataSetChanged(@NonNull String action, @NonNull ResponseProtocol response) {
    navigator.stopLoading();
    int code = response.getCode().getCode();
    String desc = response.getCode().getDescription();
    String mes = response.getMessage();
    Log.d(TAG, String.format("%s (%d): %s", desc, code, mes));
    // Any non-success code stops here, so the pager keeps whatever adapter it had.
    if (!response.getCode().isSuccess()) {
      showMessage("Woah! Something went wrong.");
      Log.e(TAG, String.format("%s (%d): %s", desc, code, mes));
      return;
    }
    Object responseBody = response.getBody();
    switch (action) {
      case REQUEST_GET_WISHLIST:
        // A body that is not an ArrayList, including null, leaves the pager unchanged; each
        // successful response builds a fresh adapter rather than updating the old one.
        if (responseBody instanceof ArrayList) {
          adapter = new WishListAdapter(activity);
          adapter.setList((ArrayList<Product>) responseBody);
          viewPager.setAdapter(adapter);
        }
        break;
    }
  }

  // endregion ------------------------------------------------------------------------------------

  // region Delegates ------------------------------------------------------------------------------

  protected void showMessage(String message) {
    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
  }

  // endregion ------------------------------------------------------------------------------------

  // region Helpers --------------------------------------------------------------------------------

  // Simple requester
  public void fetchWishList() {
    presenter.requestData(REQUEST_GET_WISHLIST, null);
  }

  // endregion ------------------------------------------------------------------------------------
}
