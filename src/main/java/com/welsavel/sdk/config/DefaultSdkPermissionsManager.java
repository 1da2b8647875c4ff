/*
 * Runs the runtime-permission flow for the SDK's features. checkSdkFeaturePermissions asks
 * refreshSdkPermissionState to sort the registrar's lists into a PermissionState, then either
 * shows the system dialog through ActivityCompat with request code 100, or passes rationale and
 * denial cases to the app's SdkPermissionsListener. The listener gets a handler, and calling that
 * handler resumes the flow: it requests the permissions again, or resets them and opens the
 * settings screen. The system's answer comes back through onRequestSdkPermissionsResult, which
 * updates the rejected list and notifies the features. Two flags tie these calls together.
 * requestingPermissions blocks state checks while a dialog is open. resultReceived makes the next
 * check skip a second notification.
 */
package com.welsavel.sdk.config;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.SdkPermissionsListener;
import com.welsavel.sdk.SdkPermissionsRationaleHandler;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

class DefaultSdkPermissionsManager extends SdkPermissionsManager {

    /**
     * These references are read once in the constructor and reused for the whole flow. The
     * registrar is both queried and updated by every path here.
     */
    final WelsavelSdk sdk;
    final AbsSdkPermissionsRegistrar permissionsRegistrar;
    final SdkPermissionsListener permissionsListener;
    final Collection<SdkFeature> sdkFeatures;
    final ConfigManager configManager;

    /**
     * requestingPermissions is true from the moment a dialog is shown until its result arrives.
     * resultReceived records that features were already notified from a result and has not yet
     * been consumed by a check.
     */
    boolean resultReceived = false, requestingPermissions = false;

    /**
     * The registrar comes from the SDK's ConfigManager, so getConfigManager must return a non-null
     * manager before this constructor runs.
     */
    public DefaultSdkPermissionsManager(WelsavelSdk sdk) {
        this.sdk = sdk;
        this.sdkFeatures = sdk.getSdkFeatures();
        this.configManager = sdk.getConfigManager();
        this.permissionsRegistrar = configManager.getPermissionsRegistrar();
        this.permissionsListener = sdk.getSdkPermissionsListener();
    }

    @Override
    protected void onRequestSdkPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This ends the in-progress state set by requestSdkPermissions, so
        // checkSdkFeaturePermissions works again.
        if (requestingPermissions) {
            WelsavelSdk.getLogger().d("WelsaVel", "Checking results after requesting permissions from the user...");
            requestingPermissions = false;
        }
        // The flag stays set until a later check lands in a denial or granted state and consumes
        // it. The two request states leave it untouched.
        if (!resultReceived) {
            WelsavelSdk.getLogger().d("WelsaVel", "onRequestSdkPermissionsResult() called.");
            resultReceived = true;
        }

