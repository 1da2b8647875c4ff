/*
 * Defines the logout call as a request that the legacy adapter base class sends under the "logout"
 * request type.
 */
package com.welsavel.sdk.session;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkGsonDefaultResponse;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

/**
 * Request class to logout the current logged in user.
 */
public class LogoutRequest extends LegacyRequestAdapter<SdkGsonDefaultResponse> {

    public LogoutRequest(WelsavelSdk sdk) {
        // Passes the default response class as the type the reply is read into.
        super(sdk, SdkGsonDefaultResponse.class);
    }

    @Override
    public String getRequestType() {
        return "logout";
    }
}
