/*
 * Declares three manifest checks: an overall yes or no, a yes or no for the receivers tied to one
 * permission, and the list of messages.
 */
package com.welsavel.sdk.geofences.model;

import android.content.Context;

import java.util.List;

/**
 * Checks the app's manifest for the entries the geofence feature needs.
 */
public interface SdkGeofenceManifestValidator
{
    boolean hasValidManifest(Context context);

    boolean hasValidReceiversForPermission(Context context, String permission);

    /** One message per missing entry; empty when nothing is missing. */
    List<String> validateManifest(Context context);
}
