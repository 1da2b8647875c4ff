package com.welsavel.sdk.ecommerce.network.shipping;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.ecommerce.model.shipping.ShippingMethods;
import com.welsavel.sdk.ecommerce.network.HasBody;
import com.welsavel.sdk.network.response.SdkJsonObjectResponse;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Response whose typed body is the shipping methods parsed from the base response body. Gson uses
 * the nested TypeAdapter only when it is registered on the builder.
 */
public class ShippingMethodResponse extends SdkJsonObjectResponse implements HasBody<ShippingMethods>, Serializable {

    /**
     * Serialize key built from the model class name, ShippingMethods.
     */
    protected static final String TAG = ShippingMethods.class.getCanonicalName();
    /**
     * Full generic type passed to the parser helpers so the body is handled as ShippingMethods.
     */
    protected static final Type TYPE_TOKEN = new TypeToken<ShippingMethods>(){}.getType();

    protected ShippingMethods body;

    public ShippingMethodResponse() {

    }

    /**
     * Constructor, copies all fields from the source response. Used by custom response objects after the base
     * response is deserialized.
     *
     * @param source The source sdk response.
     */
    public ShippingMethodResponse(SdkJsonObjectResponse source) {
        // Copies the base fields, including the response body that the methods are parsed from.
        super(source);
    }

    /**
     * A new adapter instance is created on each call.
     */
    public static TypeAdapter getTypeAdapter() {
        return new TypeAdapter();
    }

    // region Properties

    @Override
    public ShippingMethods getBody() {
        return body;
    }

    protected void setBody(ShippingMethods body) {
        this.body = body;
    }

    // endregion

    public static class TypeAdapter extends AbsSdkJsonObjectResponseGsonTypeAdapter<ShippingMethodResponse> {

        /**
         * Gson invokes this call-back method during deserialization when it encounters a field of the specified type.
         * <p/>
         * In the implementation of this call-back method, you should consider invoking
         * {@link JsonDeserializationContext#deserialize(JsonElement, Type)} method to create objects for any
         * non-trivial field of the returned object. For example, if your object extends a root response, you can call
         * {@link #createBaseResponse(JsonElement, JsonDeserializationContext)}.
         *
         * @param json    The Json data being deserialized
         * @param typeOfT The type of the Object to deserialize to
         * @param context The Object this context is associated with.
         * @return a Deserialized Object of the specified type typeOfT from the Json data.
         */
        @Override
        public ShippingMethodResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // The base has to exist first because the body is parsed from its response body.
            SdkJsonObjectResponse baseResponse = createBaseResponse(json, context);

            ShippingMethodResponse response = new ShippingMethodResponse(baseResponse);
            // The body is stored exactly as the parser returns it, with no null check here.
            response.setBody(GsonParserUtils.<ShippingMethods>deserialize(context, response.getResponseBody(), TYPE_TOKEN));
            return response;
        }

        /**
         * Gson invokes this call-back method during serialization when it encounters a field of the specified type.
         * <p/>
         * In the implementation of this call-back method, you should consider invoking
         * {@link JsonSerializationContext#serialize(Object, Type)} method to create JsonElements for any non-trivial
         * field of the {@code src} object. For example in our case, ShippingMethodResponse, if you want to call
         * base response serialize, {@link #createBaseSerializedJsonObject(SdkJsonObjectResponse, JsonSerializationContext)}.
         *
         * @param src       the object that needs to be converted to Json.
         * @param typeOfSrc the actual type (fully genericized version) of the source object.
         * @return a JsonElement corresponding to the specified object.
         */
        @Override
        public JsonElement serialize(ShippingMethodResponse src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject baseObject = createBaseSerializedJsonObject(src, context);
            // The body goes under TAG beside the base fields, which is not where deserialize reads
            // it from.
            baseObject.add(TAG, GsonParserUtils.serialize(context, src.getBody(), TYPE_TOKEN));
            return baseObject;
        }
    }
}
