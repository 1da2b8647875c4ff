/*
 * Serves actions from the product variation view; the only action it handles is adding a grpid to
 * the cart. requestData starts the loading indicator, and onActionComplete stops it and passes a
 * SimpleResponseProtocol to the view. The add goes through a CartAddRequest whose callback
 * inspects the AdjustedCart. On success it updates the shared bag and reports OK; otherwise it
 * shows a dialog or reports a display error.
 */
package com.welsavel.truereligion.products.details.variations;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welsavel.sdk.ecommerce.model.cart.CartApi;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.bag.BagAPI;
import com.welsavel.truereligion.bag.BagPresenter;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.SimpleResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.checkout.cart.AdjustedBagCallback;
import com.welsavel.truereligion.checkout.cart.AdjustedCart;
import com.welsavel.truereligion.checkout.cart.AdjustedCartResponse;
import com.welsavel.truereligion.utils.Utility;

public class ProductVariationPresenter implements PresenterProtocol, ProductVariantsAPI, BagAPI {

    protected static final String TAG = ProductVariationPresenter.class.getCanonicalName();
    protected static final String ERROR_REQUEST_NULL = "Action was null!";
    protected static final String ERROR_REQUEST_NONE = "Action not found!";

    protected Context context;
    protected Navigator navigator;
    protected ViewProtocol view;

    public ProductVariationPresenter(Context context, ViewProtocol view) {
        this.navigator = Navigator.navigate();
        this.context = context;
        this.view = view;
    }

    @Override
    public void requestData(@NonNull String action, @Nullable Object params) {
        // Loading starts before the action is checked, so the rejection paths below stop it again
        // through onActionComplete.
        navigator.startLoading();

        // A null action is reported as BAD_REQUEST before the switch, which would throw on a null
        // string.
        if (action == null) {
            onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, ERROR_REQUEST_NULL, null));
            return;
        }

        switch (action) {
            case REQUEST_ADD_TO_CART:
                // params must be the grpid as a String; it is parsed to a long when the request is
                // built.
                if (params instanceof String) {
                    addToCart(action, (String) params);
                }
                break;
            default:
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, ERROR_REQUEST_NONE, null));
        }
    }

    @Override
    public void setView(@NonNull ViewProtocol view) {
    }

    /**
     * Reported results pass through here, so the loading indicator stops before the view reacts.
     */
    protected void onActionComplete(String action, SimpleResponseProtocol responseProtocol) {
        navigator.stopLoading();
        view.onDataSetChanged(action, responseProtocol);
    }

    private void addToCart(final String action, final String grpid) {
        AdjustedBagCallback callback = new AdjustedBagCallback() {

            @Override
            public void onComplete(AdjustedCartResponse resp) {
                AdjustedCart adjustedCart = resp.getBody();
                // A missing body shows a dialog, stops loading and notifies the view.
                if (adjustedCart == null) {
                    String title = context.getString(R.string.product_variations_error_title_general);
                    String body = context.getString(R.string.product_variations_error_addtobag_null);
                    MainActivity.showDialog(context, title, body);
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR, body));
                } else
                if (adjustedCart.getSuccess()  != null && adjustedCart.getSuccess()) {
                    BagAPI.BagManager.INSTANCE.updateBag(resp.getBody());
                    onActionComplete(REQUEST_ADD_TO_CART, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, resp.getBody()));
                } else {
                    CartApi.ErrorApi[] errors = adjustedCart.getErrors();
                    // A failure with no error entries reports the general error to the view.
                    if (errors != null && errors.length > 0) {
                        // Only the first error's message is shown, and on this path the view gets
                        // no callback; loading is just stopped.
                        navigator.stopLoading();
                        String title = context.getString(R.string.product_variations_error_title_general);
                        MainActivity.showDialog(context, title, errors[0].getMessage());
                    } else {
                        onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR, context.getString(R.string.general_error)));
                    }
                }
            }

            @Override
            public void onError(int responseCode, String responseMessage, Exception exception) {
                // On transport errors the view gets the general display error, then the
                // navigator's finish is invoked.
                navigator.stopLoading();
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR, context.getString(R.string.general_error)));
                Log.e(BagPresenter.class.getCanonicalName(), context.getString(R.string.general_error));
                navigator.finish();
            }
        };

        // The constructor already sets this callback, and it is set again here; make then sends
        // the request.
        GpRequest request = new CartAddRequest(context, grpid, callback);
        request.setGpCallback(callback);
        request.make();
    }

    /**
     * Builds a cart_add request for quantity 1 of the grpid. When an account is logged in, the
     * encrypted email and password are added to the info packet as username and wc_pw.
     */
    public class CartAddRequest extends GpRequest {

        private static final String TYPE = "cart_add";
        protected AccountService accountService;

        public CartAddRequest(android.content.Context context, String grpid, AdjustedBagCallback callback) {
            super(context);
            accountService = AccountService.getInstance();
            this.setRequestType(TYPE);
            this.addElement("quantity", 1);
            // Long.parseLong throws NumberFormatException for a non-numeric grpid such as "12a";
            // nothing here catches it.
            this.addElement("grpid", Long.parseLong(grpid));
            // The account is read before the login check, so getCurrentAccount must return an
            // account even when logged out.
            String email = accountService.getCurrentAccount().getEmail();
            String password = accountService.getCurrentAccount().getEncryptedPassword();
            if (accountService.isLoggedIn()) {
                getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
                getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
            }
            this.setGpCallback(callback);
        }
    }
}
