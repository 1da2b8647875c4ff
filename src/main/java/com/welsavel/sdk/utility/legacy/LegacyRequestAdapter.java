/*
 * Wraps a GpRequest behind the SdkRequest interface, so callers of that interface drive the newer
 * request object. Each make() variant clears the shared result fields, arms a one-shot latch and
 * starts the request. The inner callback parses the network response and passes headers and
 * cookies to hooks. It then stores the result or error, opens the latch, and notifies a weakly
 * held GpCallbackApi and the SdkRequestCallback. The returned Future waits on that latch, or, when
 * no latch is armed as in getResponse(), runs a blocking fetch through the same parse path.
 */
package com.welsavel.sdk.utility.legacy;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.network.model.HttpMethod;
import com.welsavel.sdk.network.model.SdkRequest;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkResponse;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapts the {@link SdkRequest} interface to work with the {@link com.welsavel.sdk.network.GpRequest}
 *
 * @param <R> the response type
 */
@Deprecated
public class LegacyRequestAdapter<R extends SdkResponse> implements SdkRequest<R> {

	private static final String TAG = LegacyRequestAdapter.class.getSimpleName();
	private static final String SET_COOKIE_HEADER_KEY = "Set-Cookie";

	/**
	 * Performs the actual network call; from construction until a result or error arrives it holds
	 * a strong reference back to this adapter, which the callback clears.
	 */
	private final GpRequest gpRequest;
	/**
	 * Target type for Gson parsing and for the isInstance check on an object parsed by the
	 * delegate.
	 */
	private final Class<R> rClass;

	private Gson gson;
	private SdkRequestCallback<R> sdkCallback = null;
	/**
	 * URL extension from the constructor; returned by getRequestType() and pushed onto the
	 * GpRequest by every make() and getResponse().
	 */
	private String reqType = null;
	/**
	 * Set only by the Future's cancel(); make() does not clear it.
	 */
	private AtomicBoolean hasBeenCancelled = new AtomicBoolean(false);
	private AtomicBoolean isDone = new AtomicBoolean(false);
	/**
	 * Armed with a count of one by make() and counted down by result, error or cancel; null means
	 * no asynchronous request is pending, so get() fetches synchronously instead.
	 */
	private volatile CountDownLatch responseLatch = null;
	/**
	 * The callback thread writes this before opening the latch, and waiters read it after await(),
	 * so the latch's ordering makes the value visible; make() clears it.
	 */
	private volatile R asyncResponse = null;
	private volatile Exception asyncError = null;
	/**
	 * Starts empty, so get() returns null until setGpCallback(); held weakly, so a delegate the
	 * caller drops is no longer used.
	 */
	private WeakReference<GpCallbackApi<R>> callBackRef = new WeakReference<GpCallbackApi<R>>(null);

