/*
 * Turns action strings from a view into gift card and promo code network calls and reports each
 * outcome back to that view. requestData starts loading and then dispatches; the apply actions
 * first pass checkAndOrSubmitForm, which rejects blank fields before any request is built. The
 * remaining paths end in onActionComplete, which stops loading and hands the view the action name
 * with a SimpleResponseProtocol. Its status code tells the view whether to show data, a message or
 * field errors. The request classes add the account credentials; the anonymous callbacks here only
 * map replies and failures to status codes.
 */
package com.welsavel.truereligion.checkout.giftcard;

import static com.welsavel.truereligion.base.ResponseProtocol.StatusCode.BAD_REQUEST;
import static com.welsavel.truereligion.base.ResponseProtocol.StatusCode.DISPLAY_ERROR;
import static com.welsavel.truereligion.base.ResponseProtocol.StatusCode.NO_CONTENT;
import static com.welsavel.truereligion.base.ResponseProtocol.StatusCode.OK;
import static com.welsavel.truereligion.base.ResponseProtocol.StatusCode.UNKNOWN_ERROR;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.bag.BagPresenter;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.SimpleResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.checkout.cart.AdjustedBagCallback;
import com.welsavel.truereligion.checkout.cart.AdjustedCart;
import com.welsavel.truereligion.checkout.cart.AdjustedCartResponse;
import com.welsavel.truereligion.utils.metrics.Metrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for applying and removing gift cards and promo codes.
 */
public class GiftCardPresenter implements PresenterProtocol, GiftCardAPI {
    //Errors
    protected static final String ERROR_REQUEST_NULL = "Action was null!";
    /**
     * Sent with BAD_REQUEST when requestData gets an action that no case matches.
     */
    protected static final String ERROR_REQUEST_NONE = "Action not found!";

    /**
     * Used both to build requests and to load the error strings shown to the user.
     */
    protected Context context;
    protected ViewProtocol view;
    /**
     * Drives the loading state and, after a failed gift card apply, finish().
     */
    protected Navigator navigator = Navigator.navigate();

    public GiftCardPresenter(Context context, ViewProtocol view) {
        this.context = context;
        this.view = view;
    }

    /**
     * The view given to the constructor is kept; a view passed here is ignored.
     */
    @Override
    public void setView(@NonNull ViewProtocol view) {
        //no op
    }

    @Override
    public void requestData(@NonNull String action, @Nullable Object params) {
        // Loading starts before the null check, so each branch relies on reaching onActionComplete
        // to stop it again.
        navigator.startLoading();

        if (action == null) {
            onActionComplete(action,
                    new SimpleResponseProtocol(BAD_REQUEST, ERROR_REQUEST_NULL, null));
            return;
        }

        switch (action) {

            case REQUEST_FETCH_EXISTING_PROMO:
                fetchExistingPromoCodes(action);
                break;

            case REQUEST_APPLY_GIFT_CARD:
                Metrics.trackMetricsByAccount("Checkout", "Add A Gift Card");
                // params must be a SparseArray keyed by view ids such as
                // PARAM_FIELD_GIFT_CARD_NUMBER; any other type fails this cast.
                checkAndOrSubmitForm(action, (SparseArray) params);
                break;
            case REQUEST_REMOVE_GIFT_CARD:
                // Remove actions take the item to remove as params rather than a form.
                removeGiftCard(action, params);
                break;

            case REQUEST_APPLY_PROMO:
                Metrics.trackMetricsByAccount("Checkout", "Add A Promo");
                checkAndOrSubmitForm(action, (SparseArray) params);
                break;
            case REQUEST_REMOVE_PROMO:
                removePromo(action, params);
                break;
            default:
                navigator.stopLoading();
                onActionComplete(action,
                        new SimpleResponseProtocol(BAD_REQUEST, ERROR_REQUEST_NONE, null));
                break;
        }

    }

    /**
     * Single exit for results: stops loading and passes the action and response to the view, which
     * tells requests apart by the action string.
     */
    protected void onActionComplete(String action, SimpleResponseProtocol response) {
        navigator.stopLoading();
        view.onDataSetChanged(action, response);
    }

