/*
 * Reads and writes strings in the default preferences without needing a caller's context; it uses
 * ClientApp's application context instead.
 */
package com.welsavel.truereligion.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welsavel.truereligion.ClientApp;

/**
 * Plain strings in the app's default preferences, reached through the application context.
 */
public class SharedPrefUtils {

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * A null value removes the key, so the next getString answers its default.
     */
    public static void storeString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply changes the in-memory value at once and writes to disk in the background.
        editor.apply();
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ClientApp.getAppContext());
    }
}
