package com.welsavel.sdk.config;

import android.os.Build;

import java.util.List;

/**
 * Responsible for storing all SDK permission related information in one easy-to-poll location.
 */
public interface SdkPermissionsRegistrar {

    /**
     * True when the device runs an API level below 16 (Jelly Bean).
     */
    final boolean IS_BELOW_JELLY_BEAN = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;

    /**
     * Get the list of permissions that the SDK currently wants.
     */
    List<String> getCurrentlyWantedPermissions();

    /**
     * Get a full list of permissions that have been rejected by the end user.
     */
    List<String> getCurrentlyRejectedPermissions();

    /**
     * Get a full list of permissions that have currently been requested.
     */
    List<String> getCurrentlyRequestedPermissions();

    /**
     * Get a full list of permissions whose rationale should currently be shown to the end user.
     */
    List<String> getCurrentShowRationalePermissions();

    /**
     * Get the netted effect of the list between an entire available permission set, and the allowed
     * permissions to the end user.
     */
    String[] getNetPermissions(String[] allRawPermissions);

    /**
     * Get the netted effect of the list between an entire available permission set, and the allowed
     * permissions to the end user, and return it as a {@link List}.
     */
    List<String> getNetPermissionsAsList(String[] allRequestedPermissions);

    /**
     * Given a complete raw set of permissions in a pass, whittle these down to only the permissions
     * which the end user has rejected.
     */
    String[] getRejectedPermissions(String[] allRequestedPermissions);

    /**
     * Given complete raw set of permissions in a pass, whittle these down to only the permissions
     * which the end user has rejected, and return it as a {@link List}.
     */
    List<String> getRejectedPermissionsAsList(String[] allRequestedPermissions);

    /**
     * Get the netted effect of the list between an entire available permission set, and the requested
     * and granted permissions.
     */
    String[] getRequestedAndGrantedPermissions(String[] allRequestedPermissions);

    /**
     * Get the netted effect of the list between an entire available permission set, and the requested
     * and granted permissions, and return it as a {@link List}.
     */
    List<String> getRequestedAndGrantedPermissionsAsList(String[] allRequestedPermissions);

    /**
     * Determines if an end user has specifically allowed a permission to operate accordingly.
     */
    boolean hasPermission(String permission);

    /**
     * Determines if a permission has been requested before or not.
     */
    boolean hasRequestedPermission(String permission);

    /**
     * Determines if the rationale for the given permission should be shown to the end user.
     */
    boolean shouldShowRationale(String permission);

    /**
     * Determines if a permission has been fully rejected by the end user.
     */
    boolean wasPermissionFullyRejected(String permission);

    /**
     * Determines if a given permission has been fully rejected by the end user <b>after</b> it has
     * been requested at least once.
     */
    boolean wasPermissionFullyRejectedAfterRequested(String permission);

    /**
     * Call with one or many supplemental permissions, if any, to apply to the current set of wanted
     * permissions.
     */
    void addSupplementalWantedPermissions(String... permissions);
}
