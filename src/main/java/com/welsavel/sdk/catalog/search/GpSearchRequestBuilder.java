/*
 * Collects search parameters through setters and turns them into a GpSearchRequest on the "search"
 * path. build() first resolves location in validateLocation and truncates the coordinates to
 * latLonPrecision decimal places. It then joins the filter inputs into one string and writes the
 * parameters either as query parameters (GET) or as body elements (any other method type). Every
 * build ends by resetting all per-request fields to the default* values, so the builder must be
 * configured again before the next build. The defaults and the precision survive that reset.
 * build, validateLocation and most setters are synchronized on the builder.
 */
package com.welsavel.sdk.catalog.search;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.catalog.GdkSearchServices;
import com.welsavel.sdk.catalog.search.SearchFilters.FiltersToApply;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpRequest.MethodType;

import java.math.BigDecimal;

public class GpSearchRequestBuilder<R extends GpSearch.ResponseApi> {

    /**
     * Source of the device location; validateLocation consults it only when latitude and longitude
     * are not both set.
     */
    protected final GdkSearchServices gdkSrvc;
    protected final WelsavelSdk gdk;

    protected int maxResults;
    protected int itemsPerPage;
    protected int offset;
    protected int maxDist;
    /**
     * Decimal places kept when build truncates the coordinates; setFieldsToDefault does not reset
     * it and it starts at 0, so unless set, 37.78 becomes 37.0.
     */
    protected int latLonPrecision;

    protected Integer maxInstances;
    protected MethodType methodType = MethodType.GET;

    protected String query;
    protected String userQuery;
    protected String zipCode;
    protected String[] keywordFilters;

    protected Double latitude;
    protected Double longitude;

    /**
     * Set by the caller, or by validateLocation when no coordinates can be found; when no zip code
     * is set it makes validateLocation substitute "99999".
     */
    protected boolean isOnlineSearch;

    protected GpCallbackApi<R> callback;

    /**
     * When both this and filtersToApply are set, only this one is sent as a parameter, though
     * buildFilters includes both.
     */
    protected JsonObject risFilter;

    protected FiltersToApply filtersToApply;
    protected JsonObject priceFilter;

    /**
     * Defaults applied by setFieldsToDefault at construction and restored after each build.
     */
    protected int defaultItemsPerPage = 100;
    protected int defaultMaxResults = 100;
    protected int defaultOffset = 0;
    protected int defaultMaxDist = 10000;
    protected Integer defaultMaxInstances = null;
    protected MethodType defaultMethodType = MethodType.GET;

    /**
     * Serializes the keyword array and FiltersToApply into JSON strings; a default Gson like this
     * one leaves out null fields.
     */
    protected Gson gson = new Gson();

    /**
     * Creates a separate GdkSearchServices for the SDK instance; use the two-argument constructor
     * to supply an existing one.
     */
    public GpSearchRequestBuilder(WelsavelSdk gdk) {
        this(gdk, new GdkSearchServices(gdk));
    }

    /**
     * Called by build with the truncated coordinates. A set zip code replaces the coordinates, and
     * after validateLocation an empty zip code means the coordinates came from the setters or the
     * location service. Numbers are sent as decimal strings, and arrays or objects as JSON text.
     */
    protected void buildAsGetRequest(GpSearchRequest<R> request, Double lat, Double lon) {

        if (TextUtils.isEmpty(zipCode)) {
            request.addQueryParameter("latitude", lat.toString());
            request.addQueryParameter("longitude", lon.toString());
        } else {
            request.addQueryParameter("zipcode", zipCode);
        }

        request.addQueryParameter("query", query);
        request.addQueryParameter("offset", Integer.toString(offset));
        request.addQueryParameter("items_per_page", Integer.toString(itemsPerPage));
        request.addQueryParameter("max_dist", Integer.toString(maxDist));

        if (maxInstances != null) {
            request.addQueryParameter("max_instances", maxInstances.toString());
        }

        // For keywords {"red","wool"} this sends ["red","wool"] as a single parameter value.
        if (keywordFilters != null && keywordFilters.length > 0) {
            String json = gson.toJson(keywordFilters);
            request.addQueryParameter("keyword_filter", json);
        }

        if (!TextUtils.isEmpty(userQuery)) {
            request.addQueryParameter("user_query", userQuery);
        }

        // ris_filter takes precedence; the filtering parameter is sent only when no ris filter is
        // set.
        if (risFilter != null) {
            request.addQueryParameter("ris_filter", risFilter.toString());
        } else if (filtersToApply != null) {
            request.addQueryParameter("filtering", gson.toJson(filtersToApply));
        }

        // After setPriceRange(10, 50) this sends {"price":[10,50]}.
        if (priceFilter != null) {
            request.addQueryParameter("range_filters", priceFilter.toString());
        }
    }

