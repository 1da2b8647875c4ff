/*
 * Request of type update_device_health_status whose response is parsed into
 * UpdateDeviceHealthStatusResponse. Each setter adds one element through the inherited addElement,
 * keyed health_mask, deviceid or updated.
 */
package com.welsavel.sdk.beacons.requests;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

public class UpdateDeviceHealthStatusRequest extends LegacyRequestAdapter<UpdateDeviceHealthStatusResponse> {
    public UpdateDeviceHealthStatusRequest(WelsavelSdk sdk) {
        super(sdk, UpdateDeviceHealthStatusResponse.class);
    }

    @Override
    public String getRequestType() {
        return "update_device_health_status";
    }

    public void setDeviceHealthStatus(int deviceHealthStatus) {
        addElement("health_mask", deviceHealthStatus);
    }

    public void setDeviceId(int deviceId) {
        addElement("deviceid", deviceId);
    }

    public void setLastUpdated(long lastUpdated) {
        addElement("updated", lastUpdated);
    }
}
