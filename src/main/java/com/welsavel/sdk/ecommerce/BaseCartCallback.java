/*
 * Turns a network response into a cart: after the base class's processing, Gson maps the response
 * object onto Cart, which is returned as the CartApi type.
 */
package com.welsavel.sdk.ecommerce;

import com.google.gson.Gson;
import com.welsavel.sdk.ecommerce.model.cart.Cart;
import com.welsavel.sdk.ecommerce.model.cart.CartApi;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.network.GpNetworkResponse;

public abstract class BaseCartCallback extends BaseCallback<CartApi> {

	@Override
	public CartApi processAndSerializeResponse(GpNetworkResponse gpNetworkResponse) {
		super.processAndSerializeResponse(gpNetworkResponse);
		Gson gson = new Gson();
		return gson.fromJson(gpNetworkResponse.getResponseObject(), Cart.class);
	}
}
