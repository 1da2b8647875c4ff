package com.welsavel.sdk.network.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Generic interface declared that defines the marshalling (to/from InputStream or OutputStream) capabilities of an implementing class.
 * The convention for SdkResponseStreamer JSON flow is as follows:
 *    - 1.) server: returns a JSON response payload.
 *    - 2.) readJsonStream(): implementers of this method read from the {@link java.io.InputStream} and parse it into an {@link SdkResponse} instance.
 *    - 3.) writeJsonStream(): implementers of this method handle serializing an object to an outgoing {@link java.io.OutputStream} instance.
 *
 * 	@param <R> the SdkResponse which contains all backing data for client callbacks.
 */
public interface SdkResponseStreamer<R extends SdkResponse> {
	
	/**
	 * Method that returns a generic {@link SdkResponse} that models/represents the raw JSON data.
	 * 
	 * @param	in	the input stream instance to read from.
	 * @return	the de-marshaled SdkResponse derived from the given input stream.
	 */
	public R readJsonStream(InputStream in) throws IOException;

	/**
	 * Method that writes to a native {@link java.io.OutputStream} instance from the backing R SdkResponse instance.
	 *	
	 * @param out the output stream instance to write.
	 * @param responseBean the response as an SdkResponse instance to stream to.
	 */
	public void writeJsonStream(OutputStream out, R responseBean) throws IOException;
}