        // Only code 100 is ever sent by requestSdkPermissions. The permissions and grantResults
        // arrays are not read; the outcome is worked out again from the registrar.
        switch (requestCode) {
            case 100:
                permissionsRegistrar.updateRejectedPermissions();
                notifySdkFeatures();
                break;
            default:
                break;
        }
    }

    @Override
    public void checkSdkFeaturePermissions(final Activity activity) {
        // While a dialog is open, the state is not refreshed and nothing is shown or notified; the
        // call only logs.
        if (requestingPermissions) {
            WelsavelSdk.getLogger().d("WelsaVel",
                    "Target app should not get current PermissionState, since we are currently requesting permissions from the user.");
        }
        else {
            // Refreshing also rebuilds the registrar's requested, rejected and rationale lists, so
            // every getter used in the branches below reads current values.
            final PermissionState permissionState = refreshSdkPermissionState();
            WelsavelSdk.getLogger().d("WelsaVel", "Current PermissionState: " + permissionState.toString());

            switch (permissionState) {
                case REQUEST_PERMISSIONS_FROM_USER:
                    WelsavelSdk.getLogger().d("WelsaVel",
                            "Requesting the following SDK permissions from the user: \n" + SdkUtils.join("\n", permissionsRegistrar.getCurrentlyRequestedPermissions()));
                    requestSdkPermissions(activity, permissionsRegistrar.getCurrentlyRequestedPermissions());
                    break;
                // No request is made here. Permissions are requested only once the app calls the
                // handler after showing its rationale. With no listener set, this branch does
                // nothing but log.
                case REQUESTED_PERMISSIONS_SHOW_RATIONALE_TO_USER:
                    WelsavelSdk.getLogger().d("WelsaVel",
                            "Target app should display rationale to the user for the following requested SDK permissions: \n"
                                    + SdkUtils.join("\n", permissionsRegistrar.getCurrentShowRationalePermissions()));
                    if (permissionsListener != null) {
                        permissionsListener.onShowSdkPermissionsRationale(activity, new SdkPermissionsRationaleHandler() {
                            @Override
                            public void onSdkPermissionsRationaleHandled() {
                                requestSdkPermissions(activity, permissionsRegistrar.getCurrentShowRationalePermissions());
                            }
                        }, permissionsRegistrar.getCurrentShowRationalePermissions());
                    }
                    break;
                // The app is asked to explain permissions that were already rejected. Features are
                // still told the current result, since work allowed by granted permissions need
                // not wait for the app.
                case PERMISSIONS_DENIED_SHOW_RATIONALE_TO_USER:
                    WelsavelSdk.getLogger().d("WelsaVel",
                            "Target app should display rationale to the user for the following SDK rejected permissions: \n"
                                    + SdkUtils.join("\n", permissionsRegistrar.getCurrentShowRationalePermissions()));
                    if (permissionsListener != null) {
                        permissionsListener.onShowSdkPermissionsRationale(activity, new SdkPermissionsRationaleHandler() {
                            @Override
                            public void onSdkPermissionsRationaleHandled() {
                                requestSdkPermissions(activity, permissionsRegistrar.getCurrentShowRationalePermissions());
                            }
                        }, permissionsRegistrar.getCurrentShowRationalePermissions());
                    }
                    // Example: the user answers a dialog, onRequestSdkPermissionsResult notifies
                    // the features and sets resultReceived, and the app then calls this method.
                    // That call skips a second notification and clears the flag, so the next check
                    // notifies again.
                    if (resultReceived) {
                        WelsavelSdk.getLogger().d("WelsaVel",
                                "Skipping call to notifySdkFeatures() due to onRequestSdkPermissionsResult() being previously called.");
                        resultReceived = false;
                    }
                    else {
                        notifySdkFeatures();
                    }
                    break;
                case SOME_PERMISSIONS_DENIED_BY_USER:
                    // The granted list is taken from the wanted permissions, so the log and the
                    // listener get both sides: what was accepted and what is still rejected.
                    String[] wantedPermissions = permissionsRegistrar.getWantedPermissionsAsArray();
                    List<String> requestedAndGrantedPermissions = permissionsRegistrar.getRequestedAndGrantedPermissionsAsList(wantedPermissions);
                    String partialDenialMessage = String.format(Locale.getDefault(),
                            "User has accepted the following permissions: \n %s \nWhile fully denying the remaining permissions even after showing rationale: \n %s",
                            SdkUtils.join("\n", requestedAndGrantedPermissions),
                            SdkUtils.join("\n", permissionsRegistrar.getCurrentlyRejectedPermissions())
                    );
                    WelsavelSdk.getLogger().d("WelsaVel", partialDenialMessage);
                    if (permissionsListener != null) {
                        permissionsListener.onHandleSdkPartialPermissionsDenial(activity, new SdkPermissionsRationaleHandler() {
                            @Override
                            public void onSdkPermissionsRationaleHandled() {
                                // Once the app is done with its message, only the rejected
                                // permissions are reset, and the settings screen is opened.
                                handlePartialPermissionDenial(activity, true);
                            }
                        }, permissionsRegistrar.getCurrentlyRejectedPermissions(), requestedAndGrantedPermissions);
                    }
                    if (resultReceived) {
                        WelsavelSdk.getLogger().d("WelsaVel",
                                "Skipping call to notifySdkFeatures() due to onRequestSdkPermissionsResult() being previously called.");
                        resultReceived = false;
                    }
                    else {
                        notifySdkFeatures();
                    }
                    break;
                case PERMISSIONS_FULLY_DENIED_BY_USER:
                    WelsavelSdk.getLogger().d("WelsaVel",
                            "No rationale will need to be displayed for the following SDK permissions due to full user denial: \n" + SdkUtils.join("\n", permissionsRegistrar.getCurrentlyRejectedPermissions()));
                    if (permissionsListener != null) {
                        permissionsListener.onHandleSdkFullPermissionsDenial(activity, new SdkPermissionsRationaleHandler() {
                            @Override
                            public void onSdkPermissionsRationaleHandled() {
                                // After a full denial, every wanted permission is reset as not
                                // requested before settings opens, so a later refresh will treat
                                // them as requestable again.
                                handleFullPermissionDenial(activity, true);
                            }
                        }, permissionsRegistrar.getCurrentlyRejectedPermissions());
                    }
                    if (resultReceived) {
                        WelsavelSdk.getLogger().d("WelsaVel",
                                "Skipping call to notifySdkFeatures() due to onRequestSdkPermissionsResult() being previously called.");
                        resultReceived = false;
                    }
                    else {
                        notifySdkFeatures();
                    }
                    break;
                case PERMISSIONS_GRANTED_BY_USER:
                    WelsavelSdk.getLogger().d("WelsaVel",
                            "User has accepted all of the SDK's required permissions: \n" + SdkUtils.join("\n", permissionsRegistrar.getCurrentlyWantedPermissions()));
                    if (permissionsListener != null) {
                        permissionsListener.onSdkPermissionsGranted(activity);
                    }
                    if (resultReceived) {
                        WelsavelSdk.getLogger().d("WelsaVel",
                                "Skipping call to notifySdkFeatures() due to onRequestSdkPermissionsResult() being previously called.");
                        resultReceived = false;
                    }
                    else {
                        notifySdkFeatures();
                    }
                    break;
            }
        }
    }

    @Override
    public PermissionState refreshSdkPermissionState() {
        // The checks run in a fixed order, and the first match wins. Example: if one permission is
        // still requestable and another was rejected, the result is a request state, because the
        // rejected branch is reached only when nothing is left to request.
        PermissionState permissionState;

        // This must run first, because every has* query below reads the lists it rebuilds.
        permissionsRegistrar.updateRequestedAndRejectedPermissions();

        // Are there any requested permissions that the user has not yet rejected?
        if (permissionsRegistrar.haveCurrentPermissionsToRequest()) {
            permissionsRegistrar.updateShowRationaleForRequestedPermissions();

            // Are there any newly-requested permissions that the target app should show rationale for?
            if (permissionsRegistrar.hasShowRationalePermissions()) {
                permissionState = PermissionState.REQUESTED_PERMISSIONS_SHOW_RATIONALE_TO_USER;
            }
            else {
                permissionState = PermissionState.REQUEST_PERMISSIONS_FROM_USER;
            }
        }
        // Does the user reject any permissions?
        else if (permissionsRegistrar.hasCurrentRejectedPermissions()) {
            WelsavelSdk.getLogger().d("WelsaVel",
                    "User has rejected the following SDK permissions: \n" + SdkUtils.join("\n", permissionsRegistrar.getCurrentlyRejectedPermissions()));
            permissionsRegistrar.updateShowRationaleForRejectedPermissions();

            // Are there any rejected permissions that the target app should show rationale for?
            if (permissionsRegistrar.hasShowRationalePermissions()) {
                permissionState = PermissionState.PERMISSIONS_DENIED_SHOW_RATIONALE_TO_USER;
            }
            else if (permissionsRegistrar.somePermissionsDenied()) {
                permissionState = PermissionState.SOME_PERMISSIONS_DENIED_BY_USER;
            }
            else {
                permissionState = PermissionState.PERMISSIONS_FULLY_DENIED_BY_USER;
            }
        }
        else {
            permissionState = PermissionState.PERMISSIONS_GRANTED_BY_USER;
        }

        return permissionState;
    }

    @Override
    public boolean isCurrentlyRequestingPermissions() {
        return requestingPermissions;
    }

    @Override
    public void onRequestShowRationalePermissions(final Activity activity) {
        // The show-rationale list is whatever the most recent refreshSdkPermissionState built, so
        // a refresh has to run before this call.
        if (permissionsRegistrar.hasShowRationalePermissions()) {
            requestSdkPermissions(activity, permissionsRegistrar.getCurrentShowRationalePermissions());
        }
        else {
            WelsavelSdk.getLogger().d("WelsaVel",
                    "There are no permissions to request after showing rationale to the user for them.");
        }
    }

    @Override
    public SdkPermissionsRegistrar getPermissionsRegistrar() {
        return permissionsRegistrar;
    }

    @Override
    protected void requestSdkPermissions(final Activity activity, final List<String> permissionsToRequest) {
        // An empty list or a null activity makes this a no-op, and the flags stay as they were. A
        // null list would throw.
        if (!permissionsToRequest.isEmpty() && activity != null) {
            requestingPermissions = true;
            // Permissions are marked as requested before the dialog opens, so the next refresh
            // sees them as already asked for.
            markPermissionsAsRequested(permissionsToRequest);

            // Request the permission!
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                    100);
        }
    }

    @Override
    public void requestSdkPermissionsManually(final Activity activity) {
        // The request is made without checking the state again, using the requested list from the
        // last refresh.
        requestSdkPermissions(activity, permissionsRegistrar.getCurrentlyRequestedPermissions());
    }

    @Override
    public void handleFullPermissionDenial(final Activity activity, final boolean launchSettings) {
        // All wanted permissions are reset, not only the rejected ones, so the whole set can be
        // asked for again after the user visits settings.
        resetPermissionsAsNotRequested(permissionsRegistrar.getCurrentlyWantedPermissions());

        if (activity != null && launchSettings) {
            SdkUtils.openSettingsScreen(activity);
        }
    }

    @Override
    public void handlePartialPermissionDenial(final Activity activity, final boolean launchSettings) {
        resetPermissionsAsNotRequested(permissionsRegistrar.getCurrentlyRejectedPermissions());

        if (activity != null && launchSettings) {
            SdkUtils.openSettingsScreen(activity);
        }
    }

    /**
     * Marks each provided permission as being requested.
     */
    void markPermissionsAsRequested(final List<String> listOfRequestedPermissions) {
        for (String permission : listOfRequestedPermissions) {
            WelsavelSdk.getLogger().d("WelsaVel", "Marking Permission (%s) as requested.", permission);
            permissionsRegistrar.markPermissionAsRequested(permission);
        }
    }

    /**
     * Marks each provided permission as not being requested.
     */
    void resetPermissionsAsNotRequested(final Collection<String> listOfRejectedPermissions) {
        for (String permission : listOfRejectedPermissions) {
            WelsavelSdk.getLogger().d("WelsaVel", "Marking Permission (%s) as not requested.", permission);
            permissionsRegistrar.resetPermissionAsNotRequested(permission);
        }
    }

    void notifySdkFeatures() {
        // Features are notified when either no permission is denied or the registrar reports some
        // denied. When neither holds, no feature is told anything.
        final boolean sdkPermissionsGranted = permissionsRegistrar.noPermissionsDenied();
        final boolean some = permissionsRegistrar.somePermissionsDenied();

        if (sdkPermissionsGranted || some) {
            // If SDK has already been initialized...
            if (WelsavelSdk.isInitialized()) {
                WelsavelSdk.getLogger().d("WelsavelSdk",
                        "Attempting to retry failed location fetch (if applicable) after SDK initialization.");
                configManager.retryFailedLocationFetch();
            }

            // Each feature receives the registrar itself, so it can check its own permissions.
            for (SdkFeature feature : sdkFeatures) {
                WelsavelSdk.getLogger().d("WelsaVel", "Notifying \"%s\" of the current permissions result.", feature.getIdentifier());
                feature.onRequestPermissionsResult(permissionsRegistrar);
            }
        }
    }
}
