/*
 * Models a product with its variants, descriptions, supplemental data and variation attributes,
 * filled by Gson through the nested TypeAdapter or restored from a Parcel. Colors come from the
 * "colors" map in supplemental data and sizes from the values of the "size" variation attribute;
 * getColors and getSizes parse them on demand whenever the stored list is null or empty. Lookup
 * helpers compare color and size names ignoring case to pick a child product, a ProductColor, or
 * the sizes in stock for a chosen color. Parcel writing and reading share one fixed field order
 * after the superclass fields.
 */
package com.welsavel.truereligion.products.details.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.products.search.filter.ProductColor;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentProduct extends Product implements Serializable, Parcelable {

    /**
     * The JSON key "grpid" is the same one ChildProduct stores as its group id.
     */
    @SerializedName("grpid")
    private String selectedId;

    @SerializedName("name")
    private String title;

    @SerializedName("long_descr")
    private String longDescription;

    @SerializedName("page_description")
    private String pageDescription;

    /**
     * Starts as an empty list; deserialize replaces it again if the JSON sets it to null, so loops
     * over children do not meet null.
     */
    @SerializedName("child_products")
    private ArrayList<ChildProduct> childProducts = new ArrayList<>();

    @SerializedName("supplemental_data")
    private HashMap supplementalData;

    @SerializedName("variation_attributes")
    private List<VariationAttribute> variationAttributes = new ArrayList<>();

    private List result;

    /**
     * Filled by deserialize or setColor. It is not parceled, so after unparceling getColors
     * rebuilds it from supplemental data.
     */
    private ArrayList<ProductColor> colors = new ArrayList<>();

    /**
     * Nothing in this class adds to this list, so getSizes builds a fresh list from the variation
     * attributes on each call.
     */
    private ArrayList<Size> sizes = new ArrayList<>();

    @SerializedName("product_url")
    private String productUrl;

    /**
     * Mirrors one entry of "variation_attributes": an id such as "size" and its list of name/value
     * pairs.
     */
    public class VariationAttribute implements Serializable {

        public static final String VARIATION_SIZE = "size";

        @SerializedName("id")
        private String id;

        @SerializedName("values")
        private List<Value> values = new ArrayList<>();

        public class Value implements Serializable {
            @SerializedName("name")
            private String name;

            @SerializedName("value")
            private String value;
        }
    }

    /**
     * The one-argument constructor leaves available false; updateAvailableSizes sets the flag
     * directly.
     */
    public static class Size {

        protected String name;
        protected boolean available;

        public Size(String sizeName) {
            name = sizeName;
        }

        public Size(String sizeName, boolean available) {
            this(sizeName);
            this.available = available;
        }

        public String getName() {
            return name;
        }

        public boolean isAvailable() {
            return available;
        }
    }

    // Constructor for parcelable
    protected ParentProduct(Parcel in) {
        super(in);

        selectedId = in.readString();
        title = in.readString();
        longDescription = in.readString();
        pageDescription = in.readString();
        // readList fills the list already created by the field initializer; the order here must
        // match writeToParcel.
        in.readList(childProducts, getClass().getClassLoader());
        supplementalData = in.readHashMap(HashMap.class.getClassLoader());
        in.readList(variationAttributes, getClass().getClassLoader());
        productUrl = in.readString();
    }

    public static final Creator<ParentProduct> CREATOR = new Creator<ParentProduct>() {
        @Override
        public ParentProduct createFromParcel(Parcel in) {
            return new ParentProduct(in);
        }

        @Override
        public ParentProduct[] newArray(int size) {
            return new ParentProduct[size];
        }
    };

    public ParentProduct(Product pParent) {
        super(pParent);
    }


    public String getSelectedId() {
        return selectedId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getPageDescription() {
        return pageDescription;
    }

    @Override
    public String getLongDescription() {
        return longDescription;
    }

    public ArrayList<ChildProduct> getChildProducts() {
        return childProducts;
    }

    @Override
    public HashMap getSupplementalData() {
        return supplementalData;
    }

    public List<VariationAttribute> getVariations() {
        return variationAttributes;
    }

    public String getProductUrl() {
        return productUrl;
    }

    /**
     * @return the product colors, parsed from the supplemental data when none are set
     */
    public List<ProductColor> getColors() {

        List<ProductColor> results = colors;

        // A null or empty list falls back to parsing the "colors" map, which always yields a list,
        // possibly empty.
        if (colors == null || colors.isEmpty()) {
            results = TypeAdapter.parseColorsFromSupplemental(this);
        }

        return results;
    }

    public int getColorsCount() {
        List<ProductColor> colors = getColors();
        // Counts zero when getColors returns null.
        return colors != null ? colors.size() : 0;
    }

    /**
     * @return the product sizes, parsed from the size variation attribute when none are set
     */
    public List<Size> getSizes() {

        List<Size> results = sizes;

        // Same fallback as getColors, parsing the "size" variation attribute instead.
        if (sizes == null || sizes.isEmpty()) {
            results = TypeAdapter.parseSizesFromSupplemental(this);
        }

        return results;
    }

    public int getSizesCount() {
        List<Size> sizes = getSizes();
        return sizes != null ? sizes.size() : 0;
    }
    /**
     * Returns whether or not the product is currently on sale.
     *
     * @return true if the product is on sale, false otherwise
     */
    public boolean isSale() {
        return isProductOnSale(this);
    }

    /**
     * Returns whether or not the product is currently on sale.
     *
     * @param product product under consideration
     *
     * @return true if the product is on sale, false otherwise
     */
    public static boolean isProductOnSale(Product product) {
        final Map<String, Object> supplementalData = product.getSupplementalData();
        return isProductOnSale(supplementalData);
    }

    /**
     * Returns whether or not the product is currently on sale.
     *
     * @param supplementalData map of supplemental data
     *
     * @return true if the product is on sale, false otherwise
     */
    public static boolean isProductOnSale(final Map supplementalData) {
        boolean isSale = false;

        // The key must be present and its value is cast to Boolean; for example, {"is_sale": true}
        // gives true, while a map without the key gives false.
        if (supplementalData != null && supplementalData.containsKey("is_sale")) {
            isSale = (Boolean)supplementalData.get("is_sale");
        }
        return isSale;
    }

    public List<Size> updateAvailableSizes(List<Size> sizes, ChildProduct selectedChildProduct) {

        ArrayList<String> availableChildProducts = new ArrayList<>();
        for (ChildProduct childProduct : this.getChildProducts()) {

            final String selectedColor = selectedChildProduct.getColor();
            final String childColor = childProduct.getColor();
            final boolean inStock = childProduct.isInStock();

            // Example: if the selected child is "Black", a child of color "black" and size "32"
            // that is in stock marks the Size named "32" available. Flags are only ever set to
            // true, and the caller's list is changed in place and returned.
            if (selectedColor.equalsIgnoreCase(childColor) && inStock) {
                for (Size size : sizes) {
                    if (size.getName().equalsIgnoreCase(childProduct.getSize())) {
                        size.available = true;
                    }
                }
            }
        }
        return sizes;
    }

    public void setColor(ArrayList<ProductColor> colors) {
        this.colors = colors;
    }

    public ChildProduct getChildProductForColor(ProductColor productColor) {

        ChildProduct result = null;

        for (ChildProduct childProduct : this.getChildProducts()) {
            // The first child whose color matches the name wins; the result is null if none
            // matches.
            if (childProduct.getColor().equalsIgnoreCase(productColor.getName())) {
                result = childProduct;
                break;
            }
        }

        return result;
    }

    public ProductColor getChildColor(ChildProduct childProduct) {

        ProductColor result = null;

        // getColors may parse supplemental data here when no colors are stored.
        for (ProductColor productColor : this.getColors()) {
            if (childProduct.getColor().equalsIgnoreCase(productColor.getName())) {
                result = productColor;
                break;
            }
        }

        return result;
    }

    /**
     * @param selectedColor the selected color
     * @param selectedSize the selected size
     * @return the ChildProduct that matches the selected color and size, or null
     */
    public ChildProduct getChildWith(String selectedColor, String selectedSize) {
        ChildProduct result = null;

        for (ChildProduct childProduct : this.getChildProducts()) {
            final String childSizeName = childProduct.getSize();
            final String childColorName = childProduct.getColor();

            // Both names must match ignoring case; for example, "blue" and "m" match a child with
            // color "Blue" and size "M". The first match is returned.
            if (childColorName.equalsIgnoreCase(selectedColor) && childSizeName.equalsIgnoreCase(selectedSize)) {
                result = childProduct;
                break;
            }
        }
        return result;
    }

    public static TypeAdapter getSuperTypeAdapter() {
        return new TypeAdapter();
    }

    static class TypeAdapter extends AbsProductTypeAdapter<ParentProduct> {

        @Override
        public ParentProduct deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // A fresh Gson without registered adapters fills the fields by reflection, so this
            // adapter is not called again for the same object.
            final ParentProduct product = new Gson().fromJson(json, ParentProduct.class);
            if (product.childProducts == null) {
                product.childProducts = new ArrayList<>();
            }
            if (product.variationAttributes == null) {
                product.variationAttributes = new ArrayList<>();
            }
            // Colors are parsed once at load time, so getColors usually returns the stored list
            // without reparsing.
            product.setColor(parseColorsFromSupplemental(product));
            return product;
        }

        @Override
        public JsonElement serialize(ParentProduct src, Type typeOfSrc, JsonSerializationContext context) {
            return marshalProductToJson(src, typeOfSrc, context);
        }

        public static ArrayList<ProductColor> parseColorsFromSupplemental(ParentProduct parentProduct) {

            final HashMap<Object, Object> colors = castMap(parentProduct);
            final ArrayList<ProductColor> productColors = new ArrayList<>();

            // Each key is taken as a color id and each value as a nested object. The value is
            // re-encoded to JSON, decoded as a ProductColor, and given the key as its id; for
            // example, key "001" gives a color whose id is "001".
            for (Map.Entry<Object, Object> entry : colors.entrySet()) {
                Type type = new TypeToken<ProductColor>() {
                }.getType();

                String colorId = (String) entry.getKey();
                String _json = new Gson().toJson(entry.getValue());

                ProductColor productColor = new Gson().fromJson(_json, type);
                productColor.setId(colorId);
                productColors.add(productColor);
            }

            return productColors;
        }

        /**
         * Returns an empty map when "colors" is absent or not a Map. An exception, such as
         * from null supplemental data, is caught and printed, so callers always get a map.
         */
        private static HashMap<Object, Object> castMap(ParentProduct parentProduct) {

            HashMap<Object, Object> hashMap = new HashMap<>();

            try {
                // The instanceof check is false when "colors" is missing, so the empty map is
                // kept.
                if (parentProduct.getSupplementalData().get("colors") instanceof Map) {
                    hashMap = new HashMap<>((Map<Object, Object>) parentProduct.getSupplementalData().get("colors"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return hashMap;
        }

        // Sizes are taken from the values of the "size" variation attribute
        public static List<Size> parseSizesFromSupplemental(ParentProduct parentProduct) {
            List<Size> sizes = new ArrayList<>();
            VariationAttribute selectedAttribute = null;
            List<VariationAttribute> attributes = parentProduct.getVariations();

            // The first attribute whose id equals "size" ignoring case is used; with no such
            // attribute the result is an empty list.
            for (VariationAttribute attribute : attributes) {
                if (attribute.id.equalsIgnoreCase(VariationAttribute.VARIATION_SIZE)) {
                    selectedAttribute = attribute;
                    break;
                }
            }

            if (selectedAttribute != null) {
                for (VariationAttribute.Value val : selectedAttribute.values) {
                    // Only each value's name is used; availability starts false until
                    // updateAvailableSizes runs.
                    Size size = new Size(val.name);
                    sizes.add(size);
                }
            }

            return sizes;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {

        // Superclass fields go first, then this class's fields in the exact order the Parcel
        // constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(selectedId);
        dest.writeString(title);
        dest.writeString(longDescription);
        dest.writeString(pageDescription);
        // writeList stores ChildProduct entries as Parcelables and VariationAttribute entries as
        // Serializable objects; the constructor reads both back with this class's class loader.
        dest.writeList(childProducts);
        dest.writeMap(supplementalData);
        dest.writeList(variationAttributes);
        dest.writeString(productUrl);
    }
}
