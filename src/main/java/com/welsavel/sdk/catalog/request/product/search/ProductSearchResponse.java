/*
 * Holds the products, stores and filter data of a product search reply and moves it between JSON,
 * Android Parcels and Java serialization. The nested TypeAdapter builds an instance from reply
 * JSON: it appends products, stores and the filter map through the package-private add methods,
 * keeps the raw filter element, and reads the distance-sort flag and the optional filtering block.
 * Header processing can turn that flag on and then sorts the products. onInflationComplete copies
 * each product's first-instance distance onto the StoreInfo with the same store id. StoreInfo
 * carries one store's details and distance, orders stores by that distance, and parcels its fields
 * in a fixed order that its Parcel constructor reads back.
 */
package com.welsavel.sdk.catalog.request.product.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.sdk.catalog.search.GpSearch;
import com.welsavel.sdk.catalog.search.SearchFilters;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.SdkUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the product search response object:
 * products, stores and filters.
 */
public class ProductSearchResponse extends SdkAbsGsonResponse implements Parcelable, GpSearch.ResponseApi, Serializable {

    public static final String PRODUCTS_KEY = "products";
    public static final String FILTERS_KEY = "ris_filter_keys";
    public static final String STORES_KEY = "stores";

    /**
     * A plain Gson with no registered adapters, used for the filter map in parcels and for the
     * filtering block.
     */
    private static final Gson gson = new GsonBuilder().create();
    /**
     * Names the generic Map<String, List> type so Gson can rebuild the filter map, since a plain
     * Map.class would lose the type arguments.
     */
    private static final TypeToken<Map<String, List>> filterListType = new TypeToken<Map<String, List>>() {
    };

    private List<Product> products;
    @Deprecated
    private Map<String, List> filterList;
    private List<ProductSearchResponse.StoreInfo> stores;
    /**
     * Raw ris_filter_keys element kept for getFilters. Being transient, it is skipped by Java
     * serialization and by Gson's default field handling, and it is also not parceled.
     */
    private transient JsonElement risFilterKeys;
    private SearchFilters searchFilter;
    /**
     * Set from apply_distance_sort when parsing, and can later be forced true by a Cache-Control
     * max-age header. Nothing in this class sets it back to false once headers are processed.
     */
    private boolean sortedByDistance = false;

