/*
 * Builds a "search" request over the product catalog, with GET preferred. Most parameters are
 * written both as body elements and as REST query parameters. Every public constructor ends in the
 * protected ten-argument one, which chooses coordinates or the zipcode "99999" and then sets the
 * query, distance, counts and page offset; the zipcode and useLastKnown overloads adjust the
 * location afterwards. setLatitude, setLongitude and setZipcode keep the zipcode and the
 * coordinate pair from being sent together. equals and hashCode both derive from one string built
 * from the search elements and then hashed, so requests with the same query, paging, rounded
 * location, distance, filters and HTTP method compare equal.
 */
package com.welsavel.sdk.catalog.request.product.search;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.welsavel.sdk.catalog.request.product.BaseProductRequest;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.sdk.network.model.HttpMethod;
import com.welsavel.sdk.network.request.RiFields;
import com.welsavel.sdk.network.request.StoreFields;

import java.util.Map;

@Deprecated
public class ProductSearchRequest extends BaseProductRequest<ProductSearchResponse> {

    /**
     * Shorthand that asks for page 1, passes maxInstances for both count arguments and does not
     * use the last-known location.
     */
    public ProductSearchRequest(Context context, String searchQuery,
                                double radius, int maxInstances) {
        this(context, searchQuery, radius, maxInstances, false);
    }

    /**
     * Passing 0x01 as the page makes the offset 0. With useLastKnown, the zipcode is swapped for
     * configured coordinates when defaultToSdkLocation finds both.
     */
    public ProductSearchRequest(Context context, String searchQuery,
                                double radius, int maxInstances, boolean useLastKnown) {
        this(context, searchQuery, radius, maxInstances, maxInstances, 0x01,
                null, null);

        if (useLastKnown) {
            defaultToSdkLocation();
        }
    }

    public ProductSearchRequest(Context context, String searchQuery,
                                double radius, int maxInstances, int maxResults,
                                int currentPage) {
        this(context, searchQuery, radius, maxInstances, maxResults,
            currentPage, false);
    }

    public ProductSearchRequest(Context context, String searchQuery,
                                double radius, int maxInstances, int maxResults,
                                int currentPage, boolean useLastKnown) {
        this(context, searchQuery, radius, maxInstances, maxResults,
            currentPage, null, null);

        if (useLastKnown) {
            defaultToSdkLocation();
        }
    }

    /**
     * The delegated constructor first sets "99999"; setZipcode then replaces it with the given
     * zipcode, or with "99999" again when the argument is null or empty.
     */
    public ProductSearchRequest(Context context, String searchQuery,
                                double radius, int maxInstances, int maxResults,
                                int currentPage, String zipcode) {
        this(context, searchQuery, radius, maxInstances, maxResults,
            currentPage, null, null, RiFields.SUPPORTED_FIELDS,
                StoreFields.SUPPORTED_FIELDS);

        setZipcode(TextUtils.isEmpty(zipcode) ? "99999" : zipcode);
    }

    public ProductSearchRequest(Context context, String searchQuery,
                                double radius, int maxInstances, int maxResults,
                                int currentPage, Double latitude, Double longitude) {
        this(context, searchQuery, radius, maxInstances, maxResults,
            currentPage, latitude, longitude, RiFields.SUPPORTED_FIELDS,
                StoreFields.SUPPORTED_FIELDS);
    }

    /**
     * Uses the same zipcode handling as the overload above, with caller-chosen RI fields.
     */
    public ProductSearchRequest(Context context, String searchQuery,
                                String zipcode, double radius, int maxInstances,
                                int maxResults, int currentPage,
                                RiFields... riFields) {
        this(context, searchQuery, radius, maxInstances, maxResults,
            currentPage, null, null, riFields, StoreFields.SUPPORTED_FIELDS);

        setZipcode(TextUtils.isEmpty(zipcode) ? "99999" : zipcode);
    }

    public ProductSearchRequest(Context context, String searchQuery,
                                double radius, int maxInstances, int maxResults,
                                int currentPage, Double latitude, Double longitude,
                                RiFields... riFields) {
        this(context, searchQuery, radius, maxInstances, maxResults,
            currentPage, latitude, longitude, riFields,
            StoreFields.SUPPORTED_FIELDS);
    }

