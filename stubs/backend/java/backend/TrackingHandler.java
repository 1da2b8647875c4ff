/*
 * Part of the stand-in backend: "tracking_events" {events: [{type, sectionNames, datetime, ...}]}
 * and the legacy one-event "tracking_event" {event_type, obj_type, obj_id, actorid}. Each event is
 * kept as {"request_type", "device_id", "event"} for GET /__stub/events; the clients ignore the
 * reply beyond its being an object.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class TrackingHandler implements Handler {

    private final State state;

    TrackingHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Call call) {
        if ("tracking_events".equals(call.type)) {
            JsonElement events = call.fields.get("events");
            if (events != null && events.isJsonArray()) {
                for (JsonElement event : events.getAsJsonArray()) {
                    keep(call, event);
                }
            }
        } else {
            JsonObject event = call.fields.deepCopy();
            event.remove("request_type");
            keep(call, event);
        }
        return Reply.success();
    }

    private void keep(Call call, JsonElement event) {
        JsonObject entry = new JsonObject();
        entry.addProperty("request_type", call.type);
        entry.addProperty("device_id", call.deviceId());
        entry.add("event", event.deepCopy());
        state.addTrackingEvent(entry);
    }
}
