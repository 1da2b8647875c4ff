/*
 * Stand-in for Google Play services' FusedLocationProviderApi, for builds where Play services can't
 * run. Answers from Android's LocationManager: the newest last known location of its providers,
 * and each location its providers send as an update.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    /**
     * Each LocationCallback or PendingIntent with the LocationManager listener that serves it.
     */
    private final Map<Object, LocationListener> requests = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Also checks the registered geofences against the location found.
     */
    public Location getLastLocation(GoogleApiClient client) {
        Location location = lastKnownLocation(client.getContext());
        LocationServices.GeofencingApi.check(client.getContext(), location);
        return location;
    }

    /**
     * Calls back on the looper for each location sent; at once with an unavailable
     * LocationAvailability when no provider is enabled.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each result carries only the single location just sent, whereas Play services
                // may batch several locations into one LocationResult.
                callback.onLocationResult(new LocationResult(location));
            }
        };
        // The LocationRequest is never passed on: listen asks every provider for all updates (0
        // ms, 0 m), whereas Play services paces and fuses updates by the request's priority and
        // intervals.
        if (!requestUpdates(client.getContext(), callback, listener, looper)) {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    callback.onLocationAvailability(new LocationAvailability(false));
                }
            });
        }
    }

    /**
     * Sends the intent for each location, with the location under
     * LocationManager.KEY_LOCATION_CHANGED (see LocationResult.extractResult).
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final PendingIntent intent) {
        final Context context = client.getContext();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    intent.send(context, 0, new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, location));
                } catch (PendingIntent.CanceledException e) {
                    removeUpdates(context, intent);
                }
            }
        };
        requestUpdates(context, intent, listener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
        removeUpdates(client.getContext(), callback);
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent intent) {
        removeUpdates(client.getContext(), intent);
    }

    /**
     * A second request for the same callback or intent replaces the first.
     */
    private synchronized boolean requestUpdates(Context context, Object key, LocationListener listener, Looper looper) {
        removeUpdates(context, key);
        requests.put(key, listener);
        return listen(context, listener, looper);
    }

    private synchronized void removeUpdates(Context context, Object key) {
        LocationListener listener = requests.remove(key);
        if (listener != null) {
            locationManager(context).removeUpdates(listener);
        }
    }

    /**
     * Registers the listener with every provider but the passive one and answers whether any of
     * them is enabled.
     */
    static boolean listen(Context context, LocationListener listener, Looper looper) {
        LocationManager manager = locationManager(context);
        boolean enabled = false;
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, 0, 0, listener, looper);
                enabled |= manager.isProviderEnabled(provider);
            }
        }
        return enabled;
    }

    /**
     * The newest last known location of all providers, or null (the maps stand-in's too).
     */
    public static Location lastKnownLocation(Context context) {
        LocationManager manager = locationManager(context);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
