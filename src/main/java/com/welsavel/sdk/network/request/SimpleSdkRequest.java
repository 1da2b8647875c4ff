/*
 * Makes the base request's URL-building methods and settings public, so callers can set up a
 * request without writing a subclass. The request type and HTTPS flag are plain fields that are
 * read only when the request is built. The type is the send tag and goes to the config manager for
 * the REST root. The flag picks the secure host and triggers trust-manager setup. Every
 * asynchronous make overload ends in the overridden three-argument make, which wraps the callback
 * while the weak flag is on. makeAndWait and getResponse pass their callbacks through unwrapped.
 */
package com.welsavel.sdk.network.request;

import android.content.Context;

import com.welsavel.sdk.network.model.HttpMethod;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.utility.network.DetachableSdkRequestCallback;

import java.util.concurrent.Future;

/**
 * A way to simply request a more lightweight {@link SdkRequest} object.
 * 
 * <b>By default the callback is weakly referenced {@link #weaklyReferenceRequestCallback()}.</b>
 * 
 * @param <R> The response type.
 */
@Deprecated
public class SimpleSdkRequest<R extends SdkResponse> extends SdkAbsIonRequest<R> {

	/**
	 * Stays null until set. The base class logs it, sends it as the request tag and passes it to
	 * the config manager to build the REST root.
	 */
	private String requestType;
	/**
	 * Defaults to false, so the plain host is used unless the configuration forces HTTPS for all
	 * requests.
	 */
	private boolean makeSecureRequest;
	private boolean weaklyReferenceRequestCallback;

	public SimpleSdkRequest(final Context context, final String requestType,
		final boolean makeSecureRequest, final Class<R> restResponseClass) {

		this(context, restResponseClass);
		setRequestType(requestType);
		setMakeSecureRequest(makeSecureRequest);
	}

	public SimpleSdkRequest(final Context context, final String requestType, final Class<R> restResponseClass) {
		this(context, restResponseClass);
		setRequestType(requestType);
	}

	/**
	 * Every constructor ends here, so callback wrapping starts on. Call
	 * setWeaklyReferenceRequestCallback(false) afterwards to hand callbacks to the delegate as
	 * given.
	 */
	public SimpleSdkRequest(final Context context, final Class<R> restResponseClass) {
		super(context, restResponseClass);
		setWeaklyReferenceRequestCallback(true);
	}

	/**
	 * Timeout in milliseconds.
	 */
	@Override
	public void setTimeoutInMillis(long timeoutInMillis) {
		super.setTimeoutInMillis(timeoutInMillis);
	}

	public void setWeaklyReferenceRequestCallback(final boolean weaklyReferenceRequestCallback) {
		this.weaklyReferenceRequestCallback = weaklyReferenceRequestCallback;
	}

	public boolean weaklyReferenceRequestCallback() {
		return weaklyReferenceRequestCallback;
	}

	public void setRequestType(final String requestType) {
		this.requestType = requestType;
	}

	public void setMakeSecureRequest(boolean makeSecureRequest) {
		this.makeSecureRequest = makeSecureRequest;
	}

	/**
	 * Append a URL path segment. These are joined together in the order added and appended to the URL Host after
	 * the REST url path.
	 */
	@Override
	public void addRestUrlPathSegment(final String uriPathSegment) {
		super.addRestUrlPathSegment(uriPathSegment);
	}

	@Override
	public void removeRestUrlPathSegment(final String uriPathSegment) {
		super.removeRestUrlPathSegment(uriPathSegment);
	}

	@Override
	public void addRestUrlQueryParameter(final String queryParamKey, final String queryParamValue) {
		super.addRestUrlQueryParameter(queryParamKey, queryParamValue);
	}

	@Override
	public void removeRestUrlQueryParameter(final String queryParamKey) {
		super.removeRestUrlQueryParameter(queryParamKey);
	}

	@Override
	public void addJoinedRestUrlQueryParameters(String queryParamKey, boolean wrapInBraces, String... queryParamValues) {
		super.addJoinedRestUrlQueryParameters(queryParamKey, wrapInBraces, queryParamValues);
	}

	@Override
	public String getRequestType() {
		return requestType;
	}

	@Override
	public boolean makeSecureRequest() {
		return makeSecureRequest;
	}

	@Override
	public Future<R> make(Context context, HttpMethod httpMethod, SdkRequestCallback<R> requestCallback) {
		// Wrapping happens before validation in the base make, so even a fatal error from
		// readyToSendRequest reaches the caller through the wrapper.
		if (weaklyReferenceRequestCallback) {
			requestCallback = new DetachableSdkRequestCallback<R>(requestCallback);
		}

		return super.make(context, httpMethod, requestCallback);
	}
}
