package com.welsavel.sdk.catalog;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.GpConfigService;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.catalog.request.category.CategoriesRequest;
import com.welsavel.sdk.catalog.request.category.CategoriesResponse;
import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.sdk.catalog.request.product.search.ProductSearchRequest;
import com.welsavel.sdk.catalog.request.product.search.ProductSearchResponse;
import com.welsavel.sdk.catalog.search.BaseSearchResponseParser;
import com.welsavel.sdk.catalog.search.GpBrowseRequestBuilder;
import com.welsavel.sdk.catalog.search.GpRetrieveProductRequestBuilder;
import com.welsavel.sdk.catalog.search.GpSearch;
import com.welsavel.sdk.catalog.search.GpSearchRequest;
import com.welsavel.sdk.catalog.search.GpSearchRequestBuilder;
import com.welsavel.sdk.catalog.search.SearchFilters;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Entry point for catalog searches, product lookups and browsing. Searches go through the prefetch
 * cache and queue, while product and browse requests go straight to the network.
 */
public class CatalogManager extends SdkFeature<Void> {

    public static final double DEFAULT_SEARCH_RADIUS = 25;

    private final Object lock = new Object();
    private String preCacheZipCode = "";
    /**
     * Null until a precision is first applied. Config updates use the null state to decide whether
     * the RequestCache value may still overwrite it.
     */
    Integer latLonPrecision = null;

    private boolean cachingEnabled;

    /**
     * The other builders are created in onSdkSet because they need the SDK instance. This one is
     * built without the SDK and gets it at build time.
     */
    GpBrowseRequestBuilder browseRequestBuilder = new GpBrowseRequestBuilder<>();
    GpSearch.ResponseParser<? extends GpSearch.ResponseApi> searchResponseParser = null;
    GpRetrieveProductRequestBuilder retrieveProductRequestBuilder = null;
    GpSearchRequestBuilder searchRequestBuilder = null;
    CatalogConfig config = null;

    public CatalogManager(){
        this(true);
    }

    public CatalogManager(boolean cachingEnabled) {
        this.cachingEnabled = cachingEnabled;
    }

    @Override
    public void onSdkSet() {
        // Builders or a parser installed through the setters before the SDK was attached are kept,
        // not replaced.
        if(searchRequestBuilder == null) {
            searchRequestBuilder = new GpSearchRequestBuilder(getSdk());
        }
        if(retrieveProductRequestBuilder == null) {
            retrieveProductRequestBuilder = new GpRetrieveProductRequestBuilder(getSdk());
        }
        if(searchResponseParser == null) {
            searchResponseParser = new BaseSearchResponseParser(getSdk().getEnvironment());
        }
    }

    @Override
    protected void onContextSet() {
        PreFetchManager.ensureInstance();
    }

    @Override
    protected boolean onPreExecute() {
        return true;
    }

    protected static void ensureInstance(){
        if (WelsavelSdk.getSdkFeature(CatalogManager.class) == null) {
            throw new IllegalStateException("Must start SDK Catalog Feature with WelsavelSdk.with() first.");
        }
    }

    @Deprecated
    public static CatalogManager getInstance(){
        ensureInstance();
        return WelsavelSdk.getSdkFeature(CatalogManager.class);
    }

    @Override
    protected Void doInBackground() {
        return null; //The Catalog Manager doesn't need any initialization calls
    }

