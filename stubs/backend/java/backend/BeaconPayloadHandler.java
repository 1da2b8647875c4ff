/*
 * Part of the stand-in backend: "beacon_payload" (a GET from the SDK's beacons feature, with
 * ?lastUpdated=) answers data/beacon_payload.json: {uuid, uuid2, Enabled (1 = on), lastUpdated,
 * update, refreshInterval, data: {campaigns, devices, optInData}}. Device MajorIDs carry the health
 * status in bits 10-15 and the major in bits 0-9; times are epoch seconds (0 = open).
 */
package backend;

import java.io.File;
import java.io.IOException;

final class BeaconPayloadHandler implements Handler {

    private final File payload;

    BeaconPayloadHandler(File dataDir) {
        this.payload = new File(dataDir, "beacon_payload.json");
    }

    @Override
    public Reply handle(Call call) {
        try {
            return Reply.ok(Json.readObject(payload));
        } catch (IOException e) {
            return Reply.apiError(500, "Could not read the beacon payload");
        }
    }
}
