/*
 * Stores one value of type T under a single SharedPreferences key, turning it into a String and
 * back with the given inflater. The prefs adapter supplies the preferences and their editors.
 */
package com.welsavel.sdk.persistence;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

public class SdkDataToPrefsBinder<T> implements SdkPersistenceAdapter<T> {
    
    private final SdkPrefsAdapter prefsAdapter;
    private final SdkDataInflater<T> inflater;
    private final String key;
    
    public SdkDataToPrefsBinder(SdkPrefsAdapter prefsAdapter, SdkDataInflater<T> inflater, String key) {
        this.prefsAdapter = prefsAdapter;
        this.inflater = inflater;
        this.key = key;
    }

    @Override
    public T load() {
        final SharedPreferences sharedPrefs = prefsAdapter.getSharedPrefs();
        // A missing key yields null, and that null goes straight to inflate, which must treat it
        // as invalid input.
        final String inputString = sharedPrefs.getString(key, null);
        return inflater.inflate(inputString);
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void save(T object) {
        SharedPreferences.Editor edit = prefsAdapter.edit();
        String output = inflater.deflate(object);
        edit.putString(key, output);
        prefsAdapter.saveSharedPrefs(edit);
    }

    @Override
    public void clear() {
        // Commits synchronously here instead of going through saveSharedPrefs.
        prefsAdapter.edit().remove(key).commit();
    }
}
