/*
 * Obtains one device location through Google Play Services' fused location API and reports each
 * step to an injected consumer as a LocationProviderEvent. injectLocationConsumer must run first,
 * since fetching and every callback use the consumer. fetchLocation builds a GoogleApiClient and
 * connects. onConnected checks availability and calls resolveLocationRequest, which sends a last
 * known fix under ten minutes old or else registers for updates, whose first result
 * onLocationResult delivers. A condition variable stays closed while a lookup runs, letting
 * awaitLocation block up to ten seconds. disconnectClient opens it and resets the client and
 * flags, so the next fetch starts fresh.
 */
package com.welsavel.sdk.config;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.welsavel.sdk.WelsavelSdk;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Location provider backed by Google Play Services and the Fused Location API. It connects a
 * {@link com.google.android.gms.common.api.GoogleApiClient}, retrieves the device's last known location
 * or requests location updates, and reports every state change to the injected
 * {@link ConfigLocationConsumer} as a {@link LocationProviderEvent}.
 */
class GooglePlayLocationProvider extends LocationCallback implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ConfigLocationProvider {

    /**
     * Updates are requested every 10 s but accepted as often as every 5 s; a last known fix is
     * reused only if it is younger than 10 minutes.
     */
    public static final long requestIntervalMillis = TimeUnit.SECONDS.toMillis(10);
    public static final long fastestIntervalMillis = TimeUnit.SECONDS.toMillis(5);
    public static final long lastLocationMaxAgeMillis = TimeUnit.MINUTES.toMillis(10);

    /**
     * Longest time awaitLocation blocks before reporting a timeout.
     */
    static final long lookupTimeoutMillis = TimeUnit.SECONDS.toMillis(10);

    /**
     * Null until fetchLocation builds it, and set back to null by disconnectClient, so each new
     * fetch gets a fresh client.
     */
    GoogleApiClient apiClient;
    LocationRequest locationRequest;

    /**
     * Static, so every instance shares it and one instance opening it releases the waiters of all.
     * A new ConditionVariable starts closed, so awaitLocation called before any lookup has ended
     * waits the full timeout.
     */
    private static final ConditionVariable sharedLocationLock = new ConditionVariable();
    /**
     * Set by the first fetchLocation after a disconnect and cleared only by disconnectClient;
     * while it is set, further fetchLocation calls don't reconnect.
     */
    final AtomicBoolean fetchRequested = new AtomicBoolean(false);
    /**
     * Reflects Play Services availability as checked in onConnected, and is cleared by
     * disconnectClient.
     */
    final AtomicBoolean connected = new AtomicBoolean(false);

    // Used for lookup periods of the current location.
    ConditionVariable locationLock = sharedLocationLock;
    int lastErrorCode = 0;

    // This will be set once injected with a ConfigLocationConsumer.
    ConfigLocationConsumer consumer;

    /**
     * Stores the consumer and creates the high accuracy location request on first use.
     */
    @Override
    public void injectLocationConsumer(ConfigLocationConsumer consumer) {
        this.consumer = consumer;
        // The request is built once; later injections only replace the consumer.
        if (locationRequest == null) {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(requestIntervalMillis);
            locationRequest.setFastestInterval(fastestIntervalMillis);
        }
    }

    /**
     * Returns true if Google Play Services is available to the consumer's context.
     */
    @Override
    public boolean connectedToProvider() {
        boolean isPlayServicesAvailable = false;
        // Without a consumer or a context, Play Services counts as unavailable.
        if(consumer != null && consumer.getContext() != null) {
            int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(consumer.getContext());
            String errorMessage = GooglePlayServicesUtil.getErrorString(errorCode);
            isPlayServicesAvailable = errorCode == ConnectionResult.SUCCESS;
            WelsavelSdk.getLogger().d("ConfigLocationProvider", isPlayServicesAvailable ? "Google Play Services is available." :
                    "Google Play Services is NOT available. Reason: " + errorMessage);
        }
        return isPlayServicesAvailable;
    }

