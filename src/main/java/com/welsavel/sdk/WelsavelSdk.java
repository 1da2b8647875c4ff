/*
 * Builds, registers and starts an SDK instance that owns the session manager, config manager,
 * metrics, config service and a set of features. A Builder collects credentials, flags, listeners
 * and features, and build() fills in defaults, runs the constructor and registers the result by
 * GpEnvironment. with() or setSdkInstance() makes it the static default instance and calls
 * initialize(). initialize() runs once: it hooks activity callbacks, gathers permissions and
 * chains each feature's init task behind an ignition feature and its declared dependencies. A
 * latch marks the instance initialized once every mapped feature reports success.
 */
package com.welsavel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.welsavel.sdk.concurrent.DependsOnFeatures;
import com.welsavel.sdk.concurrent.SdkTaskDependentException;
import com.welsavel.sdk.concurrent.SdkTaskPriorityExecutor;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.config.SdkPermissionsManager;
import com.welsavel.sdk.config.SdkPermissionsRegistrar;
import com.welsavel.sdk.metrics.Metrics;
import com.welsavel.sdk.network.ServerSyncService;
import com.welsavel.sdk.session.SdkSessionManager;
import com.welsavel.sdk.utility.BGLooperThreadSrvc;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.SdkEncrypter;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK Entry Point/Instance
 *
 * SDK Initialization is done through the static methods with(). Use these methods to
 * create a Default instance of the SDK that is available via getDefaultInstance().
 *
 * Every built SDK instance is also registered by its GpEnvironment and can be looked up
 * via getInstance(GpEnvironment).
 *
 */
public class WelsavelSdk implements GpConfigService.Configurable {
    public final static String GENERIC_TAG = "RetailSdk";
    public final static String TAG = WelsavelSdk.class.getSimpleName();
    /**
     * Used by Builder.build() whenever no host name was given, including when hostName() was never
     * called.
     */
    public static final String DEFAULT_HOSTNAME = "http://sdk.retail-platform.example";
    /**
     * Returned by getLogger() while no default instance is set, so logging works before with() or
     * after tearDown().
     */
    static final SdkLogger defaultLogger = new SdkDefaultLogger();

    //Internal Common Executor Service
    private static final ExecutorService sharedExecutor = Executors.newCachedThreadPool();
    /**
     * Per-instance executor taken from the Builder; build() creates a SdkTaskPriorityExecutor when
     * none was supplied, so this is never null for a built instance, and tearDown() shuts it down
     * with shutdownNow().
     */
    private final ExecutorService legacyExecutor;

    /**
     * Registry of every built instance keyed by its environment; a TreeMap orders keys by
     * GpEnvironment's natural ordering, so lookups match on compareTo rather than equals. All
     * access is synchronized on the map itself.
     */
    private static final Map<GpEnvironment, WelsavelSdk> instancesByEnvironment = new TreeMap<GpEnvironment, WelsavelSdk>();
    /**
     * Gets the SDK Instance registered for the specified GpEnvironment,
     * or the default instance if the environment is null.
     *
     * @param environment the SDK Environment
     */
    public static WelsavelSdk getInstance(GpEnvironment environment) {
        // A null environment falls back to the default instance, which throws
        // IllegalStateException when no default has been set yet; an unknown non-null environment
        // simply returns null.
        final WelsavelSdk instance;
        if(environment == null) {
            instance = getDefaultInstance();
        } else {
            synchronized (instancesByEnvironment) {
                instance = instancesByEnvironment.get(environment);
            }
        }
        return instance;
    }

    /**
     * Only way to drop a registry entry; tearDown() does not touch this map, so a torn-down
     * instance stays reachable here until this is called.
     */
    public static void removeInstance(GpEnvironment environment) {
        synchronized (instancesByEnvironment) {
            instancesByEnvironment.remove(environment);
        }
    }

    /**
     * First registration wins: a second instance built for an environment that compares equal is
     * not stored, so getInstance(environment) keeps returning the earlier one unless
     * removeInstance() is called first.
     */
    private static void registerInstance(WelsavelSdk instance) {
        final GpEnvironment environment = instance.getEnvironment();
        synchronized (instancesByEnvironment) {
            if(!instancesByEnvironment.containsKey(environment)) {
                instancesByEnvironment.put(environment, instance);
            }
        }
    }


    private final GpEnvironment environment;
    /**
     * Filled by each feature's onDeclareDangerousPermissions() in prepareFeatures(); being a set,
     * a permission declared by several features is kept once.
     */
    private final Set<String> wantedDangerousPermissions = new HashSet<String>();
    private final Context context;
    /**
     * Keyed by concrete class, including features nested inside SdkFeatureGroups, so only one
     * feature per class survives and lookups via getCurrentSdkFeature() need the exact class.
     */
    private final Map<Class<? extends SdkFeature>, SdkFeature> featuresByClass;
    private ActivityLifecycleCallbackHelper activityLifecycleHelper;
    /**
     * Set only when the init latch reaches zero and reset by tearDown(); isInitialized() reads
     * this together with the default instance.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Guards both initialize() and blockAndDoLiteInitialization() so that whichever runs first is
     * the only start-up path; nothing resets it.
     */
    private AtomicBoolean initStarted = new AtomicBoolean(false);
    final boolean debuggable;
    final boolean permissionsHandledManually;
    final SdkLogger logger;

