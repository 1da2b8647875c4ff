package com.welsavel.sdk.network.net_delegate;

import android.content.Context;

import com.google.gson.Gson;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.network.model.HttpMethod;
import com.welsavel.sdk.network.model.SdkRequestCallback;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.network.model.SdkResponseException;
import com.welsavel.sdk.network.streamer.SdkIonResponseStreamer;
import com.welsavel.sdk.utility.SdkUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.future.TransformFuture;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.async.http.NameValuePair;
import com.koushikdutta.ion.HeadersResponse;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * DEPRECATED!
 * Implementation of a generic {@link com.welsavel.sdk.network.model.SdkRequestHttpDelegate} that uses the Ion library to dispatch service requests asynchronously.
 * After Responses are returned, marshalling is also completed in the background.
 *
 */
@Deprecated
public class SdkIonRequestHttpDelegate<R extends SdkResponse> extends SdkGsonRequestHttpDelegate<R, SdkIonResponseStreamer<R>> {
    /**
     * This tag is also the prefix used in per-request Ion logging labels.
     */
    private static final String TAG = "SdkIonRequestHttpDelegate";
    /**
     * Format template; the %s is filled with the request name, for example
     * "request_type:[campaign]".
     */
    static final String ION_REQUEST_LOG_TAG = TAG + "--->" + "request_type:[%s]";

    /**
     * Every request built by this delegate goes through this Ion instance.
     */
    private Ion ion;
    /**
     * The streamer is shared by every request. Each request gets its own callback and transform
     * future; these fields hold the ones of the most recently started request.
     */
    IonFutureCallback<R> ionFutureCallback;
    SdkIonResponseStreamer<R> ionResponseStreamer;
    ResponseTransformFuture<R> transformFuture;
    /**
     * Header names are compared ignoring case against this key.
     */
    public static final String SET_COOKIE_HEADER_KEY = "Set-Cookie";

    /**
     * Creates a delegate using the default Ion instance and ConfigManager.
     */
    public SdkIonRequestHttpDelegate(Context context, Gson gson, Class<R> responseClass) {
        // Uses Ion's default instance for the application context, together with the ConfigManager
        // singleton.
        this(context, gson, Ion.getDefault(context.getApplicationContext()), ConfigManager.getInstance(), responseClass);
    }

    public SdkIonRequestHttpDelegate(Context context, Gson gson, ConfigManager configManager, Class<R> responseClass) {
        this(context, gson, Ion.getDefault(context.getApplicationContext()), configManager, responseClass);
    }

    /**
     * The superclass constructor has already run by this point, so getGson and getResponseClass
     * are ready when injectIonDependencies builds the streamer.
     */
    public SdkIonRequestHttpDelegate(Context context, Gson gson, Ion ion, ConfigManager configManager, Class<R> responseClass) {
        super(context, gson, configManager, responseClass);
        //Replace the default Ion instance
        injectIonDependencies(ion);

    }

    /**
     * Method for injecting the Ion dependencies into this delegate.  Internal only.
     */
    void injectIonDependencies(Ion ion) {
        //Assign the Ion context
        this.ion = ion;

        //Create the internal response streamer
        this.ionResponseStreamer = createResponseStreamer();
    }

    @Override
    protected SdkIonResponseStreamer<R> createResponseStreamer() {
        // The streamer is given the same Gson and response class that the delegate holds.
        return new SdkIonResponseStreamer<R>(getGson(), getResponseClass());
    }


    protected Ion getIon() {
        return ion;
    }

    /**
     * {@inheritDoc}
     */
    public Future<R> sendRequest(Context context, HttpMethod method, String requestName, String fullUrl, byte[] requestPayload, SdkRequestCallback<R> callback) {
        // The callback must be wired into the transform future before the request is built;
        // otherwise a quick completion could reach a stale or null callback.
        //Kick off the request
        return startRequest(context, method, requestName, fullUrl, requestPayload, callback);
    }

