package com.welsavel.sdk.catalog.search;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpRequest;

/**
 * This class builds the {@link com.welsavel.sdk.network.GpRequest}s that get used when browsing
 * the product catalog.
 *
 * @param <C>   the generic parameter that represents the {@link GpSearch.BrowseResponseApi}, see
 *              that class for more information
 */
public class GpBrowseRequestBuilder<C extends GpSearch.BrowseResponseApi>
{
    // Constants
    protected static final String REQUEST_TYPE = "browse";


    // Fields
    protected GpCallbackApi<C> callback;


    // Public methods
    /**
     * Builds the {@link GpRequest} that represents a WelsaVel browse request.
     *
     * @return a {@link GpRequest}
     */
    public GpRequest<C> build(final WelsavelSdk gdk)
    {
        // The callback is passed both here and through setGpCallback below.
        final GpRequest<C> request = new GpRequest<>(gdk, REQUEST_TYPE, callback);

        // Set the raw callback
        request.setGpCallback(callback);

        // The builder is not reset, so the same callback is reused by later builds until it is
        // changed or cleared.
        return request;
    }


    // Public methods
    public void setCallback(final GpCallbackApi<C> callback)
    {
        this.callback = callback;
    }


    // Public methods
    /**
     * Sets all the fields to a default value.
     */
    public void setFieldsToDefault()
    {
        // Only the callback is reset; the request type is constant.
        callback= null;
    }


}
