/*
 * Holds remote app settings as a process-wide singleton. init registers a callback with the SDK's
 * config service. After the first-launch marker is stored, each update replaces the raw key-value
 * map, rebuilds the version-check manager and request-cache settings from it, runs the version
 * check against the current activity and notifies the one registered listener. Typed getters read
 * the map and fall back to a default when a key is absent or holds another type. The object
 * getters turn map entries back into typed objects through a JSON round trip.
 */
package com.welsavel.truereligion.config;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.GpConfigService;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.utils.PreferencesRepository;
import com.welsavel.truereligion.utils.Utility;

import java.lang.reflect.Type;
import java.util.Hashtable;

public class CpaAppConfig {
    private static final String TAG = CpaAppConfig.class.getCanonicalName();

    public static CpaAppConfig INSTANCE;
    private final String PREF_FILE = "prefs";
    private final String FIRST_LAUNCH_KEY = "first launch";

    /**
     * Creates the instance lazily on the first call and returns that same instance on every later
     * call.
     */
    public static CpaAppConfig getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CpaAppConfig();
        }
        return INSTANCE;
    }

    private GpConfigService.Configurable configurableCallback;

    private Hashtable<String, Object> appConfig;

    private ForcedUpgradeManager forcedUpgradeManager;

    private RequestCache requestCache;

    /**
     * With a null SDK nothing is registered, so no config arrives and appConfigAvailable() stays
     * false.
     */
    public void init(final WelsavelSdk welsavelSdk) {
        if (welsavelSdk != null) {
            configurableCallback = new GpConfigService.Configurable() {
                @Override
                public void onGpConfigUpdate(@NonNull JsonObject jsonObject) {
                    // the first config update only records that the app has been launched
                    Boolean isFirst = PreferencesRepository.getData(welsavelSdk.getContext(), boolean.class, PREF_FILE, FIRST_LAUNCH_KEY);
                    // A null read means the key was never written; once it is stored as false,
                    // every later update takes the else branch.
                    if (isFirst == null) {
                        PreferencesRepository.setData(welsavelSdk.getContext(), boolean.class, PREF_FILE, FIRST_LAUNCH_KEY, false);
                    } else {
                        // setConfig must run before checkVersion, which uses the manager that
                        // setConfig creates, and before the listener, so the listener sees the new
                        // values; a null activity makes checkVersion do nothing.
                        setConfig(jsonObject);
                        checkVersion(Navigator.INSTANCE.getActivity());
                        if (appConfigAvailableListener != null) {
                            appConfigAvailableListener.onAppConfigAvailable();
                        }
                    }
                }
            };
            GpConfigService gpConfigService = welsavelSdk.getGpConfigService();
            gpConfigService.registerConfigurable(configurableCallback);
        }
    }

    /**
     * Each call replaces the whole map and builds a new ForcedUpgradeManager from it, so the
     * version check reads the latest entries; Gson maps untyped JSON numbers to Double and nested
     * objects to maps, which is why the getters below test with instanceof.
     */
    public void setConfig(JsonObject config) {
        final Type typeToken = new TypeToken<Hashtable<String, Object>>(){}.getType();
        Gson gson = new Gson();
        appConfig = gson.fromJson(config, typeToken);

        forcedUpgradeManager = new ForcedUpgradeManager(this);

        requestCache = (RequestCache) Utility.getObjectFromJsonObject(RequestCache.KEY, RequestCache.class, config);

    }

    public void checkVersion(Context context) {
        if (context != null) {
            if (forcedUpgradeManager != null) {
                forcedUpgradeManager.showOutOfDatePopup(context, ForcedUpgradeManager.BAIL_IF_SUFFICIENT);
            }
        }
    }

    public boolean has(String key) {
        boolean result = false;
        if (appConfig != null) {
            result = appConfig.containsKey(key);
        }
        return result;
    }

    /**
     * Unlike has(), this and the typed getters below read appConfig directly, so they need a
     * config to be present; check appConfigAvailable() first. The cast is unchecked, so a wrong T
     * shows up as a ClassCastException at the caller.
     */
    public <T> T getValueByKey(String key) {
        T result = (T) appConfig.get(key);
        return result;
    }

    public String getStringByKey(String key) {
        return getStringByKey(key, "");
    }

    /**
     * A missing key or a value of another type, such as a number, returns placeholder unchanged.
     */
    public String getStringByKey(String key, String placeholder) {
        String result = placeholder;
        Object unFilteredResult = appConfig.get(key);
        if (unFilteredResult instanceof String) {
            result = (String) unFilteredResult;
        }
        return result;
    }

    public int getIntegerByKey(String key) {
        return getIntegerByKey(key, -1);
    }

    /**
     * Any numeric value is used as an int; a JSON number stored as Double is truncated to int.
     */
    public int getIntegerByKey(String key, int placeholder) {
        int result = placeholder;
        Object unFilteredResult = appConfig.get(key);
        if (unFilteredResult instanceof Number) {
            result = ((Number) unFilteredResult).intValue();
        }
        return result;
    }

    public boolean getBooleanByKey(String key) { return getBooleanByKey(key, false); }

    /**
     * Only a JSON boolean counts; a string such as "true" returns defaultValue.
     */
    public boolean getBooleanByKey(String key, boolean defaultValue) {
        boolean result = defaultValue;
        Object unFilteredResult = appConfig.get(key);
        if (unFilteredResult instanceof Boolean) {
            result = (boolean) unFilteredResult;
        }
        return result;
    }

    /**
     * Serializes the whole map back to JSON and binds it to type, so the fields of type must match
     * top-level config keys.
     */
    public <T> T getObjectByType(Type type) {
        Gson gson = new Gson();
        String stringJson = gson.toJson(appConfig);
        T object = gson.fromJson(stringJson, type);

        return object;
    }

    /**
     * A missing key serializes as JSON null, so the result is null rather than an exception.
     */
    public <T> T getObjectByKey(String key, Type type) {
        Object unFilteredResult = appConfig.get(key);
        Gson gson = new Gson();
        String stringJson = gson.toJson(unFilteredResult);
        T object = gson.fromJson(stringJson, type);

        return object;
    }

    public boolean appConfigAvailable() {
        return appConfig != null;
    }

    public interface AppConfigAvailableListener {
        void onAppConfigAvailable();
    }

    private AppConfigAvailableListener appConfigAvailableListener;

    /**
     * Fires at once when config is already loaded, so a listener set late still gets a call, and
     * it is called again on every later update; the argument must be non-null if config is already
     * present.
     */
    public void setAppConfigAvailableListener(AppConfigAvailableListener appConfigAvailableListener) {
        this.appConfigAvailableListener = appConfigAvailableListener;
        if (appConfig != null) {
            appConfigAvailableListener.onAppConfigAvailable();
        }
    }

    public void restoreVersionCheckDialogState() {
        if (forcedUpgradeManager != null) {
            forcedUpgradeManager.restoreDialogState();
        }
    }

    /**
     * Bound from the JSON entry under KEY, with every field kept as a string.
     */
    public class RequestCache {
        public static final String KEY = "RequestCache";

        private String precache_enabled;
        private String cache_enabled;
        private String max_concurrent_precache_operations;
        private String precache_items_per_page;
        private String max_cache_size;
        private String max_precache_queue_size;
        private String cache_timeinterval;

        public int getPrecacheItemsPerPage() {
            // A missing value gives 20; a value that is not a decimal integer makes
            // Integer.valueOf throw NumberFormatException.
            return precache_items_per_page != null ? Integer.valueOf(precache_items_per_page) : 20;
        }
    }

    public RequestCache getRequestCache() {
        return requestCache;
    }
}
