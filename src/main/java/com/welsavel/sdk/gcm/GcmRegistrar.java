package com.welsavel.sdk.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welsavel.sdk.ActivityLifecycleCallbackHelper;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.concurrent.SdkPriorityAsyncTask;
import com.welsavel.sdk.gcm.deviceprofile.DeviceProfileCallback;
import com.welsavel.sdk.utility.SdkUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * SDK Feature for managing GCM registration/unregistration. Registration and unregistration are run on separate
 * background threads.  If you have other code that relies on a valid GCM registration, or without an invalid
 * registration, use the GcmState callbacks to ensure your code is synced up with this process.
 * <p/>
 * By default, this class will handle saving the device profile to the Welsavel server. However, if this needs to
 * be handled client side by the client application, a replacement can be provided via the registrationListener
 * parameter in the constructor.
 */
public class GcmRegistrar extends SdkFeature<Void> {
    public static final String DEFAULT_INTENT_SERVICE_CLASS_NAME = ".GcmIntentService";

    /**
     * Shared by all tasks; adds 0 to 999 ms of jitter to the first retry delay of each
     * RegistrationTask.
     */
    private static final Random random = new Random();

    GcmPrefs prefs;

    SdkPushCacheController pushCacheController;

    /**
     * Set when a Play services error dialog is shown or availability fails. The activity callbacks
     * and onActivityResult clear it after retrying registration.
     */
    final AtomicBoolean resolvingGooglePlayError = new AtomicBoolean(false);

    /**
     * Lets hasFeatureDependencies start only one asynchronous RegistrationTask at a time;
     * onRegistrationResult clears it.
     */
    final AtomicBoolean registering = new AtomicBoolean(false);

    /**
     * Same guard for startUnregistration; cleared on the unregister result.
     */
    final AtomicBoolean unregistering = new AtomicBoolean(false);

    /**
     * A HashSet, so adding the same listener twice still notifies it once.
     */
    final Set<GcmStateListener> gcmStateListeners = new HashSet<GcmStateListener>();

    GcmRegistrationListener registrationListener;

    DeviceProfileCallback registrationCallback;

    String[] senderIds;

    /**
     * Starts at INITIALIZING. getAndSet in updateState hands each listener the exact state being
     * replaced.
     */
    final AtomicReference<GcmState> currentState;

    /**
     * Initializes a new GcmRegistrar instance with a custom GCM registration listener.
     *
     * @param registrationListener A custom {@link GcmRegistrationListener} (used to replace the {@link
     *                             DefaultGcmRegistrationListener}).
     * @param registrationCallback Optional callback notified after the registration ID is sent to or removed from
     *                             the server.
     * @param senderIds            The sender IDs passed into the {@code GoogleCloudMessaging.register(String...)}
     *                             method.
     * @throws IllegalArgumentException If there are no senderIds provided.
     */
    public GcmRegistrar(GcmRegistrationListener registrationListener,
                        DeviceProfileCallback registrationCallback,
                        String... senderIds) {
        // A null listener falls back to the default, so RegistrationTask always has one to call.
        if (registrationListener != null)
            this.registrationListener = registrationListener;
        else {
            this.registrationListener = new DefaultGcmRegistrationListener();
        }

        this.registrationCallback = registrationCallback;

        this.senderIds = senderIds;

        this.currentState = new AtomicReference<GcmState>(GcmState.INITIALIZING);

        // Checked after the fields are assigned; a null or empty array is rejected.
        if (senderIds == null || senderIds.length == 0)
            throw new IllegalArgumentException("GcmRegistrar can only we used with valid Sender ID's.");
    }

    public GcmRegistrar(GcmRegistrationListener registrationListener, String... senderIds) {
        this(registrationListener, null, senderIds);
    }

    /**
     * Passing only a callback selects the default listener.
     */
    public GcmRegistrar(DeviceProfileCallback registrationCallback, String... senderIds) {
        this(new DefaultGcmRegistrationListener(), registrationCallback, senderIds);
    }

    /**
     * Initializes a new GcmRegistrar instance with the default DefaultGcmRegistrationListener.
     *
     * @param senderIds (REQUIRED): The projectNumber (sender ID, server API key for an Android application) from API
     *                  Console. This number is used to register for push notifications.
     * @throws IllegalArgumentException If there are no senderIds provided.
     */
    public GcmRegistrar(String... senderIds) {
        this(new DefaultGcmRegistrationListener(), null, senderIds);
    }

