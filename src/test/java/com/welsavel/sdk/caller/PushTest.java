/*
 * Runs push registration, unregistration and an incoming push through the SDK, with the test
 * acting as its caller. GcmRegistrar is started with a callback that records each outcome, and the
 * test polls its state until registered and then until unregistered. A push is then sent as an
 * ordered broadcast; the receiver is expected to start GcmIntentService, which the test runs by
 * hand before reading the notification it posts and the intent behind it.
 */
package com.welsavel.sdk.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.gcm.GcmRegistrar;
import com.welsavel.sdk.gcm.deviceprofile.DeviceProfileCallback;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.SdkCaller;
import com.welsavel.truereligion.GcmIntentService;
import com.welsavel.truereligion.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Push registration and an incoming push, with a test as the SDK's caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTest {

    /**
     * Thread-safe list of callback outcomes in the order they arrive.
     */
    final List<String> outcomes = new CopyOnWriteArrayList<>();

    @Test
    public void registersUnregistersAndTurnsAPushIntoANotification() {
        // Every success or failure the registrar reports is recorded, so the final list shows how
        // many calls were reported and how.
        SdkCaller.start(new GcmRegistrar(new DeviceProfileCallback() {
            @Override
            public void onSuccess() {
                outcomes.add("success");
            }

            @Override
            public void onFailure() {
                outcomes.add("failure");
            }
        }, "1234"));
        final GcmRegistrar registrar = WelsavelSdk.getSdkFeature(GcmRegistrar.class);
        // Registration completes asynchronously; the state is polled for up to 20000 ms.
        assertTrue(Idle.until(() -> registrar.getCurrentGcmState() == GcmRegistrar.GcmState.REGISTERED, 20000));
        assertTrue(registrar.getRegistrationId().contains("1234"));

        registrar.unregister();
        assertTrue(Idle.until(() -> registrar.getCurrentGcmState() == GcmRegistrar.GcmState.UNREGISTERED, 20000));
        // Unregistering leaves an empty registration id.
        assertEquals("", registrar.getRegistrationId());
        // One success for registering and one for unregistering, and no failure.
        assertEquals("[success, success]", outcomes.toString());

        Application app = RuntimeEnvironment.getApplication();
        // The extras string is JSON whose st, sv and id fields are expected on the notification's
        // intent.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "New denim is in")
                .putExtra("extras", "{\"title\":\"Denim\",\"st\":\"search\",\"sv\":\"jeans\",\"id\":77}");
        // Sent as an ordered broadcast; idling the main looper lets the receiver run and start the
        // service.
        app.sendOrderedBroadcast(push, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Started services are not run automatically here, so the intent service handles the push
        // by hand.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken to be the push's.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // st, sv and id from the push extras arrive as script_type, script_value and
        // extra_pn_message_id on the intent that opens MainActivity.
        assertEquals("search", opens.getStringExtra("script_type"));
        assertEquals("jeans", opens.getStringExtra("script_value"));
        assertEquals(77L, opens.getLongExtra("extra_pn_message_id", 0));
    }
}
