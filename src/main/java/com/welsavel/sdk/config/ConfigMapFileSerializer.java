/*
 * Persists a String-keyed config map as a JSON file in the feature's files directory and reads it
 * back. The file holds one object whose "config" member is the map. Writing first adds an
 * "expires" entry to that map, so the value is stored inside the map and comes back as one of its
 * keys. Reading skips any other top-level member and yields null when the file is missing,
 * unreadable or has no "config" member. Read and write failures are logged rather than thrown, and
 * the two interface methods simply delegate to readConfigMap and writeConfigMap.
 */
package com.welsavel.sdk.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.persistence.SdkFileAdapter;
import com.welsavel.sdk.persistence.SdkFileAdapterImpl;
import com.welsavel.sdk.utility.SdkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;

/**
 * Handles reading and writing the app config map file in the app-private files directory.
 */
class ConfigMapFileSerializer implements ConfigDataSerializer<Map<String, Object>> {

    Gson gson;
    SdkFileAdapter fileAdapter;
    final SdkFeature<?> feature;
    final String fileName;

    public ConfigMapFileSerializer(SdkFeature<?> feature) {
        this.feature = feature;
        this.fileAdapter = new SdkFileAdapterImpl(this.feature);
        this.gson = new GsonBuilder().create();
        // The file name is taken from the SDK's config manager once, at construction, so that
        // manager must already be reachable through the feature.
        this.fileName = this.feature.getSdk().getConfigManager().getConfigMapFileName();
    }

    /**
     * The anonymous subclass keeps the generic Map<String, Object> type at runtime, so Gson can
     * use it for both reading and writing.
     */
    static final TypeToken<Map<String, Object>> MAP_TYPE = new TypeToken<Map<String, Object>>
            () {
    };

    @Override
    public Map<String, Object> readConfigData() {
        return readConfigMap();
    }

    /**
     * This reads in the app config map file from the app-private disk.
     */
    public Map<String, Object> readConfigMap() {
        InputStreamReader inStream = null;
        JsonReader jsonReader = null;
        Map<String, Object> configMap = null;

        WelsavelSdk.getLogger().d("WelsaVel", "Reading app config map file from local storage...");
        try {
            final File configFile = new File(this.fileAdapter.getFilesDir(), this.fileName);
            WelsavelSdk.getLogger().d(
                    "WelsaVel",
                    String.format("Attempting to read config file from '%s'",
                            configFile.getAbsolutePath())
            );

            if (configFile.exists()) {
                inStream = new InputStreamReader(new FileInputStream(configFile), "UTF-8");
                jsonReader = new JsonReader(inStream);
                // A file whose top level is not a JSON object throws here; the catch logs it and
                // null is returned.
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    final String name = jsonReader.nextName();
                    if (name.equals("config")) {
                        // For Object values Gson turns nested objects into maps and JSON numbers
                        // into Double; if "config" appears twice, the later value wins.
                        configMap = this.gson.fromJson(jsonReader, MAP_TYPE.getType());
                    } else {
                        jsonReader.skipValue();
                        WelsavelSdk.getLogger().d("WelsaVel", "Skipping unknown config data name: '" + name + "'");
                    }
                }
                jsonReader.endObject();
            } else {
                WelsavelSdk.getLogger().d("WelsaVel", "No app config map file found.");
            }
        } catch (Exception ex) {
            WelsavelSdk.getLogger().e("WelsaVel", "Failed to load app config map file", ex);
        } finally {
            // Closing the JsonReader also closes the InputStreamReader it wraps.
            SdkUtils.closeQuietlyOrLogException(jsonReader, "Error while closing " +
                    "app config map file.");
        }
        if (configMap != null && configMap.size() > 0) {
            WelsavelSdk.getLogger().d("WelsaVel", "Got back config map: " + configMap.toString());
        }
        return configMap;
    }

    @Override
    public void writeConfigData(long expires, Map<String, Object> data) {
        writeConfigMap(expires, data);
    }

    /**
     * Writes the config map, together with its expiry time, to the app-private config map file.
     */
    public void writeConfigMap(long expires, Map<String, Object> configMap) {
        WelsavelSdk.getLogger().d("WelsaVel", "Writing app config map file to local storage...");
        // A null map writes nothing and leaves any existing file as it was.
        if (configMap != null) {
            JsonWriter writer = null;
            try {
                // This puts into the caller's own map, so an unmodifiable map throws here and
                // nothing is written. Storing the value as a string keeps it exact when read back:
                // expires 1234 is saved as "expires": "1234" rather than coming back as a Double.
                configMap.put("expires", Long.toString(expires));
                final File configFile = new File(this.fileAdapter.getFilesDir(), this.fileName);
                WelsavelSdk.getLogger().d(
                        "WelsaVel",
                        String.format("Attempting to write config file to '%s'",
                                configFile.getAbsolutePath())
                );
                // FileOutputStream replaces the previous content, so a successful write leaves
                // only the latest map in the file.
                writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(configFile),
                        "UTF-8"));
                writer.setIndent("  ");
                writer.beginObject();
                writer.name("config");
                this.gson.toJson(configMap, MAP_TYPE.getType(), writer);
                writer.endObject();
                WelsavelSdk.getLogger().d(
                        "WelsaVel",
                        String.format("Successfully saved config map file to '%s'",
                                configFile.getAbsolutePath())
                );
            } catch (Exception ex) {
                WelsavelSdk.getLogger().e("WelsaVel", "Failed to save app config map file", ex);
            } finally {
                // Closing the writer flushes the buffered JSON to the file; a failed close is
                // logged.
                SdkUtils.closeQuietlyOrLogException(writer, "Failed to close app config file writer.");
            }
        }
    }
}