    /**
     * Checks that no field of the form is blank and, if none is, submits the gift card or
     * promo code request for the action.
     *
     * @param paymentForm A form containing the fields for the action.
     */
    protected void checkAndOrSubmitForm(final String action, SparseArray paymentForm) {
        // Holds one blank-field message per empty field, keyed by that field's view id, so the
        // view can mark each field.
        final SparseArray<String> errorArray = new SparseArray<>();
        String fieldBlankError = context.getString(R.string.payment_error_form_blank);
        for (int i = 0; i < paymentForm.size(); i++) {
            int key = paymentForm.keyAt(i);
            String value = (String) paymentForm.get(key);
            boolean checkEmpty = true;
            // The switch has no cases, so checkEmpty stays true and every field in the form is
            // checked.
            switch (key) {
                default:
                    break;
            }
            // TextUtils.isEmpty treats both null and "" as blank; a whitespace-only value passes.
            if (checkEmpty && TextUtils.isEmpty(value)) {
                errorArray.append(key, fieldBlankError);
            }
        }

        // Field errors go back with OK status and the SparseArray as body, and no request is sent.
        // For example, a form with number "" and pin "1234" yields one entry, for the number
        // field.
        if (errorArray.size() > 0) {
            navigator.stopLoading();
            onActionComplete(action, new SimpleResponseProtocol(OK, errorArray));
        } else {
            String number, pin, code;
            // Only the fields for the action are read: number and pin for a gift card, the promo
            // code field for a promo.
            switch (action) {
                case REQUEST_APPLY_GIFT_CARD:
                    number = (String) paymentForm.get(PARAM_FIELD_GIFT_CARD_NUMBER);
                    pin = (String) paymentForm.get(PARAM_FIELD_GIFT_CARD_PIN);
                    doAddGiftCard(action, number, pin);
                    break;
                case REQUEST_APPLY_PROMO:
                    code = (String) paymentForm.get(PARAM_FIELD_PROMO_CODE);
                    doAddPromoCode(action, code);
                    break;
            }

        }
    }

