/*
 * Builds StoreSearchRequest objects by passing radius, limit and optional coordinates straight to
 * its constructors; StoresManager installs it when no other controller was set.
 */
package com.welsavel.sdk.stores;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.stores.request.StoreSearchRequest;

class DefaultStoresRequestController implements StoresRequestController {

    @Override
    public StoreSearchRequest createBaseStoreSearchRequest( WelsavelSdk sdk, double radius, int limit ) {

        return new StoreSearchRequest( sdk, radius, limit );
    }

    @Override
    public StoreSearchRequest createBaseStoreSearchRequest( WelsavelSdk sdk, double radius, int limit, Double lat, Double lng ) {

        return new StoreSearchRequest( sdk, radius, limit, lat, lng );
    }
}