    @Override
    public void onGpConfigUpdate(JsonObject configUpdate) {
        // Prefetching is initialised again before any cache settings below are applied.
        PreFetchManager.ensureInstance();
        //Read the lat/lon precision from the general config
        JsonObject catalogSettings = GsonParserUtils.getAsJsonObject(configUpdate, "config", null);
        if(catalogSettings != null && catalogSettings.has("search_lat_lon_precision")) {
            String latLonPrecision = GsonParserUtils.getAsString(catalogSettings,"search_lat_lon_precision");
            if(!TextUtils.isEmpty(latLonPrecision)) {
                setLatLonPrecision(Integer.valueOf(latLonPrecision),false);
            }
        }

        //Try to get the Catalog Config
        JsonObject catalogConfig = GsonParserUtils.getAsJsonObject(configUpdate, "RequestCache", null);
        if (catalogConfig != null) {
            // Reading "RequestCache" replaces the whole config and can turn caching off,
            // overriding the constructor flag.
            config  = new Gson().fromJson(catalogConfig, CatalogConfig.class);
            cachingEnabled = config.getCacheEnabled();
            PreFetchManager instance = PreFetchManager.getInstance();
            instance.setEnabled(config.getPrecacheEnabled());
            instance.setCacheSize(config.getMaxCacheSize());
            instance.setMaxPending(config.getMaxPrecacheQueueSize());
            // The config gives the interval in seconds and the prefetch manager expects
            // milliseconds. For example, 300 becomes 300000.
            instance.setCacheTimeout(TimeUnit.SECONDS.toMillis(config.getCacheTimeInterval()));
            instance.setThreadCount(config.getMaxConcurrentPrecacheOperations());
            // With overwriteFlag true, this only applies when no precision is set yet. The getter
            // returns 0 for a missing value, so an absent key still sets precision 0.
            setLatLonPrecision(config.getSearchLatLonPrecision(), true);
            setPreCacheZipCode(config.getPrecacheZipcode());

            Integer itemsPerPage = config.getPrecacheItemsPerPage();

            // The default page size changes only when the config holds a value. A missing key
            // leaves the builder's current default.
            if(itemsPerPage != null) {
                searchRequestBuilder.setDefaultItemsPerPage(itemsPerPage);
            }
        }
    }

    @Override
    public String getIdentifier() {
        return "com.welsavel.sdk:sdk-android-catalog";
    }

    @Override
    public String getVersion() {
        return "4.6.5";
    }

    @Override
    public GpConfigService.Settings getDefaultSettings() {
        return DEFAULT_SETTINGS;
    }

    public String getPreCacheZipCode() {
        // The zip code can be read from search threads while a config update writes it, so both
        // sides take the same lock.
        synchronized (lock) {
            return preCacheZipCode;
        }
    }

    void setPreCacheZipCode(String value) {
        synchronized (lock) {
            preCacheZipCode = value;
        }
    }

    public boolean isCachingEnabled() {
        return cachingEnabled;
    }

    public GpSearch.ResponseApi getCachedSearchResponse(GpSearchRequest request){
        // The cache is keyed by the request's hashCode, so two requests with equal hashes share
        // one cached response.
        return PreFetchManager.getInstance().responseCache.get(request.hashCode());
    }

    public void clearProductSearchCache(){
        PreFetchManager.getInstance().responseCache.evictAll();
    }

    protected void setLatLonPrecision(int latLonPrecision, boolean overwriteFlag) {
        // If overwriteFlag is false, the new value always replaces the old one. If it is true, the
        // value is applied only when nothing is set yet. Either way the builder is kept in step
        // with the field.
        if(!overwriteFlag || this.latLonPrecision == null) {
            this.latLonPrecision = latLonPrecision;
            searchRequestBuilder.setLatLonPrecision(this.latLonPrecision);
        }
    }

    public void setGpSearchResponseParser(GpSearch.ResponseParser<? extends GpSearch.ResponseApi> responseParser) {
        // A null parser is ignored, so some parser always stays in place once one has been set.
        if(responseParser != null) {
            this.searchResponseParser = responseParser;
        }
    }

    public GpSearch.ResponseParser<? extends GpSearch.ResponseApi> getSearchResponseParser() {
        return searchResponseParser;
    }

    public void setSearchRequestBuilder(GpSearchRequestBuilder requestBuilder) {
        searchRequestBuilder = requestBuilder;
        // A replacement builder inherits the precision that is already set, so a swap does not
        // lose it.
        if(latLonPrecision != null) {
            searchRequestBuilder.setLatLonPrecision(latLonPrecision);
        }
    }

    public GpSearchRequestBuilder getSearchRequestBuilder() {
        // Callers get a clone, so changes they make never touch the shared defaults.
        return searchRequestBuilder.buildClone();
    }

    public void setRetrieveProductRequestBuilder(GpRetrieveProductRequestBuilder requestBuilder) {
        retrieveProductRequestBuilder = requestBuilder;
    }

