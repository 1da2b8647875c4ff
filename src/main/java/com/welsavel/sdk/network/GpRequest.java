/*
 * Builds, signs, sends and parses one request to the mobile API over a replaceable connection.
 * Callers set the type, method, request-packet fields, query parameters and headers, then call
 * make(), makeGeneric() or a blocking method; the async methods run the blocking ones on the SDK
 * executor and deliver onComplete or onError on the UI thread. A POST body is a JSON array of the
 * info packet followed by the request packet, while a GET carries the ids and type in its path and
 * the developer credentials in its query string. The core service supplies host, ids, credentials
 * and signing, and the response's Date header is handed to the SDK for server time sync.
 */
package com.welsavel.sdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.welsavel.sdk.GpNetwork;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GpRequest<T> {

    public static final String PATH_API = "/mobile";

    @Deprecated
    public static final String PREFIX_JSON_PROTOCOL = "j";
    public static final String REQUEST_TYPE_KEY = "request_type";
    public static final String SIGNATURE_HEADER = "X-GPS-Signature";
    public static final String CHARSET_NAME = "UTF-8";
    public static final Charset CHARSET_UTF_8 = Charset.forName(CHARSET_NAME);
    /**
     * Thirty seconds expressed in milliseconds, giving 30000.
     */
    public static final long DEFAULT_REQUEST_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);

    static final String TAG = GpRequest.class.getSimpleName();
    /**
     * Generic types captured once so the list and map overloads of addElement can hand Gson the
     * full parameterized type.
     */
    private static final Type LIST_TYPE_TOKEN = new TypeToken<List<Object>>() {}.getType();
    private static final Type MAP_TYPE_TOKEN = new TypeToken<Map<String, Object>>() {}.getType();

    /**
     * Insertion-ordered; each key maps to every value added for it, in the order added.
     */
    protected final Map<String, List<String>> outHeaders = new LinkedHashMap<>();
    /**
     * Top-level array sent as the POST body, filled by constructJsonPayload.
     */
    protected final JsonArray payload = new JsonArray();
    /**
     * Holds the fields from addElement plus request_type; it becomes the second element of the
     * payload.
     */
    protected final JsonObject requestPacket = new JsonObject();
    protected final QueryString queryStringBuilder = new QueryString();

    protected final WelsavelSdk gdk;
    protected final Context appContext;
    protected final GdkCoreService coreService;
    protected String requestType;
    protected JsonObject infoPacket;
    /**
     * Local signing flag; getSignature reads this field alone, while willSignRequest() also ORs in
     * the core service's setting.
     */
    protected boolean willSignRequest = true;
    /**
     * Ensures the device and developer query fields are appended once, even though the path is
     * rebuilt on every getPath, getPathNotUrlEncoded and GET signature call.
     */
    protected boolean addedDefaultQueryParameters = false;
    /**
     * When non-empty, getUrl returns this unchanged instead of building from scheme, host and
     * path.
     */
    protected String url = null;
    protected String strScheme = "https";
    protected String strHost;
    protected MethodType methodType = MethodType.POST;
    protected GpNetwork.ConnectionApi<T> connection;
    /**
     * The callback is held weakly; make() keeps it until its result or error is posted.
     */
    protected WeakReference<GpCallbackApi<T>> callBackRef = new WeakReference<GpCallbackApi<T>>(null);
    /**
     * Stored only, which keeps the referenced object reachable for as long as this request is.
     */
    protected Object strongRef = null;
    /**
     * Cached body bytes; once set, later changes to the info or request packet do not reach the
     * body or its signature.
     */
    protected byte[] bytePayload = null;

    public enum MethodType { GET, POST };

    /**
     * Constructor that all others delegate to; uses the given core service
     *
     * @param sdk        WelsavelSdk reference
     * @param type       of request
     * @param gpCallback to get called when result is done
     * @param service    which is responsible for the device data and information about the sdk
     */
    public GpRequest(WelsavelSdk sdk, String type, GpCallbackApi<T> gpCallback, GdkCoreService service) {
        if (sdk == null) {
            throw new IllegalArgumentException("Must have a gdk instance");
        }

        this.gdk = sdk;
        appContext = sdk.getContext().getApplicationContext();
        // coreService must be assigned before the next two lines, since both read it.
        coreService = service;
        infoPacket = getDefaultInfoPacket();
        // The host is resolved once, from the type given here; a later setRequestType does not
        // change it.
        strHost = coreService.getHost(type);
        // The connection is built from this request before requestType and the callback are
        // assigned.
        connection = GpNetwork.buildConnection(this);
        requestType = type;
        // The callback is wrapped in a weak reference; null gives an empty reference, so
        // getCallback returns null.
        setGpCallback(gpCallback);
    }

    public GpRequest(WelsavelSdk sdk, String type, GpCallbackApi<T> gpCallback) {
        this(sdk, type, gpCallback, new GdkCoreService(sdk));
    }

    public GpRequest(WelsavelSdk sdk) {
        this(sdk, null, null, new GdkCoreService(sdk));
    }

    public GpRequest(WelsavelSdk sdk, String type) {
        this(sdk, type, null, new GdkCoreService(sdk));
    }

    public GpRequest(WelsavelSdk sdk, GpCallbackApi<T> gpCallback) {
        this(sdk, null, gpCallback, new GdkCoreService(sdk));
    }

    /**
     * Request to an explicit url with the given http method; the request is not signed.
     */
    public GpRequest(WelsavelSdk sdk, String methodType, String url) {
        // With an explicit url, getUrl skips host and path building, so no request type is needed.
        this(sdk, null, null, new GdkCoreService(sdk));
        setHttpMethodType(methodType);
        setUrl(url);
        setWillSignRequest(false);
    }

    /**
     * Constructor taking a custom core service
     */
    public GpRequest(WelsavelSdk sdk, GdkCoreService service) {
        this(sdk, null, null, service);
    }

    /**
     * Uses the default sdk instance; the context is not used.
     *
     * @param context
     * @param gpCallback to get called when result is done
     */
    @Deprecated
    public GpRequest(Context context, String type, GpCallbackApi<T> gpCallback) {
        this(WelsavelSdk.getDefaultInstance(), type, gpCallback);
    }

    /**
     * A request without a callback reference
     *
     * @param context
     */
    @Deprecated
    public GpRequest(Context context, String type) {
        this(WelsavelSdk.getDefaultInstance(), type, (GpCallbackApi<T>) null);
    }

    @Deprecated
    public GpRequest(Context context) {
        this(WelsavelSdk.getDefaultInstance(), null, (GpCallbackApi<T>) null);
    }

    public WelsavelSdk getSdk() {
        return gdk;
    }

    /**
     * Replaces the weak callback reference and then sends, so the given callback must still be
     * strongly reachable when make() reads it.
     */
    public void make(GpCallbackApi<T> gpCallback) {
        setGpCallback(gpCallback);
        make();
    }

    /**
     * Puts a request to be executed on sdk's background thread
     */
    public void make() {
        // Read here, while the caller still holds it: the task keeps it until the answer.
        final GpCallbackApi<T> callback = getCallback();
        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs the network call synchronously on the background thread.
                    GpNetworkResponse response = blockThreadGetResponse();

                    // Without a callback the response is fetched and discarded, and any failure is
                    // dropped because postError finds no callback either.
                    if (callback != null) {
                        // Parsing runs on the background thread; only delivery of the result moves
                        // to the UI thread.
                        final T result = callback.processAndSerializeResponse(response);
                        UiThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onComplete(result);
                                } catch (final Throwable e) {
                                    // A throw from onComplete is wrapped and reported through
                                    // onError, which postError reaches by reading the weak
                                    // reference again.
                                    postError(new Exception(e));
                                }
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Exceptions are passed on as they are; other Throwables such as Errors are
                    // wrapped first.
                    postError(e);
                } catch (Throwable e) {
                    postError(new SdkNetworkException(e));
                }
            }
        });
    }

    public GpNetworkResponse blockThreadGetResponse() throws SdkNetworkException {

        // The request goes to the connection before the signature header is added; an empty
        // signature is skipped by addOutGoingHeader.
        connection.addRequest(this);
        addOutGoingHeader(SIGNATURE_HEADER, getSignature());

        try {
            GpNetworkResponse response = connection.blockAndGetStream();
            // The response body stream is decoded as UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getInputStream(), CHARSET_NAME));

            Gson gson = new Gson();
            JsonReader jReader = gson.newJsonReader(reader);
            // The whole body must be a JSON array; getJsonObject then takes its first element.
            JsonArray jsonArr = gson.fromJson(jReader, JsonArray.class);
            JsonObject respObject = getJsonObject(jsonArr);

            Map<String, List<String>> headers = response.getHeaders();
            // Server time sync receives null when no Date header is present.
            gdk.syncWithServerTime(getDateHeader(headers));

            // The returned response holds the parsed object and the headers, but not the stream.
            return new GpNetworkResponse(respObject, headers);

        } catch (SdkNetworkException e) {
            // Network exceptions are rethrown unwrapped so callers see the original; anything else
            // is wrapped once.
            throw e;
        } catch (Throwable e) {
            throw new SdkNetworkException(e);
        } finally {
            // Runs on success and failure alike, so the connection is closed after the body has
            // been read.
            closeConnection();
        }
    }

    /**
     * Blocks the thread while executing and returns a parsed object.
     * The result is null if no callback is registered.
     *
     * @throws SdkNetworkException
     */
    public T blockAndParseObject() throws SdkNetworkException {
        // Same send and sign sequence as blockThreadGetResponse.
        connection.addRequest(this);
        addOutGoingHeader(SIGNATURE_HEADER, getSignature());

        try {
            // Unlike blockThreadGetResponse, the raw connection response is handed to the callback
            // without the JSON-array parsing.
            GpNetworkResponse response = connection.blockAndGetStream();

            Map<String, List<String>> headers = response.getHeaders();
            gdk.syncWithServerTime(getDateHeader(headers));

            T result = null;
            GpCallbackApi<T> callback = getCallback();
            if (callback != null) {
                result = callback.processAndSerializeResponse(response);
            }
            return result;

        } catch (SdkNetworkException e) {
            throw e;
        } catch (Throwable e) {
            throw new SdkNetworkException(e);
        } finally {
            closeConnection();
        }
    }

    /**
     * Takes the first element of the response array: a null array, an empty array or a non-object
     * first element each throw. For example [{"a":1},{"b":2}] yields {"a":1} and the remaining
     * elements are ignored.
     */
    private static JsonObject getJsonObject(JsonArray jArray) throws SdkNetworkException {

        if (jArray == null) {
            throw new SdkNetworkException("Json array in response is missing");
        }
        else if (jArray.size() < 1) {
            throw new SdkNetworkException("Json array in response is empty");
        }

        JsonElement element = jArray.get(0);
        if (!element.isJsonObject()) {
            throw new SdkNetworkException("Element in json array is not a json object");
        }

        return element.getAsJsonObject();
    }

    /**
     * Looks up "date" first and then "Date"; a map holding only "Date" finds null under the
     * lowercase key and falls through. Returns the first value, or null when neither key has a
     * value.
     */
    private static String getDateHeader(Map<String, List<String>> headers) {

        String dateHeader = null;

        if (headers.containsKey("date") || headers.containsKey("Date")) {
            List<String> values = headers.get("date");
            if (values == null || values.isEmpty()) {
                values = headers.get("Date");
            }

            if (values != null && !values.isEmpty()) {
                dateHeader = values.get(0);
            }
        }

        return dateHeader;
    }


    /**
     * Same as make, but parses the response through blockAndParseObject and
     * reports an error if the parsed result is null.
     */
    public void makeGeneric() {

        WelsavelSdk.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null result, from having no callback or from a callback that returns null,
                    // is turned into an error.
                    final T parsed = blockAndParseObject();

                    if (parsed == null) {
                        throw new SdkNetworkException("Unable to parse response");
                    }

                    UiThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback is read again on the UI thread; if it has been
                            // collected by then, the parsed result is dropped.
                            GpCallbackApi<T> callback = getCallback();

                            if (callback != null) {
                                try {
                                    callback.onComplete(parsed);
                                } catch (final Throwable e) {
                                    postError(new Exception(e));
                                }
                            }
                        }
                    });

                } catch (final Exception e) {
                    postError(e);
                } catch (Throwable e) {
                    postError(new SdkNetworkException(e));
                }
            }
        });
    }

    /**
     * Posts an error to the registered callback
     *
     * @param exception
     */
    protected void postError(Exception exception) {
        // The callback is read at the time of the error; if it is gone, the error is dropped
        // silently.
        final GpCallbackApi<T> callback = getCallback();
        if (callback != null) {
            final Exception ex = exception;
            UiThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request code passed here is -1, and the message comes from the
                        // exception, which may be null.
                        callback.onError(-1, ex.getMessage(), ex);
                    } catch (Throwable e) {
                        // Throws from onError are printed rather than propagated out of the
                        // UI-thread runnable.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Close the network connection
     */
    protected void closeConnection() {
        try {
            // Close failures are logged and not rethrown, so inside a finally block they do not
            // replace the result or the original exception.
            connection.close();
        } catch (Throwable e) {
            WelsavelSdk.getLogger().e(TAG, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Disconnects the connection that call belongs to
     */
    public void cancel() {
        connection.cancel();
    }

    /**
     * Replace the default connection with an alternative
     *
     * @param connection
     */
    public void setConnection(GpNetwork.ConnectionApi connection) {
        // Null is ignored, and the current connection is kept.
        if (connection != null) {
            this.connection = connection;
        }
    }

    public GpCallbackApi<T> getCallback() {
        return callBackRef.get();
    }

    public MethodType getMethodType() {
        return methodType;
    }

    public GdkCoreService getCoreService() {
        return coreService;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Sets this request http method as a get or post
     * default is post if value is not 'get'
     *
     * @param method
     */
    public void setHttpMethodType(String method) {

        // Case-insensitive: "Get" gives GET, while "put" or null give POST.
        if ("get".equalsIgnoreCase(method)) {
            this.methodType = MethodType.GET;
        }
        else {
            this.methodType = MethodType.POST;
        }
    }

    public void setMethodType(MethodType method) {
        methodType = method;
    }

    public void setScheme(String scheme) {
        // Null becomes an empty string so that getUrl never formats the word null.
        strScheme = ((scheme == null) ? "" : scheme);
    }

    public void setHost(String host) {
        strHost = ((host == null) ? "" : host);
    }

    /**
     * Replaces the request's query string with the parsed fields of the given one.
     *
     * @param query query string to parse
     */
    public void setQueryString(final String query) {
        // Clearing first makes this a replacement rather than a merge; a null or empty query
        // leaves no parameters.
        queryStringBuilder.clear();

        if (!TextUtils.isEmpty(query)) {
            queryStringBuilder.parse(query);
        }
    }

    /**
     * Adds the following field/value pair to the request's query string.
     *
     * @param field
     * @param value
     */
    public void addQueryParameter(String field, String value) {
        queryStringBuilder.addField(field, value);
    }

    /**
     * Removes the query parameter field
     *
     * @param field name of the query parameter
     */
    public void removeQueryField(String field) {
        queryStringBuilder.removeField(field);
    }

    /**
     * POST uses just "/mobile" with no default fields. GET embeds ids and type: client 12,
     * platform 3, release 7 and type "login" give "/mobile/12/3/7/login". On the first GET build
     * it appends device_id (only if the core service allows it for this type), dev_name and
     * dev_key to the query.
     */
    protected synchronized void formatPathBuildQueryString(StringBuilder out, Formatter formatter) {

        if (methodType == MethodType.POST) {
        
            formatter.format("%s", PATH_API);
        }
        else {
            formatter.format("%s/%d/%d/%d/%s", 
                             PATH_API,
                             coreService.getClientId(), 
                             coreService.getPlatformId(), 
                             coreService.getReleaseId(),
                             requestType);
            if (!addedDefaultQueryParameters) {
                addedDefaultQueryParameters = true;

                if (coreService.willAddDeviceIdForRequest(requestType)) {
                    queryStringBuilder.addField("device_id", coreService.getDeviceID());
                }
                queryStringBuilder.addField("dev_name", coreService.getClientName());
                queryStringBuilder.addField("dev_key", coreService.getClientKey());
            }
        }
    }

    /**
     * The URL-encoded query string is appended only for GET; a POST path carries no query string.
     */
    public synchronized String getPath() {
        StringBuilder out = new StringBuilder();
        Formatter formatter = new Formatter(out, Locale.US);
        formatPathBuildQueryString(out, formatter);

        if (methodType == MethodType.GET) {
            out.append(queryStringBuilder.buildUrlEncoded());
        }

        String result = out.toString();

        return result;
    }

    /**
     * Same path with the query left unencoded; getSignature signs these bytes for GET requests.
     */
    public synchronized String getPathNotUrlEncoded() {
        StringBuilder out = new StringBuilder();
        Formatter formatter = new Formatter(out, Locale.US);
        formatPathBuildQueryString(out, formatter);

        if (methodType == MethodType.GET) {
            out.append(queryStringBuilder.build());
        }
        return  out.toString();
    }

    /**
     * Set override flag
     */
    public void setWillSignRequest(boolean toggle) {
        this.willSignRequest = toggle;
    }

    public boolean willSignRequest() {
        // True if either this request's flag or the core service's flag is set.
        return (willSignRequest || coreService.willSignRequest());
    }

    /**
     * Overrides the default url created by gp protocol.
     *
     * @param url of the request
     */
    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Returns the override url if set, otherwise builds it from scheme, host and path.
     *
     * @return url
     */
    public String getUrl() {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return String.format("%s://%s%s", strScheme, strHost, getPath());
    }

    /**
     * Set the request type for this object.
     *
     * @param type request type String
     */
    public void setRequestType(String type) {
        requestType = type;
    }

    public void setGpCallback(GpCallbackApi<T> gpCallback) {
        callBackRef = new WeakReference<GpCallbackApi<T>>(gpCallback);
    }

    /**
     * Appends to the payload field on each call, so it must run once per payload;
     * getOutgoingPayload ensures this while its cache is set.
     */
    protected JsonArray constructJsonPayload() {

        // Payload is the info packet followed by the request packet.
        payload.add(infoPacket);

        // Written after all addElement calls, so it replaces any request_type field a caller
        // added.
        requestPacket.addProperty(REQUEST_TYPE_KEY, requestType);
        payload.add(requestPacket);
        return payload;
    }

    public byte[] getOutgoingPayload() {

        // The first call builds and encodes the payload; later calls return the same array, so
        // fields added afterwards are neither sent nor signed.
        if (bytePayload == null) {
            bytePayload = constructJsonPayload().toString().getBytes(CHARSET_UTF_8);
        }
        return bytePayload;
    }

    public void setBytePayload(byte[] payload) {
        bytePayload = payload;
    }

    /**
     * Returns a new object on each call, filled by the core service; the constructor stores one as
     * the default.
     */
    public JsonObject getDefaultInfoPacket() {
        JsonObject infoPacket = new JsonObject();
        coreService.addInfoPacketFields(infoPacket);
        return infoPacket;
    }

    public JsonObject getInfoPacket() {
        return infoPacket;
    }

    /**
     * Overrides the info packet, which defaults to the default info packet
     *
     * @param infoPacket
     */
    public void setInfoPacket(JsonObject infoPacket) {
        this.infoPacket = infoPacket;
    }

    public void setGeoCoordinates(double latitude, double longitude) {
        // Skipped when the info packet has been set to null, and only takes effect if called
        // before the payload is built.
        if (infoPacket != null) {
            infoPacket.addProperty("latitude", latitude);
            infoPacket.addProperty("longitude", longitude);
        }
    }

    /**
     * GET signs the unencoded path and query, such as "/mobile/12/3/7/login" plus its raw query,
     * while POST signs exactly the body bytes that are sent. When the local flag is off the result
     * is an empty string, and addOutGoingHeader then drops it.
     */
    public String getSignature() {

        String sig = "";

        if (willSignRequest) {
            
            byte[] payload;
            
            if (methodType == MethodType.GET) {
                payload = getPathNotUrlEncoded().getBytes(CHARSET_UTF_8);
            }
            else {
                payload = getOutgoingPayload();
            }

            sig = coreService.encodeSignature(payload);
        }

        return sig;
    }

    public void addOutGoingHeader(String key, String value) {

        // An empty key or value is ignored, so no header entry is created.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        List<String> list;

        if (!outHeaders.containsKey(key)) {
            list = new ArrayList<String>();
            outHeaders.put(key, list);
        }
        else {
            list = outHeaders.get(key);
        }

        // Values accumulate: adding the same key twice leaves two values, in order.
        list.add(value);
    }

    public Map<String, List<String>> getOutGoingHeaders() {

        // Both the map and each value list are copied, so callers cannot change the stored headers
        // through the result.
        Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>();

        if (!outHeaders.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : outHeaders.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
            }
        }

        return copy;
    }

    /**
     * Add strongRef to override the weak ref of the callback reference
     * 
     * @param ref
     */
    @Deprecated
    public void setStrongRef(Object ref) {
        strongRef = ref;
    }

    // --------------------------------
    // These methods allow direct access to the json object. Use with care if needing to
    // add these fields to your requests.  Add all your fields then call make.
    // --------------------------------

    public JsonElement getElement(String field) {
        return requestPacket.get(field);
    }

    public JsonElement removeElement(String field) {
        return requestPacket.remove(field);
    }

    public void addElement(String field, JsonElement value) {
        requestPacket.add(field, value);
    }

    public void addElement(String field, Boolean value) {
        requestPacket.addProperty(field, value);
    }

    public void addElement(String field, Character value) {
        requestPacket.addProperty(field, value);
    }

    public void addElement(String field, Number value) {
        requestPacket.addProperty(field, value);
    }

    public void addElement(String field, String value) {
        requestPacket.addProperty(field, value);
    }

    /**
     * Each value becomes one JSON string in an array that replaces any existing field of the same
     * name.
     */
    public void addElement(String field, String ... values) {
        JsonArray jarr = new JsonArray();

        for (String val : values) {
            jarr.add(new JsonPrimitive(val));
        }

        requestPacket.add(field, jarr);
    }
    
    public void addElement(String field, List<Object> valList) {
        // The list is converted to a JSON tree now, so later changes to it do not reach the
        // packet.
        JsonElement tree = new Gson().toJsonTree(valList, LIST_TYPE_TOKEN);
        requestPacket.add(field, tree);
    }

    public void addElement(String field, Map<String, Object> values) {
        JsonElement tree = new Gson().toJsonTree(values, MAP_TYPE_TOKEN);
        requestPacket.add(field, tree);
    }
}
