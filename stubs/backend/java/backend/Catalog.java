/*
 * Part of the stand-in backend: the catalog of data/catalog.json, read once. Categories form the
 * "browse" tree; each product is a parent product ("grpid", "name", "tags", "image_url", "price",
 * "supplemental_data", "colors", "variation_attributes") with child products (one per colour and
 * size: "grpid", "in_stock", "price", "supplemental_data" {color, size, images}).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Catalog {

    private final JsonObject data;

    Catalog(File dataDir) throws IOException {
        data = Json.readObject(new File(dataDir, "catalog.json"));
    }

    /** The category tree, as the "branches" of a browse response (a copy). */
    JsonArray categories() {
        return data.getAsJsonArray("categories").deepCopy();
    }

    /** The sort rules a search offers: [{display_name, search_value}]. */
    JsonArray sortRules() {
        return data.getAsJsonArray("sort").deepCopy();
    }

    /** The filter types a search offers: [{type, display_name}]. */
    JsonArray filterTypes() {
        return data.getAsJsonArray("filters").deepCopy();
    }

    /** All parent products, in file order (the stored objects: copy before changing). */
    List<JsonObject> products() {
        List<JsonObject> products = new ArrayList<JsonObject>();
        for (JsonElement product : data.getAsJsonArray("products")) {
            products.add(product.getAsJsonObject());
        }
        return products;
    }

    /**
     * Parent products whose name, tags, grpid or UPC (parent's or a child's) hold every word of the
     * query, ignoring case; an empty query matches none.
     */
    List<JsonObject> find(String query) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        String[] words = query == null ? new String[0] : query.trim().toLowerCase(Locale.US).split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            return found;
        }
        for (JsonObject product : products()) {
            StringBuilder text = new StringBuilder();
            text.append(string(product, "name")).append(' ').append(string(product, "tags")).append(' ')
                    .append(string(product, "grpid")).append(' ').append(string(product, "upc"));
            for (JsonElement child : product.getAsJsonArray("child_products")) {
                text.append(' ').append(string(child.getAsJsonObject(), "upc"));
            }
            List<String> have = new ArrayList<String>();
            for (String word : text.toString().toLowerCase(Locale.US).split("\\s+")) {
                have.add(word);
            }
            boolean all = true;
            for (String word : words) {
                all &= have.contains(word);
            }
            if (all) {
                found.add(product);
            }
        }
        return found;
    }

    /** The parent product with this grpid, else null. */
    JsonObject parent(String grpid) {
        for (JsonObject product : products()) {
            if (string(product, "grpid").equals(grpid)) {
                return product;
            }
        }
        return null;
    }

    /** The child product with this grpid, else null. */
    JsonObject child(String grpid) {
        JsonObject parent = parentOfChild(grpid);
        if (parent == null) {
            return null;
        }
        for (JsonElement child : parent.getAsJsonArray("child_products")) {
            if (string(child.getAsJsonObject(), "grpid").equals(grpid)) {
                return child.getAsJsonObject();
            }
        }
        return null;
    }

    /** The parent product holding the child with this grpid, else null. */
    JsonObject parentOfChild(String grpid) {
        for (JsonObject product : products()) {
            for (JsonElement child : product.getAsJsonArray("child_products")) {
                if (string(child.getAsJsonObject(), "grpid").equals(grpid)) {
                    return product;
                }
            }
        }
        return null;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }
}
