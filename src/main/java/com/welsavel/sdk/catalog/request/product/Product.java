/*
 * Holds a catalog product together with its nested Child entries and ProductInstance entries, and
 * converts it to and from JSON, Android Parcels and Java serialization. For JSON,
 * ProductTypeAdapter delegates to AbsProductTypeAdapter, which reads each key through
 * GsonParserUtils. It hands the nested arrays and the supplemental object to the Gson context, so
 * how those parts parse depends on the adapters registered on that Gson. Parcels carry the scalar
 * fields in a fixed order, the nested lists as typed lists, and the free-form supplemental map as
 * a JSON string. Three flags in that map decide whether an entry is a coupon, an offer or a plain
 * product. Equality for all three types comes from GpSearch hash functions, and products sort by
 * the distance of their first instance.
 */
package com.welsavel.sdk.catalog.request.product;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.catalog.search.GpSearch;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Product extends SdkAbsGsonResponse
        implements Parcelable, GpSearch.ProductApi, Serializable, Comparable<Product> {

    /**
     * The JSON key for the product id is also the key from which a Child reads its grpid, so a
     * rename here changes both formats.
     */
    protected static final String ID_KEY = "grpid";
    protected static final String TITLE_KEY = "name";
    protected static final String BRAND_KEY = "brand";
    /**
     * A store_zipcode equal to STORE_ONLINE after trimming marks an online store in isOnlineStore.
     */
    protected static final String KEY_STORE_ZIPCODE = "store_zipcode";
    public static final String STORE_ONLINE = "online";
    protected static final String SHORT_DESCRIPTION_KEY = "short_descr";
    protected static final String LONG_DESCRIPTION_KEY = "long_descr";
    protected static final String UPC_KEY = "upc";
    protected static final String SKU_KEY = "sku";
    protected static final String MPN_KEY = "mpn";
    protected static final String MANUFACTURER_KEY = "manufacturer";
    protected static final String RETAILER_PRODUCT_ID_KEY = "retailerproductid";
    protected static final String URL_KEY = "product_url";
    protected static final String IMAGE_URL_KEY = "image_url";
    protected static final String PRICE_KEY = "price";
    protected static final String KEY_IN_STOCK = "in_stock";
    protected static final String SCORE_KEY = "score";
    protected static final String CHILD_PRODUCTS_KEY = "child_products";
    protected static final String INSTANCE_ID_KEY = "piid";
    protected static final String SUPPLEMENTAL_DATA_KEY = "supplemental_data";
    protected static final String KEY_PIS = "pis";
    /**
     * The next three keys name flags inside the supplemental map, not top-level JSON keys, and
     * hasSupplementalFlag reads them.
     */
    protected static final String ENABLE_COUPON  = "enableCoupon";
    protected static final String ENABLE_UNIQUE_COUPON  = "enableUniqueCoupon";
    protected static final String ENABLE_OFFER = "enableOffer";
    protected static final String TAG = Product.class.getSimpleName();

    protected Long id;
    protected String title;
    protected String brand;
    protected String store_zipcode;
    protected String shortDescription;
    protected String longDescription;
    protected String upc;
    protected String sku;
    protected String mpn;
    protected String manufacturer;
    protected String retailerProductId;
    protected String url;
    protected String imageUrl;
    protected int price;
    protected int score;
    /**
     * The constructors create children, supplementalData and pis empty, and their setters only
     * append to them. The Parcel constructor instead replaces them with what the Parcel holds.
     */
    protected List<Child> children;
    protected Map<String, Object> supplementalData;
    /**
     * Only the first element is used for distance, in getDistanceFromNearestProductInstance and so
     * in compareTo, so the order of this list matters.
     */
    protected List<ProductInstance> pis;

    /**
     * A plain Gson with no custom adapters, used only to turn the supplemental map into a JSON
     * string and back for Parcels.
     */
    protected static final Gson LOCAL_GSON = new GsonBuilder().create();
    /**
     * Gson needs a TypeToken subclass to keep the element type of a generic List past erasure, so
     * these shared tokens are passed to the parser helpers.
     */
    protected static final TypeToken<List<Child>> CHILD_LIST_TYPE_TOKEN = new TypeToken<List<Child>>() {};
    protected static final TypeToken<List<ProductInstance>> PI_LIST_TYPE_TOKEN = new TypeToken<List<ProductInstance>>() {};

    public Product() {
        super();
        // These three collections start empty rather than null, so getters and the flag checks can
        // call size() without null checks on a product built this way.
        supplementalData = new HashMap<>();
        children = new ArrayList<>();
        pis = new ArrayList<>();
    }

    /**
     * Copy Constructor
     *
     * @param other the product to copy from, may be null
     */
    public Product(Product other) {
        // this() runs first, so the copy owns fresh lists and a fresh map. The setters then add
        // the other product's elements into them, so the elements themselves are the same objects
        // and the containers are not shared. A null source leaves an empty product.
        this();
        if (other != null) {
            setId(other.getId());
            setTitle(other.getTitle());
            setBrand(other.getBrand());
            setStoreZipcode(other.getStoreZipcode());
            setShortDescription(other.getShortDescription());
            setLongDescription(other.getLongDescription());
            setUpc(other.getUpc());
            setSku(other.getSku());
            setMpn(other.getMpn());
            setManufacturer(other.getManufacturer());
            setRetailerProductId(other.getRetailerProductId());
            setUrl(other.getUrl());
            setImageUrl(other.getImageUrl());
            setPrice(other.getPrice());
            setScore(other.getScore());
            setChildren(other.getChildren());
            setSupplementalData(other.getSupplementalData());
            setProductInstances(other.getProductInstances());
        }
    }

    @Override
    public List<ProductInstance> getProductInstances() {
        return this.pis;
    }

    /**
     * Return the store zip code.
     *
     * @return {@link #store_zipcode}
     */
    @Override
    public String getStoreZipcode() {
        return store_zipcode;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getBrand() {
        return this.brand;
    }

    @Override
    public String getShortDescription() {
        return this.shortDescription;
    }

    @Override
    public String getLongDescription() {
        return this.longDescription;
    }

    @Override
    public String getUpc() {
        return this.upc;
    }

    @Override
    public String getSku() {
        return this.sku;
    }

    @Override
    public String getMpn() {
        return this.mpn;
    }

    @Override
    public String getManufacturer() {
        return this.manufacturer;
    }

    @Override
    public String getRetailerProductId() {
        return this.retailerProductId;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public int getPrice() {
        return this.price;
    }

    @Override
    public Map<String, Object> getSupplementalData() {
        return this.supplementalData;
    }

    @Override
    public List<Child> getChildren() {
        return this.children;
    }

    @Override
    public int getScore() { return score; }

    @Override
    public int getSalePrice() {
        // No sale price is stored on Product, so this always reports 0.
        return 0;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setMpn(String mpn) {
        this.mpn = mpn;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setRetailerProductId(String retailerProductId) {
        this.retailerProductId = retailerProductId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * This merges rather than replaces: putAll adds to the existing map, and a null or empty
     * argument is ignored. Calling it twice keeps keys from both calls, with later values winning
     * on a duplicate key.
     */
    public void setSupplementalData(Map<String, Object> supplementalData) {
        if (supplementalData != null && supplementalData.size() > 0) {
            this.supplementalData.putAll(supplementalData);
        }
    }

    /**
     * This appends to the existing list and ignores a null or empty argument, so repeated calls
     * accumulate children, and a duplicate child is added again.
     */
    public void setChildren(List<Child> children) {
        if (children != null && children.size() > 0) {
            this.children.addAll(children);
        }
    }

    /**
     * Like setChildren, this appends and skips a null or empty argument, so instances from a
     * second call land after those already held.
     */
    public void setProductInstances(List<ProductInstance> productInstances) {
        if (productInstances != null && productInstances.size() > 0) {
            this.pis.addAll(productInstances);
        }
    }

    public void setStoreZipcode(String storeZipCode) {
        this.store_zipcode = storeZipCode;
    }

    public boolean isStandardCoupon() {
        return hasSupplementalFlag(ENABLE_COUPON);
    }

    public boolean isUniqueCoupon() {
        return hasSupplementalFlag(ENABLE_UNIQUE_COUPON);
    }

    public boolean isOffer() {
        return hasSupplementalFlag(ENABLE_OFFER);
    }

    public boolean isProduct() {
        // This is the exact negation of isCouponOrOffer. An entry with no flags set, or with an
        // empty supplemental map, counts as a product.
        return (!isOffer() && !isStandardCoupon() && !isUniqueCoupon()) ? true : false;
    }

    public boolean isCouponOrOffer() {
        return (isOffer() || isStandardCoupon() || isUniqueCoupon()) ? true : false;
    }

    public boolean isOnlineStore() {
        // The value is trimmed before the case-sensitive comparison, so " online " matches but
        // "Online" does not. A null zip code gives false.
        return getStoreZipcode() != null && getStoreZipcode().trim().equals(STORE_ONLINE) ? true : false;
    }

    public boolean isOnlineProduct() {
        // An entry is an online product only when none of the coupon or offer flags is set and its
        // zip code is the online marker.
        return isProduct() && isOnlineStore() ? true : false;
    }

    /**
     * Reads a supplemental entry as a yes/no flag. A Boolean is used as is. A String counts as
     * true only for the exact lowercase values "true", "1", "t" or "yes". A number counts as
     * true only when it equals 1. A missing key, a null value, an empty map or any other value
     * type gives false.
     */
    boolean hasSupplementalFlag(String key) {
        // For example, a map holding enableCoupon as the String "yes" gives true, while "Yes" or
        // "TRUE" give false because the String comparison is exact.
        boolean result = false;

        Map<String, Object> supplemental_data = getSupplementalData();
        // A size check on the map runs first, so the supplemental map must be non-null here.
        if (supplemental_data.size() == 0) return false;

        Object val = supplemental_data.get(key);
        if (val == null) return false;

        if (val instanceof Boolean) {
            result = (Boolean) val;
        } else if (val instanceof String) {
            String val1 = (String) val;
            result = "true".equals(val1) || "1".equals(val1) || "t".equals(val1) || "yes".equals(val1);
        } else if (val instanceof Number) {
            Number val1 = (Number) val;
            // The number is compared as a double, so Integer 1, Long 1 and Double 1.0 all give
            // true, while 2 or 0.5 give false. This matters because a map that travelled through a
            // Parcel comes back with Gson numbers as Double.
            result = val1.doubleValue() == 1;
        }

        return result;
    }

    /**
     * A null or empty key returns null at once, and so does a key that is absent from the map.
     */
    public String getSupplementalDataValue(String key) {
        if (key == null || key.length() == 0) return null;
        String value = null;
        Map<String, Object> supplemental_data = getSupplementalData();
        if (supplemental_data.size() > 0) {
            // The cast requires the stored value to be a String. A Boolean or Number entry, such
            // as a flag read by hasSupplementalFlag, would make it throw ClassCastException.
            value = (String) supplemental_data.get(key);
        }
        return value;
    }

    public double getDistanceFromNearestProductInstance() {
        // The method takes the first instance without searching the list. dist is in hundredths of
        // a mile, so a dist of 250 gives 2.5.
        if (pis.size() > 0) {
            ProductInstance nearestProductInstance = pis.get(0);
            if (nearestProductInstance != null) {
                return nearestProductInstance.getDist() / 100.0;
            }
        }
        // With no instances, or a null first instance, the distance is 0.0, so such products sort
        // ahead of any with a positive distance.
        return 0.0;
    }

    @Override
    public int compareTo(@NonNull Product rhs) {
        // The sign of the double difference is mapped to -1, 0 or 1 rather than cast to int,
        // because a cast would truncate a gap such as 0.3 miles to 0 and call the two products
        // equal.
        double distComp = getDistanceFromNearestProductInstance() - rhs.getDistanceFromNearestProductInstance();
        return distComp<0 ? -1 : distComp>0  ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class matching means a subclass instance never equals a plain Product, even with
        // identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        Product product = (Product) o;
        // Equality is decided by comparing the GpSearch hash values, which keeps equals consistent
        // with hashCode by construction.
        return GpSearch.generateProductHashCode(this) == GpSearch.generateProductHashCode(product);
    }

    @Override
    public int hashCode() {
        return GpSearch.generateProductHashCode(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field. writeValue is used for id because it is a Long that may be null, which writeLong
        // cannot carry.
        dest.writeValue(this.id);
        dest.writeString(this.title);
        dest.writeString(this.brand);
        dest.writeString(this.shortDescription);
        dest.writeString(this.longDescription);
        dest.writeString(this.upc);
        dest.writeString(this.sku);
        dest.writeString(this.mpn);
        dest.writeString(this.manufacturer);
        dest.writeString(this.retailerProductId);
        dest.writeString(this.url);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.price);
        dest.writeInt(this.score);
        dest.writeString(this.store_zipcode);
        // Children and instances go as typed lists, so each element writes itself through its own
        // writeToParcel and is rebuilt through its CREATOR.
        dest.writeTypedList(this.children);
        dest.writeTypedList(this.pis);
        // The supplemental map has arbitrary Object values, so it travels as one JSON string.
        // After the round trip, Gson's default Object handling returns numbers as Double and
        // nested objects as maps.
        dest.writeString(LOCAL_GSON.toJson(this.supplementalData));
    }

    /**
     * This constructor does not call this(), so every field, including the three collections,
     * comes only from the Parcel. It must read exactly what writeToParcel wrote, in the same
     * order.
     */
    protected Product(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.brand = in.readString();
        this.shortDescription = in.readString();
        this.longDescription = in.readString();
        this.upc = in.readString();
        this.sku = in.readString();
        this.mpn = in.readString();
        this.manufacturer = in.readString();
        this.retailerProductId = in.readString();
        this.url = in.readString();
        this.imageUrl = in.readString();
        this.price = in.readInt();
        this.score = in.readInt();
        this.store_zipcode = in.readString();
        this.children = in.createTypedArrayList(Child.CREATOR);
        this.pis = in.createTypedArrayList(ProductInstance.CREATOR);
        String jsonStr = in.readString();
        Type supplementalType = (new TypeToken<Map<String, Object>>() {
        }).getType();
        this.supplementalData = (Map<String, Object>) LOCAL_GSON.fromJson(jsonStr, supplementalType);
    }

    /**
     * Android finds this public static field by its CREATOR name to rebuild Products from a
     * Parcel, including those inside typed lists and arrays.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        public Product createProduct(Parcel source) {
            return new Product(source);
        }

        public Product[] createProductArray(int size) {
            return new Product[size];
        }

        @Override
        public Product createFromParcel(Parcel source) {
            return createProduct(source);
        }

        @Override
        public Product[] newArray(int size) {
            return createProductArray(size);
        }
    };

    /**
     * Get a new instance of the Product JSON Type Adapter Implementation for Gson
     *
     * @return A new instance of {@link ProductTypeAdapter}
     */
    public static ProductTypeAdapter getTypeAdapter() {
        return new ProductTypeAdapter();
    }

    /**
     * Holds the field-by-field JSON mapping that concrete adapters delegate to. Both directions
     * use the same key constants, so a key changed in one place changes reading and writing alike.
     */
    protected static abstract class AbsProductTypeAdapter<T extends Product> extends AbsGsonTypeAdapter<T> {
        protected Product unmarshalJsonToProduct(JsonElement product_json,
                Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            // getAsJsonObject throws IllegalStateException when the element is not a JSON object,
            // so an array or primitive at this position fails the whole parse.
            JsonObject jsonObject = product_json.getAsJsonObject();

            // The product starts from the no-arg constructor, so its lists and map are empty
            // before the setters run. Missing string keys become "", and a missing id, price or
            // score becomes 0.
            Product product = new Product();
            product.setId( GsonParserUtils.getLongSafe(jsonObject, ID_KEY, 0L) );
            product.setTitle( GsonParserUtils.getAsString(jsonObject, TITLE_KEY, "") );
            product.setBrand( GsonParserUtils.getAsString(jsonObject, BRAND_KEY, "") );
            product.setStoreZipcode(GsonParserUtils.getAsString(jsonObject, KEY_STORE_ZIPCODE, ""));
            product.setShortDescription( GsonParserUtils.getAsString(jsonObject, SHORT_DESCRIPTION_KEY, "") );
            product.setLongDescription( GsonParserUtils.getAsString(jsonObject, LONG_DESCRIPTION_KEY, "") );
            product.setUpc( GsonParserUtils.getAsString(jsonObject, UPC_KEY, "") );
            product.setSku( GsonParserUtils.getAsString(jsonObject, SKU_KEY, "") );
            product.setMpn( GsonParserUtils.getAsString(jsonObject, MPN_KEY, "") );
            product.setManufacturer( GsonParserUtils.getAsString(jsonObject, MANUFACTURER_KEY, "") );
            product.setRetailerProductId( GsonParserUtils.getAsString(jsonObject, RETAILER_PRODUCT_ID_KEY, "") );
            product.setUrl( GsonParserUtils.getAsString(jsonObject, URL_KEY, "") );
            product.setImageUrl( GsonParserUtils.getAsString(jsonObject, IMAGE_URL_KEY, "") );
            product.setPrice( GsonParserUtils.getAsInt(jsonObject, PRICE_KEY, 0) );
            product.setScore( GsonParserUtils.getAsInt(jsonObject, SCORE_KEY, 0) );

            // The nested arrays and the object are parsed through the context, so registered
            // adapters such as the Child one are used. If a result is null or empty, the setter
            // leaves the empty collection from the constructor.
            product.setChildren( GsonParserUtils.deserialize(context, GsonParserUtils.getAsJsonArray(jsonObject, CHILD_PRODUCTS_KEY), CHILD_LIST_TYPE_TOKEN) );
            product.setSupplementalData( GsonParserUtils.deserialize(context, GsonParserUtils.getAsJsonObject(jsonObject, SUPPLEMENTAL_DATA_KEY), new TypeToken<Map<String, Object>>(){}) );
            product.setProductInstances( GsonParserUtils.deserialize(context, GsonParserUtils.getAsJsonArray(jsonObject, KEY_PIS), PI_LIST_TYPE_TOKEN) );

            return product;
        }

        protected JsonElement marshalProductToJson(Product product, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject product_json = new JsonObject();

            // Every scalar field is written even when null, in which case Gson's addProperty
            // stores a JSON null for that key.
            product_json.addProperty(ID_KEY, product.getId());
            product_json.addProperty(TITLE_KEY, product.getTitle());
            product_json.addProperty(BRAND_KEY, product.getBrand());
            product_json.addProperty(KEY_STORE_ZIPCODE, product.getStoreZipcode());
            product_json.addProperty(SHORT_DESCRIPTION_KEY, product.getShortDescription());
            product_json.addProperty(LONG_DESCRIPTION_KEY, product.getLongDescription());
            product_json.addProperty(UPC_KEY, product.getUpc());
            product_json.addProperty(SKU_KEY, product.getSku());
            product_json.addProperty(MPN_KEY, product.getMpn());
            product_json.addProperty(MANUFACTURER_KEY, product.getManufacturer());
            product_json.addProperty(RETAILER_PRODUCT_ID_KEY, product.getRetailerProductId());
            product_json.addProperty(URL_KEY, product.getUrl());
            product_json.addProperty(IMAGE_URL_KEY, product.getImageUrl());
            product_json.addProperty(PRICE_KEY, product.getPrice());
            product_json.addProperty(SCORE_KEY, product.getScore());
            // The supplemental map and the lists are serialized through the context with the same
            // type tokens used for reading, so the nested JSON matches what unmarshalJsonToProduct
            // expects.
            product_json.add(SUPPLEMENTAL_DATA_KEY, GsonParserUtils.serialize(context, product.getSupplementalData(), new TypeToken<Map<String, Object>>() {
            }));
            product_json.add(CHILD_PRODUCTS_KEY, GsonParserUtils.serialize(context, product.getChildren(), CHILD_LIST_TYPE_TOKEN));
            product_json.add(KEY_PIS, GsonParserUtils.serialize(context, product.getProductInstances(), PI_LIST_TYPE_TOKEN));

            return product_json;
        }
    }

    static class ProductTypeAdapter extends AbsProductTypeAdapter<Product> {
        @Override
        public Product deserialize(JsonElement product_json,
                Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            // The Gson entry points only forward to the public deserializeProduct and
            // serializeProduct methods, which in turn call the shared mapping in the base class.
            return deserializeProduct(product_json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(Product product, Type typeOfSrc, JsonSerializationContext context) {
            return serializeProduct(product, typeOfSrc, context);
        }

        public Product deserializeProduct(JsonElement product_json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return unmarshalJsonToProduct(product_json, typeOfT, context);
        }

        public JsonElement serializeProduct(Product product, Type typeOfSrc, JsonSerializationContext context) {
            return marshalProductToJson(product, typeOfSrc, context);
        }
    }

    public static class Child implements Parcelable, GpSearch.ChildProductApi, Serializable {
        /**
         * This uppercase key is separate from INSTANCE_ID_KEY. A child reads instanceId from
         * "PIID" and piid from "piid", and serializeChild writes both back.
         */
        protected static final String KEY_CHILD_PIID = "PIID";
        protected static final String TAG = Child.class.getSimpleName();

        /**
         * instanceId is a BigInteger, which lets it hold values beyond the long range used for
         * piid and grpid.
         */
        protected BigInteger instanceId;
        protected String sku;
        protected String retailerProductId;
        /**
         * Stored as an int rather than a boolean; deserializeChild sets it to 1 for a "yes" string
         * and otherwise keeps the number read from JSON.
         */
        protected int inStock;
        protected Map<String, Object> supplementalData;
        protected long grpid;
        protected long piid;

        protected static final Gson CHILD_LOCAL_GSON = new GsonBuilder().create();

        public Child(BigInteger instanceId, String sku, String retailerProductId, int inStock,
                Map<String, Object> supplementalData, long grpid, long piid) {
            super();
            this.instanceId = instanceId;
            this.sku = sku;
            this.retailerProductId = retailerProductId;
            this.inStock = inStock;
            // The map is stored as given and may be null, so callers that read it through
            // getSupplementalData must allow for that.
            this.supplementalData = supplementalData;
            this.piid = piid;
            this.grpid = grpid;
        }

        @Override
        public BigInteger getInstanceId() {
            return instanceId;
        }

        @Override
        public String getSku() {
            return sku;
        }

        @Override
        public String getRetailerProductId() {
            return retailerProductId;
        }

        @Override
        public int isInStock() {
            return inStock;
        }

        @Override
        public Map<String, Object> getSupplementalData() {
            return supplementalData;
        }

        @Override
        public long getGrpid() {
            return grpid;
        }

        @Override
        public long getPiid() {
            return piid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Child child = (Child) o;
            // As in Product, equality compares GpSearch hash values, so equals and hashCode agree
            // by construction.
            return GpSearch.generateChildProductHashCode(this) == GpSearch.generateChildProductHashCode(child);
        }

        @Override
        public int hashCode() {
            return GpSearch.generateChildProductHashCode(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // BigInteger is Serializable, so writeSerializable carries instanceId. The order of
            // these writes must match the Parcel constructor below.
            dest.writeSerializable(this.instanceId);
            dest.writeString(this.sku);
            dest.writeString(this.retailerProductId);
            dest.writeInt(this.inStock);
            dest.writeLong(this.grpid);
            dest.writeLong(this.piid);
            // The supplemental map travels as a JSON string, as in Product, and comes back with
            // numbers as Double.
            dest.writeString(CHILD_LOCAL_GSON.toJson(this.supplementalData));
        }

        protected Child(Parcel in) {
            this.instanceId = (BigInteger) in.readSerializable();
            this.sku = in.readString();
            this.retailerProductId = in.readString();
            this.inStock = in.readInt();
            this.grpid = in.readLong();
            this.piid = in.readLong();
            String jsonStr = in.readString();
            Type supplementalType = (new TypeToken<Map<String, Object>>() {
            }).getType();
            this.supplementalData = (Map<String, Object>) CHILD_LOCAL_GSON.fromJson(jsonStr, supplementalType);
        }

        /**
         * Android uses this CREATOR when Product's Parcel constructor calls createTypedArrayList
         * for the children.
         */
        public static final Parcelable.Creator<Child> CREATOR = new Parcelable.Creator<Child>() {
            public Child createChild(Parcel source) {
                return new Child(source);
            }

            public Child[] createChildArray(int size) {
                return new Child[size];
            }

            @Override
            public Child createFromParcel(Parcel source) {
                return createChild(source);
            }

            @Override
            public Child[] newArray(int size) {
                return createChildArray(size);
            }
        };

        /**
         * Get a new instance of the Child JSON Type Adapter Implementation for Gson
         *
         * @return A new instance of {@link ChildTypeAdapter}
         */
        public static ChildTypeAdapter getTypeAdapter() {
            return new ChildTypeAdapter();
        }

        static class ChildTypeAdapter extends AbsGsonTypeAdapter<Child> {
            @Override
            public Child deserialize(JsonElement json_child,
                    Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException
            {
                return deserializeChild(json_child, typeOfT, context);
            }

            @Override
            public JsonElement serialize(Child child, Type typeOfSrc, JsonSerializationContext context) {
                return serializeChild(child, typeOfSrc, context);
            }

            public Child deserializeChild(JsonElement json_item, Type typeOfT, JsonDeserializationContext context) throws JsonParseException{
                JsonObject json_child = json_item.getAsJsonObject();

                // A missing PIID key yields BigInteger zero, and a missing piid or grpid yields 0.
                // A missing sku or retailer product id is left to getAsString's own default.
                BigInteger instanceId = GsonParserUtils.getAsBigInt(json_child, KEY_CHILD_PIID, BigInteger.valueOf(0));
                String sku = GsonParserUtils.getAsString(json_child, SKU_KEY);
                String retailerProductId = GsonParserUtils.getAsString(json_child, RETAILER_PRODUCT_ID_KEY);
                long piid = GsonParserUtils.getAsLong(json_child, INSTANCE_ID_KEY, 0L);
                long grpid = GsonParserUtils.getAsLong(json_child, ID_KEY, 0L);

                // in_stock is normally numeric; fall back to a "yes" string value
                int is_in_stock = 0;
                // If reading in_stock as an int throws, the exception is logged at debug level and
                // the value is read again as a string. "YES" or "yes" gives 1, while any other
                // string, an empty value or a missing key leaves 0.
                try {
                    is_in_stock = GsonParserUtils.getAsInt(json_child, KEY_IN_STOCK, 0);
                } catch (Exception e) {
                    WelsavelSdk.getLogger().d(TAG, "Caught while trying to parse \""+KEY_IN_STOCK+"\": " + e.getMessage(), e);

                    final String in_stock = GsonParserUtils.getAsString(json_child, KEY_IN_STOCK);
                    if(!TextUtils.isEmpty(in_stock)) {
                        if (in_stock.equalsIgnoreCase("yes")) {
                            is_in_stock = 1;
                        }
                    }
                }

                // The supplemental map comes straight from GsonParserUtils rather than the
                // context, so registered adapters play no part in reading it.
                Map<String, Object> supplementalData = GsonParserUtils.getAsStringObjectHashMap(json_child, SUPPLEMENTAL_DATA_KEY);

                return new Child(
                        instanceId,
                        sku,
                        retailerProductId,
                        is_in_stock,
                        supplementalData,
                        grpid,
                        piid);
            }

            public JsonElement serializeChild(Child child, Type typeOfSrc, JsonSerializationContext context) {
                JsonObject json_child = new JsonObject();

                //set item details
                json_child.addProperty(KEY_CHILD_PIID, child.getInstanceId());
                json_child.addProperty(SKU_KEY, child.getSku());
                json_child.addProperty(RETAILER_PRODUCT_ID_KEY, child.getRetailerProductId() );
                json_child.addProperty(INSTANCE_ID_KEY, child.getPiid());
                json_child.addProperty(ID_KEY, child.getGrpid());

                // in_stock is always written back as a number, so a child read from the string
                // "yes" serializes as 1.
                json_child.addProperty(KEY_IN_STOCK, child.isInStock());

                // The TypeToken names HashMap here, while Product's adapter names Map; either way
                // the context serializes the map's entries as a JSON object.
                Type supplementalType = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                JsonElement supplementalJson = GsonParserUtils.serialize(context, child.getSupplementalData(), supplementalType);
                json_child.add(SUPPLEMENTAL_DATA_KEY, supplementalJson);

                return json_child;
            }
        }
    }

    /**
     * A ProductInstance is built with the no-arg constructor plus setters, or rebuilt from a
     * Parcel, and has no JSON adapter of its own here.
     */
    public static class ProductInstance implements Parcelable, GpSearch.ProductInstanceApi, Serializable {
        protected long piid;
        protected int price;

        // Distance in hundredths of a mile
        protected int dist;
        protected int store_id;

        @Override
        public long getPiid() {
            return piid;
        }

        public void setPiid(long piid) {
            this.piid = piid;
        }

        @Override
        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        @Override
        public int getDist() {
            return dist;
        }

        public void setDist(int dist) {
            this.dist = dist;
        }

        @Override
        public int getStoreId() {
            return store_id;
        }

        public void setStoreId(int store_id) {
            this.store_id = store_id;
        }

        @Override
        public String getMiles() {
            // dist is divided by 100 as a float. For example, a dist of 250 gives "(2.5 mi)" and
            // 100 gives "(1.0 mi)", while 0 gives an empty string with no parentheses.
            return dist != 0 ? "(" + (dist/100f) + " mi)" : "";
        }

        public boolean isPhysicalLocation() {
            // Only a positive distance counts as a physical location, so a dist of 0 or a negative
            // dist gives false.
            return dist > 0;
        }

        public String priceToString() {
            StringBuilder sb = new StringBuilder();
            // The price is formatted as hundredths, with the remainder padded to two digits. For
            // example, 1234 gives "$12.34" and 5 gives "$0.05", since 5 / 100 is 0 and 5 % 100 is
            // below 10.
            sb.append('$').append(getPrice() / 100).append('.').append(Math.abs(this.price) % 100 < 10 ? "0" : "").append(Math.abs(this.price) % 100);
            return sb.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ProductInstance that = (ProductInstance) o;
            // Equality compares GpSearch instance hash values, so two instances with matching
            // hashes are equal.
            return GpSearch.generateProductInstanceHashCode(this) == GpSearch.generateProductInstanceHashCode(that);
        }

        @Override
        public int hashCode() {
            return GpSearch.generateProductInstanceHashCode(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // These four ints and longs are read back in this same order by the Parcel
            // constructor, so a new field must be added to both in matching positions.
            dest.writeLong(this.piid);
            dest.writeInt(this.price);
            dest.writeInt(this.dist);
            dest.writeInt(this.store_id);
        }

        public ProductInstance() {
        }

        protected ProductInstance(Parcel in) {
            this.piid = in.readLong();
            this.price = in.readInt();
            this.dist = in.readInt();
            this.store_id = in.readInt();
        }

        /**
         * Product's Parcel constructor relies on this CREATOR to rebuild its pis list from
         * createTypedArrayList.
         */
        public static final Parcelable.Creator<ProductInstance> CREATOR = new Parcelable.Creator<ProductInstance>() {
            public ProductInstance createProductInstance(Parcel source) {
                return new ProductInstance(source);
            }

            public ProductInstance[] createProductInstanceArray(int size) {
                return new ProductInstance[size];
            }

            @Override
            public ProductInstance createFromParcel(Parcel source) {
                return createProductInstance(source);
            }

            @Override
            public ProductInstance[] newArray(int size) {
                return createProductInstanceArray(size);
            }
        };
    }
}