    /**
     * Uses the same zipcode handling, with caller-chosen store fields.
     */
    public ProductSearchRequest(Context context, String searchQuery,
                                String zipcode, double radius, int maxInstances,
                                int maxResults, int currentPage,
                                StoreFields... storeFields) {
        this(context, searchQuery, radius, maxInstances, maxResults,
            currentPage, null, null, RiFields.SUPPORTED_FIELDS, storeFields);

        setZipcode(TextUtils.isEmpty(zipcode) ? "99999" : zipcode);
    }

    public ProductSearchRequest(Context context, String searchQuery,
                                double radius, int maxInstances, int maxResults,
                                int currentPage, Double latitude, Double longitude,
                                StoreFields... storeFields) {
        this(context, searchQuery, radius, maxInstances, maxResults,
            currentPage, latitude, longitude, RiFields.SUPPORTED_FIELDS,
                storeFields);
    }

    protected ProductSearchRequest(Context context, String searchQuery,
                                   double radius, int maxInstances,
                                   int maxResults, int currentPage,
                                   Double latitude, Double longitude,
                                   RiFields[] riFields,
                                   StoreFields[] storeFields) {
        super(context, ProductSearchResponse.class, riFields, storeFields);

        // GET is preferred, and this method's name becomes the last part of the search hash
        // string.
        setPreferredHttpMethod(HttpMethod.GET, true);

        // Both coordinates are needed. If either is missing, setZipcode removes any latitude and
        // longitude elements and sets "99999". If both are present, setLatitude runs first and
        // adds "99999", because longitude is not stored yet; setLongitude then removes it.
        if ((latitude == null) || (longitude == null)) {
            setZipcode("99999");
        } else {
            setLatitude(latitude);
            setLongitude(longitude);
        }

        setSearchQuery(searchQuery);
        setMaximumDistance(radius);
        setMaximumInstances(100);
        setMaxResults(maxInstances);
        setItemsPerPage(maxResults);
        // Runs after setItemsPerPage because the offset reads items_per_page from the body;
        // without it the offset would always be 0.
        setCurrentPage(currentPage);

        // Both are written only to the body, each as 0.
        addElement("features", 0x00);
        addElement("image_sizes", 0x00);
    }

    @Override
    public boolean makeSecureRequest() {
        return true;
    }

    /**
     * Sets latitude and longitude from the SDK configuration and clears the zipcode when both are available,
     * otherwise falls back to the default zipcode.
     *
     * @return true if the receiver is configured with latitude and longitude, or false if using the constant default
     * zipcode constant
     */
    public boolean defaultToSdkLocation() {
        Double latitude = null;
        Double longitude = null;
        boolean result = false;

        if (getConfigManager() != null) {
            latitude = getConfigManager().getLatitude();
            longitude = getConfigManager().getLongitude();
        }

        // Coordinates are applied only when both exist. The trailing setZipcode("") leaves no
        // zipcode in either the body or the query.
        if ((latitude != null) && (longitude != null)) {
            setLatitude((double) latitude);
            setLongitude((double) longitude);
            setZipcode("");
            result = true;
        } else {
            setZipcode("99999");
        }

        return result;
    }

    /**
     * Update the zipcode in the request. A non-empty zipcode replaces latitude and longitude, an empty one removes
     * the zipcode.
     *
     * @param zipcode The desired zipcode.
     */
    public void setZipcode(String zipcode) {
        // Only the latitude and longitude elements are removed, so hasCoordinates is false
        // afterwards, and a later call to setLatitude alone writes "99999" again.
        if (TextUtils.isEmpty(zipcode)) {
            removeElement("zipcode");
            removeRestUrlQueryParameter("zipcode");
        } else {
            removeElement("latitude");
            removeElement("longitude");
            addElement("zipcode", zipcode);
        }
    }