    /**
     * Body counterpart of buildAsGetRequest: values keep their Java types instead of being turned
     * into strings. No coordinates are added, so a missing zip code is sent as the literal
     * "USEGPS".
     */
    protected void buildAsPostRequest(GpSearchRequest<R> request) {

        if (TextUtils.isEmpty(zipCode)) {
            request.addElement("zipcode", "USEGPS");
        } else {
            request.addElement("zipcode", zipCode);
        }

        request.addElement("query", query);
        request.addElement("offset", offset);
        request.addElement("items_per_page", itemsPerPage);
        request.addElement("max_dist", maxDist);

        if (maxInstances != null) {
            request.addElement("max_instances", maxInstances);
        }

        if (keywordFilters != null && keywordFilters.length > 0) {
            request.addElement("keyword_filter", keywordFilters);
        }

        if (!TextUtils.isEmpty(userQuery)) {
            request.addElement("user_query", userQuery);
        }

        if (risFilter != null) {
            request.addElement("ris_filter", risFilter);
        } else if (filtersToApply != null) {
            // ris_filter and range_filters are added as JsonObject values, but the filtering
            // element is added as a JSON string.
            request.addElement("filtering", gson.toJson(filtersToApply));
        }

        if (priceFilter != null) {
            request.addElement("range_filters", priceFilter);
        }
    }


    /**
     * Applies the default values at once, so a fresh builder starts in the same state as one that
     * has just built.
     */
    public GpSearchRequestBuilder(final WelsavelSdk gdk, final GdkSearchServices gdkSrvc) {
        this.gdk = gdk;
        this.gdkSrvc = gdkSrvc;
        setFieldsToDefault();
    }

    /**
     * Returns a new builder with this one's defaults and precision but none of its pending
     * per-request values. The second setFieldsToDefault is needed because the constructor applied
     * the class defaults before the copied ones were assigned. The clone also gets its own
     * GdkSearchServices through the one-argument constructor.
     */
    public GpSearchRequestBuilder buildClone() {
        GpSearchRequestBuilder clone = new GpSearchRequestBuilder(gdk);
        clone.defaultItemsPerPage = defaultItemsPerPage;
        clone.defaultMaxResults = defaultMaxResults;
        clone.defaultOffset = defaultOffset;
        clone.defaultMaxDist = defaultMaxDist;
        clone.defaultMaxInstances = defaultMaxInstances;
        clone.defaultMethodType = defaultMethodType;
        clone.latLonPrecision = latLonPrecision;

        clone.setFieldsToDefault();
        return clone;
    }

    /**
     * Concatenates the filter inputs with no separator: keywords {"a"} plus user query "shoes"
     * give ["a"]shoes, and an empty string results when none is set. The result becomes the
     * request's filters field and is not sent as a parameter.
     */
    protected String buildFilters() {

        StringBuilder sb = new StringBuilder();

        if (keywordFilters != null && keywordFilters.length > 0) {
            sb.append(gson.toJson(keywordFilters));
        }

        if (!TextUtils.isEmpty(userQuery)) {
            sb.append(userQuery);
        }

        if (risFilter != null) {
            sb.append(risFilter.toString());
        }

        if (filtersToApply != null) {
            sb.append(gson.toJson(filtersToApply));
        }

        if (priceFilter != null) {
            sb.append(priceFilter.toString());
        }

        return sb.toString();
    }

