/*
 * Holds what loading persisted config data needs: a map serializer, a preferences adapter bound to
 * an SDK feature, an app key and the SDK's debuggable flag. It logs that flag when constructed,
 * and the no-argument load call delegates to the mode-taking overload with
 * ConfigMapDataMode.ENABLE.
 */
package com.welsavel.sdk.config;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.persistence.SdkPrefsAdapter;
import com.welsavel.sdk.persistence.SdkPrefsAdapterImpl;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for orchestrating how {@link ConfigData} files are to be persisted across app launches
 * and configurations.
 */
class ConfigDataControllerImpl implements ConfigDataController {

    // Two days, in milliseconds.
    private static final long maxAgeMillis = TimeUnit.DAYS.toMillis(2);

    private final ConfigDataSerializer<Map<String, Object>> serializer;
    private final SdkPrefsAdapter prefsAdapter;
    private final String appKey;
    private final boolean isDebuggable;

    /**
     * Creates a controller whose {@link com.welsavel.sdk.persistence.SdkPrefsAdapter} is bound to
     * the given SDK feature.
     */
    public ConfigDataControllerImpl(final SdkFeature<?> feature, final
    ConfigDataSerializer<Map<String, Object>> serializer) {
        // Builds a preferences adapter for the feature and reads the debuggable flag from
        // WelsavelSdk, then hands everything to the package-private constructor.
        this(serializer, new
                SdkPrefsAdapterImpl(feature), "XXXX", null,
                WelsavelSdk.isDebuggable());
    }

    /**
     * Takes every collaborator directly, so a caller in this package can supply its own
     * preferences adapter and debuggable flag instead of the ones derived from the SDK.
     */
    ConfigDataControllerImpl(final ConfigDataSerializer<Map<String, Object>> serializer,
                             final SdkPrefsAdapter prefsAdapter,
                             final String appKey,
                             final AppConfigRequest mapRequest,
                             final boolean isDebuggable) {
        this.serializer = serializer;
        this.prefsAdapter = prefsAdapter;
        this.appKey = appKey;
        this.isDebuggable = isDebuggable;
        WelsavelSdk.getLogger().d("WelsaVel", "Persisting Config Map data to internal disk storage.");
        WelsavelSdk.getLogger().d("WelsaVel", "SDK currently debuggable? %s", this
                .isDebuggable ? "Yes" : "No");
    }

    @Override
    public ConfigData loadConfigData() {
        // ENABLE is the default mode for callers that don't choose one.
        return loadConfigData(ConfigMapDataMode.ENABLE);
    }

    @Override
    public ConfigData loadConfigData(ConfigMapDataMode mode) {
        return null;
    }
}
