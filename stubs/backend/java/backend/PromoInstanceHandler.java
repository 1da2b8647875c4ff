/*
 * Part of the stand-in backend: the SDK's PromoRequest, "retrieve_pi" {grpid, piid,
 * lookup_strategy "local", ...} for a promotion of data/promotions.json, answers that promotion
 * with its instances (only the one asked for when piid is not 0). Any other retrieve_pi goes on
 * to the catalog's handler.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

final class PromoInstanceHandler implements Handler {

    private final File dataDir;
    private final Handler products;

    PromoInstanceHandler(File dataDir, Handler products) {
        this.dataDir = dataDir;
        this.products = products;
    }

    @Override
    public Reply handle(Call call) throws Exception {
        String grpid = call.param("grpid");
        if ("local".equals(call.param("lookup_strategy")) && grpid != null) {
            JsonObject promo = promotion(grpid);
            if (promo != null) {
                Long piid = call.longParam("piid");
                if (piid != null && piid != 0) {
                    JsonArray instances = new JsonArray();
                    for (JsonElement instance : promo.getAsJsonArray("pis")) {
                        if (instance.getAsJsonObject().get("piid").getAsLong() == piid) {
                            instances.add(instance);
                        }
                    }
                    if (instances.size() == 0) {
                        return Reply.apiError(404, "No instance " + piid + " of promotion " + grpid);
                    }
                    promo.add("pis", instances);
                }
                return Reply.ok(promo);
            }
        }
        return products.handle(call);
    }

    private JsonObject promotion(String grpid) throws IOException {
        for (JsonElement element : Json.readObject(new File(dataDir, "promotions.json")).getAsJsonArray("products")) {
            if (element.getAsJsonObject().get("grpid").getAsString().equals(grpid)) {
                return element.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }
}
