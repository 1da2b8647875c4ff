/*
 * Persists SDK credential settings in one shared-preferences file per SDK environment and rebuilds
 * a CredentialData from them. Each update method writes its value only when it differs from the
 * stored one, then copies it onto the given CredentialData and returns this so calls can be
 * chained. loadCredentialData reads every stored field with defaults, takes the device id from a
 * separate global preferences file, and restores the last saved location. Locations are stored as
 * JSON text, so saveLocation and loadLocation rely on locationToJsonString3 and
 * jsonStringToLocation3 agreeing on key names.
 */
package com.welsavel.sdk.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.persistence.SdkPrefsAdapter;
import com.welsavel.sdk.persistence.SdkPrefsAdapterImpl;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*package*/ class CredentialDataBuilder implements CredentialDataController {

    /**
     * Supplies the environment, the Android context and the logger.
     */
    private final WelsavelSdk sdk;
    /**
     * For an environment whose toString is X this is prefs_credential_data_X, so environments with
     * different toString values keep separate settings.
     */
    private final String prefsName;
    /**
     * All credential fields and the stored location are read and written through this adapter; the
     * device id lives elsewhere, and this file is touched only to migrate an old copy.
     */
    private SdkPrefsAdapter prefsAdapter;

    public CredentialDataBuilder(WelsavelSdk sdk) {
        this.sdk = sdk;
        prefsName = String.format("prefs_credential_data_%s", sdk.getEnvironment().toString());
        prefsAdapter = new SdkPrefsAdapterImpl(sdk.getContext(), prefsName);
    }

 //--------------------------------------------------------------------------------------------------
    // Credential Data Controller Builder implementation

    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateClientId(final CredentialData credentialData, int clientId) {
        // Compares with the stored value, 0 when absent, and writes only on change, so passing 0
        // when nothing is stored writes nothing.
        if (prefsAdapter.getSharedPrefs().getInt("pref_client_type_id", 0) != clientId) {
            prefsAdapter.saveSharedPrefs(prefsAdapter.edit().putInt("pref_client_type_id", clientId));
        }
        // The preference write happens even when credentialData is null, so a value can be
        // persisted without a live object.
        if (credentialData != null) credentialData.setClientId(clientId);
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateClientKey(final CredentialData credentialData, String clientKey) {
        // Absent keys read as an empty string, and a null clientKey never equals it, so null
        // always reaches the write.
        if (!prefsAdapter.getSharedPrefs().getString("pref_client_key", "").equals(clientKey)) {
            prefsAdapter.saveSharedPrefs(prefsAdapter.edit().putString("pref_client_key", clientKey));
        }
        if (credentialData != null) credentialData.setClientKey(clientKey);
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateClientName(final CredentialData credentialData, String clientName) {
        if (!prefsAdapter.getSharedPrefs().getString("pref_client_name", "").equals(clientName)) {
            prefsAdapter.saveSharedPrefs(prefsAdapter.edit().putString("pref_client_name", clientName));
        }
        if (credentialData != null) credentialData.setClientName(clientName);
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateClientHostname(final CredentialData credentialData, String clientHostname) {
        if (!prefsAdapter.getSharedPrefs().getString("pref_hostname", "").equals(clientHostname)) {
            prefsAdapter.saveSharedPrefs(prefsAdapter.edit().putString("pref_hostname", clientHostname));
        }
        if (credentialData != null) credentialData.setHostName(clientHostname);
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateImageUrlPrefix(final CredentialData credentialData, String imgUrlPrefix) {
        if (!prefsAdapter.getSharedPrefs().getString("pref_img_url_prefix", "").equals(imgUrlPrefix)) {
            prefsAdapter.saveSharedPrefs(prefsAdapter.edit().putString("pref_img_url_prefix", imgUrlPrefix));
        }
        if (credentialData != null) credentialData.setImageUrlPrefix(imgUrlPrefix);
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateVersionName(final CredentialData credentialData, String clientVersionName) {
        if (!prefsAdapter.getSharedPrefs().getString("pref_version_name", "").equals(clientVersionName)) {
            prefsAdapter.saveSharedPrefs(prefsAdapter.edit().putString("pref_version_name", clientVersionName));
        }
        if (credentialData != null) credentialData.setVersionName(clientVersionName);
        return this;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public CredentialDataController updateVersionCode(final CredentialData credentialData, int clientVersionCode) {
        if (prefsAdapter.getSharedPrefs().getInt("pref_version_code", 0) != clientVersionCode) {
            prefsAdapter.saveSharedPrefs(prefsAdapter.edit().putInt("pref_version_code", clientVersionCode));
        }
        if (credentialData != null) credentialData.setVersionCode(clientVersionCode);
        return this;
    }

    @Override
    public CredentialDataController updateLocation(final CredentialData credentialData, Location location) {
        // A missing or unparseable stored location reads as null and forces a save.
        Location prefLocation = loadLocation();
        if (prefLocation == null || !prefLocation.equals(location)) {
            // A null location is saved too, as a null JSON string with 0.0 coordinates.
            saveLocation(location);
        }
        if (credentialData != null) credentialData.updateLocation(location);
        return this;
    }

 //--------------------------------------------------------------------------------------------------
    // Producer methods

    /** Migrate the device id from the old storage if it is there, then read it from
     * the new storage. If there is no device id - generate new one.
     *
     * @return device id
     */
    private String getOrCreateDeviceId(){

        // The device id is kept in a global preferences file that is independent of the
        // environment, so it stays the same across environments.
        SharedPreferences pr = sdk.getContext().getSharedPreferences("qbmetu.global", Context.MODE_PRIVATE);
        SharedPreferences spOld = prefsAdapter.getSharedPrefs();
        // A non-empty id in the per-environment file overwrites whatever the global file holds;
        // the old key is removed even when its value is empty, so the shown code moves it only
        // once.
        if (spOld.contains("deviceId")){
            String oldId = spOld.getString("deviceId", null);
            if (!TextUtils.isEmpty(oldId)) {
                pr.edit().putString("deviceId", oldId).apply();
            }

            spOld.edit().remove("deviceId").apply();
        }

        // A missing or empty id is replaced by a random UUID and stored, so later calls return
        // that same id.
        String id = pr.getString("deviceId", null);
        if (TextUtils.isEmpty(id)){
            id = UUID.randomUUID().toString();
            pr.edit().putString("deviceId", id).apply();
        }

        return id;
    }

    @Override
    public CredentialData loadCredentialData() {
        // Fields fall back to empty strings, 0 for integers, a fixed host name, and
        // CredentialData.defaultImageUrlPrefix() when the stored prefix is null or empty.
        CredentialData credentialData = new CredentialData(sdk);
        SharedPreferences sp = prefsAdapter.getSharedPrefs();

        // Calling this also runs the device id migration and may create and store a new id.
        credentialData.setDeviceId(getOrCreateDeviceId());
        credentialData.setClientKey(sp.getString("pref_client_key", ""));
        credentialData.setClientName(sp.getString("pref_client_name", ""));
        credentialData.setClientId(sp.getInt("pref_client_type_id", 0));
        credentialData.setHostName(sp.getString("pref_hostname", "http://sdk.provider.example"));
        String imgUrlPrefix = sp.getString("pref_img_url_prefix", "");
        if (SdkUtils.isNullOrEmpty(imgUrlPrefix)) {
            imgUrlPrefix = CredentialData.defaultImageUrlPrefix();
        }
        credentialData.setImageUrlPrefix(imgUrlPrefix);
        credentialData.setSdkVersion("4.6.5");
        credentialData.setVersionName(sp.getString("pref_version_name", ""));
        credentialData.setVersionCode(sp.getInt("pref_version_code", 0));
        // Passes null when no location was saved or the stored JSON cannot be parsed.
        credentialData.updateLocation(loadLocation());
        return credentialData;
    }


    @SuppressLint("CommitPrefEdits")
    void saveLocation(Location location) {
        // Coordinates default to 0.0, so a null location still writes numeric latitude and
        // longitude entries.
        double latitude  = 0.0d;
        double longitude = 0.0d;

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        WelsavelSdk.getLogger().d("WelsaVel", "Current Location saved to prefs: latitude: "+latitude+",  longitude: "+longitude);
        SharedPreferences.Editor editor = prefsAdapter.edit();
        // This value is null when location is null or cannot be serialized.
        editor.putString("sdk_current_location", locationToJsonString3(location));

        // Latitude and longitude also go under their own keys through SdkUtils.putDouble;
        // loadLocation does not read them back.
        SdkUtils.putDouble(editor, "latitude", latitude);
        SdkUtils.putDouble(editor, "longitude", longitude);

        // All three entries travel in one editor and are saved in a single call.
        prefsAdapter.saveSharedPrefs(editor);
    }

    /**
     * Returns null when no JSON is stored or it fails to parse, otherwise the Location rebuilt by
     * jsonStringToLocation3.
     */
    Location loadLocation() {
        Location location = null;
        String locationJsonString = prefsAdapter.getSharedPrefs().getString("sdk_current_location", "");
        if (!SdkUtils.isNullOrEmpty(locationJsonString)) {
            location = jsonStringToLocation3(locationJsonString);
            if (location != null) {
                WelsavelSdk.getLogger().d("WelsaVel", "Current loaded Location from prefs: latitude: " + location.getLatitude() + ",  longitude: " + location.getLongitude());
            }
        }

        return location;
    }

   //--------------------------------------------------------------------------------------------------
    // Json conversion methods
    JSONObject locationToJson(Location loc) throws JSONException {
        // Each optional value is written next to its has-flag; jsonStringToLocation3 requires all
        // four flags and these exact key names. JSONObject.put throws JSONException for NaN or
        // infinite doubles.
        JSONObject json = new JSONObject();
        json.put("provider", loc.getProvider());
        json.put("timestamp", loc.getTime());
        json.put("latitude", loc.getLatitude());
        json.put("longitude", loc.getLongitude());

        json.put("altitude", loc.getAltitude());
        json.put("hasAltitude", loc.hasAltitude());
        json.put("accuracy", loc.getAccuracy());
        json.put("hasAccuracy", loc.hasAccuracy());
        json.put("bearing", loc.getBearing());
        json.put("hasBearing", loc.hasBearing());
        json.put("speed", loc.getSpeed());
        json.put("hasSpeed", loc.hasSpeed());

        return json;
    }

    /**
     * Returns null for a null location, or when serialization throws, in which case a warning is
     * logged.
     */
    String locationToJsonString3(Location loc){
        String locationJson = null;
        if (loc != null) {
            try {
                locationJson = locationToJson(loc).toString();
            } catch (JSONException e) {
                WelsavelSdk.getLogger().w("WelsaVel", "locationToJsonString() caught: " + e.getMessage(), e);
            }
        }

        return locationJson;
    }

    Location jsonStringToLocation3(String locationJsonStr){
        Location location = null;
        String hasAltitude = "hasAltitude";
        String hasAccuracy = "hasAccuracy";
        String hasBearing = "hasBearing";
        String hasSpeed = "hasSpeed";
        // Any missing key or wrong type makes a getter throw JSONException, so the method returns
        // null rather than a partial Location. For example, JSON lacking hasSpeed yields null even
        // when every other key is present.
        JSONTokener tokener = new JSONTokener(locationJsonStr);
        try {
            JSONObject json = new JSONObject(tokener);
            String provider = json.getString("provider");
            location = new Location(provider);
            location.setTime(json.getLong("timestamp"));
            location.setLongitude(json.getDouble("longitude"));
            location.setLatitude(json.getDouble("latitude"));
            // Optional values are applied only when their flag is true; hasAltitude false leaves
            // the rebuilt Location without an altitude, whatever number is stored under altitude.
            if (json.getBoolean(hasAltitude)) {
                location.hasAltitude();
                location.setAltitude(json.getDouble("altitude"));
            }
            if (json.getBoolean(hasAccuracy)) {
                location.hasAccuracy();
                // Accuracy, bearing and speed are floats on Location, so the doubles read from
                // JSON are narrowed back.
                location.setAccuracy((float) json.getDouble("accuracy"));
            }
            if (json.getBoolean(hasBearing)) {
                location.hasBearing();
                location.setBearing((float) json.getDouble("bearing"));
            }
            if (json.getBoolean(hasSpeed)) {
                location.hasSpeed();
                location.setSpeed((float) json.getDouble("speed"));
            }
        } catch (JSONException e) {
            WelsavelSdk.getLogger().w("WelsaVel", "jsonStringToLocation() caught: " + e.getMessage(), e);
            // Needed because location may already be partly filled when a later getter throws.
            location = null;
        }

        return location;
    }



}
