/*
 * SDK JSON response whose body is an AdjustedCart. Its Gson type adapter handles the shared
 * response fields through the base adapter and handles the cart body itself, and
 * AdjustedBagCallback registers it through getTypeAdapter.
 */
package com.welsavel.truereligion.checkout.cart;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.ecommerce.network.HasBody;
import com.welsavel.sdk.network.response.SdkJsonObjectResponse;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

public class AdjustedCartResponse extends SdkJsonObjectResponse implements HasBody<AdjustedCart >, Serializable{

	protected static final String TAG = AdjustedCart.class.getCanonicalName();
	/**
	 * The TypeToken captures AdjustedCart as a Type for the parser utilities.
	 */
	protected static final Type TYPE_TOKEN = new TypeToken<AdjustedCart>(){}.getType();

	protected AdjustedCart body;

	@Override
	public AdjustedCart  getBody() {
		return body;
	}

	protected void setBody(AdjustedCart body) {
		this.body = body;
	}

	public AdjustedCartResponse() {
		super();
	}

	public AdjustedCartResponse(final SdkJsonObjectResponse base) {
		super(base);
	}

	public static class TypeAdapter extends AbsSdkJsonObjectResponseGsonTypeAdapter<AdjustedCartResponse> {

		@Override
		public AdjustedCartResponse deserialize(final JsonElement json,
												final Type typeOfT,
												final JsonDeserializationContext context) {

			// Base fields are parsed first; the body is then read from the base response's body
			// element and set on the new response.
			final SdkJsonObjectResponse base = createBaseResponse(json, context);
			final AdjustedCartResponse response = new AdjustedCartResponse(base);

			final AdjustedCart  body = GsonParserUtils.deserialize(context, response.getResponseBody(), TYPE_TOKEN);
			response.setBody(body);

			return response;
		}

		@Override
		public JsonElement serialize(
				final AdjustedCartResponse src,
				final Type typeOfSrc,
				final JsonSerializationContext context) {

			final JsonObject jsonObject = createBaseSerializedJsonObject(src, context);

			final JsonElement je = GsonParserUtils.serialize(context, src.getBody(), TYPE_TOKEN);
			// The body is written under a key equal to AdjustedCart's canonical class name, which
			// TAG holds.
			jsonObject.add(TAG, je);

			return jsonObject;
		}
	}

	/**
	 * Returns a new adapter on each call.
	 */
	public static TypeAdapter getTypeAdapter() {
		return new TypeAdapter();
	}
}
