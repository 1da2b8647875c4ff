/*
 * A request that returns the raw response body as a JsonObject and can hide the app's loading
 * indicator when it ends. makeWithLoadingSpinner shows the indicator before sending. Two flags,
 * both false at first, decide whether completion or an error hides it again.
 */
package com.welsavel.truereligion.utils.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.truereligion.Navigator;

public class SimpleNetworkRequest extends NetworkRequestFacade<JsonObject> {

    private boolean willStopLoadingOnError = false;

    private boolean willStopLoadingOnComplete = false;

    public SimpleNetworkRequest(String requestType) {
        super(requestType);
    }


    @Override
    public JsonObject deserializeJson(JsonElement resultObject) {
        // A null element maps to null, and a body that is not a JSON object makes getAsJsonObject
        // throw.
        return resultObject != null? resultObject.getAsJsonObject() : null;
    }

    @Override
    public void onComplete(JsonObject resultObject) {
        if(willStopLoadingOnComplete) {
            Navigator.navigate().stopLoading();
        }
    }

    @Override
    public void onError(int statusCode, String errorMessage, Exception e) {
        if(willStopLoadingOnError) {
            Navigator.navigate().stopLoading();
        }

    }

    public void setWillStopLoadingOnError(boolean willStopLoadingOnError) {
        this.willStopLoadingOnError = willStopLoadingOnError;
    }

    /**
     * Sets both flags at once, so the indicator is hidden after success or failure alike.
     */
    public void setWillStopLoadingOnFinish(boolean willStopLoadingOnFinish) {
        this.willStopLoadingOnComplete = willStopLoadingOnFinish;
        this.willStopLoadingOnError = willStopLoadingOnFinish;
    }

    public void makeWithLoadingSpinner() {
        // Started before make so the indicator shows while the request runs; unless a stop flag is
        // set, nothing here stops it.
        Navigator.navigate().startLoading();
        make();
    }
}
