/*
 * Part of the stand-in backend: "device_profile_save" {supplemental: {gcm_android_reg_id}} keeps
 * the device's push registration id; an empty id drops it.
 */
package backend;

import com.google.gson.JsonElement;

final class DeviceProfileHandler implements Handler {

    private final SdkState state;

    DeviceProfileHandler(SdkState state) {
        this.state = state;
    }

    @Override
    public Reply handle(Call call) {
        String deviceId = call.deviceId();
        JsonElement supplemental = call.fields.get("supplemental");
        if (deviceId == null || supplemental == null || !supplemental.isJsonObject()) {
            return Reply.apiError(400, "device_id and supplemental are required");
        }
        JsonElement id = supplemental.getAsJsonObject().get("gcm_android_reg_id");
        state.setRegistrationId(deviceId, id == null || id.isJsonNull() ? null : id.getAsString());
        return Reply.success();
    }
}
