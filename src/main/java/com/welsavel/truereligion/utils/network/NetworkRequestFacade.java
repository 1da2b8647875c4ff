package com.welsavel.truereligion.utils.network;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.network.net_delegate.SdkIonRequestHttpDelegate;
import com.welsavel.sdk.network.request.SdkAbsGsonRequest;
import com.welsavel.truereligion.ClientApp;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Override the functions in this class to facilitate network calls
 * Implement getRequestType
 * Override deserializeJson, onComplete, and onError
 * @param <T> Type that will hold the json object of the request
 */
public abstract class NetworkRequestFacade<T> extends SdkAbsGsonRequest<NetworkRequestFacade.ResponseAndCallback<T>> {

    protected final String requestType;

    /**
     * The HTTP delegate is built with this request's Gson, so onConfigureGson must register the
     * adapter for it to take effect.
     */
    public NetworkRequestFacade(String requestType) {
        super(ClientApp.getAppContext());
        this.requestType = requestType;
        SdkIonRequestHttpDelegate<ResponseAndCallback<T>> requestHttpDelegate = new SdkIonRequestHttpDelegate<ResponseAndCallback<T>>(ClientApp.getAppContext(), getLocalGson(),
                Ion.getDefault(ClientApp.getAppContext()), getConfigManager(), (Class<ResponseAndCallback<T>>) (Class<?>) ResponseAndCallback.class);
        setRequestHttpDelegate(requestHttpDelegate);
    }

    @Override
    public String getRequestType() {
        return requestType;
    }

    /**
     * Runs asynchronously and routes results through the internal callback to the abstract methods
     * below.
     */
    public Future<ResponseAndCallback<T>> make() {
        return make(requestCallback);
    }

    /**
     * Blocking variant, so it should not run on the main thread.
     */
    public void makeAndWait() {
        makeAndWait(ClientApp.getAppContext(), requestCallback);
    }

    //Override these method to do post request processing
    public void onInflationComplete() {

    }

    //Override this method to do processing based on the headers
    public void onProcessResponseHeaders(Map<String, List<String>> headers) {

    }

    //Override this method to process any cookies coming from the network
    public void onHandleIncomingCookie(String cookie) {

    }


    //Parse the jsonElement into a Object Model that can be used within Android
    public abstract T deserializeJson(JsonElement jsonElement);

    //Override this with your code that implements what you would like the app to do after the network request is complete
    public abstract void onComplete(T resultObject);

    //Override this in order to determine what the app should do in the event of an error
    public abstract void onError(int statusCode, String errorMessage, Exception e);

    /**
     * Internal callback that forwards each SDK event to the overridable methods of this request.
     */
    private final ResponseAndCallback<T> requestCallback = new ResponseAndCallback<T>() {
        @Override
        public void onComplete(ResponseAndCallback<T> body) {
            // deserializeJson is given null when the body was absent, so implementations must
            // handle that.
            NetworkRequestFacade.this.onComplete(deserializeJson(body.jsonResponse));
        }

        @Override
        public void onError(int statusCode, String errorMessage, Exception e) {
            NetworkRequestFacade.this.onError(statusCode, errorMessage, e);
        }

        @Override
        public void onInflationComplete() {
            NetworkRequestFacade.this.onInflationComplete();
        }

        @Override
        public void onProcessResponseHeaders(Map<String, List<String>> headers) {
            NetworkRequestFacade.this.onProcessResponseHeaders(headers);
        }

        @Override
        public void onHandleIncomingCookie(String cookie) {
            NetworkRequestFacade.this.onHandleIncomingCookie(cookie);
        }
    };

    @Override
    protected void onConfigureGson(GsonBuilder gsonBuilder) {
        super.onConfigureGson(gsonBuilder);
        // Registered for the raw class so every ResponseAndCallback keeps its body as an untouched
        // JsonElement.
        gsonBuilder.registerTypeAdapter(ResponseAndCallback.class, new GenericTypeAdapter());
    }

    /**
     * Request callback that holds a json object that will be deserialized by the
     * extending class
     * @param <P> Not used because the json object is not associated with a type
     */
    static class ResponseAndCallback<P> implements SdkResponse, SdkRequestCallback<ResponseAndCallback<P>> {

        public JsonElement jsonResponse = null;

        @Override
        public void onComplete(ResponseAndCallback<P> body) {

        }

        @Override
        public void onError(int statusCode, String message, Exception e) {

        }

        @Override
        public void onError(int statusCode, String message) {
            // The two-argument error path is sent to the three-argument one with a null exception.
            onError(statusCode, message, null);
        }

        @Override
        public void onFatalError(Exception e) {
            // Fatal errors arrive as status -1 with a null message.
            onError(-1, null, e);
        }

        public void onInflationComplete() {

        }

        public void onProcessResponseHeaders(Map<String, List<String>> headers) {

        }

        public void onHandleIncomingCookie(String cookie) {

        }
    }

    /**
     * Custom type adapter to make sure that the json object passes back to the developer
     */
    class GenericTypeAdapter implements JsonDeserializer<NetworkRequestFacade.ResponseAndCallback>, JsonSerializer<NetworkRequestFacade.ResponseAndCallback> {

        @Override
        public NetworkRequestFacade.ResponseAndCallback deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            NetworkRequestFacade.ResponseAndCallback<T> networkResponse = new NetworkRequestFacade.ResponseAndCallback<T>();
            if(json != null) {
                // Stores the element as it is, so any JSON kind (object, array or primitive)
                // reaches deserializeJson.
                networkResponse.jsonResponse = json;
            }
            return networkResponse;
        }

        @Override
        public JsonElement serialize(NetworkRequestFacade.ResponseAndCallback src, Type typeOfSrc, JsonSerializationContext context) {
            return src != null? src.jsonResponse : null;
        }
    }
}
