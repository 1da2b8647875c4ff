package com.welsavel.sdk.gcm.deviceprofile;

/**
 * Callback for the outcome of a push registration request.
 */
public interface DeviceProfileCallback {
    /**
     * A successful push registration request.
     */
    void onSuccess();

    /**
     * A failed push registration request.
     */
    void onFailure();
}