    /**
     * Wires a new callback into a new transform future and builds the request with them.
     */
    private synchronized SimpleFuture<R> startRequest(Context context, HttpMethod method, String requestName, String fullUrl, byte[] requestPayload, SdkRequestCallback<R> callback) {
        ionFutureCallback = new IonFutureCallback<R>();
        ionFutureCallback.setRequestName(requestName);
        ionFutureCallback.setCallback(callback);
        transformFuture = new ResponseTransformFuture<R>();
        transformFuture.setCallback(ionFutureCallback);
        return getRequestFuture(context, method, requestName, fullUrl, requestPayload);
    }

    /**
     * {@inheritDoc}
     */
    public void sendRequestAndWait(Context context, HttpMethod method, String requestName, String fullUrl, byte[] requestPayload, SdkRequestCallback<R> callback) {
        // Throws before any shared state is changed, so a call from the UI thread leaves the
        // pending request's callback untouched.
        if (SdkUtils.isOnUiThread()) {
            throw new IllegalStateException("Must not be invoked from the main (UI) thread.");
        }

        // Outcomes reach the client callback. The return value of the blocking call below is
        // discarded.
        //Dispatch request and fully wait until the future is complete
        try {
            // Any failure surfaces only through the logger and the callback. The interrupt flag is
            // not restored when the thread is interrupted.
            startRequest(context, method, requestName, fullUrl, requestPayload, callback).get();
        } catch (InterruptedException interruptedException) {
            WelsavelSdk.getLogger().e(TAG, "Caught InterruptedException while trying to get response synchronously: " + interruptedException.getMessage(), interruptedException);

        } catch (ExecutionException executionException) {
            WelsavelSdk.getLogger().e(TAG, "Caught ExecutionException while trying to get response synchronously: " + executionException.getMessage(), executionException);
        }
    }

    /**
     * {@inheritDoc}
     */
    public R getReponseFromRequest(Context context, HttpMethod method, String requestName, String fullUrl, byte[] requestPayload) throws Exception {
        // Unlike sendRequestAndWait, no client callback is notified; the result is only returned.
        return getResponseInternal(context, method, requestName, fullUrl, requestPayload);
    }

    /**
     * Method that returns a de-marshalled JSON object (as the R response). This method blocks the calling thread.
     * <p>
     * MUST be called on a background thread.
     * </p>
     *
     * @param context an android application or activity context.
     * @param method  the HTTP method, i.e. HttpMethod.GET or HttpMethod.POST.
     * @return the de-marshalled R response.
     */
    private R getResponseInternal(Context context, HttpMethod method, String requestName, String fullUrl, byte[] requestPayload) throws ExecutionException, InterruptedException {
        // Calling .get() below on the main thread would block the UI while the network call runs.
        if (SdkUtils.isOnUiThread()) {
            throw new IllegalStateException("Must not be invoked from the main (UI) thread.");
        }

        // Blocks until the transform future completes. A non-200 reply with no exception yields
        // null rather than throwing.
        R result = startRequest(context, method, requestName, fullUrl, requestPayload, null).get();

        //Pass up the de-marshalled response
        return result;
    }

