/*
 * Serves the product detail view: fetches a ParentProduct by grpid, reports whether the user is
 * signed in or has chosen guest mode, records that choice, opens login and toggles the wishlist.
 * requestData starts the loader, and every path ends in onActionComplete, which stops it and
 * passes the answer to the view. Only the product fetch is asynchronous, and its request calls
 * back into onActionComplete. The guest choice is a static flag shared by every presenter, while
 * the wishlist lives in PreferencesRepository under WishListAPI.PARAM_PRODUCT_WISHLIST.
 */
package com.welsavel.truereligion.products.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.account.login.LoginDialogActivity;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.SimpleResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.products.details.models.ParentProduct;
import com.welsavel.truereligion.products.details.network.ParentProductRequest;
import com.welsavel.truereligion.utils.PreferencesRepository;
import com.welsavel.truereligion.wishlist.WishListAPI;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Orchestrates the connectivity between the product detail view and the model: fetches the
 * product and answers whether the user may go on to add it to the bag.
 */
public class ProductDetailPresenter implements PresenterProtocol, ProductDetailAPI {
    // region Properties -----------------------------------------------------------------------------

    // TAG
    protected static final String TAG = ProductDetailPresenter.class.getSimpleName();

    /**
     * Once the user chose to go on as a guest, no product asks to log in again while the process
     * lives.
     */
    protected static boolean optedOut;

    // Navigator
    protected Navigator navigator = Navigator.navigate();

    // ViewProtocol
    protected ViewProtocol view;

    protected Context context;

    // endregion ------------------------------------------------------------------------------------

    // region Configuration --------------------------------------------------------------------------

    public ProductDetailPresenter(Context context, ViewProtocol view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Later answers, including a pending product fetch, go to this view.
     */
    @Override public void setView(@NonNull ViewProtocol view) {
        this.view = view;
    }

    // endregion ------------------------------------------------------------------------------------

    // region PresenterProtocol ----------------------------------------------------------------------

    @Override public void requestData(@NonNull String action, @Nullable Object params) {
        // Every path below reaches onActionComplete, which stops the loader again.
        navigator.startLoading();
        // Checked before the switch, since switching on a null String would throw a
        // NullPointerException.
        if (action == null) {
            onActionComplete(action,
                    new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, "Action was null!", null));
            return;
        }
        switch (action) {
            case REQUEST_GET_PRODUCT:
                // Any parameter that is not a String, null included, is answered BAD_REQUEST
                // without a request.
                if (params instanceof String) {
                    getProduct(action, (String) params);
                } else {
                    onActionComplete(action,
                            new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, "No product id given!", null));
                }
                break;
            case REQUEST_AUTH_STATE:
                HashMap<String, Boolean> state = new HashMap<>();
                // Both values are read at call time, so the answer reflects a login or opt-out
                // made since the last request.
                state.put(PARAM_STATE_OPTED_OUT, optedOut);
                state.put(PARAM_STATE_SIGNED_IN, AccountService.getInstance().isLoggedIn());
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, state));
                break;
            case REQUEST_LOGIN_OPT_OUT:
                // Static, so it holds for all later presenters too.
                optedOut = true;
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, null));
                break;
            case REQUEST_TOGGLE_WISHLIST:
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK,
                        context.getString(toggleWishlist((ParentProduct) params))));
                break;
            case REQUEST_LOGIN:
                // The answer is OK as soon as the login screen starts; it does not wait for the
                // user to log in.
                toLogin();
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, null));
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

    protected void getProduct(final String action, final String grpid) {
        // The request object reports through these two overrides; make() sends it.
        ParentProductRequest request = new ParentProductRequest(grpid) {
            @Override
            public void onComplete(ParentProduct response) {
                // A null response counts as NOT_FOUND, with the grpid in the message.
                if (response == null) {
                    onActionComplete(action,
                            new SimpleResponseProtocol(ResponseProtocol.StatusCode.NOT_FOUND, "No product found for " + grpid, null));
                } else {
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, response));
                }
            }

            @Override
            public void onError(int responseCode, String responseMessage, Exception exception) {
                // The superclass handling runs before the answer is built.
                super.onError(responseCode, responseMessage, exception);
                String message = String.format("%s (%d): %s", responseMessage, responseCode,
                        exception != null ? exception.getMessage() : "");
                onActionComplete(action,
                        new SimpleResponseProtocol(ResponseProtocol.StatusCode.getErrorType(responseCode), message));
            }
        };
        request.make();
    }

    /**
     * Adds the product to the wishlist kept under PARAM_PRODUCT_WISHLIST, or takes it out when an
     * entry with its id is there. Entries are Products whose id is the product's grpid.
     *
     * @return the message to show
     */
    protected int toggleWishlist(ParentProduct product) {
        // The anonymous TypeToken subclass keeps the generic type ArrayList<Product>, which a
        // plain class literal would lose.
        Type type = new TypeToken<ArrayList<Product>>() {
        }.getType();
        ArrayList<Product> wishlist = PreferencesRepository.getData(context, type, null, WishListAPI.PARAM_PRODUCT_WISHLIST);
        // A wishlist that was never stored starts as an empty list.
        if (wishlist == null) {
            wishlist = new ArrayList<>();
        }
        // The id is a Long so that equals can match entry ids of the same value; a different boxed
        // type would never match.
        Long id = Long.valueOf(product.getSelectedId());
        for (Product entry : wishlist) {
            if (id.equals(entry.getId())) {
                // Removing inside the for-each is followed at once by a return, so the iterator is
                // never advanced after the change.
                wishlist.remove(entry);
                PreferencesRepository.setData(context, ArrayList.class, null, WishListAPI.PARAM_PRODUCT_WISHLIST, wishlist);
                return R.string.product_detail_wishlist_removed;
            }
        }
        // The new entry takes the selected id, so the next toggle finds and removes it, e.g.
        // selected id "123" stores id 123.
        Product entry = new Product(product);
        entry.setId(id);
        wishlist.add(entry);
        PreferencesRepository.setData(context, ArrayList.class, null, WishListAPI.PARAM_PRODUCT_WISHLIST, wishlist);
        return R.string.product_detail_wishlist_added;
    }

    /**
     * The login screen closes itself once the user has logged in, back onto the product.
     */
    protected void toLogin() {
        Intent intent = new Intent(context, LoginDialogActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
        // Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // endregion ------------------------------------------------------------------------------------
}
