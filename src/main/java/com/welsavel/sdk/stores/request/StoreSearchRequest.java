package com.welsavel.sdk.stores.request;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.network.model.HttpMethod;
import com.welsavel.sdk.network.request.RiFields;
import com.welsavel.sdk.network.request.StoreFields;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

import java.math.BigDecimal;

/**
 * A specialized request that may be used to request the closest nearby stores to a given location.
 */
public class StoreSearchRequest extends LegacyRequestAdapter<StoreSearchResponse> {
    public static final String TYPE = "search";

    public static final String MAX_RESULTS_KEY = "max_results";
    public static final String MAX_DISTANCE_KEY = "max_dist";
    public static final String ZIP_CODE_KEY = "zipcode";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
    public static final String STORE_FIELDS_KEY = "store_fields";
    public static final String RI_FIELDS_KEY = "ri_fields";
    public static final String QUERY_KEY = "query";
    public static final String FEATURES_KEY = "features";
    public static final String IMAGE_SIZES_KEY = "image_sizes";
    public static final String MAX_INSTANCES_KEY = "max_instances";
    public static final String ITEMS_PER_PAGE_KEY = "items_per_page";


    /**
     * Both field arrays are created first so later add*Field calls append to them. The default
     * query and the fixed features, image_sizes and max_instances values are set here.
     */
    public StoreSearchRequest(WelsavelSdk sdk) {
        super(sdk, StoreSearchResponse.class);

        // Force creation of the array used to fill in the ri_fields element.
        getOrCreateRiFields();
        // Force creation of the array used to fill in the store_fields element.
        getOrCreateStoreFields();

        setPreferredHttpMethod(HttpMethod.GET, true);
        overrideStoreSearchQuery("store_location");
        addElement(FEATURES_KEY, Integer.valueOf(0));
        addElement(IMAGE_SIZES_KEY, Integer.valueOf(0));
        addElement(MAX_INSTANCES_KEY, Integer.valueOf(1));
    }

    /**
     * Convenience constructor.
     * Constructs a new store search request object that will locate the closest stores within the specified maximum distance and maximum quantity.
     * The location held by the SDK's configuration will be used for the search center if available.
     * Otherwise, the dummy zipcode will be used instead of a search center.
     * It is recommended that you provide a reasonable value for {@code maxDistanceInMiles} in that the resulting store list is intended to be a manageable subset of the known stores.
     * The SDK's supported RI fields and Store fields will be included in this request.
     * @param sdk The Welsavel SDK instance to operate this request under.
     * @param maxDistanceInMiles The maximum distance in miles from the search point that a store may be to qualify for inclusion in the resulting list of stores. A reasonable value might be 50 (Miles).
     * @param maxQuantity The maximum quantity of items in the resulting list of stores. A reasonable value might be 10.
     */
    public StoreSearchRequest(WelsavelSdk sdk, double maxDistanceInMiles, int maxQuantity) {
        // A null centre makes the main constructor fall back to the configured location, or to the
        // dummy zipcode when there is none.
        this(sdk, maxDistanceInMiles, maxQuantity, null, null);
    }

    /**
     * Convenience constructor.
     * Constructs a new store search request object that will locate the closest stores within the specified maximum distance and maximum quantity.
     * The nearest stores to the specified search point will be used.
     * If the search center is omitted (null), the location held by the SDK's configuration is used, or the dummy zipcode if there is none.
     * It is recommended that you provide a reasonable value for {@code maxDistanceInMiles} in that the resulting store list is intended to be a manageable subset of the known stores.
     * The SDK's supported RI fields and Store fields will be included in this request.
     * @param sdk The Welsavel SDK instance to operate this request under.
     * @param maxDistanceInMiles The maximum distance in miles from the search point that a store may be to qualify for inclusion in the resulting list of stores. A reasonable value might be 50 (Miles).
     * @param maxQuantity The maximum quantity of items in the resulting list of stores. A reasonable value might be 10.
     * @param latitude The search center latitude. Nearby stores will be discovered that are within the specified maxDistanceInMiles from this point.
     * @param longitude The search center longitude. Nearby stores will be discovered that are within the specified maxDistanceInMiles from this point.
     */
    public StoreSearchRequest(WelsavelSdk sdk, double maxDistanceInMiles, int maxQuantity, Double latitude, Double longitude) {
        this(sdk, maxDistanceInMiles, maxQuantity, latitude, longitude, RiFields.SUPPORTED_FIELDS, StoreFields.SUPPORTED_FIELDS);
    }

