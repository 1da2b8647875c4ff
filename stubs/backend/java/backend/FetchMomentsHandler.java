/*
 * Part of the stand-in backend: "fetch_displayed_moments" {results_per_page, page_number} answers
 * {success, moments: [...]}, one page of the feed.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class FetchMomentsHandler implements Handler {

    private final Moments moments;

    FetchMomentsHandler(Moments moments) {
        this.moments = moments;
    }

    @Override
    public Reply handle(Call call) {
        Long perPage = call.longParam("results_per_page");
        Long page = call.longParam("page_number");
        JsonArray all = moments.all();
        long from = perPage == null ? 0 : perPage * Math.max(0, (page == null ? 1 : page) - 1);
        long to = perPage == null ? all.size() : Math.min(all.size(), from + perPage);
        JsonArray shown = new JsonArray();
        for (long i = from; i < to; i++) {
            shown.add(all.get((int) i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("moments", shown);
        return Reply.ok(body);
    }
}
