/*
 * Models one catalog search hit that Gson reads from JSON. On top of Product it adds a name, group
 * id, link, currency, image URL and a raw supplemental map. The nested TypeAdapter deserializes an
 * entry with a plain Gson. When the supplemental map carries "colors", the adapter then converts
 * them into ProductColor objects and keeps the first. Promotion data stays raw in the supplemental
 * map and is parsed into ProductPromotion again on every call to getProductPromotion or
 * getProductPromotionPrice. FilteredSearchRequest registers the adapter from getSuperTypeAdapter
 * on its Gson.
 */
package com.welsavel.truereligion.products.search.filter;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.products.details.models.ParentProduct;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents a product JSON response when querying the catalog service for
 * matching products.
 */
public class FilteredSearchEntry extends Product {

    /**
     * Wraps an already formatted amount: the string "49" becomes "$49.00". Within this class only
     * TypeAdapter.getRegularPrice uses it.
     */
    private static final String FORMAT_PRICE = "$%s.00";

    @SerializedName("name")
    private String name;

    @SerializedName("grpid")
    private String grpid;

    @SerializedName("link")
    private String link;

    @SerializedName("currency")
    private String currency;

    @SerializedName("image_url")
    private String imageUrl;

    /**
     * Raw map that Gson builds from the supplemental_data object. Nested JSON objects come back as
     * Gson's LinkedTreeMap, and parseColorFromSupplemental casts to that type.
     */
    @SerializedName("supplemental_data")
    private HashMap supplementalData;

    /**
     * transient, so Gson neither reads nor writes it.
     */
    transient DecimalFormat FORMAT_DOLLAR = new DecimalFormat("$0.00");
    /**
     * Holds only the first colour parsed from the supplemental "colors". It stays null when that
     * key is absent.
     */
    private ProductColor color;

    public FilteredSearchEntry(Product existing) {
        super(existing);
    }

