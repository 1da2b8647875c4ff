/*
 * Holds the geofence feature's settings, each starting from the fixed default shown. Durations are
 * kept in seconds; for example, the 24 hour geofence refresh is 86400 s and the 60 minute location
 * refresh is 3600 s.
 */
package com.welsavel.sdk.geofences;

import java.util.concurrent.TimeUnit;

/**
 * Settings of the geofence feature, given to {@link GeofenceManager} when the app builds the SDK.
 * The defaults are the ones GeofencePrefsAdapter falls back to.
 */
public class GeofencesConfig
{
    private long geofenceRefreshRateInSecs = TimeUnit.HOURS.toSeconds(24L);
    private long locationRefreshRateInSecs = TimeUnit.MINUTES.toSeconds(60L);
    /**
     * 120 s.
     */
    private long locationFastRefreshRateInSecs = TimeUnit.MINUTES.toSeconds(2L);
    /**
     * A displacement of 0 means location updates are not held back by the distance moved.
     */
    private int smallestDisplacementInMeters = 0;
    private int maxRegisteredGeofences = 20;
    /**
     * Meters; the same default of 150 applies whenever no other value is given.
     */
    private int locationAccuracyInMeters = 150;
    private double fetchDistanceThreshold = 1000;
    private boolean backgroundEnabled = false;

    public long getGeofenceRefreshRateInSecs()
    {
        return geofenceRefreshRateInSecs;
    }

    public long getLocationRefreshRateInSecs()
    {
        return locationRefreshRateInSecs;
    }

    public long getLocationFastRefreshRateInSecs()
    {
        return locationFastRefreshRateInSecs;
    }

    public int getSmallestDisplacementInMeters()
    {
        return smallestDisplacementInMeters;
    }

    public int getMaxRegisteredGeofences()
    {
        return maxRegisteredGeofences;
    }

    public int getLocationAccuracyInMeters()
    {
        return locationAccuracyInMeters;
    }

    public double getFetchDistanceThreshold()
    {
        return fetchDistanceThreshold;
    }

    public boolean isBackgroundEnabled()
    {
        return backgroundEnabled;
    }
}
