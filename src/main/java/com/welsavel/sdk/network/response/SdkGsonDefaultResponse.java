package com.welsavel.sdk.network.response;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.AbsGsonTypeAdapter;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.SdkUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Base response model class for backend services that return JSON strings. This class is meant to provide simple
 * data type getter methods to pull info out of a JSON response.  It's backed by a <code>Map</code> instance variable
 * that receives the response values and also has a set of public getter methods that get different types.
 */
@Deprecated
public class SdkGsonDefaultResponse extends SdkAbsGsonResponse {
    /**
     * Anonymous subclass keeps the generic map type at runtime, so Gson builds a HashMap rather
     * than guessing the target type.
     */
    static final TypeToken<HashMap<String, Object>> RESP_MAP_TYPE_TOKEN = new TypeToken<HashMap<String, Object>>() {
    };
    private static final String TAG = SdkGsonDefaultResponse.class.getSimpleName();

    /**
     * Never null; every getter reads from this map and setIncomingRespMap only adds to it, so keys
     * from earlier calls are kept.
     */
    private HashMap<String, Object> incomingRespMap = new HashMap<String, Object>();

    /**
     * Gets the full response as a {@code Map<String, Object>}.
     *
     * @return {@code Map<String, Object>} representation of the entire model response. <em>NOTE: The returned map is not
     *         defensive, and it is being used as the backing structure in this class. Modify with caution</em>
     */
    protected Map<String, Object> getIncomingRespMap() {
        // Returns the live backing map, so edits by the caller change what every getter returns.
        return this.incomingRespMap;
    }

    /**
     * Copies all entries of the supplied {@code Map<String, Object>} into the backing response map of this model.
     * A null or empty map is ignored.
     *
     * @param incomingRespMap Pre-parsed response map to copy into this model
     */
    void setIncomingRespMap(Map<String, Object> incomingRespMap) {
        // Null or empty input leaves the current contents untouched; duplicate keys are
        // overwritten by the incoming values.
        if (incomingRespMap != null && incomingRespMap.size() > 0) {
            this.incomingRespMap.putAll(incomingRespMap);
        }
    }


    /**
     * Pulls a value out of the underlying response {@code Map<String, Object>} that's represented by this class
     * and returns it as an {@link java.lang.Object}
     * <p/>
     * If the supplied argument of {@code key} is null, empty, or can not be found, the defaultVal will be returned.
     *
     * @param key        Key to look up in the response map
     * @param defaultVal Default value to return if there's not a data type match found for the supplied key
     *
     * @return The value found for the supplied argument of <code>key</code> or <code>defaultVal</code> if a value isn't
     *         found
     */
    public Object get(String key, Object defaultVal) {
        // A null or empty key skips the lookup and returns defaultVal.
        Object value = defaultVal;
        if (!SdkUtils.isNullOrEmpty(key)) {
            value = this.incomingRespMap.get(key);
        }
        // A key that is present but maps to null also falls back to defaultVal.
        if (value == null) {
            value = defaultVal;
        }
        return value;
    }

    /**
     * Meant to return a value of the response as a {@link com.google.gson.JsonObject}.
     *
     * @param key Key to look up in the response map
     *
     * @return Always {@code null}
     */
    @Deprecated
    public JsonObject getJsonObject(String key) {
        return null;
    }

    /**
     * Meant to return a value of the response as a {@link com.google.gson.JsonArray}.
     *
     * @param key Key to look up in the response map
     *
     * @return Always {@code null}
     */
    public JsonArray getJsonArray(String key) {
        return null;
    }

    /**
     * Pulls a value out of the underlying response {@code Map<String, Object>} that's represented by this class
     * and returns it as a {@link java.lang.String}
     * <p/>
     * If the supplied argument of {@code key} is null, empty, or can not be found, the defaultVal will be returned.
     *
     * @param key        Key to look up in the response map
     * @param defaultVal Default value to return if there's not a data type match found for the supplied key
     *
     * @return The value found for the supplied argument of <code>key</code> or <code>defaultVal</code> if a value isn't
     *         found
     */
    public String getString(String key, String defaultVal) {
        String value = defaultVal;
        if (!SdkUtils.isNullOrEmpty(key)) {
            try {
                // A non-String value throws ClassCastException, which is logged below, and value
                // keeps defaultVal.
                value = (String) this.incomingRespMap.get(key);
            } catch (Exception e) {
                WelsavelSdk.getLogger().d(TAG, "Caught while trying to get String for key '" + key + "': " + e.getMessage(), e);
            }
        }
        // An empty string stored in the map is treated like a missing value, so "" gives back
        // defaultVal.
        if (SdkUtils.isNullOrEmpty(value)) {
            value = defaultVal;
        }
        return value;
    }