    public void setBrowseRequestBuilder(GpBrowseRequestBuilder requestBuilder) {
        browseRequestBuilder = requestBuilder;
    }

    public void setDefaultItemsPerPage(int itemsPerPage) {
        searchRequestBuilder.setDefaultItemsPerPage(itemsPerPage);
    }

    public void setDefaultMaxResults(int maxResults) {
        searchRequestBuilder.setDefaultMaxResults(maxResults);
    }

    public void setDefaultOffset(int offset) {
        searchRequestBuilder.setDefaultOffset(offset);
    }

    public void setDefaultMaxDist(int maxDist) {
        searchRequestBuilder.setDefaultMaxDist(maxDist);
    }

    public void setDefaultMaxInstances(Integer maxInstances) {
        searchRequestBuilder.setDefaultMaxInstances(maxInstances);
    }

    public void setDefaultMethodType(GpRequest.MethodType methodType) {
        searchRequestBuilder.setDefaultMethodType(methodType);
    }

    public <R extends GpSearch.ResponseApi> GpSearchRequest<R> buildWithDefaults(String query) {
        // Works on a clone so the shared builder's defaults stay unchanged. The precache zip code
        // is added only when it is non-empty.
        GpSearchRequestBuilder builderClone = searchRequestBuilder.buildClone();
        builderClone.setFieldsToDefault();
        builderClone.setQuery(query);

        String preCacheZipCode = getPreCacheZipCode();
        if(!TextUtils.isEmpty(preCacheZipCode)) {
            builderClone.setZipCode(preCacheZipCode);
        }

        return builderClone.build();
    }

    /**
     * These overloads pass the shared builder's current defaults into the full findProducts below,
     * which resets to defaults again on a clone.
     */
    public GpSearchRequest<GpSearch.ResponseApi> findProducts(String query, GpCallbackApi<GpSearch.ResponseApi> callback) {
        return findProducts(query
                , searchRequestBuilder.getDefaultMaxResults()
                , searchRequestBuilder.getDefaultItemsPerPage()
                , searchRequestBuilder.getDefaultOffset()
                , searchRequestBuilder.getDefaultMaxDist()
                , searchRequestBuilder.getDefaultMaxInstances()
                , null
                , null
                , null
                , false
                , null
                , null
                , null
                , callback);
    }

    public GpSearchRequest<GpSearch.ResponseApi> findProducts(String query, JsonObject risFilter, GpCallbackApi<GpSearch.ResponseApi> callback) {
        return findProducts(query
                , searchRequestBuilder.getDefaultMaxResults()
                , searchRequestBuilder.getDefaultItemsPerPage()
                , searchRequestBuilder.getDefaultOffset()
                , searchRequestBuilder.getDefaultMaxDist()
                , searchRequestBuilder.getDefaultMaxInstances()
                , null
                , null
                , null
                , false
                , risFilter
                , null
                , null
                , callback);
    }

    public GpSearchRequest<GpSearch.ResponseApi> findProducts(String query, SearchFilters.FiltersToApply filtersApplied, GpCallbackApi<GpSearch.ResponseApi> callback) {
        // Filter-based variants build their own clone and skip the long-form overload.
        GpSearchRequestBuilder builderClone = searchRequestBuilder.buildClone();
        builderClone.setFieldsToDefault();
        builderClone.setQuery(query);
        builderClone.setFilter(filtersApplied);

        return findProductsWithBuilder(query, builderClone, callback);
    }

    public GpSearchRequest<GpSearch.ResponseApi> findProducts(String query, SearchFilters.FiltersToApply filtersApplied, int offset, int minPrice, int maxPrice, GpCallbackApi<GpSearch.ResponseApi> callback) {
        GpSearchRequestBuilder builderClone = searchRequestBuilder.buildClone();

        builderClone.setFieldsToDefault();
        builderClone.setQuery(query);
        builderClone.setOffset(offset);
        builderClone.setFilter(filtersApplied);
        builderClone.setPriceRange(minPrice,maxPrice);

        return findProductsWithBuilder(query, builderClone, callback);
    }