    private final SdkSessionManager sessionManager;
    private final ConfigManager configManager;
    private final Metrics metrics;

    /**
     * Internal counting listener handed to every regular feature; it wraps initListener and fires
     * it only after all mapped features report success.
     */
    private final SdkFeatureInitListener<?> featureInitListener;
    private final SdkFeatureInitListener<WelsavelSdk> initListener;
    private final SdkPermissionsListener permissionsListener;

    /**
     * Weak, so holding the current activity here does not keep a finished Activity from being
     * collected; getCurrentActivity() may therefore return null at any time.
     */
    private WeakReference<Activity> currentActivityRef;

    private Object connectionConfig = null;

    private final GpConfigService gpConfigService;

    /**
     * Order matters here: credentials must be initialized and loaded before GpConfigService is
     * created because it takes the device id from the loaded credential data, and the feature map
     * must exist before createInitListener() sizes its latch from it.
     */
    private WelsavelSdk(Builder builder, GpEnvironment environment) {
        this.connectionConfig = builder.connectionConfig;
        this.environment = environment;
        this.context = builder.context.getApplicationContext();

        // Duplicate classes collapse here; for features A, a group G holding B and a second A, the
        // map ends up with A (the later one), G and B, so three entries.
        featuresByClass = createFeatureMap(builder.features);
        legacyExecutor = builder.priorityExecutor;

        debuggable = builder.debuggable;

        initListener = builder.featureInitListener;
        permissionsListener = builder.permissionsListener;
        permissionsHandledManually = builder.permissionsHandledManually;

        logger = builder.logger;

        // Created before the config manager so a restored user can be applied straight away.
        sessionManager = new SdkSessionManager(this);

        //Restore the user/session state if we have some.
        if (builder.restoredUserId != null) {
            // Restoration happens only when a user id was given; a null session id is passed
            // through as is.
            sessionManager.restoreUserState(builder.restoredUserId, builder.restoredSessionId);
        }

        //init config manager.
        configManager = new ConfigManager(this);
        //init metrics.
        metrics = new Metrics(this);

        // The version name is read from the builder's context and the build number from this
        // instance's context; both are application contexts.
        final String sdkVersion = SdkUtils.getVersionName(builder.context);
        final int sdkBuildNumber = SdkUtils.getVersionCode(context);

        //Load the credentials into CredentialData
        configManager.initializeCredentials(context,
                builder.clientKey, builder.clientName, builder.clientId, builder.hostName, builder.imageUrlPrefix,
                sdkVersion, sdkBuildNumber);
        configManager.loadCredentialData();

        //init gp config service
        gpConfigService = new GpConfigService(this, configManager.getCredentialData().getDeviceId());
        // The same fetch flag goes to both the config service and the config manager so they agree
        // on whether app config is fetched at start-up.
        gpConfigService.setWillFetchAppConfig(builder.fetchAppConfig);

        //set app specific default res id
        gpConfigService.setAppSpecificDefaultFile(builder.appSpecificDefaultFile);
        configManager.setFetchAppConfigDuringInit(builder.fetchAppConfig);

        //fetchSession for SDK session
        configManager.setFetchSessionDuringInit(builder.fetchSession);

        //set the rest names for endpoints
        if (builder.restUrlsEnabled) {
            configManager.setUseRestUrls();
        }
        if (builder.forceHttpsForAllRequests) {
            configManager.setForceHttpsForAllRequests();
        }
        if (builder.sdkEncrypterDisabled) {
            configManager.setSdkEncrypterDisabled();
        }

        // Init request sign.
        if (builder.requestSigningEnabled) {
            configManager.initializeSdkRequestSignature();
        }

        //init the global infoPacketFields
        for (Map.Entry<String, Object> entry : builder.globalInfoPacketFields.entrySet()) {
            configManager.addGlobalInfoPacketField(entry.getKey(), entry.getValue());
        }

        // Latch size is the map size, so nested group features count too; in the example above the
        // SDK waits for three successes.
        this.featureInitListener = createInitListener(featuresByClass.size());

        //Need the sdk instance injected before initialization.
        for (SdkFeature feature : builder.features) {
            // Only the features passed to the Builder are given the SDK here; nested group
            // features are not visited by this loop.
            feature.setWelsaVelSdk(this);
        }
    }

    public GpEnvironment getEnvironment() {
        return environment;
    }

    /**
     * If a default instance already exists the arguments are ignored and that instance is
     * returned; otherwise a new one is built, made default and initialized while the class lock is
     * held.
     */
    public static WelsavelSdk with(Context context, SdkFeature... features) {
        synchronized(WelsavelSdk.class) {
            if (instance == null) {
                Builder builder = new Builder(context);
                builder.features(features);
                setSdkInstance(builder.build());
            }
            return instance;
        }
    }

    public static WelsavelSdk with(Context context, String hostName, SdkFeature... features) {
        synchronized(WelsavelSdk.class) {
            if (instance == null) {
                Builder builder = new Builder(context);
                builder.hostName(hostName);
                builder.features(features);
                setSdkInstance(builder.build());
            }
            return instance;
        }
    }

