/*
 * Keeps the SDK's app configuration and visit id. Configuration starts from a JSON file saved in
 * the app's files directory. On first run that file is built instead from bundled GDK defaults,
 * feature defaults and an optional app resource merged together. A background task fetches
 * "app_config" over HTTPS once the refresh interval has passed, and merges the result in only when
 * its lastUpdated is newer. Each applied config sets the refresh interval, device-id hosts,
 * host-name overrides and visit timeout under configLock, then is posted on the UI thread to
 * weakly held Configurable listeners; activity resume and pause drive visit expiry checks, fetches
 * and last-visit timestamps kept in per-environment SharedPreferences.
 */
package com.welsavel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonWriter;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class GpConfigService {

    static final  String TAG                = GpConfigService.class.getSimpleName();

    //region Constructor related
    public static GpConfigService getInstance() {
        // Resolves through the default SDK instance, so it returns that instance's service rather
        // than a process-wide singleton of this class.
        return WelsavelSdk.getDefaultInstance().getGpConfigService();
    }

    /**
     * Leaves prefs, sdk and visitIdPrefix null; several methods check prefs for null and return
     * early with null, false or nothing done.
     */
    private GpConfigService() {
        prefs = null;
        visitIdPrefix = null;
        sdk = null;
    }

    GpConfigService(WelsavelSdk sdk, String sdkId_appId) {
        this.sdk = sdk;
        // Preferences are named after the environment's toString, so each environment keeps its
        // own visit, fetch and update state.
        String prefsName = String.format("gpsAppConfigPrefs_%s", sdk.getEnvironment().toString());
        prefs = sdk.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        visitIdPrefix = sdkId_appId;
        // Visit state is restored before anything can read getVisitID.
        restoreVisitState();
        // The SDK itself is registered as a Configurable, held weakly like every other listener.
        registerConfigurable(sdk);
    }
    //endregion

    //region fields
    //region services
    private final SharedPreferences prefs;
    private final WelsavelSdk      sdk;
    //endregion

    //region config
    private final Object                               configLock      = new Object();
    /**
     * Weak references, so registration never keeps a listener alive; collected entries are pruned
     * on the next registration and skipped on delivery.
     */
    private final ArrayList<WeakReference<Configurable>>
                                                       configurables   = new ArrayList<>();
    /**
     * Serialises fetchConfigTask so only one load, fetch and merge cycle runs at a time.
     */
    private final Object                               updateLock      = new Object();
    /**
     * Minimum seconds between network fetches: one day (86400) until an applied config supplies
     * GDKConfig.refreshInterval.
     */
    private final AtomicLong                           fetchIntervalSeconds
                                                                       = new AtomicLong(TimeUnit.DAYS.toSeconds(1));
    /**
     * When false, network fetches stop, but the saved or default config is still loaded and
     * delivered once.
     */
    private final AtomicBoolean                        willFetchAppConfig
                                                                       = new AtomicBoolean(true);
    /**
     * Read and written only under updateLock; after the first delivery, listeners are notified
     * only when a newer network config is merged.
     */
    private       boolean                              initialConfigDelivered;
    /**
     * True once enabled features have been registered as Configurables, either while building
     * defaults or by registerFeatureConfigurables.
     */
    private       boolean                              defaultsLoaded;

    /**
     * Last applied config, read and replaced under configLock; getCurrentConfiguration hands out
     * copies of it.
     */
    private       JsonObject                           currentConfig;

    /**
     * Request names that get a device id added; applyConfig replaces the whole set at once.
     */
    private       Set<String>                          deviceIdHosts   = new TreeSet<>();

    // effected values.  Host Name value from App Config
    private       Map<String,String>                   hostNameOverrides;
    //endregion

    //region Visit related
    private final Object visitLock = new Object();
    /**
     * Prefix for every visit id, taken from the constructor's second argument.
     */
    private final String visitIdPrefix;
    /**
     * Visit timeout in seconds; 0 means none has been stored yet, which restoreVisitState treats
     * as a first run.
     */
    private final AtomicLong                           visitIntervalSeconds
                                                                       = new AtomicLong(0);

    /**
     * Guarded by visitLock; replaced by startNewVisit and persisted under currentVisitId.
     */
    private String currentVisitId;
    //endregion
    //endregion

    //region Runnables related
    private final Runnable fetchConfigTask = new Runnable() {
        @Override
        public void run() {
            synchronized (updateLock) {
                // with concurrent calls into this method a single
                // instance should only get past this lock.

                // nothing to do for an instance created without preferences
                if (prefs == null) {
                    return;
                }

                Context context = sdk.getApplicationContext();

                // Always starts from the saved file (or builds and saves defaults), so the merge
                // below works on disk state, not on currentConfig.
                JsonObject fileConfig = loadConfig(context);

                // on the off chance we have not given an initial config
                // to anyone load one from the file and give it.
                if (!initialConfigDelivered) {
                    notifyConfigurables(fileConfig);
                    initialConfigDelivered = true;
                }

                Date now = new Date();
                if (shouldFetchConfig(now)) {
                    GpRequest request = new GpRequest(sdk, "app_config");
                    request.setHttpMethodType("get");
                    request.setScheme("https");

                    try {
                        JsonObject configData = request.blockThreadGetResponse().getResponseObject();
                        if (configData != null ) {
                            // The fetch time is saved whenever a response body arrives, even an
                            // unchanged one, so the interval also spaces out fetches that bring
                            // nothing new.
                            saveLastFetchedTime(now);
                            // getLastUpdatedTime returns the stored milliseconds converted to
                            // seconds, so it is compared in milliseconds again with updatedTime,
                            // which comes from whole seconds.
                            long lastUpdate = getLastUpdatedTime();
                            Long updatedTime = parseLastUpdatedMillis(configData);
                            // Example: a stored 1,500,000 ms reads back as 1500 seconds and is
                            // compared as 1,500,000 ms; a response lastUpdated of 1600 gives
                            // 1,600,000 ms and is merged, while 1500 or a missing or non-numeric
                            // value is skipped.
                            if (updatedTime != null && updatedTime > TimeUnit.SECONDS.toMillis(lastUpdate)) {
                                // The response is merged into the file config rather than
                                // replacing it, so keys absent from the response keep their saved
                                // or default values.
                                mergeConfig(fileConfig, configData);
                                saveConfigFile(context, fileConfig);

                                // Stored in milliseconds, which getLastUpdatedTime divides back to
                                // seconds.
                                saveLastUpdatedTime(updatedTime);

                                notifyConfigurables(fileConfig);
                            }
                        }
                    } catch (Throwable throwable) {
                        // no config fetch, log and continue
                        WelsavelSdk.getLogger().e(TAG, throwable.getMessage(), throwable);
                    }
                }
            }
        }
    };
    //endregion

    private final Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            // The visit is checked before the delay, so the visit id is current as soon as the
            // activity resumes.
            checkVisitExpiry();
            // nextInt may be negative and the remainder keeps its sign, so the delay runs from 1
            // to 19999 ms; for example -2500 gives 7500 ms.
            long delay = 10000 + (new Random().nextInt() % 10000);
            // random delay of up to 20 seconds
            try {
                // An interrupt only ends the wait early; the config fetch still runs afterwards on
                // this same worker thread.
                Thread.sleep(delay);
            } catch (InterruptedException ignored) {}
            // deliver config to all current configurables
            // fetch config if interval has been passed

            fetchConfigTask.run();
        }
    };


    //region Internal Use Only api
    public boolean hasDownloadedFromNetworkAtLeastOnce() {
        // gpsConfigLastUpdated is written only after a newer network config is merged, so non-zero
        // means at least one such merge happened.
        return getLastUpdatedTime() != 0;
    }

    public void setWillFetchAppConfig(boolean willFetch) {
        // Read only by shouldFetchConfig, so the change takes effect at the next fetch attempt.
        willFetchAppConfig.set(willFetch);
    }

    /**
     * Looks up the exact request name in the HostNameOverride map; returns null before any config
     * is applied or when the name has no entry.
     */
    public String getHostNameOverrideForRequest(String request) {
        if (prefs == null || TextUtils.isEmpty(request)) {
            return null;
        }
        String overrideValue = null;
        synchronized (configLock) {
            if (hostNameOverrides != null) {
                overrideValue = hostNameOverrides.get(request);
            }
        }
        return overrideValue;
    }

    /**
     * Exact, case-sensitive membership test in the willAddDeviceId set taken from GDKConfig.
     */
    public boolean willAddDeviceIdForRequest(String request) {
        if (prefs == null || TextUtils.isEmpty(request)) {
            return false;
        }
        if (deviceIdHosts == null) {
            return false;
        }
        synchronized (configLock) {
            return deviceIdHosts.contains(request);
        }
    }

    /**
     * Returns a copy so callers can change it without touching currentConfig; before any config is
     * applied currentConfig is null and the copy is an empty object.
     */
    public JsonObject getCurrentConfiguration() {
        if (prefs == null) {
            return null;
        }

        JsonObject copyOfConfig;
        synchronized (configLock) {
            copyOfConfig = copyJsonObject(currentConfig);
        }
        return copyOfConfig;
    }

    /**
     * Collects top-level sections whose name starts with key ignoring case and whose value is an
     * object; for key "feat", "FeatureA" holding an object is included, while "feat" holding a
     * string is not.
     */
    public Map<String, JsonObject> getConfigDataByPrefix(String key) {
        Map<String, JsonObject> objectMap = new HashMap<>();
        if (TextUtils.isEmpty(key)) {
            return objectMap;
        }

        JsonObject copyOfConfig = getCurrentConfiguration();
        key = key.toLowerCase();
        for (String s : copyOfConfig.keySet()) {
            if (s.toLowerCase().startsWith(key)) {
                JsonElement element = copyOfConfig.get(s);
                if (element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    objectMap.put(s, object);
                }
            }
        }
        return objectMap;
    }

    @Deprecated
    public Map<String, Object> getConfigMap() {

        // Returns null only for an instance without preferences; otherwise the map is empty until
        // the first config is applied.
        JsonObject copyOfConfig = getCurrentConfiguration();
        if (copyOfConfig == null) {
            return null;
        }
        // this map is built from a copy of the current config
        return new Gson().fromJson(copyOfConfig, GsonParserUtils.STRING_OBJECT_HASHMAP_TYPE);
    }

    /**
     * Allow a Configurable objected to be passed into the SDK to receive
     * any relevant configuration subsets.
     * This is useful for services and activities to have apis changed or read from
     * externally managed files.
     */
    public void registerConfigurable(Configurable configurable) {
        // Identity comparison makes repeat registration a no-op; a new listener receives only the
        // next delivered config, not the current one.
        if (prefs == null || configurable == null) {
            return;
        }

        synchronized (configurables) {
            Configurable existing;
            Iterator<WeakReference<Configurable>> iterator = configurables.iterator();
            while (iterator.hasNext()) {
                existing = iterator.next().get();
                if (existing == null) {
                    // drop references that have been collected
                    iterator.remove();
                } else if (existing == configurable) {
                    return;
                }
            }
            configurables.add(new WeakReference<>(configurable));
        }
    }

    public void setAppSpecificDefaultFile(int resourceId) {
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // The resource id is read only when loadConfig finds no saved config file, so it must be
        // set before the first load creates that file.
        editor.putInt("gpsResIdAppSpecificConfig", resourceId);
        editor.commit();
    }
    //endregion

    //region visit id management
    void requestConfigUpdate() {
        if (prefs == null) {
            return;
        }

        // Queues the same task resume uses, without the random delay.
        WelsavelSdk.execute(fetchConfigTask);
    }

    /**
     * Called on the UI thread with the same JsonObject instance that becomes currentConfig, shared
     * by all listeners.
     */
    public interface Configurable {
        void onGpConfigUpdate(@NonNull JsonObject configuration);
    }

    /**
     * A feature's bundled default config: when enabled, raw resource resourceId is read on first
     * run and placed under the top-level section named by key.
     */
    public static class Settings {
        private final boolean enabled;
        private final String key;
        private final int resourceId;

        public Settings(boolean enabled, String key, int resourceId) {
            this.enabled = enabled;
            this.key = key;
            this.resourceId = resourceId;
        }

        /**
         * Disabled, so the feature contributes no defaults and is not registered automatically.
         */
        public Settings() {
            this.enabled = false;
            this.key = null;
            this.resourceId = 0;
        }

        public boolean hasSettings() {
            return enabled;
        }

        public String getKey() {
            return key;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    /**
     * Reads lastUpdated as whole seconds, from a JSON number or numeric string, and converts it to
     * milliseconds; "1600" gives 1,600,000. Anything unparsable yields null, which fetchConfigTask
     * treats as not newer.
     */
    private static Long parseLastUpdatedMillis(JsonObject root) {
        Long updateMillis = null;
        if (root != null && root.has("lastUpdated")) {
            JsonElement element = root.get("lastUpdated");
            try {
                long seconds = Long.parseLong(element.getAsString());
                updateMillis = TimeUnit.SECONDS.toMillis(seconds);
            } catch (Throwable ignored) { }
        }

        return updateMillis;
    }

    private JsonObject loadConfig(Context context) {
        // The saved file holds the merged result of every earlier load and fetch, so once it
        // exists the bundled defaults and the app resource are not read again.
        File savedConfig = new File(context.getFilesDir(), "gpsSavedConfig");
        JsonObject fileConfig;
        if (savedConfig.exists()) {
            // resId 0 goes unused because the file exists; a read failure returns null, which
            // notifyConfigurables and mergeConfig both skip.
            fileConfig = readConfigFile(context, 0, savedConfig);
            
            // addFeatureDefaults, which normally registers features, is skipped on this path, so
            // they are registered here for this process.
            registerFeatureConfigurables();
        } else {
            // load default
            JsonObject defaultGdkConfig = readConfigFile(context, R.raw.welsavel_sdk_default_gdk_config, null);
            
            // in most use cases there will be no other files for 
            // configuration.
            fileConfig = new JsonObject();
            // Bundled defaults sit under GDKConfig, the section applyConfig reads the refresh
            // interval, device-id hosts and visit timeout from.
            fileConfig.add("GDKConfig", defaultGdkConfig);
            addFeatureDefaults(context, fileConfig);
            defaultsLoaded = true;

            // The app resource is merged last, so its values override both GDK and feature
            // defaults for keys that match ignoring case.
            int resourceId = prefs.getInt("gpsResIdAppSpecificConfig", 0);
            if (resourceId != 0) {
                JsonObject appSpecific = readConfigFile(context, resourceId, null);
                mergeConfig(fileConfig, appSpecific);
            }
            // save merged config to disk

            saveConfigFile(context, fileConfig);
        }
        return fileConfig;
    }

    /**
     * Each enabled feature is registered and its resource is added under its key, or merged into
     * an existing section of that key. If the resource cannot be read, the feature stays
     * registered but adds nothing.
     */
    private void addFeatureDefaults(Context context, JsonObject fileConfig) {
        Collection<SdkFeature> sdkFeatures = sdk.getSdkFeatures();
        if (sdkFeatures == null || sdkFeatures.isEmpty()) {
            return;
        }

        for (SdkFeature feature : sdkFeatures) {
            Settings defaultSettings = feature.getDefaultSettings();
            if (defaultSettings != null && defaultSettings.hasSettings()) {
                // automatically register this feature
                registerConfigurable(feature);
                JsonObject welsavelSdkDefaultAppConfig = readConfigFile(context, defaultSettings.getResourceId(), null);
                if (welsavelSdkDefaultAppConfig != null) {

                    String key = defaultSettings.getKey();
                    if (fileConfig.has(key)) {
                        JsonObject featureConfig = fileConfig.get(key).getAsJsonObject();
                        mergeConfig(featureConfig, welsavelSdkDefaultAppConfig);
                    } else {
                        fileConfig.add(defaultSettings.getKey(), welsavelSdkDefaultAppConfig);
                    }
                }
            }
        }
    }

    /**
     * Registers enabled features without reading any resources; defaultsLoaded makes later calls
     * return at once.
     */
    private void registerFeatureConfigurables() {
        if (defaultsLoaded) {
            return;
        }

        Collection<SdkFeature> sdkFeatures = sdk.getSdkFeatures();
        if (sdkFeatures == null || sdkFeatures.isEmpty()) {
            return;
        }

        for (SdkFeature feature : sdkFeatures) {
            Settings defaultSettings = feature.getDefaultSettings();
            if (defaultSettings != null && defaultSettings.hasSettings()) {
                // automatically register this feature
                registerConfigurable(feature);
            }
        }
        defaultsLoaded = true;
    }

    /**
     * The copy is both applied and delivered, so later merges into the file config cannot change
     * what listeners or currentConfig hold. applyConfig runs on the caller's thread; listener
     * calls are posted to the UI thread.
     */
    private void notifyConfigurables(final JsonObject gdkAppConfigJsonObj) {
        if (gdkAppConfigJsonObj == null) {
            return;
        }
        final JsonObject copyConfig = copyJsonObject(gdkAppConfigJsonObj);
        applyConfig(copyConfig);
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // Holding the list lock during delivery makes registerConfigurable on other
                // threads wait until every listener has returned.
                synchronized (configurables) {
                    Configurable configurable;
                    for (WeakReference<Configurable> configurableRef : configurables) {
                        configurable = configurableRef.get();
                        if (configurable == null) {
                            // skip references that have been collected
                            continue;
                        }
                        configurable.onGpConfigUpdate(copyConfig);
                    }
                }
            }
        });
    }

    /**
     * refreshInterval, willAddDeviceId and visitID_timeout_interval come from the GDKConfig
     * section; HostNameOverride comes from the top level.
     */
    private void applyConfig(JsonObject gdkAppConfigJsonObj) {
        JsonObject gdkJsonObject = GsonParserUtils.getAsJsonObject(gdkAppConfigJsonObj, "GDKConfig");

        Long fetchMultiplier = parseRefreshInterval(gdkJsonObject);
        // A missing refreshInterval keeps the previous interval instead of going back to one day.
        if (fetchMultiplier != null) {
            fetchIntervalSeconds.set(fetchMultiplier);
        }
        Set<String> deviceIdUpdates = parseDeviceIdHosts(gdkJsonObject);
        Map<String, String> hostChanges = parseHostNameOverrides(gdkAppConfigJsonObj);
        // place all changes in one lock block
        synchronized (configLock) {
            deviceIdHosts = deviceIdUpdates;
            hostNameOverrides = hostChanges;
            // make sure changes are saved before exiting.
            currentConfig = gdkAppConfigJsonObj;
        }

        // Runs outside configLock; it may persist a new timeout and queue a visit expiry check.
        updateVisitTimeout(gdkJsonObject);
    }

    private Long parseRefreshInterval(JsonObject gdkJsonObject) {
        Long seconds = null;
        if (gdkJsonObject != null) {
            seconds = GsonParserUtils.getLongSafe(gdkJsonObject, "refreshInterval", null);
        }
        return seconds;
    }

    /**
     * Values that getAsString rejects are skipped one by one; a missing node yields an empty map.
     */
    private Map<String, String> parseHostNameOverrides(JsonObject gdkAppConfigJsonObj) {
        Map<String, String> overrides = new TreeMap<>();
        if (gdkAppConfigJsonObj != null) {
            JsonObject overridesNode = GsonParserUtils.getAsJsonObject(gdkAppConfigJsonObj, "HostNameOverride");
            if (overridesNode != null) {
                Set<Map.Entry<String,JsonElement>> entries = overridesNode.entrySet();
                for (Map.Entry<String, JsonElement> entry : entries) {
                    try {
                        overrides.put(entry.getKey(), entry.getValue().getAsString());
                    } catch (Throwable throwable) {/*ignored*/}
                }
            }
        }
        return overrides;
    }

    /**
     * A missing or empty array yields an empty set, so no request gets a device id.
     */
    private Set<String> parseDeviceIdHosts(JsonObject gdkJsonObject) {
        Set<String> idHosts = new TreeSet<>();
        if (gdkJsonObject != null) {
            JsonArray willAddDeviceIdArray = GsonParserUtils.getAsJsonArray(gdkJsonObject, "willAddDeviceId");
            if (willAddDeviceIdArray != null && willAddDeviceIdArray.size() != 0) {
                for (JsonElement hostNameElement : willAddDeviceIdArray) {
                    try {
                        String expectedHosnName = hostNameElement.getAsString();
                        idHosts.add(expectedHosnName);
                    } catch (Throwable ignored) {/*not critical*/}
                }
            }
        }
        return idHosts;
    }

    /**
     * Reads the saved file when given and present, otherwise raw resource resId; returns null if
     * opening or parsing fails or the root is not an object.
     */
    private static JsonObject readConfigFile(Context context, int resId, File savedConfig) {
        InputStream configStream = null;
        InputStreamReader inputStreamReader = null;
        JsonObject configNode = null;
        try {
            if (savedConfig != null && savedConfig.exists()) {
                configStream = new FileInputStream(savedConfig);
            } else {
                configStream = context.getResources().openRawResource(resId);
            }
            inputStreamReader = new InputStreamReader(configStream, "UTF-8");

            // Parse the text file.
            configNode = new JsonParser().parse(inputStreamReader).getAsJsonObject();
        } catch (Throwable throwable) {
            // log and return null
            WelsavelSdk.getLogger().e(TAG, throwable.getMessage(), throwable);
        } finally {
            closeInputStreams(configStream, inputStreamReader);
        }

        return configNode;
    }

    /**
     * Closing the reader also closes the stream under it, so the stream is closed directly only
     * when the reader was never created.
     */
    private static void closeInputStreams(InputStream configStream, InputStreamReader inputStreamReader) {
        if (inputStreamReader != null) {
            try {
                inputStreamReader.close();
            } catch (IOException ignored) { }
        } else if (configStream != null) {
            try {
                configStream.close();
            } catch (IOException ignored) { }
        }
    }

    /**
     * FileOutputStream replaces any earlier content; only IOException is caught and logged, and
     * the caller still goes on with fileConfig in memory.
     */
    private void saveConfigFile(Context context, JsonObject fileConfig) {

        File file = new File(context.getFilesDir(), "gpsSavedConfig");
        OutputStream outputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
            JsonWriter jsonWriter = new JsonWriter(outputStreamWriter);
            // write config to file.
            Streams.write(fileConfig, jsonWriter);
        } catch (IOException ioException) {
            // log write failures
            WelsavelSdk.getLogger().e(TAG, ioException.getMessage(), ioException);
        } finally {
            closeOutputStreams(outputStream, outputStreamWriter);
        }
    }

    private static void closeOutputStreams(OutputStream outputStream, OutputStreamWriter outputStreamWriter) {
        // use output stream if it exists
        if (outputStreamWriter != null) {
            // if all things are well we can close the writer using this path without touching the filestream directly
            try {
                outputStreamWriter.close();
            } catch (IOException ignored) { }
        } else if (outputStream != null) {
            // if the writer was null but the file stream was opened we must directly close it.
            try {
                outputStream.close();
            } catch (IOException ignored) { }
        }
    }


    /**
     * Updates the first JsonObject in place so that its values match the second
     * wherever keys match (case insensitive), nested objects being merged recursively,
     * and new entries are added.  Entries of the first object that are not present
     * in the second are kept.
     * @param source current value for updating, modified in place
     * @param dest Item values to be added or merged into the first object
     */
    private static void mergeConfig(JsonObject source, JsonObject dest) {

        // A null on either side, such as an unreadable resource, is logged and leaves source
        // unchanged.
        if (dest == null || source == null) {
            WelsavelSdk.getLogger().e(TAG, "Invalid App Config. Null JsonObject");
            return;
        }

        for (Map.Entry<String, JsonElement> sourceEntry : dest.entrySet()) {
            String srcKey = sourceEntry.getKey();
            // case insensitive lookup for key
            Map.Entry<String, JsonElement> destEntry = null;
            // If several keys of source match ignoring case, the last one found wins.
            for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
                if (srcKey.equalsIgnoreCase(entry.getKey())) {
                    destEntry = entry;
                }
            }
            // Unmatched keys are added as they stand, sharing the element with dest.
            if (destEntry == null) {
                // append the sourceEntry to the mutable current config object.
                source.add(srcKey, sourceEntry.getValue());
                continue;
            }

            JsonElement value = sourceEntry.getValue();

            // Explicit nulls overwrite; Gson's add stores JsonNull for a null element.
            if (value == null || value.isJsonNull()) {
                source.add(srcKey, null);

            } else if (value.isJsonPrimitive() || value.isJsonArray()) {
                // Primitives and arrays replace the old value whole; arrays are not merged element
                // by element.
                source.add(srcKey, value);

            } else if (value.isJsonObject()) {
                // Objects recurse into the matched entry: source {"a":{"x":1,"y":2}} with dest
                // {"A":{"y":3}} becomes {"a":{"x":1,"y":3}}.
                mergeConfig(destEntry.getValue().getAsJsonObject(), value.getAsJsonObject());
            }
        }
    }

    /**
     * Deep-copies nested objects only; primitives and arrays are shared with the source, and a
     * null or empty source gives an empty object.
     */
    private static JsonObject copyJsonObject(JsonObject sourceObject) {
        JsonObject destObject = new JsonObject();

        if (sourceObject == null || sourceObject.entrySet() == null || sourceObject.entrySet().isEmpty()) {
            return destObject;
        }

        for (Map.Entry<String, JsonElement> pair : sourceObject.entrySet()) {
            JsonElement element = pair.getValue();
            if (element.isJsonObject()) {
                JsonObject objectCopy = copyJsonObject(element.getAsJsonObject());
                destObject.add(pair.getKey(), objectCopy);
            } else {
                destObject.add(pair.getKey(), element);
            }
        }
        return destObject;
    }


    //region Activity Lifecycle related

    private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {/*not used*/}

        @Override
        public void onActivityStarted(Activity activity) {/*not used*/}

        @Override
        public void onActivityResumed(Activity activity) {
            // Refresh the visit id
            WelsavelSdk.execute(resumeTask);
        }

        // Records the pause time, so the next resume measures the visit timeout from it.
        @Override
        public void onActivityPaused(Activity activity) {
            WelsavelSdk.execute(saveLastVisitTask);
        }

        @Override
        public void onActivityStopped(Activity activity) {/*not used*/}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {/*not used*/}

        @Override
        public void onActivityDestroyed(Activity activity) {/*not used*/}
    };
    /**
     * Exposed so the owner can register it with the Application; visit checks and resume fetches
     * run only through these callbacks.
     */
    Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return activityCallbacks;
    }
    //endregion

    private void restoreVisitState() {
        if (prefs == null) {
            return;
        }

        Long interval = prefs.getLong("visitInterval", 0);
        // A stored interval below 1, including the default 0 on first run, starts a fresh visit;
        // otherwise the saved id is kept and the next resume decides whether it has expired.
        if (interval < 1) {
            startNewVisit();
        } else {
            visitIntervalSeconds.set(interval);

            String savedVisitId = prefs.getString("currentVisitId", null);
            if (!TextUtils.isEmpty(savedVisitId)) {
                synchronized (visitLock) {
                    currentVisitId = savedVisitId;
                }
            } else {
                startNewVisit();
            }
        }
    }

    private void updateVisitTimeout(JsonObject gdkJsonObject) {
        // Defaults to 1800 seconds (30 minutes) when GDKConfig has no visitID_timeout_interval.
        Long seconds = 60L * 30L;
        Long visitIdTimeout;
        if (gdkJsonObject != null && (visitIdTimeout = GsonParserUtils.getLongSafe(gdkJsonObject, "visitID_timeout_interval", null)) != null) {
            seconds = visitIdTimeout;
        }

        // Only a changed value is stored and triggers an expiry check, so reapplying the same
        // config writes nothing.
        if (visitIntervalSeconds.get() != seconds) {
            visitIntervalSeconds.set(seconds);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("visitInterval", visitIntervalSeconds.get());
            editor.commit();

            WelsavelSdk.execute(visitIdRefreshTask);
        }
    }

    private final Runnable visitIdRefreshTask = new Runnable() {
        @Override
        public void run() {
            checkVisitExpiry();
        }
    };

    /**
     * Example: lastVisitTime 1,000,000 ms with an 1800 s interval gives a deadline of 2,800,000
     * ms; a check at 3,000,000 starts a new visit, one at 2,000,000 moves lastVisitTime to now and
     * slides the deadline.
     */
    private void checkVisitExpiry() {
        synchronized (visitLock) {
            // An interval below 1 disables expiry, so the current visit id stays.
            if (visitIntervalSeconds.get() >= 1) {

                long lastVisitMillis = prefs.getLong("lastVisitTime", 0);
                Date lastVisit = new Date(lastVisitMillis);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(lastVisit);
                calendar.add(Calendar.SECOND, visitIntervalSeconds.intValue());
                Date now = new Date();

                if (now.after(calendar.getTime())) {
                    startNewVisit();
                } else {
                    saveLastVisitTask.run();
                }

            }
        }
    }

    private void startNewVisit() {
        synchronized (visitLock) {
            Date now = new Date();
            // Ids take the form prefix:millis, so prefix "p" at 123456 ms gives "p:123456"; the
            // same time becomes lastVisitTime.
            currentVisitId = String.format(Locale.US, "%s:%d", visitIdPrefix, now.getTime());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("currentVisitId", currentVisitId);
            editor.putLong("lastVisitTime", now.getTime());
            editor.commit();
        }
    }

    /**
     * Runs on pause and from checkVisitExpiry while a visit is still live; it takes no lock
     * itself.
     */
    private final Runnable saveLastVisitTask = new Runnable() {
        @Override
        public void run() {
            Date now = new Date();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lastVisitTime", now.getTime());
            editor.commit();
        }
    };

    public String getVisitID() {
        synchronized (visitLock) {
            return currentVisitId;
        }
    }
    //endregion

    private boolean shouldFetchConfig(Date now) {
        // With no stored fetch time the base is 0 ms, far past any interval, so the first check
        // passes; after that a fetch is allowed once now is later than the last fetch plus
        // fetchIntervalSeconds.
        if (!willFetchAppConfig.get()) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(getLastFetchedTime()));
        calendar.add(Calendar.SECOND, fetchIntervalSeconds.intValue());
        return now.after(calendar.getTime());
    }

    //region preferences interface
    private long getLastFetchedTime() {
        return prefs.getLong("gpsConfigLastFetchedTime", 0);
    }

    private void saveLastFetchedTime(Date time) {
        prefs.edit().putLong("gpsConfigLastFetchedTime", time.getTime()).commit();
    }

    public long getLastUpdatedTime() {
        // Stored in milliseconds but returned in whole seconds; 0 means no network config has been
        // merged yet.
        return TimeUnit.MILLISECONDS.toSeconds(prefs.getLong("gpsConfigLastUpdated", 0));
    }

    private void saveLastUpdatedTime(long time) {
        prefs.edit().putLong("gpsConfigLastUpdated", time).commit();
    }
    //endregion
}
