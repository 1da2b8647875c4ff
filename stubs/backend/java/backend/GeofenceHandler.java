/*
 * Part of the stand-in backend: the SDK's geofences.
 * "geofences" {latitude, longitude} answers {"geofences": [{id, latitude, longitude, radius}]}: the
 * fences of data/geofences.json whose centre lies within its fetch_radius_meters of the point, in
 * the file's order. "trigger_inside_geofences" {fence_id, latitude, longitude} (the device entered
 * that fence) answers {"success": true}. Both are kept, with the device id, for GET
 * /__stub/geofences: {"fetches": [...], "triggers": [...]}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;

final class GeofenceHandler implements Handler {

    /** The requests received, for tests. */
    static final class Log implements HttpHandler {

        private final JsonArray fetches = new JsonArray();
        private final JsonArray triggers = new JsonArray();

        synchronized void add(String type, Call call, JsonObject entry) {
            entry.addProperty("device_id", call.deviceId());
            ("geofences".equals(type) ? fetches : triggers).add(entry);
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JsonObject body = new JsonObject();
            synchronized (this) {
                body.add("fetches", fetches.deepCopy());
                body.add("triggers", triggers.deepCopy());
            }
            Dispatcher.sendJson(exchange, 200, body);
        }
    }

    private static final double EARTH_RADIUS_METERS = 6371008.8;

    private final Log log;
    private final File data;

    GeofenceHandler(Log log, File dataDir) {
        this.log = log;
        this.data = new File(dataDir, "geofences.json");
    }

    @Override
    public Reply handle(Call call) throws IOException {
        Double latitude = call.doubleParam("latitude");
        Double longitude = call.doubleParam("longitude");
        if (latitude == null || longitude == null) {
            return Reply.apiError(400, "latitude and longitude are required");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("latitude", latitude);
        entry.addProperty("longitude", longitude);

        if ("trigger_inside_geofences".equals(call.type)) {
            String fenceId = call.param("fence_id");
            if (fenceId == null || fenceId.isEmpty()) {
                return Reply.apiError(400, "fence_id is required");
            }
            entry.addProperty("fence_id", fenceId);
            log.add(call.type, call, entry);
            return Reply.success();
        }

        JsonObject file = Json.readObject(data);
        double fetchRadius = file.get("fetch_radius_meters").getAsDouble();
        JsonArray near = new JsonArray();
        for (JsonElement element : file.getAsJsonArray("geofences")) {
            JsonObject fence = element.getAsJsonObject();
            if (distance(latitude, longitude, fence.get("latitude").getAsDouble(),
                    fence.get("longitude").getAsDouble()) <= fetchRadius) {
                near.add(fence.deepCopy());
            }
        }
        log.add(call.type, call, entry);
        JsonObject body = new JsonObject();
        body.add("geofences", near);
        return Reply.ok(body);
    }

    /** Great-circle distance in meters. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        return EARTH_RADIUS_METERS * Call.angle(lat1, lon1, lat2, lon2);
    }
}
