/*
 * SDK feature that runs promotion searches and keeps the search radius in step with remote
 * configuration. onPreExecute installs the default request factory, and onGpConfigUpdate copies
 * the radius out of the config JSON. Each findPromos call reads the current radius, builds a
 * request through the factory, starts it with the caller's callback and returns it. The radius is
 * the only mutable state that searches and config updates share, and a lock guards every read and
 * write of it.
 */
package com.welsavel.sdk.promos;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.welsavel.sdk.GpConfigService;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.promos.promo.search.PromoSearchResponse;
import com.welsavel.sdk.utility.GsonParserUtils;

@SuppressWarnings({"UnusedDeclaration", "MethodParameterNamingConvention"})
public class PromosManager extends SdkFeature<Boolean> {

  @SuppressWarnings("HardcodedFileSeparator")
  private static final GpConfigService.Settings DEFAULT_SETTINGS = new GpConfigService.Settings(
      true, "config", R.raw.welsavel_sdk_default_promos_app_config);
  // A plain long field is not guaranteed to be read or written atomically across threads, so both
  // the getter and the setter synchronize on this lock.
  private final Object radiusLock = new Object();
  // Set only in onPreExecute, so findPromos depends on that method having run first.
  private PromoSearchRequestFactory requestFactory;
  // Zero until a config update or setPromoRadius supplies a value.
  private long promoRadius;

  @Deprecated
  public static PromosManager getInstance() {
    // Throws IllegalStateException if the feature has not been started through
    // WelsavelSdk.with().
    PromosManager.ensureInstance();
    return WelsavelSdk.getSdkFeature(PromosManager.class);
  }

  protected static void ensureInstance() {
    // Looks the feature up in the SDK's registry of started features.
    if (WelsavelSdk.getSdkFeature(PromosManager.class) == null) {
      throw new IllegalStateException(
          "Must start SDK Promos Feature with WelsavelSdk.with() first.");
    }
  }

  @NonNull
  @Override
  protected Boolean doInBackground() {
    // The background step has no work to do and always reports success.
    return true;
  }

  public GpRequest<PromoSearchResponse> findPromos(@NonNull String query, int maxResults,
                                                   @NonNull GpCallbackApi<PromoSearchResponse> callback) {
    GpRequest<PromoSearchResponse> request =
        requestFactory.createRequest(getSdk(), query, getPromoRadius(), maxResults);
    // The returned request has already been started; the result reaches the caller through the
    // callback.
    request.make(callback);
    return request;
  }

  public GpRequest<PromoSearchResponse> findPromos(@NonNull String query, int maxResults,
                                                   Double latitude, Double longitude,
                                                   @NonNull GpCallbackApi<PromoSearchResponse> callback) {
    GpRequest<PromoSearchResponse> request =
        requestFactory.createRequest(getSdk(), query, getPromoRadius(), maxResults, latitude,
            longitude);
    // Same flow as the overload above, except that the coordinates pass through to the factory,
    // which falls back to the zip code if either one is null.
    request.make(callback);
    return request;
  }

  @Override
  public GpConfigService.Settings getDefaultSettings() {
    return DEFAULT_SETTINGS;
  }

  @Override
  public String getIdentifier() {
    return "com.welsavel.sdk:sdk-android-promos";
  }

  public long getPromoRadius() {
    synchronized (radiusLock) {
      return promoRadius;
    }
  }

  @Override
  public String getVersion() {
    return "4.6.5";
  }

  @SuppressWarnings("UnusedDeclaration")
  @Override
  public void onGpConfigUpdate(@Nullable JsonObject gpConfigJsonObject) {
    if (gpConfigJsonObject != null) {
      // Expected shape: {"config": {"promo_radius": 25}} sets the radius to 25. A null argument,
      // or a missing config object or key, leaves the current radius unchanged.
      final JsonObject configObject =
          GsonParserUtils.getAsJsonObject(gpConfigJsonObject, "config", null);
      if (configObject != null) {
        // Apply the promo radius only when the config provides one
        Long radiusParsed = GsonParserUtils.getLongSafe(configObject, "promo_radius", null);
        if (radiusParsed != null) {
          setPromoRadius(radiusParsed);
        }
      }
    }
  }

  @Override
  protected boolean onPreExecute() {
    // Keeps a factory that was set earlier instead of replacing it.
    if (requestFactory == null) {
      requestFactory = new PromoSearchRequestFactoryImpl();
    }
    return true;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setPromoRadius(long radius) {
    synchronized (radiusLock) {
      promoRadius = radius;
    }
  }
}
