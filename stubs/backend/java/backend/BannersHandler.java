/*
 * Part of the stand-in backend: "banners/" (the SDK's banner sync) and "banners" (its callback
 * fetch) answer data/banners.json, {"banners": [...], "image_recs": [...]}, without the banners
 * whose stop_date ("yyyy-MM-dd HH:mm:ss", New York time) has passed, nor their image records.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

final class BannersHandler implements Handler {

    private final File file;

    BannersHandler(File dataDir) {
        this.file = new File(dataDir, "banners.json");
    }

    @Override
    public Reply handle(Call call) throws IOException {
        JsonObject data = Json.readObject(file);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        long now = System.currentTimeMillis();

        JsonArray banners = new JsonArray();
        Set<Long> ids = new HashSet<Long>();
        for (JsonElement element : data.getAsJsonArray("banners")) {
            JsonObject banner = element.getAsJsonObject();
            String stopDate = banner.has("stop_date") ? banner.get("stop_date").getAsString() : "";
            try {
                if (!stopDate.isEmpty() && format.parse(stopDate).getTime() <= now) {
                    continue;
                }
            } catch (ParseException e) {
                // an unreadable stop date never expires, as on the client
            }
            banners.add(banner);
            ids.add(banner.get("banner_id").getAsLong());
        }
        JsonArray images = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("image_recs")) {
            if (ids.contains(element.getAsJsonObject().get("object_id").getAsLong())) {
                images.add(element);
            }
        }
        JsonObject body = new JsonObject();
        body.add("banners", banners);
        body.add("image_recs", images);
        return Reply.ok(body);
    }
}
