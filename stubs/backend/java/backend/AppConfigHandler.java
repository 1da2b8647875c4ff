/*
 * Part of the stand-in backend: "app_config" (a GET from the SDK's config service) answers the
 * configuration in data/app_config.json. The SDK applies it when its "lastUpdated" (seconds) is
 * newer than the last one it applied.
 */
package backend;

import com.google.gson.JsonObject;

final class AppConfigHandler implements Handler {

    private final JsonObject config;

    AppConfigHandler(JsonObject config) {
        this.config = config;
    }

    @Override
    public Reply handle(Call call) {
        return Reply.ok(config.deepCopy());
    }
}