    /**
     * Constructs a new store search request object that will locate the closest stores within the specified maximum distance and maximum quantity.
     * The nearest stores to the specified search point will be used.
     * If the search center is omitted (null), the location held by the SDK's configuration is used, or the dummy zipcode if there is none.
     * It is recommended that you provide a reasonable value for {@code maxDistanceInMiles} in that the resulting store list is intended to be a manageable subset of the known stores.
     * The SDK's supported Store fields will be included in this request.
     * @param sdk The Welsavel SDK instance to operate this request under.
     * @param maxDistanceInMiles The maximum distance in miles from the search point that a store may be to qualify for inclusion in the resulting list of stores. A reasonable value might be 50 (Miles).
     * @param maxQuantity The maximum quantity of items in the resulting list of stores. A reasonable value might be 10.
     * @param latitude The search center latitude. Nearby stores will be discovered that are within the specified maxDistanceInMiles from this point.
     * @param longitude The search center longitude. Nearby stores will be discovered that are within the specified maxDistanceInMiles from this point.
     * @param riFields A list of RI fields to populate the returned stores.
     */
    public StoreSearchRequest(WelsavelSdk sdk, double maxDistanceInMiles, int maxQuantity, Double latitude, Double longitude, RiFields... riFields) {
        this(sdk, maxDistanceInMiles, maxQuantity, latitude, longitude, riFields, StoreFields.SUPPORTED_FIELDS);
    }

    /**
     * Constructs a new store search request object that will locate the closest stores within the specified maximum distance and maximum quantity.
     * The nearest stores to the specified search point will be used.
     * If the search center is omitted (null), the location held by the SDK's configuration is used, or the dummy zipcode if there is none.
     * It is recommended that you provide a reasonable value for {@code maxDistanceInMiles} in that the resulting store list is intended to be a manageable subset of the known stores.
     * @param sdk The Welsavel SDK instance to operate this request under.
     * @param maxDistanceInMiles The maximum distance in miles from the search point that a store may be to qualify for inclusion in the resulting list of stores. A reasonable value might be 50 (Miles).
     * @param maxQuantity The maximum quantity of items in the resulting list of stores. A reasonable value might be 10.
     * @param latitude The search center latitude. Nearby stores will be discovered that are within the specified maxDistanceInMiles from this point.
     * @param longitude The search center longitude. Nearby stores will be discovered that are within the specified maxDistanceInMiles from this point.
     * @param storeFields A list of Store fields to populate the returned stores.
     */
    public StoreSearchRequest(WelsavelSdk sdk, double maxDistanceInMiles, int maxQuantity, Double latitude, Double longitude, StoreFields... storeFields) {
        this(sdk, maxDistanceInMiles, maxQuantity, latitude, longitude, RiFields.SUPPORTED_FIELDS, storeFields);
    }

    /**
     * Constructs a new store search request object that will locate the closest stores within the specified maximum distance and maximum quantity.
     * The nearest stores to the specified search point will be used.
     * If the search center is omitted (null), the location held by the SDK's configuration is used, or the dummy zipcode if there is none.
     * It is recommended that you provide a reasonable value for {@code maxDistanceInMiles} in that the resulting store list is intended to be a manageable subset of the known stores.
     * @param sdk The Welsavel SDK instance to operate this request under.
     * @param maxDistanceInMiles The maximum distance in miles from the search point that a store may be to qualify for inclusion in the resulting list of stores. A reasonable value might be 50 (Miles).
     * @param maxQuantity The maximum quantity of items in the resulting list of stores. A reasonable value might be 10.
     * @param latitude The search center latitude. Nearby stores will be discovered that are within the specified maxDistanceInMiles from this point.
     * @param longitude The search center longitude. Nearby stores will be discovered that are within the specified maxDistanceInMiles from this point.
     * @param riFields A list of RI fields to populate the returned stores.
     * @param storeFields A list of Store fields to populate the returned stores.
     */
    public StoreSearchRequest(WelsavelSdk sdk, double maxDistanceInMiles, int maxQuantity, Double latitude, Double longitude, RiFields[] riFields, StoreFields[] storeFields) {
        // The base constructor has already added the requested RI and store fields.
        this(sdk, riFields, storeFields);

        ConfigManager tempConfigManager = sdk.getConfigManager();

        // Search center defaults to the configured location.
        if (tempConfigManager != null && (latitude == null || longitude == null)) {
            latitude = tempConfigManager.getLatitude();
            longitude = tempConfigManager.getLongitude();
        }

        // Discover non-location based stores with the dummy zipcode if there is no location.
        if (latitude != null && longitude != null) {
            setLatitude(latitude);
            setLongitude(longitude);
        } else {
            // This clears any latitude and longitude, so the search is sent without a centre
            // point.
            setZipCode("99999");
        }

        // Distance and quantity.
        setMaximumDistance(maxDistanceInMiles);
        setMaxResults(maxQuantity);

        // Optimal to not paginate the results and impart control onto the client interface.
        setItemsPerPage(maxQuantity);
    }

