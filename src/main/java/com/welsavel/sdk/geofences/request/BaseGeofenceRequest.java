/*
 * Adds the shared coordinate keys to LegacyRequestAdapter, so each geofence request only names its
 * request type and response class. The key constants are package-private, so subclasses in this
 * package reuse them.
 */
package com.welsavel.sdk.geofences.request;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

/**
 * A geofence request: a POST that carries the point it is about as "latitude" and "longitude".
 */
public abstract class BaseGeofenceRequest<R extends SdkAbsGsonResponse> extends LegacyRequestAdapter<R>
{
    static final String KEY_LATITUDE = "latitude";
    static final String KEY_LONGITUDE = "longitude";

    protected BaseGeofenceRequest(WelsavelSdk sdk, Class<R> responseClass)
    {
        super(sdk, responseClass);
    }

    public void setLatLong(double latitude, double longitude)
    {
        addElement(KEY_LATITUDE, latitude);
        addElement(KEY_LONGITUDE, longitude);
    }
}
