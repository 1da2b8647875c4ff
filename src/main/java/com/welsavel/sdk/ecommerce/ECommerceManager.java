/*
 * Wraps the feature's eCommerce server operations (cart, basket, checkout, shipping, payment, gift
 * cards, promotions, login, logout and account creation) as requests named by an operation string.
 * Most operations come as a build method that returns an unsent GpRequest, a do method that builds
 * and sends it, and a deprecated overload that uses a typed request class with a
 * SdkRequestCallback. The class also keeps sign-in state: doInBackground creates the user info
 * controller that stores encrypted credentials, and when insertInLogin is on those credentials are
 * copied into the SDK's credential data as custom variables. Server config can switch
 * insertInLogin through onGpConfigUpdate. userInfoLock guards the credential state, while the
 * listener list itself guards the cart count and its weakly held listeners.
 */
package com.welsavel.sdk.ecommerce;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.GpConfigService;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.config.CredentialData;
import com.welsavel.sdk.ecommerce.model.cart.CartApi;
import com.welsavel.sdk.ecommerce.model.payment.PaymentCard;
import com.welsavel.sdk.ecommerce.model.shipping.Address;
import com.welsavel.sdk.ecommerce.network.SimpleEcommerceRequest;
import com.welsavel.sdk.ecommerce.network.cards.ApplicablePaymentResponse;
import com.welsavel.sdk.ecommerce.network.cards.ApplicablePaymentsRequest;
import com.welsavel.sdk.ecommerce.network.cart.CartRequest;
import com.welsavel.sdk.ecommerce.network.cart.CartResponse;
import com.welsavel.sdk.ecommerce.network.payment.PaymentInstrumentsRequest;
import com.welsavel.sdk.ecommerce.network.payment.PaymentInstrumentsResponse;
import com.welsavel.sdk.ecommerce.network.shipping.ShippingAddressRequest;
import com.welsavel.sdk.ecommerce.network.shipping.ShippingAddressResponse;
import com.welsavel.sdk.ecommerce.network.shipping.ShippingMethodRequest;
import com.welsavel.sdk.ecommerce.network.shipping.ShippingMethodResponse;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.response.SdkJsonObjectResponse;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.SdkEncrypter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An API instance used to make eCommerce related requests.
 */
public class ECommerceManager extends SdkFeature<Boolean> {

    /**
     * Default feature settings: pairs the "GDKConfig" key, the same key onGpConfigUpdate reads its
     * values from, with a bundled raw resource holding the default eCommerce app config.
     */
    private static final GpConfigService.Settings defaultSettings = new GpConfigService.Settings(true, "GDKConfig", R.raw.welsavel_sdk_default_ecommerce_app_config);

    /**
     * Precondition check for the static accessor: the feature has to be registered with the SDK
     * first, otherwise this throws IllegalStateException instead of handing back null.
     */
    protected static void ensureInstance() {
        if (WelsavelSdk.getSdkFeature(ECommerceManager.class) == null) {
            throw new IllegalStateException("Must start SDK ECommerce Feature with WelsavelSdk.with() first.");
        }
    }

    /**
     * Returns the feature instance registered with the SDK, after ensureInstance has confirmed
     * that it exists.
     */
    @Deprecated
    public static ECommerceManager getInstance() {
        ensureInstance();
        return WelsavelSdk.getSdkFeature(ECommerceManager.class);
    }

    /**
     * The applicable-payment-methods request has no parameters; the callback's type fixes the
     * response as ApplicablePaymentResponse.
     */
    public GpRequest<ApplicablePaymentResponse> buildApplicablePaymentMethodsRequest(GpCallbackApi<ApplicablePaymentResponse> callback) {
        return new GpRequest<>(getSdk(), "checkout_applicable_payment_methods", callback);
    }

    /**
     * Builds the request and sends it, passing the same callback to make; the request is returned
     * so the caller can keep a handle on it.
     */
    public GpRequest<ApplicablePaymentResponse> doApplicablePaymentMethodsAsync(GpCallbackApi<ApplicablePaymentResponse> callback) {
        final GpRequest<ApplicablePaymentResponse> request = buildApplicablePaymentMethodsRequest(callback);
        request.make(callback);

        return request;
    }

    /**
     * Legacy path: a typed ApplicablePaymentsRequest tied to the response class, sent with the
     * older callback interface.
     */
    @Deprecated
    public void doApplicablePaymentMethodsAsync(SdkRequestCallback<ApplicablePaymentResponse> callback) {
        final ApplicablePaymentsRequest request = new ApplicablePaymentsRequest(getSdk(), "checkout_applicable_payment_methods", ApplicablePaymentResponse.class);
        request.make(callback);
    }

    /**
     * Generic over any CartApi type, so the caller's callback decides how the basket response is
     * modelled. Only the email is attached.
     */
    public <C extends CartApi> GpRequest<C> buildBasketCustomerInfoRequest(String email, GpCallbackApi<C> callback) {
        final GpRequest<C> request = new GpRequest<>(getSdk(), "basket_customer_info", callback);
        request.addElement("email", email);

        return request;
    }

    /**
     * Builds through buildBasketCustomerInfoRequest and then sends it with the no-argument make();
     * the callback was already handed to the request when it was built.
     */
    public <C extends CartApi> GpRequest<C> doBasketCustomerInfoAsync(String email, GpCallbackApi<C> callback) {
        final GpRequest<C> request = buildBasketCustomerInfoRequest(email, callback);
        request.addElement("email", email);
        request.make();

        return request;
    }

