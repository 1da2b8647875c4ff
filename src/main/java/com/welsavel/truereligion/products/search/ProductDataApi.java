package com.welsavel.truereligion.products.search;

import com.welsavel.sdk.catalog.CatalogManager;
import com.welsavel.sdk.catalog.request.product.search.ProductSearchResponse;
import com.welsavel.sdk.catalog.search.BaseSearchCallback;
import com.welsavel.sdk.catalog.search.GpSearchRequest;
import com.welsavel.sdk.catalog.search.GpSearchRequestBuilder;
import com.welsavel.sdk.catalog.search.SearchFilters;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.truereligion.config.CpaAppConfig;
import com.welsavel.truereligion.products.collection.SortAndFilters;

import java.util.ArrayList;

public class ProductDataApi
{
    protected static final String TAG = ProductDataApi.class.getSimpleName();

    /**
     * The config's page size, read at each request: the RequestCache default (20) until a config
     * has arrived.
     */
    public static int defaultResultSize() {
        CpaAppConfig.RequestCache requestCache = CpaAppConfig.getInstance().getRequestCache();
        return requestCache != null ? requestCache.getPrecacheItemsPerPage() : 20;
    }

    /**
     * Always set to an empty list and not used by the request methods.
     */
    protected ArrayList<GpCallbackApi<GpNetworkResponse>> callbacks;

    /**
     * Constructor
     */
    public ProductDataApi()
    {
        callbacks = new ArrayList<GpCallbackApi<GpNetworkResponse>>();
    }

    /**
     * Runs a plain query with no offset, filters or page size. The result comes back through the
     * callback.
     */
    public void requestProducts(String query, BaseSearchCallback callback)
    {
        // Create the request builder
        GpSearchRequestBuilder gpSearchRequestBuilder =
                CatalogManager.getInstance().getSearchRequestBuilder();

        // set the query
        gpSearchRequestBuilder.setQuery(query);
        // Each request without filters sends this fixed zip code. The filtered overloads do not
        // set one.
        gpSearchRequestBuilder.setZipCode("99999");

        // Create the request
        GpSearchRequest request = gpSearchRequestBuilder.build();
        // Execute the request (and set the callback)
        request.make(callback);
    }

    /**
     * "page" is passed straight to setOffset, so the meaning of the value is up to the search SDK.
     */
    public void requestProducts(String query, int page, BaseSearchCallback callback)
    {
        // Create the request builder
        GpSearchRequestBuilder gpSearchRequestBuilder =
                CatalogManager.getInstance().getSearchRequestBuilder();

        // set the query
        gpSearchRequestBuilder.setQuery(query);
        // set the offset
        gpSearchRequestBuilder.setOffset(page);
        // set number of response per page (this is the size displayed on each pagination screen
        gpSearchRequestBuilder.setDefaultItemsPerPage(defaultResultSize());
        gpSearchRequestBuilder.setZipCode("99999");

        // Create the request
        GpSearchRequest request = gpSearchRequestBuilder.build();
        // Execute the request (and set the callback)
        request.make(callback);
    }

    public void requestProducts(String query, SortAndFilters.FiltersToApply filtersToApply, BaseSearchCallback callback)
    {
        // A null filter set becomes a new empty one, so getFiltersToApply() is never called on
        // null.
        if (filtersToApply == null)
        {
            filtersToApply = new SortAndFilters.FiltersToApply();
        }

        SearchFilters.FiltersToApply filters = filtersToApply.getFiltersToApply();

        // Create the request builder
        GpSearchRequestBuilder gpSearchRequestBuilder =
                CatalogManager.getInstance().getSearchRequestBuilder();

        // set the query
        gpSearchRequestBuilder.setQuery(query);
        gpSearchRequestBuilder.setFilter(filters);

        // Create the request
        GpSearchRequest request = gpSearchRequestBuilder.build();
        // Execute the request (and set the callback)
        request.make(callback);
    }


    /**
     *
     * @param query
     * @param filtersToApply filter and sort rule
     * @param callback
     */
    public void requestProducts(String query, SortAndFilters.FiltersToApply filtersToApply, int page,
                                BaseSearchCallback callback)
    {
        if (filtersToApply == null)
        {
            filtersToApply = new SortAndFilters.FiltersToApply();
        }

        SearchFilters.FiltersToApply filters = filtersToApply.getFiltersToApply();

        // Create the request builder
        GpSearchRequestBuilder gpSearchRequestBuilder =
                CatalogManager.getInstance().getSearchRequestBuilder();

        // set the query
        gpSearchRequestBuilder.setQuery(query);
        gpSearchRequestBuilder.setFilter(filters);
        // set the offset
        gpSearchRequestBuilder.setOffset(page);
        // set number of response per page (this is the size displayed on each pagination screen
        gpSearchRequestBuilder.setDefaultItemsPerPage(defaultResultSize());

        // Create the request
        GpSearchRequest request = gpSearchRequestBuilder.build();
        // Execute the request (and set the callback)
        request.make(callback);
    }

    /**
     * Returns the filter rules of the search response, wrapped in our own object.
     * No request is made here.
     *
     * @param productSearchResponse The product search response
     * @return The FilterRule object, or null if the response has no filter rules
     */
    public SortAndFilters.FilterRule getRefineOptions(ProductSearchResponse productSearchResponse)
    {
        // Returns null if the response, its search filters or its filter array is null, so callers
        // must check for null.
        if (productSearchResponse != null)
        {
            SearchFilters searchFilters = productSearchResponse.getSearchFilter();

            if (searchFilters != null)
            {
                com.welsavel.sdk.catalog.search.SearchFilters.FilterRule[] filters =
                        searchFilters.getFilter();

                if (filters != null)
                {
                    return new SortAndFilters.FilterRule(filters);
                }
            }
        }

        return null;
    }

    /**
     * Returns the sort rules of the search response, wrapped in our own object.
     * No request is made here.
     *
     * @param productSearchResponse The product search response
     * @return The SortRules object, or null if the response has no sort rules
     */
    public SortAndFilters.SortRules getSortOptions(ProductSearchResponse productSearchResponse)
    {
        // Same null rules as getRefineOptions, but for the sort array.
        if (productSearchResponse != null)
        {
            SearchFilters searchFilters = productSearchResponse.getSearchFilter();

            if (searchFilters != null)
            {
                com.welsavel.sdk.catalog.search.SearchFilters.SortRule[] sorts =
                        searchFilters.getSort();

                if (sorts != null)
                {
                    return new SortAndFilters.SortRules(sorts);
                }
            }
        }

        return null;
    }


}