    public String getGrpid() {
        return grpid;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public String getRegularPrice() {
        // The class has no no-argument constructor, so Gson creates it without running field
        // initializers. The formatter is therefore null on deserialized entries and is built here
        // on first use.
        if(FORMAT_DOLLAR == null) {
            FORMAT_DOLLAR = new DecimalFormat("$0.00");
        }
        // Uses the product's "price".
        return FORMAT_DOLLAR.format(price);
    }

    @Override
    public HashMap getSupplementalData()
    {
        return supplementalData;
    }

    public ProductColor getColor() {
        return color;
    }

    public void setColor(ProductColor color) {
        this.color = color;
    }

    public List<ProductColor.Size> getSizes()
    {
        // Requires a parsed colour. color stays null when the supplemental data had no "colors".
        return color.getSizes();
    }

    public static TypeAdapter getSuperTypeAdapter() {
        return new TypeAdapter();
    }

    public ProductPromotion getProductPromotion()
    {
        // Both checks are needed because parseProductPromotionsFromSupplemental reads the map
        // without null checks. The list is parsed again on each call, and only its first promotion
        // is returned.
        return supplementalData != null && supplementalData.containsKey("product_promotions")
                ? TypeAdapter.parseProductPromotionsFromSupplemental(this)
                : null;
    }

    public String getProductPromotionPrice()
    {
        String promotionPrice = null;
        // Returns null when the map or key is missing, when the first promotion is absent, or when
        // that promotion has no price.
        if(supplementalData != null && supplementalData.containsKey("product_promotions")) {
            ProductPromotion productPromotion = TypeAdapter.parseProductPromotionsFromSupplemental(this);
            if(productPromotion != null) {
                promotionPrice = productPromotion.getPromotionalPriceString();
            }
        }
        return promotionPrice;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    public boolean isSale()
    {
        return ParentProduct.isProductOnSale(this);
    }

    /**
     * Deserializer and serializer registered with Gson for FilteredSearchEntry. Serialization is
     * delegated to the base adapter's marshalProductToJson.
     */
    static class TypeAdapter extends Product.AbsProductTypeAdapter<FilteredSearchEntry> {
        @Override
        public FilteredSearchEntry deserialize(final JsonElement json, final Type typeOfT,
                                         final JsonDeserializationContext context)
                throws JsonParseException {

            // A new Gson with no adapters registered is used, so this call does not come back into
            // deserialize. Fields map through their SerializedName keys.
            FilteredSearchEntry product = (FilteredSearchEntry) new Gson().fromJson(json, FilteredSearchEntry.class);

            // Colour parsing runs only for entries whose supplemental data has a "colors" value.
            if (product.getSupplementalData() != null && product.getSupplementalData().get("colors") != null) {
                product.setColor(parseColorFromSupplemental(product));
            }

            return product;
        }

        @Override
        public JsonElement serialize(final FilteredSearchEntry src, final Type typeOfSrc,
                             final JsonSerializationContext context) {

            return marshalProductToJson(src, typeOfSrc, context);
        }

        /**
         * Parses the JSON supplemental data and transforms it into an instance of ProductColor.
         * @param product an instance of Product.
         * @return an instance of ProductColor.
         */
        public static ProductColor parseColorFromSupplemental(final Product product) {

            // Expects "colors" to be a JSON object keyed by colour id. Gson's untyped reading
            // yields a LinkedTreeMap for such an object.
            LinkedTreeMap<String, String> colors = (LinkedTreeMap<String, String>) product.getSupplementalData().get("colors");
            ArrayList<ProductColor> productColors = new ArrayList<>();

            Iterator it = colors.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry)it.next();
                Type type = new TypeToken<ProductColor>(){}.getType();

                final String colorId = pair.getKey();
                // Each value is written back to JSON text and read again as ProductColor, turning
                // the untyped map into the typed class. The map key becomes the colour's id, so
                // {"c1": {...}} gives a ProductColor with id "c1".
                final String stringJson = new Gson().toJson(pair.getValue());

                ProductColor color = new Gson().fromJson(stringJson, type);
                color.setId(colorId);

                productColors.add(color);
            }

            // Every colour is built, but only the first in the map's insertion order is returned.
            // An empty map gives null.
            return !productColors.isEmpty() && productColors.get(0) != null ? productColors.get(0) : null;
        }

        /**
         * Parses the JSON supplemental data and transforms it into a list of Product promotions.
         * @param product an instance of Product.
         * @return the first product promotion of the marshalled list, or null if the list is empty.
         */
        public static ProductPromotion parseProductPromotionsFromSupplemental(final Product product) throws JsonParseException {
            Object promotions = product.getSupplementalData().get("product_promotions");

            Type type = new TypeToken<List<ProductPromotion>>(){}.getType();
            final String stringJson = new Gson().toJson(promotions);
            // The same text round trip as for colours, but the target type is a list, so
            // "product_promotions" is read as a JSON array. An empty array yields an empty list
            // and thus a null result.
            List<ProductPromotion> promotionsObject = new Gson().fromJson(stringJson, type);

            return !promotionsObject.isEmpty() && promotionsObject.size() > 0 ? promotionsObject.get(0) : null;
        }

        /**
         * Retrieves the regular price of this product.
         * @param product an instance of Product.
         * @return the regular price of this product.
         */
        public static String getRegularPrice(final Product product) {
            Object _price = getRawSupplementalDataValue(product, "price");
            // Non-string values are converted with String.valueOf before FORMAT_PRICE is applied.
            String price = _price instanceof String ? (String) _price : String.valueOf(_price);

            return String.format(FORMAT_PRICE, price);
        }

        /**
         * Retrieves the raw supplemental data using the passed in key.
         * @param product an instance of Product.
         * @param key the key for the desired value.
         * @return the corresponding value.
         */
        public static Object getRawSupplementalDataValue(final Product product, final String key) {

            Object value = null;

            // A null product or a null or empty key returns null without reading the map.
            if(!(key == null || key.length() == 0 || product == null)) {

                final Map<String, Object> supplementalData = product.getSupplementalData();
                // An empty map also returns null. The map itself must be non-null when this line
                // is reached.
                if(supplementalData.size() > 0) {
                    value = supplementalData.get(key);
                }
            }

            return value;
        }
    }

    /**
     * Gson-bound model for one entry of the "product_promotions" array. Fields map through their
     * SerializedName keys.
     */
    public static class ProductPromotion
    {

        @SerializedName("promotion_id")
        private String promotionalId;

        @SerializedName("callout_msg")
        private String promotionalCallout;

        @SerializedName("link")
        private String promotionalLink;

        /**
         * Boxed Double, so an absent promotional_price stays null rather than becoming 0.
         */
        @SerializedName("promotional_price")
        private Double promotionalPrice;

        @SerializedName("_type")
        private String promotionalType;

        public String getPromotionalCallout() {
            return promotionalCallout;
        }

        public String getPromotionalType() {
            return promotionalType;
        }

        public Double getPromotionalPrice()
        {
            return promotionalPrice;
        }

        public String getPromotionalPriceString()
        {
            String priceString = null;
            if (promotionalPrice == null) {
                priceString = null;
            } else {
                // Always shows two decimals with a leading dollar sign: 12.5 becomes "$12.50".
                DecimalFormat promotionalFormat = new DecimalFormat("$0.00");
                priceString = promotionalFormat.format(promotionalPrice);
            }
            return priceString;
        }

        public String getPromotionalLink() {
            return promotionalLink;
        }

        public String getPromotionalId() {
            return promotionalId;
        }

    }

}
