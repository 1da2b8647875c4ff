package com.welsavel.sdk.gcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.persistence.SdkPrefsAdapterImpl;
import com.welsavel.sdk.utility.SdkUtils;

/**
 * Stores the GCM registration ID, the app version it was saved with and its expiration time.
 */
class GcmPrefs extends SdkPrefsAdapterImpl {

    private static final String PROPERTY_REG_ID = "regId";

    private static final String PROPERTY_APP_VERSION = "appVersion";

    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";

    Context context;

    public GcmPrefs(Context context) {
        // Registration data lives in the "com.google.android.gcm" preferences file.
        super(context, "com.google.android.gcm");
        // Keeps the application context so no activity is held.
        this.context = context.getApplicationContext();
    }

    @SuppressLint("CommitPrefEdits")
    String saveRegistrationId(String newRegistrationId) {
        SharedPreferences prefs = getSharedPrefs();
        String oldRegistrationId = prefs.getString(PROPERTY_REG_ID, "");
        // Always re-save the registration date
        int appVersion = SdkUtils.getVersionCode(this.context);
        // The saved registration is valid for seven days
        long expirationTime = System.currentTimeMillis() + 604800000L;

        SharedPreferences.Editor editor = edit();
        editor.putString(PROPERTY_REG_ID, newRegistrationId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        saveSharedPrefs(editor);

        return oldRegistrationId;
    }

    boolean isRegistrationExpired() {
        SharedPreferences prefs = getSharedPrefs();

        // checks if the information is not stale
        long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);

        // With no saved expiry the default of -1 is used, so the ID counts as expired.
        return System.currentTimeMillis() > expirationTime;
    }

    String clearRegistrationId() {
        return saveRegistrationId("");
    }

    String getRegistrationId() {
        SharedPreferences prefs = getSharedPrefs();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = SdkUtils.getVersionCode(this.context);
        // Integer.MIN_VALUE means no version was ever saved, which does not count as a change.
        if (registeredVersion != Integer.MIN_VALUE && registeredVersion != currentVersion) {
            WelsavelSdk
                    .getLogger()
                    .v("GcmRegistrar",
                            "App version changed from " + registeredVersion + " to " + currentVersion
                                    + "; resetting registration id");
            // Clearing saves the current version and a fresh expiry, so later reads return ""
            // without resetting again until that expiry passes.
            clearRegistrationId();
            registrationId = "";
        } else if (isRegistrationExpired()) {
            WelsavelSdk.getLogger().v("GcmRegistrar", "Registration expired; resetting registration id");
            clearRegistrationId();
            registrationId = "";
        }

        return registrationId;
    }

}
