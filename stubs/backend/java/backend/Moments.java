/*
 * Part of the stand-in backend: the moments feed, data/moments.json at the start plus the moments
 * added since, newest first, and the likes of each.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

final class Moments {

    private final JsonArray moments;
    private int nextId;

    Moments(File dataDir) throws IOException {
        moments = Json.readObject(new File(dataDir, "moments.json")).getAsJsonArray("moments");
        for (JsonElement moment : moments) {
            nextId = Math.max(nextId, moment.getAsJsonObject().get("id").getAsInt());
        }
    }

    synchronized JsonArray all() {
        return moments.deepCopy();
    }

    synchronized JsonObject add(JsonObject moment) {
        moment.addProperty("id", ++nextId);
        moments.add(moment);
        for (int i = moments.size() - 1; i > 0; i--) {
            moments.set(i, moments.get(i - 1));
        }
        moments.set(0, moment);
        return moment;
    }

    /** Sets the moment's liked flag, counting its likes; false for an unknown id. */
    synchronized boolean like(String id, boolean liked) {
        for (JsonElement element : moments) {
            JsonObject moment = element.getAsJsonObject();
            if (moment.get("id").getAsString().equals(id)) {
                boolean was = moment.has("liked") && moment.get("liked").getAsBoolean();
                int likes = moment.has("likes") ? moment.get("likes").getAsInt() : 0;
                moment.addProperty("likes", likes + (was == liked ? 0 : liked ? 1 : -1));
                moment.addProperty("liked", liked);
                return true;
            }
        }
        return false;
    }
}
