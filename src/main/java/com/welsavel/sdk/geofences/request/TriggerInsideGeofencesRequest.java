/*
 * Adds the fence id, under KEY_FENCE_ID, to the coordinate request of the base class.
 */
package com.welsavel.sdk.geofences.request;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;

/**
 * POST "trigger_inside_geofences" {fence_id, latitude, longitude}: tells the backend the device
 * is inside the geofence; the answer is read as a plain key-value response.
 */
public class TriggerInsideGeofencesRequest extends BaseGeofenceRequest<SdkAbsGsonResponse>
{
    static final String KEY_FENCE_ID = "fence_id";

    @SuppressWarnings("unchecked")
    public TriggerInsideGeofencesRequest(WelsavelSdk sdk)
    {
        // Class<SdkGsonDefaultResponse> cannot be cast straight to Class<SdkAbsGsonResponse>,
        // hence the cast through Class<?>; the response is still parsed as SdkGsonDefaultResponse.
        super(sdk, (Class<SdkAbsGsonResponse>) (Class<?>) SdkGsonDefaultResponse.class);
    }

    public void setFenceId(String fenceId)
    {
        addElement(KEY_FENCE_ID, fenceId);
    }

    @Override
    public String getRequestType()
    {
        return "trigger_inside_geofences";
    }
}
