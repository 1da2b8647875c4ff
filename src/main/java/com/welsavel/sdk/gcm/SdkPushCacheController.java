package com.welsavel.sdk.gcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsavel.sdk.WelsavelSdk;

import java.util.Locale;

/**
 * An application-wide controller that caches JSON objects in the application's shared preferences.
 */
@SuppressLint("ApplySharedPref")
public class SdkPushCacheController {

    /**
     * One preferences file named after this class, shared by every instance.
     */
    private final SharedPreferences prefs;

    private final JsonParser jsonParser = new JsonParser();

    /**
     * Initializes a new SdkPushCacheController from a context.
     *
     * @param context The application's context.
     */
    public SdkPushCacheController(Context context) {
        // Rejected before any preferences access.
        if (context == null) {
            throw new IllegalStateException("");
        }
        this.prefs = context.getSharedPreferences(getClass().getCanonicalName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns a JsonObject stored in the application's internal storage (if it is not expired), if the cache
     * controller finds one, otherwise it returns null. This method uses the default client id (OID).
     *
     * @param key Key for the targeted object in internal storage
     * @return A JsonObject instance if it exists (and is not expired/invalid), otherwise null
     */
    public JsonObject get(String key) {
        return get(key, getDefaultClientId());
    }

    /**
     * Returns a JsonObject stored in the application's internal storage, if the cache controller finds one,
     * otherwise it returns null. This method employs the use of an overridden client id (OID), if it exists.
     *
     * @param key      Key for the targeted object in internal storage
     * @param clientId Specified client id (OID)
     * @return A JsonObject instance if it exists (and is not expired/invalid), otherwise null
     */
    public JsonObject get(String key, int clientId) {
        // Expired entries are hidden, not removed. A stored value that is not a JSON object makes
        // Gson throw.
        JsonObject json = null;
        final String dataKey = prepareDataKey(key, clientId);
        if (!isExpired(key, clientId)) {
            String jsonString = prefs.getString(dataKey, null);
            if (jsonString != null) {
                json = jsonParser.parse(jsonString).getAsJsonObject();
            }
        }
        return json;
    }

    /**
     * Falls back to client id 0 when the default SDK instance or its environment is unavailable.
     */
    protected int getDefaultClientId() {
        int clientId = 0;
        try {
            clientId = WelsavelSdk.getDefaultInstance().getEnvironment().getClientId();
        } catch (NullPointerException e) {
        }
        return clientId;
    }

    /**
     * Determines if the data stored under a key has expired. Data saved without an expiration time never expires.
     *
     * @param key      The key for the object you wish to check.
     * @param clientId A client id/OID
     * @return True if the data returned by {@link SdkPushCacheController#get(String)} is expired, otherwise false.
     */
    public boolean isExpired(String key, int clientId) {
        String dataKey = prepareExpiresKey(key, clientId);
        // The expiry is an absolute time in epoch milliseconds, not a duration; 0 or absent means
        // it never expires. Example: put with now + 60000 hides the entry after one minute.
        Long expires = prefs.getLong(dataKey, 0);
        return expires > 0 && expires < System.currentTimeMillis();
    }

    /**
     * Prepares a data key by merging the key, and client id passed in.
     *
     * @param key      A raw String.
     * @param clientId A client id/OID
     * @return A prepared key for use with app-wide storage
     */
    protected String prepareDataKey(String key, int clientId) {
        // Example: key "offers" and client id 42 give "offers_42"; the matching expiry key is
        // "offers_42_expires".
        return String.format(Locale.getDefault(), "%s_%d", key, clientId);
    }

    /**
     * Prepares an expires key by merging the key, and client id passed in.
     *
     * @param key      The raw String representation of the key
     * @param clientId A client id/OID
     * @return A prepared key for use with app-wide storage
     */
    protected String prepareExpiresKey(String key, int clientId) {
        return String.format(Locale.getDefault(), "%s_%d_expires", key, clientId);
    }

    /**
     * Saves JSON data to the application's internal storage. This method employs the use of the default client id
     * (OID).
     *
     * @param key                The key for the object in internal storage
     * @param jsonRepresentation The JsonObject representation
     */
    public void put(String key, JsonObject jsonRepresentation) {
        put(key, jsonRepresentation, getDefaultClientId());
    }

    /**
     * Saves JSON data to the application's internal storage. This method employs the use of an overridden client id
     * (OID), if it exists.
     *
     * @param key                The key for the object in application-wide storage
     * @param jsonRepresentation The JsonObject representation
     * @param clientId           The client id (OID)
     */
    public void put(String key, JsonObject jsonRepresentation, int clientId) {
        put(key, jsonRepresentation, clientId, null);
    }

    /**
     * Saves JSON data to the application's internal storage. This method employs the use of an overridden client id
     * (OID), if it exists.
     *
     * @param key                The key for the object in application-wide storage
     * @param jsonRepresentation The JsonObject representation
     * @param clientId           The client id (OID)
     * @param expires            A Long (milliseconds) representation of when the putted data expires.
     */
    public void put(String key, JsonObject jsonRepresentation, int clientId, @Nullable Long expires) {
        // commit writes synchronously, so this blocks until the data is stored. A null expires
        // leaves any earlier expiry for the same key unchanged.
        String dataKey = prepareDataKey(key, clientId);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putString(dataKey, jsonRepresentation.toString());
        if (expires != null) {
            prefsEditor.putLong(prepareExpiresKey(key, clientId), expires);
        }
        prefsEditor.commit();
    }

    /**
     * Saves JSON data to the application's internal storage. This method employs the use of the default client id
     * (OID).
     *
     * @param key                The key for the object in application-wide storage
     * @param jsonRepresentation The JsonObject representation
     * @param expires            A Long (milliseconds) representation of when the putted data expires.
     */
    public void put(String key, JsonObject jsonRepresentation, @Nullable Long expires) {
        put(key, jsonRepresentation, getDefaultClientId(), expires);
    }

}
