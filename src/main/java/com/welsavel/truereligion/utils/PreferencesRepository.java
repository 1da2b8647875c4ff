/*
 * Stores any Gson-serializable object as a JSON string under a key in a chosen preferences file,
 * and reads it back by class or by generic Type. Every call builds a new Gson and looks up the
 * preferences again; the same file name always reaches the same SharedPreferences for reads and
 * writes.
 */
package com.welsavel.truereligion.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Keeps objects as Gson JSON strings in SharedPreferences. A null file name means the app's
 * default preferences.
 */
public class PreferencesRepository {
    private static final String TAG = PreferencesRepository.class.getCanonicalName();

    public static <T> T getData(Context context, Class<T> clazz, String file, String key) {
        // Casting to Type sends the call to the Type overload instead of back to this method.
        return getData(context, (Type) clazz, file, key);
    }

    /**
     * Returns null when nothing is stored under the key, or when the stored JSON does not parse
     * as the given type.
     */
    public static <T> T getData(Context context, Type type, String file, String key) {
        String json = getPreferences(context, file).getString(key, null);
        if (json == null) {
            return null;
        }

        try {
            // A Type such as a TypeToken's lets generic lists come back with their element type.
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            Log.e(TAG, "Unreadable data under key " + key, e);
            return null;
        }
    }

    public static <T> void setData(Context context, Class<T> clazz, String file, String key, T value) {
        String json = new Gson().toJson(value, clazz);
        // apply writes to disk in the background, but a getData right after still sees the value
        // through the in-memory preferences.
        getPreferences(context, file).edit().putString(key, json).apply();
    }

    private static SharedPreferences getPreferences(Context context, String file) {
        if (file == null) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
