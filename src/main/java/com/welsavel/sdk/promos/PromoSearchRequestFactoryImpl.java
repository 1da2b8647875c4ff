/*
 * Builds the promotions search request: a GET to the "promotions" endpoint. Its query parameters
 * carry the search text, the radius, the result limit, the device id, and either coordinates or a
 * fixed zip code. The request is returned unsent, and the caller starts it.
 */
package com.welsavel.sdk.promos;

import android.support.annotation.NonNull;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.promos.promo.search.PromoSearchResponse;

class PromoSearchRequestFactoryImpl implements PromoSearchRequestFactory {

  public PromoSearchRequestFactoryImpl() {
  }
  
  @NonNull
  @Override
  public GpRequest<PromoSearchResponse> createRequest(@NonNull WelsavelSdk sdk,
                                                      @NonNull String query, long maxDist, int maxResults) {
    // Passes null coordinates, which selects the zip code branch below.
    return createRequest(sdk, query, maxDist, maxResults, null, null);
  }
  
  @NonNull
  @Override
  public GpRequest<PromoSearchResponse> createRequest(@NonNull WelsavelSdk sdk,
                                                      @NonNull String query, long maxDist,
                                                      int maxResults, Double latitude,
                                                      Double longitude) {
    GpRequest<PromoSearchResponse> request = new GpRequest<>(sdk, "promotions");
    request.setHttpMethodType("get");
    
    // Without both coordinates the search falls back to a fixed zip code
    if (latitude == null || longitude == null) {
      request.addQueryParameter("zipcode", "99999");
    } else {
      // Example: latitude 40.5 and longitude -73.25 are sent as "40.5" and "-73.25". If either
      // value is null, neither coordinate is sent.
      request.addQueryParameter("latitude", Double.toString(latitude));
      request.addQueryParameter("longitude", Double.toString(longitude));
    }
    // Offset 0 with 100 items per page requests the first 100 promotions
    request.addQueryParameter("query", query);
    request.addQueryParameter("offset", "0");
    request.addQueryParameter("items_per_page", "100");
    // The radius comes from the caller, which in PromosManager is the current promo radius, zero
    // until configured.
    request.addQueryParameter("max_dist", Long.toString(maxDist));
    request.addQueryParameter("max_instances", "1");
    request.addQueryParameter("max_results", Integer.toString(maxResults));
    // Reads the device id from the SDK's stored credentials each time a request is built.
    request.addQueryParameter("device_id", sdk.getConfigManager().getCredentialData().getDeviceId());
    
    return request;
  }
}
