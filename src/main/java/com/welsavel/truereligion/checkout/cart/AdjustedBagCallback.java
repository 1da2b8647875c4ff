/*
 * Network callback that turns a raw response into an AdjustedCartResponse, using a Gson built with
 * that class's own type adapter; a null response yields null.
 */
package com.welsavel.truereligion.checkout.cart;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.network.GpNetworkResponse;

import java.lang.reflect.Type;

public abstract  class AdjustedBagCallback extends BaseCallback<AdjustedCartResponse> {

	@Override
	public AdjustedCartResponse processAndSerializeResponse(GpNetworkResponse networkResponse) {
		if (networkResponse == null) return null;

		// Keeps the raw response object in the inherited jsonResp field before parsing.
		jsonResp = networkResponse.getResponseObject();
		Type productListTypeToken = AdjustedCartResponse.class;

		Gson collectionViewGson = new GsonBuilder().registerTypeAdapter(productListTypeToken,AdjustedCartResponse.getTypeAdapter()).create();
		AdjustedCartResponse data = collectionViewGson.fromJson(networkResponse.getResponseObject(), productListTypeToken );
		return data;
	}
}
