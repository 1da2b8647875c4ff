/*
 * Builds session and logout requests for the session manager, tying each session request to the
 * SDK it was given at construction.
 */
package com.welsavel.sdk.session;

import android.content.Context;

import com.welsavel.sdk.WelsavelSdk;

class DefaultSdkSessionController implements SdkSessionController {
	private final WelsavelSdk sdk;

	public DefaultSdkSessionController(WelsavelSdk sdk) {
		this.sdk = sdk;
	}

	@Override
	public SessionRequest createSessionRequest(Context context, boolean userSession) {
		SessionRequest request = new SessionRequest(sdk);
		request.setUserSessionRequest(userSession);
		return request;
	}

	@Override
	public LogoutRequest createLogoutRequest(WelsavelSdk sdk) {
		// Uses the SDK passed in here, not the stored field.
		return new LogoutRequest(sdk);
	}
}
