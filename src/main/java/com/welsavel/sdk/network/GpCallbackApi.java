/*
 * Contract for request callbacks: turn the network response into T, then receive it or an error.
 */
package com.welsavel.sdk.network;

import com.google.gson.JsonObject;

public interface GpCallbackApi<T> {

    public abstract void onComplete(T responseObject);

    public abstract void onError(int requestCode, String message, Exception response);

    public abstract T processAndSerializeResponse(GpNetworkResponse networkResponse);

    JsonObject getJsonResponse();
}
