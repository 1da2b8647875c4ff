package com.welsavel.sdk.ecommerce.network.payment;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.ecommerce.model.payment.PaymentInstruments;
import com.welsavel.sdk.ecommerce.network.HasBody;
import com.welsavel.sdk.network.response.SdkJsonObjectResponse;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Response whose typed body is the payment instruments parsed from the base response body. Both
 * Gson directions go through the nested TypeAdapter, which must be registered on the builder to
 * take effect.
 */
public class PaymentInstrumentsResponse extends SdkJsonObjectResponse implements HasBody<PaymentInstruments>, Serializable {

    /**
     * Key under which the body is written on serialize. This one is built from the response class
     * name, while the shipping responses use their model class name.
     */
    protected static final String TAG = PaymentInstrumentsResponse.class.getCanonicalName();
    /**
     * Full generic type handed to the parser helpers so the body is read and written as
     * PaymentInstruments.
     */
    protected static final Type TYPE_TOKEN = new TypeToken<PaymentInstruments>(){}.getType();

    protected PaymentInstruments body;

    public PaymentInstrumentsResponse() {

    }

    /**
     * Constructor, copies all fields from the source response. Used by custom response objects after the base
     * response is deserialized.
     *
     * @param source The source sdk response.
     */
    public PaymentInstrumentsResponse(SdkJsonObjectResponse source) {
        // Copies the base fields, including the raw response body that deserialize reads the typed
        // body from.
        super(source);
    }

    /**
     * Returns a new adapter on every call, so each registration gets its own instance.
     */
    public static TypeAdapter getTypeAdapter() {
        return new TypeAdapter();
    }

    // region Properties

    @Override
    public PaymentInstruments getBody() {
        return body;
    }

    protected void setBody(PaymentInstruments body) {
        this.body = body;
    }

    // endregion

    public static class TypeAdapter extends AbsSdkJsonObjectResponseGsonTypeAdapter<PaymentInstrumentsResponse> {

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
        public PaymentInstrumentsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // The base response has to be built first because the typed body is taken from its
            // response body, not from the raw json argument.
            SdkJsonObjectResponse baseResponse = createBaseResponse(json, context);

            PaymentInstrumentsResponse response = new PaymentInstrumentsResponse(baseResponse);
            // The body holds whatever the parser helper returns for the response body. When that
            // body is missing or does not match, the result depends on GsonParserUtils.
            response.setBody(GsonParserUtils.<PaymentInstruments>deserialize(context, response.getResponseBody(), TYPE_TOKEN));
            return response;
        }

        /**
         * Gson invokes this call-back method during serialization when it encounters a field of the specified type.
         * <p/>
         * In the implementation of this call-back method, you should consider invoking
         * {@link JsonSerializationContext#serialize(Object, Type)} method to create JsonElements for any non-trivial
         * field of the {@code src} object. For example in our case, PaymentInstrumentsResponse, if you want to call
         * base response serialize, {@link #createBaseSerializedJsonObject(SdkJsonObjectResponse, JsonSerializationContext)}.
         *
         * @param src       the object that needs to be converted to Json.
         * @param typeOfSrc the actual type (fully genericized version) of the source object.
         * @return a JsonElement corresponding to the specified object.
         */
        @Override
        public JsonElement serialize(PaymentInstrumentsResponse src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject baseObject = createBaseSerializedJsonObject(src, context);
            // Writes the body under TAG next to the base fields. Deserialize reads the body from
            // the response body instead, so the two paths use different places.
            baseObject.add(TAG, GsonParserUtils.serialize(context, src.getBody(), TYPE_TOKEN));
            return baseObject;
        }
    }
}
