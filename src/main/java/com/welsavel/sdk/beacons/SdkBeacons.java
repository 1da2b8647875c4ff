/*
 * Runs a Bluetooth Low Energy beacon feature as a state machine held in featureState, from
 * manifest validation through fetching beacon configuration to opt-in and Bluetooth prompts.
 * onPreExecute checks the manifest, picks real or no-op controller and data store depending on BLE
 * support, and hooks activity lifecycle callbacks. doInBackground then either fetches remote
 * beacon data or loads persisted data, and hands the result to handleFeatureEnabled. State changes
 * can be published to the controller, and prompt requests travel as local broadcasts that
 * optInReceiver hears only while it is registered between an activity resume and pause. Registered
 * listeners get beacon and region events through notifyBeaconEvent and notifyRegionEvent.
 */
package com.welsavel.sdk.beacons;

import android.Manifest.permission;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.welsavel.sdk.ActivityLifecycleCallbackHelper;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.beacons.model.SdkBeacon;
import com.welsavel.sdk.beacons.model.SdkBeaconRegion;
import com.welsavel.sdk.beacons.model.SdkBeaconsController;
import com.welsavel.sdk.beacons.model.SdkBeaconsDataStore;
import com.welsavel.sdk.beacons.model.SdkBeaconsEventListener;
import com.welsavel.sdk.beacons.model.SdkBeaconsOptInListener;
import com.welsavel.sdk.beacons.requests.BeaconDevice;
import com.welsavel.sdk.beacons.requests.Campaign;
import com.welsavel.sdk.beacons.requests.FetchBeaconsRequest;
import com.welsavel.sdk.beacons.requests.FetchedBeacons;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static com.welsavel.sdk.beacons.SdkBeacons.FeatureState.DISABLED;
import static com.welsavel.sdk.beacons.SdkBeacons.FeatureState.FEATURE_ENABLED;
import static com.welsavel.sdk.beacons.SdkBeacons.FeatureState.FETCHING_BEACONS;
import static com.welsavel.sdk.beacons.SdkBeacons.FeatureState.FETCH_BEACONS_ERROR;
import static com.welsavel.sdk.beacons.SdkBeacons.FeatureState.INITIALIZING;
import static com.welsavel.sdk.beacons.SdkBeacons.FeatureState.INVALID_MANIFEST;
import static com.welsavel.sdk.beacons.SdkBeacons.FeatureState.NOT_COMPATIBLE;
import static com.welsavel.sdk.beacons.SdkBeacons.FeatureState.NOT_INITIALIZED;
import static com.welsavel.sdk.beacons.SdkBeacons.FeatureState.OPTED_OUT;
import static com.welsavel.sdk.beacons.SdkBeacons.FeatureState.PROMPT_BT_ON;
import static com.welsavel.sdk.beacons.SdkBeacons.FeatureState.PROMPT_OPT_IN;
import static com.welsavel.sdk.beacons.SdkBeacons.FeatureState.READY;

/**
 * Feature whose background result type is Void, so doInBackground always returns null. If
 * onPreExecute has not run, featureState stays NOT_INITIALIZED and doInBackground skips all work.
 */
public class SdkBeacons extends SdkFeature<Void> {

    public static final String BEACON_LAYOUT_STRING = "m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24";

    /**
     * Request code passed to startActivityForResult in askUserToEnableBluetooth, so the current
     * activity can match the Bluetooth-enable result in its own onActivityResult.
     */
    public static final int REQUEST_ENABLE_BT = 350;
    /**
     * Never null after construction; supplies the string resource ids for manifest error messages
     * and is passed as an extra to the opt-in activity.
     */
    private final BeaconResources resources;
    SdkBeaconsConfig config;
    /**
     * True between handleActivityResumed and handleActivityPaused; atomic because lifecycle
     * callbacks and background work can touch this object from different threads.
     */
    final AtomicBoolean foreground;
    /**
     * A HashSet, so a listener that is equal to one already registered is kept once and notified
     * once per event.
     */
    final Set<SdkBeaconsEventListener> eventListeners = new HashSet<>();
    LocalBroadcastManager localBroadcastManager;
    /**
     * Assigned in onPreExecute; setFeatureState with publish true and most getters dereference it,
     * so onPreExecute must have run before them.
     */
    SdkBeaconsController controller;
    /**
     * Also assigned in onPreExecute and holds the persisted opt-in, enabled flag and beacon data
     * that the public getters delegate to.
     */
    SdkBeaconsDataStore dataStore;
    /**
     * Created at most once and reused, so repeated onPreExecute calls register the same adapter
     * instance.
     */
    ActivityLifecycleCallbackHelper.ActivityLifecycleCallbacksAdapter lifecycleCallbacks;
    SdkBeaconsOptInListener optInListener = null;
    /**
     * Current feature state, starting at NOT_INITIALIZED; read and written by lifecycle callbacks,
     * the broadcast receiver and doInBackground.
     */
    final AtomicReference<FeatureState> featureState = new AtomicReference<>(NOT_INITIALIZED);
    /**
     * Guards register and unregister so each runs once per resume/pause pair even if lifecycle
     * callbacks repeat.
     */
    private boolean receiverRegistered;

