package com.welsavel.sdk.network.model;

/**
 * Callback adapter whose every method is a no-op by default, so subclasses override only the
 * outcomes they care about. Both the short onError and onFatalError funnel into the three-argument
 * onError.
 */
public class SdkRequestCallbackAdapter<R extends SdkResponse> implements SdkRequestCallback<R> {

	/**
	 * Base adapter implementation that subclasses will override method(s) of.
	 * 
	 */
	public SdkRequestCallbackAdapter() {

	}

	/**
	 * {@inheritDoc}
	 */
	public void onComplete(R response) {
		//No-op
	}

	/**
	 * {@inheritDoc}
	 */
	public void onError(int errorCode, String errorSummary) {
		// Forwards with a null exception, so an override of the three-argument form alone sees
		// every error.
		this.onError(errorCode, errorSummary, null);
	}

	/**
	 * {@inheritDoc}
	 */
	public void onError(int errorCode, String errorSummary, Exception ex) {
		//No-op
	}

	/**
	 * {@inheritDoc}
	 */
	public void onFatalError(Exception ex) {
		// Fatal errors carry no HTTP status, so -1 and a null summary are passed; overriding
		// onFatalError stops this forwarding.
		this.onError(-1, null, ex);
	}
}
