/*
 * Drives the checkout payment screen by turning string actions from the view into cart lookups,
 * payment-method fetches or a payment submission, and reporting each result to the view through
 * onActionComplete. A submission runs as a chain of network calls: it validates the form,
 * optionally copies the shipping address to billing, builds a PaymentCard, sets the customer
 * email, and then sets either a new card or a saved instrument. Each step starts the next from its
 * success callback. On error, each step sends DISPLAY_ERROR to the view and calls
 * navigator.finish(). Card-type detection needs applicablePayments, which only a successful
 * applicable-methods fetch stores. BagManager's cached cart is replaced after every step that
 * returns a cart, and PaymentManager keeps the chosen instrument, card and payment id.
 */
package com.welsavel.truereligion.checkout.payment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.welsavel.sdk.ecommerce.model.cart.Cart;
import com.welsavel.sdk.ecommerce.model.payment.ApplicablePaymentMethods;
import com.welsavel.sdk.ecommerce.model.payment.PaymentCard;
import com.welsavel.sdk.ecommerce.model.payment.PaymentInstrument;
import com.welsavel.sdk.ecommerce.model.payment.PaymentInstruments;
import com.welsavel.sdk.ecommerce.model.shipping.Address;
import com.welsavel.sdk.ecommerce.network.cards.ApplicablePaymentResponse;
import com.welsavel.sdk.ecommerce.network.payment.PaymentInstrumentsResponse;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.network.GpNetworkResponse;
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
import com.welsavel.truereligion.utils.Utility;
import com.welsavel.truereligion.utils.metrics.Metrics;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Presenter to handle the payment screen
 */
public class PaymentPresenter implements PresenterProtocol, PaymentAPI, BagAPI {
    /**
     * Sent with BAD_REQUEST when the action matches no case in requestData; the message below is
     * sent when the action is null.
     */
    protected static final String ERROR_REQUEST_NONE = "Action not found!";

    protected static final String ERROR_REQUEST_NULL = "Action was null!";

    /**
     * Taken from Navigator.navigate(). It shows and hides the loading indicator, opens the order
     * summary and is finished when any network step fails.
     */
    protected Navigator navigator;

    protected ViewProtocol view;
    protected Context context;

    /**
     * Set only by a successful applicable-methods fetch. doFinalizeData resolves a new card's type
     * against it, and while it is null a submission stops and starts that fetch instead.
     */
    protected ApplicablePaymentMethods applicablePayments;

    protected int requestRetryCount = 0;

    /**
     * The view given here receives every result, and setView does not replace it.
     */
    public PaymentPresenter(Context context, ViewProtocol view) {
        navigator = Navigator.navigate();
        this.context = context;
        this.view = view;
    }

