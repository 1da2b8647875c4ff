/*
 * Holds a message and an int error code, set either by the two-argument constructor or by
 * setErrorCode later; besides the four constants, the code may hold an HTTP status, as the Ion
 * delegate sets for non-200 replies.
 */
package com.welsavel.sdk.network.model;

public class SdkResponseException extends Exception {
	/** Unique serial version identification. */
	private static final long serialVersionUID = 5180044573712584246L;
	
	public static final int ERROR_CODE_INTERNAL_RESPONSE_ERROR = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_INVALID_UNMARSHALED_RESPONSE = 3;
	public static final int ERROR_CODE_NO_RESPONSE = 4;
	
	/**
	 * Stays 0, which no constant uses, when only the message constructor runs and setErrorCode is
	 * never called.
	 */
	private int errorCode;
	/**
	 * Baseline unknown service exception.
	 * 
	 * @param message
	 */
	public SdkResponseException(String message) {
		super(message);
	}
	
	public SdkResponseException(String message, int errorCode) {
		this(message);
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