    public GpSearchRequest<GpSearch.ResponseApi> findProducts(String query, JsonObject risFilter, String[] catFilter, int offset, int minPrice, int maxPrice, GpCallbackApi<GpSearch.ResponseApi> callback) {
        GpSearchRequestBuilder builderClone = searchRequestBuilder.buildClone();

        builderClone.setFieldsToDefault();
        builderClone.setQuery(query);
        builderClone.setOffset(offset);
        builderClone.setRisFilter(risFilter);
        builderClone.setKeywordFilters(catFilter);
        builderClone.setPriceRange(minPrice,maxPrice);

        return findProductsWithBuilder(query, builderClone, callback);
    }

    public GpSearchRequest<GpSearch.ResponseApi> findProducts(String query, int maxDist, int maxResults, JsonObject filter, int itemsPerPage, int offset, GpCallbackApi<GpSearch.ResponseApi> callback) {
        return findProducts(query, maxResults
                , itemsPerPage
                , offset
                , maxDist
                , searchRequestBuilder.getDefaultMaxInstances()
                , null
                , null
                , null
                , false
                , filter
                , null
                , null
                , callback);
    }

    public GpSearchRequest<GpSearch.ResponseApi> findProducts(String query, boolean onlineSearch, GpCallbackApi<GpSearch.ResponseApi> callback) {
        return findProducts(query
                , searchRequestBuilder.getDefaultMaxResults()
                , searchRequestBuilder.getDefaultItemsPerPage()
                , searchRequestBuilder.getDefaultOffset()
                , searchRequestBuilder.getDefaultMaxDist()
                , searchRequestBuilder.getDefaultMaxInstances()
                , null
                , null
                , null
                , onlineSearch
                , null
                , null
                , null
                , callback);
    }

    public GpSearchRequest<GpSearch.ResponseApi> findProducts(String query, String zipCode, GpCallbackApi<GpSearch.ResponseApi> callback) {
        return findProducts(query
                , searchRequestBuilder.getDefaultMaxResults()
                , searchRequestBuilder.getDefaultItemsPerPage()
                , searchRequestBuilder.getDefaultOffset()
                , searchRequestBuilder.getDefaultMaxDist()
                , searchRequestBuilder.getDefaultMaxInstances()
                , null
                , null
                , zipCode
                , false
                , null
                , null
                , null
                , callback);
    }

    public GpSearchRequest<GpSearch.ResponseApi> findProducts(String query, int maxDist, String zipCode, GpCallbackApi<GpSearch.ResponseApi> callback) {
        return findProducts(query
                , searchRequestBuilder.getDefaultMaxResults()
                , searchRequestBuilder.getDefaultItemsPerPage()
                , searchRequestBuilder.getDefaultOffset()
                , maxDist
                , searchRequestBuilder.getDefaultMaxInstances()
                , null
                , null
                , zipCode
                , false
                , null
                , null
                , null
                , callback);
    }

    public GpSearchRequest<GpSearch.ResponseApi> findProducts(String query, int maxDist, Double latitude, Double longitude, GpCallbackApi<GpSearch.ResponseApi> callback) {
        return findProducts(query
                , searchRequestBuilder.getDefaultMaxResults()
                , searchRequestBuilder.getDefaultItemsPerPage()
                , searchRequestBuilder.getDefaultOffset()
                , maxDist
                , searchRequestBuilder.getDefaultMaxInstances()
                , latitude
                , longitude
                , null
                , false
                , callback);
    }

    public <R extends GpSearch.ResponseApi> GpSearchRequest<R> findProducts(String query
            , int maxResults
            , int itemsPerPage
            , int offset
            , int maxDist
            , Integer maxInstances
            , Double latitude
            , Double longitude
            , String zipCode
            , boolean onlineSearch
            , GpCallbackApi<R> callback) {
        return findProducts(query
                , maxResults
                , itemsPerPage
                , offset
                , maxDist
                , maxInstances
                , latitude
                , longitude
                , zipCode
                , onlineSearch
                , null
                , null
                , null
                , callback);
    }

