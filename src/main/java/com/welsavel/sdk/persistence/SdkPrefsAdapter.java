/*
 * Gives access to one SharedPreferences file, its editors, and a way to save edits.
 */
package com.welsavel.sdk.persistence;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public interface SdkPrefsAdapter {
    
    @NonNull SharedPreferences getSharedPrefs();
    @NonNull SharedPreferences.Editor edit();
    boolean saveSharedPrefs(@NonNull SharedPreferences.Editor editor);
    
}