    /**
     * Fields are appended to the arrays that this(sdk) created.
     */
    public StoreSearchRequest(WelsavelSdk sdk, RiFields[] riFields, StoreFields[] storeFields) {
        this(sdk);
        setRiFields(riFields);
        setStoreFields(storeFields);
        setPreferredHttpMethod(HttpMethod.GET, true);
    }

    /**
     * Rounds half up to one decimal place, for example 40.7589 becomes 40.8. It is used only for
     * the URL parameter, while the body keeps full precision.
     */
    double roundToOneDecimal(double x) {
        BigDecimal bd = new BigDecimal(x);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    // This is the GSON serializable array that will be inserted into the request's "ri_fields"
    // element.
    JsonArray getOrCreateRiFields() {
        // The cast assumes this key only ever holds a JsonArray.
        JsonArray riFields = (JsonArray) getElement(RI_FIELDS_KEY);

        if(riFields == null) {
            riFields = new JsonArray();
            addElement(RI_FIELDS_KEY, riFields);
        }

        return riFields;
    }

    /**
     * The add*Field method should be used to add extra RI fields to the request.
     * Not every request requires every field.
     * Convenience method for rapid development.
     * Use {@link #addRiField(RiFields)} when targeting the SDK's current supported functionality.
     */
    public void addCustomRiField(String riField) {
        if(!SdkUtils.isNullOrEmpty(riField)) {
            // Duplicate names are not filtered out, so adding the same field twice sends it twice.
            getOrCreateRiFields().add(new JsonPrimitive(riField));
        }
    }

    /**
     * The add*Field method should be used to add extra store fields to the request.
     * Not every request requires every field.
     * Convenience method for rapid development.
     * Use {@link #addStoreField(StoreFields)} when targeting the SDK's current supported functionality.
     */
    public void addCustomStoreField(String storeField) {
        if(!SdkUtils.isNullOrEmpty(storeField)) {
            getOrCreateStoreFields().add(new JsonPrimitive(storeField));
        }
    }

    /**
     * The add*Field method should be used to add extra RI fields to the request.
     * Not every request requires every field.
     */
    public void addRiField(RiFields riField) {
        // A null riField throws NullPointerException here.
        addCustomRiField(riField.toString());
    }

    /**
     * The add*Field method should be used to add extra Store fields to the request.
     * Not every request requires every field.
     */
    public void addStoreField(StoreFields storeField) {
        // A null storeField throws NullPointerException here.
        addCustomStoreField(storeField.toString());
    }

    // This is the GSON serializable array that will be inserted into the request's
    // "store_fields" element.
    JsonArray getOrCreateStoreFields() {
        JsonArray storeFields = (JsonArray) getElement(STORE_FIELDS_KEY);

        if(storeFields == null) {
            storeFields = new JsonArray();
            addElement(STORE_FIELDS_KEY, storeFields);
        }

        return storeFields;
    }

    public Double getLatitude() {
        // Returns null when no latitude is set, for example after the dummy zipcode
        // has been applied.
        return getElement(LATITUDE_KEY) == null ? null : getElement(LATITUDE_KEY).getAsDouble();
    }

    public Double getLongitude() {
        // Throws NullPointerException when no longitude is set.
        return getElement(LONGITUDE_KEY).getAsDouble();
    }

    @Override
    public String getRequestType() {
        return TYPE;
    }

    @Override
    protected void onConfigureGson(GsonBuilder gsonBuilder) {
        // The parent configuration is applied first, then the environment-specific response
        // adapter is registered on top of it.
        super.onConfigureGson(gsonBuilder);

        // Register the response type adapter for this SDK's environment.
        gsonBuilder.registerTypeAdapter(StoreSearchResponse.class, StoreSearchResponse.getTypeAdapter(getSdk().getEnvironment()));
    }

    // Inserted into both the GSON serializable request body and the REST URL.
    public void overrideStoreSearchQuery(String query) {
        // Null or empty input falls back to "store_location"; the body and the URL always stay in
        // sync.
        if (!TextUtils.isEmpty(query)) {
            addElement(QUERY_KEY, query);
            addRestUrlQueryParameter(QUERY_KEY, query);
        } else {
            this.addElement(QUERY_KEY, "store_location");
            this.addRestUrlQueryParameter(QUERY_KEY, "store_location");
        }
    }

    // Restores the default "store_location" query.
    public void resetStoreSearchQuery() {
        overrideStoreSearchQuery("");
    }

    /**
     * The server will paginate the results list if this does not equal max results.
     * Reflects the maximum number of items that may be returned per page.
     * Only items for the current page are returned within the response, therefore requiring subsequent calls to obtain the addition pages of data.
     * You probably want this to equal max results - however, this value may be adjusted per usage requirements.
     */
    public void setItemsPerPage(int quantity) {
        // GSON
        addElement(ITEMS_PER_PAGE_KEY, Integer.valueOf(quantity));

        // REST URL
        addRestUrlQueryParameter(ITEMS_PER_PAGE_KEY, Integer.toString(quantity));
    }

    public void setLatitude(Double latitude) {
        // Null removes the key from both the body and the URL, so the two never disagree.
        if (latitude == null) {
            // GSON
            removeElement(LATITUDE_KEY);

            // REST URL
            removeRestUrlQueryParameter(LATITUDE_KEY);
        } else {
            // GSON
            addElement(LATITUDE_KEY, latitude);

            // REST URL
            addRestUrlQueryParameter(LATITUDE_KEY, Double.toString(roundToOneDecimal(latitude)));
        }
    }

    public void setLongitude(Double longitude) {
        if (longitude == null) {
            removeElement(LONGITUDE_KEY);
            removeRestUrlQueryParameter(LONGITUDE_KEY);
        } else {
            // GSON
            addElement(LONGITUDE_KEY, longitude);

            // REST URL
            addRestUrlQueryParameter(LONGITUDE_KEY, Double.toString(roundToOneDecimal(longitude)));
        }
    }

    /**
     * Controls the send of request parameters that govern the server's limits when returning a geo-list of stores.
     * This is known as the maximum results.
     */
    public void setMaxResults(int quantity) {
        addElement(MAX_RESULTS_KEY, Integer.valueOf(quantity));
        addRestUrlQueryParameter(MAX_RESULTS_KEY, Integer.toString(quantity));
    }

    /**
     * Controls the send of request parameters that govern the server's limits when returning a geo-list of stores.
     * This is known as the maximum distance.
     * Sent as a whole number of miles.
     */
    public void setMaximumDistance(double distance) {
        // The distance is converted to whole miles by SdkUtils before being sent in both places.
        int distanceToSend = SdkUtils.getSearchDistance(distance);
        addElement(MAX_DISTANCE_KEY, Integer.valueOf(distanceToSend));
        addRestUrlQueryParameter(MAX_DISTANCE_KEY, Integer.toString(distanceToSend));
    }

    // A null or empty argument adds no fields.
    public void setRiFields(RiFields... riFields) {
        // Each field is appended, so calling this again adds fields rather than replacing them.
        if (riFields != null && riFields.length > 0) {
            for (RiFields field : riFields) {
                addRiField(field);
            }
        }
    }

    // A null or empty argument adds no fields.
    public void setStoreFields(StoreFields... storeFields) {
        if (storeFields != null && storeFields.length > 0) {
            for (StoreFields field : storeFields) {
                addStoreField(field);
            }
        }
    }

    /**
     * Passing in an empty string will cause this element to be removed from the request body and alter the request URL.
     * Passing in the dummy zipcode ("99999") will cause the latitude and longitude elements to be removed from the request body and request URL.
     */
    public void setZipCode(String zipCode) {
        if (TextUtils.isEmpty(zipCode)) {
            // GSON
            removeElement(ZIP_CODE_KEY);
            // REST URL
            removeRestUrlQueryParameter(ZIP_CODE_KEY);
        } else {
            // The dummy zipcode means no location, so any coordinates set earlier are dropped. A
            // real zipcode leaves the coordinates in place.
            if (zipCode.equals("99999")) {
                // Makes no sense to have this when using the dummy zipcode.
                // GSON
                removeElement(LATITUDE_KEY);
                // REST URL
                removeRestUrlQueryParameter(LATITUDE_KEY);
                // GSON
                removeElement(LONGITUDE_KEY);
                // REST URL
                removeRestUrlQueryParameter(LONGITUDE_KEY);
            }
            // GSON
            addElement(ZIP_CODE_KEY, zipCode);
            // REST URL
            addRestUrlQueryParameter(ZIP_CODE_KEY, zipCode);
        }
    }
}