    public <R extends GpSearch.ResponseApi> GpSearchRequest<R> findProducts(String query
            , int maxResults
            , int itemsPerPage
            , int offset
            , int maxDist
            , Integer maxInstances
            , Double latitude
            , Double longitude
            , String zipCode
            , boolean onlineSearch
            , JsonObject filterData
            , String[] catFilter
            , String userQuery
            , GpCallbackApi<R> callback) {
        // The clone is reset to defaults first, and every argument is then set explicitly. That
        // includes nulls, which clear any zip code or location the defaults carried.
        GpSearchRequestBuilder requestBuilder = searchRequestBuilder.buildClone();

        requestBuilder.setFieldsToDefault();
        requestBuilder.setQuery(query);
        requestBuilder.setMaxResults(maxResults);
        requestBuilder.setItemsPerPage(itemsPerPage);
        requestBuilder.setOffset(offset);
        requestBuilder.setLatitude(latitude);
        requestBuilder.setLongitude(longitude);
        requestBuilder.setMaxDist(maxDist);
        requestBuilder.setZipCode(zipCode);
        requestBuilder.setMaxInstances(maxInstances);
        requestBuilder.setOnlineSearch(onlineSearch);
        requestBuilder.setRisFilter(filterData);
        requestBuilder.setUserQuery(userQuery);
        requestBuilder.setKeywordFilters(catFilter);

        return findProductsWithBuilder(query, requestBuilder, callback);
    }