    /**
     * Each setter validates its argument, so an empty host name or key, or a client id of zero or
     * less, throws IllegalArgumentException before anything is built.
     */
    public static WelsavelSdk with(Context context, String hostName, int clientID, String clientName, String clientKey, SdkFeature... features) {
        synchronized(WelsavelSdk.class) {
            if (instance == null) {
                Builder builder = new Builder(context);
                builder.hostName(hostName);
                builder.clientId(clientID);
                builder.clientName(clientName);
                builder.clientKey(clientKey);
                builder.features(features);

                setSdkInstance(builder.build());
            }
            return instance;
        }
    }

    /**
     * Use this for custom Init of WelsavelSdk object.
     */
    public static WelsavelSdk with(WelsavelSdk sdkInstance) {
        // Installs a caller-built instance as default only when none exists; a non-null default is
        // returned unchanged and the given instance is not initialized.
        synchronized(WelsavelSdk.class) {
            if (instance == null) {
                setSdkInstance(sdkInstance);
            }
            return instance;
        }
    }

    /**
     * Set "instance" variable and then call initialize()
     * @param newInstance SDK
     */
    public static void setSdkInstance(WelsavelSdk newInstance) {
        // Unlike with(), this always replaces the default instance; initialize() runs after the
        // lock is released when called directly, but inside it when reached from with(), since the
        // lock is reentrant.
        synchronized(WelsavelSdk.class) {
            instance = newInstance;
        }
        newInstance.initialize();
    }

    public GpConfigService getGpConfigService() {
        return gpConfigService;
    }

    /**
     * @return ConfigManager
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    public Context getContext() {
        return context;
    }

    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    public SdkSessionManager getSdkSessionManager() {
        return sessionManager;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    public SdkEncrypter getEncrypter() {
        return configManager.getSdkEncrypter();
    }

    /**
     * Set the current visible activity of your application.
     *
     * @param currentActivity to set
     */
    public WelsavelSdk setCurrentActivity(Activity currentActivity) {
        // Passing null stores a reference to null, so getCurrentActivity() then returns null.
        this.currentActivityRef = new WeakReference<Activity>(currentActivity);
        return this;
    }

    /**
     * Gets the current activity of an application.
     *
     * @return the current activity
     */
    public Activity getCurrentActivity() {
        return (currentActivityRef != null) ? currentActivityRef.get() : null;
    }

