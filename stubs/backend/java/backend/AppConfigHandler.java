/*
 * Part of the stand-in backend: "app_config" (a GET from the SDK's config service) answers the
 * configuration of the requesting client, data/app_config_<client id>.json; a client without one
 * gets an apiError. The SDK applies it when its "lastUpdated" (seconds) is newer than the last one
 * it applied.
 */
package backend;

import java.io.File;
import java.io.IOException;

final class AppConfigHandler implements Handler {

    private final File dataDir;

    AppConfigHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public Reply handle(Call call) {
        File config = new File(dataDir, "app_config_" + call.clientId + ".json");
        if (call.clientId == null || !call.clientId.matches("[0-9]+") || !config.isFile()) {
            return Reply.apiError(404, "No app config for client " + call.clientId);
        }
        try {
            return Reply.ok(Json.readObject(config));
        } catch (IOException e) {
            return Reply.apiError(500, "Could not read the app config");
        }
    }
}
