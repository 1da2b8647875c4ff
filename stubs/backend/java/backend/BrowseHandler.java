/*
 * Part of the stand-in backend: "browse" (the SDK's CatalogManager.fetchCategories, GET or POST)
 * answers the catalog's category tree as {"branches": [{browseid, title, query, image,
 * banner_position, priority, branches}]}.
 */
package backend;

import com.google.gson.JsonObject;

final class BrowseHandler implements Handler {

    private final Catalog catalog;

    BrowseHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public Reply handle(Call call) {
        JsonObject body = new JsonObject();
        body.add("branches", catalog.categories());
        return Reply.ok(body);
    }
}
