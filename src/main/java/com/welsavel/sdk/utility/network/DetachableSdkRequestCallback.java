/*
 * Forwards each SdkRequestCallback event to a wrapped callback that is held only weakly, so a
 * pending request does not keep it alive; once it is collected, events are dropped without notice.
 * setRequestCallback swaps the target, and isAttached reports whether one is still reachable.
 */
package com.welsavel.sdk.utility.network;

import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkResponse;

import java.lang.ref.WeakReference;

/**
 * This proxy callback manages the callback as a WeakRef
 *
 * @param <R> the response type
 */
public class DetachableSdkRequestCallback<R extends SdkResponse> implements SdkRequestCallback<R> {

	/**
	 * Replaced, not changed in place, by setRequestCallback; the reference is never null, though
	 * it may point to nothing.
	 */
	private WeakReference<SdkRequestCallback<R>> callbackRef;

	public DetachableSdkRequestCallback(SdkRequestCallback<R> callback) {
		this.callbackRef = new WeakReference<SdkRequestCallback<R>>(callback);
	}

	@Override
	public void onComplete(R sdkResponse) {
		// Dereferenced once per event, so the callback cannot be collected between the null check
		// and the call.
		SdkRequestCallback<R> callback = callbackRef.get();
		if (callback != null) {
			callback.onComplete(sdkResponse);
		}
	}

	public void setRequestCallback(SdkRequestCallback<R> clazz) {
		callbackRef = new WeakReference<SdkRequestCallback<R>>(clazz);
	}

	/**
	 * @return true if the callback hasn't been garbage collected yet
	 */
	public boolean isAttached() {
		return callbackRef.get() != null;
	}

	@Override
	public void onError(int errorCode, String message) {
		SdkRequestCallback<R> callback = callbackRef.get();
		if (callback != null) {
			callback.onError(errorCode, message);
		}
	}

	@Override
	public void onError(int errorCode, String message, Exception exception) {
		SdkRequestCallback<R> callback = callbackRef.get();
		if (callback != null) {
			callback.onError(errorCode, message, exception);
		}
	}

	@Override
	public void onFatalError(Exception exception) {
		SdkRequestCallback<R> callback = callbackRef.get();
		if (callback != null) {
			callback.onFatalError(exception);
		}
	}
}
