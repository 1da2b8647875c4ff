/*
 * Checks that tracking events stored on an Intent are sent to the backend by the two tracking
 * services. New-style and legacy pending events go on one carrier intent, and the send calls start
 * services for them. The test then runs each started service by hand, reads back what StubBackend
 * received and looks for both event ids.
 */
package com.welsavel.sdk.caller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welsavel.sdk.metrics.model.TrackingEvent;
import com.welsavel.sdk.metrics.service.LegacyTrackingEventService;
import com.welsavel.sdk.metrics.service.MetricsService;
import com.welsavel.sdk.metrics.service.TrackingEventService;
import com.welsavel.sdk.metrics.utils.MetricsUtils;
import com.welsavel.testsupport.SdkCaller;
import com.welsavel.testsupport.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Pending tracking events carried by an intent, sent through the two tracking services. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackingServicesTest {

    @Test
    @SuppressWarnings("deprecation")
    public void sendsAnIntentsPendingEventsAndLegacyEvents() throws Exception {
        SdkCaller.start(new com.welsavel.sdk.events.EventsManager());
        Application app = RuntimeEnvironment.getApplication();
        Intent carrier = new Intent();
        MetricsUtils.addPendingTrackingEvents(carrier, new TrackingEvent.Builder().addEventField("type", "pending-l13"));
        MetricsUtils.addPendingLegacyTrackingEvents(carrier,
                LegacyTrackingEventService.createLegacyTrackingEvent("view", "banner", "legacy-l13", 7));

        MetricsUtils.sendPendingTrackingEvents(app, carrier);
        MetricsUtils.sendPendingLegacyTrackingEvents(app, carrier);
        Intent started;
        // Robolectric only records startService calls, so this loop takes each recorded intent and
        // runs its service on the test thread. When the loop ends, the events have reached the
        // backend.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Picks the service class from the started intent's component name; any service that
            // is not TrackingEventService is treated as the legacy one.
            Class<? extends MetricsService> service = TrackingEventService.class.getName()
                    .equals(started.getComponent().getClassName()) ? TrackingEventService.class : LegacyTrackingEventService.class;
            Robolectric.buildIntentService(service, started).create().handleIntent();
        }

        String events = serverEvents();
        // [^}]* keeps the match inside one JSON object, so the event id must follow the key before
        // any closing brace.
        assertTrue(events, events.matches(".*\"tracking_events\"[^}]*pending-l13.*"));
        assertTrue(events, events.matches(".*\"tracking_event\"[^}]*legacy-l13.*"));
    }

    private static String serverEvents() throws Exception {
        try (InputStream in = new URL(StubBackend.eventsUrl()).openStream()) {
            // The \A delimiter makes the whole stream a single token, so next() returns the full
            // body.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
