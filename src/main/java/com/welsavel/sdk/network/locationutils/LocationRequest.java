package com.welsavel.sdk.network.locationutils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.network.GpRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * The LocationRequest is used to request the latitude, longitude and city, state
 * of a zip code or address.  Composed of GpRequest.
 */

public class LocationRequest {
	private ParamType queryType;
	private LocationCallback callback;
	private String query = null;
	private final WelsavelSdk context;

	private static final String TAG = LocationRequest.class.getSimpleName();
	private static final String url = "https://maps.googleapis.com/maps/api/geocode/json?";
	private static final String postalComponent = "components=postal_code:";
	private static final String address = "address=";
	/**
	 * Holds the "&key=" prefix joined with the key, so a URL can append it straight after the
	 * query.
	 */
	private String apiKey = "&key=";

	public enum ParamType {
		POSTAL_CODE, ADDRESS,
	}

	public LocationRequest(WelsavelSdk sdk, String query, String apiKey,
			ParamType paramType, LocationCallback callback) {

		this.context = sdk;
		this.query = query;
		this.queryType = paramType;
		// A null key gives "&key=null", so the later isEmpty check in make() never stops such a
		// request.
		this.apiKey = String.format("%s%s", this.apiKey, apiKey);

		// A null callback leaves the field null; the shorter constructor always passes null.
		if (callback != null) {
			this.callback = callback;
		}
	}

	public LocationRequest(WelsavelSdk context, String query, String apiKey) {
		this(context, query, apiKey, ParamType.POSTAL_CODE, null);
	}

	/**
	 * Used to return a valid Address object from a supplied
	 * postal code or an address.
	 * 
	 * @param appContext
	 *            The application context.
	 * @param query
	 *            A valid zip like "x1x1x1" or an address like
	 *            "1 Example Street, Sampletown".
	 * @param apiKey
	 *            MUST be your Google GeoCoding api key.
	 * @param paramType
	 *            The type of param used to make a request either POSTAL_CODE or
	 *            ADDRESS
	 * @param callback
	 *            The code that you want to be executed on successful receipt of
	 *            the Address object.
	 */
	@Deprecated
	public LocationRequest(Context appContext, String query, String apiKey,
			ParamType paramType, LocationCallback callback) {

		this(WelsavelSdk.getDefaultInstance(), query, apiKey, paramType, callback);
	}

	/**
	 * Make (perform) the request.
	 */

	public void make() {

		if (context == null) {
			Log.e(LocationRequest.class.getSimpleName(), "Unable to make request with a null context.");
			return;
		}

		if (TextUtils.isEmpty(this.apiKey)) {
			WelsavelSdk.getLogger().e(TAG, "Location Key cannot be null or empty.");
			return;

		} else if (this.queryType == ParamType.POSTAL_CODE) {

			// The postal query is URL encoded before it is joined in.
			String requestUrl = url + postalComponent + Uri.encode(this.query) + apiKey;
			makeRequest(requestUrl);

		} else {

			/*
			 * replace each white space character with a plus sign.
			 */
			this.query = this.query.replaceAll("\\s", "+");

			String requestUrl = url + address + Uri.encode(this.query, "+") + apiKey;
			makeRequest(requestUrl);
		}
	}

	private void makeRequest(String requestUrl){

		GpRequest<LocationResult> locationRequest = new GpRequest<LocationResult>(context, "", this.callback);
		locationRequest.setHttpMethodType("get");
		locationRequest.setUrl(requestUrl);
		locationRequest.makeGeneric();

	}
	
	/**
	 * Sets the apiKey to a new value
	 * 
	 * @param ak
	 *            - The new apiKey value
	 */

	public void setApiKey(String ak) {
		if (!TextUtils.isEmpty(ak)) {
			// Replaces the whole stored value, including the "&key=" prefix, so the new value must
			// include that prefix itself for the URL to stay well formed.
			this.apiKey = ak;
		}
	}

	/**
	 * Gets the apiKey
	 * 
	 * @return The apiKey.
	 */

	public String getApiKey() {
		return this.apiKey;
	}

	/**
	 * Sets the query type. Valid query types are POSTAL_CODE and ADDRESS
	 * 
	 * @param q
	 *            The new query type
	 */

	public void setQueryType(ParamType q) {

		if (q == ParamType.POSTAL_CODE) {
			this.queryType = ParamType.POSTAL_CODE;
		} else {
			// Any value other than POSTAL_CODE, including null, selects ADDRESS.
			this.queryType = ParamType.ADDRESS;
		}
	}

	public ParamType getQueryType() {
		return this.queryType;
	}

	/**
	 * Sets the query string used to query a postal code or address from Google
	 * 
	 * @param q
	 *            The query string
	 */

	public void setQuery(String q) {
		if (!TextUtils.isEmpty(q)) {
			this.query = q;
		}
	}

	public String getQuery() {
		return this.query;
	}

	/**
	 * Sets the location callback used.
	 * 
	 * @param callback
	 *            The new callback.
	 */
	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}

	public LocationCallback getBaseCallback() {
		return this.callback;
	}

	public abstract static class LocationCallback implements
			GpCallbackApi<LocationResult> {
		/**
		 * This field is unused; processAndSerializeResponse creates its own Gson instance.
		 */
		private Gson gson = new Gson();
		private JsonObject response;

		public JsonObject getJsonResponse() {
			return response;
		}

		/**
		 * Returns null when UTF-8 is unavailable; the stream is not closed here.
		 */
		public LocationResult processAndSerializeResponse(GpNetworkResponse response) {

			LocationResult returnJson = null;

			try {
				BufferedReader r= new BufferedReader(new InputStreamReader(response.getInputStream(), "UTF-8"));
				Gson gson = new Gson();
				returnJson = gson.fromJson(gson.newJsonReader(r), LocationResult.class);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return returnJson;
		}

		public void onError(int code, String message, Exception e) {
			if (e != null) {
				WelsavelSdk.getLogger().e(TAG, e.getMessage(), e);
			} else {
				WelsavelSdk.getLogger().e(TAG, "Network Error.");
			}
		}

		public void onComplete(LocationResult res) {
			// meant to be overriden
		}
	}
}