    /**
     * This and the next two setters write each count to the body and to the query as the same
     * decimal number.
     */
    public void setMaximumInstances(int maxInstances) {
        addElement("max_instances", maxInstances);
        addRestUrlQueryParameter("max_instances",
            Integer.toString(maxInstances));
    }

    public void setMaxResults(int maxResults) {
        addElement("max_results", maxResults);
        addRestUrlQueryParameter("max_results",
            Integer.toString(maxResults));
    }

    public void setItemsPerPage(int maxInstances) {
        addElement("items_per_page", maxInstances);
        addRestUrlQueryParameter("items_per_page",
            Integer.toString(maxInstances));
    }

    /**
     * Returns 0 when items_per_page was never set; setCurrentPage multiplies by this value.
     */
    int getItemsPerPage() {
        JsonElement itemsPerPage = getElement("items_per_page");
        return (itemsPerPage != null)
               ? itemsPerPage.getAsInt() : 0;
    }

    /**
     * Pages are 1-based: page 3 with 20 items per page gives (3-1)*20 = 40. Page 0 or any negative
     * page gives offset 0.
     */
    public void setCurrentPage(int currentPage) {
        int page = currentPage > 0 ? currentPage - 1 : 0;
        int offset = getItemsPerPage() * page;

        addElement("offset", offset);
        addRestUrlQueryParameter("offset", Integer.toString(offset));
    }

    /**
     * The value is stored as given; computeSearchHash skips a query element that is missing or
     * JSON null.
     */
    public void setSearchQuery(String searchQuery) {
        addElement("query", searchQuery);
        addRestUrlQueryParameter("query", searchQuery);
    }

    /**
     * The body and the URL both get the full double. If both coordinates are then present the
     * zipcode is removed; otherwise the placeholder is set. So setting latitude before longitude
     * briefly adds the placeholder.
     */
    public void setLatitude(Double latitude) {
        // A null latitude removes the coordinate, so hasCoordinates fails and "99999" is written
        // to both the body and the query.
        if (latitude == null) {
            removeElement("latitude");
            removeRestUrlQueryParameter("latitude");
        } else {
            addElement("latitude", latitude);
            addRestUrlQueryParameter("latitude", Double.toString(latitude));
        }

        if (hasCoordinates()) {
            setZipcode("");
        } else {
            addElement("zipcode", "99999");
            addRestUrlQueryParameter("zipcode", "99999");
        }
    }

    /**
     * Reads the stored coordinate back as a double, or null when it is absent; hasCoordinates
     * requires both readers to return a value.
     */
    Double getLatitude2() {
        JsonElement latitude = getElement("latitude");
        return (latitude != null) ? latitude.getAsDouble() : null;
    }

    public void setLongitude(Double longitude) {
        if (longitude == null) {
            removeElement("longitude");
            removeRestUrlQueryParameter("longitude");
        } else {
            addElement("longitude", longitude);
            addRestUrlQueryParameter("longitude", Double.toString(longitude));
        }

        if (hasCoordinates()) {
            setZipcode("");
        } else {
            addElement("zipcode", "99999");
            addRestUrlQueryParameter("zipcode", "99999");
        }
    }

    Double getLongitude2() {
        JsonElement longitude = getElement("longitude");
        return (longitude != null) ? longitude.getAsDouble() : null;
    }

    boolean hasCoordinates() {
        return (getLatitude2() != null) && (getLongitude2() != null);
    }

    /**
     * A null or empty argument returns early, leaving any keys stored by an earlier call in place.
     */
    public void setFilterKeys(String... filterKeys) {
        if ((filterKeys == null) || (filterKeys.length == 0)) {
            return;
        }

        addElement("ris_filter_keys", filterKeys);
    }

    /**
     * Unlike setFilterKeys, there is no empty check: a null or empty map goes straight to
     * addElement.
     */
    public void setFilters(Map<String, Object> filters) {
        addElement("ris_filter", filters);
    }

    /**
     * The range goes only into the body, e.g. setPriceRange(10, 50) yields range_filters
     * {"price":[10,50]}. min and max are not checked or ordered.
     */
    public void setPriceRange(int min, int max) {
        JsonArray priceRange = new JsonArray();
        priceRange.add(new JsonPrimitive(min));
        priceRange.add(new JsonPrimitive(max));

        JsonObject rangeFilters = new JsonObject();
        rangeFilters.add("price", priceRange);

        addElement("range_filters", rangeFilters);
    }

