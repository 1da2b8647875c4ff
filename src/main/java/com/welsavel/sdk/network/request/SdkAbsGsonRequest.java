package com.welsavel.sdk.network.request;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.network.model.HttpMethod;
import com.welsavel.sdk.network.model.SdkResponse;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * An abstract request class that provides a local Gson
 * for deserializing responses from the server
 *
 */
@Deprecated
public abstract class SdkAbsGsonRequest<R extends SdkResponse> extends SdkAbsRequest<R> {
    private static final String TAG = "SdkAbsGsonRequest";

    /**
     * The key in the request map whose data indicates which type of request
     * is being delivered
     */
    public final static String REQUEST_TYPE_KEY = "request_type";

    /**
     * The prefix to prepend to POST request payloads which contain
     * JSON formatted strings
     */
    public static final String PREFIX_JSON_PROTOCOL = "j";

    // Container array objects
    JsonObject infoPacketFields; // info packet goes in here

    private JsonArray payloadContainer;  // the payload array starts with the info packet
    private JsonObject requestFields;    // and all other data for this request goes in here

    boolean isInfoPacketSet; // true sets this request as ready to be sent
    boolean gsonConfiguredByConcrete;

    private Gson localGson;

    protected SdkAbsGsonRequest(Context context) {
        this(context, ConfigManager.getInstance());
    }
    SdkAbsGsonRequest(Context context, ConfigManager configManager) {
        // just pass to abstract class
        super(context, configManager);
    }

    @Override
    void injectBaseDependencies(Context context, ConfigManager configManager) {
        super.injectBaseDependencies(context, configManager);

        // The Gson is built once here; changes made to a builder after this point have no effect
        // on localGson.
        final GsonBuilder gsonBuilder = new GsonBuilder();
        onConfigureGson(gsonBuilder);

        localGson = gsonBuilder.create();


        // Subclasses that override onConfigureGson without calling super leave the flag false;
        // this only logs, it does not stop the request.
        if (!gsonConfiguredByConcrete && WelsavelSdk.getLogger().isLoggable(TAG, Log.WARN)) {
            WelsavelSdk.getLogger().d(TAG, "super.onConfigureGson() was not called by your concrete" +
                    " class. Did you configure your GSON correctly?.");
        }

        payloadContainer = new JsonArray();
        requestFields = new JsonObject();
        infoPacketFields = new JsonObject();

        // Payload layout is a two-element array: index 0 holds the info packet and index 1 holds
        // the request fields, which is the order sent to the server.
        payloadContainer.add(infoPacketFields);
        // intentionally adding the request_type to requestFields before payloadContainer
        requestFields.addProperty(REQUEST_TYPE_KEY, getRequestType());
        // requestFields already carries request_type when it joins the array, so it is present
        // even if setInfoPacket is never called.
        payloadContainer.add(requestFields);

        isInfoPacketSet = false;
    }

    protected boolean wasGsonConfiguredByConcrete() {
        return gsonConfiguredByConcrete;
    }

    protected Gson getLocalGson() {
        return localGson;
    }

    /**
     * Use this method to configure the internal GSON
     * IMPORTANT: Your subclass must call this method or else you must
     * configure your GSON correctly on your own.
     * @param gsonBuilder the builder to configure
     */
    protected void onConfigureGson(GsonBuilder gsonBuilder) {
        gsonConfiguredByConcrete = true;
    }

    @Override
    public void setInfoPacket() {
        super.setInfoPacket();
        final JsonObject infoFields = localGson
                .toJsonTree(getInfoPacketFieldMap()).getAsJsonObject();

        // Fields are copied into the existing infoPacketFields object rather than replacing it,
        // because payloadContainer holds a reference to that object.
        for (Map.Entry<String, JsonElement> field : infoFields.entrySet()) {
            infoPacketFields.add(field.getKey(), field.getValue());
        }

        // Written again because getRequestType() may return a different value once the subclass is
        // fully constructed; addProperty replaces the earlier value.
        requestFields.addProperty(REQUEST_TYPE_KEY, getRequestType());

        if (!isInfoPacketSet) {
            // now ready to send
            isInfoPacketSet = true;
        }
    }

    /**
     * Get the value associated with the specified member in the request
     * object. Returns null if not found
     * @param elementName name of the JSON element to get
     * @return the associated element or null
     */
    protected JsonElement getElement(String elementName) {
        return requestFields.get(elementName);
    }

    /**
     * Remove the element with the indicated name from this request
     * @param elementName the element to remove
     */
    protected void removeElement(String elementName) {
        requestFields.remove(elementName);
    }

    public void addElement(String key, JsonArray value) {
        requestFields.add(key, value);
    }

    public void addElement(String key, JsonObject value) {
        requestFields.add(key, value);
    }

    @Override
    public void addElement(String key, Boolean value) {
        requestFields.addProperty(key, value);
    }

    @Override
    public void addElement(String key, Number value) {
        requestFields.addProperty(key, value);
    }

    @Override
    public void addElement(String key, Character value) {
        requestFields.addProperty(key, value);
    }

    @Override
    public void addElement(String key, String value) {
        requestFields.addProperty(key, value);
    }

    @Override
    public void addElement(String key, String... vals) {
        final JsonArray array = new JsonArray();

        // A null entry in vals becomes a JSON null; the array keeps the same
        // order as vals.
        for (String val : vals) {
            array.add(val == null ? JsonNull.INSTANCE : new JsonPrimitive(val));
        }

        requestFields.add(key, array);
    }

    @Override
    public void addElement(String key, List<Object> values) {
        // The explicit type token makes Gson serialize the declared List<Object> type rather than
        // inferring from the runtime class.
        Type collectionType = new TypeToken<List<Object>>(){}.getType();
        final JsonElement jsonElement = localGson.toJsonTree(values, collectionType);
        requestFields.add(key, jsonElement);
    }

    @Override
    public void addElement(String key, Map<String, Object> values) {
        Type mapType = new TypeToken<Map<String, Object>>(){}.getType();
        final JsonElement jsonElement = localGson.toJsonTree(values, mapType);
        requestFields.add(key, jsonElement);
    }

    /**
     * Checks that this request is ready to go.
     * @param httpMethod the HTTP method the request would be sent with
     * @return true if this request is ready to go, otherwise false
     */
    @Override
    public boolean isOutgoingRequestValid(HttpMethod httpMethod) {
        boolean isReady = false;

        // Only POST and GET can be valid; a null or any other method always yields false.
        if (httpMethod != null) {
            // POST is ready only after setInfoPacket has run at least once.
            if (httpMethod.equals(HttpMethod.POST)) {
                // no request fields and data are required
                // fields/data can be optionally set
                isReady = isInfoPacketSet;
            } else if (httpMethod.equals(HttpMethod.GET)) {
                // only http method required
                isReady = supportedHttpMethodsSet();
            }
        }

        return isReady;
    }

    @Override
    public byte[] getOutgoingPayload() {
        // Serializes the whole two-element array as UTF-8 bytes, so elements added after
        // setInfoPacket are still included.
        return payloadContainer.toString().getBytes(CHARSET_UTF_8);
    }
}
