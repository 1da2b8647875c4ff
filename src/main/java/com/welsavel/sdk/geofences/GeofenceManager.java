/*
 * Starts the geofence feature during SDK startup and then acts as the hub the feature's services
 * and receivers call. onPreExecute checks the manifest and records the outcome. doInBackground
 * wires the data provider and controller to this instance, and only when the manifest is complete
 * and location permission is granted does it take one location fix, start FusedLocationService and
 * trigger the first fetch. Later calls route fetch requests, responses, location fixes and
 * staleness checks to the controller, and read location settings from the data provider.
 * Transitions and errors become broadcasts limited to the app's own package.
 */
package com.welsavel.sdk.geofences;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.WelsavelContext;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.geofences.model.SdkGeofenceDataProvider;
import com.welsavel.sdk.geofences.model.SdkGeofenceManifestValidator;
import com.welsavel.sdk.geofences.model.SdkGeofencesController;
import com.welsavel.sdk.geofences.request.BaseGeofenceRequest;
import com.welsavel.sdk.geofences.request.FetchGeofencesResponse;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's geofence feature. Once started, with location permission granted, it fetches the
 * geofences around the device, registers the nearest ones with Location Services, follows the
 * device's location, fetches again when the data is stale or the device has moved far, and sends
 * each transition to the app as an {@link #ACTION_TRANSITION_EVENT} broadcast (errors as
 * {@link #ACTION_TRANSITION_ERROR}), which an {@link AbsTransitionEventReceiver} receives.
 */
public class GeofenceManager extends SdkFeature<Void>
{
    public static final String ACTION_TRANSITION_EVENT = "com.welsavel.sdk.geofences.action.TRANSITION_EVENT";
    public static final String ACTION_TRANSITION_ERROR = "com.welsavel.sdk.geofences.action.TRANSITION_ERROR";

    private static final String TAG = "GeofenceManager";
    private static final String IDENTIFIER = "com.welsavel.sdk:sdk-android-geofences";

    /**
     * Never null, because the constructor falls back to defaults.
     */
    private final GeofencesConfig config;
    /**
     * The controller and data provider are given this instance in doInBackground; calls that reach
     * them through this class rely on that wiring.
     */
    private final SdkGeofencesController controller = new DefaultGeofencesController();
    private final SdkGeofenceDataProvider dataProvider = new GeofenceDataProviderImpl();
    private final SdkGeofenceManifestValidator manifestValidator = new DefaultGeofenceManifestValidator();
    /**
     * Written by onPreExecute and read afterwards by doInBackground.
     */
    private boolean validManifest;

    public GeofenceManager()
    {
        this(new GeofencesConfig());
    }

    public GeofenceManager(GeofencesConfig config)
    {
        this.config = config != null ? config : new GeofencesConfig();
    }

    /**
     * The feature of the default SDK instance; null when there is no SDK or it was built without
     * this feature.
     */
    public static GeofenceManager getInstance()
    {
        try
        {
            // getSdkFeature signals a missing SDK by throwing IllegalStateException, and that case
            // is turned into null here, so callers only need a null check.
            return WelsavelSdk.getSdkFeature(GeofenceManager.class);
        }
        catch (IllegalStateException e)
        {
            return null;
        }
    }

    /** The context the feature works in, for the components Android starts on their own. */
    public static Context createWelsavelContext(Context context)
    {
        // Built on the application context. The storage path, SDK_PATH_PREFIX then a separator
        // then IDENTIFIER, is the same on every call, so receivers and services reach the same
        // stored data as the feature.
        return new WelsavelContext(context.getApplicationContext(), IDENTIFIER, SDK_PATH_PREFIX + File.separator + IDENTIFIER);
    }

    @Override
    public String getVersion()
    {
        return "4.6.5";
    }

    @Override
    public String getIdentifier()
    {
        return IDENTIFIER;
    }

    public GeofencesConfig getGeofencesConfig()
    {
        return config;
    }

    public SdkGeofenceDataProvider getGeofenceDataProvider()
    {
        return dataProvider;
    }

    @Override
    protected boolean onPreExecute()
    {
        // Every issue is logged; any issue at all turns geofences off later, in doInBackground.
        List<String> issues = manifestValidator.validateManifest(getContext());
        for (String issue : issues)
        {
            WelsavelSdk.getLogger().e(TAG, issue);
        }
        validManifest = issues.isEmpty();
        // Returns true even when there are issues; the on or off decision is made in
        // doInBackground from validManifest.
        return true;
    }

    @Override
    protected Void doInBackground()
    {
        // Wiring comes before every check, so the provider and controller are connected even when
        // geofences stay off.
        dataProvider.injectDependencies(this);
        controller.injectDependencies(this);

        if (!validManifest)
        {
            WelsavelSdk.getLogger().e(TAG, "Geofences stay off: the app's manifest lacks entries they need.");
        }
        else if (!GeofenceUtils.hasLocationPermission(getContext()))
        {
            WelsavelSdk.getLogger().d(TAG, "Geofences stay off until the app has location permission.");
        }
        else
        {
            // The fetch asks for the geofences around the device's current location.
            saveCurrentLocation(new OneShotFusedLocator(getContext()).locateOnCurrentThread());

            // Location listening and the first fetch start only after the one-shot fix has been
            // saved.
            getContext().startService(new Intent(getContext(), FusedLocationService.class));
            FetchGeofencesService.startFetch(getContext());
        }

        return null;
    }

    public boolean servicesConnected()
    {
        // True only for SUCCESS; any other availability status counts as not connected.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS;
    }

    BaseGeofenceRequest<SdkAbsGsonResponse> createFetchGeofencesRequest()
    {
        // The controller's request is cast to the generic form callers use. Because of erasure the
        // cast is unchecked at runtime, so a different response type would surface only where the
        // response is used.
        @SuppressWarnings("unchecked")
        BaseGeofenceRequest<SdkAbsGsonResponse> request =
                (BaseGeofenceRequest<SdkAbsGsonResponse>) controller.getFetchGeofencesRequest(getSdk());
        return request;
    }

    void onFetchGeofencesResponse(FetchGeofencesResponse response)
    {
        controller.processGeofenceResults(response);
    }

    /** Offline: the next fetch waits for the network, not for the alarm. */
    void handleNoConnectivity()
    {
        // Cancels only the fetch alarm; the locator restart alarm keeps its schedule.
        GeofenceScheduler.cancelFetchGeofencesAlarm(getContext());
    }

    /** Stale when the refresh period has passed or the device has moved far enough. */
    boolean isGeofenceDataStale()
    {
        return controller.isGeofenceDataStale() || controller.mustRefetchGeofences();
    }

    long getLocationRefreshPeriodMillis()
    {
        return dataProvider.getLocationRefreshPeriodInMillis();
    }

    long getLocationFastRefreshPeriodMillis()
    {
        return dataProvider.getLocationFastRefreshPeriodInMillis();
    }

    int getSmallestDisplacementMeters()
    {
        return dataProvider.getSmallestDisplacementInMeters();
    }

    /** Keeps the location if it is better than the current one. */
    void saveCurrentLocation(Location location)
    {
        controller.tryToSaveBetterLocation(location);
    }

    void notifyTransitionError(int statusCode, String statusMessage)
    {
        // setPackage limits the broadcast to the app's own package, so only its receivers get the
        // error code and message.
        Intent intent = new Intent(ACTION_TRANSITION_ERROR)
                .setPackage(getContext().getPackageName())
                .putExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS_CODE, statusCode)
                .putExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS, statusMessage);
        getContext().sendBroadcast(intent);
    }

    void notifyTransitionEvent(int transitionType, Location location, String message, ArrayList<String> geofenceIds)
    {
        // Transition type, triggering location, message and geofence ids travel as extras under
        // the GeofenceUtils keys, and the receiving side reads them back with the same keys.
        Intent intent = new Intent(ACTION_TRANSITION_EVENT)
                .setPackage(getContext().getPackageName())
                .putExtra(GeofenceUtils.EXTRA_TRANSITION_TYPE, transitionType)
                .putExtra(GeofenceUtils.EXTRA_TRIGGERING_LOCATION, location)
                .putExtra(GeofenceUtils.EXTRA_TRANSITION_TYPE_MESSAGE, message)
                .putStringArrayListExtra(GeofenceUtils.EXTRA_GEOFENCE_IDS, geofenceIds);
        getContext().sendBroadcast(intent);
    }
}
