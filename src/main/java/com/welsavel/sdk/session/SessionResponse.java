/*
 * Carries the result of a session request: the session cookie, stored when the network layer
 * reports an incoming cookie, and the CSRF token, read from the JSON body by the nested Gson
 * adapter. Both start as empty strings, so a reply that lacks either yields "" rather than null,
 * and the session manager treats that as absent through its emptiness checks. The adapter handles
 * only the token, so the cookie never passes through JSON.
 */
package com.welsavel.sdk.session;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;

import java.lang.reflect.Type;

/**
 * The JSON adaptation of the server response to a session request. It'll contain the session id.
 */
public class SessionResponse extends SdkAbsGsonResponse {
	public static final String TOKEN_KEY = "CSRFToken";
	public static final String JSESSIONID_KEY = "JSESSIONID";

	private String sessionCookie = "";
	private String csrfToken = "";

	public String getCsrfToken() {
		return csrfToken;
	}
	
	void setCsrfToken(String token) {
		csrfToken = token;
	}

	@Override
	public void onHandleIncomingCookie(String cookieName) {
		super.onHandleIncomingCookie(cookieName);
		WelsavelSdk.getLogger().d("SessionResponse", "Got back " + JSESSIONID_KEY + ": " + cookieName);
		// The argument is kept as the session ID that getSessionCookie returns, and it is logged
		// under the JSESSIONID label.
		sessionCookie = cookieName;
	}

	public String getSessionCookie() {
		return this.sessionCookie;
	}

	/**
	 * Gson adapter for session response.
	 */
	static class SessionAdapter extends AbsGsonTypeAdapter {

		public SessionAdapter() {
		}

		@Override
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			return deserializeSessionResponse(json, typeOfT, context);
		}

		@Override
		public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
			return serializeSessionResponse((SessionResponse) src, typeOfSrc, context);
		}

		public SessionResponse deserializeSessionResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			JsonObject responseObject = json.getAsJsonObject();
			// A new instance is built here, so its cookie stays at the empty default and only the
			// token comes from the body.
			SessionResponse response = new SessionResponse();
			response.setCsrfToken(GsonParserUtils.getAsString(responseObject, SessionResponse.TOKEN_KEY));
			return response;
		}

		public JsonElement serializeSessionResponse(SessionResponse src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject responseObject = new JsonObject();
			// Only the token is written, so a round trip through this adapter drops the cookie.
			responseObject.addProperty(SessionResponse.TOKEN_KEY, src.getCsrfToken());
			return responseObject;
		}
	}
}
