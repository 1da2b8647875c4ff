package com.welsavel.sdk.gcm;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.gcm.deviceprofile.DeviceProfileSaveRequest;

import java.io.IOException;

/**
 * The default implementation for {@link GcmRegistrationListener} which sends the registration ID in a device
 * profile save request.
 * <p/>
 * You may replace this class with your own registration listener via the {@link GcmRegistrar}.
 */
class DefaultGcmRegistrationListener implements GcmRegistrationListener {

    @Override
    public void sendRegIdToServer(WelsavelSdk sdk, String regId, int currentAttempt, int maxAttempts) throws IOException {
        // Any failure, checked or not, is wrapped as IOException so RegistrationTask treats it as
        // a failed attempt and retries.
        DeviceProfileSaveRequest request = new DeviceProfileSaveRequest(sdk, regId);
        try {
            request.getResponse();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void unregisterRegIdFromServer(WelsavelSdk sdk, String regId) throws IOException {
        // The server copy is overwritten with an empty registration ID, not with regId.
        DeviceProfileSaveRequest request = new DeviceProfileSaveRequest(sdk, "");
        try {
            request.getResponse();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
