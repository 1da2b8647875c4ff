/*
 * Part of the stand-in backend: "search" (GpSearchRequestBuilder: GET with query parameters, or
 * POST with the same fields; also the app's FilteredSearchRequest) answers the catalog's products
 * matching "query", narrowed by the filter rules of the "filtering" JSON string ({"type":
 * "color"|"size", "values": [...]}; values of one type are alternatives, types must all match) and
 * of "ris_filter", ordered by the first sort value (price_asc, price_desc, name; anything else
 * keeps catalog order), and paged by "offset" (a product index) and "items_per_page". The reply:
 * products, "count" (products in this page), "total", stores (none: the stores search, query
 * "store_location", is not answered here), "filtering" {sort, filter} (the choices this query
 * offers) and ris_filter_keys.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class SearchHandler implements Handler {

    private final Catalog catalog;

    SearchHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public Reply handle(Call call) {
        List<JsonObject> matched = catalog.find(call.param("query"));
        JsonObject filtering = filtering(call.param("filtering"));
        addRisFilter(filtering, call.fields.get("ris_filter"));

        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject product : matched) {
            if (passes(product, filtering.getAsJsonArray("filter"))) {
                found.add(product);
            }
        }
        JsonArray sort = filtering.getAsJsonArray("sort");
        sort(found, sort != null && sort.size() > 0 ? sort.get(0).getAsString() : "");

        Long offsetParam = call.longParam("offset");
        Long perPageParam = call.longParam("items_per_page");
        int offset = (int) Math.max(0, Math.min(found.size(), offsetParam == null ? 0 : offsetParam));
        int perPage = (int) Math.max(0, perPageParam == null ? 100 : perPageParam);
        List<JsonObject> page = found.subList(offset, Math.min(found.size(), offset + perPage));

        JsonArray products = new JsonArray();
        for (JsonObject product : page) {
            products.add(product.deepCopy());
        }
        JsonObject body = new JsonObject();
        body.add("products", products);
        body.addProperty("count", products.size());
        body.addProperty("total", found.size());
        body.add("stores", new JsonArray());
        body.add("filtering", offered(matched));
        body.add("ris_filter_keys", filterKeys(matched));
        return Reply.ok(body);
    }

    /** The request's "filtering" JSON (a string, or an object); empty when absent or not JSON. */
    private static JsonObject filtering(String text) {
        JsonObject filtering = new JsonObject();
        if (text != null && !text.trim().isEmpty()) {
            try {
                JsonElement parsed = JsonParser.parseString(text);
                if (parsed.isJsonObject()) {
                    filtering = parsed.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                // not JSON: no filtering
            }
        }
        if (!(filtering.get("filter") instanceof JsonArray)) {
            filtering.add("filter", new JsonArray());
        }
        if (!(filtering.get("sort") instanceof JsonArray)) {
            filtering.add("sort", new JsonArray());
        }
        return filtering;
    }

    /**
     * The app's filtered search sends "ris_filter" {"sort": value, "<type>": [values]} (an object,
     * or its JSON text in a GET); it adds to the filtering's sort and filter rules.
     */
    private static void addRisFilter(JsonObject filtering, JsonElement risFilter) {
        if (risFilter != null && risFilter.isJsonPrimitive()) {
            risFilter = filtering(risFilter.getAsString());
        }
        if (risFilter == null || !risFilter.isJsonObject()) {
            return;
        }
        for (java.util.Map.Entry<String, JsonElement> entry : risFilter.getAsJsonObject().entrySet()) {
            if (entry.getKey().equals("sort") && entry.getValue().isJsonPrimitive()) {
                filtering.getAsJsonArray("sort").add(entry.getValue().getAsString());
            } else if (entry.getValue().isJsonArray()) {
                JsonObject rule = new JsonObject();
                rule.addProperty("type", entry.getKey().toLowerCase(Locale.US));
                rule.add("values", entry.getValue());
                filtering.getAsJsonArray("filter").add(rule);
            }
        }
    }

    private static boolean passes(JsonObject product, JsonArray rules) {
        for (JsonElement element : rules) {
            JsonObject rule = element.getAsJsonObject();
            String type = Catalog.string(rule, "type");
            JsonArray values = rule.get("values") instanceof JsonArray ? rule.getAsJsonArray("values") : new JsonArray();
            if (values.size() == 0) {
                continue;
            }
            Set<String> have = values(product, type);
            boolean any = false;
            for (JsonElement value : values) {
                any |= have.contains(value.getAsString().toLowerCase(Locale.US));
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** The product's values of a filter type ("color" or "size"), lower case, from its children. */
    private static Set<String> values(JsonObject product, String type) {
        Set<String> values = new LinkedHashSet<String>();
        for (JsonElement child : product.getAsJsonArray("child_products")) {
            JsonObject data = child.getAsJsonObject().getAsJsonObject("supplemental_data");
            values.add(Catalog.string(data, type).toLowerCase(Locale.US));
        }
        return values;
    }

    private static void sort(List<JsonObject> products, String rule) {
        Comparator<JsonObject> order = null;
        if ("price_asc".equals(rule)) {
            order = new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(price(a), price(b));
                }
            };
        } else if ("price_desc".equals(rule)) {
            order = new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(price(b), price(a));
                }
            };
        } else if ("name".equals(rule)) {
            order = new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Catalog.string(a, "name").compareToIgnoreCase(Catalog.string(b, "name"));
                }
            };
        }
        if (order != null) {
            Collections.sort(products, order);
        }
    }

    /** The price a shopper pays: the sale price when on sale, else the regular price. */
    static double price(JsonObject product) {
        JsonObject data = product.getAsJsonObject("supplemental_data");
        double sale = data.get("sale_price").getAsDouble();
        return data.get("is_sale").getAsBoolean() && sale > 0 ? sale : data.get("regular_price").getAsDouble();
    }

    /** The sort rules and, per filter type, the values the matched products have. */
    private JsonObject offered(List<JsonObject> matched) {
        JsonObject offered = new JsonObject();
        offered.add("sort", catalog.sortRules());
        JsonArray filter = new JsonArray();
        for (JsonElement type : catalog.filterTypes()) {
            String name = Catalog.string(type.getAsJsonObject(), "type");
            JsonObject rule = new JsonObject();
            rule.addProperty("type", name);
            rule.add("values", distinct(matched, name));
            filter.add(rule);
        }
        offered.add("filter", filter);
        return offered;
    }

    /** ris_filter_keys: "Display_<type>" (names) and "<type>" (values) lists per filter type. */
    private JsonObject filterKeys(List<JsonObject> matched) {
        JsonObject keys = new JsonObject();
        for (JsonElement type : catalog.filterTypes()) {
            String name = Catalog.string(type.getAsJsonObject(), "type");
            JsonArray values = distinct(matched, name);
            keys.add("Display_" + name, values);
            keys.add(name, values.deepCopy());
        }
        return keys;
    }

    private static JsonArray distinct(List<JsonObject> products, String type) {
        Set<String> values = new LinkedHashSet<String>();
        for (JsonObject product : products) {
            for (JsonElement child : product.getAsJsonArray("child_products")) {
                JsonObject data = child.getAsJsonObject().getAsJsonObject("supplemental_data");
                values.add(Catalog.string(data, type));
            }
        }
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
