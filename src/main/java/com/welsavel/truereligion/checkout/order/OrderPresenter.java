/*
 * Handles order-flow actions that a view sends as string keys. requestData starts the navigator's
 * loading indicator and then dispatches on the key. Cart and card details are answered at once
 * from the bag and payment managers, while placing an order submits the basket over the network.
 * Unknown or null keys get BAD_REQUEST. Results reach the view through onActionComplete, which
 * stops loading and passes back the same key, so the view can tell responses apart.
 */
package com.welsavel.truereligion.checkout.order;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.welsavel.sdk.ecommerce.model.payment.PaymentCard;
import com.welsavel.sdk.network.GpRequest;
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
import com.welsavel.truereligion.checkout.payment.PaymentAPI;
import com.welsavel.truereligion.utils.Utility;

public class OrderPresenter implements PresenterProtocol, OrderAPI, BagAPI, PaymentAPI {

    protected Context context;
    protected ViewProtocol view;
    protected Navigator navigator = Navigator.navigate();
    /**
     * Both are taken from their singletons when the presenter is constructed.
     */
    protected PaymentManager paymentManager = PaymentManager.INSTANCE;

    protected static final String ERROR_REQUEST_NULL = "Action was null!";
    protected static final String ERROR_REQUEST_NONE = "Action not found!";

    public OrderPresenter(Context context, ViewProtocol view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void setView(@NonNull ViewProtocol view) {

    }

    @Override
    public void requestData(@NonNull String action, @Nullable Object params) {
        navigator.startLoading();
        // Catches callers that ignore @NonNull; the view still gets a BAD_REQUEST response whose
        // key is null.
        if(action == null) {
            onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, ERROR_REQUEST_NULL, null));
            return;
        }
        switch (action) {
            case REQUEST_PLACE_ORDER:
                placeOrder(action);
                break;

            case REQUEST_FINISH_ON_BACK:
                setFinishOnBack(action);
                break;

            case REQUEST_LOAD_CART:
                // Answered from the cached cart, with no network call.
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, BagManager.INSTANCE.getCachedCart()));
                break;
            case REQUEST_CARD_INFO:
                PaymentCard data = paymentManager.getPaymentCard();
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, data));
                break;
            case REQUEST_GOTO_ORDER_COMPLETED:
                // Params go straight to the navigator; unlike the other cases, the view gets no
                // onDataSetChanged call here.
                navigator.toOrderCompleted(params);
                break;
            default:
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, ERROR_REQUEST_NONE, null));
                break;
        }
    }

    /**
     * Binds the close button to the navigator's finish, then reports OK with no data so the view
     * knows the binding is in place.
     */
    protected void setFinishOnBack(String action) {
        navigator.enableCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.finish();
            }
        });
        onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, null));
    }

    /**
     * Each response sent to the view passes through here, so loading stops before the view is
     * told.
     */
    protected void onActionComplete(String action, SimpleResponseProtocol responseProtocol) {
        navigator.stopLoading();
        view.onDataSetChanged(action, responseProtocol);
    }

    /**
     * Submits the basket. Success is judged by the returned cart carrying an order number, not by
     * the request merely completing.
     */
    protected void placeOrder(final String action) {

        AdjustedBagCallback callback = new AdjustedBagCallback() {
            @Override
            public void onComplete(AdjustedCartResponse resp) {
                navigator.stopLoading();
                final AdjustedCart cart = resp.getBody();
                // The bag cache takes the returned body before it is checked, so a reply judged a
                // failure below still replaces the cached bag.
                BagManager.INSTANCE.updateBag(cart);
                // A null, empty or unnumbered cart is reported as UNKNOWN_ERROR with no data, and
                // the bag is not cleared.
                if (cart == null || cart.isEmpty() || cart.getOrderNumber() == null) {
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.UNKNOWN_ERROR, null));
                    return;
                }
                // Clearing only after an order number is confirmed means a failed submit keeps the
                // user's items; the view then receives the completed cart as data.
                BagManager.INSTANCE.clear();
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, cart));
            }

            @Override
            public void onError(int responseCode, String responseMessage, Exception e) {
                navigator.stopLoading();
                // Network failures become DISPLAY_ERROR with a localized message for the view to
                // show; the navigator's finish is called only after the view has been notified.
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR,  context.getString(R.string.payment_error_submit_payment)));
                Log.e(BagPresenter.class.getCanonicalName(), context.getString(R.string.payment_error_submit_payment));
                navigator.finish();
            }
        };

        GpRequest request = new BasketSubmitRequest(context, callback);
        request.setGpCallback(callback);
        request.make();
    }


    /**
     * As an inner (non-static) class, each request holds a reference to its OrderPresenter. It
     * sets only the basket_submit type and, for a logged-in account, credentials; no cart data is
     * added here.
     */
    public class BasketSubmitRequest extends GpRequest {
        private static final String TYPE = "basket_submit";
        protected AccountService accountService = AccountService.getInstance();

        public BasketSubmitRequest(Context context, AdjustedBagCallback callback) {
            super(context);
            setRequestType(TYPE);

            String authUsername = accountService.getCurrentAccount().getEmail();
            String authPassword = accountService.getCurrentAccount().getEncryptedPassword();
            // Username and password are encrypted with Utility.getEncryptedValue and added to the
            // info packet only when logged in; otherwise the packet gets neither property.
            if (accountService.isLoggedIn()) {
                getInfoPacket().addProperty("username", Utility.getEncryptedValue(authUsername));
                getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(authPassword));
            }
            setGpCallback(callback);
        }
    }

}
