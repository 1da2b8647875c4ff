/*
 * Callback base whose result is the response's raw JSON object, stored by the parent and returned
 * unchanged.
 */
package com.welsavel.sdk.network;

import com.google.gson.JsonObject;

public abstract class GpJsonObjectCallback extends BaseCallback<JsonObject> {
    
    @Override
    public JsonObject processAndSerializeResponse(GpNetworkResponse networkResponse) {

        super.processAndSerializeResponse(networkResponse);

        return jsonResp;
    }
}