    /**
     * Pulls a value out of the underlying response {@code Map<String, Object>} that's represented by this class
     * and returns it as an {@code int} primitive.
     * <p/>
     * If the supplied argument of {@code key} is null, empty, or can not be found, the defaultVal will be returned.
     *
     * @param key        Key to look up in the response map
     * @param defaultVal Default value to return if there's not a data type match found for the supplied key
     *
     * @return The value found for the supplied argument of <code>key</code> or <code>defaultVal</code> if a value isn't
     *         found
     */
    public int getInt(String key, int defaultVal) {
        Integer value = null;
        if (!SdkUtils.isNullOrEmpty(key)) {
            try {
                // Any Number stored under this key is converted to int; a non-numeric value fails
                // the cast and returns defaultVal.
                Number number = (Number) this.incomingRespMap.get(key);
                if (number != null) {
                    value = number.intValue();
                }
            } catch (Exception e) {
                WelsavelSdk.getLogger().d(TAG, "Caught while trying to get int for key '" + key + "': " + e.getMessage(), e);
            }
        }
        // A missing key, a failed cast or a null value all return defaultVal.
        return (value != null) ? value.intValue() : defaultVal;
    }

    /**
     * Pulls a value out of the underlying response {@code Map<String, Object>} that's represented by this class
     * and returns it as a {@code long} primitive.
     * <p/>
     * If the supplied argument of {@code key} is null, empty, or can not be found, the defaultVal will be returned.
     *
     * @param key        Key to look up in the response map
     * @param defaultVal Default value to return if there's not a data type match found for the supplied key
     *
     * @return The value found for the supplied argument of <code>key</code> or <code>defaultVal</code> if a value isn't
     *         found
     */
    public long getLong(String key, long defaultVal) {
        Long value = null;
        if (!SdkUtils.isNullOrEmpty(key)) {
            try {
                // Any Number stored under this key is converted to long; a non-numeric value fails
                // the cast and returns defaultVal.
                Number number = (Number) this.incomingRespMap.get(key);
                if (number != null) {
                    value = number.longValue();
                }
            } catch (Exception e) {
                WelsavelSdk.getLogger().d(TAG, "Caught while trying to get long for key '" + key + "': " + e.getMessage(), e);
            }
        }
        return (value != null) ? value.longValue() : defaultVal;
    }

    /**
     * Pulls a value out of the underlying response {@code Map<String, Object>} that's represented by this class
     * and returns it as a {@code double} primitive.
     * <p/>
     * If the supplied argument of {@code key} is null, empty, or can not be found, the defaultVal will be returned.
     *
     * @param key        Key to look up in the response map
     * @param defaultVal Default value to return if there's not a data type match found for the supplied key
     *
     * @return The value found for the supplied argument of <code>key</code> or <code>defaultVal</code> if a value isn't
     *         found
     */
    public double getDouble(String key, double defaultVal) {
        Double value = null;
        if (!SdkUtils.isNullOrEmpty(key)) {
            try {
                // An Integer or Long stored under this key fails the cast, so only values held as
                // Double are returned.
                value = (Double) this.incomingRespMap.get(key);
            } catch (Exception e) {
                WelsavelSdk.getLogger().d(TAG, "Caught while trying to get double for key '" + key + "': " + e.getMessage(), e);
            }
        }
        return (value != null) ? value.doubleValue() : defaultVal;
    }

    /**
     * Pulls a value out of the underlying response {@code Map<String, Object>} that's represented by this class
     * and returns it as a {@code boolean} primitive.
     * <p/>
     * If the supplied argument of {@code key} is null, empty, or can not be found, the defaultVal will be returned.
     *
     * @param key        Key to look up in the response map
     * @param defaultVal Default value to return if there's not a data type match found for the supplied key
     *
     * @return The value found for the supplied argument of <code>key</code> or <code>defaultVal</code> if a value isn't
     *         found
     */
    public boolean getBoolean(String key, boolean defaultVal) {
        Boolean value = null;
        if (!SdkUtils.isNullOrEmpty(key)) {
            try {
                // A string such as "true" fails the cast; only a stored Boolean is returned.
                value = (Boolean) this.incomingRespMap.get(key);
            } catch (Exception e) {
                WelsavelSdk.getLogger().d(TAG, "Caught while trying to get boolean for key '" + key + "': " + e.getMessage(), e);
            }
        }
        return (value != null) ? value.booleanValue() : defaultVal;
    }