    /**
     * validateLocation must run first because it guarantees non-null coordinates, which the
     * BigDecimal conversion needs since unboxing null throws. If the query is empty, the
     * GpSearchRequest constructor throws IllegalArgumentException before the reset, so the pending
     * fields stay set. The request itself receives the untruncated coordinates; only the GET
     * branch uses the truncated ones.
     */
    public synchronized GpSearchRequest<R> build() {


        //perform validation and next steps
        validateLocation();


        // truncate the lat & lng according to the precision parameter
        Double lat = new BigDecimal(latitude).setScale(this.latLonPrecision, BigDecimal.ROUND_DOWN).doubleValue();
        // ROUND_DOWN cuts toward zero: with precision 2, -122.41987 becomes -122.41 and 37.78912
        // becomes 37.78, while the -1 placeholder stays -1.0.
        Double lon = new BigDecimal(longitude).setScale(this.latLonPrecision, BigDecimal.ROUND_DOWN).doubleValue();

        //build the filter parameter
        String filters = buildFilters();

        //now create the GpSearch.Request using all the provided parameters and the default ones.
        GpSearchRequest<R> request = new GpSearchRequest<R>(gdk, "search", callback,
                query, maxResults, itemsPerPage,
                offset, maxDist, maxInstances,
                latitude, longitude, zipCode, filters);

        request.setMethodType(methodType);

        // Any method type other than GET, including null, takes the body branch.
        if (methodType == MethodType.GET) {
            buildAsGetRequest(request, lat, lon);
        } else {
            buildAsPostRequest(request);
        }

        //reset the field values
        setFieldsToDefault();

        // Every per-request field is now reset, so building again without calling setQuery fails
        // in the request constructor.
        return request;
    }

    /**
     * Resolves location by changing the builder's own fields. With no coordinates, no zip code and
     * no service location, latitude and longitude become -1, isOnlineSearch becomes true and
     * zipCode becomes "99999". An explicit pair plus a zip code gives -1 coordinates and leaves
     * the zip code unchanged.
     */
    protected synchronized void validateLocation() {


        // Only a complete pair counts here; if just one of latitude or longitude is set, the
        // location service is tried instead and may replace both.
        if (latitude != null && longitude != null) {

            if (!TextUtils.isEmpty(zipCode)) {
                //to use the zip set the lat & lon to -1
                latitude = -1d;
                longitude = -1d;
            }
        } else if (gdkSrvc.hasLocation()) { //try to use the location service as a last resort
            latitude = gdkSrvc.getLatitude();
            longitude = gdkSrvc.getLongitude();
        }

        if (latitude == null || longitude == null) {
            //in this case, we will search the GpSearch USEGPS list and set the lat and lon to -1
            latitude = -1d;
            longitude = -1d;
            isOnlineSearch = true;
        }


        if (!TextUtils.isEmpty(zipCode)) { //always use the zip, if valid, when using all locations
            latitude = -1d;
            longitude = -1d;
        } else if (isOnlineSearch) {
            // This makes the GET branch send zipcode instead of coordinates, and the body branch
            // send "99999" instead of "USEGPS".
            zipCode = "99999"; //search the USEGPS live list
        }
    }


    /**
     * <code>keywordFilters</code> a set of keywords used to filter the results
     */
    public synchronized void setKeywordFilters(String[] keywordFilters) {
        this.keywordFilters = keywordFilters;
    }

    /**
     * <code>userQuery</code> a user query string
     */
    public synchronized void setUserQuery(String userQuery) {
        this.userQuery = userQuery;
    }


    /**
     * <code>maxResults</code> the maximum number of search results to return
     */
    public synchronized void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * <code>itemsPerPage</code> the number of search results per page, used for page forward/back/jump
     */
    public synchronized void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    /**
     * <code>offset</code> the offset within the search results which determines the start
     * item to return
     */
    public synchronized void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * <code>query</code> This query string represents the search criteria the user
     * entered into the app
     */
    public synchronized void setQuery(String query) {
        this.query = query;
    }

    /**
     * <code>latitude</code> the latitude of the search location, if zipCode is not supplied
     */
    public synchronized void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * <code>longitude</code> the longitude of the search location, if zipCode is not supplied
     */
    public synchronized void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * <code>isOnlineSearch</code> whether the search is an online search
     */
    public synchronized void setOnlineSearch(boolean isOnlineSearch){
        this.isOnlineSearch = isOnlineSearch;
    }
    /**
     * <code>zipCode</code> the zip code of the search location, if lat/lon is not supplied
     */
    public synchronized void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * <code>maxDist</code> the maximum distance for retrieving search items (marts, etc,)
     */
    public synchronized void setMaxDist(int maxDist) {
        this.maxDist = maxDist;
    }

