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
    private long locationFastRefreshRateInSecs = TimeUnit.MINUTES.toSeconds(2L);
    private int smallestDisplacementInMeters = 0;
    private int maxRegisteredGeofences = 20;
    private int locationAccuracyInMeters = 150;
    private double fetchDistanceThreshold = 1000;
    private boolean backgroundEnabled = false;

    public long getGeofenceRefreshRateInSecs()
    {
        return geofenceRefreshRateInSecs;
    }

    public GeofencesConfig setGeofenceRefreshRateInSecs(long geofenceRefreshRateInSecs)
    {
        this.geofenceRefreshRateInSecs = geofenceRefreshRateInSecs;
        return this;
    }

    public long getLocationRefreshRateInSecs()
    {
        return locationRefreshRateInSecs;
    }

    public GeofencesConfig setLocationRefreshRateInSecs(long locationRefreshRateInSecs)
    {
        this.locationRefreshRateInSecs = locationRefreshRateInSecs;
        return this;
    }

    public long getLocationFastRefreshRateInSecs()
    {
        return locationFastRefreshRateInSecs;
    }

    public GeofencesConfig setLocationFastRefreshRateInSecs(long locationFastRefreshRateInSecs)
    {
        this.locationFastRefreshRateInSecs = locationFastRefreshRateInSecs;
        return this;
    }

    public int getSmallestDisplacementInMeters()
    {
        return smallestDisplacementInMeters;
    }

    public GeofencesConfig setSmallestDisplacementInMeters(int smallestDisplacementInMeters)
    {
        this.smallestDisplacementInMeters = smallestDisplacementInMeters;
        return this;
    }

    public int getMaxRegisteredGeofences()
    {
        return maxRegisteredGeofences;
    }

    public GeofencesConfig setMaxRegisteredGeofences(int maxRegisteredGeofences)
    {
        this.maxRegisteredGeofences = maxRegisteredGeofences;
        return this;
    }

    public int getLocationAccuracyInMeters()
    {
        return locationAccuracyInMeters;
    }

    public GeofencesConfig setLocationAccuracyInMeters(int locationAccuracyInMeters)
    {
        this.locationAccuracyInMeters = locationAccuracyInMeters;
        return this;
    }

    public double getFetchDistanceThreshold()
    {
        return fetchDistanceThreshold;
    }

    public GeofencesConfig setFetchDistanceThreshold(double fetchDistanceThreshold)
    {
        this.fetchDistanceThreshold = fetchDistanceThreshold;
        return this;
    }

    public boolean isBackgroundEnabled()
    {
        return backgroundEnabled;
    }

    public GeofencesConfig setBackgroundEnabled(boolean backgroundEnabled)
    {
        this.backgroundEnabled = backgroundEnabled;
        return this;
    }
}
