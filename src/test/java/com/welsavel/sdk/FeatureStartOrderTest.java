/*
 * Builds the SDK with two recording features, Wishlist declared as depending on Catalog but given
 * to the builder first, and checks that they ran in dependency order. Each feature's background
 * work notes whether all its task dependencies were already complete, waits 200 ms and records its
 * name, so a feature started too early carries a suffix and the expected list no longer matches.
 */
package com.welsavel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import com.welsavel.sdk.concurrent.DependsOnFeatures;
import com.welsavel.sdk.concurrent.SdkTask;
import com.welsavel.testsupport.Idle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Features start after the ignition feature, and after the features they depend on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeatureStartOrderTest {

    /**
     * Static and synchronized because features record from background threads; the test clears it
     * before building the SDK.
     */
    static final List<String> started = Collections.synchronizedList(new ArrayList<String>());

    abstract static class RecordingFeature extends SdkFeature<Void> {
        @Override
        protected Void doInBackground() {
            boolean ready = true;
            for (SdkTask dependency : getTaskDependents()) {
                // &= keeps ready false once any dependency is incomplete; with no dependencies it
                // stays true.
                ready &= dependency.isTaskComplete();
            }
            // The sleep widens the window in which a dependent started early would run alongside
            // this feature, so a wrong order shows in the list.
            SystemClock.sleep(200);
            started.add(getClass().getSimpleName() + (ready ? "" : " before its dependencies"));
            return null;
        }

        @Override
        public String getVersion() {
            return "1";
        }

        @Override
        public String getIdentifier() {
            return "test:" + getClass().getSimpleName();
        }
    }

    static class Catalog extends RecordingFeature { }

    @DependsOnFeatures(Catalog.class)
    static class Wishlist extends RecordingFeature { }

    @After
    public void tearDown() {
        WelsavelSdk.tearDown();
    }

    @Test
    public void startsEachFeatureAfterIgnitionAndItsDependencies() {
        started.clear();
        WelsavelSdk sdk = new WelsavelSdk.Builder(RuntimeEnvironment.getApplication())
                .clientId(1).clientName("test").clientKey("key")
                .doNotFetchAppConfig()
                .features(new Wishlist(), new Catalog())
                .build();
        WelsavelSdk.setSdkInstance(sdk);

        assertTrue(Idle.until(() -> WelsavelSdk.isInitialized(), 30000));
        // Wishlist was given to the builder first, so Catalog coming first here shows the
        // dependency decided the order.
        assertEquals(java.util.Arrays.asList("Catalog", "Wishlist"), started);
    }
}
