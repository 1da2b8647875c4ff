/*
 * Supplies the StoreSearchRequest that StoresManager runs, with one method that takes no
 * coordinates and one that takes an explicit latitude and longitude.
 */
package com.welsavel.sdk.stores;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.stores.request.StoreSearchRequest;

public interface StoresRequestController {

    StoreSearchRequest createBaseStoreSearchRequest( WelsavelSdk sdk, double radius, int limit );

    StoreSearchRequest createBaseStoreSearchRequest( WelsavelSdk sdk, double radius, int limit, Double lat, Double lng );
}
