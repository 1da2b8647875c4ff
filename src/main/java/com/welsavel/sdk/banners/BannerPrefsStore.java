package com.welsavel.sdk.banners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.welsavel.sdk.persistence.SdkPrefsAdapterImpl;

/**
 * Stores the last time data was downloaded
 * 
 * @deprecated
 */

@Deprecated
class BannerPrefsStore extends SdkPrefsAdapterImpl {

    /**
     * @param context Context to open preferences
     */
    public BannerPrefsStore(Context context) {
        super(context, "prefs_banner_store");
    }

    /**
     * @return The stored authority for this service
     */
    String getAuthority() {
        // Empty string means setAuthority has never run, i.e. the provider has not been created in
        // this install.
        return getSharedPrefs().getString("pref_authority", "");
    }

    /**
     * @param lastDownloadTime The lastDownloadTime to store.
     */
    @SuppressLint("CommitPrefEdits")
    void setLastDownloadTime(long lastDownloadTime) {
        saveSharedPrefs(edit().putLong("pref_last_download_time", lastDownloadTime));
    }

    /**
     * Stores the authority attribute.
     * 
     * @param authority
     *            The authority to store
     */
    @SuppressLint("CommitPrefEdits")
    void setAuthority(String authority) {
        saveSharedPrefs(edit().putString("pref_authority", authority));
    }

    /**
     * Records whether the database version has been changed.
     * 
     * @param dbVerUpgraded True when the DB version has been changed, otherwise false
     */
    @SuppressLint("CommitPrefEdits")
    void setDbVersionUpgraded(boolean dbVerUpgraded) {
        saveSharedPrefs(edit().putBoolean("pref_db_ver_upgraded", dbVerUpgraded));
    }

    /**
     * @return Returns the currentStatus.
     */
    public String getCurrentStatus() {
        // With no stored value the store reports first_run, matching what clearStatus and
        // onUpgrade lead to.
        return getSharedPrefs().getString("pref_current_status", "first_run");
    }

    /**
     * @param currentStatus The status to store; null or empty stores "first_run"
     */
    @SuppressLint("CommitPrefEdits")
    void setCurrentStatus(String currentStatus) {

        // Null or empty is stored as first_run, so getCurrentStatus never returns an empty value
        // written by this method.
        if (currentStatus == null || TextUtils.isEmpty(currentStatus))
            currentStatus = "first_run";

        saveSharedPrefs(edit().putString("pref_current_status", currentStatus));
    }

    /**
     * @return Returns the lastDownloadTime.
     */
    public long getLastDownloadTime() {
        // -1 marks "never downloaded", the same value onUpgrade writes to force a full download.
        return getSharedPrefs().getLong("pref_last_download_time", -1);
    }

    /**
     * Checks whether the database version has been changed.
     * 
     * @return True when the database version was changed, otherwise false
     */
    public boolean isDbVersionUpgraded() {
        return getSharedPrefs().getBoolean("pref_db_ver_upgraded", false);
    }

    /**
     * Clears the status and time of last data download
     */
    @SuppressLint("CommitPrefEdits")
    void clearStatus() {
        // Removing both keys makes the getters fall back to first_run and -1, the same state as a
        // fresh install.
        saveSharedPrefs(edit().remove("pref_current_status").remove("pref_last_download_time"));
    }
}
