/*
 * Stores one FetchedBeacons snapshot as a single JSON file. A write replaces it, a null write or
 * clear removes it, and a read gives it back or null. All three methods lock the same instance, so
 * a read never sees a write by this instance half done. Failures are logged and swallowed, never
 * thrown to the caller.
 */
package com.welsavel.sdk.beacons;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.beacons.requests.BeaconDevice;
import com.welsavel.sdk.beacons.requests.Campaign;
import com.welsavel.sdk.beacons.requests.FetchedBeacons;
import com.welsavel.sdk.persistence.SdkFileAdapter;
import com.welsavel.sdk.persistence.SdkFileAdapterImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Keeps the last fetched beacon payload in a JSON file in the feature's files directory, written
 * and read with the same type adapters as the fetch request.
 */
class BeaconDataPersistenceAdapter {

    private final SdkFileAdapter fileAdapter;
    private final Gson gson;

    public BeaconDataPersistenceAdapter(SdkBeacons sdkBeacons) {
        this.fileAdapter = new SdkFileAdapterImpl(sdkBeacons);
        // Adapters for the nested opt-in, campaign and device types are registered too, so the
        // whole payload round-trips in the same form the fetch request reads.
        this.gson = new GsonBuilder()
                .registerTypeAdapter(FetchedBeacons.class, FetchedBeacons.getTypedAdapter())
                .registerTypeAdapter(FetchedBeacons.OptInData.class, FetchedBeacons.OptInData.getTypeAdapter())
                .registerTypeAdapter(Campaign.class, Campaign.getTypeAdapter())
                .registerTypeAdapter(BeaconDevice.class, BeaconDevice.getTypeAdapter())
                .create();
    }

    private File file() {
        // Resolved against the feature's files directory on each call rather than cached.
        return new File(fileAdapter.getFilesDir(), "beacon_payload.json");
    }

    /**
     * Null when nothing is stored or the file cannot be read.
     */
    synchronized FetchedBeacons readBeaconData() {
        File file = file();
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            // A file with malformed JSON ends up in the catch below and reads as no data.
            return gson.fromJson(reader, FetchedBeacons.class);
        } catch (Exception e) {
            WelsavelSdk.getLogger().w("SdkBeacons", "Could not read the stored beacon data.", e);
            return null;
        }
    }

    /**
     * A null payload clears the store.
     */
    synchronized void writeBeaconData(FetchedBeacons beacons) {
        if (beacons == null) {
            clear();
            return;
        }
        // FileOutputStream truncates an existing file, so each write replaces the previous payload
        // entirely.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file()), "UTF-8")) {
            gson.toJson(beacons, FetchedBeacons.class, writer);
        } catch (Exception e) {
            WelsavelSdk.getLogger().w("SdkBeacons", "Could not store the beacon data.", e);
        }
    }

    synchronized void clear() {
        File file = file();
        // A missing file is not an error; only a failed delete of an existing file is logged.
        if (file.exists() && !file.delete()) {
            WelsavelSdk.getLogger().w("SdkBeacons", "Could not delete the stored beacon data.");
        }
    }
}