    /**
     * Starts with empty, mutable collections so the add methods can append to them without null
     * checks.
     */
    public ProductSearchResponse() {
        super();
        products = new ArrayList<>();
        filterList = new HashMap<>();
        stores = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: products, stores, flag as int,
     * then filter map as JSON. searchFilter and risFilterKeys are not in the parcel, so they stay
     * null here.
     */
    protected ProductSearchResponse(Parcel in) {
        super();
        products = in.createTypedArrayList(Product.CREATOR);
        stores = in.createTypedArrayList(ProductSearchResponse.StoreInfo.CREATOR);
        sortedByDistance = in.readInt() == 1;
        String filterListJson = in.readString();
        filterList = gson.fromJson(filterListJson, filterListType.getType());
    }

    @Override
    public List<Product> getProducts() {
        return products;
    }

    /**
     * Appends rather than replaces. A null or empty list leaves the current products unchanged.
     */
    void addProducts(List<Product> products) {
        if (products != null && products.size() > 0) {
            this.products.addAll(products);
        }
    }

    @Deprecated
    public Map<String, List> getFilterList() {
        return filterList;
    }

    /**
     * Merges with putAll, so a key already present is overwritten by the new list. Null or empty
     * maps are ignored.
     */
    void addFilters(Map<String, List> filterList) {
        if (filterList != null && filterList.size() > 0) {
            this.filterList.putAll(filterList);
        }
    }

    public SearchFilters getSearchFilter() {
        return searchFilter;
    }

    public JsonElement getRisFilterKeys() {
        return risFilterKeys;
    }

    /**
     * Returns the "sort" object nested inside ris_filter_keys, or null. If the element is not an
     * object, or has no "sort" key, or that value is not an object, the thrown exception is
     * swallowed and null is returned.
     */
    public JsonObject getFilters() {
        JsonObject filters = null;
        if (risFilterKeys != null) {
            try {
                filters = risFilterKeys.getAsJsonObject().get("sort").getAsJsonObject();
            } catch (Exception e) {
                // no-op
            }
        }
        return filters;
    }

    @Override
    public List<StoreInfo> getStores() {
        return stores;
    }

    void addStores(List<StoreInfo> list) {
        if (list != null && list.size() > 0) {
            this.stores.addAll(list);
        }
    }

    /**
     * Lets the parent handle headers first, then scans for a Cache-Control header, matching the
     * name case-insensitively. If any of its values contains "max-age", the distance-sort flag is
     * set. The break only leaves the value loop, so other header entries are still checked.
     */
    @Override
    public void onProcessResponseHeaders(Map<String, List<String>> headers) {
        super.onProcessResponseHeaders(headers);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String key = entry.getKey();
                if (!SdkUtils.isNullOrEmpty(key) && key.equalsIgnoreCase("Cache-Control")) {
                    List<String> values = entry.getValue();
                    if (values != null && !values.isEmpty()) {
                        for (String val : values) {
                            if (!SdkUtils.isNullOrEmpty(val) && val.toLowerCase().contains("max-age")) {
                                sortedByDistance = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Runs even when no header matched, so a flag already true from apply_distance_sort still
        // triggers the sort.
        sortProductsByDistance();
    }

    public boolean productsSortedByDistance() {
        return sortedByDistance;
    }

    /**
     * Builds a store-id to distance map from each product's first instance, dividing the raw dist
     * by 100.0, so 250 becomes 2.5. It then writes that distance into each StoreInfo whose id is
     * in the map.
     */
    @Override
    public void onInflationComplete() {
        super.onInflationComplete();

        // store id -> distance of the first product instance seen at that store
        SparseArray<Double> storeDistanceCache = new SparseArray<>();
        List<Product> products = this.getProducts();
        List<ProductSearchResponse.StoreInfo> stores = this.getStores();

        int size = products.size();
        if (size > 0) {
            Product.ProductInstance productInstance;
            List<Product.ProductInstance> productInstances;
            Product product;
            double value;
            // Products with no instances add nothing. When two products share a store id, put
            // overwrites, so the later product's value is kept.
            for (int i = 0; i < size; i++) {
                product = products.get(i);
                productInstances = product.getProductInstances();
                if (productInstances.size() > 0) {
                    productInstance = productInstances.get(0);
                    value = productInstance.getDist() / 100.0;
                    storeDistanceCache.put(productInstance.getStoreId(), value);
                }
            }
        }

        size = stores.size();
        if (size > 0) {
            StoreInfo storeInfo;
            Double distance;
            for (int i = 0; i < size; i++) {
                storeInfo = stores.get(i);
                distance = storeDistanceCache.get(storeInfo.getStoreId());
                // A store with no cached distance, or a cached distance of zero or below, keeps
                // the dist it already had.
                if (distance != null && distance > 0) {
                    storeInfo.setDist(distance);
                }
            }
        }
    }

    /**
     * Sorts in place using Product's natural ordering, and only when the flag is true. Otherwise
     * the list keeps the order it was parsed in.
     */
    @Override
    public void sortProductsByDistance() {
        if (sortedByDistance) {
            Collections.sort(products);
        }
    }

    void setSortedByDistance(boolean sort) {
        this.sortedByDistance = sort;
    }

    /**
     * Decides equality by comparing the hash values GpSearch derives for both responses, so equals
     * and hashCode always agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ProductSearchResponse that = (ProductSearchResponse) o;

        return GpSearch.generateSearchResponseHashCode(this) == GpSearch.generateSearchResponseHashCode(that);
    }

    @Override
    public int hashCode() {
        return GpSearch.generateSearchResponseHashCode(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract for the Parcel constructor. Adding or reordering a
     * field requires the same change there. The filter map goes in as a JSON string because its
     * raw List values have no Parcelable form.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(products);
        dest.writeTypedList(stores);
        dest.writeInt(sortedByDistance ? 1 : 0);
        dest.writeString(gson.toJson(filterList));
    }

    public static final Creator<ProductSearchResponse> CREATOR = new Creator<ProductSearchResponse>() {
        @Override
        public ProductSearchResponse createFromParcel(Parcel in) {
            return new ProductSearchResponse(in);
        }

        @Override
        public ProductSearchResponse[] newArray(int size) {
            return new ProductSearchResponse[size];
        }
    };

    /**
     * One store from the reply. dist is not taken from the store JSON itself here:
     * onInflationComplete fills it from product data, and compareTo orders stores by it.
     */
    public static class StoreInfo implements Parcelable, GpSearch.StoreApi, Serializable, Comparable<StoreInfo> {

        private static final Gson LOCAL_GSON = new GsonBuilder().create();

        private int store_id;
        private String store_name;
        private String store_subname;
        private String store_street_addr;
        private String store_city;
        private String store_state;
        private String store_zipcode;
        private Double store_latitude;
        private Double store_longitude;
        private String store_phone;
        private String store_hours;
        private String store_message;
        private String store_map;
        private String store_url;
        /**
         * Free-form extra store data. It is parceled as JSON and read back as a Map<String,
         * Object>.
         */
        private Map<String, Object> store_supplemental;
        private double dist;

        public StoreInfo() {

        }

        /**
         * Copies every field from other. Strings and Doubles are immutable, but the supplemental
         * map is the same instance, so both objects share it.
         */
        public StoreInfo(StoreInfo other) {
            this.store_id = other.getStoreId();
            this.store_name = other.getStoreName();
            this.store_subname = other.getStoreSubname();
            this.store_street_addr = other.getStoreStreetAddr();
            this.store_city = other.getStoreCity();
            this.store_state = other.getStoreState();
            this.store_zipcode = other.getStoreZipcode();
            this.store_url = other.getStoreUrl();
            this.store_latitude = other.getStoreLatitude();
            this.store_longitude = other.getStoreLongitude();
            this.store_phone = other.getStorePhone();
            this.store_hours = other.getStoreHours();
            this.store_message = other.getStoreMessage();
            this.store_map = other.getStoreMap();
            this.dist = other.getDist();
            this.store_supplemental = other.getStoreSupplemental();
        }

        /**
         * Parses json into a temporary StoreInfo with the plain Gson, then copies its fields
         * through the copy constructor.
         */
        public StoreInfo(String json) {
            this(LOCAL_GSON.fromJson(json, StoreInfo.class));
        }

        @Override
        public int getStoreId() {
            return store_id;
        }

        @Override
        public String getStoreName() {
            return store_name;
        }

        @Override
        public String getStoreSubname() {
            return store_subname;
        }

        @Override
        public String getStoreStreetAddr() {
            return store_street_addr;
        }

        @Override
        public String getStoreCity() {
            return store_city;
        }

        @Override
        public String getStoreState() {
            return store_state;
        }

        @Override
        public String getStoreZipcode() {
            return store_zipcode;
        }

        @Override
        public Double getStoreLatitude() {
            return store_latitude;
        }

        @Override
        public Double getStoreLongitude() {
            return store_longitude;
        }

        @Override
        public String getStorePhone() {
            return store_phone;
        }

        @Override
        public String getStoreHours() {
            return store_hours;
        }

        @Override
        public String getStoreMessage() {
            return store_message;
        }

        @Override
        public String getStoreMap() {
            return store_map;
        }

        @Override
        public double getDist() {
            return dist;
        }

        /**
         * Package-private, so only code in this package, such as onInflationComplete, can change
         * the distance.
         */
        void setDist(double dist) {
            this.dist = dist;
        }

        @Override
        public Map<String, Object> getStoreSupplemental() {
            return store_supplemental;
        }

        @Override
        public String getStoreUrl() {
            return store_url;
        }

        public void setStoreUrl(String store_url) {
            this.store_url = store_url;
        }

        @Override
        public String getStoreMapImageUrl() {
            return getStoreMapImageUrl(WelsavelSdk.getDefaultInstance());
        }

        /**
         * Joins the image URL prefix from the given SDK's config with store_map. The no-argument
         * overload uses the default SDK instance.
         */
        public String getStoreMapImageUrl(WelsavelSdk sdk) {
            return sdk.getConfigManager().getImageUrlPrefix() + this.store_map;
        }

        /**
         * Clamps the difference to -1, 0 or 1 before casting, so small gaps like 0.4 do not
         * truncate to 0. For example, 1.2 - 3.0 = -1.8 gives -1, and equal distances give 0.
         */
        @Override
        public int compareTo(@NonNull StoreInfo other) {
            double retVal = this.getDist() - other.getDist();
            if (retVal < 0) {
                retVal = -1;
            } else if (retVal > 0) {
                retVal = 1;
            }
            return (int) retVal;
        }

        /**
         * Like the response, equality compares GpSearch store hash values, keeping it consistent
         * with hashCode.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            StoreInfo storeInfo = (StoreInfo) o;

            return GpSearch.generateStoreHashCode(this) == GpSearch.generateStoreHashCode(storeInfo);
        }

        @Override
        public int hashCode() {
            return GpSearch.generateStoreHashCode(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.store_id);
            dest.writeString(this.store_name);
            dest.writeString(this.store_subname);
            dest.writeString(this.store_street_addr);
            dest.writeString(this.store_city);
            dest.writeString(this.store_state);
            dest.writeString(this.store_zipcode);
            dest.writeString(this.store_url);
            // writeValue is used for latitude and longitude because they are nullable Doubles.
            // writeDouble would fail on null.
            dest.writeValue(this.store_latitude);
            dest.writeValue(this.store_longitude);
            dest.writeString(this.store_phone);
            dest.writeString(this.store_hours);
            dest.writeString(this.store_message);
            dest.writeString(this.store_map);
            dest.writeDouble(this.dist);
            // The supplemental map is parceled as a JSON string and rebuilt with a Map<String,
            // Object> token on read.
            dest.writeString(LOCAL_GSON.toJson(this.store_supplemental));
        }

        /**
         * Must read in the same order writeToParcel writes. Nullable coordinates come back through
         * readValue and are cast to Double.
         */
        protected StoreInfo(Parcel in) {
            this.store_id = in.readInt();
            this.store_name = in.readString();
            this.store_subname = in.readString();
            this.store_street_addr = in.readString();
            this.store_city = in.readString();
            this.store_state = in.readString();
            this.store_zipcode = in.readString();
            this.store_url = in.readString();
            this.store_latitude = (Double) in.readValue(Double.class.getClassLoader());
            this.store_longitude = (Double) in.readValue(Double.class.getClassLoader());
            this.store_phone = in.readString();
            this.store_hours = in.readString();
            this.store_message = in.readString();
            this.store_map = in.readString();
            this.dist = in.readDouble();
            String supplemental = in.readString();
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            this.store_supplemental = LOCAL_GSON.fromJson(supplemental, type);
        }

        public static final Parcelable.Creator<StoreInfo> CREATOR = new Parcelable.Creator<StoreInfo>() {
            @Override
            public StoreInfo createFromParcel(Parcel source) {
                return new StoreInfo(source);
            }

            @Override
            public StoreInfo[] newArray(int size) {
                return new StoreInfo[size];
            }
        };
    }

    public static TypeAdapter getTypeAdapter() {
        return new TypeAdapter();
    }

    /**
     * Gson adapter for ProductSearchResponse. parseResponse is the path from reply JSON to a
     * populated instance, and serializeResponse writes the parsed fields back out.
     */
    static class TypeAdapter extends AbsGsonTypeAdapter {

        private static final TypeToken<List<Product>> productsType = new TypeToken<List<Product>>() {
        };

        private static final TypeToken<List<ProductSearchResponse.StoreInfo>> storesType = new TypeToken<List<ProductSearchResponse.StoreInfo>>() {
        };

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseResponse(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return serializeResponse((ProductSearchResponse) src, typeOfSrc, context);
        }

        /**
         * Expects json to be an object; getAsJsonObject throws if it is not. Products and stores
         * go through the context, so adapters registered for Product and StoreInfo apply.
         */
        public ProductSearchResponse parseResponse(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

            JsonObject jsonObject = json.getAsJsonObject();

            ProductSearchResponse response = new ProductSearchResponse();

            JsonArray productsArray = GsonParserUtils.getAsJsonArray(jsonObject, PRODUCTS_KEY);
            List<Product> products = GsonParserUtils.deserialize(context, productsArray, productsType);
            response.addProducts(products);

            JsonArray storesArray = GsonParserUtils.getAsJsonArray(jsonObject, STORES_KEY);
            List<ProductSearchResponse.StoreInfo> stores = GsonParserUtils.deserialize(context, storesArray, storesType);
            response.addStores(stores);

            // ris_filter_keys is read twice: once decoded into the filter map, and once kept as a
            // raw element for getFilters.
            JsonElement filtersJson = GsonParserUtils.getAsJsonElement(jsonObject, FILTERS_KEY);
            Map<String, List> filterList = GsonParserUtils.deserialize(context, filtersJson, filterListType);
            response.addFilters(filterList);
            response.risFilterKeys = GsonParserUtils.getAsJsonElement(jsonObject, FILTERS_KEY);

            // apply_distance_sort defaults to false when the key is absent. Header processing can
            // still switch it on later.
            boolean sortedByDistance = GsonParserUtils.getAsBoolean(jsonObject, "apply_distance_sort", false);
            response.setSortedByDistance(sortedByDistance);

            JsonElement filtering = jsonObject.get("filtering");
            if (filtering != null) {
                // The filtering block is decoded with the plain class-level Gson, not the context,
                // so adapters registered on the context are not used for SearchFilters. When the
                // key is missing, searchFilter stays null.
                SearchFilters searchFilters = gson.fromJson(filtering, SearchFilters.class);
                response.searchFilter = searchFilters;
            }

            return response;
        }

        /**
         * Writes products, stores, the filter map under ris_filter_keys, and the sort flag.
         * searchFilter and the raw risFilterKeys element are not written, so parsing this output
         * does not restore them. ris_filter_keys is written from the merged filter map.
         */
        public JsonElement serializeResponse(ProductSearchResponse response, Type type, JsonSerializationContext context) {

            JsonObject jsonObject = new JsonObject();

            jsonObject.add(PRODUCTS_KEY, context.serialize(response.getProducts(), productsType.getType()));
            jsonObject.add(STORES_KEY, context.serialize(response.getStores(), storesType.getType()));
            jsonObject.add(FILTERS_KEY, context.serialize(response.getFilterList(), filterListType.getType()));
            jsonObject.addProperty("apply_distance_sort", response.productsSortedByDistance());

            return jsonObject;
        }
    }
}