    @Deprecated
    public void doBasketCustomerInfoAsync(String email, SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "basket_customer_info", CartResponse.class);
        request.addElement("email", email);
        request.make(callback);
    }

    /**
     * A basket submit request carries no parameters.
     */
    public <C extends CartApi> GpRequest<C> buildBasketSubmitRequest(GpCallbackApi<C> callback) {
        return new GpRequest<>(getSdk(), "basket_submit", callback);
    }

    public <C extends CartApi> GpRequest<C> doBasketSubmitAsync(GpCallbackApi<C> callback) {
        final GpRequest<C> request = buildBasketSubmitRequest(callback);
        request.make(callback);

        return request;
    }

    @Deprecated
    public void doBasketSubmitAsync(SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "basket_submit", CartResponse.class);
        request.make(callback);
    }

    /**
     * Adds an item to the cart. The detailId argument is sent under the "product_id" key, together
     * with the quantity.
     */
    public <C extends CartApi> GpRequest<C> buildCardAddRequest(int quantity, String detailId, GpCallbackApi<C> callback) {
        final GpRequest<C> request = new GpRequest<>(getSdk(), "cart_add", callback);
        request.addElement("quantity", quantity);
        request.addElement("product_id", detailId);

        return request;
    }

    /**
     * Sent with the no-argument make(); the callback travels inside the request built by
     * buildCardAddRequest.
     */
    public <C extends CartApi> GpRequest<C> doCartAddAsync(int quantity, String detailId, GpCallbackApi<C> callback) {
        final GpRequest<C> request = buildCardAddRequest(quantity, detailId, callback);
        request.make();

        return request;
    }

    @Deprecated
    public void doCartAddAsync(int quantity, String detailId, SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "cart_add", CartResponse.class);
        request.addElement("quantity", quantity);
        request.addElement("product_id", detailId);
        request.make(callback);
    }

    /**
     * Fetching the cart takes no parameters; the result is parsed into the caller's CartApi type.
     */
    public <C extends CartApi> GpRequest<C> buildCartFetchRequest(GpCallbackApi<C> callback) {
        return new GpRequest<>(getSdk(), "cart_fetch", callback);
    }

    public <C extends CartApi> GpRequest<C> doCartFetchAsync(GpCallbackApi<C> callback) {
        final GpRequest<C> request = buildCartFetchRequest(callback);
        request.make();

        return request;
    }

    @Deprecated
    public void doCartFetchAsync(SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "cart_fetch", CartResponse.class);
        request.make(callback);
    }

    /**
     * index is the position of the cart entry to remove and is sent unchanged as an integer.
     */
    public <C extends CartApi> GpRequest<C> buildCartRemoveRequest(int index, GpCallbackApi<C> callback) {
        final GpRequest<C> request = new GpRequest<>(getSdk(), "cart_remove", callback);
        request.addElement("index", index);

        return request;
    }

    public <C extends CartApi> GpRequest<C> doCartRemoveAsync(int index, GpCallbackApi<C> callback) {
        final GpRequest<C> request = buildCartRemoveRequest(index, callback);
        request.addElement("index", index);
        request.make();

        return request;
    }

    @Deprecated
    public void doCartRemoveAsync(int index, SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "cart_remove", CartResponse.class);
        request.addElement("index", index);
        request.make(callback);
    }

    /**
     * Sends both the entry position and the new quantity under the keys "index" and "quantity".
     */
    public <C extends CartApi> GpRequest<C> buildCartUpdateQuantityRequest(int index, int quantity, GpCallbackApi<C> callback) {
        final GpRequest<C> request = new GpRequest<>(getSdk(), "cart_update_quantity", callback);
        request.addElement("index", index);
        request.addElement("quantity", quantity);

        return request;
    }

    public <C extends CartApi> GpRequest<C> doCartUpdateQuantityAsync(int index, int quantity, GpCallbackApi<C> callback) {
        final GpRequest<C> request = buildCartUpdateQuantityRequest(index, quantity, callback);
        request.make(callback);

        return request;
    }

    @Deprecated
    public void doCartUpdateQuantityAsync(int index, int quantity, SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "cart_update_quantity", CartResponse.class);
        request.addElement("index", index);
        request.addElement("quantity", quantity);
        request.make(callback);
    }

    /**
     * Request for the current checkout state; it carries no parameters.
     */
    public <C extends CartApi> GpRequest<C> buildCheckoutStatusRequest(GpCallbackApi<C> callback) {
        return new GpRequest<>(getSdk(), "checkout_status", callback);
    }

    /**
     * Requests the current state of the checkout process.
     */
    public <C extends CartApi> GpRequest<C> doCheckoutStatusAsync(GpCallbackApi<C> callback) {
        final GpRequest<C> request = buildCheckoutStatusRequest(callback);
        request.make();

        return request;
    }

    @Deprecated
    public void doCheckoutStatusAsync(SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "checkout_status", CartResponse.class);
        request.make(callback);
    }

    /**
     * Checkout submit carries no parameters, so it uses whatever basket state earlier requests
     * have set on the server.
     */
    public <C extends CartApi> GpRequest<C> buildCheckoutSubmitRequest(GpCallbackApi<C> callback) {
        return new GpRequest<>(getSdk(), "checkout_submit", callback);
    }

    public <C extends CartApi> GpRequest<C> doCheckoutSubmitAsync(GpCallbackApi<C> callback) {
        final GpRequest<C> request = buildCheckoutSubmitRequest(callback);
        request.make();

        return request;
    }

    @Deprecated
    public void doCheckoutSubmitAsync(SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "checkout_submit", CartResponse.class);
        request.make(callback);
    }

    /**
     * Builds the raw login request: username and password are sent exactly as given, so any
     * encryption has to be done by the caller (as doLoginAsync does). The "zipcode" element is
     * always the literal "USEGPS".
     */
    public <T> GpRequest buildLoginRequest(String username, String password, GpCallbackApi<T> callback) {
        final GpRequest request = new GpRequest<>(getSdk(), "login", callback);
        request.addElement("username", username);
        request.addElement("password", password);
        request.addElement("zipcode", "USEGPS");

        return request;
    }

    /**
     * Sends a login request whose credentials are not changed here. The encrypting login methods
     * all funnel into this method after preparing their values.
     */
    public GpRequest doClearLoginAsync(String username, String password, GpCallbackApi callback) {
        final GpRequest request = buildLoginRequest(username, password, callback);
        request.make();

        return request;
    }

    /**
     * Legacy login over SimpleEcommerceRequest, carrying the same three elements as
     * buildLoginRequest.
     */
    @Deprecated
    public void doClearLoginAsync(String username, String password, SdkRequestCallback<SdkJsonObjectResponse> callback) {
        final SimpleEcommerceRequest request = new SimpleEcommerceRequest(getSdk(), "login");
        request.addElement("username", username);
        request.addElement("password", password);
        request.addElement("zipcode", "USEGPS");
        request.make(callback);
    }

    /**
     * Request for the payment methods; the response is parsed as PaymentInstrumentsResponse.
     */
    public GpRequest<PaymentInstrumentsResponse> buildFetchPaymentMethodsRequest(GpCallbackApi<PaymentInstrumentsResponse> callback) {
        return new GpRequest<>(getSdk(), "checkout_fetch_payment_methods", callback);
    }

    public GpRequest<PaymentInstrumentsResponse> doFetchPaymentMethodsAsync(GpCallbackApi<PaymentInstrumentsResponse> callback) {
        final GpRequest<PaymentInstrumentsResponse> request = buildFetchPaymentMethodsRequest(callback);
        request.make();

        return request;
    }

    @Deprecated
    public void doFetchPaymentMethodsAsync(SdkRequestCallback<PaymentInstrumentsResponse> callback) {
        final PaymentInstrumentsRequest request = new PaymentInstrumentsRequest(getSdk(), "checkout_fetch_payment_methods", PaymentInstrumentsResponse.class);
        request.make(callback);
    }

    public GpRequest<ShippingAddressResponse> buildFetchShippingAddressesRequest(GpCallbackApi<ShippingAddressResponse> callback) {
        return new GpRequest<>(getSdk(), "fetch_addresses", callback);
    }

    /**
     * Fetches the shipping addresses of the signed in customer.
     *
     * @return the request that was made
     */
    public GpRequest<ShippingAddressResponse> doFetchShippingAddressesAsync(GpCallbackApi<ShippingAddressResponse> callback) {
        final GpRequest<ShippingAddressResponse> request = buildFetchShippingAddressesRequest(callback);
        request.make();

        return request;
    }

    @Deprecated
    public void doFetchShippingAddressesAsync(SdkRequestCallback<ShippingAddressResponse> callback) {
        final ShippingAddressRequest request = new ShippingAddressRequest(getSdk(), "fetch_addresses", ShippingAddressResponse.class);
        request.make(callback);
    }

    /**
     * Returns a raw GpRequest, although the callback is typed to ShippingMethodResponse.
     */
    public GpRequest buildFetchShippingMethodsRequest(GpCallbackApi<ShippingMethodResponse> callback) {
        return new GpRequest<>(getSdk(), "checkout_fetch_shipping_methods", callback);
    }

    /**
     * Fetches the available shipping methods for the current basket or checkout.
     *
     * @return the request that was made
     */
    public GpRequest doFetchShippingMethodsAsync(GpCallbackApi<ShippingMethodResponse> callback) {
        final GpRequest request = buildFetchShippingMethodsRequest(callback);
        request.make();

        return request;
    }

    @Deprecated
    public void doFetchShippingMethodsAsync(SdkRequestCallback<ShippingMethodResponse> callback) {
        final ShippingMethodRequest request = new ShippingMethodRequest(getSdk(), "checkout_fetch_shipping_methods", ShippingMethodResponse.class);
        request.make(callback);
    }

    /**
     * The gift card number is sent under the key "gcNumber"; no PIN is needed for removal.
     */
    public GpRequest buildGiftCardRemoveRequest(final String gcNumber, GpCallbackApi callback) {
        GpRequest request = new GpRequest<>(getSdk(), "gift_card_remove", callback);
        request.addElement("gcNumber", gcNumber);

        return request;
    }

    /**
     * Method to remove a gift card from the current checkout/basket.
     *
     * @param gcNumber the gift card number
     * @return the request that was made
     */
    public GpRequest doGiftCardRemoveAsync(final String gcNumber, GpCallbackApi callback) {
        GpRequest request = buildGiftCardRemoveRequest(gcNumber, callback);
        request.make(callback);

        return request;
    }

    @Deprecated
    public void doGiftCardRemoveAsync(final String gcNumber, SdkRequestCallback<SdkJsonObjectResponse> callback) {
        final SimpleEcommerceRequest request = new SimpleEcommerceRequest(getSdk(), "gift_card_remove");
        request.addElement("gcNumber", gcNumber);
        request.make(callback);
    }

    /**
     * Applying a gift card sends both the number and the PIN, under "gcNumber" and "gcPin".
     */
    public GpRequest buildGiftCardSubmitRequest(String gcNumber, String gcPin, GpCallbackApi callback) {
        GpRequest request = new GpRequest<>(getSdk(), "gift_card_submit", callback);
        request.addElement("gcNumber", gcNumber);
        request.addElement("gcPin", gcPin);

        return request;
    }

    /**
     * Method applies the gift card provided to the user's basket.
     *
     * @param gcNumber the gift card number
     * @param gcPin    the gift card pin
     * @return the request that was made
     */
    public GpRequest doGiftCardSubmitAsync(final String gcNumber, final String gcPin, GpCallbackApi callback) {
        GpRequest request = buildGiftCardSubmitRequest(gcNumber, gcPin, callback);
        request.make(callback);

        return request;
    }

    @Deprecated
    public void doGiftCardSubmitAsync(final String gcNumber, final String gcPin, SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "gift_card_submit", CartResponse.class);
        request.addElement("gcNumber", gcNumber);
        request.addElement("gcPin", gcPin);
        request.make(callback);
    }

    /**
     * Encrypts a value with the encrypter from ConfigManager and yields one of three results: null
     * when no encrypter is set up, an empty string when encoding throws, or otherwise the encoded
     * text with surrounding whitespace trimmed.
     */
    private String encrypt(String stringToEncrypt) {
        SdkEncrypter encrypter = ConfigManager.getInstance().getSdkEncrypter();
        String retString = null;

        if (encrypter != null) {
            // The empty default is set before the try, so a failure inside getEncodedString
            // returns "" rather than null. Callers can therefore tell "no encrypter" (null) apart
            // from "encryption failed" ("").
            retString = "";
            try {
                // Trimming strips whitespace around the encoded output; for example, an encoder
                // result of " abc\n" becomes "abc".
                retString = encrypter.getEncodedString(stringToEncrypt).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retString;
    }

    /**
     * Encrypts the given string with the SDK encrypter.
     *
     * @param stringToEncrypt The string to encrypt
     * @return the encrypted string, or null if no encrypter is set up
     */
    @Deprecated
    public String encryptString(String stringToEncrypt) {
        return encrypt(stringToEncrypt);
    }

    /**
     * Guards userInfoController, insertInLogin, insertInLoginPending and the writes to loggedIn,
     * which background setup, config updates and login calls can touch from different threads.
     */
    private final Object userInfoLock = new Object();
    private SdkUserInfoController userInfoController;
    private boolean insertInLogin;
    /**
     * Set when setInsertInLogin runs before doInBackground has created the controller, so the
     * wanted value can be applied later.
     */
    private boolean insertInLoginPending;
    /**
     * True once credentials have been copied into the credential data, and false again after
     * resetUserInfoPacket removes them.
     */
    private boolean loggedIn;

    /**
     * Feature start-up work: creates the user info controller from the context and then replays a
     * deferred insertInLogin setting. Clearing the pending flag before the call matters, because
     * setInsertInLogin now finds a controller and applies the value instead of deferring it again.
     * The result is always true.
     */
    @Override
    protected Boolean doInBackground() {
        synchronized (userInfoLock) {
            userInfoController = new SdkUserInfoController(getContext());
            if (insertInLoginPending) {
                insertInLoginPending = false;
                setInsertInLogin(this.insertInLogin);
            }
        }
        return true;
    }

    /**
     * Method to perform the SDK 'login' request with an encrypted password.
     *
     * @param email    the email address the customer previously registered with
     * @param password the password associated with the email
     * @return the request that was made
     */
    public GpRequest doLoginAsync(String email, String password, GpCallbackApi callback) {
        // Only the password is encrypted here; the email goes out as given. If no encrypter
        // exists, encrypt returns null and a null password is sent.
        return doClearLoginAsync(email, encrypt(password), callback);
    }

    @Deprecated
    public void doLoginAsync(String email, String password, SdkRequestCallback<SdkJsonObjectResponse> callback) {
        doClearLoginAsync(email, encrypt(password), callback);
    }

    /**
     * Method to perform the SDK 'login' request using the email address
     * and password previously stored on this device.
     *
     * @return the request that was made
     */
    public <T> GpRequest doLoginAsyncEncryptBoth(GpCallbackApi<T> callback) {
        // Uses the credentials already stored on the device, which are stored encrypted, so no
        // further encryption is applied. userInfoController exists only after doInBackground has
        // run.
        final String email = userInfoController.getUserEncrypted();
        final String password = userInfoController.getPassEncrypted();

        // The caller's callback is wrapped together with the credentials that are sent, and the
        // wrapper is what the login request reports to.
        final SdkAuthCallback<T> authCallback = new SdkAuthCallback<>(email, password, callback, true);

        return doClearLoginAsync(email, password, authCallback);
    }

    /**
     * Encrypts both email and password before the login, then wraps the callback with those
     * encrypted values, matching the form in which the stored-credentials overload already holds
     * them.
     */
    public <T> GpRequest doLoginAsyncEncryptBoth(String email, String password, GpCallbackApi<T> callback) {
        String encryptedEmail = encrypt(email);
        final String encryptedPassword = encrypt(password);

        final SdkAuthCallback<T> authCallback = new SdkAuthCallback<>(encryptedEmail, encryptedPassword, callback, true);

        return doClearLoginAsync(encryptedEmail, encryptedPassword, authCallback);
    }

    @Deprecated
    public void doLoginAsyncEncryptBoth(String email, String password, SdkRequestCallback<SdkJsonObjectResponse> callback) {
        // Legacy variant: encrypts both values like the overload above, but passes the callback on
        // without wrapping it.
        doClearLoginAsync(encrypt(email), encrypt(password), callback);
    }

    /**
     * The logout request is built without a callback; the wrapping SdkAuthCallback, created
     * without credentials, is supplied only when the request is sent.
     */
    public <T> GpRequest doLogoutAsync(GpCallbackApi<T> callback) {
        final SdkAuthCallback<T> authCallback = new SdkAuthCallback<>(callback, true);
        final GpRequest request = new GpRequest<T>(getSdk(), "logout");
        request.make(authCallback);

        return request;
    }

    /**
     * Method called when the user logs out.
     *
     * @param callback the callback method for the logout action
     */
    @Deprecated
    public void doLogoutAsync(SdkRequestCallback<SdkJsonObjectResponse> callback) {
        final SimpleEcommerceRequest request = new SimpleEcommerceRequest(getSdk(), "logout");
        request.make(callback);
    }

    /**
     * The caller's promo code is sent under the key "couponCode".
     */
    public GpRequest buildPromoCodeSubmitRequest(String promoCode, GpCallbackApi callback) {
        GpRequest request = new GpRequest<>(getSdk(), "promo_code_submit", callback);
        request.addElement("couponCode", promoCode);

        return request;
    }

    /**
     * Method to apply a promo code to a 'Cart' for checkout.
     *
     * @param promoCode the coupon code to apply
     * @return the request that was made
     */
    public GpRequest doPromoCodeSubmitAsync(String promoCode, GpCallbackApi callback) {
        final GpRequest request = buildPromoCodeSubmitRequest(promoCode, callback);
        request.make();

        return request;
    }

    @Deprecated
    public void doPromoCodeSubmitAsync(String promoCode, SdkRequestCallback<SdkJsonObjectResponse> callback) {
        final SimpleEcommerceRequest request = new SimpleEcommerceRequest(getSdk(), "promo_code_submit");
        request.addElement("couponCode", promoCode);
        request.make(callback);
    }

    /**
     * Asks for a promotion's details, sending the id under "promotion_id".
     */
    public GpRequest buildPromotionsRequest(String promoId, GpCallbackApi callback) {
        GpRequest request = new GpRequest<>(getSdk(), "promotions", callback);
        request.addElement("promotion_id", promoId);

        return request;
    }

    /**
     * Method for use to view the details of a promotion.
     *
     * @param promoId id of the promotion whose details to be fetched
     * @return the request that was made
     */
    public GpRequest doPromotionsAsync(String promoId, GpCallbackApi callback) {
        final GpRequest request = buildPromotionsRequest(promoId, callback);
        request.make(callback);

        return request;
    }

    @Deprecated
    public void doPromotionsAsync(String promoId, SdkRequestCallback<SdkJsonObjectResponse> callback) {
        final SimpleEcommerceRequest request = new SimpleEcommerceRequest(getSdk(), "promotions");
        request.addElement("promotion_id", promoId);
        request.make(callback);
    }

    /**
     * Turns the Address into a JsonObject by serialising it with Gson and parsing the result back,
     * then adds four fixed fields set to empty strings. Those fields replace any that the Address
     * itself produced under the same names. For example, {"city":"X"} is sent as
     * {"city":"X","suffix":"","salutation":"","title":"","post_box":""}.
     */
    public <C extends CartApi> GpRequest<C> buildSetBillingAddressRequest(Address address, GpCallbackApi<C> callback) {
        final GpRequest<C> request = new GpRequest<>(getSdk(), "checkout_set_billing_address", callback);
        Gson gson = new Gson();
        // The round trip through a JSON string yields a mutable tree the extra fields can be added
        // to. Gson's default serialisation leaves out null fields of the Address.
        JsonObject orderParam = gson.fromJson(gson.toJson(address), JsonObject.class);
        orderParam.addProperty("suffix", "");
        orderParam.addProperty("salutation", "");
        orderParam.addProperty("title", "");
        orderParam.addProperty("post_box", "");

        request.addElement("address", orderParam);

        return request;
    }

    /**
     * Sets or updates the billing address for the current checkout session.
     *
     * @param address - {@link Address}
     * @return the request that was made
     */
    public <C extends CartApi> GpRequest<C> doSetBillingAddressAsync(Address address, GpCallbackApi<C> callback) {
        final GpRequest<C> request = buildSetBillingAddressRequest(address, callback);
        request.make();

        return request;
    }

    @Deprecated
    public void doSetBillingAddressAsync(Address address, SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "checkout_set_billing_address", CartResponse.class);
        Gson gson = new Gson();
        JsonObject orderParam = gson.fromJson(gson.toJson(address), JsonObject.class);
        orderParam.addProperty("suffix", "");
        orderParam.addProperty("salutation", "");
        orderParam.addProperty("title", "");
        orderParam.addProperty("post_box", "");

        request.addElement("address", orderParam);

        request.make(callback);
    }

    public <C extends CartApi> GpRequest<C> buildSetCustomerInfoRequest(String email, GpCallbackApi<C> callback) {
        final GpRequest<C> request = new GpRequest<>(getSdk(), "basket_customer_info", callback);

        request.addElement("email", email);

        return request;
    }

    /**
     * Sets or updates the customer's email on the basket.
     *
     * @param email the customer's email address
     * @return the request that was made
     */
    public <C extends CartApi> GpRequest<C> doSetCustomerInfoAsync(String email, GpCallbackApi<C> callback) {
        final GpRequest<C> request = buildSetCustomerInfoRequest(email, callback);
        request.make();

        return request;
    }

    @Deprecated
    public void doSetCustomerInfoAsync(String email, SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "basket_customer_info", CartResponse.class);

        request.addElement("email", email);

        request.make(callback);
    }

    /**
     * The card is converted into a JsonObject the same way as the addresses, but no extra fields
     * are added. It is sent with the chosen method id under "payment_method_id" and
     * "payment_card".
     */
    public <C extends CartApi> GpRequest<C> buildSetPaymentMethodRequest(PaymentCard paymentCard, String methodId, GpCallbackApi<C> callback) {
        final GpRequest<C> request = new GpRequest<>(getSdk(), "basket_payment_instruments", callback);

        Gson gson = new Gson();
        JsonObject paymentCardParam = gson.fromJson(gson.toJson(paymentCard), JsonObject.class);

        request.addElement("payment_method_id", methodId);
        request.addElement("payment_card", paymentCardParam);

        return request;
    }

    /**
     * Adds a specific payment method to the customer's basket.
     *
     * @param paymentCard - {@link PaymentCard}
     * @param methodId    the ID of the payment method
     * @return the request that was made
     */
    public <C extends CartApi> GpRequest<C> doSetPaymentMethodAsync(PaymentCard paymentCard, String methodId, GpCallbackApi<C> callback) {
        final GpRequest<C> request = buildSetPaymentMethodRequest(paymentCard, methodId, callback);
        request.make();

        return request;
    }

    @Deprecated
    public void doSetPaymentMethodAsync(PaymentCard paymentCard, String methodId, SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "basket_payment_instruments", CartResponse.class);

        Gson gson = new Gson();
        JsonObject paymentCardParam = gson.fromJson(gson.toJson(paymentCard), JsonObject.class);

        request.addElement("payment_method_id", methodId);
        request.addElement("payment_card", paymentCardParam);

        request.make(callback);
    }

    /**
     * Builds the shipping address payload the same way as the billing one, including the four
     * empty fields, but targets the "checkout_set_shipping_address" operation.
     */
    public <C extends CartApi> GpRequest<C> buildSetShippingAddressRequest(Address address, GpCallbackApi<C> callback) {
        final GpRequest<C> request = new GpRequest<>(getSdk(), "checkout_set_shipping_address", callback);
        Gson gson = new Gson();
        JsonObject orderParam = gson.fromJson(gson.toJson(address), JsonObject.class);
        orderParam.addProperty("suffix", "");
        orderParam.addProperty("salutation", "");
        orderParam.addProperty("title", "");
        orderParam.addProperty("post_box", "");

        request.addElement("address", orderParam);

        return request;
    }

    /**
     * Sets or updates the shipping address for the current checkout session.
     *
     * @param address - {@link Address}
     * @return the request that was made
     */
    public <C extends CartApi> GpRequest<C> doSetShippingAddressAsync(Address address, GpCallbackApi<C> callback) {
        final GpRequest<C> request = buildSetShippingAddressRequest(address, callback);
        request.make();

        return request;
    }

    @Deprecated
    public void doSetShippingAddressAsync(Address address, SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "checkout_set_shipping_address", CartResponse.class);
        Gson gson = new Gson();
        JsonObject orderParam = gson.fromJson(gson.toJson(address), JsonObject.class);
        orderParam.addProperty("suffix", "");
        orderParam.addProperty("salutation", "");
        orderParam.addProperty("title", "");
        orderParam.addProperty("post_box", "");

        request.addElement("address", orderParam);

        request.make(callback);
    }

    /**
     * The shipping method id is sent under the all-lowercase key "shippingid".
     */
    public <C extends CartApi> GpRequest<C> buildSetShippingMethodRequest(String methodId, GpCallbackApi<C> callback) {
        final GpRequest<C> request = new GpRequest<>(getSdk(), "checkout_set_shipping_method", callback);
        request.addElement("shippingid", methodId);

        return request;
    }

    /**
     * Updates the current basket/checkout to use a different shipping method.
     *
     * @param methodId the ID of the shipping method
     * @return the request that was made
     */
    public <C extends CartApi> GpRequest<C> doSetShippingMethodAsync(String methodId, GpCallbackApi<C> callback) {
        final GpRequest<C> request = buildSetShippingMethodRequest(methodId, callback);
        request.make();

        return request;
    }

    @Deprecated
    public void doSetShippingMethodAsync(String methodId, SdkRequestCallback<CartResponse> callback) {
        final CartRequest request = new CartRequest(getSdk(), "checkout_set_shipping_method", CartResponse.class);
        request.addElement("shippingid", methodId);

        request.make(callback);
    }

    /**
     * Last known cart size, starting at 0 until updateCartCount is called. Reads and writes of
     * this value lock on cartCountListeners.
     */
    private long numberItemsInCart = 0;
    /**
     * Property name carried by every cart count change event.
     */
    public static String CART_COUNT_PROPERTY_NAME = "welsaVel.eCommerce.cart_count";

    /**
     * Listeners are held through WeakReference, so being registered here never keeps a listener
     * alive. Entries whose listener has been garbage collected are pruned whenever the list is
     * walked.
     */
    private final List<WeakReference<PropertyChangeListener>> cartCountListeners = new ArrayList<>();

    /**
     * Registers a listener at most once, comparing by identity, and drops cleared references while
     * scanning. Adding the same object twice leaves a single entry. No method here removes a
     * listener; it leaves the list only when it is garbage collected.
     */
    public void addCartCountListener(PropertyChangeListener listener) {
        synchronized (cartCountListeners) {
            boolean found = false;
            for (Iterator<WeakReference<PropertyChangeListener>> iterator = cartCountListeners.iterator(); iterator.hasNext(); ) {
                WeakReference<PropertyChangeListener> listenerRef = iterator.next();
                PropertyChangeListener item = listenerRef.get();
                // A null referent means the listener was collected; removing it through the
                // iterator avoids ConcurrentModificationException.
                if (item == null) {
                    iterator.remove();
                    continue;
                }
                // The loop is not stopped on a match, so the whole list is still pruned of cleared
                // references.
                if (item == listener) {
                    found = true;
                }
            }
            if (!found) {
                WeakReference<PropertyChangeListener> ref = new WeakReference<>(listener);
                cartCountListeners.add(ref);
            }
        }
    }

    /**
     * Read under userInfoLock, so it sees the value most recently written by setInsertInLogin.
     */
    public boolean getInsertInLogin() {
        synchronized (userInfoLock) {
            return this.insertInLogin;
        }
    }

    /**
     * Method to retrieve the number of items in customer's cart. Will be 0 until the count is updated.
     */
    public long getNumberItemsInCart() {
        // Locks on the listener list, the same monitor updateCartCount writes under.
        synchronized (cartCountListeners) {
            return numberItemsInCart;
        }
    }

    @Override
    public GpConfigService.Settings getDefaultSettings() {
        return defaultSettings;
    }

    /**
     * Fixed identifier string the SDK uses for this feature.
     */
    @Override
    public String getIdentifier() {
        return "com.welsavel.sdk:sdk-android-ecommerce";
    }

    @Override
    public String getVersion() {
        return "4.6.5";
    }

    /**
     * Reflects the last setupUserInfoPacket or resetUserInfoPacket call, not the result of a
     * server login.
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Reads "insert_login_info" from the "GDKConfig" object of a config update. A null config, a
     * missing object or an empty value leaves the current setting unchanged.
     */
    @Override
    public void onGpConfigUpdate(JsonObject config) {
        if (config != null) {
            JsonObject configValues = GsonParserUtils.getAsJsonObject(config, "GDKConfig", null);
            if (configValues != null) {
                String insertInLoginText = GsonParserUtils.getAsString(configValues, "insert_login_info", "");
                if (!TextUtils.isEmpty(insertInLoginText)) {
                    // The lowercased config text is used as a regular expression matched against
                    // "true". For example, "True" becomes "true" and enables the option, while
                    // "no" disables it.
                    setInsertInLogin("true".matches(insertInLoginText.toLowerCase()));
                }
            }
        }
    }

    /**
     * Removes stored credentials from the controller first, then strips them from the credential
     * data and marks the user as logged out. It needs doInBackground to have created the
     * controller.
     */
    protected void clearUserInfo() {
        synchronized (userInfoLock) {
            userInfoController.clear();
        }
        resetUserInfoPacket();
    }

    /**
     * Same as the opt-in variant with optIn false, so "c_addToEmailList" is sent as false rather
     * than omitted.
     */
    public GpRequest createNewUserAsync(String email, String password, String firstName, String lastName, GpCallbackApi callback) {
        return createNewUserWithSubscribeOptionAsync(email, password, firstName, lastName, false, callback);
    }

    @Deprecated
    public void createNewUserAsync(String email, String password, String firstName, String lastName, SdkRequestCallback<SdkJsonObjectResponse> callback) {
        createNewUserWithSubscribeOptionAsync(email, password, firstName, lastName, false, callback);
    }

    /**
     * Use this to call the SDK 'newuser' request. This request will be used to create
     * and register a new user account.
     *
     * @param email     The username you want associated with the new account
     * @param password  The password you want used for the new account; it is sent encrypted
     * @param firstName Created new account - First name
     * @param lastName  Created new account - Last name
     * @param optIn     Whether to add the user to the email list; not sent if null
     * @param callback  The callback to be fired upon completion
     * @return the request that was made
     */
    public GpRequest createNewUserWithSubscribeOptionAsync(String email, String password, String firstName, String lastName, final Boolean optIn, GpCallbackApi callback) {
        // Builds the full newuser request, profile and credentials included, through
        // buildNewUserWithSubscribeOptionRequest.
        final GpRequest request = buildNewUserWithSubscribeOptionRequest(email, password, firstName, lastName, optIn, callback);

        // Builds a second profile object with the same fields; addElement then sets "profile",
        // "username" and "password" again with the same values before the request is sent.
        JsonObject profileParam = new JsonObject();

        profileParam.addProperty("email", email);
        profileParam.addProperty("first_name", firstName);
        profileParam.addProperty("last_name", lastName);
        profileParam.addProperty("c_postalCode", "USEGPS");
        if (optIn != null) {
            profileParam.addProperty("c_addToEmailList", optIn);
        }
        request.addElement("profile", profileParam);

        request.addElement("username", email);
        // The password is encrypted before sending; with no encrypter it goes out as null, and if
        // encryption fails it goes out as "".
        request.addElement("password", encrypt(password));

        request.make();

        return request;
    }

    /**
     * Builds the newuser request: a "profile" object (email, names, the literal postal code
     * "USEGPS", and the opt-in flag only when optIn is not null), the email repeated as
     * "username", and the encrypted password.
     */
    public GpRequest buildNewUserWithSubscribeOptionRequest(String email, String password, String firstName, String lastName, final Boolean optIn, GpCallbackApi callback) {
        final GpRequest request = new GpRequest<>(getSdk(), "newuser", callback);

        JsonObject profileParam = new JsonObject();

        profileParam.addProperty("email", email);
        profileParam.addProperty("first_name", firstName);
        profileParam.addProperty("last_name", lastName);
        profileParam.addProperty("c_postalCode", "USEGPS");
        // A null optIn leaves "c_addToEmailList" out of the profile, while false sends it
        // explicitly.
        if (optIn != null) {
            profileParam.addProperty("c_addToEmailList", optIn);
        }
        request.addElement("profile", profileParam);

        request.addElement("username", email);
        request.addElement("password", encrypt(password));

        return request;
    }

    /**
     * Legacy account creation over SimpleEcommerceRequest, carrying the same profile, username and
     * encrypted password as the builder.
     */
    @Deprecated
    public void createNewUserWithSubscribeOptionAsync(String email, String password, String firstName, String lastName, final Boolean optIn, SdkRequestCallback<SdkJsonObjectResponse> callback) {
        final SimpleEcommerceRequest request = new SimpleEcommerceRequest(getSdk(), "newuser");

        JsonObject profileParam = new JsonObject();

        profileParam.addProperty("email", email);
        profileParam.addProperty("first_name", firstName);
        profileParam.addProperty("last_name", lastName);
        profileParam.addProperty("c_postalCode", "USEGPS");
        if (optIn != null) {
            profileParam.addProperty("c_addToEmailList", optIn);
        }
        request.addElement("profile", profileParam);

        request.addElement("username", email);
        request.addElement("password", encrypt(password));

        request.make(callback);
    }

    /**
     * Removes the three custom credential variables ("encrypted", "username", "wc_pw") from the
     * SDK's credential data and clears loggedIn, all under userInfoLock so setupUserInfoPacket
     * cannot interleave with it.
     */
    protected void resetUserInfoPacket() {
        synchronized (userInfoLock) {
            CredentialData credentials = getSdk().getConfigManager().getCredentialData();
            credentials.removeCustomVariable("encrypted");
            credentials.removeCustomVariable("username");
            credentials.removeCustomVariable("wc_pw");
            loggedIn = false;
        }
    }

    /**
     * Stores the credentials in the controller, then always copies them into the credential data,
     * whatever the insertInLogin setting is. The arguments are stored exactly as given.
     */
    protected void saveUserInfo(String email, String password) {
        synchronized (userInfoLock) {
            userInfoController.save(email, password);
        }
        setupUserInfoPacket(email, password);
    }

    /**
     * Stores the flag, then adds the stored credentials to the credential data when it is true and
     * removes them when it is false. If the controller does not exist yet, only the flag is
     * recorded and the rest waits for doInBackground.
     */
    public void setInsertInLogin(boolean insertInLogin) {
        synchronized (userInfoLock) {
            this.insertInLogin = insertInLogin;
            if (userInfoController == null) {
                // applied once the user info controller is created in doInBackground
                insertInLoginPending = true;
                return;
            }
        }
        // Runs outside userInfoLock; both methods called here take the lock themselves.
        if (insertInLogin) {
            setupUserInfoPacket();
        } else {
            resetUserInfoPacket();
        }
    }

    /**
     * Copies the stored credentials into the credential data only when insertInLogin is on and
     * both stored values are non-empty. Otherwise it does nothing, and any earlier credential
     * variables stay as they were.
     */
    protected void setupUserInfoPacket() {
        String email;
        String pass;
        boolean shouldAdd;
        // The stored values and the flag are read together under one lock so they form a
        // consistent snapshot before the check below.
        synchronized (userInfoLock) {
            email = userInfoController.getUserEncrypted();
            pass = userInfoController.getPassEncrypted();
            shouldAdd = insertInLogin;
        }

        if (shouldAdd && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass)) {
            setupUserInfoPacket(email, pass);
        }
    }

    /**
     * Writes the credentials as custom variables, with "encrypted" set to true, and marks the user
     * as logged in. Callers pass values that are already encrypted: the stored-credential path
     * reads them from the controller in encrypted form.
     */
    protected void setupUserInfoPacket(String email, String password) {
        synchronized (userInfoLock) {
            CredentialData credentials = getSdk().getConfigManager().getCredentialData();
            credentials.addCustomVariable("encrypted", true);
            credentials.addCustomVariable("username", email);
            credentials.addCustomVariable("wc_pw", password);
            loggedIn = true;
        }
    }

    /**
     * Stores the new count and sends one PropertyChangeEvent to every live listener, synchronously
     * on the calling thread while the list is locked. An event is sent even when the count has not
     * changed.
     */
    public void updateCartCount(int cartCount) {
        // The old value is read before taking the lock and, boxed as a Long, serves both as the
        // event's source and as its old value.
        Long oldValue = this.numberItemsInCart;
        synchronized (cartCountListeners) {
            // The int count is widened to long to match numberItemsInCart; for example, updating
            // from 2 to 5 sends old value 2L and new value 5L.
            PropertyChangeEvent event = new PropertyChangeEvent(oldValue, CART_COUNT_PROPERTY_NAME, oldValue, (long) cartCount);
            this.numberItemsInCart = (long) cartCount;

            for (Iterator<WeakReference<PropertyChangeListener>> iterator = cartCountListeners.iterator(); iterator.hasNext(); ) {
                WeakReference<PropertyChangeListener> listenerRef = iterator.next();
                PropertyChangeListener listener = listenerRef.get();
                // Cleared references are pruned during notification too, so the list does not keep
                // growing with dead entries.
                if (listener == null) {
                    iterator.remove();
                    continue;
                }
                listener.propertyChange(event);
            }
        }
    }
}
