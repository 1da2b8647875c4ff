package com.welsavel.sdk.network.model;

/**
 * The HTTP Get/Post methods enumeration.
 * 
 *
 */
public enum HttpMethod {
	/**
	 * HTTP Get.
	 */
	GET,
	/**
	 * HTTP Post.
	 */
	POST
}