    /**
     * Checks that a set of receivers would receive a given action.
     *
     * @param permittedReceivers Set of permitted receiver class names.
     * @param action             Action whose receivers will be verified.
     */
    private void verifyReceivers(Set<String> permittedReceivers, String action) {
        // Resolves only this package's receivers for the action. Each one must be in the permitted
        // set, which checkManifest builds from receivers guarded by the SEND permission.
        PackageManager pm = getContext().getPackageManager();
        String packageName = getContext().getPackageName();
        Intent probe = new Intent(action);
        probe.setPackage(packageName);
        List<ResolveInfo> allReceivers = pm.queryBroadcastReceivers(probe, PackageManager.GET_INTENT_FILTERS);

        // With no receivers there is nothing to compare, so the method stops after reporting.
        if (allReceivers.isEmpty()) {
            SdkUtils.logOrThrowIllegalStateException("GcmRegistrar", "No receivers for action " + action);
            return;
        }
        if (WelsavelSdk.getLogger().isLoggable("GcmRegistrar", Log.VERBOSE)) {
            WelsavelSdk.getLogger().v("GcmRegistrar",
                    "Found " + allReceivers.size() + " receivers for action " + action);
        }

        // Each receiver outside the permitted set is reported separately.
        for (ResolveInfo receiver : allReceivers) {
            String className = receiver.activityInfo.name;
            if (!permittedReceivers.contains(className)) {
                SdkUtils.logOrThrowIllegalStateException("GcmRegistrar", "Receiver " + className
                        + " is not set with permission " + "com.google.android.c2dm.permission.SEND");
            }
        }
    }

