/*
 * Checks the events feature and a directions helper, with the test acting as the SDK's caller. The
 * first test starts the SDK with EventsManager, searches one store's events through a Result, and
 * checks that only the current event and that store's instance come back. The second calls
 * SdkUtils directly and reads the maps intent it starts on the application.
 */
package com.welsavel.sdk.caller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.events.EventsManager;
import com.welsavel.sdk.events.request.Event;
import com.welsavel.sdk.events.request.EventsResponse;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.testsupport.SdkCaller;
import com.welsavel.testsupport.SdkCaller.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Events search and directions to an event, with a test as the SDK's caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventsTest {

    @Test
    public void findsTheStoresCurrentEventsWithTheirInstances() {
        SdkCaller.start(new EventsManager());

        Result<EventsResponse> found = new Result<>();
        // Searches for store 11; the response arrives asynchronously and is read through await().
        WelsavelSdk.getSdkFeature(EventsManager.class).findEvents("api-key", 11, found);

        // the past event and the other store's instance are left out
        assertEquals(1, found.await().getEvents().size());
        Event event = found.response.getEvents().get(0);
        assertEquals("Denim Fit Night", event.getName());
        assertEquals(1, event.getEventInstances().size());
        assertEquals("Union Square", event.getEventInstances().get(0).getName());
    }

    @Test
    public void directionsToAnEventStartFromTheGivenLocation() {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location("gps");
        here.setLatitude(40.75);
        here.setLongitude(-73.98);
        // The helper starts an activity whose data string carries the destination address as
        // given, unencoded, then the start point as latitude,longitude, here 40.75,-73.98.
        SdkUtils.showDirectionsFromStartingLocation(app, here, "44 Union Sq W, New York");
        assertEquals("http://maps.google.com/maps?daddr=44 Union Sq W, New York&saddr=40.75,-73.98",
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
