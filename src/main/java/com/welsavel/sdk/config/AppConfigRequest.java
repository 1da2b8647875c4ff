/*
 * Sends the legacy request of type "app_config" using GET. The constructor binds it to
 * AppConfigResponse, which holds the returned configuration map.
 */
package com.welsavel.sdk.config;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.model.HttpMethod;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

/**
 * Legacy "app_config" request, sent via GET.
 */
public class AppConfigRequest extends LegacyRequestAdapter<AppConfigResponse> {

  private static final String REQ_TYPE = "app_config";

  protected AppConfigRequest(WelsavelSdk sdk) {
    super(sdk, AppConfigResponse.class);
    setPreferredHttpMethod(HttpMethod.GET, true);
  }

  @Override
  public String getRequestType() {
    return REQ_TYPE;
  }
}
