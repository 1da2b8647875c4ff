/*
 * Tests the stores screen against the stub backend with a simulated GPS fix. launchAt grants
 * location permissions, sets the fix and provider state, launches MainActivity, and waits until
 * the SDK's ConfigManager has the location. openStores opens the screen and waits for an exact
 * number of map markers, which every check then relies on. A geocoder shadow answers a single
 * place name. This lets the name search move the map to one store, both with location on and with
 * location off.
 */
package com.welsavel.truereligion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.sdk.stores.request.Store;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.StubBackend;
import com.welsavel.truereligion.stores.StoresListFragment;
import com.welsavel.truereligion.stores.StoresScrollableDetailsActivity;
import com.welsavel.truereligion.utils.location.TRlocationManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Stores near me: drawer "stores", the store search at the stand-in, the map, the card and the details. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /** Location on at Midtown Manhattan; opens the stores screen and waits for its markers. */
    private static GoogleMap openStores(MainActivity activity, final int markers) {
        // The drawer's stores row must show StoresListFragment, whose child map fragment holds the
        // markers.
        activity.findViewById(R.id.stores).performClick();
        final StoresListFragment stores = (StoresListFragment) MainActivityStartTest.shown(activity);
        final GoogleMap map = ((SupportMapFragment) stores.getChildFragmentManager()
                .findFragmentById(R.id.mapFragment)).getMap();
        // The marker count must match exactly: 4 with location on, and 0 when the provider is off.
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.getMarkers().size() == markers;
            }
        }, 20000));
        return map;
    }

    private static MainActivity launchAt(double latitude, double longitude, boolean providerOn) {
        // Both location permissions are granted on the application before launch, so the app's
        // location requests are not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The fix is stamped with the current time, so it counts as recent rather than stale.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // GPS is switched on only to simulate the fix; the loop below then sets it to providerOn.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        // TRlocationManager keeps the location manager of the first application of this JVM
        for (LocationManager each : new LocationManager[]{manager,
                ReflectionHelpers.<LocationManager>getStaticField(TRlocationManager.class, "locationManager")}) {
            shadowOf(each).setProviderEnabled(LocationManager.GPS_PROVIDER, providerOn);
            // The network provider is always off, so GPS alone decides whether location is
            // available.
            shadowOf(each).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        }
        MainActivity activity = MainActivityStartTest.launch();
        // Asks the SDK to fetch the location again after launch, then waits until its latitude is
        // above 40, which the test's 40.7549 passes.
        ConfigManager.getInstance().retryFailedLocationFetch();
        assertTrue("the SDK has the location", Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConfigManager.getInstance().getLatitude() > 40;
            }
        }, 20000));
        return activity;
    }

    @Test
    public void findsTheStoresNearByDistanceAndOpensTheirCardAndDetails() {
        MainActivity activity = launchAt(40.7549, -73.9840, true);
        GoogleMap map = openStores(activity, 4);

        // the four stores within 25 miles, nearest to the device first
        ListView list = activity.findViewById(R.id.listStores);
        String[] nearest = {"Acme Apparel Midtown", "Acme Apparel SoHo", "Acme Apparel Upper West",
                "Acme Apparel Jersey City"};
        for (int i = 0; i < nearest.length; i++) {
            assertEquals(nearest[i], ((Store) list.getAdapter().getItem(i)).getName());
        }
        assertEquals(nearest[0], ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());

        // Marker 1 is expected to be the second-nearest store, SoHo, and its card shows name,
        // distance and phone.
        map.clickMarker(map.getMarkers().get(1));
        assertEquals("Acme Apparel SoHo", ((TextView) activity.findViewById(R.id.storeInfo)).getText().toString());
        // The card formats the store's distance with two decimals, so a distance of 1.234 reads
        // "1.23 MI".
        assertEquals(String.format("%.2f MI", ((Store) list.getAdapter().getItem(1)).getDistance()),
                ((TextView) activity.findViewById(R.id.storeDistance)).getText().toString());
        assertEquals("212-555-0102", ((TextView) activity.findViewById(R.id.storePhone)).getText().toString());

        // The phone and directions buttons only record intents: a tel: URI, and a maps URL whose
        // daddr is the store's address.
        activity.findViewById(R.id.phoneInfoRegular).performClick();
        assertEquals("tel:212-555-0102", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.directionsDetail).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("http://maps.google.com/maps?daddr=20 Sample St, New York, NY 10012"));

        // The details button records an intent for StoresScrollableDetailsActivity, which is built
        // from it by hand; its hours must begin with Monday.
        activity.findViewById(R.id.infoDetailsRegular).performClick();
        MainActivityStartTest.shown(activity);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoresScrollableDetailsActivity.class.getName(), details.getComponent().getClassName());
        StoresScrollableDetailsActivity shown = Robolectric.buildActivity(StoresScrollableDetailsActivity.class, details)
                .setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.storeHours)).getText().toString().startsWith("Monday: 11:00"));
    }

    /** The device's geocoder: Robolectric's answers no name look-up on SDK 35. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so the test sets it before each search; only a name equal to it is answered.
         */
        static String place;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLatitude(34.1);
            address.setLongitude(-118.33);
            // Returns the point 34.1, -118.33 only for the exact name, and an empty list for
            // anything else.
            return name.equals(place) ? Collections.singletonList(address) : Collections.<Address>emptyList();
        }
    }

    /** Searches Hollywood by name; the map then holds just the one store near it. */
    private static void searchHollywood(MainActivity activity, final GoogleMap map) {
        PlaceGeocoder.place = "Hollywood";
        EditText search = activity.findViewById(R.id.search_text_input);
        search.setText("Hollywood");
        // Sends the search action from the keyboard, which geocodes the name before querying
        // stores.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.getMarkers().size() == 1;
            }
        }, 20000));
        // 34.098 is the store's own latitude: the geocoded 34.1 is 0.002 away, outside the 0.001
        // tolerance, so the marker must be the store and not the searched point.
        assertEquals(34.098, map.getMarkers().get(0).getPosition().latitude, 0.001);
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void aTextSearchGeocodesThePlaceFirst() {
        MainActivity activity = launchAt(40.7549, -73.9840, true);
        searchHollywood(activity, openStores(activity, 4));
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void withLocationOffTheDialogOffersTheSettings() {
        // Launching with providerOn false still gives the SDK the simulated fix, but the stores
        // screen shows no markers.
        MainActivity activity = launchAt(40.7549, -73.9840, false);
        GoogleMap map = openStores(activity, 0);
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        }, 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_location_enable),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button's label comes from dialog_location_enable, and clicking it must open
        // the system location settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivityStartTest.shown(activity);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // a place searched by name needs no location
        searchHollywood(activity, map);
    }
}
