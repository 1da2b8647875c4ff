package com.welsavel.sdk.network.request;

import android.content.Context;

import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.network.net_delegate.SdkIonRequestHttpDelegate;
import com.koushikdutta.ion.Ion;

/**
 * An abstract request class that provides an ion-network hook and
 * a ready GSON instance.
 *
 */
@Deprecated
public abstract class SdkAbsIonRequest<R extends SdkResponse> extends SdkAbsGsonRequest<R> {
    private static final String TAG = SdkAbsIonRequest.class.getSimpleName();

    private Ion ion;
    private Class<R> responseClass;


    /**
     * Construct an abstract ion request with default dependencies
     * @param applicationContext A context; its application context is used for the default Ion
     * @param classOfResponse The concrete class to use for your Ion request
     */
    protected SdkAbsIonRequest(Context applicationContext, Class<R> classOfResponse) {
        // Ion.getDefault is keyed on the application context, so requests built from any activity
        // share one default Ion instance.
        this(applicationContext, Ion.getDefault(applicationContext.getApplicationContext()),
                ConfigManager.getInstance(), classOfResponse);
    }

    /**
     * Construct an ion abstract request with a supplied config manager.
     * @param applicationContext A context; its application context is used for the default Ion
     * @param configManager The config manager to use for settings default configs
     * @param classOfResponse The concrete class to use for your Ion request
     */
    protected SdkAbsIonRequest(Context applicationContext, ConfigManager configManager,
                               Class<R> classOfResponse) {

        this(applicationContext, Ion.getDefault(applicationContext.getApplicationContext()),
                configManager, classOfResponse);
    }

    /**
     * Construct an ion request with a supplied config manager and ION instance
     * @param applicationContext A context
     * @param ion The ion instance to use for making requests
     * @param configManager The supplied config manager
     */
    protected SdkAbsIonRequest(Context applicationContext, Ion ion,
                               ConfigManager configManager,
                               Class<R> classOfResponse) {
        // just pass to abstract class
        super(applicationContext, configManager);
        // Runs after the super constructor has built localGson, which createRequestHttpDelegate
        // passes to the delegate; calling it earlier would pass a null Gson.
        injectIonDependencies(ion, classOfResponse);
    }

    /**
     * Sets Ion related dependencies
     *
     * @param ion
     * @param classOfResponse
     */
    void injectIonDependencies(Ion ion, Class<R> classOfResponse) {
        // ion and responseClass must be set before the delegate is created, since
        // createRequestHttpDelegate reads both fields.
        this.ion = ion;
        this.responseClass = classOfResponse;
        setRequestHttpDelegate(createRequestHttpDelegate());
    }

    /**
     * Creates the SdkIonRequestHttpDelegate instance needed by this request.
     * Subclasses can override this method to supply a different delegate.
     *
     * @return SdkIonRequestHttpDelegate
     */
    protected SdkIonRequestHttpDelegate<R> createRequestHttpDelegate() {
        final SdkIonRequestHttpDelegate<R> ionRequestHttpDelegate =
                new SdkIonRequestHttpDelegate<R>
                        (getApplicationContext(), getLocalGson(), ion, getConfigManager(), responseClass);

        return ionRequestHttpDelegate;
    }

    protected Class<R> getResponseClass() {
        return responseClass;
    }

    protected Ion getIon() {
        return ion;
    }
}