    /**
     * Method that builds the Ion request and returns it as a composite {@link SimpleFuture}.
     */
    SimpleFuture<R> getRequestFuture(Context context, HttpMethod method, String requestName, String fullUrl, byte[] requestPayload) {
        // Checked first, because the GET/POST branches below would otherwise throw a
        // NullPointerException on method.
        if (method == null) {
            throw new IllegalArgumentException("You must pass in a valid HttpMethod instance.");
        }

        Builders.Any.B builder;

        //Validate payload
        String payload = null;
        // A null or zero-length payload leaves payload null, so POST sends a null string body.
        if (requestPayload != null && requestPayload.length > 0) {
            // Decodes with the platform default charset.
            payload = new String(requestPayload);
        }

        //Set default request label
        String requestLabel = "N/A";
        if (!SdkUtils.isNullOrEmpty(requestName)) {
            requestLabel = requestName;
        }

        String requestUrlString = "N/A";
        if (!SdkUtils.isNullOrEmpty(fullUrl)) {
            requestUrlString = fullUrl;
        }

        String requestBodyString = "No request Body";
        if (!SdkUtils.isNullOrEmpty(payload)) {
            requestBodyString = payload;
        }


        //Create the internals of the request as an Ion Future
        if (method.equals(HttpMethod.GET)) {
            WelsavelSdk.getLogger().d(TAG, "Making future '" + requestLabel + "' HTTP GET request to " + requestUrlString);
        } else {
            WelsavelSdk.getLogger().d(TAG, "Making future '" + requestLabel + "' request to " + requestUrlString + ":\n" + requestBodyString);
        }

        //Initialize
        transformFuture.setRequestLabel(requestName);
        // The raw fullUrl is passed to Ion, even if it is null or empty.
        builder = ion.build(context).load(fullUrl);

        //Set the timeout here
        long timeout = getTimeoutInMillis();
        // Non-positive timeouts leave Ion's default in place. The cast truncates values above
        // Integer.MAX_VALUE milliseconds.
        if (timeout > 0) {
            builder.setTimeout((int) timeout);
        }

        //Set a particular tag on the request
        String requestTypeLabel = String.format(ION_REQUEST_LOG_TAG, requestName);
        // Ion's own request logging is turned on only in debuggable builds.
        if (WelsavelSdk.isDebuggable()) {
            //Set logging tag and level
            builder.setLogging(requestTypeLabel, WelsavelSdk.getLogger().getLogLevel());
        }

        //POST our data
        if (method.equals(HttpMethod.POST)) {
            // Only POST carries a body; a GET request never has one.
            builder.setStringBody(payload);
        }

        //Inject all custom headers and setup de-marshalled response delivery delegation
        Map<String, String> customHttpHeaders = getCustomHttpHeaders();
        // Custom headers are applied after the body and any defaults, so they take precedence on
        // name clashes where Ion replaces headers.
        for (Map.Entry<String, String> header : customHttpHeaders.entrySet()) {
            builder.setHeader(header.getKey(), header.getValue());
        }

        //Queue up the request
        //noinspection unchecked
        return (SimpleFuture<R>) builder.as(ionResponseStreamer)
                .withResponse()
                .then(transformFuture);
    }

    /**
     * Method represents the fundamental processing of an incoming transform service Response.
     */
    static class ResponseTransformFuture<R extends SdkResponse> extends TransformFuture {
        String requestLabel;

        /**
         * Ion hands over an untyped Response; the cast assumes it wraps R.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void transform(Object result) throws Exception {
            deliverResponse((Response<R>) result);
        }

        /**
         * Sets a label as the request type for logging purposes. Internal only.
         *
         * @param requestLabel the String label of the request.
         */
        public void setRequestLabel(String requestLabel) {
            this.requestLabel = requestLabel;
        }

        /**
         * Internal method that casts the {@link com.welsavel.sdk.network.net_delegate.SdkIonRequestHttpDelegate.IonFutureCallback} from the {@link TransformFuture} to an instance in this class.
         *
         * @return an {@link com.welsavel.sdk.network.net_delegate.SdkIonRequestHttpDelegate.IonFutureCallback} instance with it's initial request parameters set if it exists, NULL otherwise.
         */
        @SuppressWarnings("unchecked")
        IonFutureCallback<R> getIonFutureCallback() {
            IonFutureCallback<R> ionCallback = null;
            try {
                // Returns null, with a warning logged, when the transform future's callback is not
                // an IonFutureCallback.
                ionCallback = (IonFutureCallback<R>) getCallback();
            } catch (Exception ex) {
                WelsavelSdk.getLogger().w(TAG, "Caught while trying to cast our existing TransformFuture callback to SdkIonFutureCallback: " + ex.getMessage(), ex);
            }

            return ionCallback;
        }

        /**
         * Internal method that hands the Ion response to the callback and then completes this future.
         *
         * @param response the Response containing the R object or an exception.
         * @throws Exception
         */
        protected void deliverResponse(Response<R> response) throws Exception {
            // Headers are stored on the callback before the future completes, so dispatchResult
            // can read the status code.
            IonFutureCallback<R> ionCallback = getIonFutureCallback();
            if (ionCallback != null && response != null) {
                ionCallback.setResponse(response);
            }
            handleResponse(response);
        }

