/*
 * Hands out Android string resource ids from the module's R class through one shared instance, so
 * callers go through res() instead of referring to R directly. Each getter returns only an id, and
 * the caller resolves the text with a Context.
 */
package com.welsavel.sdk.geofences;

/**
 * Singleton enabling access to the resources of the geofence module: the messages the manifest
 * validator reports.
 */
public class GeofenceResources
{
    /**
     * Created eagerly when the class loads; it holds no state, so sharing it across threads needs
     * no locking.
     */
    private static final GeofenceResources instance = new GeofenceResources();

    public static GeofenceResources res()
    {
        return instance;
    }

    /**
     * The return value is an int resource id, not text.
     */
    public int getStringResIdPermissionEntryMissing()
    {
        return R.string.welsavel_sdk_permission_entry_missing;
    }

    public int getStringResIdServiceEntryMissing()
    {
        return R.string.welsavel_sdk_service_entry_missing;
    }

    public int getStringResIdServiceEntryMissingWithIntentFilter()
    {
        return R.string.welsavel_sdk_service_entry_missing_with_intent_filter;
    }

    public int getStringResIdServiceEntryIntentFilterAction()
    {
        return R.string.welsavel_sdk_service_entry_intent_filter_action;
    }

    public int getStringResIdReceiverEntryMissing()
    {
        return R.string.welsavel_sdk_receiver_entry_missing;
    }

    public int getStringResIdReceiverEntryMissingWithIntentFilter()
    {
        return R.string.welsavel_sdk_receiver_entry_missing_with_intent_filter;
    }
}
