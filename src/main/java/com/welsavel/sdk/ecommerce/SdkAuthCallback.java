/*
 * Wraps another callback for authentication requests. On success it clears or saves the
 * ECommerceManager user info, then forwards the result; on error it forwards directly. Response
 * parsing and getJsonResponse are delegated unchanged to the wrapped callback. A static list
 * shared by all instances holds the callbacks created with useRegardingOfDuplication set, until
 * they complete or fail.
 */
package com.welsavel.sdk.ecommerce;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpNetworkResponse;

import java.util.ArrayList;
import java.util.List;

public class SdkAuthCallback<T> implements GpCallbackApi<T> {

    private final GpCallbackApi<T> callback;
    private final String username;
    private final String password;
    private final boolean clearUserInfo;
    /**
     * Entries are removed by identity in onComplete and onError; removing a callback that was
     * never added has no effect.
     */
    private static final List<GpCallbackApi> pendingCallbacks = new ArrayList<>();

    /**
     *
     * @param callback outer callback, to be called when base onComplete() finished its work.
     */
    public SdkAuthCallback(final GpCallbackApi<T> callback, boolean useRegardingOfDuplication) {
        // Without credentials, success clears the stored user info.
        this.clearUserInfo = true;
        this.callback = callback;
        this.username = null;
        this.password = null;

        if (useRegardingOfDuplication) {
            pendingCallbacks.add(this);
        }
    }


    public SdkAuthCallback(final String username, final String password, final GpCallbackApi<T> callback, boolean useRegardingOfDuplication) {
        // With credentials, success saves them.
        this.clearUserInfo = false;
        this.callback = callback;
        this.username = username;
        this.password = password;

        if (useRegardingOfDuplication) {
            pendingCallbacks.add(this);
        }
    }

    @Override
    public JsonObject getJsonResponse() {
        return callback.getJsonResponse();
    }


    @Override
    public void onComplete(T result) {

        pendingCallbacks.remove(this);

        if (clearUserInfo) {
            WelsavelSdk.getSdkFeature(ECommerceManager.class).clearUserInfo();

        } else {
            WelsavelSdk.getSdkFeature(ECommerceManager.class).saveUserInfo(this.username, this.password);
        }

        // The outer callback runs only after the user info has been cleared or saved.
        callback.onComplete(result);
    }

    @Override
    public void onError(int errorCode, String errorMessage, Exception exception) {
        pendingCallbacks.remove(this);

        callback.onError(errorCode, errorMessage, exception);
    }



    @Override
    public T processAndSerializeResponse(GpNetworkResponse gpNetworkResponse) {
        return callback.processAndSerializeResponse(gpNetworkResponse);
    }
}
