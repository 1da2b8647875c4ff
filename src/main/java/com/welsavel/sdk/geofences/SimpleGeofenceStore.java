/*
 * Persists SimpleGeofence objects as Gson JSON in a preference file of their own, keyed by
 * geofence id. Saving under an existing id replaces that entry, and restoreGeofences turns every
 * readable entry back into a Location Services Geofence.
 */
package com.welsavel.sdk.geofences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.persistence.SdkPrefsAdapterImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the registered geofences across restarts: one preference per geofence id, holding the
 * geofence as JSON.
 */
class SimpleGeofenceStore extends SdkPrefsAdapterImpl
{
    private final Gson gson = new Gson();

    SimpleGeofenceStore(Context context)
    {
        // Renaming this file name leaves the fences stored under the old name behind.
        super(context, "geofenceStorePrefFile");
    }

    void saveGeofence(String id, SimpleGeofence geofence)
    {
        saveSharedPrefs(edit().putString(id, gson.toJson(geofence)));
    }

    void saveGeofences(List<SimpleGeofence> geofences)
    {
        // One editor for the whole list, so all the fences go through a single saveSharedPrefs
        // call; when an id repeats, the last fence in the list is kept.
        SharedPreferences.Editor editor = edit();
        for (SimpleGeofence geofence : geofences)
        {
            editor.putString(geofence.getId(), gson.toJson(geofence));
        }
        saveSharedPrefs(editor);
    }

    /** Null when there is none under that id. */
    SimpleGeofence loadGeofence(String id)
    {
        return parse(getSharedPrefs().getString(id, null));
    }

    List<Geofence> restoreGeofences()
    {
        List<Geofence> geofences = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getSharedPrefs().getAll().entrySet())
        {
            // Non-string values and entries that fail to parse are skipped, so one bad entry does
            // not stop the rest.
            SimpleGeofence geofence = entry.getValue() instanceof String ? parse((String) entry.getValue()) : null;
            if (geofence != null)
            {
                geofences.add(geofence.toGeofence());
            }
        }
        return geofences;
    }

    void removeGeofence(String id)
    {
        saveSharedPrefs(edit().remove(id));
    }

    void clearGeofences()
    {
        saveSharedPrefs(edit().clear());
    }

    private SimpleGeofence parse(String json)
    {
        try
        {
            // Gson maps JSON keys to SimpleGeofence's field names, so renaming a field leaves it
            // at its default in entries saved before the rename.
            return json == null ? null : gson.fromJson(json, SimpleGeofence.class);
        }
        catch (JsonParseException e)
        {
            WelsavelSdk.getLogger().w("SimpleGeofenceStore", "Could not read a stored geofence: " + e.getMessage(), e);
            return null;
        }
    }
}
