/*
 * Answers the registrar's questions against Android. Whether a permission is granted comes from
 * ContextCompat. Whether it was already requested is a boolean in SharedPreferences, keyed by the
 * permission name. Whether to show a rationale comes from ActivityCompat and the SDK's current
 * activity.
 */
package com.welsavel.sdk.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.persistence.SdkPrefsAdapterImpl;

class DefaultSdkPermissionsRegistrar extends AbsSdkPermissionsRegistrar {
    private final WelsavelSdk sdk;
    private final Context context;
    private SdkPrefsAdapterImpl prefsAdapter;

    DefaultSdkPermissionsRegistrar(WelsavelSdk sdkInstance) {
        super(sdkInstance.getWantedSdkDangerousPermissions());
        this.sdk = sdkInstance;
        this.context = sdk.getApplicationContext();
        // Because the environment's text is part of the preferences file name, each environment
        // keeps its own requested flags.
        String prefsName = String.format("pref_permissions_registrar_%s", sdk.getEnvironment().toString());
        this.prefsAdapter = new SdkPrefsAdapterImpl(context, prefsName);
    }

    @Override
    public boolean hasPermission(String permissionToCheck) {
        return ContextCompat.checkSelfPermission(context, permissionToCheck) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean hasRequestedPermission(String permission) {
        // A permission that has never been marked reads as not requested.
        return prefsAdapter.getSharedPrefs().getBoolean(permission, false);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void markPermissionAsRequested(String permission) {
        prefsAdapter.saveSharedPrefs(prefsAdapter.edit().putBoolean(permission, true));
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void resetPermissionAsNotRequested(String permission) {
        // Resetting writes false rather than removing the key, which reads the same as a key that
        // was never set.
        prefsAdapter.saveSharedPrefs(prefsAdapter.edit().putBoolean(permission, false));
    }

    @Override
    public boolean shouldShowRationale(String permissionToCheck) {
        final Activity activity = sdk.getCurrentActivity();
        // Returns false when there is no current activity or the permission is already granted;
        // only otherwise is ActivityCompat asked.
        return activity != null
                && !hasPermission(permissionToCheck)
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionToCheck);
    }
}
