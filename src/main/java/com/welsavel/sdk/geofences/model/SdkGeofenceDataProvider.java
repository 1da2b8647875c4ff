/*
 * Declares the single object that geofence code reads and writes its state through. Geofences go
 * in as SimpleGeofence entries keyed by id and come back either by id or as Location Services
 * Geofence objects. Locations are android Location values, and their coordinates are also offered
 * as plain doubles.
 */
package com.welsavel.sdk.geofences.model;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.welsavel.sdk.geofences.GeofenceManager;
import com.welsavel.sdk.geofences.SimpleGeofence;

import java.util.List;

/**
 * The geofence feature's state: the registered geofences, the stored ones, the locations and times
 * it measures from, and its settings.
 */
public interface SdkGeofenceDataProvider
{
    void addGeofenceEntry(SimpleGeofence geofence);

    void clearGeofence(String id);

    void clearGeofences();

    boolean didManagerRunOnce();

    List<Geofence> getCurrentGeofences();

    double getCurrentLatitude();

    Location getCurrentLocation();

    double getCurrentLongitude();

    double getFetchDistanceThreshold();

    SimpleGeofence getGeofenceById(String id);

    double getGeofenceMedianDistance();

    /**
     * The refresh period is offered in milliseconds here and in seconds below.
     */
    long getGeofenceRefreshPeriodInMillis();

    long getGeofenceRefreshPeriodInSeconds();

    long getLastGeofenceFetchTimeMillis();

    Location getLastGeofenceRefreshLocation();

    int getLocationAccuracyInMeters();

    long getLocationFastRefreshPeriodInMillis();

    long getLocationRefreshPeriodInMillis();

    int getSmallestDisplacementInMeters();

    /**
     * Takes the same GeofenceManager type as SdkGeofencesController.injectDependencies.
     */
    void injectDependencies(GeofenceManager geoMan);

    void persistGeofence(String geofenceId, SimpleGeofence geofence);

    void persistGeofences(List<SimpleGeofence> geofences);

    void saveCurrentLocation(Location location);

    void saveLastGeofenceFetchTimeMillis(long timeMillis);

    void saveLastGeofenceRefreshLocation(Location location);

    void setFetchDistanceThreshold(double newFetchDistThreshold);

    void setGeofenceMedianDistance(double geofenceMedianDistance);
}
