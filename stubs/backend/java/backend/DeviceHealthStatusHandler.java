/*
 * Part of the stand-in backend: "update_device_health_status" {health_mask, deviceid, updated}
 * (a beacon device's health) answers {"success": true} when deviceid and health_mask are numbers,
 * else an apiError.
 */
package backend;

final class DeviceHealthStatusHandler implements Handler {

    @Override
    public Reply handle(Call call) {
        if (call.longParam("deviceid") == null || call.longParam("health_mask") == null) {
            return Reply.apiError(400, "deviceid and health_mask are required");
        }
        return Reply.success();
    }
}
