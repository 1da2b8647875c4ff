/*
 * Gets one location synchronously for a worker thread. locateOnCurrentThread connects a
 * GoogleApiClient with LocationServices, waiting on a latch that either the connected or the
 * failed callback releases, and reads the fused provider's last location. Only when that is
 * missing or older than staleTimeInMillis does nextLocation request high-accuracy updates,
 * delivered on its own HandlerThread, and wait for the first one. Each wait is bounded by
 * TIMEOUT_MILLIS, and the client is disconnected before any return.
 */
package com.welsavel.sdk.geofences;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.HandlerThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Finds the device's location once, blocking the calling (background) thread: the fused
 * provider's last location, or, when there is none or it is older than the stale time, the next
 * location update. Gives up after a timeout and answers null.
 */
class OneShotFusedLocator
{
    private static final String TAG = "OneShotFusedLocator";
    /**
     * Bounds the connect wait and the update wait separately, so one call can block for about 60
     * seconds.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);

    private final Context context;
    /**
     * With the default of two minutes, a last location from 5 minutes ago (300000 ms > 120000 ms)
     * is refreshed, while one from 1 minute ago is returned as it is.
     */
    private long staleTimeInMillis = TimeUnit.MINUTES.toMillis(2);

    OneShotFusedLocator(Context context)
    {
        this.context = context;
    }

    void setStaleTimeInMillis(long staleTimeInMillis)
    {
        this.staleTimeInMillis = staleTimeInMillis;
    }

    Location locateOnCurrentThread()
    {
        // The calls below block on latches for up to the timeout, which the UI thread must not do.
        if (SdkUtils.isOnUiThread())
        {
            throw new IllegalStateException("You must call this method from a background thread.");
        }

        if (!GeofenceUtils.hasLocationPermission(context))
        {
            return null;
        }

        // Counted down on failure too, so the await returns early either way, and isConnected then
        // tells the two cases apart.
        final CountDownLatch connected = new CountDownLatch(1);
        GoogleApiClient client = new GoogleApiClient.Builder(context, new GoogleApiClient.ConnectionCallbacks()
        {
            @Override
            public void onConnected(Bundle connectionHint)
            {
                connected.countDown();
            }

            @Override
            public void onConnectionSuspended(int cause)
            {
            }
        }, new GoogleApiClient.OnConnectionFailedListener()
        {
            @Override
            public void onConnectionFailed(ConnectionResult result)
            {
                connected.countDown();
            }
        }).addApi(LocationServices.API).build();

        try
        {
            client.connect();
            if (!connected.await(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS) || !client.isConnected())
            {
                WelsavelSdk.getLogger().d(TAG, "Could not connect to the fused location provider.");
                return null;
            }

            Location location = LocationServices.FusedLocationApi.getLastLocation(client);
            if (location == null || System.currentTimeMillis() - location.getTime() > staleTimeInMillis)
            {
                location = nextLocation(client, location);
            }
            return location;
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag that await cleared when it threw, so the caller can
            // still see it.
            Thread.currentThread().interrupt();
            return null;
        }
        finally
        {
            client.disconnect();
        }
    }

    /** The next location update, else the stale one. */
    private Location nextLocation(GoogleApiClient client, Location staleLocation) throws InterruptedException
    {
        final CountDownLatch located = new CountDownLatch(1);
        // Seeded with the old location, so a timeout returns it; it may be null.
        final AtomicReference<Location> result = new AtomicReference<>(staleLocation);
        LocationCallback callback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                result.set(locationResult.getLastLocation());
                located.countDown();
            }
        };

        // The callback needs a looper, and the calling thread is blocked on the latch below, so
        // updates arrive on this thread instead.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        try
        {
            // Interval 0 asks for updates as fast as the provider gives them, and the expiration
            // also makes the provider end the request by itself after the timeout.
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(0)
                    .setExpirationDuration(TIMEOUT_MILLIS);
            LocationServices.FusedLocationApi.requestLocationUpdates(client, request, callback, thread.getLooper());
            // The result of await is ignored: on a timeout the code simply falls through with the
            // seeded location.
            located.await(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            LocationServices.FusedLocationApi.removeLocationUpdates(client, callback);
        }
        finally
        {
            thread.quit();
        }
        return result.get();
    }
}
