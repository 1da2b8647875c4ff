package com.welsavel.sdk.network.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.network.model.HttpMethod;
import com.welsavel.sdk.network.model.SdkRequest;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkRequestHttpDelegate;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.utility.SdkRequestSignature;
import com.welsavel.sdk.utility.SdkUtils;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * An abstract way to tie up the specific steps with building a request.
 *
 * @param <R> A response type that implements {@link SdkResponse}. This is the value returned
 *            from one of the {@link #make} or {@link #getResponse} methods.
 */
@Deprecated
public abstract class SdkAbsRequest<R extends SdkResponse> implements SdkRequest<R> {

	private static final String TAG = "SdkAbsRequest";
	static final String PARAM_NAME_DEV_KEY = "dev_key";
	static final String PARAM_NAME_DEV_NAME = "dev_name";
	static final String REQUEST_ERROR_INVALID_PAYLOAD = "Invalid request; Check all inputs.";
	static final String REQUEST_ERROR_NO_CONTEXT = "Invalid request; No valid Context reference was provided.";
	static final String REQUEST_ERROR_CALLED_FROM_UI_THREAD = "Must not be invoked from the main (UI) thread.";
	static final String REQUEST_ERROR_NO_DELEGATE = "Invalid request; No valid Request HTTP Delegate was provided.";
	static final String REQUEST_ERROR_UNSUPPORTED_METHOD = "Invalid request; This HttpMethod (%1$s) is not supported by this request. Supported methods: %2$s";
	static final String SIGNATURE_HEADER = "X-GPS-Signature";

	protected static final String UTF_8 = "UTF-8";
	protected static final Charset CHARSET_UTF_8 = Charset.forName(UTF_8);

	// default timeout
	static final long DEFAULT_REQUEST_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);

	/**
	 * The Application Context for the request.
	 */
	private Context appContext;

	/**
	 * The very large set of {@link WelsavelSdk} configuration parameters.
	 *
	 * Specifically targeted for this request instance.
	 */
	private ConfigManager configMan;

	/**
	 * SDK Request Signature keys and flags used for this request.
	 */
	private SdkRequestSignature sdkRequestSignature;

	/**
	 * The Request HTTP Delegate implementation.
	 *
	 * Specifically targeted for this request instance.
	 */
	private SdkRequestHttpDelegate<R> requestHttpDelegate;

	/**
	 * The very large set of {@link WelsavelSdk} runtime parameters as an easy to parse map.
	 */
	private Map<String, Object> infoPacketMap;

	/**
	 * The timeout applied to the request delegate.
	 */
	private long timeoutInMillis;

	/**
	 * The HTTP method used when no method is given explicitly.
	 */
	private HttpMethod preferredHttpMethod;

	/**
	 * Set once any supported HTTP method has been added.
	 */
	private boolean supportedMethodsSet;

	/**
	 * The HTTP methods this request supports.
	 */
	private Set<HttpMethod> supportedHttpMethods;

	/**
	 * A map of query parameters to be appended to the request URL.
	 */
	private Map<String, String> restUrlQueryParams;

	/**
	 * A set of path parts to be appended to the request URL.
	 */
	private Set<String> restUrlPaths;


	protected SdkAbsRequest(final Context context) {
		this(context, ConfigManager.getInstance());
	}

	SdkAbsRequest(final Context context, final ConfigManager configMan) {
		injectBaseDependencies(context, configMan);
	}

	/**
	 * Gets the request HTTP delegate.
	 */
	protected SdkRequestHttpDelegate<R> getRequestHttpDelegate() {
		return requestHttpDelegate;
	}

	/**
	 * Sets the request HTTP delegate.
	 */
	protected void setRequestHttpDelegate(final SdkRequestHttpDelegate<R> requestHttpDelegate) {
		this.requestHttpDelegate = requestHttpDelegate;
	}

	/**
	 * Inject the base class dependency variables values.
	 * 
	 * @param context Context of this request.
	 * @param configMan An SDK configuration model.
	 */
	void injectBaseDependencies(final Context context, final ConfigManager configMan) {
		// getApplicationContext() is called on the argument before any null check, so a null
		// context throws here; the make/getResponse null fallback only applies after construction.
		this.appContext = context.getApplicationContext();
		this.configMan = configMan;
		// A null ConfigManager leaves no signature, so hasValidSdkRequestSignature() is false and
		// REST URLs carry dev_key/dev_name instead.
		this.sdkRequestSignature = (configMan != null) ? configMan.getSdkRequestSignature() : null;

		this.infoPacketMap = new HashMap<String, Object>();
		this.supportedHttpMethods = new HashSet<HttpMethod>();
		// Every request starts with POST as preferred and supported; subclasses add other methods
		// on top and cannot drop POST through this class.
		setPreferredHttpMethod(HttpMethod.POST, true);

		// Insertion order is kept so path segments and query parameters reach the URL in the order
		// they were added, and the signed URL matches what is sent.
		this.restUrlQueryParams = Collections.synchronizedMap(new LinkedHashMap<String, String>());
		// Being a set, adding the same segment twice keeps only its first position, so "a","b","a"
		// builds /a/b.
		this.restUrlPaths = Collections.synchronizedSet(new LinkedHashSet<String>());

		// The default is 30 seconds, i.e. 30000 ms; it is only pushed to the delegate in
		// onPrepareRequestPayload.
		setTimeoutInMillis(SdkAbsRequest.DEFAULT_REQUEST_TIMEOUT_MS);
	}

	/**
	 * Timeout in milliseconds.
	 */
	protected long getTimeoutInMillis() {
		return timeoutInMillis;
	}

	/**
	 * Timeout in milliseconds.
	 */
	protected void setTimeoutInMillis(final long timeoutInMillis) {
		this.timeoutInMillis = timeoutInMillis;
	}

	/**
	 * Append a URL path segment. These are joined together in the order added and appended to the URL Host after
	 * the REST url path.
	 */
	protected void addRestUrlPathSegment(final String uriPathSegment) {
		// Null or empty segments are dropped silently rather than producing an empty "//" path
		// part.
		if (!SdkUtils.isNullOrEmpty(uriPathSegment)) {
			restUrlPaths.add(uriPathSegment);
		}
	}

	/**
	 * Remove a URL path segment.
	 */
	protected void removeRestUrlPathSegment(final String uriPathSegment) {
		if (!SdkUtils.isNullOrEmpty(uriPathSegment)) {
			// Iteration over the synchronized set is not itself synchronized; concurrent adds
			// while removing can throw ConcurrentModificationException.
			Iterator<String> iPaths = restUrlPaths.iterator();
			while (iPaths.hasNext()) {
				String uriPath = iPaths.next();
				if (uriPathSegment.equals(uriPath)) {
					iPaths.remove();
				}
			}
		}
	}

	/**
	 * Get the set of Path Segments for the request URL.
	 * 
	 * @return A set (very likely a corresponding {@link LinkedHashSet}) of path segment parts used to
	 * build the request URL.
	 */
	protected Set<String> getRestUrlPathSegments() {
		return restUrlPaths;
	}

	/**
	 * Add a URL query parameter key/value pair.
	 */
	protected void addRestUrlQueryParameter(final String queryParamKey, final String queryParamValue) {
		// A null value is still stored for a valid key; only the key is checked.
		if (!SdkUtils.isNullOrEmpty(queryParamKey)) {
			restUrlQueryParams.put(queryParamKey, queryParamValue);
		}
	}

	/**
	 * Used to join multiple String values into a single String joined by ", " and appended as the
	 * query parameter.
	 *
	 * "[Value1, Value2]" You may prevent the wrapping array brackets by setting wrapInBraces to false.
	 *
	 * <p>This does nothing if there are no queryParamValues.</p>
	 */
	protected void addJoinedRestUrlQueryParameters(final String queryParamKey, boolean wrapInBraces,
			String...queryParamValues) {

		// Example: key "ids", values "1","2" with braces gives ids=[1, 2]; without braces gives
		// ids=1, 2 (URL-encoded later by Uri.Builder).
		if (queryParamValues != null && queryParamValues.length != 0) {
			StringBuilder urlParamValueParts = new StringBuilder();
			if (wrapInBraces) {
				urlParamValueParts.append("[");
			}

			urlParamValueParts.append(SdkUtils.join(", ", queryParamValues));
			if (wrapInBraces) {
				urlParamValueParts.append("]");
			}
			addRestUrlQueryParameter(queryParamKey, urlParamValueParts.toString());
		}
	}

	/**
	 * Remove a URL query parameter key.
	 */
	protected void removeRestUrlQueryParameter(final String queryParamKey) {
		if (!SdkUtils.isNullOrEmpty(queryParamKey)) {
			Iterator<Map.Entry<String, String>> iQparams = restUrlQueryParams.entrySet().iterator();
			while (iQparams.hasNext()) {
				String queryParamNameKey = iQparams.next().getKey();
				if (queryParamKey.equals(queryParamNameKey)) {
					iQparams.remove();
				}
			}
		}
	}

	/**
	 * Get the map of url query parameters for the REST request.
	 *
	 * @return A Map, likely a {@link LinkedHashMap}, of URL query parameter Key/Values.
	 */
	protected Map<String, String> getRestUrlQueryParameters() {
		return restUrlQueryParams;
	}
	protected String getRestUrlQueryParameter(final String queryParamKey) {
		return restUrlQueryParams.get(queryParamKey);
	}

	/**
	 * Get the application Context for this request.
	 */
	protected Context getApplicationContext() {
		return appContext;
	}

	/**
	 * Get the {@link ConfigManager} for this request.
	 */
	protected ConfigManager getConfigManager() {
		return configMan;
	}

	/**
	 * Gets the configured signature.
	 */
	SdkRequestSignature getSdkRequestSignature() {
		return sdkRequestSignature;
	}

	/**
	 * Access via {@link #setInfoPacketFields(Context, Map)} to set
	 * fields (if optionally implemented).
	 */
	protected Map<String, Object> getInfoPacketFieldMap() {
		return infoPacketMap;
	}

	/**
	 * Subclasses may choose to override this method to add/remove custom fields
	 * from the "infopacket" variable.
	 * 
	 * @param context Context of this request.
	 * @param fieldMap The info packet field mapping. If the {@link ConfigManager} returns
	 * <code>configMan.getInfoPacketMap()</code> as non-null (and greater than size zero), those
	 * entries are copied into this Map prior to this callback being issued.
	 */
	@Override
	public void setInfoPacketFields(Context context, Map<String, Object> fieldMap) {}

	/**
	 * Copies the configured info packet map into this request's info packet, then lets
	 * subclasses add their own fields via {@link #setInfoPacketFields(Context, Map)}.
	 */
	@Override
	public void setInfoPacket() {
		// copy from configMan.getInfoPacketMap()
		Map<String, Object> ipmap = configMan.getInfoPacketMap();
		// Config entries are copied before the subclass hook runs, so subclass fields override
		// config fields with the same key; repeated calls re-apply both onto the same map.
		if (ipmap != null && ipmap.size() > 0) {
			infoPacketMap.putAll(ipmap);
		}

		setInfoPacketFields(appContext, infoPacketMap);
	}

	/**
	 * Adds supported HttpMethods.
	 */
	protected void addSupportedHttpMethods(final HttpMethod ... httpMethodValues) {
		if (httpMethodValues != null && httpMethodValues.length != 0) {

			supportedHttpMethods.addAll(Arrays.asList(httpMethodValues));
			// The flag only flips to true and never resets, even if the set is later emptied.
			if (!supportedMethodsSet) {
				supportedMethodsSet = true;
			}
		}
	}

	boolean supportedHttpMethodsSet() {
		return supportedMethodsSet;
	}
	/**
	 * Sets the preferred {@link HttpMethod} for this request.
	 *
	 * @param preferredHttpMethod The method used when none is given explicitly.
	 * @param addToSupported If <code>true</code>, the method is also added to the supported methods.
	 */
	public void setPreferredHttpMethod(final HttpMethod preferredHttpMethod, boolean addToSupported) {
		this.preferredHttpMethod = preferredHttpMethod;
		if (addToSupported) {
			addSupportedHttpMethods(preferredHttpMethod);
		}
	}

	public HttpMethod getPreferredHttpMethod() {
		return preferredHttpMethod;
	}

	/**
	 * Does the same as {@link #setPreferredHttpMethod(HttpMethod, boolean)}, setting the second
	 * argument false.
	 */
	public void setPreferredHttpMethod(final HttpMethod preferredHttpMethod) {
		setPreferredHttpMethod(preferredHttpMethod, false);
	}

	/**
	 * Determines whether this request supports the requested {@link HttpMethod}.
	 *
	 * @return <code>false</code> for a null method.
	 */
	public boolean supportsRequestedHttpMethod(final HttpMethod httpMethod) {
		return (httpMethod != null && supportedHttpMethods.contains(httpMethod));
	}

	/**
	 * Tells the request if it should send over standard HTTP (false) or HTTPS (true).
	 * 
	 * @return Default is (false).
	 */
	@Override
	public boolean makeSecureRequest() {
		return false;
	}

	/**
	 * Gives subclasses the opportunity to configure trust for HTTPS calls.
	 */
	@Override
	public void onConfigureTrustManager(Context context) {
		// Additional SSL, TLS configuration not required by default.
	}

	/**
	 * Builds the non-REST URL for this request, or the REST URL when REST urls are in use.
	 * 
	 * @return A URL String to use for this request.
	 */
	@Override
	public String getRequestUrl() {
		StringBuilder requestUrl = new StringBuilder();
		// Secure hostname is used when either the request asks for HTTPS or config forces it for
		// all requests.
		if (!makeSecureRequest() && !configMan.getForceHttpsForAllRequests()) {
			requestUrl.append(configMan.getHostname()).append("/mobile");
		} else {
			requestUrl.append(configMan.getSecureHostname()).append("/mobile");
		}

		// The plain /mobile URL is built even when REST URLs win and it is discarded.
		return (configMan.getWillUseRestUrls()) ? getRequestRestUrl() : requestUrl.toString();
	}

	/**
	 * Builds the REST URL from the configured REST root, the path segments and the query parameters.
	 * Without a valid request signature, the client key and name are added as query parameters.
	 *
	 * @return The REST URL for this request.
	 */
	@Override
	public String getRequestRestUrl() {
		Uri restRoot;
		if (!makeSecureRequest() && !configMan.getForceHttpsForAllRequests()) {
			// The empty second argument is passed through unchanged to the config URL builder.
			restRoot = Uri.parse(configMan.getSdkRestUrl(getRequestType(), ""));
		} else {
			restRoot = Uri.parse(configMan.getSecureSdkRestUrl(getRequestType(), ""));
		}

		Uri.Builder urlWithPath = restRoot.buildUpon();
		for (String pathSegment : restUrlPaths) {
			urlWithPath.appendPath(pathSegment);
		}

		// Client key and name go in the query only when no signature is available; with a
		// signature they are left out and the signature header stands in their place.
		if (!hasValidSdkRequestSignature()) {
			urlWithPath.appendQueryParameter(PARAM_NAME_DEV_KEY, configMan.getClientKey())
			.appendQueryParameter(PARAM_NAME_DEV_NAME, configMan.getClientName());
		}

		// User query parameters follow dev_key/dev_name, so a parameter named dev_key would appear
		// twice rather than replace it.
		for (Map.Entry<String, String> queryParams : restUrlQueryParams.entrySet()) {
			urlWithPath.appendQueryParameter(queryParams.getKey(), queryParams.getValue());
		}

		restRoot = urlWithPath.build();
		return restRoot.toString();
	}

	/**
	 * Prepares the request before sending: configures trust for secure requests, sets the
	 * info packet and applies the timeout to the delegate.
	 * 
	 * @param context Context of this request.
	 */
	protected void onPrepareRequestPayload(Context context) {
		// Trust configuration runs before the info packet is built and before the timeout is set
		// on the delegate.
		if (makeSecureRequest()) {
			onConfigureTrustManager(context);
		}

		setInfoPacket();

		// sets the RequestTimeout
		requestHttpDelegate.setRequestTimeout(getTimeoutInMillis());
	}

	boolean hasValidSdkRequestSignature() {
		return sdkRequestSignature != null && sdkRequestSignature.isSha256HmacInitialized();
	}

	void onSignSdkRequestPayload(final byte[] outgoingPayload) {
		String signature;
		if (hasValidSdkRequestSignature()) {
			if (outgoingPayload != null && outgoingPayload.length > 0) {
				signature = sdkRequestSignature.signRequestPayload(outgoingPayload);
			} else {
				signature = "";
			}
		} else {
			signature = "";
		}

		// The header is always injected, with an empty value when unsigned, so a reused delegate
		// never keeps a stale signature.
		getRequestHttpDelegate().injectHttpHeaderField(SIGNATURE_HEADER, signature);
	}

	/**
	 * Conditionally sign a GET constructed URL, behavior is as follows:
	 * 
	 * <ol>
	 * <li>{@link #hasValidSdkRequestSignature()} return <code>false</code>:
	 * sign using an empty String</li>
	 * <li>{@link #hasValidSdkRequestSignature()} return <code>true</code>
	 * and the URL is invalid (<code>null</code> or zero-length): sign using an empty String</li>
	 * <li>{@link #hasValidSdkRequestSignature()} return <code>true</code>
	 * and the URL is valid: sign the URL path with the query string</li>
	 * </ol>
	 * 
	 * @param requestUrl The request URL.
	 */
	void onSignSdkRequestUrl(final String requestUrl) {
		String signature = "";
		if (hasValidSdkRequestSignature() && !SdkUtils.isNullOrEmpty(requestUrl)) {
			// sign everything after the host
			Uri tempU = Uri.parse(requestUrl);
			StringBuilder pathToSig = new StringBuilder();
			pathToSig.append(tempU.getPath());

			final String query = tempU.getQuery();
			if (!SdkUtils.isNullOrEmpty(query)) {
				pathToSig.append('?').append(query);
			}

			signature = sdkRequestSignature.signRequestUrl(pathToSig.toString());
		}

		getRequestHttpDelegate().injectHttpHeaderField(SIGNATURE_HEADER, signature);
	}

	/**
	 * Determine if this request has all the data it needs to proceed, using the preferred
	 * {@link HttpMethod}.
	 *
	 * A invalid request returns a non-null String that becomes passed through to the
	 * {@link SdkRequestCallback#onFatalError(Throwable)} handler.
	 *
	 * @param context The activity context.
	 * @param requestCallback An optional request callback, notified of a fatal error.
	 * @return Checks if this request is ready to send, is so the return value is null or zero length String, if
	 * not the return is an error message.
	 */
	protected String readyToSendRequest(final Context context, final SdkRequestCallback<R> requestCallback) {
		return readyToSendRequest(context, getPreferredHttpMethod(), requestCallback, false);
	}

	/**
	 * Similar to invoking {@link #readyToSendRequest} but this offers a handy way to check if the current
	 * {@link HttpMethod} is supported.
	 * 
	 * @param context The activity context.
	 * @param httpMethod The {@link HttpMethod} to check for this request.
	 * @param requestCallback An optional request callback, notified of a fatal error.
	 * @return Checks if this request is ready to send, is so the return value is null or zero length String, if
	 * not the return is an error message.
	 */
	protected String readyToSendRequest(final Context context, final HttpMethod httpMethod,
			final SdkRequestCallback<R> requestCallback) {

		return readyToSendRequest(context, httpMethod, requestCallback, false);
	}

	/**
	 * @param context The activity context.
	 * @param httpMethod The {@link HttpMethod} to check for this request.
	 * @param requestCallback An optional request callback, notified of a fatal error.
	 * @param ensureSynchronousThread if set <code>true</code>, this ensures the call stack is not
	 * within the main thread (must not be invoked from the main UI thread.)
	 * @return Checks if this request is ready to send, is so the return value is null or zero length String, if
	 * not the return is an error message.
	 */
	protected String readyToSendRequest(final Context context,
		final HttpMethod httpMethod, final SdkRequestCallback<R> requestCallback,
		final boolean ensureSynchronousThread) {

		// context is required
		// requestHttpDelegate is required
		// isOutgoingRequestValid() must be true
		// httpMethod must be supported
		String requestError = null;
		// Context absence is reported ahead of a missing delegate when both are missing; only the
		// first failing check is reported.
		if (context == null || requestHttpDelegate == null) {
			if (context == null) {
				requestError = REQUEST_ERROR_NO_CONTEXT;
			} else {
				requestError = REQUEST_ERROR_NO_DELEGATE;
			}
		} else if (!isOutgoingRequestValid(httpMethod)) {
			requestError = REQUEST_ERROR_INVALID_PAYLOAD;
		} else if (ensureSynchronousThread && SdkUtils.isOnUiThread()) {
			requestError = REQUEST_ERROR_CALLED_FROM_UI_THREAD;
		} else if (!supportsRequestedHttpMethod(httpMethod)) {
			// Example message part: "POST,GET" in HashSet order, which is not guaranteed.
			String supportedMethodList = TextUtils.join(",", supportedHttpMethods);
			requestError = String.format(REQUEST_ERROR_UNSUPPORTED_METHOD,
				(httpMethod != null) ? httpMethod.name() : "N/A",
				supportedMethodList);
		}

		if (!TextUtils.isEmpty(requestError)) {
			WelsavelSdk.getLogger().e(TAG, requestError);
			// With a callback the error is both logged and delivered via onFatalError; callers
			// still receive the message as the return value.
			if (requestCallback != null) {
				IllegalStateException errorState = new IllegalStateException(requestError);
				requestCallback.onFatalError(errorState);
			}
		}
		return requestError;
	}

	/**
	 * Builds a request (with the preferred HttpMethod) using the Application Context and starts it
	 * in a background thread.
	 * 
	 * @param requestCallback Passed directly to the request callback to receive the response. If a valid (not null)
	 * is passed, you must not call {@link #getResponse(Context, HttpMethod)} within that scope.
	 * @return A reference to the {@link Future} of the request.
	 */
	public Future<R> make(final SdkRequestCallback<R> requestCallback) {
		return make(getApplicationContext(), requestCallback);
	}

	/**
	 * Builds a request with the preferred HttpMethod and starts it in a background thread.
	 * 
	 * @param context Context (preferred method is to use the Activity context. If null, will default
	 * to the Application Context.
	 * @param requestCallback Passed directly to the request callback to receive the response. If a valid (not null)
	 * is passed, you must not call {@link #getResponse(Context, HttpMethod)} within that scope.
	 * @return A reference to the {@link Future} of the request.
	 */
	@Override
	public Future<R> make(final Context context, final SdkRequestCallback<R> requestCallback) {
		return make(context, getPreferredHttpMethod(), requestCallback);
	}

	/**
	 * Prepares the delegate for a new HTTP request of the supplied HTTP method, returns immediately.
	 * 
	 * A null Context cause this to use the Application context.
	 * 
	 * For HTTP POST, the data injected into the HTTP POST buffer is
	 * a byte buffer returned by {@link #getOutgoingPayload()}. For GET, the REST URL is used.
	 * 
	 * Use this method for asynchronous handling of the request and response data.
	 * 
	 * You are responsible to call {@link Future#cancel(boolean)} as required.
	 * 
	 * @param context Context (preferred method is to use the Activity context. If null, will default
	 * to the Application Context.
	 * @param httpMethod HTTP POST or HTTP GET; nothing is sent for other http methods.
	 * @param requestCallback A handler reference for processing the request.
	 * @return A Future identifying the asynchronous request. A null return value means the request
	 * was not sent, for example because it could not be prepared.
	 */
	@Override
	public Future<R> make(final Context context, final HttpMethod httpMethod, final SdkRequestCallback<R> requestCallback) {
		Context applicationContext = (context == null) ? getApplicationContext() : context;

		// Preparation runs before validation, so subclass info packet hooks and trust setup
		// execute even for requests that are then rejected.
		onPrepareRequestPayload(applicationContext);
		Future<R> packagedReq = null;
		// Validation here uses the httpMethod argument, so an unsupported or null method is
		// rejected before the switch.
		String requestError = readyToSendRequest(applicationContext, httpMethod, requestCallback);
		if (TextUtils.isEmpty(requestError)) {
			final String tag = getRequestType();
			WelsavelSdk.getLogger().d(TAG, "Sending '" + tag + "' request asynchronously.");

			switch (httpMethod) {
				case POST:
					final byte[] outgoingPayload = getOutgoingPayload();
					// Signing must precede sendRequest because it injects the header into the
					// delegate that sends.
					onSignSdkRequestPayload(outgoingPayload);
					packagedReq = requestHttpDelegate.sendRequest(
						applicationContext, httpMethod, tag, getRequestUrl(), outgoingPayload, requestCallback);
					break;
				case GET:
					String getRequestUrl = getRequestRestUrl();
					onSignSdkRequestUrl(getRequestUrl);

					packagedReq = requestHttpDelegate.sendRequest(
						applicationContext, httpMethod, tag, getRequestUrl, null, requestCallback);
					break;
				// Other methods pass validation but send nothing and return null.
				default:
					break;
			}
		}
		return packagedReq;
	}

	/**
	 * Sends the request synchronously using the Application Context and passes the response via
	 * the contained {@link SdkRequestCallback}, see {@link SdkRequestHttpDelegate#sendRequestAndWait(Context, HttpMethod, String, String, byte[], SdkRequestCallback)}.
	 * 
	 * <b>Must not be invoked from the main (UI) thread.</b>
	 * 
	 * @param requestCallback A handler for the response to pass back contents.
	 */
	public void makeAndWait(final SdkRequestCallback<R> requestCallback) {
		makeAndWait(getApplicationContext(), requestCallback);
	}

	/**
	 * @param context Context To use the Activity context. If null, will default
	 * to the Application Context. Prefer the Activity context.
	 * @param requestCallback A handler for the response to pass back contents.
	 */
	@Override
	public void makeAndWait(final Context context, final SdkRequestCallback<R> requestCallback) {
		makeAndWait(context, getPreferredHttpMethod(), requestCallback);
	}

	/**
	 * Sends the request synchronously and passes the response via
	 * the contained {@link SdkRequestCallback}, see {@link SdkRequestHttpDelegate#sendRequestAndWait(Context, HttpMethod, String, String, byte[], SdkRequestCallback)}.
	 * 
	 * <b>Must not be invoked from the main (UI) thread.</b>
	 * 
	 * @param context Context To use the Activity context. If null, will default
	 * to the Application Context. Prefer the Activity context.
	 * @param httpMethod The HTTP method to apply for the datapath.
	 * @param requestCallback A handler for the response to pass back contents.
	 */
	@Override
	public void makeAndWait(final Context context, final HttpMethod httpMethod, final SdkRequestCallback<R> requestCallback) {
		Context applicationContext = (context == null) ? getApplicationContext() : context;

		onPrepareRequestPayload(applicationContext);
		// true makes the check reject calls made on the UI thread.
		String requestError = readyToSendRequest(applicationContext, httpMethod, requestCallback, true);
		if (TextUtils.isEmpty(requestError)) {
			final String tag = getRequestType();
			WelsavelSdk.getLogger().d(TAG, "Getting '" + tag + "' request synchronously via SdkRequestCallback.");

			switch (httpMethod) {
				case POST:
					final byte[] outgoingPayload = getOutgoingPayload();
					onSignSdkRequestPayload(outgoingPayload);
					requestHttpDelegate.sendRequestAndWait(
						applicationContext, httpMethod, tag, getRequestUrl(), outgoingPayload, requestCallback);
					break;
				case GET:
					final String getUrlRequest = getRequestRestUrl();
					onSignSdkRequestUrl(getUrlRequest);
					requestHttpDelegate.sendRequestAndWait(
						applicationContext, httpMethod, tag, getUrlRequest, null, requestCallback);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Sends the request synchronously using the Application Context, response is returned.
	 * 
	 * <b>Must not be invoked from the main (UI) thread.</b>
	 * 
	 * @return The response of the request.
	 * @throws Exception From the underlying implementation. 
	 */
	public R getResponse() throws Exception {
		return getResponse(getApplicationContext());
	}

	/**
	 * Sends the request synchronously with the preferred HttpMethod, response is returned.
	 * 
	 * <b>Must not be invoked from the main (UI) thread.</b>
	 * 
	 * @param context Context To use the Activity context. If null, will default
	 * to the Application Context. Prefer the Activity context.
	 * @return The response of the request.
	 * @throws Exception From the underlying implementation.
	 */
	@Override
	public R getResponse(Context context) throws Exception {
		return getResponse(context, getPreferredHttpMethod());
	}

	/**
	 * Sends the request synchronously, response is returned.
	 * 
	 * <b>Must not be invoked from the main (UI) thread.</b>
	 * 
	 * @param context Context To use the Activity context. If null, will default
	 * to the Application Context. Prefer the Activity context.
	 * @param httpMethod The HTTP method to use in the request.
	 * @return The response of the request, or null for HTTP methods other than POST and GET.
	 * @throws Exception From the underlying implementation.
	 * @throws IllegalStateException in case the payload is not ready for this request, the exception's inner
	 * message contains a reason for the error.
	 */
	@Override
	public R getResponse(Context context, HttpMethod httpMethod) throws Exception {
		Context applicationContext = (context == null) ? getApplicationContext() : context;

		onPrepareRequestPayload(applicationContext);
		// No callback is passed, so failures surface only as the thrown IllegalStateException.
		String requestError = readyToSendRequest(applicationContext, httpMethod, null, true);
		if (!TextUtils.isEmpty(requestError)) {
			throw new IllegalStateException(requestError);
		}

		SdkResponse packageResponse = null;
		final String tag = getRequestType();
		WelsavelSdk.getLogger().d(TAG, "Getting '" + tag + "' request synchronously.");

		switch (httpMethod) {
			case POST:
				final byte[] outgoingPayload = getOutgoingPayload();
				onSignSdkRequestPayload(outgoingPayload);
				packageResponse = requestHttpDelegate.getReponseFromRequest(
					applicationContext, httpMethod, tag, getRequestUrl(), outgoingPayload);
				break;
			case GET:
				final String getUrlRequest = getRequestRestUrl();
				onSignSdkRequestUrl(getUrlRequest);
				packageResponse = requestHttpDelegate.getReponseFromRequest(
					applicationContext, httpMethod, tag, getUrlRequest, null);
				break;
			default:
				break;
		}

		// Unchecked cast; the delegate's response must actually be of type R or a
		// ClassCastException occurs at the caller.
		return (R) packageResponse;
	}

}
