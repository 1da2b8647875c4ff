package com.welsavel.sdk.config;

import android.content.Intent;

/**
 * Defines the basic location capabilities needed by all consumers.
 */
public interface ConfigLocationProvider {


  /**
   * Requests the device's current location.
   */
  void fetchLocation();

  /**
   * Blocks the calling Thread until a location is available. Do not call this method from
   * the main Thread.
   *
   * @throws Exception If any underlying errors occur.
   */
  void awaitLocation() throws Exception;

  /**
   * Injects a {@link ConfigLocationConsumer} instance into this provider
   *
   * @param locationConsumer Location consumer
   */
  void injectLocationConsumer(ConfigLocationConsumer locationConsumer);

  /**
   * Routes an activity result into the underlying provider of location data.
   *
   * @param requestCode Request code of the result
   * @param resultCode  Result code of the result from the result callback.
   * @param data        Data returned from the result
   */
  void onActivityResult(int requestCode, int resultCode, Intent data);

  /**
   * Retries a failed attempt to fetch the location.
   */
  void retryFailedLocationFetch();

  /**
   * @return {@code true} if this provider is currently connected to the underlying
   * location provider.
   */
  boolean connectedToProvider();
}
