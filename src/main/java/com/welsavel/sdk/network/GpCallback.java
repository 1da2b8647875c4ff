/*
 * Callback base that parses the response's JSON object with Gson into the class given at
 * construction and keeps the raw object for getJsonResponse; subclasses supply onComplete and
 * onError.
 */
package com.welsavel.sdk.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public abstract class GpCallback<POJO> implements GpCallbackApi<POJO> {

    protected final Class<POJO> rClass;
    protected JsonObject jsonResp = null;
    protected Gson gson;
    
    public GpCallback(Class<POJO> jClass) {
        // A null class is rejected up front, since parsing needs it.
        if (jClass == null) {
            throw new IllegalArgumentException();
        }

        this.rClass = jClass;
        this.gson = new Gson();
    }

    @Override
    public JsonObject getJsonResponse() {
        return jsonResp;
    }

    @Override
    public POJO processAndSerializeResponse(GpNetworkResponse networkResponse) {

        jsonResp = networkResponse.getResponseObject();

        POJO pojoResponse = gson.fromJson(jsonResp, rClass);

        return pojoResponse;
    }
    
}