        /**
         * Method that handles any un-marshalled response.
         */
        void handleResponse(Response<R> ionResponse) {
            //The response code of the connection
            R result;
            Exception ex;
            Headers responseHeaders;
            String cookie;
            int httpResponseCode;

            // A null response completes the future with an error coded ERROR_CODE_NO_RESPONSE.
            if (ionResponse != null) {
                //Grab any successful or exception data back
                result = ionResponse.getResult();
                ex = ionResponse.getException();

                //Keep a handle on the Headers
                HeadersResponse headersResponse = ionResponse.getHeaders();
                // headersResponse is dereferenced without a check, so this code relies on Ion
                // always attaching one.
                responseHeaders = headersResponse.getHeaders();
                httpResponseCode = headersResponse.code();

                //Debug only the HTTP Print
                WelsavelSdk.getLogger().v(TAG, "Received HTTP status code " + httpResponseCode + " for '" + requestLabel + ".'");

                if (responseHeaders != null) {
                    WelsavelSdk.getLogger().v(TAG, "Received headers for '" + requestLabel + "': " + "\n" + responseHeaders.toString());
                }

                //If the service is returning any other code other than a 200, assume it's bad
                if (httpResponseCode == 200) {
                    if (responseHeaders != null) {
                        //Pass the full map of headers to the response
                        if (result != null) {
                            // Headers are handed to the response before any cookies.
                            result.onProcessResponseHeaders(responseHeaders.getMultiMap());
                        }

                        //Look for Set-Cookie headers
                        for (NameValuePair pair : responseHeaders.getMultiMap()) {
                            // Every Set-Cookie header is delivered separately, in the order it
                            // appears; empty values are skipped.
                            if (SET_COOKIE_HEADER_KEY.equalsIgnoreCase(pair.getName())) {
                                cookie = pair.getValue();

                                if (cookie != null && cookie.length() > 0) {
                                    WelsavelSdk.getLogger().d(TAG, "Got back '" + pair.getName() + "' response header value for '" + requestLabel + "'");

                                    //Server-returned Set-Cookie values are handled before onComplete is invoked
                                    if (result != null) {
                                        result.onHandleIncomingCookie(cookie);
                                    }
                                }
                            }
                        }
                    }

                    //Only succeed if the response is 200 (OK)
                    setComplete(result);
                } else if (ex != null) {
                    //Complete the future with exception cause since the service didn't meet the success response
                    setComplete(ex);
                } else {
                    //Set complete with just a NULL R
                    setComplete();
                }
            } else {
                SdkResponseException noResponseError = new SdkResponseException("No Response returned for '" + requestLabel + "'");
                noResponseError.setErrorCode(SdkResponseException.ERROR_CODE_NO_RESPONSE);
                setComplete(noResponseError);
            }
        }
    }

    /**
     * Static class that encapsulates the callback for a {@link ResponseTransformFuture}.
     * This class is responsible for delivering the R to the client; if the HTTP response was 200, the resulting {@link SdkResponse} delivered is non-NULL.
     *
     * @param <R>
     */
    @SuppressWarnings("rawtypes")
    static class IonFutureCallback<R extends SdkResponse> implements FutureCallback {
        /**
         * Each request gets its own instance, so these fields reflect that request.
         */
        SdkRequestCallback<R> callback;
        Response<R> response;
        String requestName;

