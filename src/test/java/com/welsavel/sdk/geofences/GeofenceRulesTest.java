/*
 * Checks the two rules that geofence refetching is built on. GeofenceUtils.isBetterLocation is fed
 * candidates compared against a GPS fix at time 1000000 with 50 m accuracy, using a 150 m accuracy
 * threshold and a one-minute period. DefaultGeofencesController is then given a
 * GeofenceDataProviderImpl whose fields are set directly, to test data staleness and
 * distance-based refetching.
 */
package com.welsavel.sdk.geofences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules geofence fetching rests on: which location is better, and when to fetch again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeofenceRulesTest {

    /**
     * One minute in milliseconds: the age gap beyond which the newer location wins outright.
     */
    private static final long PERIOD = 60000;

    @Test
    public void isBetterLocation() {
        Location current = location(LocationManager.GPS_PROVIDER, 40.0, 1000000, 50);

        assertTrue("any beats none", GeofenceUtils.isBetterLocation(current, null, 150, PERIOD));
        assertFalse("none beats nothing", GeofenceUtils.isBetterLocation(null, current, 150, PERIOD));
        // This candidate is PERIOD + 1 ms newer, so it wins despite 900 m accuracy; the next one
        // is PERIOD + 1 ms older and loses despite 5 m accuracy.
        assertTrue("a period newer, even if worse",
                GeofenceUtils.isBetterLocation(location("network", 40.0, 1000000 + PERIOD + 1, 900), current, 150, PERIOD));
        assertFalse("a period older, even if better",
                GeofenceUtils.isBetterLocation(location("gps", 40.0, 1000000 - PERIOD - 1, 5), current, 150, PERIOD));
        assertTrue("more accurate", GeofenceUtils.isBetterLocation(location("network", 40.0, 999000, 20), current, 150, PERIOD));
        assertTrue("newer, as accurate", GeofenceUtils.isBetterLocation(location("network", 40.0, 1001000, 50), current, 150, PERIOD));
        // An accuracy of 150 against 50 is 100 m worse, which is within the 150 m threshold, so a
        // same-provider fix is still taken. At 201 the gap is 151 m, and that fix is refused.
        assertTrue("newer, somewhat less accurate, same provider",
                GeofenceUtils.isBetterLocation(location("gps", 40.0, 1001000, 150), current, 150, PERIOD));
        assertFalse("newer, somewhat less accurate, other provider",
                GeofenceUtils.isBetterLocation(location("network", 40.0, 1001000, 150), current, 150, PERIOD));
        assertFalse("newer, far less accurate",
                GeofenceUtils.isBetterLocation(location("gps", 40.0, 1001000, 201), current, 150, PERIOD));
    }

    @Test
    public void fetchesAgainWhenStaleOrMovedFarEnough() {
        GeofenceDataProviderImpl data = new GeofenceDataProviderImpl();
        // a day's refresh period; a 1000 m fetch distance threshold
        data.prefsAdapter = new GeofencePrefsAdapter(RuntimeEnvironment.getApplication(), new GeofencesConfig());
        DefaultGeofencesController controller = new DefaultGeofencesController();
        controller.dataProvider = data;

        // With the last fetch time set to -1, the data is expected to count as never fetched.
        data.lastFetchTimeMillis = -1;
        assertTrue("never fetched", controller.isGeofenceDataStale());
        // The last fetch is placed 60 s inside the refresh period, then 1 ms past it, bracketing
        // the staleness boundary.
        data.lastFetchTimeMillis = System.currentTimeMillis() - data.getGeofenceRefreshPeriodInMillis() + 60000;
        assertFalse("fetched within the period", controller.isGeofenceDataStale());
        data.lastFetchTimeMillis = System.currentTimeMillis() - data.getGeofenceRefreshPeriodInMillis() - 1;
        assertTrue("fetched longer ago than the period", controller.isGeofenceDataStale());

        assertTrue("no location fetched from", controller.mustRefetchGeofences());
        data.lastRefreshLocation = location("gps", 40.0, 0, 10);
        // One degree of latitude is about 111195 m on a sphere with the mean Earth radius, so
        // these offsets move the fix 900 m, then 1100 m, north at a fixed longitude.
        data.currentLocation = location("gps", 40.0 + 900 / 111195.0, 0, 10);
        assertFalse("900 m, within the threshold", controller.mustRefetchGeofences());
        data.currentLocation = location("gps", 40.0 + 1100 / 111195.0, 0, 10);
        assertTrue("1100 m, beyond the threshold", controller.mustRefetchGeofences());
        data.setGeofenceMedianDistance(500);
        data.currentLocation = location("gps", 40.0 + 600 / 111195.0, 0, 10);
        // With the median distance set to 500 m, a 600 m move is expected to force a refetch even
        // though it is under the 1000 m threshold.
        assertTrue("600 m, beyond the geofences' mean distance", controller.mustRefetchGeofences());
    }

    private static Location location(String provider, double latitude, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        // Every location shares one longitude, so distances between them come from latitude alone.
        location.setLongitude(-74.0);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }
}
