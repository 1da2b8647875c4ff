/*
 * Drives the shipping step of checkout. requestData turns each action string into either a local
 * check of form fields or an asynchronous server request, and results reach the view through
 * onActionComplete, which also stops the loading indicator that requestData started. Form data
 * arrives as a SparseArray keyed by view ids; it is copied into an Address and checked for blank
 * values before any submit. Replies that carry a cart, shipping methods or saved addresses are
 * stored in the shared BagManager singleton, so a later fetch of the selected address or of the
 * shipping methods can be answered without a network call. Nested callback and request classes
 * parse the JSON replies with Gson and add the logged-in account's credentials to fetch requests.
 */
package com.welsavel.truereligion.checkout.shipping;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welsavel.sdk.ecommerce.model.shipping.Address;
import com.welsavel.sdk.ecommerce.model.shipping.ShippingAddresses;
import com.welsavel.sdk.ecommerce.model.shipping.ShippingMethods;
import com.welsavel.sdk.ecommerce.network.shipping.ShippingAddressResponse;
import com.welsavel.sdk.ecommerce.network.shipping.ShippingMethodResponse;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.bag.BagAPI;
import com.welsavel.truereligion.bag.BagPresenter;
import com.welsavel.truereligion.bag.CartFetchRequest;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.SimpleResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.checkout.cart.AdjustedBagCallback;
import com.welsavel.truereligion.checkout.cart.AdjustedCart;
import com.welsavel.truereligion.checkout.cart.AdjustedCartResponse;
import com.welsavel.truereligion.checkout.payment.SetBillingAddressRequest;
import com.welsavel.truereligion.utils.Utility;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ShippingPresenter implements PresenterProtocol, ShippingAPI, BagAPI {

    /**
     * Message sent with BAD_REQUEST when requestData receives a null action; ERROR_REQUEST_NONE
     * below is used for an action string that matches no case.
     */
    protected static final String ERROR_REQUEST_NULL = "Action was null!";
    protected static final String ERROR_REQUEST_NONE = "Action not found!";

    /**
     * Set back to zero after a shipping address or shipping method is stored on the server
     * successfully.
     */
    protected int requestRetryCount = 0;

    protected Context context;
    protected ViewProtocol view;

    /**
     * Shared navigator: it shows and hides the loading indicator, moves to the payment page and
     * closes the screen after a failed request.
     */
    protected Navigator navigator = Navigator.navigate();
    /**
     * Shared cache of cart data; the fetch methods look here first and store server replies here.
     */
    protected BagManager bagManager = BagManager.INSTANCE;

    /**
     * The context supplies error strings and is needed to build every request; the view receives
     * every result through onActionComplete.
     */
    public ShippingPresenter(Context context, ViewProtocol view) {
        // set view
        this.context = context;
        this.view = view;
    }

    @Override
    public void setView(@NonNull ViewProtocol newViewProtocol) {
    }

    /**
     * Loading starts before dispatch. The matching stopLoading comes from onActionComplete or from
     * a request callback, so a new branch should end in one of them.
     */
    @Override
    public void requestData(@NonNull String action, @Nullable Object params) {
        navigator.startLoading();
        // Checked before the switch because switching on a null String throws
        // NullPointerException.
        if (action == null) {
            onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, ERROR_REQUEST_NULL, null));
            return;
        }
        switch (action) {
            // On a cache hit the payload is an Address. After a network fetch it is the whole
            // AdjustedCart, so the view must handle both types.
            case "REQUEST_FETCH_CART_SHIPPING_ADDRESS": fetchCartForShippingAddress(action);
                break;
            case "REQUEST_FETCH_SHIPPING_METHODS": fetchShippingMethods(action);
                break;
            // Saved addresses are only fetched for a logged-in account. For a guest, this case
            // sends no request and is answered with NO_CONTENT.
            case "REQUEST_FETCH_SAVED_SHIPPING_ADDRESS": {
                if (AccountService.getInstance().isLoggedIn()) {
                    fetchSavedShippingAddresses(action);
                } else {
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.NO_CONTENT, null));
                }
            }   break;
            // Expects a HashMap whose "PARAM_FORM_DATA" entry is a SparseArray of view id to
            // String. It only reports blank-field errors and never contacts the server.
            case "REQUEST_VALIDATE_SHIPPING": {
                if (params instanceof HashMap) {
                    HashMap hashMap = (HashMap)params;
                    if (hashMap.containsKey("PARAM_FORM_DATA")) {
                        SparseArray formData = (SparseArray)hashMap.get("PARAM_FORM_DATA");
                        checkAddress(action, formData);
                    }
                }
            }   break;
            // Handled the same way as REQUEST_VALIDATE_SHIPPING: checkAddress runs on the same
            // form data.
            case "REQUEST_VALIDATE_SHIPPING_PARTIAL": {
                if (params instanceof HashMap) {
                    HashMap hashMap = (HashMap)params;
                    if (hashMap.containsKey("PARAM_FORM_DATA")) {
                        SparseArray formData = (SparseArray)hashMap.get("PARAM_FORM_DATA");
                        checkAddress(action, formData);
                    }
                }
            }   break;
            // Accepts three shapes of params. An Address is posted as is, without field checks. A
            // HashMap may hold form data, which is checked and then posted, a shipping method, or
            // both; with both, two separate requests go out and each reports back on its own.
            case "REQUEST_SUBMIT_SHIPPING": {
                if (params instanceof Address) {
                    // wrap up the address and post to the server
                    doSetShippingAddress(action, (Address)params);
                } else if (params instanceof HashMap) {
                    HashMap hashMap = (HashMap)params;
                    if (hashMap.containsKey("PARAM_FORM_DATA")) {
                        checkAndOrUpdateAddress(action, (SparseArray)hashMap.get("PARAM_FORM_DATA"));
                    }
                    if (hashMap.containsKey("PARAM_SHIPPING_METHOD")) {
                        doSetShippingMethod(action, (ShippingMethods.Method)hashMap.get("PARAM_SHIPPING_METHOD"));
                    }
                }
            }
                break;
            // Unlike the shipping actions, the form SparseArray is passed directly as params, not
            // wrapped in a HashMap.
            case "REQUEST_SET_BILLING_ADDRESS":
                if (params instanceof SparseArray) {
                    checkAndOrUpdateAddress(action, (SparseArray)params);
                }   break;
            default: onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, ERROR_REQUEST_NONE, null));
                break;
        }
    }

    /**
     * Stops loading before notifying, so the indicator is hidden even if the view starts new work
     * in its handler. The action string tells the view which request this result answers.
     */
    protected void onActionComplete(String action, SimpleResponseProtocol response) {
        navigator.stopLoading();
        view.onDataSetChanged(action, response);
    }

    /**
     * Copies the form into an Address and collects one error per blank field. Any error stops the
     * submit, and the errors go back to the view. With no errors, the action decides whether the
     * Address is stored as the shipping or the billing address. Example: {firstName:"Ann",
     * city:""} yields one error keyed by cityEditText, and no request is sent.
     */
    protected void checkAndOrUpdateAddress(String action, SparseArray verifyFields) {
        Address address = new Address();
        SparseArray<String> errors = new SparseArray<>();
        // for each field in the verification array
        // - check and set error if necessary
        for (int i = 0; i < verifyFields.size(); i++) {
            int key = verifyFields.keyAt(i);
            // Every value in the array must be a String, or this cast throws ClassCastException.
            String value = (String)verifyFields.get(key);
            boolean noEmptyCheck = false;
            // Keys not listed here are not copied into the Address, but they are still checked for
            // blank values below.
            switch (key) {
                case R.id.firstNameEditText: address.setFirstName(value);
                    break;
                case R.id.lastNameEditText: address.setLastName(value);
                    break;
                case R.id.address1EditText: address.setAddressLine1(value);
                    break;
                case R.id.address2EditText: address.setAddressLine2(value);
                    noEmptyCheck = true;
                    // no check [at least for now]
                    break;
                case R.id.cityEditText: address.setCity(value);
                    break;
                case R.id.zipEditText: address.setZipCode(value);
                    break;
                case R.id.stateEditText: address.setStateCode(value);
                    break;
                case R.id.phoneEditText: address.setPhoneNumber(value);
                    break;
            }
            // blank fields are errors unless noEmptyCheck is set
            if (!noEmptyCheck && TextUtils.isEmpty(value)) {
                errors.append(key, context.getString(R.string.shipping_form_error_blank));
            }
        }
        // view needs to display errors?
        if (errors.size() > 0) {
            // Errors come back with status OK, so the view must read the payload to tell a
            // rejected form from a success.
            onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, errors));
        } else {
            // Only these two actions lead to a server request. The address is complete here
            // because no field was blank.
            switch (action) {
                case "REQUEST_SUBMIT_SHIPPING":
                    doSetShippingAddress(action, address);
                    break;
                case "REQUEST_SET_BILLING_ADDRESS":
                    doSetBillingAddress(action, address);
                    break;
            }
        }
    }

    /**
     * Checks fields in the same way as checkAndOrUpdateAddress but never submits. The view always
     * gets OK with the errors array, and an empty array means the form passed. The state value
     * goes to setState here, while the submit path uses setStateCode.
     */
    protected void checkAddress(String action, SparseArray initializeFields) {
        Address addr = new Address();
        SparseArray<String> errors = new SparseArray<>();
        for (int i = 0; i < initializeFields.size(); i++) {
            int key = initializeFields.keyAt(i);
            String value = (String)initializeFields.get(key);
            boolean noEmptyCheck = false;
            switch (key) {
                case R.id.firstNameEditText:
                    addr.setFirstName(value);
                    break;
                case R.id.lastNameEditText:
                    addr.setLastName(value);
                    break;
                case R.id.address1EditText:
                    addr.setAddressLine1(value);
                    break;
                case R.id.address2EditText:
                    addr.setAddressLine2(value);
                    noEmptyCheck = true;
                    // no check [at least for now]
                    break;
                case R.id.cityEditText:
                    addr.setCity(value);
                    break;
                case R.id.zipEditText:
                    addr.setZipCode(value);
                    break;
                case R.id.stateEditText:
                    addr.setState(value);
                    break;
                case R.id.phoneEditText:
                    addr.setPhoneNumber(value);
                    break;
            }
            // blank fields are errors unless noEmptyCheck is set
            if (!noEmptyCheck && TextUtils.isEmpty(value)) {
                errors.append(key, context.getString(R.string.shipping_form_error_blank));
            }
        }
        // return the errors, if any
        onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, errors));
    }

    /**
     * The cached selected address comes first. Otherwise the cart is fetched, and the shipping
     * address it holds becomes the cached selection for later calls.
     */
    protected void fetchCartForShippingAddress(String action) {
        if (bagManager.hasCachedSelectedAddress()) {
            onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, bagManager.getSelectedAddress()));
        } else {
            AdjustedBagCallback callback = new AdjustedBagCallback() {
                @Override
                public void onComplete(AdjustedCartResponse response) {
                    // onActionComplete stops loading again; calling it twice has no extra effect
                    // beyond the repeat.
                    navigator.stopLoading();
                    AdjustedCart serializedCart = response.getBody();
                    if (serializedCart == null) {
                        // An empty reply body is reported as NO_CONTENT with a null payload, and
                        // nothing is cached.
                        onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.NO_CONTENT, serializedCart));
                    }
                    else {
                        // set the cached address to the one we recovered from the cart fetch
                        bagManager.cacheSelectedAddress(serializedCart.getShippingAddress());
                        onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, serializedCart));
                    }
                }
                @Override
                public void onError(int responseCode, String resp, Exception e) {
                    navigator.stopLoading();
                    // A failed fetch shows an error through the view, logs it under the
                    // BagPresenter tag and then closes the screen with navigator.finish.
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR, context.getString(R.string.bag_cart_fetch_failed)));
                    Log.e(BagPresenter.class.getCanonicalName(), context.getString(R.string.bag_cart_fetch_failed));
                    // leave the page now
                    navigator.finish();
                }
            };
            GpRequest cartFetchRequest = new CartFetchRequest(context, callback);
            cartFetchRequest.setGpCallback(callback);
            // make() sends the request; the result arrives in the callback above, not as a return
            // value.
            cartFetchRequest.make();
        }
    }

    /**
     * Answers from the cached method list when one exists. Otherwise it fetches the methods,
     * caches the list and returns it, so the payload is the list on both paths.
     */
    protected void fetchShippingMethods(String action) {
        if (bagManager.hasCachedShippingMethods()) {
            onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, bagManager.getCachedShippingMethods()));
        } else {
            ShippingMethodsCallback callback = new ShippingMethodsCallback() {
                @Override
                public void onComplete(ShippingMethodResponse response) {
                    navigator.stopLoading();
                    ShippingMethods serializedMethods = response.getBody();
                    // A reply with no body shows a general dialog through MainActivity instead of
                    // calling onActionComplete. Loading has already stopped on the line above.
                    if (serializedMethods == null) {
                        String title = context.getString(R.string.product_variations_error_title_general);
                        String body = context.getString(R.string.product_variations_error_addtobag_null);
                        MainActivity.showDialog(context, title, body);
                    } else {
                        // cache shipping methods for later
                        bagManager.cacheShippingMethods(serializedMethods.getMethods());
                        // The list is cached before the view is told, so a fetch made while
                        // handling this result hits the cache.
                        onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, serializedMethods.getMethods()));
                    }
                }
                @Override
                public void onError(int responseCode, String resp, Exception e) {
                    navigator.stopLoading();
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR, context.getString(R.string.shipping_form_fetch_methods_failed)));
                    Log.e(BagPresenter.class.getCanonicalName(), context.getString(R.string.shipping_form_fetch_methods_failed));
                    // leave the page now
                    navigator.finish();
                }
            };
            GpRequest shippingMethodsFetchRequest = new ShippingMethodsFetchRequest(context, callback);
            shippingMethodsFetchRequest.setGpCallback(callback);
            shippingMethodsFetchRequest.make();
        }
    }


    /**
     * Always goes to the network; requestData only calls this for a logged-in account. The address
     * list is cached in BagManager and also returned to the view.
     */
    protected void fetchSavedShippingAddresses(String action) {
        ShippingAddressesCallback callback = new ShippingAddressesCallback() {

            @Override
            public void onComplete(ShippingAddressResponse response) {
                navigator.stopLoading();
                ShippingAddresses serializedAddresses = response.getBody();
                // A missing body and a body whose isSuccess is false are treated alike: a dialog
                // is shown and the view gets no result.
                if (serializedAddresses == null || !serializedAddresses.isSuccess()) {
                    String title = context.getString(R.string.product_variations_error_title_general);
                    String body = context.getString(R.string.product_variations_error_addtobag_null);
                    MainActivity.showDialog(context, title, body);
                } else {
                    // cache shipping addresses for later
                    bagManager.cacheShippingAddresses(serializedAddresses.getAddresses());
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, serializedAddresses.getAddresses()));
                }
            }

            @Override
            public void onError(int responseCode, String resp, Exception e) {
                navigator.stopLoading();
                // Uses the same error string as a failed shipping-methods fetch.
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR, context.getString(R.string.shipping_form_fetch_methods_failed)));
                Log.e(BagPresenter.class.getCanonicalName(), context.getString(R.string.shipping_form_fetch_methods_failed));
                // leave the page now
                navigator.finish();
            }
        };
        GpRequest shippingMethodsFetchRequest = new ShippingAddressesFetchRequest(context, callback);
        shippingMethodsFetchRequest.setGpCallback(callback);
        shippingMethodsFetchRequest.make();
    }


    /**
     * Posts the address and, on success, replaces the cached bag with the returned cart. It moves
     * to the payment page before the view is notified and then resets the retry count.
     */
    protected void doSetShippingAddress(String action, Address address) {
        AdjustedBagCallback callback = new AdjustedBagCallback() {
            @Override
            public void onComplete(AdjustedCartResponse response) {
                navigator.stopLoading();
                AdjustedCart serializedCart = response.getBody();
                if (serializedCart == null) {
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.NO_CONTENT, serializedCart));
                } else {
                    // update the cached bag
                    BagManager.INSTANCE.updateBag(serializedCart);
                    // navigate to the payment page
                    navigator.toPayment();
                    // notify the view
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, serializedCart));
                    // Reset only on success; the error path leaves the count as it is.
                    requestRetryCount = 0;
                }
            }
            @Override
            public void onError(int responseCode, String resp, Exception e) {
                navigator.stopLoading();
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR, context.getString(R.string.bag_cart_fetch_failed)));
                Log.e(BagPresenter.class.getCanonicalName(), context.getString(R.string.bag_cart_fetch_failed));
                // leave the page now
                navigator.finish();
            }
        };
        GpRequest doSetShippingMethodRequest = new SetShippingAddressRequest(context, address, callback);
        doSetShippingMethodRequest.setGpCallback(callback);
        doSetShippingMethodRequest.make();
    }

    /**
     * Sends only method.getId(), so method must not be null. On success the bag cache is updated
     * and the view gets OK with a null payload, since the updated cart is already in BagManager.
     */
    protected void doSetShippingMethod(String action, ShippingMethods.Method method) {
        AdjustedBagCallback callback = new AdjustedBagCallback() {
            @Override
            public void onComplete(AdjustedCartResponse response) {
                navigator.stopLoading();
                AdjustedCart serializedCart = response.getBody();
                if (serializedCart == null) {
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.NO_CONTENT, serializedCart));
                } else {
                    // update the cached bag
                    BagManager.INSTANCE.updateBag(serializedCart);
                    // notify the view
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, null));
                    requestRetryCount = 0;
                }
            }

            @Override
            public void onError(int responseCode, String resp, Exception e) {
                navigator.stopLoading();
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR, context.getString(R.string.bag_cart_fetch_failed)));
                Log.e(BagPresenter.class.getCanonicalName(), context.getString(R.string.bag_cart_fetch_failed));
                // leave the page now
                navigator.finish();
            }
        };
        // The failure path shows the cart-fetch error string, the same one the shipping address
        // submit uses.
        GpRequest doSetShippingMethodRequest = new SetShippingMethodRequest(context, method.getId(), callback);
        doSetShippingMethodRequest.setGpCallback(callback);
        doSetShippingMethodRequest.make();
    }

    /**
     * Same flow as doSetShippingAddress, but success neither changes page nor resets the retry
     * count. Failure uses a billing-specific error string and still closes the screen.
     */
    protected void doSetBillingAddress(String action, Address billingAddress) {
        AdjustedBagCallback callback = new AdjustedBagCallback() {
            @Override
            public void onComplete(AdjustedCartResponse response) {
                navigator.stopLoading();
                AdjustedCart serializedCart = response.getBody();
                if (serializedCart == null) {
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.NO_CONTENT, serializedCart));
                } else {
                    // update the cached bag
                    BagManager.INSTANCE.updateBag(serializedCart);
                    // notify the view
                    onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, serializedCart));
                }
            }
            @Override
            public void onError(int responseCode, String resp, Exception e) {
                navigator.stopLoading();
                onActionComplete(action, new SimpleResponseProtocol(ResponseProtocol.StatusCode.DISPLAY_ERROR, context.getString(R.string.address_form_set_billing_failed)));
                Log.e(BagPresenter.class.getCanonicalName(), context.getString(R.string.address_form_set_billing_failed));
                // leave the page now
                navigator.finish();
            }
        };
        GpRequest doSetBillingAddressRequest = new SetBillingAddressRequest(context, billingAddress, callback);
        doSetBillingAddressRequest.setGpCallback(callback);
        doSetBillingAddressRequest.make();
    }

    /**
     * Turns the raw network reply into a ShippingAddressResponse. A null reply gives null. The raw
     * JSON is kept in the inherited jsonResp field, and a new Gson with the response class's own
     * type adapter parses it on each call.
     */
    public abstract class ShippingAddressesCallback extends BaseCallback<ShippingAddressResponse> {
        @Override
        public ShippingAddressResponse processAndSerializeResponse(GpNetworkResponse resp) {
            if (resp == null) return null;
            jsonResp = resp.getResponseObject();
            Type responseType = ShippingAddressResponse.class;
            Gson gsonSerializer = new GsonBuilder().registerTypeAdapter(responseType, ShippingAddressResponse.getTypeAdapter()).create();
            return gsonSerializer.fromJson(resp.getResponseObject(), responseType);
        }
    }


    /**
     * Request of type "fetch_addresses". The account email and stored password are read before the
     * login check, so getCurrentAccount() must return an account here.
     */
    public class ShippingAddressesFetchRequest extends GpRequest {

        private static final String TYPE = "fetch_addresses";

        protected AccountService accountService = AccountService.getInstance();

        public ShippingAddressesFetchRequest(Context context, ShippingAddressesCallback callback) {
            super(context);

            setRequestType(TYPE);
            String username = accountService.getCurrentAccount().getEmail();
            String password = accountService.getCurrentAccount().getEncryptedPassword();

            if (accountService.isLoggedIn()) {
                // Credentials are added only when logged in, each passed through
                // Utility.getEncryptedValue under the keys "username" and "wc_pw".
                getInfoPacket().addProperty("username", Utility.getEncryptedValue(username));
                getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
            }

            // The callback is set here, and the caller sets the same callback again before make().
            setGpCallback(callback);
        }
    }

    /**
     * Parses shipping-method replies the same way ShippingAddressesCallback parses address
     * replies, using ShippingMethodResponse's type adapter.
     */
    public abstract class ShippingMethodsCallback extends BaseCallback<ShippingMethodResponse> {
        @Override
        public ShippingMethodResponse processAndSerializeResponse(GpNetworkResponse resp) {
            if (resp == null) return null;
            jsonResp = resp.getResponseObject();

            Type responseType = ShippingMethodResponse.class;
            Gson gsonSerializer = new GsonBuilder().registerTypeAdapter(responseType, ShippingMethodResponse.getTypeAdapter()).create();
            return gsonSerializer.fromJson(resp.getResponseObject(), responseType);
        }
    }


    /**
     * Request of type "checkout_fetch_shipping_methods". For a guest it is sent without
     * credentials, because the info packet is only filled when isLoggedIn is true.
     */
    public class ShippingMethodsFetchRequest extends GpRequest {

        private static final String TYPE = "checkout_fetch_shipping_methods";

        protected AccountService accountService = AccountService.getInstance();

        public ShippingMethodsFetchRequest(Context context, ShippingMethodsCallback callback) {
            super(context);

            setRequestType(TYPE);
            // As in the addresses request, the current account is read before the login check, so
            // it must not be null for guests.
            String username = accountService.getCurrentAccount().getEmail();
            String password = accountService.getCurrentAccount().getEncryptedPassword();

            if (accountService.isLoggedIn()) {
                getInfoPacket().addProperty("username", Utility.getEncryptedValue(username));
                getInfoPacket().addProperty("wc_pw", Utility.getEncryptedValue(password));
            }

            // Same callback the caller passes to setGpCallback again after construction.
            setGpCallback(callback);
        }
    }

}
