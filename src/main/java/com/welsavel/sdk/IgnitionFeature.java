/*
 * Runs the SDK's startup steps as one background task. The steps are metrics initialization,
 * optional encrypter setup, session setup with an optional blocking fetch, configuration
 * initialization, and a blocking location fetch, in that order. The config, metrics and session
 * managers are read from the sdk once in the constructor and shared by every step. Session and
 * location failures are caught inside their own methods, so the later steps still run. Any other
 * exception ends the run early, but the result is still true. After the task finishes, a failed
 * location fetch is retried; cancellation only logs.
 */
package com.welsavel.sdk;

import android.Manifest;

import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.metrics.Metrics;
import com.welsavel.sdk.session.SdkSessionManager;

import java.util.Set;

/**
 * Core SdkFeature that performs the SDK's ignition background work: metrics,
 * encrypter, session, configuration and location.
 */
class IgnitionFeature extends SdkFeature<Boolean> {

    private final ConfigManager configManager;
    private final Metrics metrics;
    private final SdkSessionManager sessionManager;

    @Override
    protected Boolean doInBackground() {
        // Delegates to runIgnition, which catches every Throwable and so always yields true.
        return runIgnition();
    }

    @Override
    protected void onCancelled(final Boolean result) {
        handleCancelled(result);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        handlePostExecute(result);
    }

    IgnitionFeature(final WelsavelSdk welsavelSdk) {
        // The sdk must be set before its managers are read, and since it is set here, later
        // setWelsaVelSdk calls are ignored.
        this.setWelsaVelSdk(welsavelSdk);
        this.configManager = welsavelSdk.getConfigManager();
        this.metrics = welsavelSdk.getMetrics();
        this.sessionManager = welsavelSdk.getSdkSessionManager();
    }

    @Override
    public String getVersion() {
        return "4.6.5";
    }

    @Override
    protected void onDeclareDangerousPermissions(final Set<String> permissions) {
        // Calling super first keeps any permissions the base class declares before the two
        // location permissions are added.
        super.onDeclareDangerousPermissions(permissions);

        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    protected boolean onPreExecute() {
        WelsavelSdk.getLogger().d("WelsavelSdk", "Preparing our ignition background work...");
        return true;
    }

    protected Boolean runIgnition() {
        try {
            WelsavelSdk.getLogger().d("WelsavelSdk", "Starting our ignition background work...");
            WelsavelSdk.getLogger().d("WelsavelSdk", "Attempting to initialize our Metrics instance if not already initialized...");
            metrics.initialize(this);
            WelsavelSdk.getLogger().d("WelsavelSdk", "Metrics instance initialized.");
            // initEncrypter has no catch of its own. An exception from it, from metrics.initialize
            // or from configManager.initialize jumps to the catch below and skips every later
            // step.
            initEncrypter();
            fetchSession();
            configManager.initialize(this);
            // Location comes last and blocks in awaitLocation, so the background task does not
            // finish until that wait returns.
            fetchCurrentLocation();
        } catch (final Throwable e) {
            WelsavelSdk.getLogger().e("WelsavelSdk", "Caught while performing our ignition background work due to: " + e.getMessage(), e);
        }


        // True even when a step failed, so this value cannot tell success from failure.
        return true;
    }

    void fetchCurrentLocation() {
        try {
            WelsavelSdk.getLogger().d("WelsavelSdk", "Fetching our current location...");
            configManager.fetchLocation();
            // Blocks this background thread until the location wait returns; the catch keeps a
            // location failure from escaping runIgnition.
            configManager.awaitLocation();
            WelsavelSdk.getLogger().d("WelsavelSdk", "Finished fetching our current location.");
        } catch (final Throwable e) {
            WelsavelSdk.getLogger().e("WelsavelSdk", "Failed to fetch our current location due to: " + e.getMessage(), e);
        }
    }

    void fetchSession() {
        try {
            sessionManager.initialize(this);
            // This flag is read before runIgnition calls configManager.initialize(this), so it
            // reflects whatever the config manager holds at this point.
            if (configManager.fetchSessionDuringInit()) {
                WelsavelSdk.getLogger().d("WelsavelSdk", "Fetching our current session...");
                sessionManager.fetchSessionSync();
                // After the synchronous fetch, this waits for a session id before ignition moves
                // on to configuration.
                sessionManager.awaitSessionId();
                WelsavelSdk.getLogger().d("WelsavelSdk", "Finished fetching our current session.");
            } else {
                WelsavelSdk.getLogger().d("WelsavelSdk", "Skipping session fetch during initialization.");
            }
        } catch (final Throwable e) {
            WelsavelSdk.getLogger().e("WelsavelSdk", "Failed to fetch our current session due to: " + e.getMessage(), e);
        }
    }

    void initEncrypter() {
        if (configManager.getSdkEncrypterDisabled()) {
            WelsavelSdk.getLogger().d("WelsavelSdk", "Skipping SdkEncrypter fetch.");
        } else {
            WelsavelSdk.getLogger().d("WelsavelSdk", "Fetching SdkEncrypter object...");
            // A failed encrypter setup is only logged at debug level, and ignition carries on.
            if (!configManager.initSdkEncrypter()) {
                WelsavelSdk.getLogger().d("WelsavelSdk", "Failed to fetch SdkEncrypter.");
            }
        }
    }

    protected void handlePostExecute(final Boolean result) {
        super.onPostExecute(result);
        WelsavelSdk.getLogger().d("WelsavelSdk", "Finished our ignition background work.");
        WelsavelSdk.getLogger().d("WelsavelSdk", "Attempting to retry failed location fetch (if applicable) after finishing our ignition background work.");
        // Runs after every finished run, including ones where steps failed, because the result is
        // always true.
        configManager.retryFailedLocationFetch();
    }

    protected void handleCancelled(final Boolean result) {
        // Cancellation only logs; unlike completion, it does not retry the location fetch.
        super.onCancelled(result);
        WelsavelSdk.getLogger().d("WelsavelSdk", "Cancelled our ignition background work.");
    }

    @Override
    public String getIdentifier() {
        // SdkFeature.getPath appends this to ".welsavel_sdk" and the file separator to form the
        // feature's storage path.
        return "com.welsavel.sdk:sdk-android-core";
    }
}