    @Override
    public String getRequestType() {
        return "search";
    }

    @Override
    protected void onConfigureGson(GsonBuilder gsonBuilder) {
        super.onConfigureGson(gsonBuilder);

        gsonBuilder.registerTypeAdapter(Product.class,
                Product.getTypeAdapter());
        gsonBuilder.registerTypeAdapter(Product.Child.class,
                Product.Child.getTypeAdapter());
        gsonBuilder.registerTypeAdapter(ProductSearchResponse.class,
                ProductSearchResponse.getTypeAdapter());
    }

    /**
     * Equality requires the same runtime class, so a subclass instance never equals a
     * ProductSearchRequest, and then equal search keys.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (this == o) {
            result = true;
        } else if ((o == null) || (getClass() != o.getClass())) {
            result = false;
        } else {
            ProductSearchRequest that = (ProductSearchRequest)o;

            result = getSearchKey() == that.getSearchKey();
        }

        return result;
    }

    @Override
    public int hashCode() {
        return buildHashCode(this);
    }

    /**
     * Returns the same value computeSearchHash gives, which keeps equals and hashCode consistent.
     */
    long getSearchKey() {
        return computeSearchHash(this);
    }

    /**
     * Folds 64 bits to 32 in the same way as Long.hashCode. The input is a sign-extended String
     * hash, so a non-negative hash comes back unchanged and a negative one comes back as its
     * bitwise complement, e.g. -1 becomes 0.
     */
    public static int buildHashCode(ProductSearchRequest request) {
        long searchHash = computeSearchHash(request);

        return (int)(searchHash ^ (searchHash >>> 32));
    }

    /**
     * Concatenates the chosen elements without separators and returns String.hashCode widened to
     * long. items_per_page, offset, max_dist and max_instances are read without null checks; the
     * protected constructor sets all four.
     */
    private static long computeSearchHash(ProductSearchRequest request) {
        String uniqueString = "";
        JsonElement searchQuery = request.getElement("query");
        if ((searchQuery != null) && !searchQuery.isJsonNull()) {
            uniqueString += searchQuery.getAsString();
        }

        JsonElement itemsPerPage = request.getElement("items_per_page");
        uniqueString += itemsPerPage.getAsString();

        JsonElement offset = request.getElement("offset");
        uniqueString += offset.getAsString();

        JsonElement lat = request.getElement("latitude");
        if (lat != null) {
            // Coordinates are rounded to whole degrees before they are appended, e.g. 40.7 becomes
            // 41 and is written as "41.0" because Math.round's long is widened to double. Points
            // that round to the same degrees therefore add the same text.
            uniqueString += Double.toString(Math.round(lat.getAsDouble()));
        }

        JsonElement lng = request.getElement("longitude");
        if (lng != null) {
            uniqueString += Double.toString(Math.round(lng.getAsDouble()));
        }

        JsonElement maxDistance = request.getElement("max_dist");
        uniqueString += maxDistance.getAsString();

        JsonElement risFilterKeys = request.getElement("ris_filter_keys");
        if (risFilterKeys != null) {
            // TextUtils.join appends each JSON element's toString() with no separator between
            // them.
            uniqueString += TextUtils.join("",
                    (risFilterKeys.getAsJsonArray()));
        }

        JsonElement risFilters = request.getElement("ris_filter");
        if (risFilters != null) {
            uniqueString += risFilters.toString();
        }

        JsonElement rangeFilters = request.getElement("range_filters");
        if (rangeFilters != null) {
            uniqueString += rangeFilters.toString();
        }

        JsonElement maxInstances = request.getElement("max_instances");
        uniqueString += maxInstances.getAsString();

        // Ending the string with the HTTP method name means the same search under different
        // methods builds different strings.
        uniqueString += request.getPreferredHttpMethod().name();

        return uniqueString.hashCode();
    }
}
