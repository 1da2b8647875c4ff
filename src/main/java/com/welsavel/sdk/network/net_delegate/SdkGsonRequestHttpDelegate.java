/*
 * Adds a Gson instance to the base delegate, so subclasses such as the Ion delegate can build
 * Gson-based response streamers from getGson().
 */
package com.welsavel.sdk.network.net_delegate;

import android.content.Context;

import com.google.gson.Gson;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.network.streamer.SdkAbsGsonResponseStreamer;

@Deprecated
public abstract class SdkGsonRequestHttpDelegate<R extends SdkResponse, S extends SdkAbsGsonResponseStreamer<R>> extends SdkAbsRequestHttpDelegate<R, S> {
    Gson gson;


    protected SdkGsonRequestHttpDelegate(Context context, Gson gson, ConfigManager configManager, Class<R> responseClass) {
        super(context, configManager, responseClass);
        // Set once the base constructor returns, so a subclass that builds its streamer afterwards
        // sees a non-null value.
        this.gson = gson;
    }

    public Gson getGson() {
        return gson;
    }
}
