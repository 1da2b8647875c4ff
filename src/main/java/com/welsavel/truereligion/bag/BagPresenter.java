/*
 * Carries out the bag screen's requests, each named by one of BagAPI's REQUEST_ action strings.
 * requestData starts the loading indicator and dispatches. Fetching or removing the cart sends a
 * network request whose AdjustedBagCallback updates BagManager's cached cart and badge and hands
 * the result to the view through onActionComplete; checkout and browse actions move through the
 * Navigator. Results reach the view as SimpleResponseProtocol values tagged with their action, so
 * a single onDataSetChanged handles them all.
 */
package com.welsavel.truereligion.bag;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.welsavel.sdk.ecommerce.model.cart.Cart;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.Section;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.SimpleResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.checkout.cart.AdjustedBagCallback;
import com.welsavel.truereligion.checkout.cart.AdjustedCart;
import com.welsavel.truereligion.checkout.cart.AdjustedCartResponse;
import com.welsavel.truereligion.utils.Utility;
import com.welsavel.truereligion.utils.metrics.Metrics;

import java.util.HashMap;

/**
 * A implementation of the basic needs to be performed by the view to which it
 * is attached.
 */
public class BagPresenter implements PresenterProtocol, BagAPI {

    /**
     * Messages sent with BAD_REQUEST when an action is null or matches no case.
     */
    protected static final String ERROR_REQUEST_NULL = "Action was null!";
    protected static final String ERROR_REQUEST_NONE = "Action not found!";

    protected Context context;
    protected ViewProtocol view;
    protected Navigator navigator;

    public BagPresenter(Context context, ViewProtocol view) {
        super();
        navigator = Navigator.navigate();
        this.context = context;
        this.view = view;
    }

    /**
     * The view is fixed by the constructor; this call does not replace it.
     */
    @Override
    public void setView(@NonNull ViewProtocol view) {
        // unused abstract method
    }

    @Override
    public void requestData(@NonNull final String action, @Nullable Object params) {
        // Started before dispatch; the network paths stop it in their callbacks, and goToCheckout
        // stops it at once.
        navigator.startLoading();

        if (action == null) {
            onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, ERROR_REQUEST_NULL, null));
        }

        switch (action) {
            case REQUEST_CART_FETCH:
                fetchCart(action);
                break;
            case REQUEST_CART_REMOVE:
                // Before removing, the product id and name at the given index are read from
                // BagManager's cached cart for metrics, so params must be an Integer index into
                // the cached cart's products; the same index is then sent in the remove request.
                Cart cart = BagManager.INSTANCE.getCachedCart();
                if (cart != null) {
                    if (cart.getProducts() != null) {
                        String id = cart.getProducts()[(Integer) params].getProductId();
                        String name = cart.getProducts()[(Integer) params].getProductName();
                        Metrics.trackSection("Checkout", "Shopping Bag", "Remove Item", id, name);
                    }
                }
                removeFromCart(action, (Integer)params);
                break;
            case REQUEST_GOTO_CHECKOUT:
                goToCheckout(action);
                break;
            case REQUEST_GOTO_GUEST_CHECKOUT:
                goToGuestCheckout(action);
                break;
            case REQUEST_GOTO_BROWSE:
                goToBrowse();
                break;
            default:
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, ERROR_REQUEST_NONE, null));
                break;
        }
    }

    /**
     * stopLoading is called before the view is notified, and the action string lets the view tell
     * which request finished.
     */
    protected void onActionComplete(String action, SimpleResponseProtocol responseProtocol) {
        navigator.stopLoading();
        view.onDataSetChanged(action, responseProtocol);
    }

    /**
     * Builds a "cart_remove" request carrying the item index; for a logged-in account it also puts
     * the email and stored password, each passed through Utility.getEncryptedValue, into the info
     * packet as username and wc_pw.
     */
    public class CartRemoveRequest extends GpRequest {

        private static final String TYPE = "cart_remove";

        protected AccountService accountService = AccountService.getInstance();

        public CartRemoveRequest(Context context, int index, AdjustedBagCallback callback) {
            super(context);

            setRequestType(TYPE);
            addElement("index", index);

            String email = accountService.getCurrentAccount().getEmail();
            String encryptedPassword = accountService.getCurrentAccount().getEncryptedPassword();

            if (accountService.isLoggedIn()) {
                getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
                getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(encryptedPassword));
            }

            setGpCallback(callback);
        }

    }

    protected void removeFromCart(final String action, int index) {
        AdjustedBagCallback callback = new AdjustedBagCallback() {
            @Override
            public void onComplete(AdjustedCartResponse resp) {
                navigator.stopLoading();

                // A null body is reported as NO_CONTENT with no payload and leaves the badge
                // untouched; otherwise the returned cart replaces BagManager's cache and badge
                // before the view hears OK, so both show the same cart. BagManager.initialize must
                // already have run for updateBag to reach the icon.
                AdjustedCart cart = resp.getBody();

                if (cart == null) {
                    BagPresenter.this.onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.NO_CONTENT, cart));
                } else {
                    BagManager.INSTANCE.updateBag(cart);
                    BagPresenter.this.onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, cart));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception error) {
                navigator.stopLoading();
                // On failure the view gets DISPLAY_ERROR with the localized remove-failed text,
                // the same text is logged, and navigator.finish() runs last.
                BagPresenter.this.onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR, context.getString(R.string.bag_cart_remove_item_failed)));
                Log.e(BagPresenter.class.getCanonicalName(), context.getString(R.string.bag_cart_remove_item_failed));
                navigator.finish();
            }
        };
        // make() sends the request; its outcome comes back only through the callback above.
        GpRequest request = new CartRemoveRequest(context, index, callback);
        request.setGpCallback(callback);
        request.make();
    }

    protected void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    protected void fetchCart(final String action) {
        AdjustedBagCallback callback = new AdjustedBagCallback() {
            @Override
            public void onComplete(AdjustedCartResponse resp) {
                navigator.stopLoading();

                AdjustedCart cart = resp.getBody();

                // Handled as in removeFromCart: NO_CONTENT for a missing body, otherwise the
                // fetched cart is cached in BagManager and passed to the view with OK.
                if (cart == null) {
                    BagPresenter.this.onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.NO_CONTENT, cart));
                } else {
                    BagManager.INSTANCE.updateBag(cart);
                    BagPresenter.this.onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, cart));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception error) {
                navigator.stopLoading();
                // Fetch failures use the fetch-failed text but follow the same report, log and
                // finish order.
                BagPresenter.this.onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR, context.getString(R.string.bag_cart_fetch_failed)));
                Log.e(BagPresenter.class.getCanonicalName(), context.getString(R.string.bag_cart_fetch_failed));
                navigator.finish();
            }
        };
        GpRequest request = new CartFetchRequest(context, callback);
        request.setGpCallback(callback);
        request.make();
    }

    protected void goToBrowse() {
        navigator.toMainThenSection(Section.SHOP);
    }

    protected void goToCheckout(final String action) {
        navigator.stopLoading();

        // Logged-in users go straight to shipping. Guests get an OK response whose payload is a
        // map with PARAM_SHOW_LOGIN set to true, leaving the next step to the view.
        if (AccountService.getInstance().isLoggedIn()) {
            navigator.toShipping();
        } else {
            onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, new HashMap<String, Object>() {{
                put(PARAM_SHOW_LOGIN, true);
            }}));
        }
    }

    /**
     * Goes to shipping without the login check that goToCheckout makes.
     */
    protected void goToGuestCheckout(String action) {
        navigator.toShipping();
    }

}