	/**
	 * The single callback registered on the GpRequest; it bridges request events to this adapter's
	 * fields, hooks and both caller callbacks.
	 */
	private final GpCallbackApi<R> gpCallbackApi = new BaseCallback<R>() {

		@Override
		public void onComplete(R o) {
			deliverResponse(o);
		}

		@Override
		public R processAndSerializeResponse(GpNetworkResponse response) {
			return processResponse(response);
		}

		public R processResponse(GpNetworkResponse response) {
			// The base class runs first; its return value is discarded and the result comes from
			// serializeResponse.
			super.processAndSerializeResponse(response);
			final R r = serializeResponse(response);

			// Fires after parsing but before header handling, so an override runs before any
			// cookie has been passed on.
			onInflationComplete();

			//process headers
			final Map<String, List<String>> headers = response.getHeaders();
			onProcessResponseHeaders(headers);

			if (headers != null) {
				// Header names may come in any case; each cookie goes to this adapter's hook and
				// to the response, as the other network delegates do.
				for (Map.Entry<String, List<String>> header : headers.entrySet()) {
					if (SET_COOKIE_HEADER_KEY.equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
						for (String it : header.getValue()) {
							onHandleIncomingCookie(it);
							// A null parse result still lets this adapter's own cookie hook run.
							if (r != null) {
								r.onHandleIncomingCookie(it);
							}
						}
					}
				}
			}
			// Marks the Future done only after parsing and header handling finish; the error path
			// never sets it.
			isDone.set(true);
			return r;
		}

		// The result is stored and the latch opened before any callback runs, so a thread in get()
		// may return before callbacks finish, and a throwing callback cannot leave get() blocked.
		public void deliverResponse(R response) {
			//break strong ref
			gpRequest.setStrongRef(null);
			asyncResponse = response;
			releaseWaiters();

			GpCallbackApi<R> callbackSafe = callBackRef.get();
			if (callbackSafe != null) {
				callbackSafe.onComplete(response);
			}

			if (sdkCallback != null) {
				sdkCallback.onComplete(response);
			}
		}

		@Override
		public void onError(int errorCode, String errorMessage, Exception exception) {
			//break strong ref
			gpRequest.setStrongRef(null);
			// A null exception is replaced so get() always has a cause to wrap; e.g. onError(500,
			// "fail", null) makes get() throw an ExecutionException whose cause has the message
			// fail.
			asyncError = exception != null ? exception : new Exception(errorMessage);
			releaseWaiters();

			GpCallbackApi<R> callbackSafe = callBackRef.get();
			if (callbackSafe != null) {
				// Callbacks receive the original, possibly null exception, not the substitute.
				callbackSafe.onError(errorCode, errorMessage, exception);
			}

			if (sdkCallback != null) {
				sdkCallback.onError(errorCode, errorMessage, exception);
			}
		}
	};

	/**
	 * Future handed out by every make() variant; get() waits for the result of the last make(), or
	 * does a blocking fetch through the same parse path when no request is pending.
	 */
	private Future<R> futureCb = new Future<R>() {
		@Override
		public R get() throws InterruptedException, ExecutionException {
			return awaitResponse();
		}

		@Override
		public R get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
			return awaitResponse(timeout, unit);
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			// The flag is set before the latch opens, so a woken waiter sees it; the method
			// returns true even when the request had already finished.
			hasBeenCancelled.set(true);
			gpRequest.cancel();
			releaseWaiters();
			return true;
		}

		@Override
		public boolean isCancelled() {
			return hasBeenCancelled.get();
		}

		@Override
		public boolean isDone() {
			return isDone.get();
		}

		public R awaitResponse() throws InterruptedException, ExecutionException {
			// Reads the volatile field once, so a concurrent make() or getResponse() replacing it
			// cannot swap the latch mid-call.
			CountDownLatch latch = responseLatch;
			if (latch != null) {
				latch.await();
				// An error wins over cancellation, and cancellation throws only when no response
				// was stored, so a result that arrived before cancel() is still returned.
				if (asyncError != null) {
					throw new ExecutionException(asyncError);
				}
				if (hasBeenCancelled.get() && asyncResponse == null) {
					throw new CancellationException();
				}
				return asyncResponse;
			}
			try {
				// Synchronous path: blocks on the network, then parses through the same callback,
				// so the hooks and cookie handling run but deliverResponse and the caller
				// callbacks do not.
				return (R) gpCallbackApi.processAndSerializeResponse(gpRequest.blockThreadGetResponse());
			} catch (SdkNetworkException e) {
				throw new ExecutionException(e.getMessage(), e);
			}
		}

