package com.welsavel.sdk.session;

import android.content.Context;

import com.welsavel.sdk.WelsavelSdk;

/**
 * Constructs the session requests for the session manager.
 */
public interface SdkSessionController {

    /**
     * Constructs a {@link com.welsavel.sdk.session.SessionRequest} that will be used to either retrieve a device or
     * user session.
     *
     * @param context The android context to use for extraneous data collection.
     * @param userSession Whether this session request is for a user (true) or device session (false).
     * @return The new session request to make.
     */
    SessionRequest createSessionRequest(Context context, boolean userSession);

    /**
     * Constructs a {@link com.welsavel.sdk.session.LogoutRequest} that will be used to manually log out the SDK.
     *
     * @param sdk The SDK to use for the request.
     * @return The new logout request to make.
     */
    LogoutRequest createLogoutRequest(WelsavelSdk sdk);
}
