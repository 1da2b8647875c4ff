package com.welsavel.sdk.network.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.network.model.SdkRequestCallbackAdapter;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Base response class for API that return JSON strings. This class is meant to be changed into a handler for the
 * objects that are received as a response from the corresponding model request.  For example, if there's a request
 * defined that has a model class named MyModel, a corresponding MyModelResponse would be defined, extending this
 * class.
 * <p/>
 * A lot of the actual processing is done in the abstract callback that should be defined that extends
 * SdkJsonObjectResponse.
 *
 * @see com.welsavel.sdk.network.response.SdkJsonObjectResponse.JsonObjectRequestCallback
 */
@Deprecated
public class SdkJsonObjectResponse extends SdkAbsGsonResponse {
    /** Keys used for deserialization */
    static final String KEY_API_ERROR = "apiError";

    /**
     * Holds a value only when apiError is null; createBaseResponse sets one field or the other,
     * never both.
     */
    JsonObject responseBody;
    ApiError apiError;

    /**
     * Creates default response model
     */
    public SdkJsonObjectResponse() {
        super();
    }

    /**
     * Copy constructor that clones the supplied source
     *
     * @param src Source instance whose contents should be cloned
     */
    public SdkJsonObjectResponse(SdkJsonObjectResponse src) {
        this();
        if (src != null) {
            // The JsonObject and ApiError references are shared with src, not deep-copied, so a
            // change to one is seen by both.
            this.responseBody = src.getResponseBody();
            this.apiError = src.getApiError();
        }
    }

    /**
     * Gets underlying response body encapsulated as a {@link com.google.gson.JsonObject}
     *
     * @return Response body, or {@code null} if the response contained an API error.
     */
    public JsonObject getResponseBody() {
        return this.responseBody;
    }

    /**
     * Gets any API error that was encountered (if any).
     *
     * @return Encapsulated API error resulting from some sort of error being returned by the API, or {@code null} if
     * there were no errors
     */
    public ApiError getApiError() {
        return this.apiError;
    }


    /**
     * Base callback class for an API call that accepts a response body encapsulated into a {@link
     * com.google.gson.JsonObject}. If there's an error returned from the API call, then the error will be parsed and
     * passed in as the value to <code>errorCode</code> and
     * <code>errorMessage</code> in the {@link #onError(int,
     * String, Exception)} method. Any response data that's targeted to be mapped to a <code>JsonObject</code>
     * parseable JSON string should use this callback.
     */
    public static abstract class JsonObjectRequestCallback<R extends SdkJsonObjectResponse>
            extends SdkRequestCallbackAdapter<R> {
        /* SDK API call callback */

        /**
         * {@inheritDoc}
         * This method has final scope.  If the action completed without error, the
         * {#onSuccess(SdkJsonObjectResponse)} will be called. If there was an error,
         * then the {#onError(int, String, Exception)} method will be called instead.
         */
        @Override
        public final void onComplete(R result) {
            // result is dereferenced without a null check, so a null result throws here.
            ApiError error = result.getApiError();
            if (error != null) {
                // An API error goes to the three-argument onError with a null exception, and
                // onSuccess is not called.
                this.onError(error.getCode(), error.getDetail(), null);
            } else {
                this.onSuccess(result);
            }
        }

        /**
         * {@inheritDoc}
         * This method has final scope.
         */
        @Override
        public final void onError(int errorCode, String errorMessage) {
            // Marked final so subclasses handle errors only through the three-argument onError.
            super.onError(errorCode, errorMessage);
        }

        /**
         * {@inheritDoc}
         * This method has final scope.
         */
        @Override
        public final void onFatalError(Exception e) {
            // Marked final, so the base adapter alone handles fatal errors.
            super.onFatalError(e);
        }

        /** {@inheritDoc} */
        @Override
        public abstract void onError(int errorCode, String errorMessage, Exception ex);

        /**
         * Success handler for API call. Any JSON body that was encountered in the success response
         * should be available in the supplied {@code R result} param's encapsulated
         * {@link com.google.gson.JsonObject}. The {@link com.google.gson.JsonObject} can be
         * considered the core payload for the API's success response.
         * <p/>
         * As such, it's up to you as a developer to make sure that the JSON object is mapped to the correct model
         * data get the job done.
         *
         * @param result Model result encapsulating any response body returned
         */
        public abstract void onSuccess(R result);
    }


    /* GSON type adapter stuff */

