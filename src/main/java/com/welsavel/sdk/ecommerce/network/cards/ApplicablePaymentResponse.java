/*
 * Extends SdkJsonObjectResponse with a typed ApplicablePaymentMethods body and a nested Gson
 * adapter for this class. On read, the adapter builds the base response, copies it into a new
 * instance, then parses that instance's getResponseBody into the body using TYPE_TOKEN. On write,
 * it emits the base JSON object and adds the body under the TAG key. ApplicablePaymentsRequest
 * registers the adapter through getTypeAdapter.
 */
package com.welsavel.sdk.ecommerce.network.cards;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.ecommerce.model.payment.ApplicablePaymentMethods;
import com.welsavel.sdk.ecommerce.network.HasBody;
import com.welsavel.sdk.network.response.SdkJsonObjectResponse;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

public class ApplicablePaymentResponse extends SdkJsonObjectResponse implements HasBody<ApplicablePaymentMethods>, Serializable {
    protected ApplicablePaymentMethods body;

    /**
     * The key is the canonical name of ApplicablePaymentMethods,
     * "com.welsavel.sdk.ecommerce.model.payment.ApplicablePaymentMethods", not a field name from
     * the server response.
     */
    protected static final String TAG = ApplicablePaymentMethods.class.getCanonicalName();

    /**
     * An anonymous TypeToken subclass keeps the full type at runtime for GsonParserUtils to parse
     * and write the body.
     */
    protected static final Type TYPE_TOKEN = new TypeToken<ApplicablePaymentMethods>() {
    }.getType();


    public ApplicablePaymentResponse() {

    }

    /**
     * The parent constructor takes over the base response's state; body stays null until the
     * adapter calls setBody.
     */
    public ApplicablePaymentResponse(final SdkJsonObjectResponse response) {
        super(response);
    }

    public static TypeAdapter getTypeAdapter() {
        return new TypeAdapter();
    }

    @Override
    public ApplicablePaymentMethods getBody() {
        return body;
    }

    protected void setBody(ApplicablePaymentMethods body) {
        this.body = body;
    }

    public static class TypeAdapter extends AbsSdkJsonObjectResponseGsonTypeAdapter<ApplicablePaymentResponse> {
        @Override
        public ApplicablePaymentResponse deserialize(final JsonElement json,
                                                     final java.lang.reflect.Type typeOfT,
                                                     final JsonDeserializationContext context) {
            // The order matters: the base response must be built and copied first, because the
            // body is parsed from the copy's getResponseBody.
            final SdkJsonObjectResponse response = createBaseResponse(json, context);
            final ApplicablePaymentResponse categoryFeed = new ApplicablePaymentResponse(response);
            categoryFeed.setBody(GsonParserUtils.<ApplicablePaymentMethods>deserialize(context,
                    categoryFeed.getResponseBody(), TYPE_TOKEN));
            return categoryFeed;
        }

        @Override
        public JsonElement serialize(final ApplicablePaymentResponse response, final java.lang.reflect.Type typeOfT, final JsonSerializationContext context) {
            // Starts from the base fields so that only the body has to be added here.
            JsonObject jsonObject = createBaseSerializedJsonObject(response, context);
            jsonObject.add(TAG,
                    GsonParserUtils.serialize(context, response.getBody(), TYPE_TOKEN));
            return jsonObject;
        }
    }
}
