/*
 * Wraps one SharedPreferences file, opened once at construction. It hands out the preferences and
 * new editors, and it saves edits with apply or commit depending on the platform version.
 */
package com.welsavel.sdk.persistence;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;

import com.welsavel.sdk.SdkFeature;

public class SdkPrefsAdapterImpl implements SdkPrefsAdapter {

    private final @NonNull SharedPreferences prefs;
    
    public SdkPrefsAdapterImpl(@NonNull Context context, String prefName) {
        if (context == null) {
            throw new IllegalStateException(
                    "Cannot get directory before context has been set. Call WelsavelSdk.with() first");
        }
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences(prefName, 0);
    }

    public SdkPrefsAdapterImpl(@NonNull SdkFeature sdkFeature) {
        // Names the preferences file after the feature's concrete class, so each feature subclass
        // gets its own file.
        this(sdkFeature.getContext(), sdkFeature.getClass().getName());
    }

    @NonNull
    @Override
    public SharedPreferences getSharedPrefs() {
        return prefs;
    }

    @NonNull
    @Override
    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    // Use "apply" where available (API 9 and later), otherwise "commit"
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public boolean saveSharedPrefs(@NonNull SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // apply writes asynchronously and reports no outcome, so this branch returns true
            // without confirmation; only the commit branch returns the actual result.
            editor.apply();
            return true;
        } else {
            return editor.commit();
        }
    }
}