    /**
     * Checks if this device has Google Play Services supported. If Google Play Services is unavailable or unsupported,
     * this method will attempt to prompt the user to install Play services on the device.
     *
     * @param activity Current activity.
     * @return True if the device is supported by Google Play Services, otherwise false.
     */
    private boolean checkPlayServices(Activity activity) {
        // Request code 9000 must match the one onActivityResult checks. The flag is set only when
        // a dialog is shown; the unrecoverable case just logs.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.showErrorDialogFragment(resultCode, activity, 9000);
                resolvingGooglePlayError.set(true);
            } else {
                WelsavelSdk.getLogger().i("GcmRegistrar", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * This method does nothing.
     */
    protected static void ensureInstance() {
    }

    /**
     * Gets the current instance of the GCM registrar from the default SDK instance.
     *
     * @return A GCM registrar instance.
     */
    public static GcmRegistrar getInstance() {
        ensureInstance();
        return WelsavelSdk.getSdkFeature(GcmRegistrar.class);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
     *
     * @param registrationId Registration ID for the app.
     * @return The old registration ID, if it exists, otherwise an empty string.
     */
    String storeRegistrationId(String registrationId) {
        // Returns the previous ID, or "" if none was saved.
        return prefs.saveRegistrationId(registrationId);
    }

    /**
     * If we have no saved {@code registrationId} in the {@link android.content.SharedPreferences} then it runs the
     * {@link com.welsavel.sdk.gcm.GcmRegistrar.RegistrationTask}, otherwise it reports the registered state.
     */
    synchronized void hasFeatureDependencies() {
        // The method is synchronized and the flag uses compareAndSet, so repeat calls while a task
        // is pending do nothing and leave the state alone. getRegistrationId may clear an expired
        // or version-stale ID, which leads straight to re-registration here.
        ensureInstance();
        String registrationId = getRegistrationId();
        if (SdkUtils.isNullOrEmpty(registrationId)) {
            if (registering.compareAndSet(false, true)) {
                updateState(GcmState.REGISTERING);
                RegistrationTask task = new RegistrationTask(this);
                task.execute(senderIds);
            }
        } else {
            WelsavelSdk.getLogger().d("GcmRegistrar", "Existing GCM registration ID: " + registrationId);
            updateState(GcmState.REGISTERED);
        }
    }

    /**
     * Listeners run on the thread that changes the state. That can be a background thread
     * (doInBackground) or the main thread (onPostExecute). Null entries are skipped.
     */
    void updateState(GcmState newState) {
        GcmState oldState = currentState.getAndSet(newState);
        for (GcmStateListener l : gcmStateListeners) {
            if (l != null) {
                l.onGcmStateChanged(getContext(), oldState, newState);
            }
        }
    }

    /**
     * A null or empty ID means registration failed. The unregister path reports UNREGISTERED
     * whatever ID the task returned.
     */
    void onRegistrationResult(String registrationId, boolean isRegistering) {
        if (isRegistering) {
            registering.set(false);
            updateState(SdkUtils.isNullOrEmpty(registrationId) ? GcmState.REGISTRATION_ERROR : GcmState.REGISTERED);
        } else {
            if (unregistering.get()) {
                unregistering.set(false);
            }
            updateState(GcmState.UNREGISTERED);
        }
    }

    /**
     * Blocks the caller until the task's result is available; doInBackground calls it from the
     * feature's worker thread.
     */
    String registerBlocking() throws InterruptedException, ExecutionException {
        RegistrationTask task = new RegistrationTask(this);
        return task.execute(senderIds).get();
    }

    /**
     * Looks up the current registration ID and, if there is one, starts the unregistration task. Otherwise the
     * registrar reports that it is not registered to GCM.
     */
    void startUnregistration() {
        // The ID passed to the task is ignored in unregister mode. performRequest reads it again
        // from prefs.
        ensureInstance();
        String registrationId = getRegistrationId();
        if (!SdkUtils.isNullOrEmpty(registrationId)) {
            if (unregistering.compareAndSet(false, true)) {
                updateState(GcmState.UNREGISTERING);
                RegistrationTask task = new RegistrationTask(this).setRegisterMode(false);
                task.execute(registrationId);
            }
        } else {
            WelsavelSdk.getLogger().d("GcmRegistrar", "Not currently registered to GCM");
            updateState(GcmState.UNREGISTERED);
        }
    }

    /**
     * Validates that this class is being used in an Android device with API level 8+.
     */
    public void checkDevice() {
        // Reported through SdkUtils.logOrThrowUnsupportedOperationException rather than always
        // thrown.
        int version = Build.VERSION.SDK_INT;
        if (version < 8) {
            SdkUtils.logOrThrowUnsupportedOperationException("GcmRegistrar", "Device must be at least API Level 8" + " (instead of " + version + ")");
        }
    }

    /**
     * Validates that this class is being used with the proper manifest file permissions.
     */
    public void checkManifest() {
        // Three manifest checks run in order. First, the app must define
        // "<package>.permission.C2D_MESSAGE", e.g. "com.example.app.permission.C2D_MESSAGE".
        // Second, at least one receiver must require the SEND permission. Third, every receiver
        // for RECEIVE must be one of those.
        PackageManager packageManager = getContext().getPackageManager();
        String packageName = getContext().getPackageName();
        // Check that the application defines its C2D_MESSAGE permission
        String permissionName = packageName + ".permission.C2D_MESSAGE";
        try {
            packageManager.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            SdkUtils.logOrThrowUnsupportedOperationException("GcmRegistrar", "Application does not define permission " + permissionName);
        }

        // Check this application's receivers for BroadcastReceiver permission
        PackageInfo receiversInfo = null;
        try {
            receiversInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            SdkUtils.logOrThrowIllegalStateException("GcmRegistrar", "Could not get receivers for package " + packageName);
        }

        // receiversInfo is still null only when the lookup failed without throwing; the receiver
        // checks are then skipped.
        if (receiversInfo != null) {
            ActivityInfo[] receivers = receiversInfo.receivers;
            if (receivers == null || receivers.length == 0) {
                SdkUtils.logOrThrowIllegalStateException("GcmRegistrar", "No receiver for package " + packageName);
            } else {
                if (WelsavelSdk.getLogger().isLoggable("GcmRegistrar", Log.VERBOSE)) {
                    WelsavelSdk.getLogger().v("GcmRegistrar", "number of receivers for " + packageName + ": " + receivers.length);
                }
                Set<String> allowedReceivers = new HashSet<String>();

                for (ActivityInfo receiver : receivers) {
                    // receiver.permission is the permission a sender must hold to reach that
                    // receiver.
                    if ("com.google.android.c2dm.permission.SEND".equals(receiver.permission)) {
                        allowedReceivers.add(receiver.name);
                    }
                }

                if (allowedReceivers.isEmpty()) {
                    SdkUtils.logOrThrowIllegalStateException("GcmRegistrar", "No receiver allowed to receive " + "com.google.android.c2dm.permission.SEND");
                } else {
                    verifyReceivers(allowedReceivers, "com.google.android.c2dm.intent.RECEIVE");
                }
            }
        }
    }

    /**
     * Clear the current registration ID from the {@link android.content.SharedPreferences}.
     *
     * @see com.welsavel.sdk.gcm.GcmRegistrar#startUnregistration()
     */
    public String clearRegistrationId() {
        // Returns the previous ID. Clearing saves "" and also refreshes the stored app version and
        // expiry.
        ensureInstance();
        return prefs.clearRegistrationId();
    }

    @Override
    protected Void doInBackground() {
        // Registers synchronously on the feature's worker thread. If an asynchronous task already
        // holds the registering flag, nothing happens and the state stays as is.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS) {
            String registrationId = getRegistrationId();
            if (SdkUtils.isNullOrEmpty(registrationId)) {
                if (registering.compareAndSet(false, true)) {
                    try {
                        updateState(GcmState.REGISTERING);
                        registrationId = registerBlocking();
                    } catch (Exception e) {
                        // On failure registrationId keeps its empty or null value, so
                        // onRegistrationResult reports REGISTRATION_ERROR.
                        WelsavelSdk.getLogger().e("GcmRegistrar", "Caught while trying to register for GCM in the background: " + e.getMessage(), e);
                    }
                    onRegistrationResult(registrationId, true);
                }
            } else {
                WelsavelSdk.getLogger().d("GcmRegistrar", "Existing GCM registration ID: " + registrationId);
                updateState(GcmState.REGISTERED);
            }
        } else {
            // There is no activity here to show a dialog. The flag makes the next resumed
            // activity, once Play services is available, retry registration.
            updateState(GcmState.GOOGLE_PLAY_SERVICES_ERROR);
            resolvingGooglePlayError.set(true);
        }
        return null;
    }

    /**
     * Gets the current state of the GCM registrar.
     *
     * @return The current {@link GcmState}.
     */
    public synchronized GcmState getCurrentGcmState() {
        return this.currentState.get();
    }

    @Override
    public String getIdentifier() {
        return "com.welsavel.sdk:sdk-android-gcm";
    }

    public SdkPushCacheController getPushCacheController() {
        return pushCacheController;
    }

    /**
     * Reading can clear the stored ID when the app version changed or the ID expired; "" means not
     * registered.
     */
    public String getRegistrationId() {
        ensureInstance();
        return prefs.getRegistrationId();
    }

    @Override
    public String getVersion() {
        return "4.6.5";
    }

    /**
     * Returns a value indicating whether a resolution to a GooglePlayError is in progress.
     *
     * @return true if a resolution is in progress, otherwise false.
     */
    public synchronized boolean isResolvingGooglePlayError() {
        return resolvingGooglePlayError.get();
    }

    /**
     * The host activity must forward its results here. 9000 matches the request code used in
     * checkPlayServices. The flag is cleared whatever the result, and only RESULT_OK retries.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9000) {
            // this is resolving the GP Services error
            resolvingGooglePlayError.set(false);
            if (resultCode == Activity.RESULT_OK) {
                // call this again to ensure all dependencies are met
                hasFeatureDependencies();
            }
        }
    }

    @Override
    public boolean onPreExecute() {
        // Created lazily so a controller set earlier through setPushCacheController is kept. prefs
        // must exist before any registration ID is read.
        if (prefs == null)
            prefs = new GcmPrefs(getContext());

        if (pushCacheController == null)
            pushCacheController = new SdkPushCacheController(getContext());

        // Both checks run before any activity callback can start registration.
        checkDevice();
        checkManifest();

        // Runs on every activity creation and resume; the registering flag stops duplicate tasks.
        getSdk().getActivityLifecycleCallbackHelper().registerActivityCallbacks(new ActivityLifecycleCallbackHelper.ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                if (checkPlayServices(activity)) {
                    // Validates the required dependencies and runs the registration AsyncTask
                    hasFeatureDependencies();
                } else {
                    resolvingGooglePlayError.set(true);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                // Retries only after an earlier Play services error, then clears the flag.
                if (checkPlayServices(activity)) {
                    if (resolvingGooglePlayError.get()) {
                        hasFeatureDependencies();
                        resolvingGooglePlayError.set(false);
                    }
                }
            }
        });

        return true;
    }

    /**
     * Starts the process to register to the Welsavel server.
     * <p/>
     * <b>NOTE:</b> This method is run on it's own worker thread and can be called from anywhere. However any dependent
     * code which requires a valid GCM registration ID must be performed after calling this method. To sync up any
     * processes, use the {@link com.welsavel.sdk.gcm.GcmRegistrar.GcmStateListener} interface.
     */
    public void register() {
        // Returns at once; the result arrives through GcmStateListener callbacks.
        hasFeatureDependencies();
    }

    /**
     * Add a {@link com.welsavel.sdk.gcm.GcmRegistrar.GcmStateListener} to listen for state changes in the GCM
     * Registrar.
     *
     * @param listener A GcmStateListener instance.
     */
    public void registerGcmStateListener(GcmStateListener listener) {
        // Adding a listener that is already present has no effect.
        gcmStateListeners.add(listener);
    }

    public void setPushCacheController(SdkPushCacheController pushCacheController) {
        this.pushCacheController = pushCacheController;
    }

    /**
     * Starts the process to unregister GCM by running the {@code RegistrationTask.}
     * <p/>
     * <b>NOTE:</b> This method is run on it's own worker thread and can be called from anywhere. However any dependent
     * code which requires a valid GCM registration ID must be performed after calling this method. To sync up any
     * processes, use the {@link com.welsavel.sdk.gcm.GcmRegistrar.GcmStateListener} interface.
     */
    public void unregister() {
        startUnregistration();
    }

    /**
     * Remove a {@link com.welsavel.sdk.gcm.GcmRegistrar.GcmStateListener} from the GCM Registrar.
     *
     * @param listener A GcmStateListener instance.
     */
    public void unregisterGcmStateListener(GcmStateListener listener) {
        gcmStateListeners.remove(listener);
    }

    /**
     * Represents the current state of the GCM instance in the {@code GcmRegistrar}.
     */
    public static enum GcmState {
        /**
         * Only the first listener call can report INITIALIZING as oldState; no code sets it again.
         */
        INITIALIZING,
        GOOGLE_PLAY_SERVICES_ERROR,
        REGISTERING,
        REGISTERED,
        REGISTRATION_ERROR,
        UNREGISTERING,
        UNREGISTERED
    }

    /**
     * An interface which can be registered to listen to the state of the Gcm Registrar.
     */
    public interface GcmStateListener {
        /**
         * When the GCM state is changed, for example from unregistered to registering, this listener callback method
         * will be called.
         *
         * @param context  Current context
         * @param oldState The GCM state changed from
         * @param newState The GCM state changed to
         */
        void onGcmStateChanged(Context context, GcmState oldState, GcmState newState);
    }

    /**
     * Simple structure that contains the {@link android.os.AsyncTask} logic to register and unregister GCM.
     */
    static class RegistrationTask extends SdkPriorityAsyncTask<String, Void, String> {

        protected GcmRegistrar registrar;

        protected int maxAttempts;

        protected int initialBackoff;

        private boolean registerMode;

        /**
         * Defaults of 5 attempts and a 2000 ms first delay, which clampRetryPolicy also uses as
         * caps.
         */
        RegistrationTask(GcmRegistrar registrar) {
            this.registrar = registrar;
            maxAttempts = 5;
            initialBackoff = 2000;
            this.registerMode = true;
        }

        RegistrationTask setRegisterMode(boolean registerMode) {
            this.registerMode = registerMode;
            return this;
        }

        /**
         * In register mode params are sender IDs. In unregister mode params are ignored and the
         * stored ID is used, which may be "" if it has just expired.
         */
        protected String performRequest(String... params) {
            String output;
            if (registerMode) {
                output = registerWithServer(params);
            } else {
                output = registrar.getRegistrationId();
                unregisterFromServer(output);
            }
            return output;
        }

        /**
         * Caps the retry policy at 2000 ms and 5 attempts; lower values are kept.
         */
        void clampRetryPolicy() {
            initialBackoff = Math.min(initialBackoff, 2000);
            maxAttempts = Math.min(maxAttempts, 5);
        }

        /**
         * GCM unregister runs first, then the local ID is cleared, then the listener runs. An
         * IOException from gcm.unregister keeps the local ID; one from the listener comes after it
         * is already cleared.
         */
        void unregisterFromServer(String regId) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(registrar.getContext());
            try {
                WelsavelSdk.getLogger().d("GcmRegistrar", "Attempting to remove registration id from the server.");
                gcm.unregister();
                registrar.clearRegistrationId();

                if (this.registrar.registrationListener != null) {
                    this.registrar.registrationListener.unregisterRegIdFromServer(this.registrar.getSdk(), regId);

                    if (this.registrar.registrationCallback != null) {
                        this.registrar.registrationCallback.onSuccess();
                    }
                }

                WelsavelSdk.getLogger().d("GcmRegistrar", "Registration id removed successfully.");
            } catch (IOException e) {
                WelsavelSdk.getLogger().e("GcmRegistrar", "There was an issue unregistering this registration id from the server. It will get a \"" +
                        "NotRegistered\" error from GCM when using it again and should remove it there.", e);
            }
        }

        /**
         * Example delays with the defaults: a jitter of 500 gives sleeps of 2500, 5000, 10000 and
         * 20000 ms between 5 attempts. No sleep follows the last attempt.
         */
        String registerWithServer(String... senderIds) {
            String senderIdList = "N/A";
            if (senderIds != null && senderIds.length > 0)
                senderIdList = TextUtils.join(", ", senderIds);

            WelsavelSdk.getLogger().i("GcmRegistrar", String.format("registering device (Sender ID's = %s )", senderIdList));

            String regId = null;

            clampRetryPolicy();

            // Register with GCM (google cloud messaging), retrying with a randomized exponential backoff
            long backoff = initialBackoff + random.nextInt(1000);
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(registrar.getContext());

            for (int i = 1; i <= maxAttempts; i++) {
                try {
                    // An IOException from register or from sendRegIdToServer ends the attempt; the
                    // next attempt calls gcm.register again.
                    regId = gcm.register(senderIds);

                    if (this.registrar.registrationListener != null) {
                        // currentAttempt is i, counting from 1 up to maxAttempts.
                        this.registrar.registrationListener.sendRegIdToServer(this.registrar.getSdk(), regId, i, maxAttempts);

                        if (this.registrar.registrationCallback != null) {
                            this.registrar.registrationCallback.onSuccess();
                        }

                    }

                    registrar.storeRegistrationId(regId);

                    WelsavelSdk.getLogger().d("GcmRegistrar", "Registration ID successfully saved to the server.");
                    break;
                } catch (IOException e) {
                    regId = null;
                    WelsavelSdk.getLogger().e("GcmRegistrar", String.format("Failed to register on attempt %d: %s", i, e));
                    if (i == maxAttempts) {
                        WelsavelSdk.getLogger().e("GcmRegistrar", "All out of attempts. Please try again later.");
                        break;
                    }
                    try {
                        WelsavelSdk.getLogger().d("GcmRegistrar", String.format("Sleeping for %d ms. before retry", backoff));
                        Thread.sleep(backoff);
                    } catch (InterruptedException e1) {
                        WelsavelSdk.getLogger().d("GcmRegistrar", "Thread interrupted: abort remaining retries!");
                        Thread.currentThread().interrupt();
                        break;
                    }
                    // increase backoff exponentially
                    backoff *= 2;
                }
            }
            // Null if no attempt completed.
            return regId;
        }

        @Override
        protected String doInBackground(String... params) {
            return performRequest(params);
        }

        @Override
        public void onPostExecute(String s) {
            finishRegistration(s);
        }

        /**
         * Runs on the main thread after the task. The mode tells onRegistrationResult which flag
         * and state to update.
         */
        public void finishRegistration(String registrationId) {
            super.onPostExecute(registrationId);
            registrar.onRegistrationResult(registrationId, registerMode);
        }
    }
}
