/*
 * Part of the stand-in backend: "promotions" (PromosManager.findPromos, a GET) answers
 * {"products": [...]} from data/promotions.json, at most max_results.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

final class PromotionsHandler implements Handler {

    private final JsonArray promotions;

    PromotionsHandler(File dataDir) throws IOException {
        this.promotions = Json.readObject(new File(dataDir, "promotions.json")).getAsJsonArray("products");
    }

    @Override
    public Reply handle(Call call) {
        Long maxResults = call.longParam("max_results");
        JsonArray products = new JsonArray();
        for (int i = 0; i < promotions.size() && (maxResults == null || i < maxResults); i++) {
            products.add(promotions.get(i).deepCopy());
        }
        JsonObject body = new JsonObject();
        body.add("products", products);
        return Reply.ok(body);
    }
}