    /* package */ final BroadcastReceiver optInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A null intent maps to an empty action, which isNullOrEmpty rejects, so the receiver
            // then does nothing.
            String action = intent != null ? intent.getAction() : "";
            Activity activity = getSdk().getCurrentActivity();
            if (!SdkUtils.isNullOrEmpty(action)) {
                if ("com.welsavel.sdk.beacons.action.OPTIN_USER".equals(action)) {
                    // If there is not a running activity in the foreground,
                    // we should not attempt to display the opt-in prompt.
                    if (activity != null && isFeatureEnabled() && !displayedOptInDialog()) {
                        // Re-checks enabled and not-yet-shown here because the broadcast may
                        // arrive after the user already answered through another path.
                        updateFeatureState(PROMPT_OPT_IN, true);
                    }

                } else if ("com.welsavel.sdk.beacons.action.ENABLE_BT_PROMPT".equals(action) && activity != null) {
                    // Devices without any Bluetooth adapter are never prompted, and neither are
                    // devices whose Bluetooth is already on.
                    if (BluetoothUtils.hasBluetoothAdapter(context) && !BluetoothUtils.isBluetoothEnabled(context)) {
                        updateFeatureState(PROMPT_BT_ON, true);
                    }
                }
            }
        }
    };


    public SdkBeacons() {
        this(new SdkBeaconsConfig(), new BeaconResources());
    }

    public SdkBeacons(final BeaconResources resources) {
        this(new SdkBeaconsConfig(), resources);
    }

    /**
     * A null resources argument is replaced by a default BeaconResources, which getManifestIssues
     * and openOptInDialog rely on.
     */
    public SdkBeacons(final SdkBeaconsConfig config, BeaconResources resources) {
        this.config = config;
        this.foreground = new AtomicBoolean(false);
        this.resources = resources != null ? resources : new BeaconResources();
    }

    /* package */ static SdkBeacons tryGetInstance() {
        try {
            return getInstance();
        } catch (Exception e) {
            WelsavelSdk.getLogger().d("SdkBeacons", "Could not get SdkBeacons since it's not yet declared in the SDK object.");
        }
        return null;
    }

    /**
     * Only verifies that some SdkBeacons is registered with the SDK; it does not check that it is
     * this instance.
     */
    protected static void ensureInstance() {
        SdkBeacons beacons = WelsavelSdk.getSdkFeature(SdkBeacons.class);
        if (beacons == null) {
            throw new IllegalStateException("Must start SDK Beacons Feature with WelsavelSdk.with() first.");
        }
    }

    @Deprecated
    public static SdkBeacons getInstance() {
        ensureInstance();
        return WelsavelSdk.getSdkFeature(SdkBeacons.class);
    }

    /* package */ SdkBeaconsConfig getConfig() {
        return config;
    }

    /* package */ void updateFeatureState(final FeatureState newState) {
        updateFeatureState(newState, false);
    }

    /* package */ void updateFeatureState(final FeatureState newState, boolean publish) {
        setFeatureState(newState, publish, null);
    }

    /* package */ void setFeatureState(FeatureState newState, boolean publish, FetchedBeacons fetchedBeacons) {
        if (newState != null) {
            featureState.set(newState);
            if (publish) {
                controller.onHandleFeatureState(newState, fetchedBeacons);
            }
        }
    }

    /* package */ void notifyBeaconEvent(BeaconDevice beacon, Campaign campaign) {
        // Listeners run in set iteration order on the caller's thread; an exception from one
        // listener stops the loop and reaches the caller.
        for (SdkBeaconsEventListener listener : eventListeners) {
            listener.receiveEvent(beacon, campaign);
        }
    }

    /* package */ void handleFetchedBeacons(FetchedBeacons response) {
        if (response != null) {
            updateFeatureState(FeatureState.BEACONS_FETCHED, true);
            boolean enabled = response.getEnabled() == 1;
            dataStore.setFeatureEnabled(enabled);
            handleFeatureEnabled(enabled, response);
        } else {
            updateFeatureState(FeatureState.FETCH_BEACONS_ERROR, true);
        }

        FetchBeaconsScheduler.scheduleFetch(getContext());
    }

    /* package */ void notifyRegionEvent(final Collection<SdkBeacon> beacons, SdkBeaconRegion region) {
        for (SdkBeaconsEventListener listener : eventListeners) {
            listener.receiveEvent(beacons, region);
        }
    }

    /* package */ void handleFeatureEnabled(boolean beaconsEnabled, FetchedBeacons response) {
        if (beaconsEnabled) {
            // One intent serves both broadcast branches; only its action differs.
            Intent i = new Intent();

            // FEATURE_ENABLED is published with the fetched data before any prompt decision, so
            // the controller has the beacon data first.
            setFeatureState(FEATURE_ENABLED, true, response);

            if (!canStartScanningBeacons()) {
                if (!dataStore.displayedOptInDialog()) {
                    WelsavelSdk.getLogger().d("SdkBeacons", "Prompting user to opt-in for the first time.");
                    i.setAction("com.welsavel.sdk.beacons.action.OPTIN_USER");
                    localBroadcastManager.sendBroadcast(i);
                } else if (!isUserOptedIn()) {
                    WelsavelSdk.getLogger().d("SdkBeacons", "User has decided to opt-out of beacon scanning.");
                }
            } else if (!BluetoothUtils.isBluetoothEnabled(getContext())) {
                WelsavelSdk.getLogger().d("SdkBeacons", "Prompting user to turn on Bluetooth.");
                i.setAction("com.welsavel.sdk.beacons.action.ENABLE_BT_PROMPT");
                localBroadcastManager.sendBroadcast(i);
            } else {
                WelsavelSdk.getLogger().d("SdkBeacons", "User is good to go, starting up scanning if we haven't already done so.");
                updateFeatureState(READY, true);
            }
        } else {
            updateFeatureState(DISABLED, true);
        }
    }

    /**
     * Does nothing when there is no current activity, because startActivityForResult needs an
     * activity to return the result to.
     */
    void askUserToEnableBluetooth() {
        Activity activity = getSdk().getCurrentActivity();
        if (activity != null) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /* package */ SdkBeaconsDataStore getDataStore() {
        return this.dataStore;
    }

    /**
     * Delegates to the controller, which is the no-op implementation on devices without BLE or
     * with an invalid manifest.
     */
    public boolean canStartScanningBeacons() {
        return controller.canStartScanningForBeacons();
    }

    void registerBeaconReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.welsavel.sdk.beacons.action.OPTIN_USER");
            intentFilter.addAction("com.welsavel.sdk.beacons.action.ENABLE_BT_PROMPT");
            localBroadcastManager.registerReceiver(optInReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    public boolean displayedOptInDialog() {
        return dataStore.displayedOptInDialog();
    }

    /**
     * The three skip states come from onPreExecute. Otherwise the remote fetch runs only when data
     * is stale and the device is online; in every other case persisted data decides whether the
     * feature is enabled.
     */
    @Override
    protected Void doInBackground() {
        if (featureState.get() == NOT_COMPATIBLE) {
            // No point in continuing initialization.
            WelsavelSdk.getLogger().d("SdkBeacons", "Skipping background initialization since the device's current hardware does not support BLE.");
        } else if (featureState.get() == INVALID_MANIFEST) {
            WelsavelSdk.getLogger().d("SdkBeacons", "Skipping background initialization since the App's manifest is currently missing required entries for this module.");
        } else if (featureState.get() == NOT_INITIALIZED) {
            WelsavelSdk.getLogger().d("SdkBeacons", "Skipping background initialization due to onPreExecute() not being called by the current WelsaVel SDK instance.");
        } else {
            final boolean beaconDataStale = isDataStale();
            WelsavelSdk.getLogger().d("SdkBeacons", "Is beacon data fresh? " + (!beaconDataStale ? "Yes" : "No"));

            // Not a pure check: when offline it also cancels the scheduled fetch, publishes
            // CONNECTION_ERROR and enables the network receiver, even if the data is still fresh.
            boolean netReady = readyToSendFetchBeaconsRequestImpl(null);
            WelsavelSdk.getLogger().d("SdkBeacons", "Do we have network connectivity? " + (netReady ? "Yes" : "No"));
            if (beaconDataStale && netReady) {
                WelsavelSdk.getLogger().d("SdkBeacons", "Attempting to fetch remote beacon data during initialization....");
                // FETCHING_BEACONS is published before the network call, so startFetchService
                // refuses to start a second fetch meanwhile.
                setFetchingState();
                try {
                    // Returns null when the controller supplies no request, which
                    // handleFetchedBeacons treats as a fetch error.
                    FetchedBeacons response = fetchRemoteBeacons();
                    handleFetchedBeacons(response);

                    WelsavelSdk.getLogger().d("SdkBeacons", "Remote beacon data fetch during initialization completed.");
                } catch (Exception e) {
                    WelsavelSdk.getLogger().e("SdkBeacons", "Caught while trying to initialize beacon data remotely: " + e.getMessage(), e);
                    // On an exception handleFetchedBeacons is never reached, so its scheduling
                    // does not run; the scheduleFetch call below covers this path.
                    setFetchErrorState();
                }

                // Regardless of the outcome, we should always schedule a fetch in the future.
                FetchBeaconsScheduler.scheduleFetch(getContext());

            } else {
                if (!beaconDataStale) {
                    WelsavelSdk.getLogger().d("SdkBeacons", "Beacon data is still fresh. Loading up persisted beacon data from disk...");
                }

                if (!netReady) {
                    WelsavelSdk.getLogger().d("SdkBeacons", "Attempting to load stale beacon data due to lack of network connectivity...");
                }

                // A null result, when nothing is persisted, falls to the disabled branch; as with
                // remote data, only getEnabled() == 1 enables.
                FetchedBeacons beacons = dataStore.loadPersistedBeacons();
                if (beacons != null && beacons.getEnabled() == 1) {
                    WelsavelSdk.getLogger().d("SdkBeacons", "Beacons feature is still enabled after loading persisted data from disk.");
                    dataStore.setFeatureEnabled(true);
                } else {
                    WelsavelSdk.getLogger().d("SdkBeacons", "Beacons feature is still disabled after attempting to load persisted data from disk.");
                    dataStore.setFeatureEnabled(false);
                }

                // Reads the flag back from the data store rather than using the local result, and
                // may pass null beacons through to FEATURE_ENABLED.
                handleFeatureEnabled(dataStore.isFeatureEnabled(), beacons);
            }
        }

        return null;
    }

    /**
     * Safe to call repeatedly; unregisters only if registerBeaconReceiver registered first.
     */
    void unregisterBeaconReceiver() {
        if (receiverRegistered) {
            localBroadcastManager.unregisterReceiver(optInReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Unlike startFetchService, this publishes FETCHING_BEACONS to the controller.
     */
    void setFetchingState() {
        updateFeatureState(FETCHING_BEACONS, true);
    }

    void setFetchErrorState() {
        updateFeatureState(FETCH_BEACONS_ERROR, true);
    }

    /**
     * ensureInstance throws IllegalStateException when the feature is not registered, before the
     * data store is read.
     */
    public BeaconDevice getBeaconDeviceByMajorMinor(int major, int minor) {
        SdkBeacons.ensureInstance();
        return dataStore.getBeaconDeviceByMajorMinor(major, minor);
    }

    public BeaconResources getBeaconResources() {
        return resources;
    }

    public Campaign getCampaignById(int campaignId) {
        SdkBeacons.ensureInstance();
        return dataStore.getCampaignById(campaignId);
    }

    public List<BeaconDevice> getDownloadedBeacons(long timestamp) {
        SdkBeacons.ensureInstance();
        return dataStore.getDownloadedBeacons(timestamp);
    }

    /**
     * Returns null while onPreExecute has not yet created a controller.
     */
    FetchBeaconsRequest getFetchBeaconsRequest() {
        return controller != null ? controller.getFetchBeaconsRequest() : null;
    }

    @Override
    public String getIdentifier() {
        return "com.welsavel.sdk:sdk-android-beacons";
    }

    public long getLastUpdateTime() {
        return dataStore.getLastUpdateTime();
    }

    public SdkBeaconsOptInListener getOptInListener() {
        return optInListener;
    }

    public String getRegionUuid() {
        return dataStore.getRegionUuid();
    }

    @Override
    public String getVersion() {
        return "4.6.5";
    }

    /* package */ boolean isDataStale() {
        int beaconRefreshInMinutes = config.getBeaconRefreshRateInMinutes();
        return System.currentTimeMillis() > TimeUnit.MINUTES.toMillis(beaconRefreshInMinutes) + dataStore.getLastSuccessfulUpdateTime();
    }

    /* package */ void handleActivityResumed() {
        registerBeaconReceiver();
        foreground.set(true);

        if (!BluetoothUtils.isBleSupported(getContext())) {
            WelsavelSdk.getLogger().d("SdkBeacons", "Current device does not support Bluetooth Low Energy, therefore it cannot scan for beacons.");
        } else {

            if (isFeatureEnabled() && !displayedOptInDialog()) {
                updateFeatureState(PROMPT_OPT_IN, true);
            } else if (isDataStale()) {
                startFetchService();
            } else if (canStartScanningBeacons()) {
                if (BluetoothUtils.isBleSupported(getContext())) {
                    // A device with BLE support but no adapter skips the prompt and is published
                    // as READY.
                    if (BluetoothUtils.hasBluetoothAdapter(getContext()) && !BluetoothUtils.isBluetoothEnabled(getContext())) {
                        updateFeatureState(PROMPT_BT_ON, true);
                    } else {
                        updateFeatureState(READY, true);
                    }
                }
            } else {
                updateFeatureState(OPTED_OUT, true);
            }
        }
    }

    public boolean isFeatureEnabled() {
        return dataStore.isFeatureEnabled();
    }

    public boolean isUserOptedIn() {
        return dataStore.isUserOptedIn();
    }

    /* package */ void handleActivityPaused() {
        unregisterBeaconReceiver();
        foreground.set(false);
    }

    /**
     * Refuses to start in the uninitialized, initializing, disabled, unsupported and bad-manifest
     * states, and while a fetch is already marked as running. It sets FETCHING_BEACONS without
     * publishing it, then hands the fetch to FetchBeaconsService.
     */
    void startFetchService() {
        if (featureState.get() != NOT_INITIALIZED
                && featureState.get() != INITIALIZING
                && featureState.get() != DISABLED
                && featureState.get() != NOT_COMPATIBLE
                && featureState.get() != INVALID_MANIFEST
                && featureState.get() != FETCHING_BEACONS) {
            featureState.set(FETCHING_BEACONS);
            getContext().startService(new Intent(getContext(), FetchBeaconsService.class));
        }
    }

    /* package */ FetchedBeacons fetchRemoteBeacons() throws Exception {
        FetchedBeacons response = null;
        FetchBeaconsRequest fetchBeaconsRequest = getFetchBeaconsRequest();
        if (fetchBeaconsRequest != null) {
            response = fetchBeaconsRequest.getResponse();
        }

        return response;
    }

    /* package */ ArrayList<String> getManifestIssues() {
        ArrayList<String> manifestIssues = new ArrayList<>();
        final Resources res = getContext().getResources();
        final Context ctx = getContext();

        if (SdkUtils.checkPermission(ctx, permission.BLUETOOTH) == false) {
            String packageError = res.getString(resources.getStringResIdPermissionEntryMissing(), permission.BLUETOOTH);
            manifestIssues.add(packageError);
        } else {
            WelsavelSdk.getLogger().d("SdkBeacons", "App Manifest has declared required permission %s", permission.BLUETOOTH);
        }

        if (SdkUtils.checkPermission(ctx, permission.BLUETOOTH_ADMIN) == false) {
            String packageError = res.getString(resources.getStringResIdPermissionEntryMissing(), permission.BLUETOOTH_ADMIN);
            manifestIssues.add(packageError);
        } else {
            WelsavelSdk.getLogger().d("SdkBeacons", "App Manifest has declared required permission %s", permission.BLUETOOTH_ADMIN);
        }

        if (SdkUtils.checkPermission(ctx, permission.INTERNET) == false) {
            String packageError = res.getString(resources.getStringResIdPermissionEntryMissing(), permission.INTERNET);
            manifestIssues.add(packageError);
        } else {
            WelsavelSdk.getLogger().d("SdkBeacons", "App Manifest has declared required permission %s", permission.INTERNET);
        }

        if (SdkUtils.checkPermission(ctx, permission.ACCESS_NETWORK_STATE) == false) {
            String packageError = res.getString(resources.getStringResIdPermissionEntryMissing(), permission.ACCESS_NETWORK_STATE);
            manifestIssues.add(packageError);
        } else {
            WelsavelSdk.getLogger().d("SdkBeacons", "App Manifest has declared required permission %s", permission.ACCESS_NETWORK_STATE);
        }

        if (SdkUtils.checkPermission(ctx, permission.RECEIVE_BOOT_COMPLETED) == false) {
            String packageError = res.getString(resources.getStringResIdPermissionEntryMissing(), permission.RECEIVE_BOOT_COMPLETED);
            manifestIssues.add(packageError);
        } else {
            WelsavelSdk.getLogger().d("SdkBeacons", "App Manifest has declared required permission %s", permission.RECEIVE_BOOT_COMPLETED);
        }

        if (SdkUtils.checkServiceMatchDefaultOnly(ctx, new Intent(ctx, FetchBeaconsService.class)) == false) {
            String packageError = res.getString(resources.getStringResIdPermissionEntryMissing(), FetchBeaconsService.class.getCanonicalName());
            manifestIssues.add(packageError);
        } else {
            WelsavelSdk.getLogger().d("SdkBeacons", "App has valid manifest entry for FetchBeaconsService.");
        }

        // GET_DISABLED_COMPONENTS makes the network receiver count as declared even while
        // disabled, which matters because it is enabled only at runtime when connectivity is lost.
        final int BROADCAST_RECEIVER_FLAGS = PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_INTENT_FILTERS;

        // The check matches the receiver together with the connectivity-change action, so a
        // receiver declared without that intent filter is reported.
        final Intent NET_CHANGE_RECEIVER_INTENT = new Intent(ctx, BeaconsNetStatReceiver.class);
        NET_CHANGE_RECEIVER_INTENT.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (SdkUtils.checkReceiver(ctx, NET_CHANGE_RECEIVER_INTENT, BROADCAST_RECEIVER_FLAGS) == false) {
            String packageError = res.getString(resources.getStringResIdReceiverEntryMissingWithIntentFilter(), BeaconsNetStatReceiver.class.getCanonicalName(),
                    res.getString(resources.getStringResIdServiceEntryIntentFilterAction(), ConnectivityManager.CONNECTIVITY_ACTION));
            manifestIssues.add(packageError);
        } else {
            WelsavelSdk.getLogger().d("SdkBeacons", "App has valid manifest entry for BeaconsNetStatReceiver with the following Action: android.net.conn.CONNECTIVITY_CHANGE");
        }

        // This intent carries no action, so only the receiver's declaration itself is checked.
        final Intent FETCH_SCHEDULE_CHANGED_INTENT = new Intent(ctx, FetchBeaconsScheduler.class);
        if (SdkUtils.checkReceiverMatchDefaultOnly(ctx, FETCH_SCHEDULE_CHANGED_INTENT) == false) {
            final String packageError = res.getString(resources.getStringResIdReceiverEntryMissing(), FetchBeaconsScheduler.class.getCanonicalName());

            manifestIssues.add(packageError);
        } else {
            WelsavelSdk.getLogger().d("SdkBeacons", "App has valid manifest entry for FetchBeaconsScheduler.");
        }

        // As with the network receiver, the boot receiver must be declared with the BOOT_COMPLETED
        // action to pass.
        final Intent BOOT_COMPLETED_RECEIVER_INTENT = new Intent(ctx, SdkBeaconsBootReceiver.class);
        BOOT_COMPLETED_RECEIVER_INTENT.setAction(Intent.ACTION_BOOT_COMPLETED);
        if (SdkUtils.checkReceiverMatchDefaultOnly(ctx, BOOT_COMPLETED_RECEIVER_INTENT) == false) {
            String packageError = res.getString(resources.getStringResIdReceiverEntryMissingWithIntentFilter(), SdkBeaconsBootReceiver.class.getCanonicalName(),
                    res.getString(resources.getStringResIdServiceEntryIntentFilterAction(), Intent.ACTION_BOOT_COMPLETED));
            manifestIssues.add(packageError);
        } else {
            WelsavelSdk.getLogger().d("SdkBeacons", "App has valid manifest entry for SdkBeaconsBootReceiver with the following Action: android.intent.action.BOOT_COMPLETED");
        }

        return manifestIssues;
    }

    public boolean managerRanOnce() {
        return dataStore.managerRanOnce();
    }

    /**
     * Returns true only for a complete manifest, including devices without BLE; those end in
     * NOT_COMPATIBLE, which doInBackground then skips. A controller or data store that is already
     * set is kept; the states set here are not published to the controller.
     */
    @Override
    protected boolean onPreExecute() {
        boolean shouldContinueInitialization = false;

        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());

        //check for manifest entries and set featureState if something missing...
        ArrayList<String> manifestIssues = getManifestIssues();
        if (manifestIssues.size() == 0) {
            boolean supportsBle = BluetoothUtils.isBleSupported(getContext());

            if (controller == null) {
                // Non-BLE devices get the no-op controller and data store, so later calls on them
                // run without real scanning.
                controller = supportsBle ? new DefaultBeaconsController(getSdk()) : new NoOpBeaconsController(getSdk());
            }

            if (dataStore == null) {
                dataStore = supportsBle ? new DefaultBeaconsDataStore() : new NoOpBeaconsDataStore(getSdk());
            }


            if (!supportsBle) {
                WelsavelSdk.getLogger().d("SdkBeacons", "Current device does not support BLE beacons, thus it will not initialize in the background. Note that this state WILL NOT prevent SDK initialization from succeeding.");
                updateFeatureState(NOT_COMPATIBLE);
            } else {
                updateFeatureState(FeatureState.INITIALIZING);
            }

            if (null == lifecycleCallbacks) {
                lifecycleCallbacks = new ActivityLifecycleCallbackHelper.ActivityLifecycleCallbacksAdapter() {
                    @Override
                    public void onActivityPaused(Activity activity) {
                        handleActivityPaused();
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        handleActivityResumed();
                    }
                };
            }

            // Runs on every successful onPreExecute, so resume and pause events start driving
            // handleActivityResumed and handleActivityPaused from here on.
            getSdk().getActivityLifecycleCallbackHelper().registerActivityCallbacks(lifecycleCallbacks);

            // Injection happens after the state is set, so both collaborators start with
            // featureState at INITIALIZING or NOT_COMPATIBLE.
            dataStore.injectSdkFeatureDependency(this);
            controller.injectSdkFeatureDependency(this);

            shouldContinueInitialization = true;
        } else {
            // An invalid manifest always replaces any existing collaborators with no-op ones, so
            // later getters still have objects to call.
            controller = new NoOpBeaconsController(getSdk());
            dataStore = new NoOpBeaconsDataStore(getSdk());
            updateFeatureState(INVALID_MANIFEST);

            // Logs or throws depending on SdkUtils, so callers may receive an
            // IllegalStateException listing every issue.
            SdkUtils.logOrThrowIllegalStateException("SdkBeacons",
                    "You must address the following manifest issues in order to use Beacons: \n" +
                            TextUtils.join("\n", manifestIssues));
        }

        return shouldContinueInitialization;
    }

    /* package */ void openOptInDialog() {
        SdkBeaconsOptInListener listener = getOptInListener();
        if (listener != null) {
            listener.displayOptInPrompt(dataStore.getOptInTitle(),
                    dataStore.getOptInMessage(),
                    dataStore.getOptInUrl(),
                    new SdkBeaconsOptInListener.SdkBeaconsOptInDecision() {
                        @Override
                        public void accept() {
                            updateOptinPreference(true);
                        }

                        @Override
                        public void decline() {
                            updateOptinPreference(false);
                        }
                    });
        } else {
            // no listener registered.
            try {
                Intent optInDialog = new Intent();
                String classLoc = config.getBeaconOptInActivityClass();
                if (SdkUtils.isNullOrEmpty(classLoc)) {
                    classLoc = "com.welsavel.sdk.beacons.ui.OptInActivity";
                }
                optInDialog.setClassName(getContext(),
                        classLoc);
                optInDialog.putExtra("extra_ui_config", config.getOptInUiConfig());
                optInDialog.putExtra("extra_beacon_optin_message", dataStore.getOptInMessage());
                optInDialog.putExtra("extra_learn_more_url", dataStore.getOptInUrl());
                optInDialog.putExtra("extra_beacon_resources", resources);
                // NEW_TASK is required because getContext() may not be an Activity; SINGLE_TOP
                // stops a second copy from stacking when the dialog is already on top.
                optInDialog.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(optInDialog);
            } catch (ActivityNotFoundException e) {
                WelsavelSdk.getLogger().w("SdkBeacons", "Could not open Opt-in Dialog Activity.", e);
            }
        }
    }

    /**
     * Determine if it's okay to start the Beacons Fetch service.
     * It would be okay to start the service if there is currently a network connection.
     * Otherwise, the scheduled fetch is cancelled and a broadcast receiver
     * that responds to connectivity changes is enabled.
     */
    boolean readyToSendFetchBeaconsRequestImpl(Intent intent) {
        // CONNECTION_ERROR is published so the controller learns the fetch cannot run, and the
        // network receiver is enabled to retry once connectivity returns.
        boolean possible = SdkUtils.isOnline(getContext());
        if (!possible) {
            FetchBeaconsScheduler.cancelFetch(getContext());
            updateFeatureState(FeatureState.CONNECTION_ERROR, true);
            BeaconsNetStatReceiver.enableReceiver(getContext());
            WelsavelSdk.getLogger().d("SdkBeacons", "Enabling our Network Status receiver since we have no connectivity.");
        }

        return possible;
    }

    /**
     * Adding a listener equal to one already registered has no effect because the set keeps a
     * single copy.
     */
    public void registerBeaconEventListener(SdkBeaconsEventListener listener) {
        eventListeners.add(listener);
    }

    public void setOptInListener(SdkBeaconsOptInListener listener) {
        this.optInListener = listener;
    }

    /**
     * Removes entries matching by equals through the iterator, which avoids a
     * ConcurrentModificationException while removing during the loop.
     */
    public void unregisterBeaconEventListener(SdkBeaconsEventListener listener) {
        Iterator<SdkBeaconsEventListener> listenerIterator = eventListeners.iterator();
        while (listenerIterator.hasNext()) {
            SdkBeaconsEventListener l = listenerIterator.next();
            if (l != null && l.equals(listener)) {
                listenerIterator.remove();
            }
        }
    }

    /**
     * Ignored on devices without BLE. Otherwise the choice is persisted and the dialog is marked
     * as shown, so neither the receiver nor handleActivityResumed prompts again. Then declining
     * publishes OPTED_OUT, stale data starts a fetch, and Bluetooth already on publishes READY; if
     * Bluetooth is off nothing is published.
     */
    public void updateOptinPreference(final boolean optedIn) {
        if (featureState.get() == NOT_COMPATIBLE) {
            WelsavelSdk.getLogger().d("SdkBeacons", "Current device does not support Bluetooth Low Energy, therefore it cannot update the user's Opt-In preference.");
        } else {

            if (optedIn) {
                dataStore.optInUser();
            } else {
                dataStore.optOutUser();
            }

            // Called after both accept and decline, so either answer counts as the dialog having
            // been shown.
            dataStore.displayOptInDialogOnce();

            if (!dataStore.isUserOptedIn()) {
                updateFeatureState(OPTED_OUT, true);
            } else if (isDataStale()) {
                startFetchService();
            } else if (BluetoothUtils.hasBluetoothAdapter(getContext()) && BluetoothUtils.isBluetoothEnabled(getContext())) {
                updateFeatureState(READY, true);
            }
        }
    }

    /**
     * States stored in featureState; INVALID_MANIFEST, INITIALIZING and NOT_COMPATIBLE are set
     * without being published, while the rest are mostly published to the controller when set.
     */
    public enum FeatureState {
        NOT_INITIALIZED,
        INVALID_MANIFEST,
        INITIALIZING,
        DISABLED,
        NOT_COMPATIBLE,
        FETCHING_BEACONS,
        BEACONS_FETCHED,
        CONNECTION_ERROR,
        FETCH_BEACONS_ERROR,
        FEATURE_ENABLED,
        PROMPT_OPT_IN,
        OPTED_OUT,
        PROMPT_BT_ON,
        READY
    }
}
