/*
 * Part of the stand-in backend: "fetch_perk_code" {grpid, piid} answers the coupon of a promotion
 * of data/promotions.json: {code, end_date, barcode_url, validity}; an unknown grpid gets an
 * apiError.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

final class PerkCodeHandler implements Handler {

    private final File dataDir;

    PerkCodeHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public Reply handle(Call call) throws IOException {
        String grpid = call.param("grpid");
        for (JsonElement element : Json.readObject(new File(dataDir, "promotions.json")).getAsJsonArray("products")) {
            JsonObject promo = element.getAsJsonObject();
            if (promo.get("grpid").getAsString().equals(grpid)) {
                JsonObject supplemental = promo.getAsJsonObject("supplemental_data");
                JsonObject coupon = new JsonObject();
                coupon.addProperty("code", "PERK" + grpid);
                coupon.add("end_date", supplemental.get("coupon_end_date"));
                coupon.add("barcode_url", supplemental.get("coupon_barcode_url"));
                coupon.addProperty("validity", 1);
                return Reply.ok(coupon);
            }
        }
        return Reply.apiError(404, "No promotion " + grpid);
    }
}
