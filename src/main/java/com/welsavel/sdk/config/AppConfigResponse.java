package com.welsavel.sdk.config;

import com.welsavel.sdk.network.response.SdkAbsGsonResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Response from server holding the application's configuration map.
 */
public class AppConfigResponse extends SdkAbsGsonResponse {

  /**
   * The map is never null; if the response carries no config data it stays empty.
   */
  private final Map<String, Object> config = new HashMap<>();

  public Map<String, Object> getConfigMap() {
    return config;
  }
}
