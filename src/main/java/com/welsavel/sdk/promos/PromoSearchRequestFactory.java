/*
 * Declares how PromosManager builds a GET search request for promotions, either without
 * coordinates or with an explicit latitude and longitude.
 */
package com.welsavel.sdk.promos;

import android.support.annotation.NonNull;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.promos.promo.search.PromoSearchResponse;

interface PromoSearchRequestFactory {
  @NonNull
  GpRequest<PromoSearchResponse> createRequest(@NonNull WelsavelSdk sdk, @NonNull String query, long maxDist, int maxResults);

  /**
   * The coordinates are boxed, so either one may be null.
   */
  @NonNull
  GpRequest<PromoSearchResponse> createRequest(@NonNull WelsavelSdk sdk, @NonNull String query, long maxDist, int maxResults,
                                               Double latitude, Double longitude);
}
