/*
 * Part of the stand-in backend: "social_feed" {count} answers {"feed": [...]} from
 * data/social_feed.json, at most count.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

final class SocialFeedHandler implements Handler {

    private final JsonArray feeds;

    SocialFeedHandler(File dataDir) throws IOException {
        this.feeds = Json.readObject(new File(dataDir, "social_feed.json")).getAsJsonArray("feed");
    }

    @Override
    public Reply handle(Call call) {
        Long count = call.longParam("count");
        JsonArray shown = new JsonArray();
        for (int i = 0; i < feeds.size() && (count == null || i < count); i++) {
            shown.add(feeds.get(i).deepCopy());
        }
        JsonObject body = new JsonObject();
        body.add("feed", shown);
        return Reply.ok(body);
    }
}
