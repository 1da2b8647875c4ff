/*
 * Callback base that stores the response's JSON object for getJsonResponse and returns null,
 * leaving typed parsing to subclasses.
 */
package com.welsavel.sdk.network;

import com.google.gson.JsonObject;

public abstract class BaseCallback<POJO> implements GpCallbackApi<POJO> {

    protected JsonObject jsonResp = null;
    
    @Override
    public JsonObject getJsonResponse() {
        return jsonResp;
    }
    @Override
    public POJO processAndSerializeResponse(GpNetworkResponse networkResponse) {
        jsonResp = networkResponse.getResponseObject();

        return null;
    }
    
}
