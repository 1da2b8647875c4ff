package com.welsavel.sdk.network.model;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Root interface for an HTTP-based Android service request.
 *
 */
public interface SdkRequest<R extends SdkResponse> {
    /**
     * Base path segment for the mobile API; request URLs are expected to be built under this
     * prefix.
     */
    public static final String PATH_API = "/mobile";

    /**
     * Method that gets what type of request this is, i.e. campaign, geofence, etc.
     *
     * @return a string indicating request type.
     */
    public String getRequestType();

    /**
     * Method that gets the full URL string for this request.
     *
     * @return the URL as a String.
     */
    public String getRequestUrl();

    /**
     * Returns the URL for the REST form of this request, kept separate from getRequestUrl so an
     * implementation can address a different endpoint for REST calls.
     */
    public String getRequestRestUrl();

    /**
     * Method that validates the integrity of the outgoing request.
     *
     * @param method The HTTP method.
     * @return true if the outgoing request is valid, else returns false.
     */
    public boolean isOutgoingRequestValid(HttpMethod method);

    /**
     * Method that checks whether or not the current service requires the use of SSL.
     *
     * @return true if this SdkRequest-conforming service requires an SSL request, false otherwise.
     */
    public boolean makeSecureRequest();

    /**
     * Method that add a key-value pair String to the outgoing request payload.
     *
     * @param key The String key.
     * @param value an String value instance.
     */
    public void addElement(String key, String value);

    /**
     * Method that adds an Array containing String instances as the value for the specified String key to the outgoing request payload.
     *
     * @param key The String key.
     * @param values a list of String values to put into an Array.
     */
    public void addElement(String key, String... values);

    /**
     * Method that adds a List of Object instance(s) to the outgoing request payload.
     *
     * @param key The String key.
     * @param values the List to add into the outgoing payload.
     */
    public void addElement(String key, List<Object> values);

    /**
     * Method that adds a Boolean value to the request payload.
     *
     * @param key The String key.
     * @param value the Boolean value.
     */
    public void addElement(String key, Boolean value);

    /**
     * Method that adds a Map instance to the outgoing request payload.
     *
     * @param key The String key.
     * @param value the Map object to add to the outgoing payload.
     */
    public void addElement(String key, Map<String, Object> value);

    /**
     * Method that adds a Character value to the request payload.
     *
     * @param key The String key.
     * @param value the Character to add to the outgoing payload.
     */
    public void addElement(String key, Character value);

    /**
     * Method that adds a Number value to the request payload.
     *
     * @param key The String key.
     * @param value the Number value.
     */
    public void addElement(String key, Number value);

    /**
     * Method that adds an Info Packet representing the device (or other telemetric data) to the outgoing request payload.
     */
    public void setInfoPacket();

    /**
     * Method that adds the InfoPacket fields to the outgoing request payload.
     * This method batches together all device-specific fields (i.e. OS version, device id) which can be added to the outgoing payload.
     *
     * @param context the activity or application context..
     * @param infoPacketFields the Map containing the InfoPacket fields. 
     */
    public void setInfoPacketFields(Context context, Map<String, Object> infoPacketFields);

    /**
     * Method that gets the request payload as a byte array.
     *
     * @return the byte[] of payload data.
     */
    public byte[] getOutgoingPayload();

    /**
     * Method that allows setting of a custom self-signed SSLContext that you can create and load your own trustStores into.
     *
     * @param context The Android Application context that can be used to load a local trustStore into a KeyStore and THEN an SSLContext.
     */
    public void onConfigureTrustManager(Context context);

    /**
     * Method that retrieves the response instance from the SdkRequest's safety cast.
     *
     * @param context the Context instance.
     * @return the {@link SdkResponse} with it's backing data provided from the SdkRequest HTTP POST.
     * @throws Exception
     */
    public R getResponse(Context context) throws Exception;

    /**
     * Method that retrieves the response instance from the SdkRequest's safety cast.
     *
     * @param context the Context instance.
     * @param method the HTTP method to use.
     * @return the {@link SdkResponse} with it's backing data provided from the SdkRequest HTTP request.
     * @throws Exception
     */
    public R getResponse(Context context, HttpMethod method) throws Exception;

    /**
     * Method that makes the service request.
     *
     * @param context the activity or application context.
     * @param method the HTTP Method.
     * @param callback the {@link SdkRequestCallback} for the response from the HTTP Get/Post..
     * @return the Future representing the service call.
     */
    public Future<R> make(Context context, HttpMethod method, SdkRequestCallback<R> callback);

    /**
     * Method that makes the service request and waits for it to finish.
     *
     * @param context  the activity or application context.
     * @param method the HTTP Method.
     * @param callback the {@link SdkRequestCallback} for the response from the HTTP Get/Post..
     */
    public void makeAndWait(Context context, HttpMethod method, SdkRequestCallback<R> callback);

    /**
     * Method that makes the service request.
     *
     * @param context  the activity or application context.
     * @param callback the {@link SdkRequestCallback} for the response from the HTTP Get/Post.
     * @return the Future representing the service call.
     */
    public Future<R> make(Context context, SdkRequestCallback<R> callback);

    /**
     * Method that makes the service request and waits for it to finish.
     *
     * @param context  the activity or application context.
     * @param callback the {@link SdkRequestCallback} for the response from the HTTP Get/Post.
     */
    public void makeAndWait(Context context, SdkRequestCallback<R> callback);
}
