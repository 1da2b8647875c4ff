package com.welsavel.sdk.config;

import android.app.Activity;

import com.welsavel.sdk.ActivityLifecycleCallbackHelper;

import java.util.List;

/**
 * Handles the flow of resolving Android permissions needed by SDK features. Each time an
 * Activity resumes, the SDK feature permissions are checked.
 */
public abstract class SdkPermissionsManager extends ActivityLifecycleCallbackHelper.ActivityLifecycleCallbacksAdapter {

    /**
     * The states describe how far the permission flow has got, from needing to ask the user
     * through rationale and partial or full denial to all granted.
     */
    public enum PermissionState {
        REQUEST_PERMISSIONS_FROM_USER,
        REQUESTED_PERMISSIONS_SHOW_RATIONALE_TO_USER,
        PERMISSIONS_DENIED_SHOW_RATIONALE_TO_USER,
        SOME_PERMISSIONS_DENIED_BY_USER,
        PERMISSIONS_FULLY_DENIED_BY_USER,
        PERMISSIONS_GRANTED_BY_USER
    }

    /**
     * Checks the permissions that SDK features depend on. Called whenever an Activity resumes.
     *
     * @param currentActivity The current Activity associated with the app.
     */
    public abstract void checkSdkFeaturePermissions(Activity currentActivity);

    /**
     * Define what you want to happen if the known Android permissions are denied for this device/app.
     *
     * @param currentActivity The current Activity associated with the app.
     * @param showRationale   Boolean flag denoting if Android recommends to show the rationale behind the permissions necessary
     *                        to SDK features.
     */
    public abstract void handleFullPermissionDenial(Activity currentActivity, boolean showRationale);

    /**
     * Define what should happen when <b>some</b> permissions are granted to the app & the user
     * denies the others.
     *
     * @param currentActivity The current Activity associated with the app.
     * @param showRationale   Boolean flag denoting if Android recommends showing the rationale behind the permissions necessary
     *                        to SDK features.
     */
    public abstract void handlePartialPermissionDenial(Activity currentActivity, boolean showRationale);

    /**
     * Retrieve the {@link SdkPermissionsRegistrar} used by this manager.
     */
    public abstract SdkPermissionsRegistrar getPermissionsRegistrar();

    /**
     * Method to call when we are ready to invoke SDK-wide permission request phase on the end user.
     *
     * @param currentActivity The current Activity associated with the app.
     */
    public abstract void requestSdkPermissionsManually(Activity currentActivity);

    /**
     * Handles the results of an SDK permission request.
     *
     * @param requestCode  What sort of request that was for the result.
     * @param permissions  Resolved permissions for the given request code.
     * @param grantResults Given results for the request itself.
     */
    protected abstract void onRequestSdkPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults);

    /**
     * Request the SDK to show the rationale behind the permissions it needs.
     *
     * @param currentActivity The current Activity associated with the app.
     */
    public abstract void onRequestShowRationalePermissions(final Activity currentActivity);

    /**
     * Request the current known permission state of the SDK permissions.
     */
    public abstract PermissionState refreshSdkPermissionState();

    /**
     * Attempts to request the passed in SDK permissions from the end user.
     *
     * @param currentActivity The current Activity associated with the app.
     * @param permissions     Permissions we wish to request from the end user.
     */
    protected abstract void requestSdkPermissions(final Activity currentActivity, List<String> permissions);

    /**
     * Called when an Activity resumes; the SDK feature permissions are checked.
     *
     * @param activity The current Activity associated with the app.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // The parent runs first so its resume handling is done before the permission check, which
        // may start a request from this same Activity.
        super.onActivityResumed(activity);
        // This runs on every resume, so implementations should check
        // isCurrentlyRequestingPermissions() or their own state to avoid requesting again while a
        // prompt is still showing.
        checkSdkFeaturePermissions(activity);
    }

    /**
     * Returns true while SDK permissions are currently being requested.
     */
    public abstract boolean isCurrentlyRequestingPermissions();
}
