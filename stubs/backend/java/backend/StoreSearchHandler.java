/*
 * Part of the stand-in backend: "search" with query=store_location (StoresManager.findStores)
 * answers {"stores": [...]} from data/stores.json: the stores within max_dist (in hundredths of a
 * mile, as SdkUtils.getSearchDistance sends it) of the
 * request's latitude/longitude, nearest first, at most max_results. Without a point (the dummy
 * zipcode) every store counts, in file order. Any other "search" goes to the handler registered
 * for "search" before this one (the product search), else gets an apiError.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class StoreSearchHandler implements Handler {

    static final String STORE_QUERY = "store_location";
    private static final double EARTH_RADIUS_MILES = 3958.8;

    private final JsonArray stores;
    private final Handler otherSearches;

    StoreSearchHandler(File dataDir, Handler otherSearches) throws IOException {
        this.stores = Json.readObject(new File(dataDir, "stores.json")).getAsJsonArray("stores");
        this.otherSearches = otherSearches;
    }

    @Override
    public Reply handle(Call call) throws Exception {
        if (!STORE_QUERY.equals(call.param("query"))) {
            return otherSearches != null ? otherSearches.handle(call)
                    : Reply.apiError(404, "No search for query " + call.param("query"));
        }
        Double latitude = call.doubleParam("latitude");
        Double longitude = call.doubleParam("longitude");
        Double maxDist = call.doubleParam("max_dist");
        maxDist = maxDist == null ? null : maxDist / 100;
        Long maxResults = call.longParam("max_results");

        List<JsonObject> found = new ArrayList<JsonObject>();
        final List<Double> distances = new ArrayList<Double>();
        for (JsonElement element : stores) {
            JsonObject store = element.getAsJsonObject();
            double distance = latitude == null || longitude == null ? 0
                    : miles(latitude, longitude, store.get("store_latitude").getAsDouble(),
                    store.get("store_longitude").getAsDouble());
            if (maxDist == null || distance <= maxDist) {
                found.add(store);
                distances.add(distance);
            }
        }
        final List<JsonObject> unsorted = new ArrayList<JsonObject>(found);
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(distances.get(unsorted.indexOf(a)), distances.get(unsorted.indexOf(b)));
            }
        });
        JsonArray reply = new JsonArray();
        for (JsonObject store : found) {
            if (maxResults != null && reply.size() >= maxResults) {
                break;
            }
            reply.add(store.deepCopy());
        }
        JsonObject body = new JsonObject();
        body.add("stores", reply);
        return Reply.ok(body);
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lon1, double lat2, double lon2) {
        return EARTH_RADIUS_MILES * Call.angle(lat1, lon1, lat2, lon2);
    }
}
