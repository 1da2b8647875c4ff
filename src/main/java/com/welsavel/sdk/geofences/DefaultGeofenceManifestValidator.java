/*
 * Checks that the host app's manifest declares everything the geofencing feature needs: five
 * permissions, four services (one matched with a custom action) and three broadcast receivers.
 * validateManifest runs each check independently. It logs a debug line for each entry it finds and
 * collects a localized message for each missing one, so a caller sees every gap at once rather
 * than only the first. hasValidManifest reduces that list to a boolean.
 * hasValidReceiversForPermission separately confirms that the receivers guarded by a given
 * permission handle both geofence transition actions.
 */
package com.welsavel.sdk.geofences;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.geofences.model.SdkGeofenceManifestValidator;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds no per-call state beyond the resource-id field, and each validation call builds its own
 * result list.
 */
class DefaultGeofenceManifestValidator implements SdkGeofenceManifestValidator
{
    /**
     * Supplies the string resource ids for the error messages. Inside validateManifest a local
     * named resources (the Android Resources) shadows this field, which is why the ids are read
     * through this.resources there.
     */
    private final GeofenceResources resources = GeofenceResources.res();

    @Override
    public boolean hasValidManifest(Context context)
    {
        // The manifest is valid only when validateManifest reports zero problems; like that
        // method, this throws IllegalArgumentException for a null context.
        return validateManifest(context).size() == 0;
    }

    @Override
    public boolean hasValidReceiversForPermission(Context context, String permission)
    {
        // Starts false and becomes true only after every gate passes: non-null context, non-empty
        // permission, a passing permission check, at least one receiver found, and both transition
        // actions registered.
        boolean isValid = false;

        if (context != null && !TextUtils.isEmpty(permission))
        {
            boolean hasPermissionDefined = SdkUtils.checkPermission(context, permission);

            if (hasPermissionDefined)
            {
                Set<String> receivers = SdkUtils.getReceiversForPermission(context, permission);

                // With no receivers there is nothing to inspect, so the result stays false instead
                // of passing vacuously.
                boolean areApplicationsDefined = receivers.size() > 0;

                if (areApplicationsDefined)
                {
                    boolean isGeofenceTransitionEventActionRegistered =
                        SdkUtils.checkActionForReceiver(context, receivers, GeofenceManager.ACTION_TRANSITION_EVENT);

                    boolean isGeofenceTransitionErrorEventActionRegistered =
                        SdkUtils.checkActionForReceiver(context, receivers, GeofenceManager.ACTION_TRANSITION_ERROR);

                    // Both actions are required; a receiver set that handles transition events but
                    // not errors, or the reverse, fails.
                    isValid = isGeofenceTransitionEventActionRegistered && isGeofenceTransitionErrorEventActionRegistered;
                }
            }
        }

        return isValid;
    }

