/*
 * Wraps one named SharedPreferences file with typed getters and setters for the beacon feature's
 * state. Each setter writes a single edit through saveSharedPrefs. When a key was never written,
 * the getters return false, empty text or 0, so a fresh install reads as disabled, not opted in
 * and never updated.
 */
package com.welsavel.sdk.beacons;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welsavel.sdk.beacons.requests.FetchedBeacons;
import com.welsavel.sdk.persistence.SdkPrefsAdapterImpl;

/**
 * Saves and loads the beacons feature's settings: the feature and opt-in flags, the opt-in texts,
 * the region uuid and the update times.
 */
@SuppressLint("CommitPrefEdits")
class BeaconPrefsAdapter extends SdkPrefsAdapterImpl {

    public BeaconPrefsAdapter(Context context) {
        super(context, "beaconDefaultPrefFile");
    }

    /**
     * One-way flag: nothing in this class sets it back to false.
     */
    void markAskEnableBt() {
        saveSharedPrefs(edit().putBoolean("pref_ask_enable_bt", true));
    }

    boolean isAskEnableBt() {
        return getSharedPrefs().getBoolean("pref_ask_enable_bt", false);
    }

    String getOptInUrl() {
        return getSharedPrefs().getString("pref_optin_url", "");
    }

    String getOptInTitle() {
        return getSharedPrefs().getString("pref_optin_title", "");
    }

    String getOptInMessage() {
        return getSharedPrefs().getString("pref_optin_message", "");
    }

    /**
     * A null opt-in data leaves the saved texts as they are.
     */
    void saveOptInData(FetchedBeacons.OptInData optInData) {
        if (optInData != null) {
            // All three texts go into one edit and are saved together by a single saveSharedPrefs
            // call.
            saveSharedPrefs(edit().putString("pref_optin_url", optInData.getOptInUrl())
                    .putString("pref_optin_title", optInData.getOptInTitle())
                    .putString("pref_optin_message", optInData.getOptInMessage()));
        }
    }

    void setFeatureEnabled(boolean enabled) {
        saveSharedPrefs(edit().putBoolean("pref_feature_enabled", enabled));
    }

    boolean isFeatureEnabled() {
        return getSharedPrefs().getBoolean("pref_feature_enabled", false);
    }

    void setUserOptedIn() {
        saveSharedPrefs(edit().putBoolean("pref_user_opted_in", true));
    }

    void clearUserOptedIn() {
        // Writes false instead of removing the key; isUserOptedIn reads both the same way.
        saveSharedPrefs(edit().putBoolean("pref_user_opted_in", false));
    }

    boolean isUserOptedIn() {
        return getSharedPrefs().getBoolean("pref_user_opted_in", false);
    }

    boolean isDisplayOptInDialog() {
        return getSharedPrefs().getBoolean("pref_optin_dialog_displayed", false);
    }

    /**
     * Only ever set to true by this class.
     */
    void enableOptInDialogDisplay() {
        saveSharedPrefs(edit().putBoolean("pref_optin_dialog_displayed", true));
    }

    String getRegionUuid() {
        return getSharedPrefs().getString("pref_region_uuid", "");
    }

    void setRegionUuid(String uuid) {
        // Null is stored as an empty string, the same value getRegionUuid returns when nothing was
        // saved, so readers get empty text rather than null.
        saveSharedPrefs(edit().putString("pref_region_uuid", uuid == null ? "" : uuid));
    }

    boolean isManagerRanOnce() {
        return getSharedPrefs().getBoolean("pref_manager_ran_once", false);
    }

    void setManagerRanOnce(boolean ranOnce) {
        saveSharedPrefs(edit().putBoolean("pref_manager_ran_once", ranOnce));
    }

    void setLastUpdateTime(long lastUpdated) {
        saveSharedPrefs(edit().putLong("pref_last_update_time", lastUpdated));
    }

    long getLastUpdateTime() {
        // 0 means no update time was ever recorded, here and in getLastSuccessfulUpdateTime.
        return getSharedPrefs().getLong("pref_last_update_time", 0L);
    }

    void setLastSuccessfulUpdateTime(long millis) {
        saveSharedPrefs(edit().putLong("pref_last_successful_update_time", millis));
    }

    long getLastSuccessfulUpdateTime() {
        return getSharedPrefs().getLong("pref_last_successful_update_time", 0L);
    }
}