    /**
     * Returns null for any context that is not an Activity, such as the application context this
     * SDK stores.
     */
    private Activity asActivity(Context context) {
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Collects settings for one SDK instance; every setter returns the builder except
     * setAppSpecificDefaultFile and addConnectionConfiguration, and build() may be called more
     * than once, each call creating a separate instance.
     */
    public static class Builder {
        private final Context context;
        private final List<SdkFeature> features = new ArrayList<SdkFeature>();
        private String clientKey;
        private String clientName;
        private int clientId;
        private String hostName;
        /**
         * Defaults: REST URLs, request signing, app-config fetch and session fetch are on; forced
         * HTTPS, manual permissions and disabling the encrypter are off until the matching method
         * is called.
         */
        private boolean restUrlsEnabled = true;
        private boolean requestSigningEnabled = true;
        private boolean forceHttpsForAllRequests = false;
        private boolean fetchAppConfig = true;
        private boolean fetchSession = true;
        private boolean permissionsHandledManually = false;
        private boolean sdkEncrypterDisabled = false;

        private String imageUrlPrefix;
        private boolean debuggable;

        /**
         * Copied into the config manager by the constructor; later changes through
         * getGlobalInfoPacketFields() after build() have no effect on that instance.
         */
        private HashMap<String,Object> globalInfoPacketFields;

        private Long restoredUserId;
        private String restoredSessionId;

        private SdkFeatureInitListener<WelsavelSdk> featureInitListener;
        private SdkTaskPriorityExecutor priorityExecutor;
        private SdkPermissionsListener permissionsListener;
        private SdkLogger logger;

        /**
         * Named connection builders; a name used twice keeps the last builder, and build() hands
         * the whole map to GpNetwork on every call.
         */
        private Map<String, GpNetwork.ConnectionBuilder> connectionBuilders = new TreeMap<String, GpNetwork.ConnectionBuilder>();
        private int appSpecificDefaultFile = 0;
        private Object connectionConfig = null;

        public Builder(Context context) {
            // These run before the null check, so they execute even when the constructor then
            // throws.
            UiThreadUtil.initialize();
            BGLooperThreadSrvc.initialize();

            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            // Only the application context is kept, so the builder never holds an Activity.
            this.context = context.getApplicationContext();
            globalInfoPacketFields = new HashMap<String, Object>();
        }

        HashMap<String,Object> getGlobalInfoPacketFields() {
            return globalInfoPacketFields;
        }

        /**
         * Adds a key/value pair to the infoPacket Hash/Payload
         *
         * @param key must not be null or empty
         * @param value
         * @return Builder
         */
        public Builder injectGlobalInfoPacketField(String key, Object value) {
            // Keys are validated but values are not, so a null value is stored as given.
            if (SdkUtils.isNullOrEmpty(key)) {
                throw new IllegalArgumentException("Injected Global InfoPacket Field's key must not be null or empty");
            }
            globalInfoPacketFields.put(key, value);
            return this;
        }

        public Builder clientKey(String clientKey) {
            if (SdkUtils.isNullOrEmpty(clientKey)) {
                throw new IllegalArgumentException("SDK Client Key must not be null or empty.");
            }
            this.clientKey = clientKey;
            return this;
        }

        public Builder clientName(String clientName) {
            if (SdkUtils.isNullOrEmpty(clientName)) {
                throw new IllegalArgumentException("SDK Client Name must not be null or empty.");
            }
            this.clientName = clientName;
            return this;
        }

        public Builder clientId(int clientId) {
            // Zero is rejected as well, so a client id is either left at its default of 0 or set
            // to a positive value.
            if (clientId <= 0) {
                throw new IllegalArgumentException("SDK Client ID must not equal to or below zero.");
            }
            this.clientId = clientId;
            return this;
        }

        public Builder imageUrlPrefix(String imageUrlPrefix) {
            if (SdkUtils.isNullOrEmpty(imageUrlPrefix)) {
                throw new IllegalArgumentException("SDK Image URL prefix must not be null or empty.");
            }
            this.imageUrlPrefix = imageUrlPrefix;
            return this;
        }

        /**
         * Specify host name for APIs. It must not be <code>null</code> and must not be an empty string.
         */
        public Builder hostName(String hostName) {
            if (SdkUtils.isNullOrEmpty(hostName)) {
                throw new IllegalArgumentException("SDK Hostname must not be null or empty.");
            }
            this.hostName = hostName;
            return this;
        }

        /**
         * Use this to prevent fetching app configuration on startup.
         */
        public Builder doNotFetchAppConfig() {
            this.fetchAppConfig = false;
            return this;
        }

        /**
         * Use to prevent fetching a session key during initialize.
         */
        public Builder doNotFetchSession() {
            this.fetchSession = false;
            return this;
        }

        /**
         * Use this to handle the permissions workflow manually.
         * The SdkPermissionsManager is then not registered for activity callbacks.
         */
        public Builder handlePermissionsFlowManually() {
            this.permissionsHandledManually = true;
            return this;
        }

        /**
         * No longer used, REST URLs are enabled by default.
         */
        @Deprecated
        public Builder useRestUrlsForPostRequests() {
            // Uses the static logger because the builder has no SDK yet; with no default instance
            // this is the default logger.
            getLogger().d(TAG, "REST URLs for network requests are enabled by default. " +
                    "Please call disableRestUrlsForPostRequests() to disable.");
            return this;
        }

        public Builder disableRestUrlsForPostRequests() {
            this.restUrlsEnabled = false;
            return this;
        }

        public Builder disableRequestSigning() {
            this.requestSigningEnabled = false;
            return this;
        }

        public Builder forceHttpsForAllRequests() {
            this.forceHttpsForAllRequests = true;
            return this;
        }

        public Builder disableSdkEncrypter() {
            this.sdkEncrypterDisabled = true;
            return this;
        }

        /**
         * Restore User State on creation of SdkSessionManger.
         * @param userId
         * @param sessionId
         */
        public Builder restoreUserState(Long userId, String sessionId) {
            this.restoredUserId = userId;
            this.restoredSessionId = sessionId;
            return this;
        }

        /**
         * Add a list of SdkFeatures. this may be called repeatedly.
         */
        public Builder features(SdkFeature... features) {
            // Elements are added one by one, so a null element throws after the ones before it
            // were already added to the list.
            if (features == null) {
                throw new IllegalArgumentException("SDK Features must not be null.");
            }
            if (features.length == 0) {
                throw new IllegalArgumentException("SDK Features must not be empty.");
            }

            for (SdkFeature feature : features) {
                addFeature(feature);
            }
            return this;
        }

        public Builder addFeature(SdkFeature feature) {
            if (feature == null) {
                throw new IllegalArgumentException("SDK Features must not be null.");
            }
            features.add(feature);
            return this;
        }

        public Builder clearFeatureList() {
            this.features.clear();
            return this;
        }

        /**
         * Init listener for SdkFeatures.
         */
        public Builder featureInitListener(SdkFeatureInitListener<WelsavelSdk> featureInitListener) {
            if (featureInitListener == null) {
                throw new IllegalArgumentException("SdkFeatureInitListener must not be null.");
            }
            this.featureInitListener = featureInitListener;
            return this;
        }

        /**
         * Set the priority executor.
         */
        public Builder priorityExecutor(SdkTaskPriorityExecutor priorityExecutor) {
            if (priorityExecutor == null) {
                throw new IllegalArgumentException("SdkPriorityTaskExecutor must not be null.");
            }
            this.priorityExecutor = priorityExecutor;
            return this;
        }

        public Builder setSdkPermissionsListener(SdkPermissionsListener permissionsListener) {
            if(permissionsListener == null) {
                throw new IllegalArgumentException("SdkPermissionsListener must not be null.");
            }
            this.permissionsListener = permissionsListener;
            return this;
        }

        public Builder logger(SdkLogger logger) {
            if (logger == null) {
                throw new IllegalArgumentException("SDK Logger must not be null.");
            }
            this.logger = logger;
            return this;
        }

        /**
         * If you are debugging/testing the SDK you might want to set this to true
         */
        public Builder debuggable(boolean debugMode) {
            this.debuggable = debugMode;
            return this;
        }


        /**
         * Sets the default ConnectionBuilder, registered under "defaultRequestBuilder".
         */
        public Builder setDefaultConnectionBuilder(GpNetwork.ConnectionBuilder builder) {
            if (builder == null) {
                throw new IllegalArgumentException();
            }
            // Stored under the same key that addConnectionBuilder() could also use, so whichever
            // call runs last wins.
            this.connectionBuilders.put("defaultRequestBuilder",builder);
            return this;
        }

        public Builder addConnectionBuilder(String name, GpNetwork.ConnectionBuilder builder){
            if(TextUtils.isEmpty(name)){
                throw new IllegalArgumentException();
            }
            if (builder == null){
                throw new IllegalArgumentException();
            }
            this.connectionBuilders.put(name,builder);
            return this;
        }

        public void setAppSpecificDefaultFile(int id) {
            // Zero is the unset value, so it cannot be passed explicitly.
            if (id == 0){
                throw new IllegalArgumentException();
            }
            this.appSpecificDefaultFile =id;
        }

        public void addConnectionConfiguration(Object connectionConfig){
            this.connectionConfig = connectionConfig;
        }

        public WelsavelSdk build() {
            // Connection builders are registered before the instance is constructed, so they are
            // in place when the constructor sets up networking state.
            GpNetwork.registerConnectionBuilders(connectionBuilders);

            //Default debug configuration
            if (logger == null) {
                // A debuggable build without a custom logger gets a logger at Log.DEBUG level;
                // otherwise the logger's own default level applies.
                if (debuggable)
                    logger = new SdkDefaultLogger(Log.DEBUG);
                else
                    logger = new SdkDefaultLogger();
            }

            if (priorityExecutor == null) {
                priorityExecutor = SdkTaskPriorityExecutor.create();
            }

            if (featureInitListener == null) {
                featureInitListener = SdkFeatureInitListener.DUMMY;
            }

            // An empty host name also falls back to DEFAULT_HOSTNAME, although hostName() itself
            // never accepts one.
            if(SdkUtils.isNullOrEmpty(hostName)) {
                hostName = DEFAULT_HOSTNAME;
            }

            // clientId stays 0 and clientKey and clientName stay null when their setters were not
            // called; the environment is built from these values as they stand.
            WelsavelSdk sdk = new WelsavelSdk(this,
                    new GpEnvironment(clientId, clientKey, clientName, hostName));

            // Registration may be skipped silently when the environment is already registered; the
            // new instance is still returned.
            registerInstance(sdk);
            return sdk;
        }
    }

    public void initialize() {
        // compareAndSet makes a second call, or a call after blockAndDoLiteInitialization(), a
        // no-op.
        if (initStarted.compareAndSet(false, true)) {

            //set the current Activity if the context is one
            setCurrentActivity(asActivity(context));

            //register activity callbacks with app
            registerLifecycleCallbacks();

            final Collection<SdkFeature> features = getSdkFeatures();
            final IgnitionFeature ignitionFeature = new IgnitionFeature(this);
            List<SdkFeature> featureList = new ArrayList<SdkFeature>(features);

            // Must follow registerLifecycleCallbacks() because prepareFeatures() registers the
            // permissions manager on activityLifecycleHelper, which is null before that call.
            prepareFeatures(ignitionFeature, featureList);

            //Initialize the ignition feature
            ignitionFeature.initialize();
            // The config update is requested only after the ignition feature has been initialized.
            gpConfigService.requestConfigUpdate();

            StringBuilder sb = null;
            // The summary string is only built when debug logging is enabled for TAG, so no string
            // work is done otherwise.
            if (getLogger().isLoggable(TAG, Log.DEBUG)) {
                sb = new StringBuilder("SDK Ignition Lift-off ")
                        .append(getIdentifier())
                        .append(", Version: ")
                        .append(getVersion())
                        .append(",\n Build ID: ")
                        .append("XXXX")
                        .append(",\n Build Git Hash: ")
                        .append("XXXX")
                        .append(",\n with the following SDK features:\n");
            }
            // Dependencies are attached per feature in sorted order; a missing concrete dependency
            // throws SdkTaskDependentException and leaves the earlier features already
            // initialized.
            initializeFeatureList(ignitionFeature, featureList, sb);

            if (sb != null) {
                getLogger().d(TAG, sb.toString());
            }
        }
    }

    /**
     * Creates a new helper each time, and when the stored context is an Application also hooks the
     * config service's callbacks into it.
     */
    private void registerLifecycleCallbacks() {
        //This portion is for getting the current activity
        activityLifecycleHelper = new ActivityLifecycleCallbackHelper(context);
        // Created, started and resumed all update the current activity so getCurrentActivity()
        // follows the visible screen.
        activityLifecycleHelper.registerActivityCallbacks(new ActivityLifecycleCallbackHelper.ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setCurrentActivity(activity);
            }
        });
        //hook up the config service to application lifecycle.
        if (context instanceof Application) {
            ((Application)context).registerActivityLifecycleCallbacks(gpConfigService.getActivityLifecycleCallbacks());
        }
    }

    /**
     * Relies on SdkFeature being Comparable for the sort; the ignition feature is prepared first
     * and gets the DUMMY listener, so its completion never counts toward the init latch.
     */
    private void prepareFeatures(IgnitionFeature ignitionFeature, List<SdkFeature> featureList) {
        // Sort by feature init order
        Collections.sort(featureList);
        //Set feature params for the ignition feature, then ignition can collect the permissions
        ignitionFeature.setFeatureParameters(context, this, SdkFeatureInitListener.DUMMY);
        //Get the permissions
        ignitionFeature.onDeclareDangerousPermissions(wantedDangerousPermissions);

        ignitionFeature.onContextSet();
        //Set the feature params for other features
        for (SdkFeature feature: featureList) {
            // Regular features get the counting listener, which is how their success reaches the
            // latch built in the constructor.
            feature.setFeatureParameters(context, this, featureInitListener);
            //Get the permissions
            feature.onDeclareDangerousPermissions(wantedDangerousPermissions);
            feature.onContextSet();
        }

        // The registrar is created only after every feature has declared its permissions, then
        // given to all features before the permissions manager is created.
        configManager.initializePermsRegistrar();
        ignitionFeature.setSdkPermissionsRegistrar(configManager.getSdkPermissionsRegistrar());
        for (SdkFeature feature: featureList) {
            feature.setSdkPermissionsRegistrar(configManager.getSdkPermissionsRegistrar());
        }
        configManager.initializePermsManager();

        //Register the permissionsManager as an activity callback listener
        //Unless the permissions are manually handled.
        if (!permissionsHandledManually) {
            // With manual permission handling the manager still exists but is not called from
            // activity callbacks; onRequestSdkPermissionsResult() can still forward results to it.
            activityLifecycleHelper.registerActivityCallbacks(configManager.getSdkPermissionsManager());
        }
    }

    /**
     * sb is null when debug logging is off; each line appended lists identifier and version of one
     * feature.
     */
    private void initializeFeatureList(IgnitionFeature ignitionFeature, List<SdkFeature> featureList, StringBuilder sb) {
        //Initialize the features
        for (SdkFeature feature : featureList) {
            //Each feature's init task depends on the ignition feature's init task.
            feature.initTask.addTaskDependent(ignitionFeature.initTask);

            //Dependent Features listed in  @DependsOnFeatures
            addFeatureDependencies(featuresByClass, feature);

            //Initialize
            feature.initialize();

            // Appended only after initialize() returns, so a feature whose setup throws is left
            // out of the summary.
            if (sb != null) {
                sb.append(feature.getIdentifier()).append(" [Version: ").append(feature.getVersion()).append("]\n");
            }
        }
    }

    public void blockAndDoLiteInitialization() {
        // Shares initStarted with initialize(), so only one of the two ever runs per instance.
        // This path becomes default only if none is set, does not set the current activity or
        // request a config update, and runs ignition without initializing the other features.
        if (initStarted.compareAndSet(false, true)) {
            synchronized(WelsavelSdk.class) {
                if (instance == null) {
                    instance = this;
                }
            }
            //register activity callbacks with app
            registerLifecycleCallbacks();

            final Collection<SdkFeature> features = getSdkFeatures();
            final IgnitionFeature ignition = new IgnitionFeature(this);
            List<SdkFeature> featureList = new ArrayList<SdkFeature>(features);

            prepareFeatures(ignition, featureList);

            // Regular features are prepared but not initialized here; initializeFeatures() can
            // start them later.
            ignition.runIgnition();
        }
    }

    public void initializeFeatures() {
        // Has no guard and adds no task dependencies, so each call initializes every mapped
        // feature again without ignition or @DependsOnFeatures ordering.
        final Collection<SdkFeature> features = getSdkFeatures();
        List<SdkFeature> featureList = new ArrayList<SdkFeature>(features);
        for (SdkFeature feature : featureList) {
            //Initialize
            feature.initialize();
        }
    }

    /**
     * AFTER TEARDOWN, YOU MUST RE-INIT THE SDK TO CONTINUE TO USE IT.
     */
    static void tearDown() {
        // initStarted is left true and the environment registry keeps the instance, so the same
        // object cannot be started again and a new one for that environment needs removeInstance()
        // first.
        synchronized(WelsavelSdk.class) {
            if(instance != null && instance.legacyExecutor != null) {
                instance.legacyExecutor.shutdownNow();
            }

            if(instance != null && instance.initialized != null) {
                instance.initialized.set(false);
            }

            if(instance != null && instance.activityLifecycleHelper != null) {
                instance.activityLifecycleHelper.clearActivityCallbacks();
                instance.activityLifecycleHelper = null;
            }

            //destroy the instance.
            instance = null;

        }
    }

    //accessor for the activity helper.
    public ActivityLifecycleCallbackHelper getActivityLifecycleCallbackHelper() {
        return activityLifecycleHelper;
    }

    public ExecutorService getLegacyExecutorService() {
        return legacyExecutor;
    }

    /**
     * Both this and getOsExecutorService() return the same static cached pool shared by all
     * instances; tearDown() does not shut it down.
     */
    public static ExecutorService getExecutorService() {
        return sharedExecutor;
    }

    public static ExecutorService getOsExecutorService() {
        return sharedExecutor;
    }
    /**
     * Runs the task on the shared cached pool, which creates threads as needed.
     */
    public static void execute(Runnable r) {
        sharedExecutor.execute(r);
    }

    public Object getConnectionConfig() {
        return connectionConfig;
    }

    /**
     * Volatile so the unsynchronized readers such as getSdkPermissionsRegistrar() and
     * isDebuggable() see the latest default instance.
     */
    static volatile WelsavelSdk instance;

    /**
     * @return the default instance of the SDK
     */
    @Deprecated
    private static WelsavelSdk getInstance() {
        // Throws IllegalStateException instead of returning null, so every caller of
        // getDefaultInstance() fails fast before with() or after tearDown().
        synchronized(WelsavelSdk.class) {
            if(instance == null) {
                throw new IllegalStateException("Must Initialize WelsavelSdk before using getInstance()");
            }
            return instance;
        }
    }

    @Deprecated
    public static WelsavelSdk getDefaultInstance() {
        return WelsavelSdk.getInstance();
    }

    /**
     * @param propertyChangeListener
     *
     * adds a SESSION property change listener to the observer
     *
     */

    @Deprecated
    public static void addSessionPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        // These deprecated session helpers all go through getDefaultInstance(), so each throws
        // IllegalStateException when no default instance is set.
        getDefaultInstance().getSdkSessionManager().addChangeListener(propertyChangeListener);
    }

    /**
     * @param propertyChangeListener
     *
     * removes a SESSION property change listener from the observer
     *
     */

    @Deprecated
    public static void removeSessionPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        getDefaultInstance().getSdkSessionManager().removeChangeListener(propertyChangeListener);
    }

    /**
     * @param sessionEventListener
     *
     * adds a SESSION event listener to the observer
     *
     */

    @Deprecated
    public static void addSessionEventListener(SdkSessionManager.SessionEventListener sessionEventListener) {
        getDefaultInstance().getSdkSessionManager().addSessionEventListener(sessionEventListener);
    }

    /**
     * @param newUserId what the user will be converted to.
     *
     * Turns the current session into a user session asynchronously
     *
     */

    @Deprecated
    public static void convertToUserSessionAsync(Long newUserId) {
        getDefaultInstance().getSdkSessionManager().convertToUserSessionAsync(newUserId);
    }

    /**
     * @param newUserId what the user will be converted to.
     * @return returns the userSessionKey
     *
     * Turns the current session into a user session synchronously and returns the user sessionKey right away
     *
     */
    @Deprecated
    public static String convertToUserSessionSync(Long newUserId) {
        // Returns whatever session key the session manager produces, synchronously.
        return getDefaultInstance().getSdkSessionManager().convertToUserSessionSync(newUserId);
    }

    /**
     * Forces a logout for a user.
     */
    @Deprecated
    public static void logoutUserAsync() {
        getDefaultInstance().getSdkSessionManager().logoutUserAsync();
    }

    @Deprecated
    public static String getSessionId() {
        return getDefaultInstance().getSdkSessionManager().getSessionId();
    }

    /**
     * Sized to the top-level list; nested group features are added by putFeatures() on top of
     * that.
     */
    private static Map<Class<? extends SdkFeature>, SdkFeature> createFeatureMap(Collection<? extends SdkFeature> features) {
        final Map<Class<? extends SdkFeature>, SdkFeature> map = new HashMap<Class<? extends SdkFeature>, SdkFeature>(features.size());
        putFeatures(map, features);
        return map;
    }

    private static void putFeatures(final Map<Class<? extends SdkFeature>, SdkFeature> map, final Collection<? extends SdkFeature> features) {
        for (SdkFeature feature : features){
            // A later feature of the same class replaces the earlier entry.
            map.put(feature.getClass(), feature);
            //Feature groups contribute their nested features as well
            if (feature instanceof SdkFeatureGroup){
                final SdkFeatureGroup group = (SdkFeatureGroup) feature;
                final Collection<? extends SdkFeature> groupFeatures = group.getSdkFeatures();
                // Recurses, so groups nested inside groups are flattened into the same map.
                putFeatures(map, groupFeatures);
            }
        }
    }

    void addFeatureDependencies(Map<Class<? extends SdkFeature>, SdkFeature> dependencies, SdkFeature feature) {
        // Features without @DependsOnFeatures get no extra dependencies beyond ignition.
        final DependsOnFeatures annotation = feature.getClass().getAnnotation(DependsOnFeatures.class);
        if (annotation != null) {
            for (Class<?> sdkFeatureClass : annotation.value()) {
                // An interface dependency links to every mapped feature that implements it,
                // possibly the feature itself; no match at all is not an error.
                if (sdkFeatureClass.isInterface()) {
                    //Handle interface declared dependencies, if concrete class extends interface, then declare a dependency
                    for (SdkFeature sdkFeature : dependencies.values()) {
                        Class<?> sdkFeatureClazz = sdkFeature.getClass();
                        if (sdkFeatureClass.isAssignableFrom(sdkFeatureClazz)) {
                            feature.initTask.addTaskDependent(sdkFeature.initTask);
                        }
                    }
                } else {
                    // A concrete class must be mapped exactly; a subclass registered under its own
                    // class does not satisfy it, and a miss throws SdkTaskDependentException.
                    SdkFeature dependentFeature = dependencies.get(sdkFeatureClass);
                    if (dependentFeature == null) {
                        throw new SdkTaskDependentException("Referenced Feature was null, does the feature exist?");
                    }
                    feature.initTask.addTaskDependent(dependentFeature.initTask);
                }
            }
        }
    }

    /**
     * The latch counts successes only; errors are forwarded at once without counting, so
     * initialized stays false after any failure.
     */
    SdkFeatureInitListener<?> createInitListener(final int numFeatures) {
        return new SdkFeatureInitListener<Object>() {
            final CountDownLatch latch = new CountDownLatch(numFeatures);

            @Override
            public void initSuccessful(Object o) {
                // With three mapped features the third success brings the count from 1 to 0, which
                // marks the instance initialized and passes it to the user listener.
                latch.countDown();
                if (latch.getCount() == 0) {
                    initialized.set(true);
                    initListener.initSuccessful(WelsavelSdk.this);
                }
            }

            @Override
            public void initError(Exception e) {
                //fail fast on the error call.
                initListener.initError(e);
            }
        };
    }

    public String getVersion() {
        return "4.6.5";
    }

    public String getIdentifier() {
        return "com.welsavel.sdk:sdk-android-core";
    }

    public static void onRequestSdkPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Does nothing when no default instance is set; otherwise the result goes to that
        // instance's config manager.
        synchronized (WelsavelSdk.class) {
            if (instance != null) {
                instance.configManager.onRequestSdkPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public static SdkPermissionsRegistrar getSdkPermissionsRegistrar() {
        // Reads the volatile field once into a local so the null check and the use see the same
        // instance.
        final WelsavelSdk sdk = instance;
        return sdk == null ? null : sdk.configManager.getSdkPermissionsRegistrar();
    }

    public static SdkPermissionsManager getSdkPermissionsManager() {
        final WelsavelSdk sdk = instance;
        return sdk == null ? null : sdk.configManager.getSdkPermissionsManager();
    }

    /**
     * Adds a global info packet field to the default instance's ConfigManager.
     *
     * @param key
     * @param value
     */
    public static void addGlobalInfoPacketField(String key, Object value) {
        // Adds the field to the default instance's config manager after construction, unlike
        // Builder.injectGlobalInfoPacketField(), whose fields are applied in the constructor.
        if (getDefaultInstance() != null) {
            getDefaultInstance().configManager.addGlobalInfoPacketField(key, value);
        }
    }

    public SdkPermissionsListener getSdkPermissionsListener() {
        return permissionsListener;
    }

    /**
     * A live view of the map's values, including nested group features, in HashMap order;
     * initialize() copies and sorts it before use.
     */
    public Collection<SdkFeature> getSdkFeatures() {
        return featuresByClass.values();
    }

    public Collection<String> getWantedSdkDangerousPermissions() {
        // Read-only view of the live set, so later declarations show through but callers cannot
        // modify it.
        return Collections.unmodifiableSet(wantedDangerousPermissions);
    }

    public static <T extends SdkFeature> T getSdkFeature(Class<T> tClass) {
        // Looks up by exact class on the default instance; returns null when no feature of that
        // class is mapped and throws when no default instance is set.
        return getDefaultInstance().getCurrentSdkFeature(tClass);
    }

    public <T extends SdkFeature> T getCurrentSdkFeature(Class<T> tClass) {
        // Unchecked cast; safe in practice because entries are keyed by their own class.
        return (T)featuresByClass.get(tClass);
    }

    public static boolean isDebuggable() {
        final WelsavelSdk sdk = instance;
        return sdk == null ? false : sdk.debuggable;
    }

    public static boolean isInitialized() {
        synchronized (WelsavelSdk.class) {
            // True only between the init latch reaching zero and tearDown().
            return instance != null && instance.initialized.get();
        }
    }

    public static SdkLogger getLogger(){
        // Falls back to the default logger when no default instance is set.
        return instance == null ? defaultLogger : getDefaultInstance().logger;
    }

    @Override
    public void onGpConfigUpdate(@NonNull JsonObject config) {
        // The update must contain a GDKConfig object; without it this throws IllegalStateException
        // to the caller of this callback.
        JsonObject gdkConfig = JsonTool.getJsonObject(config, "GDKConfig");
        if (gdkConfig == null) {
            throw new IllegalStateException("Missing GdkConfig");
        }
        // The time offset is only updated when app_time_current_range is present and parsed as a
        // long.
        Long currentTime = JsonTool.getLongOrNull(gdkConfig, "app_time_current_range");
        if (currentTime != null) {
            serverSyncService.updateDelta(currentTime);
        }
    }

    /**
     * Passes a server time string to the sync service, which isTimeCorrect() then reports on.
     */
    public void syncWithServerTime(String serverTime) {
        serverSyncService.updateTime(serverTime);
    }

    public boolean isTimeCorrect() {
        return serverSyncService.isTimeCorrect();
    }

    /**
     * Although declared last, this field initializer runs before the constructor body, so the sync
     * service is ready during construction.
     */
    private final ServerSyncService serverSyncService = new ServerSyncService();

}
