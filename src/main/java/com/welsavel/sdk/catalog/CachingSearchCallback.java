package com.welsavel.sdk.catalog;

import com.welsavel.sdk.catalog.request.product.search.ProductSearchRequest;
import com.welsavel.sdk.catalog.request.product.search.ProductSearchResponse;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkRequestCallbackAdapter;
import com.welsavel.sdk.network.model.SdkResponse;

/**
 * Callback for the ProductSearchRequest that caches the result so that
 * text search results are returned immediately the next time the user searches for the
 * same text.
 */
@Deprecated
class CachingSearchCallback extends SdkRequestCallbackAdapter {

    //## Fields ######################################
    final CatalogManager catalogManager;

    final ProductSearchRequest request;

    /**
     * Held until the request ends, so a callback that only the request holds still gets its answer.
     */
    final SdkRequestCallback<ProductSearchResponse> callback;

    //## Public Methods ##############################
    public CachingSearchCallback(final CatalogManager catalogManager,
                                 final ProductSearchRequest request,
                                 final SdkRequestCallback<ProductSearchResponse> callback) {

        this.catalogManager = catalogManager;
        this.request = request;
        this.callback = callback;
    }

    public void handleResponse(final ProductSearchResponse response) {
        // Every completion path, success or error, resumes prefetch workers.
        PreFetchManager.getInstance().resume();

        // Cache the response.
        if (catalogManager.isCachingEnabled()) {
            // Caching happens before forwarding, even when there is no caller to forward to.
            catalogManager.cacheProductSearch(request, response);
        }

        // Forward response to original caller; a search made without a callback has nobody to
        // notify.
        if (callback != null) {
            callback.onComplete(response);
        }
    }

    @Override
    public void onError(int error, String msg) {
        PreFetchManager.getInstance().resume();
        if (callback != null) {
            callback.onError(error, msg);
        } else {
            super.onError(error, msg);
        }
    }

    @Override
    public void onError(int error, String msg, Exception e) {
        PreFetchManager.getInstance().resume();
        if (callback != null) {
            callback.onError(error, msg, e);
        } else {
            super.onError(error, msg, e);
        }
    }

    @Override
    public void onFatalError(Exception e) {
        PreFetchManager.getInstance().resume();
        if (callback != null) {
            callback.onFatalError(e);
        } else {
            super.onFatalError(e);
        }
    }

    //## Callback Methods #################################
    @Override
    public void onComplete(final SdkResponse response) {
        // Assumes the response is a ProductSearchResponse; any other type throws
        // ClassCastException.
        handleResponse((ProductSearchResponse) response);
    }
}
