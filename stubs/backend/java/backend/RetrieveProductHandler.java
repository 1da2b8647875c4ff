/*
 * Part of the stand-in backend: "retrieve_pi" {grpid} answers one parent product of the catalog,
 * asked by its own grpid or by a child's (the app sends it as a string, the SDK's
 * GpRetrieveProductRequestBuilder as a number). The answer's "grpid" names the selected child: the
 * child asked for, else the parent's first child in stock (else its first child). An unknown grpid
 * gets no product object (Reply.none), which the app's product request reads as not found.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class RetrieveProductHandler implements Handler {

    private final Catalog catalog;

    RetrieveProductHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public Reply handle(Call call) {
        String grpid = call.param("grpid");
        JsonObject parent = grpid == null ? null : catalog.parent(grpid);
        String selected = null;
        if (parent == null && grpid != null) {
            parent = catalog.parentOfChild(grpid);
            selected = grpid;
        }
        if (parent == null) {
            return Reply.none();
        }
        JsonObject product = parent.deepCopy();
        if (selected == null) {
            for (JsonElement child : product.getAsJsonArray("child_products")) {
                JsonObject object = child.getAsJsonObject();
                if (selected == null || object.get("in_stock").getAsInt() == 1) {
                    selected = Catalog.string(object, "grpid");
                }
                if (object.get("in_stock").getAsInt() == 1) {
                    break;
                }
            }
        }
        product.addProperty("grpid", selected);
        return Reply.ok(product);
    }
}
