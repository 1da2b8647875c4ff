/*
 * Holds the parameters of one search call as final fields on top of GpRequest.
 * GpSearchRequestBuilder creates it after it has resolved location and filters. The constructor
 * rejects an empty query and sets the HTTP method string to "get". The builder then sets the
 * method type and adds the actual query parameters or body elements. Hash codes come from
 * GpSearch's static helper rather than from this class's fields.
 */
package com.welsavel.sdk.catalog.search;

import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpRequest;

public class GpSearchRequest<T extends GpSearch.ResponseApi> extends GpRequest<T> {

    protected final int maxResults;
    protected final int itemsPerPage;
    protected final int offset;
    protected final int maxDist;
    protected final String query;
    /**
     * Boxed so they can be null; the builder passes -1 for both when a zip code decides the search
     * location.
     */
    protected final Double latitude;
    protected final Double longitude;
    protected final String zipCode;
    protected final Integer maxInstances;
    protected final String filters;

    public GpSearchRequest(WelsavelSdk gdk, String path, GpCallbackApi<T> callback,
                           String query, int maxResults, int itemsPerPage,
                           int offset, int maxDist, Integer maxInstances,
                           Double latitude, Double longtide, String zipCode, String filters) {
        super(gdk, path, callback);

        // TextUtils.isEmpty is true for both null and "", so either one throws here, after the
        // superclass constructor has already run.
        if (TextUtils.isEmpty(query)) {
            throw new IllegalArgumentException();
        }

        this.query = query;
        this.maxResults = maxResults;
        this.itemsPerPage = itemsPerPage;
        this.offset = offset;
        this.latitude = latitude;
        this.longitude = longtide;
        this.zipCode = zipCode;
        this.maxDist = maxDist;
        this.maxInstances = maxInstances;
        this.filters = filters;
        setHttpMethodType("get");
    }
    @Override
    public GpCallbackApi<T> getCallback() {
        return super.getCallback();
    }

    public int getMaxResults() {
        return this.maxResults;
    }

    public int getItemsPerPage() {
        return this.itemsPerPage;
    }

    public int getOffset() {
        return this.offset;
    }

    public String getQuery() {
        return this.query;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    public int getMaxDist() {
        return this.maxDist;
    }

    public Integer getMaxInstances() {
        return this.maxInstances;
    }

    public String getFilters() {
        return this.filters;
    }

    @Override
    public int hashCode() {
        // The value is computed by GpSearch from this whole request; equals is not overridden
        // here.
        return GpSearch.generateSearchRequestHashCode(this);
    }
}
