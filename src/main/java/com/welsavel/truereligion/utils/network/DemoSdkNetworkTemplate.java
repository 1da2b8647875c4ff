/*
 * Shows how one request moves through the SDK, end to end. It uses a response model that wraps a
 * raw JsonObject, a Gson adapter that fills that model, a request that registers the adapter and
 * names its type, and a callback that logs the result. makeNetworkRequest builds the request and
 * hands it the callback, which then receives the model the adapter produced.
 */
package com.welsavel.truereligion.utils.network;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.request.SdkAbsIonRequest;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.truereligion.ClientApp;

import java.lang.reflect.Type;

public final class DemoSdkNetworkTemplate {


    //Make sure you have a GSON typed adapter to handle all serialization/deserialization
    public static class NetworkTypeAdapter extends AbsGsonTypeAdapter<NetworkResponse> {

        @Override
        public NetworkResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            NetworkResponse networkResponse = new NetworkResponse();
            // A null element leaves responseObject null instead of failing; getAsJsonObject throws
            // if the body is a JSON array or primitive.
            if(json != null) {
                networkResponse.responseObject = json.getAsJsonObject();
            }
            return networkResponse;
        }

        @Override
        public JsonElement serialize(NetworkResponse src, Type typeOfSrc, JsonSerializationContext context) {
            // Returns the wrapped object as it is, so serializing a deserialized response gives
            // back the same JSON tree.
            return src != null? src.responseObject : null;
        }
    }

    //Define an object model for the network response
    public static class NetworkResponse extends SdkAbsGsonResponse {
        public JsonObject responseObject;
    }

    //Define a request type that will reference its corresponding response type
    public static class NetworkRequest extends SdkAbsIonRequest<NetworkResponse> {

        public NetworkRequest() {
            // Passing NetworkResponse.class tells the base request which model class to produce
            // from the response body.
            super(ClientApp.getAppContext(), NetworkResponse.class);
        }

        @Override
        public String getRequestType() {
            return "request_type_name";
        }

        @Override
        protected void onConfigureGson(GsonBuilder gsonBuilder) {
            // Keeps the base Gson setup and adds this adapter on top, so NetworkResponse is built
            // by the deserialize method above and not by field reflection.
            super.onConfigureGson(gsonBuilder);
            gsonBuilder.registerTypeAdapter(NetworkResponse.class, new NetworkTypeAdapter());
        }
    }

    //Implement the SdkRequestCallback to pass in the request
    //The callback will provide the response of the request and all errors generated
    public static class NetworkCallback implements SdkRequestCallback<NetworkResponse> {
        @Override
        public void onComplete(NetworkResponse response) {
            // A null response and a response with no wrapped object both end up in the No response
            // branch.
            if(response != null && response.responseObject != null) {
                Log.e("", response.responseObject.toString());
            }else {
                Log.e("", "No response");
            }
        }

        @Override
        public void onError(int statusCode, String errorMessage, Exception e) {

        }

        @Override
        public void onError(int statusCode, String errorMessage) {

        }

        @Override
        public void onFatalError(Exception e) {

        }
    }

    //Build the request and make it
    public static void makeNetworkRequest() {
        NetworkRequest req = new NetworkRequest();
        // The value returned by make is not kept, so results arrive only through the callback's
        // onComplete or error methods.
        req.make(new NetworkCallback());
    }
}