    /**
     * Attempt to add a gift card.
     *
     * @param number The gift card number
     * @param pin the gift card pin
     */
    protected void doAddGiftCard(final String action,String number, String pin) {
        final AdjustedBagCallback callback = new AdjustedBagCallback() {
            @Override
            public void onComplete(final AdjustedCartResponse resp) {
                navigator.stopLoading();

                // Outcomes map to codes: no cart body gives NO_CONTENT, a cart without a gift card
                // gives UNKNOWN_ERROR, success false gives DISPLAY_ERROR with the server message,
                // and otherwise OK with the gift card.
                final AdjustedCart adjustedCart = resp.getBody();
                if (adjustedCart == null) {
                    onActionComplete(action,
                            new SimpleResponseProtocol(NO_CONTENT, adjustedCart));
                } else {
                    com.welsavel.sdk.ecommerce.model.promos.GiftCard giftCard =
                            adjustedCart.getGiftCard();
                    if (giftCard == null) {
                        onActionComplete(action,
                                new SimpleResponseProtocol(UNKNOWN_ERROR, giftCard));
                    } else {
                        // A gift card reply with success false shows the server's message.
                        if(!giftCard.getSuccess()) {
                            onActionComplete(action,
                                    new SimpleResponseProtocol(DISPLAY_ERROR, giftCard.getMessage()));
                        } else {
                            onActionComplete(action,
                                    new SimpleResponseProtocol(OK, giftCard));
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, Exception e) {
                // A failed call shows the generic customer info failure text and logs it under
                // BagPresenter's name. It then calls navigator.finish().
                navigator.stopLoading();
                String failed = context.getString(R.string.payment_error_customer_info_set_failed);
                onActionComplete(action,
                        new SimpleResponseProtocol(DISPLAY_ERROR, failed));
                Log.e(BagPresenter.class.getCanonicalName(), failed);
                navigator.finish();
            }
        };

        // The request reads the signed-in account when it is built and is sent on make().
        GpRequest request = new ApplyGiftCardRequest(context, number, pin,
                callback);

        request.setGpCallback(callback);
        request.make();
    }

    /**
     * Attempt to add a promo code.
     * @param promoCode The promo code.
     */
    protected void doAddPromoCode(final String action, String promoCode) {
        final ApplyPromoCodeRequest.ApplyPromoCodeCallback callback =
                new ApplyPromoCodeRequest.ApplyPromoCodeCallback() {
                    // The server message and coupon list go to the view with OK whatever the
                    // message says; only a failed call reaches onError.
                    @Override public void onComplete(final PromoCodeResponse resp) {
                        onActionComplete(action,
                                new SimpleResponseProtocol(OK, resp.getMessage(), resp.getCoupons()));
                    }

                    @Override public void onError(int errorCode, String errorMsg, Exception e) {
                        // Errors show the promo apply-exists string regardless of errorCode or
                        // errorMsg.
                        String failed = context.getString(R.string.promo_form_action_apply_exists);
                        onActionComplete(action,
                                new SimpleResponseProtocol(DISPLAY_ERROR, failed));
                        Log.e(BagPresenter.class.getCanonicalName(), failed);
                    }
                };

        GpRequest request = new ApplyPromoCodeRequest(context, promoCode,
                callback);

        request.setGpCallback(callback);
        request.make();
    }

    /**
     * Remove the currently applied gift card.
     *
     * @param params Params object.
     */
    protected void removeGiftCard(final String action, Object params) {
        // params must be the SDK GiftCard: any other non-null type throws ClassCastException here,
        // and null fails at getCode() below.
        final com.welsavel.sdk.ecommerce.model.promos.GiftCard giftCard =
                (com.welsavel.sdk.ecommerce.model.promos.GiftCard) params;

        final RemoveGiftCardRequest.RemoveGiftCardCallback promoCodeCallback = new
                RemoveGiftCardRequest.RemoveGiftCardCallback() {
                    // Reports the gift card that was passed in, not data from the reply, so the
                    // view knows which card was removed.
                    @Override public void onComplete(PromoCodeResponse resp) {
                        onActionComplete(action,
                                new SimpleResponseProtocol(OK,
                                        resp.getMessage(),
                                        giftCard));
                    }

                    @Override public void onError(int errorCode, String errorMsg, Exception e) {
                        String failed = context.getString(R.string.promo_action_delete_error);
                        onActionComplete(action,
                                new SimpleResponseProtocol(DISPLAY_ERROR, failed));
                        Log.e(BagPresenter.class.getCanonicalName(), failed);
                    }
                };

        // The card is identified to the server by its code.
        GpRequest request =
                new RemoveGiftCardRequest(context, giftCard.getCode(), promoCodeCallback);
        request.setGpCallback(promoCodeCallback);
        request.make();
    }

    protected void removePromo(final String action, Object params) {
        // A params value that is not a Coupon, null included, fails instanceof and is reported as
        // BAD_REQUEST instead of throwing.
        if (params instanceof Coupon) {
            Coupon promoCode = (Coupon) params;
            final RemovePromoCodeRequest.RemovePromoCodeCallback promoCodeCallback = new
                    RemovePromoCodeRequest.RemovePromoCodeCallback() {
                        // Passes the reply's message and coupon list to the view with OK.
                        @Override public void onComplete(PromoCodeResponse resp) {
                            onActionComplete(action,
                                    new SimpleResponseProtocol(OK,
                                            resp.getMessage(),
                                            resp.getCoupons()));
                        }

                        @Override public void onError(int errorCode, String errorMsg, Exception e) {
                            String failed = context.getString(R.string.promo_action_delete_error);
                            onActionComplete(action,
                                    new SimpleResponseProtocol(DISPLAY_ERROR, failed));
                            Log.e(BagPresenter.class.getCanonicalName(), failed);
                        }
                    };

            // The coupon is removed by its coupon_item_id, not by its code.
            GpRequest request =
                    new RemovePromoCodeRequest(context, promoCode.getId(), promoCodeCallback);
            request.setGpCallback(promoCodeCallback);
            request.make();
        } else {
            onActionComplete(action,
                    new SimpleResponseProtocol(BAD_REQUEST, "Parameter was not a coupon."));
        }
    }

    /**
     * Fetch any existing promo code(s) from the bag for the current account.
     *
     * @param action The actionID.
     */
    protected void fetchExistingPromoCodes(final String action) {
        final CartFetchRequestForPromo.CartFetchCallback promoCodeCallback = new
                CartFetchRequestForPromo.CartFetchCallback() {
                    // Only the coupons reach the view; the reply's message is not passed on.
                    @Override public void onComplete(PromoCodeResponse resp) {
                        onActionComplete(action,
                                new SimpleResponseProtocol(OK, resp.getCoupons()));
                    }

                    @Override public void onError(int errorCode, String errorMsg, Exception e) {
                        // A failed fetch reuses the apply-exists error string.
                        String failed = context.getString(R.string.promo_form_action_apply_exists);
                        onActionComplete(action,
                                new SimpleResponseProtocol(DISPLAY_ERROR, failed));
                        Log.e(BagPresenter.class.getCanonicalName(), failed);
                    }
                };

        GpRequest request = new CartFetchRequestForPromo(context, promoCodeCallback);
        request.setGpCallback(promoCodeCallback);
        request.make();
    }


    /**
     * Parse promo codes from generic json object into pojo object.
     *
     * @param promoCodeJsonObject The generic json object.
     * @return parsed list of coupons.
     */
    protected List<Coupon> parsePromoCodes(JsonObject promoCodeJsonObject) {
        // Returns an empty list, never null, when the object is null or lacks coupon_items.
        // Otherwise each array element becomes one Coupon through Gson, in array order. A
        // coupon_items value that is not an array throws from getAsJsonArray.
        List<Coupon> parsedCodes = new ArrayList<>();
        if (promoCodeJsonObject != null && promoCodeJsonObject.has(RESPONSE_PARAM_COUPON_ITEMS)) {
            JsonArray array = promoCodeJsonObject.get(RESPONSE_PARAM_COUPON_ITEMS)
                    .getAsJsonArray();
            Gson gson = new Gson();
            for (final JsonElement elem : array) {
                Coupon coupon = gson.fromJson(elem, Coupon.class);
                parsedCodes.add(coupon);
            }
        }

        return parsedCodes;
    }

    /**
     * Ignores the given response and sends the view OK with respBody as the body.
     */
    protected void onActionComplete(final String action,
            final SimpleResponseProtocol response, Object respBody) {
        navigator.stopLoading();
        view.onDataSetChanged(action,
                new SimpleResponseProtocol(OK, respBody));
    }

    /**
     * Simple class to contain the response error object.
     */
    public class ResponseErrorHolder {
        /**
         * The fields start as empty strings rather than null.
         */
        String success = "";
        String status = "";
        String message = "";
    }
}