    /* GSON type adapter stuff - used for deserializing server responses into this class */

    /**
     * Abstract class that contains method definitions and behavior for subclasses of {@link
     * com.welsavel.sdk.network.response.SdkGsonDefaultResponse}. These types of {@code
     * SdkGsonDefaultResponse}-derived types can use this base adapter definition to get basic response deserialization
     * functionality.
     */
    protected static abstract class AbstractGsonDefaultResponseTypeAdapter<T extends SdkGsonDefaultResponse>
            extends AbsGsonTypeAdapter<T> {
        /**
         * Sets the incoming JSON response map into the supplied {@link T} instance. The source JSON structure will be
         * deserialized into a {@code Map<String, Object>}. All values set in this map will be based on the supplied JSON
         * source.
         * <p/>
         * If the supplied parameters are null, this function will have no effect.
         *
         * @param responseModel Instance of {@code T} to set source map data into
         * @param el            Encapsulated JSON string to set as incoming map
         * @param typeOfT       GSON type definition to deserialize JSON into
         * @param context       GSON deserialization context for parsing
         */
        protected void setIncomingResponseMap(
                T responseModel,
                JsonElement el,
                Type typeOfT,
                JsonDeserializationContext context) {
            // getAsJsonObject throws if el is not a JSON object, such as an array or a primitive.
            if (responseModel != null && el != null) {
                this.setIncomingResponseMap(responseModel, el.getAsJsonObject(), typeOfT, context);
            }
        }

        /**
         * Sets the incoming JSON response map into the supplied {@link T} instance. The source JSON structure will be
         * deserialized into a {@code Map<String, Object>}. All values set in this map will be based on the supplied JSON
         * source.
         * <p/>
         * If the supplied parameters are null, this function will have no effect.
         *
         * @param responseModel Instance of {@code T} to set source map data into
         * @param json          Parsed JSON string to set as incoming map
         * @param typeOfT       GSON type definition to deserialize JSON into
         * @param context       GSON deserialization context for parsing
         */
        protected void setIncomingResponseMap(
                T responseModel,
                JsonObject json,
                Type typeOfT,
                JsonDeserializationContext context) {
            // The map type comes from RESP_MAP_TYPE_TOKEN, so the target type is always
            // HashMap<String, Object> and typeOfT is not used.
            if (responseModel != null && json != null) {
                responseModel.setIncomingRespMap(GsonParserUtils.<HashMap<String, Object>>deserialize(
                        context,
                        json,
                        RESP_MAP_TYPE_TOKEN.getType()));
            }
        }

        /**
         * Common method that can be called to serialize a {@link T} instance into a {@code JsonElement}. This
         * implementation will serialize the {@code Map<String, Object>} that contains all of the response body contents
         * into the {@code JsonElement}
         *
         * @param src       Instance of {@code T} to serialize into JSON
         * @param typeOfSrc Type information about instance being serialized
         * @param context   GSON serialization context for parsing
         *
         * @return Serialized JSON of the response map held by the supplied src param
         */
        protected JsonElement marshalDefaultResponse(T src, Type typeOfSrc, JsonSerializationContext context) {
            // Only the backing map is written out; any subclass fields outside the map are left
            // out of the JSON.
            return GsonParserUtils.serialize(context, src.getIncomingRespMap(), RESP_MAP_TYPE_TOKEN.getType());
        }
    }


    /**
     * Type adapter for GSON deserialization into {@link SdkGsonDefaultResponse}, using a key-value based loose
     * hash map of response items.
     */
    public static class SdkGsonTypeAdapter extends
            AbstractGsonDefaultResponseTypeAdapter<SdkGsonDefaultResponse> {
        /** {@inheritDoc} */
        @Override
        public SdkGsonDefaultResponse deserialize(
                JsonElement json,
                Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            // A fresh model is built for every call, so no map state is shared between responses.
            SdkGsonDefaultResponse defaultResponse = new SdkGsonDefaultResponse();
            this.setIncomingResponseMap(defaultResponse, json, typeOfT, context);
            return defaultResponse;
        }

        /**
         * Marshal the supplied {@link SdkGsonDefaultResponse} into a JSON element using the supplied context params
         *
         * @param src       Object to marshal
         * @param typeOfSrc Type critter info for supplied object
         * @param context   Parsing context for GSON
         *
         * @return Serialized JSON element
         */
        @Override
        public JsonElement serialize(
                SdkGsonDefaultResponse src,
                Type typeOfSrc,
                JsonSerializationContext context) {
            return this.marshalDefaultResponse(src, typeOfSrc, context);
        }
    }
}