    /**
     * When the user successfully resolved a connection error (request code 9000), simply fetch
     * the location again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultValue, Intent intent) {
        switch (requestCode) {
            // 9000 is the request code that onConnectionFailed passes to the resolution flow and
            // the error dialog, so this receives their outcome.
            case 9000:
                final boolean successResolution = resultValue == Activity.RESULT_OK;
                if (successResolution) {
                    // onConnectionFailed has already run disconnectClient, so apiClient is null
                    // and fetchRequested is false, and this builds a new client and connects
                    // again.
                    fetchLocation();
                }
                break;
        }
    }

    /**
     * Builds the GoogleApiClient if needed and starts connecting to it, unless a fetch is already
     * in progress.
     */
    @Override
    public synchronized void fetchLocation() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(consumer.getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // compareAndSet lets only the first caller since the last disconnect start a connection.
        if(fetchRequested.compareAndSet(false, true)) {
            startConnection();
        }
    }

    @Override
    public void retryFailedLocationFetch() {
        // Re-runs the lookup on the current client without reconnecting; with no connection it
        // reports PROVIDER_DISCONNECTED and opens the lock.
        resolveLocationRequest();
    }

    /**
     * Blocks for up to the lookup timeout while a location lookup is in progress; reports a
     * timeout event to the consumer if the lookup did not finish in time.
     */
    @Override
    public void awaitLocation() throws Exception {
        // block returns false only when the timeout elapses with the lock still closed. The lookup
        // keeps going, so a location may still be reported after the timeout event.
        boolean lookupTimedOut = !locationLock.block(lookupTimeoutMillis);
        if(lookupTimedOut) {
            WelsavelSdk.getLogger().d("ConfigLocationProvider", "Location request lookup timed out. Will callback once we have an available Location.");
            consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.LOCATION_REQUEST_TIMEOUT).create());
        }
    }

    /**
     * Marks this provider as connected if Google Play Services is available and resolves the
     * location; otherwise disconnects.
     */
    @Override
    public synchronized void onConnected(Bundle bundle) {
        connected.set(connectedToProvider());
        if (!connected.get()) {
            // When Play Services is unavailable the client is dropped, which also opens the lock
            // and reports PROVIDER_DISCONNECTED.
            disconnectClient();
        } else {
            lastErrorCode = ConnectionResult.SUCCESS;
            consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.PROVIDER_CONNECTED).errorCode
                    (ConnectionResult.SUCCESS).errorMessage(GooglePlayServicesUtil.getErrorString(ConnectionResult
                    .SUCCESS)).create());
            resolveLocationRequest();
        }

    }

    void resolveLocationRequest() {
        // Closed first so awaitLocation waits. Each branch that ends the lookup opens it again,
        // directly or through disconnectClient, while the update-request branch leaves it closed
        // until a result, unavailability or a disconnect.
        locationLock.close();

        // Permission is checked before connectivity, so a disconnected provider without permission
        // reports only the denial.
        if (!hasLocationPermission()) {
            consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.LOCATION_PERMISSION_DENIED).create());
            locationLock.open();
        } else if (!connected.get()) {
            consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.PROVIDER_DISCONNECTED).create());
            locationLock.open();
        } else {
            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            // A fix taken 9 minutes ago is sent as is; one taken 11 minutes ago, or none at all,
            // falls through to requesting updates.
            if (location != null && System.currentTimeMillis() - location.getTime() < lastLocationMaxAgeMillis) {
                WelsavelSdk.getLogger().d("ConfigLocationProvider", "Sending back last known location (" + location + ") since it was fetched" +
                        " within the last 10 minutes.");
                consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.LAST_KNOWN_LOCATION).location(location).create());
                // Removes any update request this callback still holds before disconnecting.
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                disconnectClient();
            } else {
                WelsavelSdk.getLogger().d("ConfigLocationProvider",  "No last known location detected from Fused Location API.");
                // Updates are only requested while a fetch is marked as requested; otherwise the
                // lookup ends with a disconnect.
                if(fetchRequested.get()) {
                    WelsavelSdk.getLogger().d("ConfigLocationProvider",  "Attempting to force fetch our location.");
                    // Results come back on the main thread's looper, and the lock stays closed
                    // until onLocationResult or onLocationAvailability runs.
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this, Looper.getMainLooper());
                    consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.FORCE_REQUESTING_LOCATION).create());
                } else {
                    disconnectClient();
                }
            }
        }
    }

    private boolean hasLocationPermission() {
        Context context = consumer.getContext();
        boolean hasFineGrainedLocation =  ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarseGrainedLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Either the fine or the coarse location permission is enough.
        return hasFineGrainedLocation || hasCoarseGrainedLocation;
    }

    /**
     * Records the suspension cause and reports it to the consumer.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension neither disconnects nor opens the lock; it only records the cause and
        // forwards it.
        lastErrorCode = cause;
        consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.PROVIDER_CONNECTION_SUSPENDED).errorCode(lastErrorCode).create());
    }

    /**
     * Reports to the consumer when location is unavailable and releases any waiting lookup.
     */
    @Override
    public synchronized void onLocationAvailability(LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);
        boolean isAvailable= locationAvailability.isLocationAvailable();
        WelsavelSdk.getLogger().d("ConfigLocationProvider", "Is location available? " + (isAvailable ? "Yes" : "No"));
        if(!isAvailable) {
            WelsavelSdk.getLogger().d("ConfigLocationProvider", "Location Unavailable at this time. Will callback once we have an available Location.");
            consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.PROVIDER_UNAVAILABLE).create());
            // Opening the lock ends awaitLocation's wait without a timeout event, while the update
            // request stays registered.
            locationLock.open();
        }
    }

    /**
     * Sends back the last {@link Location} of the result in a {@link LocationProviderEvent}, then
     * removes the location updates and disconnects the client.
     */
    @Override
    public void onLocationResult(LocationResult result) {
        super.onLocationResult(result);
        deliverLocationUpdate(result.getLastLocation());
    }

    void deliverLocationUpdate(Location location) {
        // A null location, or a client that is gone or not connected, delivers nothing, but the
        // client is still disconnected below.
        if(location != null && apiClient != null && apiClient.isConnected()) {
            WelsavelSdk.getLogger().d("ConfigLocationProvider", "Got back location: " + location);
            consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.LOCATION_CHANGED).location(location).create());
            // Removing the updates stops further results for this fetch.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        disconnectClient();
    }

    @Override
    public synchronized void onConnectionFailed(ConnectionResult result) {
        connected.set(connectedToProvider());
        LocationProviderEvent evt;

        // A null result yields no event, so nothing is sent for it.
        if ((evt = buildFailureEvent(result, LocationProviderEvent.Type.PROVIDER_CONNECTION_FAILED)) != null) {
            consumer.onProviderEvent(evt);
        }

        // Disconnecting before any resolution UI resets the flags, so a successful resolution
        // reported to onActivityResult can start a clean fetch.
        disconnectClient();

        Activity currentActivity = null;
        if(consumer.getCurrentActivity() != null) {
            currentActivity = consumer.getCurrentActivity();
        }

        // If the result has a resolution, start it. Otherwise, show the error dialog.
        if (result.hasResolution()) {
            if (currentActivity != null) {
                try {
                    result.startResolutionForResult(currentActivity, 9000);
                } catch (IntentSender.SendIntentException sendException) {
                    WelsavelSdk.getLogger().e("ConfigLocationProvider", "Caught while trying to have user resolve a Google Play Services connection error.", sendException);
                }
            } else if (consumer.getContext() != null) {
                GooglePlayServicesUtil.showErrorNotification(result.getErrorCode(), consumer.getContext());
            }
        } else if(currentActivity != null) {
            GooglePlayServicesUtil.showErrorDialogFragment(result.getErrorCode(), currentActivity,
                    9000);
        }
    }

    private LocationProviderEvent buildFailureEvent(ConnectionResult result, LocationProviderEvent.Type failureType) {
        return result == null ? null : new LocationProviderEvent
                .Builder(failureType)
                .errorCode(result.getErrorCode())
                .errorMessage(GooglePlayServicesUtil.getErrorString(result.getErrorCode()))
                .hasResolution(result.hasResolution())
                .create();
    }

    void startConnection() {
        WelsavelSdk.getLogger().d("ConfigLocationProvider", "Connecting to Google Play Services.....");
        // Closed before connecting so awaitLocation waits for this attempt. connect is
        // asynchronous, and the outcome arrives in onConnected or onConnectionFailed.
        locationLock.close();
        if(apiClient != null) {
            apiClient.connect();
        }
        consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.PROVIDER_CONNECTING).create());
    }

    /**
     * Resets the client, both flags and the lock, so it can be called from any path and more than
     * once. Every call reports PROVIDER_DISCONNECTED, even when no client was left.
     */
    synchronized void disconnectClient() {
        if(apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
        fetchRequested.compareAndSet(true, false);
        connected.set(false);
        // Opening the lock releases any thread waiting in awaitLocation.
        locationLock.open();
        WelsavelSdk.getLogger().d("ConfigLocationProvider", "Disconnected from Google Play Services.");
        consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.PROVIDER_DISCONNECTED).create());
    }
}
