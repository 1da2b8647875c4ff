/*
 * Declares what GeofenceManager hands to its controller: building the fetch request for an sdk
 * instance, handling the response, judging staleness and whether to fetch again, taking better
 * locations, clearing registered geofences directly or through an intent, and handling a request
 * and result code pair.
 */
package com.welsavel.sdk.geofences.model;

import android.location.Location;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.geofences.GeofenceManager;
import com.welsavel.sdk.geofences.request.BaseGeofenceRequest;
import com.welsavel.sdk.geofences.request.FetchGeofencesResponse;

/**
 * Fetches, registers and removes the geofences of {@link GeofenceManager}, and decides when they
 * must be fetched again.
 */
public interface SdkGeofencesController
{
    void clearCurrentGeofences();

    void clearCurrentGeofencesByIntent();

    BaseGeofenceRequest<?> getFetchGeofencesRequest(WelsavelSdk sdk);

    void injectDependencies(GeofenceManager manager);

    boolean isGeofenceDataStale();

    boolean mustRefetchGeofences();

    void onHandleResultCode(int requestCode, int resultCode);

    void processGeofenceResults(FetchGeofencesResponse results);

    void tryToSaveBetterLocation(Location newLocation);
}
