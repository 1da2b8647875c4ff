/*
 * Holds the SDK's configuration state: credential data (client key, name and id, hostnames, REST
 * URLs, image prefix, coordinates), the deprecated app config data, the last device location and
 * location event, the request signature and the encrypter. Setup runs in separate synchronized
 * steps. Each step is guarded by a flag, so it runs once until tearDown resets the flags.
 * initializeSdkRequestSignature does nothing until initializeCredentials has run, because it needs
 * the client key. Credential getters go through withCredentialData and return a caller-given
 * default while nothing is loaded. Location updates arrive through the nested consumer, which the
 * location provider calls back.
 */
package com.welsavel.sdk.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.utility.SdkEncrypter;
import com.welsavel.sdk.utility.SdkMetadataClientVars;
import com.welsavel.sdk.utility.SdkRequestSignature;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ConfigManager {

	private static final String TAG = ConfigManager.class.getSimpleName();

	private WelsavelSdk sdk;
	private ConfigDataController configDataController;
	private AbsSdkPermissionsRegistrar permissionsRegistrar;
	private SdkPermissionsManager permissionsManager;
	private ConfigLocationProvider locationProvider;
	private CredentialDataController credentialDataController;
	private Context context;
	/**
	 * Only stored by the setters and read back by the matching getters; nothing else in this class
	 * acts on them.
	 */
	private boolean fetchAppConfig, fetchSession;
	private boolean credentialsInitialized;

	/**
	 * Released once config data has been stored.
	 */
	@Deprecated
	private final CountDownLatch configLatch = new CountDownLatch(1);

	/**
	 * Null until storeConfigData runs and again after clearConfigData; getFromAppConfig, getString
	 * and withConfigData fall back to null or their default while it is empty.
	 */
	@Deprecated
	private final AtomicReference<ConfigData> configData = new AtomicReference<>();

	/**
	 * These flags make each initialize step a one-time action until tearDown resets them. The
	 * location and permission entry points check them before touching the provider or manager.
	 */
	private boolean featureInitialized = false;
	private boolean permsRegistrarInitialized = false, permsManagerInitialized = false;
	/**
	 * Null until loadCredentialData stores a result; setters mutate the object held here, so every
	 * getter sees their changes.
	 */
	private final AtomicReference<CredentialData> credentialData = new AtomicReference<>();
	private final AtomicReference<Location> location = new AtomicReference<>();
	/**
	 * The last event type reported by the location consumer; null means no event has arrived yet,
	 * which retryFailedLocationFetch treats like a permission denial.
	 */
	private final AtomicReference<LocationProviderEvent.Type> locationEventType = new AtomicReference<>();
	private SdkRequestSignature requestSignature;
	private boolean requestSignatureInitialized = false;
	/**
	 * Once set, initSdkEncrypter stops fetching; nothing in this class sets it back to false,
	 * tearDown included.
	 */
	private boolean encrypterDisabled = false;
	private SdkEncrypter encrypter;

	/**
	 * Delegates to the default SDK instance, so callers get whichever manager that instance
	 * currently holds.
	 */
	public static ConfigManager getInstance() {
		return WelsavelSdk.getDefaultInstance().getConfigManager();
	}

	public ConfigManager(WelsavelSdk sdk) {
		this.sdk = sdk;
		this.context = sdk.getContext();
	}

	/**
	 * The client id is formatted with Locale.US so the digits stay ASCII whatever the device
	 * locale is; client id 42 gives "com.welsavel.sdk.config_map.json.42".
	 */
	public String getConfigMapFileName() {
		final int id = sdk.getEnvironment().getClientId();
		return String.format(Locale.US, "com.welsavel.sdk.config_map.json.%d", id);
	}

	/**
	 * A registrar injected through setPermissionsRegistrar before this call is kept; only a
	 * missing one gets the default, and later calls change nothing.
	 */
	public synchronized ConfigManager initializePermsRegistrar() {
		if (!this.permsRegistrarInitialized) {
			if (this.permissionsRegistrar == null) {
				this.permissionsRegistrar = new DefaultSdkPermissionsRegistrar(this.sdk);
			}
			this.permsRegistrarInitialized = true;
		}

		return this;
	}


	public synchronized ConfigManager initializePermsManager() {
		if (!this.permsManagerInitialized) {
			if (this.permissionsManager == null) {
				this.permissionsManager = new DefaultSdkPermissionsManager(this.sdk);
			}
			this.permsManagerInitialized = true;
		}

		return this;
	}

	/**
	 * The feature is used only on the first call; a later call with another feature is ignored
	 * until tearDown. The default location provider gets a consumer bound back to this manager.
	 * Setting the flag also enables awaitLocation, fetchLocation and the other location methods.
	 */
	public synchronized ConfigManager initialize(SdkFeature<?> feature) {
		if (!this.featureInitialized) {
			if (this.configDataController == null) {
				final ConfigMapFileSerializer serializer = new ConfigMapFileSerializer(feature);
				this.configDataController = new ConfigDataControllerImpl(feature, serializer);
			}

			if (this.locationProvider == null) {
				this.locationProvider = new GooglePlayLocationProvider();
				this.locationProvider.injectLocationConsumer(
						new ConfigManagerLocationConsumer(this)
				);
			}

			this.featureInitialized = true;
		}

		return this;
	}

	/**
	 * Empty arguments, and a client id of zero or less, fall back to values from
	 * SdkMetadataClientVars. For example, clientId 0 is replaced by the id read from the context.
	 * Each builder update gets the currently stored credential data, which is null if nothing is
	 * loaded yet. Only the controller is built here; loadCredentialData must still be called to
	 * fill credentialData.
	 */
	public synchronized ConfigManager initializeCredentials(Context context, String clientKey, String clientName, int clientId, String clientHostname, String imageUrlPrefix, String versionName, int versionCode) {
		if (!this.credentialsInitialized) {
			if (this.credentialDataController == null) {
				if (SdkUtils.isNullOrEmpty(clientKey)) {
					clientKey = SdkMetadataClientVars.getSdkClientKey(context);
				}
				if (SdkUtils.isNullOrEmpty(clientName)) {
					clientName = SdkMetadataClientVars.getSdkClientName(context);
				}
				if (clientId <= 0) {
					clientId = SdkMetadataClientVars.getSdkClientId(context);
				}

				this.credentialDataController = new CredentialDataBuilder(sdk)
						.updateClientKey(credentialData.get(), clientKey)
						.updateClientId(credentialData.get(), clientId)
						.updateClientName(credentialData.get(), clientName)
						.updateImageUrlPrefix(credentialData.get(), imageUrlPrefix)
						.updateClientHostname(credentialData.get(), clientHostname)
						.updateVersionName(credentialData.get(), versionName)
						.updateVersionCode(credentialData.get(), versionCode);
			}

			this.credentialsInitialized = true;
		}

		return this;
	}

	/**
	 * If credentials are not initialized this returns without setting the flag, so a later call
	 * can still succeed. The key comes from getClientKey, which gives an empty string while no
	 * credential data is stored.
	 */
	public synchronized ConfigManager initializeSdkRequestSignature() {
		if (!requestSignatureInitialized && credentialsInitialized) {
			if (requestSignature == null) {
				requestSignature = new SdkRequestSignature(getClientKey());
			}
			requestSignatureInitialized = true;
		}

		return this;
	}

	/**
	 * Appconfig is deprecated.
	 */
	@Deprecated
	public synchronized void setFetchAppConfigDuringInit(boolean fetchAppConfig) {
		this.fetchAppConfig = fetchAppConfig;
	}

	public synchronized void setFetchSessionDuringInit(boolean fetchSession) {
		this.fetchSession = fetchSession;
	}

	/**
	 * Appconfig is deprecated.
	 */
	@Deprecated
	public boolean fetchAppConfigDuringInit() {
		return fetchAppConfig;
	}

	public boolean fetchSessionDuringInit() {
		return fetchSession;
	}

	Context getContext() {
		return this.context;
	}

	WelsavelSdk getWelsavelSdk() {
		return this.sdk;
	}

	/**
	 * Null until initializeSdkRequestSignature has succeeded; willSignRequest and encodeSignature
	 * both depend on this.
	 */
	public SdkRequestSignature getSdkRequestSignature() {
		return !requestSignatureInitialized ? null : requestSignature;
	}

	/**
	 * Needs a controller from initializeCredentials or setCredentialDataController, otherwise it
	 * throws a NullPointerException. A null result is still stored, replacing any earlier data,
	 * and false is returned.
	 */
	public synchronized boolean loadCredentialData() {
		CredentialData credentialData = this.credentialDataController.loadCredentialData();
		this.storeCredentialData(credentialData);
		return credentialData != null;
	}

	void storeCredentialData(CredentialData credentialData) {
		this.credentialData.set(credentialData);
	}

	public void setCredentialDataController(CredentialDataController credentialDataController) {
		this.credentialDataController = credentialDataController;
	}

	/**
	 * A non-null provider gets a new consumer bound to this manager. A null provider is just
	 * dropped, as tearDown does. This does not set featureInitialized.
	 */
	public void setConfigLocationProvider(ConfigLocationProvider provider) {
		this.locationProvider = provider;
		if (provider != null) {
			this.locationProvider.injectLocationConsumer(
					new ConfigManagerLocationConsumer(this)
			);
		}
	}

	void setPermissionsRegistrar(AbsSdkPermissionsRegistrar permissionsRegistrar) {
		this.permissionsRegistrar = permissionsRegistrar;
	}

	public SdkPermissionsRegistrar getSdkPermissionsRegistrar() {
		return this.permissionsRegistrar;
	}

	AbsSdkPermissionsRegistrar getPermissionsRegistrar() {
		return this.permissionsRegistrar;
	}

	void setPermissionsManager(SdkPermissionsManager permissionsManager) {
		this.permissionsManager = permissionsManager;
	}

	public SdkPermissionsManager getSdkPermissionsManager() {
		return this.permissionsManager;
	}

	/**
	 * When nothing is loaded the default comes from CredentialData.defaultImageUrlPrefix.
	 */
	public String getImageUrlPrefix() {
		String prefix = withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData cd) {
				return cd.getImageUrlPrefix();
			}
		}, CredentialData.defaultImageUrlPrefix());
		return prefix;
	}

	/**
	 * This method allows for the override of a custom image hostname.
	 *
	 * @param prefix new image url prefix
	 */
	public void setImageUrlPrefix(String prefix) {
		// Like the other credential setters below, this mutates the stored object and sets the
		// same reference back; with no data loaded the value is silently discarded.
		CredentialData cd = this.credentialData.get();
		if (cd != null) {
			cd.setImageUrlPrefix(prefix);
			credentialData.set(cd);
		}
	}

	public void setUseRestUrls() {
		CredentialData cd = this.credentialData.get();
		if (cd != null) {
			cd.setWillUseRestUrlsForPostRequests(true);
			credentialData.set(cd);
		}
	}

	public void addGlobalInfoPacketField(String key, Object value) {
		CredentialData cd = this.credentialData.get();
		if (cd != null) {
			// Writes into the live info packet map; an existing key has its value replaced,
			// following Map.put.
			cd.getInfoPacketFields().put(key, value);
			credentialData.set(cd);
		}
	}

	public boolean getWillUseRestUrls() {
		return withCredentialData(new CredentialDataAccessor<Boolean>() {
			@Override
			public Boolean usingCredentialData(CredentialData cd) {
				return cd.getWillUseRestUrlsForPostRequests();
			}
		}, false);
	}

	public void setForceHttpsForAllRequests() {
		CredentialData cd = this.credentialData.get();
		if (cd != null) {
			cd.setForceHttpsForAllRequests(true);
			credentialData.set(cd);
		}
	}

	public boolean getForceHttpsForAllRequests() {
		return withCredentialData(new CredentialDataAccessor<Boolean>() {
			@Override
			public Boolean usingCredentialData(CredentialData cd) {
				return cd.getForceHttpsForAllRequests();
			}
		}, false);
	}

	public void setSdkEncrypterDisabled() {
		this.encrypterDisabled = true;
	}

	public boolean getSdkEncrypterDisabled() {
		return this.encrypterDisabled;
	}

	/**
	 * When disabled the field is left as it is, so an encrypter fetched by an earlier call is
	 * still returned and reported as true.
	 */
	public boolean initSdkEncrypter() {
		if (!this.encrypterDisabled) this.encrypter = SdkEncrypter.fetchSdkEncrypter();
		return this.encrypter != null;
	}

	public SdkEncrypter getSdkEncrypter() {
		return this.encrypter;
	}

	public String getHostname() {
		String hostname = withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData cd) {
				return cd.getHostName();
			}
		}, "");
		return hostname;
	}

	public void setHostname(String hostname) {
		CredentialData cd = this.credentialData.get();
		if (cd != null) {
			cd.setHostName(hostname);
			credentialData.set(cd);
		}
	}

	public String getSecureHostname() {
		return getSecureHostname("");
	}

	/**
	 * The default is used only when no credential data is stored, not when the stored lookup
	 * itself returns an empty value.
	 */
	public String getSecureHostname(String defaultValue) {
		return withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData credentialData) {
				return credentialData.getSecureHostname();
			}
		}, defaultValue);
	}

	public String getSecureHostname(final int apiVersion, String defaultValue) {
		return withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData credentialData) {
				return credentialData.getSecureHostname(apiVersion);
			}
		}, defaultValue);
	}

	public String getSdkRestUrl(final String apiVersion, String defaultValue) {
		return withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData credentialData) {
				return credentialData.getSdkRestUrl(apiVersion);
			}
		}, defaultValue);
	}

	/**
	 * The base URL is the REST URL looked up with an empty API version.
	 */
	public String getSdkBaseRestUrl(String defaultValue) {
		return withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData credentialData) {
				return credentialData.getSdkRestUrl("");
			}
		}, defaultValue);
	}

	public String getSecureSdkRestUrl(final String apiVersion, String defaultValue) {
		return withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData credentialData) {
				return credentialData.getSecureSdkRestUrl(apiVersion);
			}
		}, defaultValue);
	}

	public String getSecureSdkRestUrl(final int secureRestVersion, final String restApiVersion, String defaultValue) {
		return withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData credentialData) {
				return credentialData.getSecureSdkRestUrl(secureRestVersion, restApiVersion);
			}
		}, defaultValue);
	}

	/**
	 * Same pattern as getSdkBaseRestUrl, using the secure lookup with an empty API version.
	 */
	public String getSecureSdkBaseRestUrl(String defaultValue) {
		return withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData credentialData) {
				return credentialData.getSecureSdkRestUrl("");
			}
		}, defaultValue);
	}

	public String getSecureSdkBaseRestUrl(final int secureRestVersion, String defaultValue) {
		return withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData credentialData) {
				return credentialData.getSecureSdkRestUrl(secureRestVersion, "");
			}
		}, defaultValue);
	}

	public String getClientKey() {
		return withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData cd) {
				return cd.getClientKey();
			}
		}, "");
	}

	public void setClientKey(String clientKey) {
		CredentialData cd = this.credentialData.get();
		if (cd != null) {
			cd.setClientKey(clientKey);
			credentialData.set(cd);
		}
	}

	public String getClientName() {
		return withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData cd) {
				return cd.getClientName();
			}
		}, "");
	}

	public void setClientName(String clientName) {
		CredentialData cd = this.credentialData.get();
		if (cd != null) {
			cd.setClientName(clientName);
			credentialData.set(cd);
		}
	}

	/**
	 * Returns 0 when no credential data is loaded.
	 */
	public int getClientId() {
		return withCredentialData(new CredentialDataAccessor<Integer>() {
			@Override
			public Integer usingCredentialData(CredentialData cd) {
				return cd.getClientId();
			}
		}, 0);
	}

	public void setClientId(int clientId) {
		CredentialData cd = this.credentialData.get();
		if (cd != null) {
			cd.setClientId(clientId);
			credentialData.set(cd);
		}
	}

	/**
	 * The default is String.valueOf(0.0), which is "0.0".
	 */
	public String getLatitudeString() {
		return withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData cd) {
				return cd.getLatitudeString();
			}
		}, String.valueOf(0.0));
	}

	public String getLongitudeString() {
		return withCredentialData(new CredentialDataAccessor<String>() {
			@Override
			public String usingCredentialData(CredentialData cd) {
				return cd.getLongitudeString();
			}
		}, String.valueOf(0.0));
	}

	public Double getLatitude() {
		return withCredentialData(new CredentialDataAccessor<Double>() {
			@Override
			public Double usingCredentialData(CredentialData cd) {
				return cd.getLatitude();
			}
		}, 0.0d);
	}

	public Double getLongitude() {
		return withCredentialData(new CredentialDataAccessor<Double>() {
			@Override
			public Double usingCredentialData(CredentialData cd) {
				return cd.getLongitude();
			}
		}, 0.0d);
	}

	/**
	 * Returns the live field map held by the credential data, or null when none is loaded.
	 */
	@Deprecated
	public Map<String, Object> getInfoPacketMap() {
		return withCredentialData(new CredentialDataAccessor<Map<String, Object>>() {
			@Override
			public Map<String, Object> usingCredentialData(CredentialData cd) {
				return cd.getInfoPacketFields();
			}
		}, null);
	}

	/**
	 * Reads from the SDK's config service rather than from the configData field of this class.
	 */
	@Deprecated
	public Map<String, Object> getConfigMap() {
		// The app config lives in the SDK's GpConfigService.
		return sdk.getGpConfigService().getConfigMap();
	}

	public void clearConfigData() {
		configData.set(null);
	}

	public void clearCredentialData() {
		credentialData.set(null);
	}

	public void setConfigDataController(ConfigDataController configDataController) {
		this.configDataController = configDataController;
	}

	/**
	 * After this, initializeCredentials builds a new controller from its arguments. The request
	 * signature is left as it was and keeps the key it was created with.
	 */
	public synchronized void resetCredentialData() {
		this.clearCredentialData();
		this.setCredentialDataController(null);
		credentialsInitialized = false;
	}

	/**
	 * Appconfig is deprecated.
	 * Config values can also be read using {@link #getString(String, String)}
	 */
	@Deprecated
	public Object getFromAppConfig(String key) {
		final ConfigData cd = configData.get();
		if (cd == null) {
			return null;
		}

		return cd.getValue(key);
	}

	public String getString(String key, String defaultVal) {
		String message;
		if (this.configData.get() == null) {
			message = defaultVal;
		} else {
			// The stored value is cast to String, so a value of another type throws
			// ClassCastException. A null or empty value falls back to defaultVal; for example, a
			// stored "" returns defaultVal.
			message = (String) this.configData.get().getValue(key);
		}
		return !TextUtils.isEmpty(message) ? message : defaultVal;
	}

	/**
	 * Appconfig is deprecated.
	 */
	@Deprecated
	public <T> T withConfigData(ConfigDataAccessor<T> configDataAccessor, T defaultVal) {
		final ConfigData cd = configData.get();
		if (cd != null) {
			return configDataAccessor.usingConfigData(cd);
		}

		return defaultVal;
	}

	/**
	 * The accessor runs only on non-null data, but its own return value may still be null.
	 */
	public <T> T withCredentialData(CredentialDataAccessor<T> credentialDataAccessor, T defaultVal) {
		final CredentialData cd = credentialData.get();
		if (cd != null) {
			return credentialDataAccessor.usingCredentialData(cd);
		}

		return defaultVal;
	}

	/**
	 * Waits up to 30 seconds for config data to be stored.
	 */
	@Deprecated
	public ConfigData awaitConfigData() {
		// Blocks for at most 30 seconds until storeConfigData first runs. The latch is never
		// reset, so after the first store this returns immediately, even after clearConfigData. A
		// timeout returns whatever is stored at that moment, and an interrupt returns null.
		ConfigData configData = null;
		try {
			boolean waitTimedOut = !configLatch.await(30, TimeUnit.SECONDS);

			if (waitTimedOut) {
				WelsavelSdk.getLogger().d(TAG, "Config data request timed out.");
			}

			configData = this.configData.get();
		} catch (InterruptedException ie) {
			WelsavelSdk.getLogger().e("WelsaVel", "Interrupted while waiting for config data.");
		}

		return configData;
	}

	/**
	 * Loads config data, possibly from the cache.
	 * Call {@link #loadConfigDataWithoutCache()} to ignore the cache.
	 */
	@Deprecated
	public synchronized boolean loadConfigData() {
		// Throws NullPointerException if no controller is set, that is before initialize or after
		// tearDown. A null result is stored too and still releases waiters in awaitConfigData.
		ConfigData configData = this.configDataController.loadConfigData();
		storeConfigData(configData);
		return configData != null;
	}

	/**
	 * Loads config data, skipping the cached config map.
	 */
	@Deprecated
	public synchronized boolean loadConfigDataWithoutCache() {
		// Same flow as loadConfigData, but asks the controller to skip the cached config map.
		ConfigData configData = this.configDataController.loadConfigData(ConfigMapDataMode.SKIP_CACHED_CONFIG_MAP_LOAD);
		storeConfigData(configData);

		if (configData == null) {
			WelsavelSdk.getLogger().e("WelsaVel", "Failed to force reload of config data.");
		}

		return configData != null;
	}

	@Deprecated
	private void storeConfigData(ConfigData configData) {
		this.configData.set(configData);
		// The latch starts at one, so only the first store releases waiters, even when the stored
		// data is null; later count-downs have no effect.
		configLatch.countDown();
	}

	public Location getLocation() {
		return this.location.get();
	}

	/**
	 * Returns null at once if the feature is not initialized. Otherwise it blocks in the provider
	 * and then reads the reference that the consumer filled in. Any exception is logged and null
	 * is returned.
	 */
	public Location awaitLocation() {
		Location location = null;
		if (!featureInitialized) return location;

		try {
			this.locationProvider.awaitLocation();
			location = this.location.get();
		} catch (Exception e) {
			WelsavelSdk.getLogger().e("WelsaVel", "Interrupted while waiting for location data.");
		}

		return location;
	}

	public synchronized void fetchLocation() {
		if (featureInitialized) this.locationProvider.fetchLocation();
	}

	/**
	 * Retries only when coarse or fine location permission is now held and the last event was none
	 * or a permission denial. For example, after a denial followed by a grant it retries; after
	 * LOCATION_CHANGED it does not. The registrar must have been initialized, since it is not
	 * null-checked here.
	 */
	public void retryFailedLocationFetch() {
		if (!featureInitialized) return;

		boolean retry = false;
		boolean hasPermission = this.permissionsRegistrar.hasPermission("android.permission.ACCESS_COARSE_LOCATION") ||
				this.permissionsRegistrar.hasPermission("android.permission.ACCESS_FINE_LOCATION");

		LocationProviderEvent.Type eventType = this.getLocationEventType();
		if (eventType == null || eventType.equals(LocationProviderEvent.Type.LOCATION_PERMISSION_DENIED)) {
			retry = true;
		}

		if (retry && hasPermission) {
			WelsavelSdk.getLogger().d("WelsavelSdk", "Attempting to retry failed location fetch due to initial permission denial.");
			this.locationProvider.retryFailedLocationFetch();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (featureInitialized) this.locationProvider.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The raw location is always stored; the credential copy is updated through the controller
	 * only when credential data is loaded.
	 */
	void updateLocationReference(Location location) {
		this.location.set(location);
		CredentialData cd = this.credentialData.get();
		if (cd != null) {
			this.credentialDataController.updateLocation(cd, location);
			credentialData.set(cd);
		}
	}

	void setLocationEventType(LocationProviderEvent.Type type) {
		this.locationEventType.set(type);
	}

	LocationProviderEvent.Type getLocationEventType() {
		return this.locationEventType.get();
	}

	public boolean connectedToLocationProvider() {
		// Reports false until initialize has run.
		return !featureInitialized ? false : this.locationProvider.connectedToProvider();
	}

	public void onRequestSdkPermissionsResult(int requestId, String[] permissions, int[] grantResults) {
		// Results are forwarded only after initializePermsManager; before that they are dropped.
		if (permsManagerInitialized) this.permissionsManager.onRequestSdkPermissionsResult(requestId, permissions, grantResults);
	}

	/**
	 * Clears the controllers, data, provider, permission helpers and flags. Passing null to
	 * setConfigLocationProvider skips consumer injection. The sdk and context are also dropped, so
	 * methods that read them, such as getConfigMapFileName and getConfigMap, cannot be used
	 * afterwards.
	 */
	synchronized void tearDown() {
		setConfigDataController(null);
		clearConfigData();
		setCredentialDataController(null);
		clearCredentialData();

		setConfigLocationProvider(null);
		setPermissionsRegistrar((AbsSdkPermissionsRegistrar) null);
		setPermissionsManager((SdkPermissionsManager) null);

		location.set(null);
		locationEventType.set(null);
		featureInitialized = false;
		credentialsInitialized = false;
		requestSignature = null;
		requestSignatureInitialized = false;
		permsRegistrarInitialized = false;
		permsManagerInitialized = false;

		if (context != null) context = null;
		if (sdk != null) sdk = null;
	}

	public CredentialData getCredentialData() {
		return this.credentialData.get();
	}

	public boolean willSignRequest() {
		return getSdkRequestSignature() != null;
	}

	/**
	 * Returns null when no signature is set up, matching willSignRequest returning false.
	 */
	public String encodeSignature(byte[] signatureBytes) {
		return getSdkRequestSignature() == null ? null : getSdkRequestSignature().createSignature(signatureBytes);
	}

	/**
	 * Bridges provider callbacks to the package-private manager methods; it holds the manager
	 * directly, not through getInstance.
	 */
	static class ConfigManagerLocationConsumer implements ConfigLocationConsumer {

		private ConfigManager manager;

		public ConfigManagerLocationConsumer(ConfigManager manager) {
			this.manager = manager;
		}

		@Override
		public Context getContext() {
			return manager.getContext();
		}

		@Override
		public Activity getCurrentActivity() {
			return this.manager.getWelsavelSdk().getCurrentActivity();
		}

		@Override
		public void onProviderEvent(@NonNull LocationProviderEvent event) {
			LocationProviderEvent.Type eventType = event.getEventType();
			// The type is recorded for every event, so retryFailedLocationFetch sees the latest
			// one even when it carries no location.
			manager.setLocationEventType(eventType);

			// Only the two location-carrying events update the location; any other type changes
			// just the recorded event type.
			switch (eventType) {
				case LAST_KNOWN_LOCATION:
				case LOCATION_CHANGED:
					manager.updateLocationReference(event.getLocation());
					break;
			}
		}
	}

	/**
	 * Callback passed to withConfigData; it is invoked only when config data is present.
	 */
	public interface ConfigDataAccessor<T> {
		public T usingConfigData(ConfigData cd);
	}

	/**
	 * Callback passed to withCredentialData; it is invoked only when credential data is present.
	 */
	public interface CredentialDataAccessor<T> {
		public T usingCredentialData(CredentialData cd);
	}
}
