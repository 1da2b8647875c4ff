package com.welsavel.sdk.gcm.deviceprofile;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

/**
 * Network operation used by the SDK to register our Push registration token with GPS.
 */
public class DeviceProfileSaveRequest extends LegacyRequestAdapter<SdkGsonDefaultResponse> {

    // ============================================================================================
    // Constructor(s) & Initialisation
    // ============================================================================================

    /**
     * Constructs a new {@link DeviceProfileSaveRequest}.
     *
     * @param welsavelSdk the calling SDK instance
     */
    public DeviceProfileSaveRequest(WelsavelSdk welsavelSdk) {
        super(welsavelSdk, SdkGsonDefaultResponse.class);

        // Always add the supplemental block to the main body JSON.
        getSupplemental();
    }

    /**
     * Constructs a new {@link DeviceProfileSaveRequest}.
     *
     * @param welsavelSdk  the calling SDK instance
     * @param registrationId our Android Push registration id
     */
    public DeviceProfileSaveRequest(WelsavelSdk welsavelSdk, String registrationId) {
        this(welsavelSdk);
        setRegistrationId(registrationId);
    }

    // ============================================================================================
    // Private Methods
    // ============================================================================================

    /**
     * Returns the {@link JsonObject} of the "supplemental" block, creating and adding it first
     * if it is not there yet.
     */
    private JsonObject getSupplemental() {
        JsonObject supplemental = (JsonObject) getElement("supplemental");

        if (supplemental == null) {
            supplemental = new JsonObject();
            addElement("supplemental", supplemental);
        }

        return supplemental;
    }

    // ============================================================================================
    // Public Methods
    // ============================================================================================

    /**
     * Sets the {@code "gcm_android_reg_id"} JSON parameter of the "supplemental" block.
     */
    public void setRegistrationId(String registrationId) {
        getSupplemental().addProperty("gcm_android_reg_id", registrationId);
    }

    // ============================================================================================
    // Abstract Methods Implementation
    // ============================================================================================

    /**
     * Returns the network operation chosen by the SDK to register our GCM push token.
     *
     * @return the device profile save network operation.
     */
    @Override
    public String getRequestType() {
        return "device_profile_save";
    }
}