    /**
     * Type adapter for GSON deserialization into {@link SdkJsonObjectResponse}, using a loosely-defined
     * response body that uses a {@link com.google.gson.JsonObject} as the core response.
     */
    public static class SdkJsonObjectResponseTypeAdapter extends
            AbsSdkJsonObjectResponseGsonTypeAdapter<SdkJsonObjectResponse> {
        /**
         * Marshal the supplied JSON element into a {@link SdkJsonObjectResponse} using the supplied context params
         *
         * @param json    Object to marshal
         * @param typeOfT Type critter info for supplied object
         * @param context Parsing context for GSON
         *
         * @return Parsed object if all goes well
         */
        @Override
        public SdkJsonObjectResponse deserialize(
                JsonElement json,
                Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            // Uses the shared base parsing, so this adapter reads the apiError key in the same way
            // as subclasses that call createBaseResponse.
            return this.createBaseResponse(json, context);
        }

        /** {@inheritDoc} */
        @Override
        public JsonElement serialize(
                SdkJsonObjectResponse src,
                Type typeOfSrc,
                JsonSerializationContext context) {
            return this.createBaseSerializedJsonObject(src, context);
        }
    }

    /**
     * Type adapter base for GSON deserialization into any derived type of {@link SdkJsonObjectResponse}.  The goal of
     * this core type is to provides some basic functionality for error handling and all that.
     * <p/>
     * <b>Note</b>: Any extension of {@link SdkJsonObjectResponse} can get the same basic behavior by just extending
     * this type of adapter. For that reason alone, do <i>NOT</i> forget to call {@link
     * #createBaseResponse(com.google.gson.JsonElement,
     * com.google.gson.JsonDeserializationContext)} in the {@link #deserialize(com.google.gson.JsonElement,
     * java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)}
     * method override, or else the body data supplied in server responses won't be pulled out of the response
     * and incoming API error info will become <code>null</code>.
     */
    public static abstract class AbsSdkJsonObjectResponseGsonTypeAdapter<R extends SdkJsonObjectResponse>
            extends AbsGsonTypeAdapter<R> {
        /* Constants */

        /**
         * Type token defn for {@link ApiError}
         */
        protected static final TypeToken<ApiError> API_ERROR_TYPE_TOKEN = new TypeToken<ApiError>() {
        };


        /**
         * Parses the supplied incoming JSON into a new {@link SdkJsonObjectResponse}. If the JSON holds an
         * {@link ApiError} under the <code>apiError</code> key, that error is set on the response and its
         * <code>responseBody</code> field stays <code>null</code>. Otherwise the whole JSON object is set as the
         * response body and the <code>apiError</code> field stays <code>null</code>.
         *
         * @param json    JSON object to parse into a {@link com.google.gson.JsonObject}
         * @param context Context used to guide deserialization
         *
         * @return Created response object from supplied objects
         */
        protected SdkJsonObjectResponse createBaseResponse(
                JsonElement json,
                JsonDeserializationContext context) {
            // Throws if the top-level JSON is not an object, such as an array.
            JsonObject root = json.getAsJsonObject();
            SdkJsonObjectResponse base = new SdkJsonObjectResponse();

            // set the error object for this API request, if any
            ApiError apiError = GsonParserUtils.deserialize(context, root.get(KEY_API_ERROR), API_ERROR_TYPE_TOKEN);
            if (apiError != null) {
                base.apiError = apiError;
            } else {
                // The whole root, apiError key included if it held null, becomes the body; the
                // object is not copied.
                base.responseBody = root; // there was no error - set this as the response body
            }
            return base;
        }

        /**
         * Marshals the supplied {@link SdkJsonObjectResponse} object into a
         * {@link com.google.gson.JsonObject}. Any {@link ApiError}
         * or response body data stored in the response object will put into the serialized result.
         * <p/>
         * If the response holds neither an error nor a body, the serialized object will be an
         * <i>empty</i> <code>JsonObject</code>.
         *
         * @param src     Response object that's to be serialized into a {@link com.google.gson.JsonObject}
         * @param context GSON serialization context used for guiding serialization into a {@link
         *                com.google.gson.JsonObject}
         *
         * @return Newly serialized {@link com.google.gson.JsonObject}
         */
        protected JsonObject createBaseSerializedJsonObject(
                SdkJsonObjectResponse src,
                JsonSerializationContext context) {
            JsonObject root = new JsonObject();
            ApiError apiError = src.getApiError();
            JsonObject respBody = src.getResponseBody();

            // check for error first
            if (apiError != null) { // an error exists, show that
                root.add(SdkJsonObjectResponse.KEY_API_ERROR, GsonParserUtils.serialize(
                        context,
                        apiError,
                        API_ERROR_TYPE_TOKEN));
            } else if (respBody != null) {
                // merge objects
                for (Map.Entry<String, JsonElement> respEntry : respBody.entrySet()) {
                    // Entries are copied one at a time so the result is a new object; the value
                    // elements are still shared with respBody.
                    root.add(respEntry.getKey(), respEntry.getValue());
                }
            }
            // Empty object when neither an error nor a body is present.
            return root;
        }
    }
}