    /**
     * Shows the loading indicator before dispatching. Results that reach onActionComplete, either
     * directly or from a network callback, hide it again.
     */
    @Override
    public void requestData(@NonNull String action, @Nullable Object params) {
        navigator.startLoading();

        if (action == null) {
            onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, ERROR_REQUEST_NULL, null));
            return;
        }

        switch (action) {
            case "REQUEST_FETCH_SAVED_PAYMENT_METHODS":
                // Saved payment methods are fetched only for a logged-in account. A guest gets a
                // NO_CONTENT response for this action.
                if (AccountService.getInstance().isLoggedIn()) {
                    doFetchPaymentMethod(action);
                } else {
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.NO_CONTENT, null));
                }
                break;
            // Answered at once from BagManager's cached cart, with no request.
            case "REQUEST_CART_DATA":
                onActionComplete(action,
                        new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK,
                                BagManager.INSTANCE.getCachedCart()));
                break;
            case "REQUEST_FETCH_PAYMENT_METHODS":
                doFetchApplicablePaymentMethods(action);
                break;
            case "REQUEST_SUBMIT_PAYMENT":
                // Expects a HashMap holding PARAM_USE_SHIPPING_AS_BILLING, PARAM_FORM_FIELDS (a
                // SparseArray of field text keyed by view id) and, for a saved card,
                // PARAM_PAYMENT_INSTRUMENT.
                if (params instanceof HashMap) {
                    HashMap args = (HashMap) params;
                    boolean useShippingAsBilling = (boolean) args.get("PARAM_USE_SHIPPING_AS_BILLING");
                    SparseArray<String> fieldArray = (SparseArray) args.get("PARAM_FORM_FIELDS");
                    PaymentInstrument pi = null;
                    // A chosen saved instrument is stored in PaymentManager before the form is
                    // validated. Without the key, pi stays null and every later step treats the
                    // card as newly entered.
                    if (args.containsKey("PARAM_PAYMENT_INSTRUMENT")) {
                        pi = (PaymentInstrument) args.get("PARAM_PAYMENT_INSTRUMENT");
                        PaymentManager.INSTANCE.setPaymentInstrument(pi);
                    }
                    checkAndOrSubmitPayment(action, fieldArray, useShippingAsBilling, pi);
                }
                break;
            // Only navigates; no result is sent to the view for this action.
            case "REQUEST_GOTO_ORDER_SUMMARY":
                navigator.toOrderSummary();
                break;
            default:
                onActionComplete(action,
                        new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, ERROR_REQUEST_NONE, null));
                break;
        }
    }

    /**
     * Hides the loading indicator, then passes the action and its response to the view; the other
     * methods report results through here.
     */
    protected void onActionComplete(String action, SimpleResponseProtocol responseProtocol) {
        navigator.stopLoading();

        view.onDataSetChanged(action, responseProtocol);
    }

    /**
     * Checks every form field and collects messages in a SparseArray keyed by the same view id.
     * Only when nothing is collected does the submission continue to the billing address or
     * straight to doFinalizeData.
     */
    protected void checkAndOrSubmitPayment(String action, SparseArray<String> formFieldArray, boolean useShippingAsBilling, PaymentInstrument paymentInstrument) {
        SparseArray<String> errorArray = new SparseArray<>();

        for (int ii = 0; ii < formFieldArray.size(); ii++) {
            int key = formFieldArray.keyAt(ii);
            String data = formFieldArray.get(key);
            // By default a field must be non-empty. The MM/YYYY check applies only to the
            // expiration field of a new card.
            boolean handleEmpty = true;
            boolean handleDateFormat = false;

            switch (key) {
                // A saved instrument supplies the card number, so a blank number field is allowed.
                case R.id.cardNumberEditText:
                    if (paymentInstrument != null) {
                        handleEmpty = false;
                    }
                    break;
                // A saved card's expiration is only checked for blankness. A new card's must also
                // match the date pattern below.
                case R.id.expirationDateEditText:
                    if (paymentInstrument != null) {
                        handleDateFormat = false;
                    } else {
                        handleDateFormat = true;
                    }
                    break;
            }
            if (handleEmpty && (TextUtils.isEmpty(data))) {
                errorArray.append(key, context.getString(R.string.payment_error_form_blank));
            }
            // Accepts month 01 to 12 and a four-digit year: "07/2026" passes, while "7/2026",
            // "13/2026" and "07/26" fail. append on a key already present replaces its value, so a
            // blank new-card expiration ends with only the format message.
            if (handleDateFormat && !data.matches("^(?:0[1-9]|1[0-2])/[0-9]{4}$")) {
                errorArray.append(key, context.getString(R.string.payment_error_expiration_date_format));
            }
        }
        // Validation errors go back under status OK with the error SparseArray as the payload, and
        // no request is sent.
        if (errorArray.size() > 0) {
            onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, errorArray));
        } else {
            // With the flag set, the cached cart's shipping address is first sent as the billing
            // address, and doFinalizeData runs from that request's callback. Otherwise the billing
            // address already on the cached cart is used.
            if (useShippingAsBilling) {
                Cart cart = BagManager.INSTANCE.getCachedCart();
                doSetBillingAddress(action, cart.getShippingAddress(), formFieldArray, paymentInstrument);
            } else {
                doFinalizeData(action, formFieldArray, paymentInstrument);
            }
        }
    }

    /**
     * Builds the PaymentCard from the form: number, CVV, holder name from the cached billing
     * address, and expiration split into integers, e.g. "07/2026" gives month 7 and year 2026.
     * Once a card type is found, it hands over to doSetCustomerInfo with the email field.
     */
    protected void doFinalizeData(String action, SparseArray<String> formFieldArray, @Nullable PaymentInstrument paymentInstrument) {
        PaymentCard paymentCard = new PaymentCard();

        String cardNumber = formFieldArray.get(R.id.cardNumberEditText);
        String cardExpiration = formFieldArray.get(R.id.expirationDateEditText);
        String cardCvv = formFieldArray.get(R.id.cvvEditText);
        // The holder is the name on the billing address, which is set before this runs.
        Address billing = BagManager.INSTANCE.getCachedCart().getBillingAddress();
        String cardHolder = billing.getFirstName() + " " + billing.getLastName();

        String[] cardExpParts = cardExpiration.split("/");

        Integer cardExpMonth = Integer.valueOf(cardExpParts[0]);
        Integer cardExpYear = Integer.valueOf(cardExpParts[1]);

        paymentCard.setSecurityCode(cardCvv);
        paymentCard.setNumber(cardNumber);
        paymentCard.setHolder(cardHolder);
        paymentCard.setExpirationMonth(cardExpMonth);
        paymentCard.setExpirationYear(cardExpYear);

        // Without applicable methods the card type cannot be resolved, so the fetch is started and
        // the view is told to try again. The fetch's own callback later reports to the view under
        // the same action, and the user must submit again.
        if (applicablePayments == null) {
            doFetchApplicablePaymentMethods(action);
            onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, "Please try again."));

        } else {
            String cardType;
            // A saved instrument whose form number contains "*" is shown masked, e.g.
            // "************1234". Its type and masked number come from the instrument's card
            // instead of being detected from digits.
            if (paymentInstrument != null && paymentCard.getNumber().contains("*")) {
                PaymentCard card = paymentInstrument.getPaymentCard();
                cardType = card.getCardType();
                paymentCard.setNumber(card.getMaskedNumber());
            } else {
                // applicablePayments is non-null here, because a missing value is fetched above.
                cardType = applicablePayments.getCardType(paymentCard);
            }

            // A null type means the number fits no applicable method, and the chain ends here with
            // BAD_REQUEST.
            if (cardType == null) {
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, "Not a valid payment method."));
            } else {
                paymentCard.setCardType(cardType);

                doSetCustomerInfo(action, formFieldArray.get(R.id.emailEditText), paymentCard, cardCvv, paymentInstrument);
            }
        }
    }

    /**
     * A null address ends the chain with BAD_REQUEST and sends no request. On success the returned
     * cart replaces the cached one before doFinalizeData runs, because doFinalizeData reads the
     * holder name from the cached billing address.
     */
    protected void doSetBillingAddress(final String action, Address billingAddress, final SparseArray<String> formFieldArray, @Nullable final PaymentInstrument paymentInstrument) {
        if (billingAddress == null) {
            onActionComplete(action,
                    new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, context.getString(R.string.address_form_set_billing_failed)));
        } else {
            AdjustedBagCallback callback = new AdjustedBagCallback() {
                @Override
                public void onComplete(AdjustedCartResponse resp) {
                    navigator.stopLoading();
                    AdjustedCart cart = resp.getBody();

                    // An empty response body ends the submission with NO_CONTENT instead of
                    // continuing.
                    if (cart == null) {
                        onActionComplete(action,
                                new SimpleResponseProtocol(ResponseProtocol.StatusCode.NO_CONTENT, cart));
                    } else {
                        BagManager.INSTANCE.updateBag(cart);
                        doFinalizeData(action, formFieldArray, paymentInstrument);
                    }
                }

                @Override
                public void onError(int responseCode, String responseMessage, Exception e) {
                    // A failure here ends the submission: the view gets DISPLAY_ERROR with the
                    // billing message, and the navigator is finished.
                    navigator.stopLoading();
                    onActionComplete(action,
                            new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR,
                                    context.getString(R.string.address_form_set_billing_failed)));
                    Log.e(BagPresenter.class.getCanonicalName(),
                            context.getString(R.string.address_form_set_billing_failed));
                    navigator.finish();
                }
            };

            GpRequest request = new SetBillingAddressRequest(context, billingAddress, callback);
            request.setGpCallback(callback);

            request.make();
        }
    }

    /**
     * On success the methods are kept in applicablePayments for later card-type checks and also
     * sent to the view. A null body goes through onError, so it is handled like a failed request.
     */
    protected void doFetchApplicablePaymentMethods(final String action) {
        ApplicablePaymentMethodsCallback callback = new ApplicablePaymentMethodsCallback() {
            @Override
            public void onComplete(ApplicablePaymentResponse response) {
                navigator.stopLoading();
                ApplicablePaymentMethods applicablePaymentMethods = response.getBody();
                if (applicablePaymentMethods == null) {
                    onError(0, "Response was null", null);
                } else {
                    applicablePayments = applicablePaymentMethods;
                    onActionComplete(action,
                            new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, applicablePayments));
                }
            }

            @Override
            public void onError(int responseCode, String responseMessage, Exception e) {
                navigator.stopLoading();
                onActionComplete(action,
                        new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR,
                                context.getString(R.string.payment_error_payment_methods_fetch)));
                Log.e(BagPresenter.class.getCanonicalName(),
                        context.getString(R.string.payment_error_payment_methods_fetch));
                navigator.finish();
            }
        };

        GpRequest request = new ApplicablePaymentMethodsRequest(context, callback);
        request.setGpCallback(callback);

        request.make();
    }

    /**
     * Sends the saved instruments list to the view with OK and does not keep it. A null body is
     * handled as a failure, while a body that reports no success gives UNKNOWN_ERROR without
     * finishing the navigator.
     */
    protected void doFetchPaymentMethod(final String action) {
        PaymentMethodsCallback callback = new PaymentMethodsCallback() {
            @Override
            public void onComplete(PaymentInstrumentsResponse response) {

                navigator.stopLoading();
                PaymentInstruments paymentInstruments = response.getBody();
                if (paymentInstruments == null) {
                    onError(0, "Response was null", null);
                } else if (!paymentInstruments.wasSuccessful()) {
                    onActionComplete(action,
                            new SimpleResponseProtocol(ResponseProtocol.StatusCode.UNKNOWN_ERROR, null));
                } else {
                    onActionComplete(action,
                            new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, paymentInstruments.getPaymentInstruments()));
                }
            }

            @Override
            public void onError(int responseCode, String responseMessage, Exception e) {
                navigator.stopLoading();
                onActionComplete(action,
                        new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR,
                                context.getString(R.string.payment_error_payment_methods_fetch)));
                Log.e(BagPresenter.class.getCanonicalName(),
                        context.getString(R.string.payment_error_payment_methods_fetch));
                navigator.finish();
            }
        };

        GpRequest request = new PaymentMethodFetchRequest(context, callback);
        request.setGpCallback(callback);

        request.make();
    }

    /**
     * Sends the form's email to the basket. On success it updates the cached cart and sets the
     * payment method, always with the payment id "CREDIT_CARD".
     */
    protected void doSetCustomerInfo(final String action, String email, final PaymentCard paymentCard, final String cvv, final PaymentInstrument paymentInstrument) {
        AdjustedBagCallback callback = new AdjustedBagCallback() {
            @Override
            public void onComplete(AdjustedCartResponse resp) {
                navigator.stopLoading();
                AdjustedCart cart = resp.getBody();

                if (cart == null) {
                    onActionComplete(action,
                            new SimpleResponseProtocol(ResponseProtocol.StatusCode.NO_CONTENT, cart));
                } else {
                    BagManager.INSTANCE.updateBag(cart);
                    doSetPaymentMethod(action, paymentCard, cvv, "CREDIT_CARD", paymentInstrument);
                }
            }

            @Override
            public void onError(int responseCode, String responseMessage, Exception e) {
                navigator.stopLoading();
                onActionComplete(action,
                        new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR,
                                context.getString(R.string.payment_error_customer_info_set_failed)));
                Log.e(BagPresenter.class.getCanonicalName(),
                        context.getString(R.string.payment_error_customer_info_set_failed));
                navigator.finish();
            }
        };

        GpRequest request = new SetCustomerInfoRequest(context, email, callback);
        request.setGpCallback(callback);

        request.make();
    }

    /**
     * Uses the same test as doFinalizeData: a saved instrument with a masked number goes to
     * doSetSavedPaymentMethod, and anything else is sent as a full card.
     */
    protected void doSetPaymentMethod(final String action, final PaymentCard paymentCard, final String cvv, final String paymentId, @Nullable final PaymentInstrument paymentInstrument) {
        if (paymentInstrument != null && paymentCard.getNumber().contains("*")) {
            doSetSavedPaymentMethod(action, paymentCard, cvv, paymentId, paymentInstrument);
        } else {
            AdjustedBagCallback callback = new AdjustedBagCallback() {
                @Override
                public void onComplete(AdjustedCartResponse response) {
                    navigator.stopLoading();
                    AdjustedCart cart = response.getBody();

                    // Success needs a body whose success flag is true. Otherwise onError runs, and
                    // onError ignores its message, so the view sees the payment-method-set
                    // message, not general_error.
                    if (cart == null || cart.getSuccess() == null || !cart.getSuccess()) {
                        onError(0, context.getString(R.string.general_error), null);
                    } else {
                        // Tracked only on this new-card path; the saved-card path records no
                        // metric.
                        Metrics.trackMetricsByAccount("Payment", "New Credit Card");
                        BagManager.INSTANCE.updateBag(cart);
                        // The card and payment id are stored only after the server accepts them,
                        // and then the updated cart goes to the view.
                        PaymentManager.INSTANCE.setPaymentCard(paymentCard);
                        PaymentManager.INSTANCE.setPaymentId(paymentId);
                        onActionComplete(action,
                                new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, cart));
                        requestRetryCount = 0;
                    }
                }

                @Override
                public void onError(int responseCode, String responseMessage, Exception e) {
                    navigator.stopLoading();
                    onActionComplete(action,
                            new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR,
                                    context.getString(R.string.payment_error_payment_methods_set)));
                    Log.e(BagPresenter.class.getCanonicalName(),
                            context.getString(R.string.payment_error_payment_methods_set));
                    navigator.finish();
                }
            };

            GpRequest request = new SetPaymentMethodRequest(context, paymentCard, paymentId, callback);
            request.setGpCallback(callback);

            request.make();
        }
    }

    /**
     * Sends the instrument's id and masked last four digits in place of a full card number.
     * paymentInstrument is dereferenced, which holds because its only caller checks it is
     * non-null. Success handling matches the new-card path.
     */
    private void doSetSavedPaymentMethod(final String action, final PaymentCard paymentCard, final String cvv, final String paymentId, @Nullable final PaymentInstrument paymentInstrument) {
        SubmitPaymentRequest.SubmitPaymentCallback callback = new SubmitPaymentRequest.SubmitPaymentCallback() {
            @Override
            public void onComplete(AdjustedCartResponse response) {
                navigator.stopLoading();
                AdjustedCart cart = response.getBody();

                if (cart == null || cart.getSuccess() == null || !cart.getSuccess()) {
                    onError(0, context.getString(R.string.general_error), null);
                } else {
                    BagManager.INSTANCE.updateBag(cart);
                    PaymentManager.INSTANCE.setPaymentCard(paymentCard);
                    PaymentManager.INSTANCE.setPaymentId(paymentId);
                    onActionComplete(action,
                            new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, cart));
                    requestRetryCount = 0;
                }
            }

            @Override
            public void onError(int responseCode, String responseMessage, Exception e) {
                navigator.stopLoading();
                onActionComplete(action,
                        new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR,
                                context.getString(R.string.payment_error_payment_methods_set)));
                Log.e(BagPresenter.class.getCanonicalName(),
                        context.getString(R.string.payment_error_payment_methods_set));
                navigator.finish();
            }
        };

        GpRequest request = new SubmitPaymentRequest(context, paymentCard, paymentId, paymentInstrument.getPaymentInstrumentId(), paymentInstrument.getMaskedFourDigit(), callback);
        request.setGpCallback(callback);

        request.make();
    }


    protected void onActionComplete(String action, SimpleResponseProtocol simpleResponseProtocol, Object data) {
        navigator.stopLoading();

        view.onDataSetChanged(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, data));
    }

    /**
     * Turns the raw network response into an ApplicablePaymentResponse using Gson with that type's
     * own adapter. It keeps the raw JSON in the inherited jsonResp, and a null response gives
     * null.
     */
    public abstract class ApplicablePaymentMethodsCallback extends BaseCallback<ApplicablePaymentResponse> {
        public ApplicablePaymentMethodsCallback() {
        }

        @Override
        public ApplicablePaymentResponse processAndSerializeResponse(GpNetworkResponse response) {
            if (response == null) {
                return null;
            } else {
                jsonResp = response.getResponseObject();

                Type t = ApplicablePaymentResponse.class;
                Gson g = new GsonBuilder().registerTypeAdapter(t, ApplicablePaymentResponse.getTypeAdapter()).create();
                return g.fromJson(response.getResponseObject(), t);
            }
        }
    }

    /**
     * A guest request carries only the type tag, while a logged-in one also carries the account
     * email and stored password, each passed through Utility.getEncryptedValue, in the info
     * packet.
     */
    public class ApplicablePaymentMethodsRequest extends GpRequest {
        private static final String TYPE = "checkout_applicable_payment_methods";
        protected AccountService accountService = AccountService.getInstance();

        public ApplicablePaymentMethodsRequest(Context context, ApplicablePaymentMethodsCallback callback) {
            super(context);
            setRequestType(TYPE);

            String email = accountService.getCurrentAccount().getEmail();
            String password = accountService.getCurrentAccount().getEncryptedPassword();
            if (accountService.isLoggedIn()) {
                getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
                getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
            }

            setGpCallback(callback);
        }
    }

    /**
     * Same Gson deserialization as the applicable-methods callback, producing a
     * PaymentInstrumentsResponse.
     */
    public abstract class PaymentMethodsCallback extends BaseCallback<PaymentInstrumentsResponse> {
        public PaymentMethodsCallback() {
        }

        @Override
        public PaymentInstrumentsResponse processAndSerializeResponse(GpNetworkResponse response) {
            if (response == null) {
                return null;
            } else {
                jsonResp = response.getResponseObject();

                Type t = PaymentInstrumentsResponse.class;
                Gson g = new GsonBuilder().registerTypeAdapter(t, PaymentInstrumentsResponse.getTypeAdapter()).create();
                return g.fromJson(response.getResponseObject(), t);
            }
        }
    }

    /**
     * Fetches saved instruments and adds the same encrypted credentials as the other requests when
     * logged in.
     */
    public class PaymentMethodFetchRequest extends GpRequest {
        private static final String TYPE = "checkout_fetch_payment_methods";
        protected AccountService accountService = AccountService.getInstance();

        public PaymentMethodFetchRequest(Context context, PaymentMethodsCallback callback) {
            super(context);
            setRequestType(TYPE);

            String email = accountService.getCurrentAccount().getEmail();
            String password = accountService.getCurrentAccount().getEncryptedPassword();
            if (accountService.isLoggedIn()) {
                getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
                getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
            }

            setGpCallback(callback);
        }
    }

    /**
     * The email entered on the form goes in the "email" element, separate from the account email
     * placed in the info packet.
     */
    public class SetCustomerInfoRequest extends GpRequest {
        private static final String TYPE = "basket_customer_info";
        protected AccountService accountService = AccountService.getInstance();

        public SetCustomerInfoRequest(Context context, String emailAddress, AdjustedBagCallback callback) {
            super(context);
            setRequestType(TYPE);

            addElement("email", emailAddress);

            String email = accountService.getCurrentAccount().getEmail();
            String password = accountService.getCurrentAccount().getEncryptedPassword();
            if (accountService.isLoggedIn()) {
                getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
                getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
            }

            setGpCallback(callback);
        }
    }

    /**
     * The card is serialized with Gson and parsed back into a JsonObject, so its fields can be
     * added as a nested "payment_card" element next to the payment method id.
     */
    public class SetPaymentMethodRequest extends GpRequest {
        private static final String TYPE = "basket_payment_instruments";
        protected AccountService accountService = AccountService.getInstance();

        public SetPaymentMethodRequest(Context context, PaymentCard paymentCard, String paymentId, AdjustedBagCallback callback) {
            super(context);
            setRequestType(TYPE);

            Gson gson = new Gson();
            String paymentCardString = gson.toJson(paymentCard);
            JsonObject jsonObject = gson.fromJson(paymentCardString, JsonObject.class);

            addElement("payment_method_id", paymentId);
            addElement("payment_card", jsonObject);
            String email = accountService.getCurrentAccount().getEmail();
            String password = accountService.getCurrentAccount().getEncryptedPassword();
            if (accountService.isLoggedIn()) {
                getInfoPacket().addProperty("username", Utility.getEncryptedValue(email));
                getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
            }

            setGpCallback(callback);
        }
    }

    /**
     * Left empty: the view given to the constructor stays in use.
     */
    @Override
    public void setView(@NonNull ViewProtocol view) {
    }
}
