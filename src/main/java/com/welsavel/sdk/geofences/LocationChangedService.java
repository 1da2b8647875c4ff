/*
 * Handles each fused location update on the IntentService worker thread. The last location is
 * pulled out of the intent's LocationResult and saved through the running GeofenceManager, which
 * then says whether its geofence data is stale enough to fetch again. With no manager instance,
 * the location still goes to GeofencePrefsAdapter, so it is not lost.
 */
package com.welsavel.sdk.geofences;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.welsavel.sdk.WelsavelSdk;

/**
 * Receives the location updates FusedLocationService asks for (action
 * {@link FusedLocationService#ACTION_LOCATION_READY}): keeps the location if it is better than the
 * current one, and fetches the geofences again when the data is stale or the device has moved far
 * enough.
 */
public class LocationChangedService extends IntentService
{
    private static final String TAG = LocationChangedService.class.getSimpleName();

    public LocationChangedService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null || !FusedLocationService.ACTION_LOCATION_READY.equals(intent.getAction()))
        {
            return;
        }

        LocationResult result = LocationResult.extractResult(intent);
        // extractResult gives null for an intent without a location result, and such intents are
        // dropped.
        Location location = result != null ? result.getLastLocation() : null;

        if (location != null)
        {
            WelsavelSdk.getLogger().d(TAG, "Location update: " + location);

            GeofenceManager geofenceManager = GeofenceManager.getInstance();

            if (geofenceManager != null)
            {
                geofenceManager.saveCurrentLocation(location);

                // The isFetchingGeofences check keeps a second fetch from starting while one is
                // running.
                if (geofenceManager.isGeofenceDataStale() && !FetchGeofencesService.isFetchingGeofences())
                {
                    FetchGeofencesService.startFetch(this);
                }
            }
            else
            {
                new GeofencePrefsAdapter(GeofenceManager.createWelsavelContext(this)).saveCurrentLocation(location);
            }
        }
    }
}