    @Override
    public List<String> validateManifest(Context context)
    {
        // Unlike hasValidReceiversForPermission, which returns false for a null context, this
        // method throws, because it needs the context to read resources and to build component
        // intents.
        if (context == null)
        {
            throw new IllegalArgumentException("You must use a valid Context reference " +
                "in order to validate this feature's manifest");
        }

        // Gets one formatted message per missing entry, in the order the checks below run; an
        // empty list means the manifest passed.
        List<String> errorMessages = new ArrayList<String>();

        Resources resources = context.getResources();

        // The two location permissions are tested with hasPermissionDeclared and the other three
        // with checkPermission. Each missing one adds the same permission-missing message with the
        // permission name filled in.
        if (!SdkUtils.hasPermissionDeclared(context, Manifest.permission.ACCESS_FINE_LOCATION))
        {
            errorMessages.add(resources.getString(this.resources.getStringResIdPermissionEntryMissing(),
                    Manifest.permission.ACCESS_FINE_LOCATION));
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofenceManifestValidator",
                "App Manifest has declared required permission %s", Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!SdkUtils.hasPermissionDeclared(context, Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            errorMessages.add(resources.getString(this.resources.getStringResIdPermissionEntryMissing(),
                    Manifest.permission.ACCESS_COARSE_LOCATION));
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofenceManifestValidator",
                "App Manifest has declared required permission %s", Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!SdkUtils.checkPermission(context, Manifest.permission.INTERNET))
        {
            errorMessages.add(resources.getString(this.resources.getStringResIdPermissionEntryMissing(),
                    Manifest.permission.INTERNET));
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofenceManifestValidator",
                "App Manifest has declared required permission %s", Manifest.permission.INTERNET);
        }

        if (!SdkUtils.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE))
        {
            errorMessages.add(resources.getString(this.resources.getStringResIdPermissionEntryMissing(),
                    Manifest.permission.ACCESS_NETWORK_STATE));
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofenceManifestValidator",
                "App Manifest has declared required permission %s", Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (!SdkUtils.checkPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED))
        {
            errorMessages.add(resources.getString(this.resources.getStringResIdPermissionEntryMissing(),
                    Manifest.permission.RECEIVE_BOOT_COMPLETED));
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofenceManifestValidator",
                "App Manifest has declared required permission %s", Manifest.permission.RECEIVE_BOOT_COMPLETED);
        }

        // Each service is checked by building an explicit component intent and asking whether it
        // resolves with default-only matching. The error message names the class by its canonical
        // name.
        Intent fetchGeofencesIntent = new Intent(context, FetchGeofencesService.class);

        if (!SdkUtils.checkServiceMatchDefaultOnly(context, fetchGeofencesIntent))
        {
            errorMessages.add(resources.getString(this.resources.getStringResIdServiceEntryMissing(),
                FetchGeofencesService.class.getCanonicalName()));
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofenceManifestValidator",
                "App has valid manifest entry for FetchGeofencesService.");
        }

        Intent receiveTransitionsIntent = new Intent(context, ReceiveTransitionsIntentService.class);

        if (!SdkUtils.checkServiceMatchDefaultOnly(context, receiveTransitionsIntent))
        {
            errorMessages.add(resources.getString(this.resources.getStringResIdServiceEntryMissing(),
                        ReceiveTransitionsIntentService.class.getCanonicalName()));
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofenceManifestValidator",
                    "App has valid manifest entry for ReceiveTransitionsIntentService.");
        }

        Intent fusedLocationIntent = new Intent(context, FusedLocationService.class);

        if (!SdkUtils.checkServiceMatchDefaultOnly(context, fusedLocationIntent))
        {
            errorMessages.add(resources.getString(this.resources.getStringResIdServiceEntryMissing(),
                        FusedLocationService.class.getCanonicalName()));
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofenceManifestValidator",
                    "App has valid manifest entry for FusedLocationService.");
        }

        // The variable is reused for a new intent aimed at LocationChangedService. Setting the
        // action means the declared service must also carry an intent filter for that action. The
        // failure message nests a second formatted string naming the action.
        fusedLocationIntent = new Intent(context, LocationChangedService.class);
        fusedLocationIntent.setAction("com.welsavel.sdk.action.LOCATION_READY");

        if (!SdkUtils.checkServiceMatchDefaultOnly(context, fusedLocationIntent))
        {
            errorMessages.add(resources.getString(this.resources.getStringResIdServiceEntryMissingWithIntentFilter(),
                            LocationChangedService.class.getCanonicalName(),
                            resources.getString(this.resources.getStringResIdServiceEntryIntentFilterAction(),
                            "com.welsavel.sdk.action.LOCATION_READY")));
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofenceManifestValidator",
                    "App has valid manifest entry for LocationChangedService with the following Action: com.welsavel.sdk.action.LOCATION_READY");
        }

        Intent networkStateReceiverIntent = new Intent(context, GeofencesNetStatReceiver.class);

        networkStateReceiverIntent.setAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // This receiver alone is checked with explicit flags instead of default-only matching.
        // GET_DISABLED_COMPONENTS lets a receiver that is declared but currently disabled still
        // count as present.
        int flags = PackageManager.GET_INTENT_FILTERS | PackageManager.GET_DISABLED_COMPONENTS;

        if (!SdkUtils.checkReceiver(context, networkStateReceiverIntent, flags))
        {
            errorMessages.add(resources.getString(this.resources.getStringResIdReceiverEntryMissingWithIntentFilter(),
                            GeofencesNetStatReceiver.class.getCanonicalName(),
                            resources.getString(this.resources.getStringResIdServiceEntryIntentFilterAction(),
                            ConnectivityManager.CONNECTIVITY_ACTION)));
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofenceManifestValidator",
                    "App has valid manifest entry for GeofencesNetStatReceiver with the following Action: "
                    + ConnectivityManager.CONNECTIVITY_ACTION);
        }

        // No action is set here, so only the component declaration for GeofenceScheduler is
        // required, and the plain receiver-missing message is used.
        Intent geofenceAlarmReceiverIntent = new Intent(context, GeofenceScheduler.class);

        if (!SdkUtils.checkReceiverMatchDefaultOnly(context, geofenceAlarmReceiverIntent))
        {
            errorMessages.add(resources.getString(this.resources.getStringResIdReceiverEntryMissing(),
                    GeofenceScheduler.class.getCanonicalName()));
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofenceManifestValidator",
                    "App has valid manifest entry for GeofenceScheduler.");
        }

        Intent geofenceBootReceiverIntent = new Intent(context, GeofencesBootReceiver.class);

        // This action pairs with the RECEIVE_BOOT_COMPLETED permission checked above; if either is
        // absent it is reported as its own entry.
        geofenceBootReceiverIntent.setAction(Intent.ACTION_BOOT_COMPLETED);

        if (!SdkUtils.checkReceiverMatchDefaultOnly(context, geofenceBootReceiverIntent))
        {
            errorMessages.add(resources.getString(this.resources.getStringResIdReceiverEntryMissingWithIntentFilter(),
                    GeofencesBootReceiver.class.getCanonicalName(),
                resources.getString(this.resources.getStringResIdServiceEntryIntentFilterAction(),
                        Intent.ACTION_BOOT_COMPLETED)));
        }
        else
        {
            WelsavelSdk.getLogger().d("DefaultGeofenceManifestValidator",
                "App has valid manifest entry for GeofencesBootReceiver with the following Action: "
                + Intent.ACTION_BOOT_COMPLETED);
        }

        // A new list is built on every call, so the caller may keep or modify it.
        return errorMessages;
    }
}
