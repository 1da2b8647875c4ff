/*
 * Part of the stand-in backend: "moment_add" {title, description, location, user_profile_id,
 * grpids "1,2", image_data (Base64 JPEG), supplemental_data} puts the moment at the top of the feed;
 * its products come from the catalog (data/catalog.json) where it has them. Answers {success, id}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

final class MomentAddHandler implements Handler {

    private final Moments moments;
    private final File dataDir;

    MomentAddHandler(Moments moments, File dataDir) {
        this.moments = moments;
        this.dataDir = dataDir;
    }

    @Override
    public Reply handle(Call call) throws Exception {
        String title = call.param("title");
        if (title == null || title.isEmpty()) {
            return Reply.apiError(400, "A moment needs a title");
        }
        JsonObject moment = new JsonObject();
        moment.addProperty("title", title);
        moment.addProperty("description", call.param("description"));
        moment.addProperty("location", call.param("location"));
        Long userId = call.longParam("user_profile_id");
        moment.addProperty("mobileUserProfileId", userId == null ? -1 : userId);
        moment.addProperty("submitDate", System.currentTimeMillis());
        moment.addProperty("acceptanceStateId", 1);
        moment.addProperty("likes", 0);
        moment.addProperty("liked", false);
        String image = call.param("image_data");
        if (image != null && !image.isEmpty()) {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(image.getBytes(Dispatcher.UTF_8));
            moment.addProperty("imageName", String.format("%032x", new BigInteger(1, md5)));
        }
        JsonElement supplemental = call.fields.get("supplemental_data");
        moment.add("supplemental", supplemental != null && supplemental.isJsonObject() ? supplemental : new JsonObject());
        moment.add("productInfo", products(call.param("grpids")));

        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("id", moments.add(moment).get("id").getAsInt());
        return Reply.ok(body);
    }

    private JsonArray products(String grpids) {
        JsonArray products = new JsonArray();
        if (grpids == null || grpids.trim().isEmpty()) {
            return products;
        }
        Catalog catalog = null;
        try {
            catalog = new Catalog(dataDir);
        } catch (Exception e) {
            // no catalog data: the products carry their ids only
        }
        for (String grpid : grpids.split(",")) {
            JsonObject product = new JsonObject();
            product.addProperty("grpid", grpid.trim());
            JsonObject known = catalog == null ? null : catalog.parent(grpid.trim());
            if (known != null) {
                product.add("name", known.get("name"));
                product.add("short_descr", known.get("short_descr"));
            }
            products.add(product);
        }
        return products;
    }
}
