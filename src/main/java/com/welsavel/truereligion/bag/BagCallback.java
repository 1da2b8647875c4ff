/*
 * Turns a network response into a CartResponse by parsing its response object with a Gson instance
 * that uses CartResponse's own type adapter, and keeps the raw object in the inherited jsonResp
 * field. A null network response gives null, and handling the result is left to subclasses.
 */
package com.welsavel.truereligion.bag;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welsavel.sdk.ecommerce.network.cart.CartResponse;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.network.GpNetworkResponse;

import java.lang.reflect.Type;

public abstract class BagCallback extends BaseCallback<CartResponse> {

    @Override
    public CartResponse processAndSerializeResponse(GpNetworkResponse gpNetworkResponse) {
        CartResponse response = null;
        if (gpNetworkResponse != null) {
            jsonResp = gpNetworkResponse.getResponseObject();
            Type type = CartResponse.class;
            Gson mgson = new GsonBuilder()
                    .registerTypeAdapter(type, CartResponse.getTypeAdapter())
                    .create();
            CartResponse tmp = mgson.fromJson(gpNetworkResponse.getResponseObject(), type);
            response = tmp;
        }
        return response;
    }
}
