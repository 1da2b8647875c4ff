/*
 * Supplies only the request type and the response class; the coordinates come from setLatLong on
 * the base class.
 */
package com.welsavel.sdk.geofences.request;

import com.welsavel.sdk.WelsavelSdk;

/**
 * POST "geofences" {latitude, longitude}: the geofences around the point, answered as
 * {@link FetchGeofencesResponse}.
 */
public class FetchGeofencesRequest extends BaseGeofenceRequest<FetchGeofencesResponse>
{
    public FetchGeofencesRequest(WelsavelSdk sdk)
    {
        super(sdk, FetchGeofencesResponse.class);
    }

    @Override
    public String getRequestType()
    {
        return "geofences";
    }
}
