package com.welsavel.sdk.network.net_delegate;

import android.content.Context;

import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.network.model.SdkRequestHttpDelegate;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.network.model.SdkResponseStreamer;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class that provides a foundation for network request capabilities (marshalling in and out request/response streams/data).
 * This class is composed of a {@link SdkResponseStreamer} instance used during the request sequence.
 *
 */
@Deprecated
public abstract class SdkAbsRequestHttpDelegate<R extends SdkResponse,  S extends SdkResponseStreamer<R>> implements SdkRequestHttpDelegate<R> {
    /**
     * Holds the application context, not the caller's, so the delegate does not keep an Activity
     * alive.
     */
    private Context context;
    private ConfigManager configManager;
    private long timeoutInMillis;
    /**
     * Created before injectDelegateDependencies runs, so headers can be injected even if
     * dependencies are later replaced.
     */
    private HashMap<String, String> customHttpHeaders;
    private Class<R> responseClass;


    /**
     * The context passed here must be non-null, because getApplicationContext is called on it
     * right away.
     */
    protected SdkAbsRequestHttpDelegate(Context context, ConfigManager configManager, Class<R> responseClass) {
        //Setup & cache the base custom header fields
        customHttpHeaders = new HashMap<String, String>();
        injectDelegateDependencies(context, configManager, responseClass);
    }

    /**
     * Package-private so that dependencies can be replaced after construction; it always swaps to
     * the application context.
     */
    void injectDelegateDependencies(Context context, ConfigManager configManager, Class<R> responseClass) {
        //Assign the Android application Context, config manager and response class
        this.context = context.getApplicationContext();
        this.configManager = configManager;
        this.responseClass = responseClass;
    }

    public void setRequestTimeout(long timeoutInMillis) {
        this.timeoutInMillis = timeoutInMillis;
    }

    /**
     * Null or empty names are silently ignored. A repeated name overwrites the earlier value, and
     * a null value is stored as given.
     */
    public void injectHttpHeaderField(String name, String value) {
        if (!SdkUtils.isNullOrEmpty(name)) {
            customHttpHeaders.put(name, value);
        }
    }

    /**
     * Returns a read-only view: later injections show up in it, but callers cannot modify it.
     */
    @Override
    public Map<String, String> getCustomHttpHeaders() {
        return Collections.unmodifiableMap(customHttpHeaders);
    }

    /**
     * A value of 0 or less means no timeout is applied to the request; see getRequestFuture.
     */
    protected long getTimeoutInMillis() {
        return timeoutInMillis;
    }

    protected Context getContext() {
        return context;
    }


    protected ConfigManager getConfigManager() {
        return configManager;
    }

    protected Class<R> getResponseClass() {
        return responseClass;
    }

    /**
     * Called by subclasses while they are being built, so an implementation must not rely on
     * subclass fields that are assigned later.
     */
    protected abstract S createResponseStreamer();

}