        /**
         * Constructor. Internal only.
         */
        public IonFutureCallback() {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onCompleted(Exception ex, Object result) {
            // The cast is unchecked, so a result that is not an R fails later, at the point of
            // use, inside the protected dispatch.
            complete(ex, (R) result);
        }

        /**
         * Sets the callback object internally that will receive the fully loaded and de-marshaled {@link SdkResponse} instance
         * after an HTTP 200 OK status.
         *
         * @param responseCallback
         */
        public void setCallback(SdkRequestCallback<R> responseCallback) {
            this.callback = responseCallback;
        }

        /**
         * Sets the labeled "request" name for this callback for ease of human-readable logging.
         *
         * @param requestName a String name representing the request whose callback is so-represented by this class.
         */
        public void setRequestName(String requestName) {
            this.requestName = requestName;
        }

        /**
         * Sets the Ion response internally.
         */
        public void setResponse(Response<R> response) {
            this.response = response;
        }

        /**
         * Gets the HttpHeaders.
         */
        public HeadersResponse getHeaders() {
            // Returns null before any response has been set, which sends dispatch down the
            // no-headers branch.
            return (response != null) ? response.getHeaders() : null;
        }

        /**
         * Delivers the result to the client callback. Any Throwable raised while doing so
         * is reported as a fatal error.
         */
        public void complete(Exception ex, R ionResponse) {
            // Exceptions thrown while dispatching become a single onFatalError and are never
            // propagated back into Ion.
            try {
                dispatchResult(ex, ionResponse);
            } catch (Throwable throwable) {
                throwable.printStackTrace();

                //Rethrow the inner error, ONLY as a stand-alone fatal exception
                this.notifyFatalError(new Exception(throwable));
            }
        }

        /**
         * Helper that routes a de-marshaled {@link SdkResponse} or an error to the client callback.
         *
         * @param ex the Exception, if any, encountered during the request process.
         * @param ionResponse the R object representing the de-marshaled response.
         */
        private void dispatchResult(Exception ex, R ionResponse) {
            int httpResponseCode;
            String httpResponseLine;

            if (ex != null) {
                WelsavelSdk.getLogger().w(TAG, "'" + requestName + "' request resulted in fatal " + ex.toString(), ex);
            }

            //First get the header of the service request/response
            HeadersResponse headersResponse = getHeaders();
            // With headers present, the status code decides the outcome. Without them, outcomes
            // follow result, then exception, then an ERROR_CODE_INVALID_UNMARSHALED_RESPONSE
            // error.
            if (headersResponse != null) {
                httpResponseLine = headersResponse.message();
                httpResponseCode = headersResponse.code();

                //Only a 200 response code is good
                if (httpResponseCode == 200) {
                    // A 200 with no result is reported as fatal, and ex may be null here.
                    if (ionResponse != null) {
                        notifySuccess(ionResponse);
                    } else {
                        notifyFatalError(ex);
                    }
                } else if (ex != null) {
                    //Non-200 response with an exception
                    notifyError(httpResponseCode, httpResponseLine, ex);
                } else {
                    //Error based on the actual response code, without an internal exception
                    SdkResponseException noResponseError = new SdkResponseException(httpResponseLine);
                    noResponseError.setErrorCode(httpResponseCode);
                    notifyError(httpResponseCode, httpResponseLine, noResponseError);
                }
            } else
                //No headers available
                if (ionResponse != null) {
                    notifySuccess(ionResponse);
                } else if (ex != null) {
                    notifyFatalError(ex);
                } else {
                    SdkResponseException unmarshaledError = new SdkResponseException("No valid un-marshaled response was returned for request '" + requestName + "'");
                    unmarshaledError.setErrorCode(SdkResponseException.ERROR_CODE_INVALID_UNMARSHALED_RESPONSE);
                    notifyFatalError(unmarshaledError);
                }
        }

        /**
         * Notifies the listener interface {@link SdkRequestCallback#onComplete(SdkResponse)} that the de-marshaled response is all ready for use.
         *
         * @param ionResponse the fully-loaded R instance.
         */
        void notifySuccess(R ionResponse) {
            //For success
            if (callback != null) {
                // A throw from the client's onComplete is turned into onFatalError, so the client
                // can receive both callbacks for one request.
                try {
                    callback.onComplete(ionResponse);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();

                    notifyFatalError(new Exception("Exception in callback"));
                }
            }
        }

        /**
         * Notifies the listener interface {@link SdkRequestCallback} that the marshalling, parsing process encountered a fatal internal error of some kind.
         *
         * @param ex
         */
        void notifyFatalError(Exception ex) {
            //A FATAL error occurred outside of the HTTP response code
            if (callback != null) {
                // Exceptions thrown by onFatalError are swallowed, which prevents an endless loop
                // of fatal notifications.
                try {
                    callback.onFatalError(ex);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    //Do nothing; this is an external callback
                }
            }
        }

        /**
         * Notifies the listener interface {@link SdkRequestCallback} that the request failed with a non-200 HTTP status.
         *
         * @param ex the underlying Exception sent to the SdkRequestCallback.
         */
        void notifyError(int serverResponseCode, String serverResponseLine, Exception ex) {
            //For error
            if (callback != null) {
                // If the client's onError throws, it also receives onFatalError afterwards.
                try {
                    callback.onError(serverResponseCode, serverResponseLine, ex);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();

                    notifyFatalError(new Exception("Exception in callback"));
                }
            }
        }

    }
}
