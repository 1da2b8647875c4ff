/*
 * Builds requests whose responses are SdkJsonObjectResponse subclasses and routes their outcome to
 * a callback. onConfigureGson registers a type adapter so that Gson reads and writes
 * SdkJsonObjectResponse through the helpers of the parent adapter class. JsonObjectRequestCallback
 * then checks each completed response: one carrying an ApiError goes to the three-argument
 * onError, any other goes to onSuccess. The two-argument onError and onFatalError are final, so
 * subclasses cannot override them.
 */
package com.welsavel.sdk.network.request;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.welsavel.sdk.network.model.SdkRequestCallbackAdapter;
import com.welsavel.sdk.network.response.ApiError;
import com.welsavel.sdk.network.response.SdkJsonObjectResponse;

import java.lang.reflect.Type;

/**
 * A request class whose response is an SdkJsonObjectResponse.
 *
 * Your Concrete response class MUST extend SdkJsonObjectResponse for this type of
 * request.
 *
 * An API error carried by the response is reported through
 * JsonObjectRequestCallback.onError(int, String, Exception).
 */
public class BaseJsonObjectRequest<R extends SdkJsonObjectResponse> extends SimpleSdkRequest<R> {

    /**
     * Base constructor
     *
     * @param applicationContext
     * @param requestPath
     * @param useV1ApiToken
     */
    public BaseJsonObjectRequest(Context applicationContext, String requestPath, boolean useV1ApiToken, Class<R> responseClass) {
        // All three constructors only forward to SimpleSdkRequest; the shorter forms leave the
        // omitted arguments to the matching parent constructor.
        super(applicationContext, requestPath, useV1ApiToken, responseClass);
    }

    /**
     * Standard constructor
     *
     * @param applicationContext
     * @param requestPath Any additional path info
     */
    public BaseJsonObjectRequest(Context applicationContext, String requestPath, Class<R> responseClass) {
        super(applicationContext, requestPath, responseClass);
    }

    public BaseJsonObjectRequest(Context applicationContext, Class<R> responseClass) {
        super(applicationContext, responseClass);
    }

    @Override
    protected void onConfigureGson(GsonBuilder gsonBuilder) {
        // The parent configuration runs first. The adapter is then registered for the exact
        // SdkJsonObjectResponse type, because registerTypeAdapter does not cover subclasses.
        super.onConfigureGson(gsonBuilder);
        // proxy the deserialization
        gsonBuilder.registerTypeAdapter(SdkJsonObjectResponse.class, new JsonObjectResponseTypeAdapter());
    }

    /**
     * Type adapter which converts server JSON to SdkJsonObjectResponse objects.
     */
    static class JsonObjectResponseTypeAdapter extends SdkJsonObjectResponse.AbsSdkJsonObjectResponseGsonTypeAdapter {

        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // The requested type is ignored, and the object is built by createBaseResponse from
            // the parent adapter.
            return deserializeBaseResponse(json, type, context);
        }

        @Override
        public JsonElement serialize(Object src, Type type, JsonSerializationContext context) {
            // A src that is not an SdkJsonObjectResponse fails here with a ClassCastException.
            return serializeBaseResponse((SdkJsonObjectResponse) src, type, context);
        }

        public SdkJsonObjectResponse deserializeBaseResponse(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            return createBaseResponse(json, context);
        }

        public JsonElement serializeBaseResponse(SdkJsonObjectResponse src, Type baseType, JsonSerializationContext context) {
            return createBaseSerializedJsonObject(src, context);
        }
    }

    public static abstract class JsonObjectRequestCallback<R extends SdkJsonObjectResponse> extends SdkRequestCallbackAdapter<R> {
        public abstract void onSuccess(final R response);

        @Override
        public final void onComplete(R response) {
            // A null response throws a NullPointerException here. When an ApiError is present it
            // takes precedence, and onSuccess is not called.
            final ApiError apiError = response.getApiError();
            if (apiError != null) {
                // An API-level error has no exception, so null is passed; implementations must
                // accept a null third argument.
                onError(apiError.getCode(), apiError.getDetail(), null);
            } else {
                onSuccess(response);
            }
        }

        @Override
        public abstract void onError(final int code, final String message, final Exception exception);

        /**
         * Final, so subclasses cannot change this forwarding to the adapter; the same holds for
         * onFatalError below.
         */
        @Override
        public final void onError(int status, String errorMsg) {
            super.onError(status, errorMsg);
        }

        @Override
        public final void onFatalError(Exception e) {
            super.onFatalError(e);
        }
    }
}
