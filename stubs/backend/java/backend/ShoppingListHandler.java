/*
 * Part of the stand-in backend: the shopping list of the signed-in user, else of the device.
 * "msl_add" {msl_recs: JSON text of one item or an array of items ({id, productId, name, ...};
 * an item without an id gets one)}, "msl_delete" {msl_ids: JSON array text or comma-separated
 * ids}, "msl_fetch" {ri_fields}; each answers the whole list as {items: [...]}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class ShoppingListHandler implements Handler {

    private final State sessions;
    private final SdkState state;
    private final AtomicLong nextId = new AtomicLong(1);

    ShoppingListHandler(State sessions, SdkState state) {
        this.sessions = sessions;
        this.state = state;
    }

    @Override
    public Reply handle(Call call) {
        State.Session session = sessions.currentSession(call);
        String owner = session != null && session.userId != null ? "user:" + session.userId : call.deviceId();
        if (owner == null) {
            return Reply.apiError(400, "No user or device");
        }
        synchronized (state) {
            JsonArray items = state.list(owner);
            if ("msl_add".equals(call.type)) {
                JsonElement recs = parse(call.param("msl_recs"));
                if (recs == null || !(recs.isJsonObject() || recs.isJsonArray())) {
                    return Reply.apiError(400, "msl_recs must be an item or a JSON array of items");
                }
                JsonArray added = recs.isJsonArray() ? recs.getAsJsonArray() : new JsonArray();
                if (recs.isJsonObject()) {
                    added.add(recs);
                }
                for (JsonElement item : added) {
                    if (!item.isJsonObject()) {
                        return Reply.apiError(400, "Items must be objects");
                    }
                }
                for (JsonElement item : added) {
                    JsonObject fields = item.getAsJsonObject();
                    if (!fields.has("id")) {
                        fields.addProperty("id", "msl" + nextId.getAndIncrement());
                    }
                    items.add(fields);
                }
            } else if ("msl_delete".equals(call.type)) {
                Set<String> ids = ids(call.param("msl_ids"));
                if (ids.isEmpty()) {
                    return Reply.apiError(400, "msl_ids is required");
                }
                for (Iterator<JsonElement> it = items.iterator(); it.hasNext(); ) {
                    if (ids.contains(it.next().getAsJsonObject().get("id").getAsString())) {
                        it.remove();
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.add("items", items.deepCopy());
            return Reply.ok(body);
        }
    }

    private static JsonElement parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return JsonParser.parseString(text);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static Set<String> ids(String text) {
        Set<String> ids = new HashSet<String>();
        JsonElement parsed = text != null && text.trim().startsWith("[") ? parse(text) : null;
        if (parsed != null && parsed.isJsonArray()) {
            for (JsonElement id : parsed.getAsJsonArray()) {
                ids.add(id.getAsString());
            }
        } else if (text != null) {
            for (String id : text.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }
}
