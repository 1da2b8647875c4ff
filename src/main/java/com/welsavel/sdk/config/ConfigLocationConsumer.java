package com.welsavel.sdk.config;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Consumer of the location capabilities of a {@link ConfigLocationProvider}.
 */
public interface ConfigLocationConsumer {

  Activity getCurrentActivity();

  Context getContext();

  /**
   * Receives LocationProviderEvent notifications from the provider; the event is never null.
   */
  void onProviderEvent(@NonNull LocationProviderEvent event);
}
