package com.welsavel.sdk.geofences;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.geofences.request.BaseGeofenceRequest;
import com.welsavel.sdk.geofences.request.FetchGeofencesResponse;
import com.welsavel.sdk.geofences.request.TriggerInsideGeofencesRequest;
import com.welsavel.sdk.network.model.SdkRequest;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.network.response.SdkAbsGsonResponse;
import com.welsavel.sdk.service.SdkNetworkIntentService;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link SdkNetworkIntentService} implementation for fetching your app's Geo-data from GPS.
 * <p>
 * Upon completing a fetch request successfully, {@link FetchGeofencesService} hands off the
 * response back to {@link GeofenceManager}.
 * </p>
 */
public class FetchGeofencesService extends SdkNetworkIntentService<SdkAbsGsonResponse, BaseGeofenceRequest<SdkAbsGsonResponse>> {

    private static final String TAG = FetchGeofencesService.class.getSimpleName();
    private GeofenceManager geofenceManager;

    private static boolean fetching = false;

    public FetchGeofencesService() {
        super(TAG);
    }

    // Starts this service to fetch Geofence data.
    static void startFetch(Context context) {
        if (context != null) {
            final Intent intent = new Intent(context, FetchGeofencesService.class);
            intent.putExtra("requestId", 0);
            context.startService(intent);
        }
    }

    static void startTriggeredFetch(Context context, Location location, String... geofenceIds) {
        if (context != null && location != null) {
            final Intent intent = new Intent(context, FetchGeofencesService.class);
            intent.putExtra("requestId", 1);
            intent.putExtra("trigger_location", location);
            intent.putExtra("geoFenceIds", geofenceIds);
            context.startService(intent);
        }
    }

    /**
     * Returns a flag indicating whether we are currently fetching Geofence data.
     */
    public static boolean isFetchingGeofences() {
        return fetching;
    }

    /**
     * Overrides the {@code requestId == 1} case, for allowing the SDK to construct a new and
     * unique {@link TriggerInsideGeofencesRequest} object per each single Geofence ID we wish to
     * send up for evaluation to the network API.
     *
     * {@inheritDoc}
     */
    @Override
    protected List<BaseGeofenceRequest<SdkAbsGsonResponse>> getOutgoingRequests(Intent intent) {
        List<BaseGeofenceRequest<SdkAbsGsonResponse>> requests;

        if (getRequestId() == 1) {
            requests = new ArrayList<>();
            final String[] geofenceIds = intent.getStringArrayExtra("geoFenceIds");
            final Location triggerLocation = intent.getParcelableExtra("trigger_location");

            if (geofenceIds != null && geofenceIds.length > 0) {
                for (String fenceId : geofenceIds) {
                    final TriggerInsideGeofencesRequest request = new TriggerInsideGeofencesRequest(WelsavelSdk.getDefaultInstance());

                    if (triggerLocation != null) {
                        request.setLatLong(triggerLocation.getLatitude(), triggerLocation.getLongitude());
                    }

                    request.setFenceId(fenceId);
                    requests.add(request);
                }
            }
        } else {
            // Any other request type is left to the parent class.
            requests = super.getOutgoingRequests(intent);
        }

        return requests;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BaseGeofenceRequest<SdkAbsGsonResponse> getOutgoingRequest(Intent intent) {
        BaseGeofenceRequest<SdkAbsGsonResponse> request = null;

        if (getRequestId() == 0) {
            // Only build a fetch request when our GeofenceManager is available.
            if (geofenceManager != null) {
                request = geofenceManager.createFetchGeofencesRequest();

                // Only set this flag once a fetch request has been built.
                fetching = true;
            }
        }

        return request;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Wraps up this Intent's flow by clearing the fetching flag.
     */
    @Override
    protected void onHandleIntentComplete(Intent intent) {
        fetching = false;
    }

    /**
     * Clears the fetching flag if our Intent handling encountered an Exception.
     */
    @Override
    protected void onHandleIntentException(Intent intent, Exception e) {
        super.onHandleIntentException(intent, e);
        fetching = false;
    }

    /**
     * {@inheritDoc}
     * <p>
     * For fetch requests, hands the {@link FetchGeofencesResponse} over to {@link GeofenceManager}
     * and clears the fetching flag.
     * </p>
     */
    @Override
    protected <T extends SdkResponse> void onRequestCompleted(BaseGeofenceRequest<SdkAbsGsonResponse> request, T response) {
        super.onRequestCompleted(request, response);

        switch (getRequestId()) {
            case 0:
                if (geofenceManager != null) {
                    // We're quite sure at this point that we have a response of the correct type.
                    geofenceManager.onFetchGeofencesResponse((FetchGeofencesResponse) response);
                }

                fetching = false;
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected <T extends SdkRequest<? extends SdkResponse>> void onRequestError(T request, Exception e) {
        super.onRequestError(request, e);

        fetching = false;
    }

    /**
     * Determines whether we need to make a network request at all. When offline, enables our
     * network state receiver and cancels the fetch alarm instead.
     *
     * @return true -> the system is ready to make a network request; the info is not fresh.
     */
    @Override
    protected boolean readyToSend(Intent intent) {
        boolean ready = false;

        if (geofenceManager == null) {
            geofenceManager = GeofenceManager.getInstance();
        }

        setRequestId(intent.getIntExtra("requestId", 0));

        if (!SdkUtils.isOnline(this)) {
            if (getRequestId() == 0) {
                if (geofenceManager != null) {
                    geofenceManager.handleNoConnectivity();
                }

                // We're not online, so we need to wait and enable our network state receiver
                // in order to be notified when we regain signal.
                GeofencesNetStatReceiver.enableReceiver(this);

                // We should also cancel any scheduled alarms.
                GeofenceScheduler.cancelFetchGeofencesAlarm(this);

                WelsavelSdk.getLogger().d(TAG, "Enabled our Network Status receiver since we have no connectivity.");
            }
        } else {
            if (geofenceManager != null) {
                final boolean isFetchRequest = getRequestId() == 0;
                final boolean isTriggerRequest = getRequestId() == 1;

                // Only attempt to get a fresh data if either:
                if (isFetchRequest) {
                    // 1) We're fetching Fences, in which case: we only need to actually hit the
                    //    network service if our existing data is stale.
                    ready = geofenceManager.isGeofenceDataStale();

                    if (ready) {
                        WelsavelSdk.getLogger().d(TAG, "Our existing Geofence data is stale, we are ready to fetch new Geofence data.");
                    } else {
                        WelsavelSdk.getLogger().d(TAG, "Our existing Geofence data is still fresh, no need to fetch Geofence data at the moment.");
                    }
                } else if (isTriggerRequest) {
                    // 2) We just triggered a Geofence and want to evaluate it against the network.
                    WelsavelSdk.getLogger().d(TAG, "We're triggering a Geofence, sending that Geofence's data to the network for evaluation.");
                    ready = true;
                }
            }
        }

        return ready;
    }
}