    /**
     * The built request is looked up in the cache first. On a hit, the network is never called. On
     * a miss, the request joins the prefetch queue instead of being made directly.
     */
    public <R extends GpSearch.ResponseApi> GpSearchRequest<R> findProductsWithBuilder(String query, GpSearchRequestBuilder requestBuilder, GpCallbackApi<R> callback) {
        //fetch the request that
        //would be used for this search, and see if the cache
        //currently has a response for it.
        final GpSearchRequest request =  requestBuilder.build();
        //get this response from the prefetch manager.
        final GpSearch.ResponseApi cachedResponse = getCachedSearchResponse(request);

        if (cachedResponse != null) {
            //pull this off the cache instead of generating
            //a request to the server.
            if (callback != null) {
                // A cached result is still delivered asynchronously, about 10 ms later on the UI
                // thread. Callers therefore always get the callback after this method returns.
                // With a null callback, a cache hit does nothing.
                UiThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete((R) cachedResponse);
                    }
                }, 10);
            }
        }
        else {
            // The callback is attached before queuing so the queued request can report back when
            // it finishes.
            request.setGpCallback(callback);
            PreFetchManager.getInstance().enqueueUserRequest(query, request);
        }

        // The request is returned even on a cache hit. In that case it is never sent.
        return request;
    }

    public <P extends GpSearch.ProductApi> GpRequest<P> retrieveProductInstance(long productGrpId, GpCallbackApi<P> gpCallbackApi){
        // With no instance id given, the request uses 0L.
        return retrieveProductInstance(productGrpId, DEFAULT_SEARCH_RADIUS, 0L, gpCallbackApi);
    }

    public <P extends GpSearch.ProductApi> GpRequest<P> retrieveProductInstance(long productGrpId, double radius, GpCallbackApi<P> gpCallbackApi){
        return retrieveProductInstance(productGrpId, radius, 0L, gpCallbackApi);
    }

    public <P extends GpSearch.ProductApi> GpRequest<P> retrieveProductInstance(long productGrpId, double radius, long instanceId, GpCallbackApi<P> gpCallbackApi) {
        // This uses the shared builder itself, not a clone. Each call resets its fields, so calls
        // running at the same time can overwrite each other's values before build.
        retrieveProductRequestBuilder.setFieldsToDefault();
        retrieveProductRequestBuilder.setProductGrpId(productGrpId);
        retrieveProductRequestBuilder.setRadius(radius);
        retrieveProductRequestBuilder.setInstanceId(instanceId);
        retrieveProductRequestBuilder.setCallback(gpCallbackApi);

        GpRequest<P> request = retrieveProductRequestBuilder.build();
        request.make();

        return request;
    }

    public <C extends GpSearch.BrowseResponseApi> GpRequest<C> doBrowseRequest(GpCallbackApi<C> gpCallbackApi){
        browseRequestBuilder.setFieldsToDefault();
        browseRequestBuilder.setCallback(gpCallbackApi);
        GpRequest<C> request = browseRequestBuilder.build(getSdk());
        request.make();
        return request;
    }

    /**
     * Builds exactly the same request as doBrowseRequest.
     */
    public <C extends GpSearch.BrowseResponseApi> GpRequest<C> fetchCategories(GpCallbackApi<C> gpCallbackApi) {
        browseRequestBuilder.setFieldsToDefault();
        browseRequestBuilder.setCallback(gpCallbackApi);
        GpRequest<C> request = browseRequestBuilder.build(getSdk());
        request.make();
        return request;
    }

    /**
     * The RequestCache settings come from a bundled raw resource until a server config arrives.
     */
    private static final GpConfigService.Settings DEFAULT_SETTINGS =
            new GpConfigService.Settings(true, "RequestCache", R.raw.gps_sdk_catalog_default_catalog_config);

    RequestFactory requestFactory = new RequestFactory();

    /**
     * Retrieve info on categories and subcategories that are used to browse the catalog.
     * @param callback function to call with the response object or an error
     * @return Future for the request
     */
    @Deprecated
    public Future<CategoriesResponse> fetchCategories(SdkRequestCallback<CategoriesResponse> callback) {
        return new CategoriesRequest(getContext()).make(callback);
    }

    /**
     * Basic find products method whose maxResults and itemsPerPage are the same
     * @param query the search query
     * @param radius maximum distance from location to return results for
     * @param maxResults maximum number or results. Page will be 1.
     * @param mock passed on to the request factory
     * @param callback the callback to run on completion
     * @return Future for the request
     */
    @Deprecated
    public Future<ProductSearchResponse> findProducts(String query
            , double radius
            , int maxResults
            , boolean mock
            , SdkRequestCallback<ProductSearchResponse> callback) {
        // The page size equals maxResults and the page is 1, so all results arrive on a single
        // page.
        return findProducts(query, radius, maxResults, maxResults, 1, mock, callback);
    }

    public Future<ProductSearchResponse> findProducts(String query, double radius, int maxResults, Double latitude, Double longitude, SdkRequestCallback<ProductSearchResponse> callback){
        return findProducts(query, radius, maxResults, maxResults, 1, latitude, longitude, callback);
    }

    /**
     * Finds products in the Gp catalog, using the cache where possible.
     * @param query the search query
     * @param radius maximum distance from location to return results for
     * @param maxResults the maximum number of results to keep
     * @param itemsPerPage the number of items to be returned per page
     * @param page the page of results to fetch
     * @param mock passed on to the request factory
     * @param callback the callback to run on completion
     * @return Future for the request
     */
    @Deprecated
    public Future<ProductSearchResponse> findProducts(String query
            , double radius
            , int maxResults
            , int itemsPerPage
            , int page
            , boolean mock
            , SdkRequestCallback<ProductSearchResponse> callback) {
        return submitProductSearch(requestFactory.createSearchRequest(getContext(), query, radius, maxResults, itemsPerPage, page, mock), callback);
    }

    @Deprecated
    public Future<ProductSearchResponse> findProducts(String query, double radius, int maxResults, int itemsPerPage, int page, Double latitude, Double longitude, SdkRequestCallback<ProductSearchResponse> callback){
        return submitProductSearch(requestFactory.createSearchRequest(getContext(), query, radius, maxResults, itemsPerPage, page, latitude, longitude), callback);
    }

    /**
     * Finds products in the Gp catalog without a location.
     * @param query the search query
     * @param radius maximum distance from location to return results for
     * @param maxResults the maximum number of results to keep
     * @param itemsPerPage the number of items to be returned per page
     * @param page the page of results to fetch
     * @param callback the callback to run on completion
     * @return Future for the request
     */
    @Deprecated
    public Future<ProductSearchResponse> findProducts(String query
            , double radius
            , int maxResults
            , int itemsPerPage
            , int page
            , SdkRequestCallback<ProductSearchResponse> callback) {
        return findProducts(query, radius, maxResults, itemsPerPage, page, null, null, callback);
    }

    /**
     * Finds products in the Gp catalog without a location. The zip code is not used.
     * @param query the search query
     * @param radius maximum distance from location to return results for
     * @param maxResults the maximum number of results to keep
     * @param itemsPerPage the number of items to be returned per page
     * @param page the page of results to fetch
     * @param zip not used
     * @param callback the callback to run on completion
     * @return Future for the request
     */
    @Deprecated
    public Future<ProductSearchResponse> findProducts(String query
            , double radius
            , int maxResults
            , int itemsPerPage
            , int page
            , String zip
            , SdkRequestCallback<ProductSearchResponse> callback) {
        // The zip argument is ignored, and the call behaves like the location-free search.
        return findProducts(query, radius, maxResults, itemsPerPage, page, null, null, callback);
    }

    /**
     * Finds products with itemsPerPage equal to maxResults and a page of 1.
     * @param query the search query
     * @param radius maximum distance from location to return results for
     * @param maxResults the maximum number of results to keep
     * @param callback the callback to run on completion
     * @return Future for the request
     */
    @Deprecated
    public Future<ProductSearchResponse> findProducts(String query
            , double radius
            , int maxResults
            , SdkRequestCallback<ProductSearchResponse> callback) {
        return findProducts(query, radius, maxResults, maxResults, 1, null, null, callback);
    }

    /**
     * Finds products with itemsPerPage equal to maxResults and a page of 1. The zip code is not used.
     * @param query the search query
     * @param radius maximum distance from location to return results for
     * @param maxResults the maximum number of results to keep
     * @param zip not used
     * @param callback the callback to run on completion
     * @return Future for the request
     */
    @Deprecated
    public Future<ProductSearchResponse> findProducts(String query
            , double radius
            , int maxResults
            , String zip
            , SdkRequestCallback<ProductSearchResponse> callback) {
        return findProducts(query, radius, maxResults, maxResults, 1, null, null, callback);
    }

    @Deprecated
    Future<ProductSearchResponse> submitProductSearch(ProductSearchRequest productSearchRequest
            , SdkRequestCallback<ProductSearchResponse> callback) {
        //first check the cache.
        ProductSearchResponse response = getCachedSearchResponse(productSearchRequest);

        Future<ProductSearchResponse> call;
        if (response != null) {
            //pull this off the cache instead of generating
            //a request to the server.
            call = new CompletedFuture<>(response);
            //a response from the cache is sorted by distance
            response.sortProductsByDistance();
            //Return to the requester.
            if (callback != null) {
                callback.onComplete(response);
            }
        }
        else {
            //no response from the cache, start the queue up
            PreFetchManager.getInstance().resume();
            //assign the request to the return variable
            call = productSearchRequest.make(new CachingSearchCallback(this, productSearchRequest, callback));
        }

        return call;
    }

    @Deprecated
    public ProductSearchResponse getCachedSearchResponse(ProductSearchRequest productSearchRequest) {
        GpSearch.ResponseApi response = PreFetchManager.getInstance().responseCache.get(productSearchRequest.hashCode());

        // An entry stored by the newer API under the same hash is treated as a miss if its type
        // differs.
        return response instanceof ProductSearchResponse
                ? (ProductSearchResponse)response
                : null;
    }

    @Deprecated
    public Future<Product> retrieveProductInstance(long productGroup, double radius, long instanceId, SdkRequestCallback<Product> cb) {
        return requestFactory.createProductRequest(getContext(), productGroup, radius, instanceId).make(cb);
    }

    @Deprecated
    public Future<Product> retrieveProductInstance(long productGroup, double radius, SdkRequestCallback<Product> cb) {
        return requestFactory.createProductRequest(getContext(), productGroup, radius).make(cb);
    }

    @Deprecated
    public void cacheProductSearch(ProductSearchRequest productSearchRequest, ProductSearchResponse response) {
        // Stores the response under the request's hashCode, overwriting any entry that shares that
        // hash.
        PreFetchManager.getInstance().responseCache.put(productSearchRequest.hashCode(), response);
    }
}
