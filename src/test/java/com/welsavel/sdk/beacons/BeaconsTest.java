/*
 * Drives the beacons feature end to end under Robolectric, with the shadow Bluetooth LE scanner in
 * place of the radio. Each test launches MainActivity from the launcher intent, waits for the SDK
 * to start OptInActivity once the beacon payload is fetched from StubBackend, and answers the
 * prompt by clicking a button. After opting in, see() hands built advertisements to every
 * ScanCallback registered on the shadow scanner, so campaign choice and event delivery can be
 * checked. Services the SDK starts are taken from the application's started-service queue by
 * nextService and run by hand through handleIntent.
 */
package com.welsavel.sdk.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.beacons.model.SdkBeacon;
import com.welsavel.sdk.beacons.model.SdkBeaconRegion;
import com.welsavel.sdk.beacons.model.SdkBeaconsEventListener;
import com.welsavel.sdk.beacons.requests.BeaconDevice;
import com.welsavel.sdk.beacons.requests.Campaign;
import com.welsavel.sdk.beacons.ui.OptInActivity;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.InstalledClientApp;
import com.welsavel.testsupport.StubBackend;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.beacons.AppBeaconsEventIntentService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;

/**
 * Beacons from the app's start (ClientApp, MainActivity from the launcher) against the stand-in's
 * beacon_payload, on an installed app's device with Bluetooth LE and Bluetooth on (BluetoothOffApp:
 * off). Robolectric's Bluetooth LE scanner stands for the radio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeaconsTest.BleDeviceApp.class)
public class BeaconsTest {

    /**
     * Installed as the application for every test unless a test names another; it sets the
     * device's Bluetooth LE feature and the adapter's enabled flag before the app starts up.
     */
    public static class BleDeviceApp extends InstalledClientApp {
        @Override
        public void onCreate() {
            // Both device settings come before super.onCreate, so any check the SDK makes during
            // application startup already sees Bluetooth LE present and the chosen adapter state.
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            // The adapter state comes from bluetoothOn(), so a subclass changes only that answer
            // and keeps the rest of the setup.
            shadowOf(BluetoothUtils.getBluetoothAdapter(this)).setEnabled(bluetoothOn());
            super.onCreate();
        }

        /**
         * Package-private hook overridden by BluetoothOffApp; true here means the adapter starts
         * enabled.
         */
        boolean bluetoothOn() {
            return true;
        }
    }

    public static class BluetoothOffApp extends BleDeviceApp {
        @Override
        boolean bluetoothOn() {
            return false;
        }
    }

    /**
     * Runs once before any test in the class, so the payload fetch made during app launch has a
     * backend to reach.
     */
    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /**
     * Kept as a field so tests can pause and resume the same activity after the prompt is
     * answered.
     */
    private ActivityController<MainActivity> main;
    private SdkBeacons beacons;

    /** Launches the app and waits for the opt-in prompt the fetched payload asks for. */
    private Intent launchUntilOptInPrompt() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume, which is where the app
        // starts the SDK and its payload fetch.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        beacons = WelsavelSdk.getSdkFeature(SdkBeacons.class);
        // One-element array, because the lambda below cannot assign a local variable.
        final Intent[] prompt = new Intent[1];
        // Polls for up to 60000 ms; each pass takes one intent off the started-activity queue, so
        // activities other than OptInActivity are consumed and skipped, and the first matching
        // intent is kept.
        assertTrue("opt-in prompt", Idle.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && OptInActivity.class.getName().equals(next.getComponent().getClassName())) {
                prompt[0] = next;
            }
            return prompt[0] != null;
        }, 60000));
        return prompt[0];
    }

    /**
     * Builds OptInActivity from the captured prompt intent so it reads the same extras, clicks the
     * given button, and requires the click to finish the activity.
     */
    private void answer(Intent prompt, int button) {
        OptInActivity optIn = Robolectric.buildActivity(OptInActivity.class, prompt).setup().get();
        optIn.findViewById(button).performClick();
        assertTrue(optIn.isFinishing());
    }

    @Test
    public void optingInFromTheAppStartStartsScanning() {
        Intent prompt = launchUntilOptInPrompt();
        assertEquals("<p>Let the app notice our store beacons to show offers while you shop.</p>",
                prompt.getStringExtra(OptInActivity.BEACON_OPTIN_MESSAGE));
        assertEquals("http://app.shop.example/beacons/learn-more",
                prompt.getStringExtra(OptInActivity.EXTRA_LEARN_MORE_URL));
        // The region uuid read from the payload is the same one see() writes into its
        // advertisements, so later scan results fall inside the scanned region.
        assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e", beacons.getRegionUuid());

        answer(prompt, R.id.gps_sdk_beacons__optin_yes_button);

        assertEquals(SdkBeacons.FeatureState.READY, beacons.featureState.get());
        assertTrue(((DefaultBeaconsController) beacons.controller).scanner.isCurrentlyScanning());
        // Exactly one callback shows that opting in registered a single scan, not one per start.
        assertEquals(1, shadowOf(leScanner()).getScanCallbacks().size());
    }

    @Test
    public void decliningKeepsBeaconsOff() {
        answer(launchUntilOptInPrompt(), R.id.gps_sdk_beacons__optin_no_button);
        // Cycling the activity through pause and resume makes any resume-time check run again
        // before the state is asserted.
        main.pause().resume();

        assertEquals(SdkBeacons.FeatureState.OPTED_OUT, beacons.featureState.get());
        assertFalse(beacons.isUserOptedIn());
        assertTrue(shadowOf(leScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    @Config(application = BluetoothOffApp.class)
    public void withBluetoothOffOptingInAsksToTurnItOn() {
        answer(launchUntilOptInPrompt(), R.id.gps_sdk_beacons__optin_yes_button);
        main.pause().resume();

        assertEquals(SdkBeacons.FeatureState.PROMPT_BT_ON, beacons.featureState.get());
        // The enable request is started for a result from MainActivity, so it is read from that
        // activity's shadow rather than the application's queue.
        Intent request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertTrue(shadowOf(leScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void aNearbyBeaconSendsItsCampaignToTheAppsService() throws Exception {
        answer(launchUntilOptInPrompt(), R.id.gps_sdk_beacons__optin_yes_button);

        // An rssi equal to the calibrated -59 dBm places the beacon at about one metre.
        see(1, 1, -59); // one metre: Near, campaign 1 "Welcome in" (Near)

        // Two service intents are expected in order, each run by hand because Robolectric does not
        // run started services by itself.
        for (int event = 0; event < 2; event++) { // the device's encounter, then its campaign
            Robolectric.buildIntentService(AppBeaconsEventIntentService.class,
                    nextService(AppBeaconsEventIntentService.class)).create().handleIntent();
        }
        // Polls the backend's event log for up to 20000 ms until all three markers appear, since
        // metrics are sent asynchronously.
        assertTrue("metrics at the server", Idle.until(() -> {
            String events = serverEvents();
            return events.contains("CAMPAIGN") && events.contains("Welcome in") && events.contains("Traffic");
        }, 20000));
    }

    @Test
    public void theScheduledFetchRefreshesStaleBeaconData() {
        answer(launchUntilOptInPrompt(), R.id.gps_sdk_beacons__optin_yes_button);
        ((DefaultBeaconsDataStore) beacons.dataStore).prefs.setLastSuccessfulUpdateTime(0);

        // The scheduler's receiver is called directly; it is expected to start
        // FetchBeaconsService, which nextService then picks up and runs.
        new FetchBeaconsScheduler().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        Robolectric.buildIntentService(FetchBeaconsService.class, nextService(FetchBeaconsService.class))
                .create().handleIntent();

        // Zeroing the last update time above made the data stale; after the fetch it must no
        // longer be.
        assertFalse(beacons.isDataStale());
        assertEquals(SdkBeacons.FeatureState.READY, beacons.featureState.get());
    }

    @Test
    public void campaignsFollowProximityTimeWindowAndCoolDown() {
        answer(launchUntilOptInPrompt(), R.id.gps_sdk_beacons__optin_yes_button);
        // Collects campaign titles in the order the listener receives them.
        final List<String> sent = new ArrayList<>();
        beacons.registerBeaconEventListener(new SdkBeaconsEventListener() {
            @Override
            public void receiveEvent(BeaconDevice device, Campaign campaign) {
                sent.add(campaign.getTitle());
            }

            @Override
            public void receiveEvent(Collection<SdkBeacon> seen, SdkBeaconRegion region) {
            }
        });

        see(1, 1, -71);  // four metres: Far, beyond campaign 1's Near
        see(1, 2, -59);  // one metre: Near, beyond campaign 2's Immediate
        see(1, 1, -45);  // 0.2 m: Immediate, within campaign 1's Near
        see(1, 1, -45);  // in campaign 1's cool-down (3600 s)
        see(1, 3, -45);  // campaign 3's window ended in 2001
        see(1, 4, -45);  // campaign 4's window starts in 2100

        // Of the six advertisements only the Immediate sighting of beacon 1/1 outside its
        // cool-down yields a campaign.
        assertEquals(List.of("Welcome in"), sent);
    }

    /**
     * Polls the application's started-service queue for up to 5000 ms, consuming and skipping
     * services of other classes, and returns the first intent for the given class.
     */
    private static Intent nextService(Class<?> service) {
        final Intent[] started = new Intent[1];
        assertTrue(service.getSimpleName(), Idle.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && service.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        }, 5000));
        return started[0];
    }

    /**
     * The adapter's LE scanner, whose shadow records the callbacks the SDK registers when it
     * starts scanning.
     */
    private static android.bluetooth.le.BluetoothLeScanner leScanner() {
        return BluetoothUtils.getBluetoothAdapter(RuntimeEnvironment.getApplication()).getBluetoothLeScanner();
    }

    /** An iBeacon advertisement of the payload's uuid, calibrated to -59 dBm at one metre. */
    private static void see(int major, int minor, int rssi) {
        // Thirty bytes: the nine-byte header, the 16-byte uuid at 9 to 24, major at 25 and 26,
        // minor at 27 and 28, and the calibrated power at 29.
        byte[] ad = new byte[30];
        byte[] head = {2, 1, 6, 26, (byte) 0xFF, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, ad, 0, head.length);
        String uuid = "f7826da64fa24e988024bc5b71e0893e";
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits becomes one byte; for example "f7" parses to 247 and narrows
            // to (byte) -9.
            ad[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        }
        // Major and minor are written big-endian in two bytes each; major 1 gives 0x00 then 0x01,
        // and values above 65535 lose their high bits.
        ad[25] = (byte) (major >> 8);
        ad[26] = (byte) major;
        ad[27] = (byte) (minor >> 8);
        ad[28] = (byte) minor;
        ad[29] = (byte) -59;
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter(RuntimeEnvironment.getApplication());
        // Every sighting uses the same device address and a zero timestamp; only major, minor and
        // rssi tell the beacons apart.
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(ad), rssi, 0L);
        // The result goes to every registered callback; with none registered, as after declining,
        // it reaches nothing.
        for (ScanCallback callback : shadowOf(leScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static String serverEvents() throws Exception {
        try (InputStream in = new URL(StubBackend.eventsUrl()).openStream()) {
            // The "\A" delimiter makes the whole body one token; an empty body gives no token and
            // the method returns "".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

}
