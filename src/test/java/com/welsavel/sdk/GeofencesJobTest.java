/*
 * Drives the geofence feature end to end against StubBackend. The test grants permissions, feeds
 * locations through Robolectric's LocationManager shadow and, because Robolectric only records
 * service starts, starts the recorded services itself on every poll. Results are read from the
 * feature's current geofence list, from the broadcasts the receiver collects and from the stub
 * server's own JSON record of fetches and triggers. The services map lives per test, and tearDown
 * destroys each controller in it before tearing the SDK down.
 */
package com.welsavel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.Geofence;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsavel.sdk.geofences.AbsTransitionEventReceiver;
import com.welsavel.sdk.geofences.GeofenceManager;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.StubBackend;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Geofences, with the SDK's caller as an app would be: the SDK built with GeofenceManager and a
 * receiver of its transition broadcasts. The test plays Android: it grants location permission,
 * moves the device, and runs the services the feature starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeofencesJobTest {

    /** The transitions the app received. */
    public static class AppReceiver extends AbsTransitionEventReceiver {
        /**
         * Copy-on-write because the receiver may add entries while the test thread reads them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        protected void onTransitionError(Context context, int errorCode, String errorMessage) {
            events.add("error " + errorCode);
        }

        @Override
        protected void onTransitionEvent(Context context, int transitionType, Location triggerLocation,
                                         String transitionTypeMessage, ArrayList<String> triggeringGeofences) {
            // Recorded as the transition type and the fence ids, e.g. the enter type followed by
            // [brooklyn].
            events.add(transitionType + " " + triggeringGeofences);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by service class name, so each service is created once and later starts reuse it.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Rises by one per start, as Android gives each startCommand a new id.
     */
    private int startId;

    @BeforeClass
    public static void startBackend() {
        // One stub server serves every test in the class.
        StubBackend.start();
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        WelsavelSdk.tearDown();
    }

    @Test
    public void registersTheNearestGeofencesAndReportsEnteringOne() throws Exception {
        // as Android grants them: the normal ones on install, location by the user
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_FINE_LOCATION);
        // 260 m from herald-square (radius 150), 630 m from fifth-avenue (radius 200)
        moveTo(40.7484, -73.9857, System.currentTimeMillis() - 60000);
        final AppReceiver receiver = new AppReceiver();
        IntentFilter filter = new IntentFilter(GeofenceManager.ACTION_TRANSITION_EVENT);
        filter.addAction(GeofenceManager.ACTION_TRANSITION_ERROR);
        // Registered before the SDK is built so no transition broadcast can be missed.
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // Counted first so the later check can require two fetches made during this test.
        final int fetchesBefore = server().getAsJsonArray("fetches").size();

        WelsavelSdk.setSdkInstance(new WelsavelSdk.Builder(app).clientId(1).clientName("test").clientKey("key")
                .features(new GeofenceManager())
                .build());

        // five fences within reach of the server, in no order: all five are registered, nearest first
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The feature's services only run when this loop runs them, so every poll drives
                // them.
                runStartedServices();
                return registeredIds().size() == 5;
            }
        }, 60000));
        // The fences come back in the server's arbitrary order, so this order shows the feature
        // sorted them by distance from the simulated position.
        assertEquals("[herald-square, fifth-avenue, union-square, soho, brooklyn]", registeredIds().toString());
        JsonObject fetch = last(server().getAsJsonArray("fetches"));
        // The latest fetch was made from the first simulated position.
        assertEquals(40.7484, fetch.get("latitude").getAsDouble(), 1e-6);

        // into brooklyn: 8.6 km is farther than the registered fences' mean distance, so it refetches
        moveTo(40.6782, -73.9442, System.currentTimeMillis());
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                runStartedServices();
                JsonObject server = server();
                // Waits for three things: a broadcast, a trigger naming brooklyn in the stub's
                // record, and at least two fetches since the start, the first one and the refetch.
                return !receiver.events.isEmpty() && server.getAsJsonArray("triggers").toString().contains("brooklyn")
                        && server.getAsJsonArray("fetches").size() >= fetchesBefore + 2;
            }
        }, 60000));
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER + " [brooklyn]", receiver.events.get(0));
        // The refetch was sent from the new position.
        assertEquals(40.6782, last(server().getAsJsonArray("fetches")).get("latitude").getAsDouble(), 1e-6);
    }

    private void moveTo(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A 10 m accuracy and a fix time; the first call dates the fix a minute back.
        location.setAccuracy(10);
        location.setTime(time);
        // Fed through Robolectric's LocationManager shadow as a GPS fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Starts each service asked for, as Android would: created once, then a command per start. */
    private void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // Drains the queue on each call; a service started again in the meantime gets another
        // command.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // The intent's component names the class, so any service the feature starts is
                // built here without being named; each is created once and kept in services.
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
            // Each start gets flags 0 and the next start id.
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private static List<String> registeredIds() {
        List<String> ids = new ArrayList<>();
        // a copy: the feature adds to its list on its own thread
        for (Geofence geofence : new ArrayList<>(GeofenceManager.getInstance().getGeofenceDataProvider().getCurrentGeofences())) {
            ids.add(geofence.getRequestId());
        }
        return ids;
    }

    private static JsonObject last(JsonArray array) {
        // Precondition: the array is not empty.
        return array.get(array.size() - 1).getAsJsonObject();
    }

    private static JsonObject server() throws Exception {
        // Reads the stub's record over HTTP; its fetches and triggers arrays are what the
        // assertions inspect.
        URL url = new URL("http://" + StubBackend.address() + "/__stub/geofences");
        // try-with-resources closes the stream even when parsing fails.
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), "UTF-8")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
