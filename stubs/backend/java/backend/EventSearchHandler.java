/*
 * Part of the stand-in backend: "event_search" {[min_datetime "yyyy-MM-dd HH:mm:ss"], [store_id],
 * [latitude, longitude]} answers {events: [...]} from data/events.json: each event with only its
 * instances that end at or after the minimum date (default: now, UTC) and, when a store is given,
 * are at that store; events left without instances are dropped.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class EventSearchHandler implements Handler {

    private final JsonArray events;

    EventSearchHandler(File dataDir) throws IOException {
        this.events = Json.readObject(new File(dataDir, "events.json")).getAsJsonArray("events");
    }

    @Override
    public Reply handle(Call call) {
        String minDate = call.param("min_datetime");
        if (minDate == null || minDate.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            minDate = format.format(new Date());
        } else if (!minDate.matches("\\d{4}-\\d\\d-\\d\\d( \\d\\d:\\d\\d:\\d\\d)?")) {
            return Reply.apiError(400, "min_datetime must be yyyy-MM-dd HH:mm:ss");
        }
        Long storeId = call.longParam("store_id");

        JsonArray found = new JsonArray();
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject().deepCopy();
            JsonArray instances = new JsonArray();
            for (JsonElement instance : event.getAsJsonArray("instances")) {
                JsonObject fields = instance.getAsJsonObject();
                // the dates sort as text in this form
                boolean current = fields.get("stop_time").getAsString().compareTo(minDate) >= 0;
                boolean atStore = storeId == null || storeId == fields.get("store_id").getAsLong();
                if (current && atStore) {
                    instances.add(fields);
                }
            }
            if (instances.size() > 0) {
                event.add("instances", instances);
                found.add(event);
            }
        }
        JsonObject body = new JsonObject();
        body.add("events", found);
        return Reply.ok(body);
    }
}