		// the timeout is not applied; this blocks like get()
		public R awaitResponse(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
			return awaitResponse();
		}
	};

	public LegacyRequestAdapter(final WelsavelSdk gdk,
								final String addUrlExt,
								final boolean makeSecureRequest,
								Class<R> rClass) {

		if (rClass == null || gdk == null) { throw new IllegalArgumentException("Response class or Gdk is null"); }

		this.gpRequest = new GpRequest<R>(gdk);
		// Lets the GpRequest hold this adapter strongly while a request runs; deliverResponse and
		// onError release it.
		this.gpRequest.setStrongRef(this);
		this.gpRequest.setGpCallback(gpCallbackApi);

		if (!TextUtils.isEmpty(getRequestType())) {
			this.gpRequest.setRequestType(getRequestType());
		}

		this.rClass = rClass;

		final GsonBuilder gsonBuilder = new GsonBuilder();
		// Runs during construction, before subclass field initializers, so an override cannot rely
		// on its own fields.
		onConfigureGson(gsonBuilder);
		gson = gsonBuilder.create();

		this.reqType = addUrlExt;
	}

	public LegacyRequestAdapter(final WelsavelSdk gdk,
								String addUrlExt,
								Class<R> rClass) {
		this(gdk, addUrlExt, false, rClass);
	}

	public LegacyRequestAdapter(final WelsavelSdk gdk, Class<R> rClass) {
		this(gdk, null, false, rClass);
	}

	public GpRequest getGpRequest() {
		return gpRequest;
	}

	public WelsavelSdk getSdk() {
		return gpRequest.getSdk();
	}

	protected void onConfigureGson(GsonBuilder builder) {
		//NO-OP
	}

	public Gson getGson() {
		return gson;
	}

	/**
	 * Extra calls have no effect once the count reaches zero, so result, error and cancel may each
	 * call this.
	 */
	private void releaseWaiters() {
		CountDownLatch latch = responseLatch;
		if (latch != null) {
			latch.countDown();
		}
	}

	public void addRestUrlQueryParameter(String key, String value) {
		gpRequest.addQueryParameter(key, value);
	}

	/**
	 * Called after networking and parsing is done. Override to consume json as needed.
	 */
	public void onInflationComplete() {
		// NO-OP
	}

	public void onProcessResponseHeaders(Map<String, List<String>> headerMap) {
	}

	public void onHandleIncomingCookie(String cookie) {
	}

	@Override
	public void setInfoPacket() {
		// nop
	}

	public void setPreferredHttpMethod(HttpMethod method, boolean setWational) {
		// Any method other than GET maps to post.
		gpRequest.setHttpMethodType(method == HttpMethod.GET ? "get" : "post");
	}

	@Override
	public void setInfoPacketFields(Context context, Map<String, Object> fields) {
		if (fields != null && !fields.isEmpty()) {
			try {
				// Round-trips the map through JSON text to get a JsonObject; on any failure the
				// error is logged and no info packet is set.
				String fromJson = gson.toJson(fields);
				gpRequest.setInfoPacket(gson.fromJson(fromJson, JsonObject.class));
			} catch (Throwable t) {
				WelsavelSdk.getLogger().e(TAG, t.getMessage(), t);
			}
		}
	}

	@Override
	public String getRequestUrl() {
		return gpRequest.getUrl();
	}

	/**
	 * Masking this with no-op
	 * @return true
	 */
	@Override
	public boolean makeSecureRequest() {
		return true;
	}

	/**
	 * Masking this with no-op
	 */
	@Override
	public void onConfigureTrustManager(Context context) {
		//NO-OP
	}

	/**
	 * @return appended url
	 */
	@Override
	public String getRequestType() {
		return reqType;
	}

	public void setGpCallback(GpCallbackApi<R> callback) {
		// Replaces the reference; the caller must keep its own strong reference, or the delegate
		// stops being used once it is collected.
		callBackRef = new WeakReference<GpCallbackApi<R>>(callback);
	}

	/**
	 * Make this request with default transport.
	 */
	@Override
	public Future<R> make(Context context, final SdkRequestCallback<R> callback) {
		return make(callback);
	}

	/**
	 * Make this request with default transport.
	 */
	public Future<R> make(final SdkRequestCallback<R> sdkCallback) {
		// One SdkRequestCallback is kept for all later results, so a second make() replaces the
		// first caller's callback.
		this.sdkCallback = sdkCallback;
		make();
		return futureCb;
	}

	public Future<R> make(final GpCallbackApi<R> sdkCallback) {
		setGpCallback(sdkCallback);
		make();
		return futureCb;
	}

	/**
	 * Clears the old result and arms a fresh latch before starting, so get() waits for this call's
	 * outcome rather than returning an earlier one.
	 */
	public GpRequest<R> make() {
		gpRequest.setGpCallback(gpCallbackApi);
		gpRequest.setRequestType(getRequestType());
		asyncResponse = null;
		asyncError = null;
		responseLatch = new CountDownLatch(1);
		gpRequest.make();
		return gpRequest;
	}

	/**
	 * Override to validate the outgoing request.
	 */
	@Override
	public boolean isOutgoingRequestValid(HttpMethod method) {
		return true;
	}

	@Override
	public byte[] getOutgoingPayload() {
		return gpRequest.getOutgoingPayload();
	}

	@Override
	public String getRequestRestUrl() {
		return gpRequest.getUrl();
	}

	/**
	 * Make this request with the given transport.
	 */
	@Override
	public Future<R> make(final Context context,
						  final HttpMethod httpMethod,
						  final SdkRequestCallback<R> callback) {

		gpRequest.setHttpMethodType(httpMethod == HttpMethod.GET ? "get" : "post");
		return make(callback);
	}

	@Override
	public void makeAndWait(final Context context,
							final SdkRequestCallback<R> callback) {
		sdkCallback = callback;
		// The callback is stored, then the call always fails.
		throw new IllegalStateException("Don't use make and wait");
	}

	@Override
	public void makeAndWait(final Context context,
							final HttpMethod httpMethod,
							final SdkRequestCallback<R> callback) {

		sdkCallback = callback;
		throw new IllegalStateException("Don't use make and wait");
	}

	public R getResponse() throws Exception {
		gpRequest.setRequestType(getRequestType());
		// Clearing the latch sends the Future's get() down the blocking fetch path instead of
		// waiting on an earlier asynchronous request.
		responseLatch = null;
		return futureCb.get();
	}

	/**
	 * Execute this request in a blocking fashion.
	 *
	 * @return the response
	 * @throws Exception
	 */
	@Override
	public R getResponse(Context context) throws Exception {
		return getResponse();
	}

	@Override
	public R getResponse(Context context, HttpMethod httpMethod) throws Exception {
		gpRequest.setHttpMethodType(httpMethod == HttpMethod.GET ? "get" : "post");
		return getResponse();
	}

	@Override
	public void addElement(String key, String... value) {
		gpRequest.addElement(key, value);
	}

	@Override
	public void addElement(String key, List<Object> value) {
		gpRequest.addElement(key, value);
	}

	@Override
	public void addElement(String key, Map<String, Object> value) {
		gpRequest.addElement(key, value);
	}

	@Override
	public void addElement(String key, Boolean value) {
		gpRequest.addElement(key, value);
	}

	@Override
	public void addElement(String key, Number value) {
		gpRequest.addElement(key, value);
	}

	@Override
	public void addElement(String key, Character value) {
		gpRequest.addElement(key, value);
	}

	@Override
	public void addElement(String key, String value) {
		gpRequest.addElement(key, value);
	}

	public void addElement(String key, JsonElement jsonElement) {
		gpRequest.addElement(key, jsonElement);
	}

	public JsonElement getElement(String key) {
		return gpRequest.getElement(key);
	}

	public void removeElement(String key) {
		gpRequest.removeElement(key);
	}

	public void removeRestUrlQueryParameter(String key) {
		gpRequest.removeQueryField(key);
	}

	/**
	 * Tries the delegate's parser first: if it yields an instance of rClass, that object's
	 * inflation hook runs and it is returned. A missing delegate, a null result or a wrong type
	 * falls through to Gson parsing of the raw response object.
	 */
	public R serializeResponse(GpNetworkResponse response) {
		GpCallbackApi<R> cb = callBackRef.get();
		if (null != cb) {
			Object object = cb.processAndSerializeResponse(response);
			if (rClass.isInstance(object)) {
				R result = rClass.cast(object);
				result.onInflationComplete();
				return result;
			}
		}
		return gson.fromJson(response.getResponseObject(), rClass);
	}
}
