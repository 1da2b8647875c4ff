/*
 * Gson fills geofences from the response JSON, and it stays null when that key is missing.
 */
package com.welsavel.sdk.geofences.request;

import com.welsavel.sdk.network.response.SdkAbsGsonResponse;

import java.util.ArrayList;

/**
 * {"geofences": [{@link GeofenceItem}...]}
 */
public class FetchGeofencesResponse extends SdkAbsGsonResponse
{
    private ArrayList<GeofenceItem> geofences;

    public ArrayList<GeofenceItem> getGeofences()
    {
        return geofences;
    }
}
