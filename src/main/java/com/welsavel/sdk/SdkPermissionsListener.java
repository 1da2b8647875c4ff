/*
 * Callbacks reporting a permission request's outcome on an Activity: a rationale to show, full or
 * partial denial with the permission lists, or a grant. Rationale and denial callbacks receive a
 * handler.
 */
package com.welsavel.sdk;

import android.app.Activity;

import java.util.List;

public interface SdkPermissionsListener {
    void onShowSdkPermissionsRationale(final Activity activity, final SdkPermissionsRationaleHandler handler, final List<String> deniedPermissions);
    void onHandleSdkFullPermissionsDenial(final Activity activity, final SdkPermissionsRationaleHandler handler, final List<String> deniedPermissions);
    void onHandleSdkPartialPermissionsDenial(final Activity activity, final SdkPermissionsRationaleHandler handler, final List<String> deniedPermissions, final List<String> grantedPermissions);
    void onSdkPermissionsGranted(final Activity activity);
}
