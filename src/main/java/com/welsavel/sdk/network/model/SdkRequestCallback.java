package com.welsavel.sdk.network.model;

/**
 * Generic callback interface to handle an async response from a request.
 * @param <R> the response object from the HTTP GET/Post.
 */
public interface SdkRequestCallback<R extends SdkResponse> {
	/**
	 * Method that gets called when the resulting {@link SdkResponse} object has been formed.
	 * 
	 * @param response the SdkResponse from the request.
	 */
	public void onComplete(R response);
	
	/**
	 * Method that is called upon an error response from the service, without an Exception.
	 * 
	 * @param errorCode the HTTP status code returned.
	 * @param errorSummary the String error summary token.
	 */
	public void onError(int errorCode, String errorSummary);
	
	/**
	 * Method that is called upon an UNRECOVERABLE (i.e. error response from the service) error during the request process.
	 * NOTE: this would be an error coming back as a response from whatever service you are contacting, NOT a genuine exception.
	 * 
	 * @param errorCode the HTTP status code returned.
	 * @param errorSummary the String error summary token.
	 * @param ex the Exception causing the error.
	 */
	public void onError(int errorCode, String errorSummary, Exception ex);
	
	/**
	 * Method that is called when a FATAL exception occurs anywhere in the marshalling/de-marshalling process.
	 * 
	 * @param ex the Exception causing the FATAL error.
	 */
	public void onFatalError(Exception ex);
}
