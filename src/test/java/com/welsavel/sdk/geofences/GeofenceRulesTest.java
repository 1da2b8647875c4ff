/*
 * Checks four parts of the geofence code under Robolectric. GeofenceUtils.isBetterLocation picks
 * between two fixes. DefaultGeofencesController applies staleness and refetch rules, read through
 * a GeofenceDataProviderImpl whose fields the test sets directly. GeofenceRegisterer allows one
 * registration at a time and reports through local broadcasts. A FusedLocationService is destroyed
 * before its connection completes and then given a GPS fix through the shadow LocationManager.
 * Asynchronous work runs by idling the main looper, so each check follows an idle call, and the
 * fence and location helpers fix every value but the ones a case varies.
 */
package com.welsavel.sdk.geofences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.Geofence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules geofence fetching rests on: which location is better, and when to fetch again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeofenceRulesTest {

    /**
     * Age gap in milliseconds, passed as the last argument of isBetterLocation; the time cases sit
     * one millisecond beyond it either way.
     */
    private static final long PERIOD = 60000;

    @Test
    public void isBetterLocation() {
        // Reference fix: GPS, time 1000000 ms, accuracy 50 m; each case below compares a candidate
        // against it, with 150 as the third argument.
        Location current = location(LocationManager.GPS_PROVIDER, 40.0, 1000000, 50);

        assertTrue("any beats none", GeofenceUtils.isBetterLocation(current, null, 150, PERIOD));
        assertFalse("none beats nothing", GeofenceUtils.isBetterLocation(null, current, 150, PERIOD));
        // The candidate is 60001 ms newer, past PERIOD, so the test expects it to win despite 900
        // m accuracy against 50; the next case is 60001 ms older and is expected to lose despite 5
        // m.
        assertTrue("a period newer, even if worse",
                GeofenceUtils.isBetterLocation(location("network", 40.0, 1000000 + PERIOD + 1, 900), current, 150, PERIOD));
        assertFalse("a period older, even if better",
                GeofenceUtils.isBetterLocation(location("gps", 40.0, 1000000 - PERIOD - 1, 5), current, 150, PERIOD));
        // Within the period, 20 m against 50 m is more accurate and is expected to win even though
        // the fix is one second older.
        assertTrue("more accurate", GeofenceUtils.isBetterLocation(location("network", 40.0, 999000, 20), current, 150, PERIOD));
        assertTrue("newer, as accurate", GeofenceUtils.isBetterLocation(location("network", 40.0, 1001000, 50), current, 150, PERIOD));
        // Both candidates are 100 m less accurate than the reference, inside the 150 m gap, so the
        // provider decides: gps matches the reference and wins, network does not and loses.
        assertTrue("newer, somewhat less accurate, same provider",
                GeofenceUtils.isBetterLocation(location("gps", 40.0, 1001000, 150), current, 150, PERIOD));
        assertFalse("newer, somewhat less accurate, other provider",
                GeofenceUtils.isBetterLocation(location("network", 40.0, 1001000, 150), current, 150, PERIOD));
        // 201 m is 151 m worse than the reference, past the 150 m gap, so even the same provider
        // and a newer time are expected to lose.
        assertFalse("newer, far less accurate",
                GeofenceUtils.isBetterLocation(location("gps", 40.0, 1001000, 201), current, 150, PERIOD));
    }

    @Test
    public void fetchesAgainWhenStaleOrMovedFarEnough() {
        // Only the controller's dataProvider is wired, so isGeofenceDataStale and
        // mustRefetchGeofences see just the fields set on this object.
        GeofenceDataProviderImpl data = new GeofenceDataProviderImpl();
        // a day's refresh period; a 1000 m fetch distance threshold
        data.prefsAdapter = new GeofencePrefsAdapter(RuntimeEnvironment.getApplication(), new GeofencesConfig());
        DefaultGeofencesController controller = new DefaultGeofencesController();
        controller.dataProvider = data;

        // -1 marks no fetch yet; the next two times sit one minute inside and one millisecond
        // outside the refresh period, counted back from now.
        data.lastFetchTimeMillis = -1;
        assertTrue("never fetched", controller.isGeofenceDataStale());
        data.lastFetchTimeMillis = System.currentTimeMillis() - data.getGeofenceRefreshPeriodInMillis() + 60000;
        assertFalse("fetched within the period", controller.isGeofenceDataStale());
        data.lastFetchTimeMillis = System.currentTimeMillis() - data.getGeofenceRefreshPeriodInMillis() - 1;
        assertTrue("fetched longer ago than the period", controller.isGeofenceDataStale());

        // No lastRefreshLocation has been set yet, so a refetch is expected.
        assertTrue("no location fetched from", controller.mustRefetchGeofences());
        data.lastRefreshLocation = location("gps", 40.0, 0, 10);
        // Dividing metres by 111195 turns them into degrees of latitude, so this fix lies about
        // 900 m north of the last refresh point at the same longitude.
        data.currentLocation = location("gps", 40.0 + 900 / 111195.0, 0, 10);
        assertFalse("900 m, within the threshold", controller.mustRefetchGeofences());
        data.currentLocation = location("gps", 40.0 + 1100 / 111195.0, 0, 10);
        assertTrue("1100 m, beyond the threshold", controller.mustRefetchGeofences());
        // With 500 m set, a 600 m move, still below the 1000 m threshold, must trigger a fetch, so
        // the test expects the smaller of the two distances to apply.
        data.setGeofenceMedianDistance(500);
        data.currentLocation = location("gps", 40.0 + 600 / 111195.0, 0, 10);
        assertTrue("600 m, beyond the geofences' mean distance", controller.mustRefetchGeofences());
    }

    @Test
    public void eachRegistrationReportsItsOwnFencesAndFreesTheRegistererHoweverItEnds() {
        // The receiver collects the status extra of each added or error broadcast sent locally
        // with the location-services category, so results lists outcomes in arrival order.
        Application app = RuntimeEnvironment.getApplication();
        final List<String> results = new ArrayList<>();
        IntentFilter filter = new IntentFilter(GeofenceUtils.ACTION_GEOFENCES_ADDED);
        filter.addAction(GeofenceUtils.ACTION_GEOFENCE_ERROR);
        filter.addCategory(GeofenceUtils.CATEGORY_LOCATION_SERVICES);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS));
            }
        }, filter);
        GeofenceRegisterer registerer = new GeofenceRegisterer(app);

        // without location permission, and with no fences, nothing is added and the next call may start
        registerer.addGeofences2(Collections.singletonList(fence("a")));
        // Idling lets the refused call end before permission is granted; neither this call nor the
        // empty-list one adds to results, as the check after fence b shows.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        registerer.addGeofences2(new ArrayList<Geofence>());
        shadowOf(Looper.getMainLooper()).idle();

        // Fence b is still registering when c is offered, so the second call throws
        // UnsupportedOperationException instead of queueing.
        registerer.addGeofences2(Arrays.asList(fence("b")));
        try {
            registerer.addGeofences2(Arrays.asList(fence("c")));
            fail("a second registration while one runs");
        } catch (UnsupportedOperationException expected) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only b reports: c was refused outright and the earlier calls sent nothing; the status
        // string echoes the request ids.
        assertEquals(Collections.singletonList("Add Geofences: Success GeofenceRequestIds=[b]"), results);

        registerer.addGeofences2(Arrays.asList(fence("d")));
        // Failing the connection while d is pending broadcasts a failure carrying error code 8 and
        // d's id; fence e succeeding afterwards shows the failure released the registerer.
        registerer.onConnectionFailed(new ConnectionResult(8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Add Geofences: Failure, error code 8 GeofenceRequestIds=[d]", results.get(1));
        registerer.addGeofences2(Arrays.asList(fence("e")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Add Geofences: Success GeofenceRequestIds=[e]", results.get(results.size() - 1));
    }

    @Test
    public void aLocationServiceDestroyedWhileConnectingListensForNoLocations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // create() and then a direct onStartCommand begin the connection; destroying before the
        // main looper idles means the service is gone when the connection callbacks run.
        ServiceController<FusedLocationService> service = Robolectric.buildService(FusedLocationService.class).create();
        service.get().onStartCommand(new Intent(), 0, 1);
        // e.g. the network is lost before Play services answers
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes each service it returns, so the empty loop drains the
        // queue and the final null check sees only starts caused by the fix below.
        while (shadowOf(app).getNextStartedService() != null) {
            // the start alarms' services, not under test
        }

        // A fresh GPS fix delivered after the service is destroyed; the test expects it to start
        // no service, which is its sign that no listener was left behind.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location(LocationManager.GPS_PROVIDER, 40.7, System.currentTimeMillis(), 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Builds a 100 m circle that never expires and fires on entry; only the request id varies, and
     * that is what the status strings report.
     */
    private static Geofence fence(String id) {
        return new Geofence.Builder().setRequestId(id).setCircularRegion(40.75, -73.98, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
    }

    /**
     * Longitude stays at -74.0, so distances between these fixes come from latitude alone.
     */
    private static Location location(String provider, double latitude, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(-74.0);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }
}
