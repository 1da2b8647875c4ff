/*
 * Extends SdkJsonObjectResponse with a typed Cart body and a nested Gson adapter. deserialize
 * builds the base response, copies it into a new CartResponse, then parses that copy's
 * getResponseBody into a Cart using TYPE_TOKEN. serialize writes the base JSON object and adds the
 * cart under the TAG key. CartRequest registers the adapter through getTypeAdapter.
 */
package com.welsavel.sdk.ecommerce.network.cart;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.ecommerce.model.cart.Cart;
import com.welsavel.sdk.ecommerce.network.HasBody;
import com.welsavel.sdk.network.response.SdkJsonObjectResponse;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

public class CartResponse extends SdkJsonObjectResponse implements HasBody<Cart>, Serializable {
    protected Cart body;

    /**
     * The key is Cart's canonical name, "com.welsavel.sdk.ecommerce.model.cart.Cart", not a field
     * name from the server.
     */
    protected static final String TAG = Cart.class.getCanonicalName();

    protected static final Type TYPE_TOKEN = new TypeToken<Cart>() {
    }.getType();


    public CartResponse() {

    }

    /**
     * Copies the base response through the parent constructor; body stays null until setBody.
     */
    public CartResponse(final SdkJsonObjectResponse response) {
        super(response);
    }

    /**
     * Builds a new adapter on each call, for registration on a GsonBuilder.
     */
    public static TypeAdapter getTypeAdapter() {
        return new TypeAdapter();
    }

    @Override
    public Cart getBody() {
        return body;
    }

    protected void setBody(Cart body) {
        this.body = body;
    }

    public static class TypeAdapter extends AbsSdkJsonObjectResponseGsonTypeAdapter<CartResponse> {
        @Override
        public CartResponse deserialize(final JsonElement json,
                                        final java.lang.reflect.Type typeOfT,
                                        final JsonDeserializationContext context) {
            // Base fields come first, because the body is parsed from the copy's getResponseBody
            // and would otherwise have nothing to read.
            final SdkJsonObjectResponse response = createBaseResponse(json, context);
            final CartResponse categoryFeed = new CartResponse(response);
            categoryFeed.setBody(GsonParserUtils.<Cart>deserialize(context,
                    categoryFeed.getResponseBody(), TYPE_TOKEN));
            return categoryFeed;
        }

        @Override
        public JsonElement serialize(final CartResponse response, final java.lang.reflect.Type typeOfT, final JsonSerializationContext context) {
            JsonObject jsonObject = createBaseSerializedJsonObject(response, context);
            // The cart goes under TAG next to the base fields.
            jsonObject.add(TAG,
                    GsonParserUtils.serialize(context, response.getBody(), TYPE_TOKEN));
            return jsonObject;
        }
    }
}