    /**
     * <code>maxInstances</code> the maximum number of store instances returned per store
     */
    public synchronized void setMaxInstances(Integer maxInstances) {
        this.maxInstances = maxInstances;
    }

    /**
     * Only the reference is stored and Gson serializes it at build time, so changes made to the
     * object before build are included.
     */
    public void setFilter(FiltersToApply filtersToApply) {
        this.filtersToApply = filtersToApply;
    }

    public void setRisFilter(JsonObject risFilter) {
        this.risFilter = risFilter;
    }

    /**
     * Replaces any earlier range with a new {"price":[min,max]} object; the two values are stored
     * in the order given.
     */
    public void setPriceRange(int min, int max) {
        JsonArray arr = new JsonArray();
        arr.add(new JsonPrimitive(min));
        arr.add(new JsonPrimitive(max));

        priceFilter = new JsonObject();
        priceFilter.add("price", arr);

    }


    /**
     * GET selects query parameters in build and any other value selects body elements; the method
     * type is reset to the default after each build.
     */
    public void setMethodType(MethodType method) {

        this.methodType = method;
    }


    /**
     * Cleared after every build, so it must be set again for each request.
     */
    public void setCallback(GpCallbackApi<R> callback) {
        this.callback = callback;
    }

    /**
     * Converts a 1-based page number into an offset using the current itemsPerPage, so
     * setItemsPerPage must be called first. With 20 items per page, page 3 gives offset 40; page 0
     * or below gives 0.
     */
    public void setCurrentPage(final int currentPage) {
        this.offset = itemsPerPage * (currentPage > 0 ? currentPage - 1 : 0);
    }


    /**
     * Resets every per-request field, including location, query, callback and all filters, but
     * leaves latLonPrecision and the default* values as they are. The constructor calls it, and so
     * does the end of each build.
     */
    public synchronized void setFieldsToDefault() {
        maxResults = getDefaultMaxResults();
        itemsPerPage = getDefaultItemsPerPage();
        offset = getDefaultOffset();
        maxDist = getDefaultMaxDist();
        maxInstances = getDefaultMaxInstances();
        methodType = getDefaultMethodType();
        isOnlineSearch = false;

        latitude = null;
        longitude = null;
        query = null;
        callback = null;

        userQuery = null;
        keywordFilters = null;
        zipCode = null;
        risFilter = null;
        filtersToApply = null;
        priceFilter = null;

    }

    public synchronized int getLatLonPrecision() {
        return latLonPrecision;
    }

    /**
     * Used as the BigDecimal scale; a negative value truncates to tens and above, so -1 turns
     * 37.78 into 30.0.
     */
    public synchronized void setLatLonPrecision(int latLonPrecision) {
        this.latLonPrecision = latLonPrecision;
    }

    public synchronized int getDefaultItemsPerPage() {
        return defaultItemsPerPage;
    }

    /**
     * A changed default takes effect at the next reset, after a build or an explicit
     * setFieldsToDefault call; it does not change the current field.
     */
    public synchronized void setDefaultItemsPerPage(int defaultItemsPerPage) {
        this.defaultItemsPerPage = defaultItemsPerPage;
    }

    public synchronized int getDefaultMaxResults() {
        return defaultMaxResults;
    }

    public synchronized void setDefaultMaxResults(int defaultMaxResults) {
        this.defaultMaxResults = defaultMaxResults;
    }

    public synchronized int getDefaultOffset() {
        return defaultOffset;
    }

    public synchronized void setDefaultOffset(int defaultOffset) {
        this.defaultOffset = defaultOffset;
    }

    public synchronized int getDefaultMaxDist() {
        return defaultMaxDist;
    }

    public synchronized void setDefaultMaxDist(int defaultMaxDist) {
        this.defaultMaxDist = defaultMaxDist;
    }

    public synchronized Integer getDefaultMaxInstances() {
        return defaultMaxInstances;
    }

    public synchronized void setDefaultMaxInstances(Integer defaultMaxInstances) {
        this.defaultMaxInstances = defaultMaxInstances;
    }

    public synchronized MethodType getDefaultMethodType() {
        return defaultMethodType;
    }

    public synchronized void setDefaultMethodType(MethodType defaultMethodType) {
        this.defaultMethodType = defaultMethodType;
    }

}
