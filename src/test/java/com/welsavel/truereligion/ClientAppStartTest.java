/*
 * Checks the SDK startup that the app's Application runs, against the backend that StubBackend
 * starts. It covers initialisation, the app config arriving, the session id, event tracking, an
 * unchanged config not being delivered again, and a refused config leaving the defaults in place.
 * The tests reach into GpConfigService's private prefs, updateLock and requestConfigUpdate through
 * ReflectionHelpers, so renaming any of them breaks these tests. Deliveries go through the
 * configurable field into a thread-safe list, because the service may call it from a thread other
 * than the test's.
 */
package com.welsavel.truereligion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.welsavel.sdk.GpConfigService;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.catalog.CatalogManager;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.StubBackend;
import com.welsavel.truereligion.config.CpaAppConfig;
import com.welsavel.truereligion.utils.metrics.Metrics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK's start, as the app's Application runs it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ClientAppStartTest {

    /**
     * Copy-on-write, so the config service can add from its own thread while the test thread reads
     * the size and items. JUnit makes a new instance for each test, so every test starts with an
     * empty list.
     */
    final List<JsonObject> delivered = new CopyOnWriteArrayList<>();
    /** The config service holds its configurables weakly: the test keeps its own, as a caller would. */
    final GpConfigService.Configurable configurable = new GpConfigService.Configurable() {
        @Override
        public void onGpConfigUpdate(JsonObject configuration) {
            delivered.add(configuration);
        }
    };

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    @Test
    public void startsTheSdkAndDeliversTheAppConfig() throws Exception {
        // Waits for both the SDK flag and the app config, because the assertions below read the
        // config values and the session id.
        assertTrue("SDK initialized", Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WelsavelSdk.isInitialized() && CpaAppConfig.getInstance().appConfigAvailable();
            }
        }, 60000));
        // the app config from the server reached the app's configurable
        assertEquals(20, CpaAppConfig.getInstance().getRequestCache().getPrecacheItemsPerPage());
        // the device session the server opened
        assertTrue(WelsavelSdk.getDefaultInstance().getSdkSessionManager().getSessionId().contains("JSESSIONID"));

        // Sends a section event, then polls the backend's events endpoint until the response body
        // contains the section name.
        Metrics.trackSection("Home");
        assertTrue("tracking event at the server", Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverEvents().contains("Home");
            }
        }, 20000));
    }

    @Test
    public void anUnchangedAppConfigIsNotDeliveredAgain() {
        final GpConfigService service = WelsavelSdk.getDefaultInstance().getGpConfigService();
        // Waits for the first network download, so the forced refetch below comes after it instead
        // of racing it.
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.hasDownloadedFromNetworkAtLeastOnce();
            }
        }, 60000));
        // Lets the startup fetch and its posted deliveries finish before registering, so that
        // delivered holds only what the refetch brings.
        settle(service);
        service.registerConfigurable(configurable);

        // the fetch interval has passed: the same config (same lastUpdated) is fetched again
        final SharedPreferences prefs = ReflectionHelpers.getField(service, "prefs");
        // Removing the stored fetch time and calling the private requestConfigUpdate forces a
        // refetch now instead of waiting out the interval. commit() writes synchronously, so the
        // fetch sees the removal.
        prefs.edit().remove("gpsConfigLastFetchedTime").commit();
        ReflectionHelpers.callInstanceMethod(service, "requestConfigUpdate");
        // A nonzero value marks the refetch as done, because the service writes the fetch time
        // back once it has fetched.
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.getLong("gpsConfigLastFetchedTime", 0) != 0;
            }
        }, 20000));
        settle(service);
        // No delivery happened, which shows the refetched config with an unchanged lastUpdated
        // never reached the configurable.
        assertEquals(0, delivered.size());
    }

    /** Waits for the config service's fetch under way, then for the deliveries it posted. */
    private static void settle(GpConfigService service) {
        // Entering and leaving updateLock blocks for as long as a fetch holds the lock; the empty
        // block is only there to wait.
        synchronized (ReflectionHelpers.getField(service, "updateLock")) {
            // the fetch has ended
        }
        // The condition is never true, so this just lets 300 ms of posted work run, letting the
        // deliveries queued by that fetch reach the configurable.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 300);
    }

    @Test
    @Config(application = Application.class)
    public void keepsTheDefaultConfigWhenTheServerRefusesTheAppConfig() throws Exception {
        // a client the server has no app config for: it answers apiError
        WelsavelSdk sdk = new WelsavelSdk.Builder(RuntimeEnvironment.getApplication())
                .clientId(77).clientName("other").clientKey("key")
                .features(new CatalogManager())
                .build();
        // Registers before setSdkInstance, so the one delivery that follows, the default config,
        // is captured.
        sdk.getGpConfigService().registerConfigurable(configurable);
        WelsavelSdk.setSdkInstance(sdk);

        // The backend writes its refusal to target/stub-backend.log. Finding client 77's line
        // proves the refusal happened, rather than the fetch merely being slow.
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return WelsavelSdk.isInitialized()
                        && read(new File("target/stub-backend.log")).contains("No app config for client 77");
            }
        }, 60000));
        // Gives a second delivery 2 s to appear; this wait is expected to time out.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return delivered.size() > 1;
            }
        }, 2000);

        // Exactly one delivery, the default config, which carries a RequestCache section with
        // precache_zipcode.
        assertEquals(1, delivered.size());
        assertEquals("", delivered.get(0).getAsJsonObject("RequestCache").get("precache_zipcode").getAsString());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Reads the whole events response: the \A delimiter matches only at the start of the input, so
     * next() returns everything, and an empty body yields an empty string.
     */
    private static String serverEvents() throws Exception {
        try (InputStream in = new URL(StubBackend.eventsUrl()).openStream()) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
