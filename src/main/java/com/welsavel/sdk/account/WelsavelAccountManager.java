package com.welsavel.sdk.account;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.account.request.WelsavelAccount;
import com.welsavel.sdk.account.request.WelsavelAccountRegisterRequest;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.network.model.SdkRequestCallback;

import java.util.concurrent.Future;

/**
 * Account feature of the SDK; it does no background work and exists to build and send register
 * requests.
 */
public class WelsavelAccountManager extends SdkFeature<Void> {


    /**
     * Throws unless this feature has been started through the SDK, so callers fail early instead
     * of getting null.
     */
    protected static void ensureInstance() {
        if (WelsavelSdk.getSdkFeature(WelsavelAccountManager.class) == null) {
            throw new IllegalStateException("Must start SDK WelsavelAccountManager Feature with WelsavelSdk.with() first.");
        }
    }

    /**
     * Deprecated.
     * WelsavelSdk.getSdkFeature(WelsavelAccountManager.class) should be used instead.
     *
     * @return The WelsavelAccountManager that was started with the WelsavelSdk
     */
    @Deprecated
    public static WelsavelAccountManager getInstance() {
        ensureInstance();
        return WelsavelSdk.getSdkFeature(WelsavelAccountManager.class);
    }

    /**
     * Swappable factory for register requests; every register method dereferences it, so it must
     * be set before they are called.
     */
    SdkAccountRequestController controller;

    @Override
    public String getIdentifier() {
        return "com.welsavel.sdk:sdk-android-account";
    }

    @Override
    public String getVersion() {
        return "4.6.5";
    }

    @Override
    protected Void doInBackground() {
        return null;
    }

    @Override
    protected boolean onPreExecute() {
        //ensure controllers always exist
        if (controller == null) {
            // Without this default, the register methods would throw NullPointerException when no
            // controller was supplied.
            controller = new DefaultAccountRequestController();
        }

        return true;
    }

    /**
     * Registers an account and returns it.
     * The returned account contains the session id and user id of the account registered.
     *
     * @param zipCode     The zip code to register the account against
     * @param email       The email address to register the account against
     * @param phoneNumber The phone number to register the account against
     * @return The account containing the user id and session id
     * @throws Exception
     * @deprecated Use registerAccountAsync() instead
     */
    @Deprecated
    public WelsavelAccount registerAccount(String zipCode, String email, String phoneNumber) throws Exception {
        // Blocks the calling thread until the response arrives.
        return controller.createAccountRegisterRequest(getSdk(), zipCode, email, phoneNumber).getResponse();
    }

    /**
     * Asynchronously registers an account.
     * The resulting account contains the session id and user id of the account registered.
     *
     * @param zipCode     The zip code to register the account against
     * @param email       The email address to register the account against
     * @param phoneNumber The phone number to register the account against
     * @param callback    The callback function that will be called once the request has completed.
     * @return A Future for the request result.
     */
    @Deprecated
    public Future<WelsavelAccount> registerAccountAsync(String zipCode, String email, String phoneNumber,
                                                         final SdkRequestCallback<WelsavelAccount> callback) {
        return controller.createAccountRegisterRequest(getSdk(), zipCode, email, phoneNumber).make(callback);
    }

    /**
     * Attaches the callback to the request before sending it, so the callback is in place when the
     * request completes.
     */
    public GpRequest<WelsavelAccount> registerAccountAsync(String zipCode, String email, String phoneNumber,
                                                         GpCallbackApi<WelsavelAccount> callback) {
        WelsavelAccountRegisterRequest req = controller.createAccountRegisterRequest(getSdk(), zipCode, email, phoneNumber);
        req.setGpCallback(callback);
        return req.make();
    }

}
