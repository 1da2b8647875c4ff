package com.welsavel.sdk.session;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.sdk.utility.legacy.LegacyRequestAdapter;

/**
 * The request class to obtain a device or user session from the hostname.
 */
public class SessionRequest extends LegacyRequestAdapter<SessionResponse> {
	public static final String SESSION_ID_KEY = "session_id";
	public static final String USER_ID_KEY = "user_id";
	public static final String TYPE_USER_SESSION = "session";
	public static final String TYPE_DEVICE_SESSION = "device_session";
	private String requestType = TYPE_DEVICE_SESSION;

	public SessionRequest(WelsavelSdk sdk, boolean userSessionRequest) {
		super(sdk, SessionResponse.class);
		setUserSessionRequest(userSessionRequest);
	}

	public SessionRequest(WelsavelSdk sdk) {
		this(sdk, false);
	}

	@Override
	protected void onConfigureGson(GsonBuilder builder) {
		super.onConfigureGson(builder);
		builder.registerTypeAdapter(SessionResponse.class, new SessionResponse.SessionAdapter());
	}

	@Override
	public SessionResponse serializeResponse(GpNetworkResponse response) {
		// The session body is read from the unknown-object slot of the network response, not from
		// a named key.
		JsonElement json = response.getResponseObject().get(GpNetworkResponse.UNKNOWN_OBJECT_KEY);
		return getGson().fromJson(json, SessionResponse.class);
	}

	/**
	 * Configures whether this is request is to get a user session (if true) or a device session (if false).
	 * 
	 * @param userRequest Whether this is a user session request or not.
	 */
	public void setUserSessionRequest(boolean userRequest) {
		requestType = userRequest ? TYPE_USER_SESSION : TYPE_DEVICE_SESSION;
	}

	@Override
	public String getRequestType() {
		return requestType;
	}

	public void setSessionId(String sessionId) {
		// An empty or null ID is skipped, so the server assigns a fresh device session.
		if(!SdkUtils.isNullOrEmpty(sessionId)) {
			addElement(SESSION_ID_KEY, sessionId);
		}
	}

	public void setUserId(long userId) {
		// The user ID is only sent on user-session requests, so call setUserSessionRequest before
		// this.
		if(requestType.equals(TYPE_USER_SESSION)) {
			addElement(USER_ID_KEY, Long.valueOf(userId));
		}
	}
}
