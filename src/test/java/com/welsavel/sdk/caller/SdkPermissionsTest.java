package com.welsavel.sdk.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.events.EventsManager;
import com.welsavel.testsupport.SdkCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;

/** The SDK's permissions flow, with a test as the SDK's caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPermissionsTest {

    @Test
    public void asksOnResumeUntilTheResultIsHandedBack() {
        SdkCaller.start(new EventsManager());
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        assertNotNull("asked on resume", asked);
        assertEquals(100, asked.requestCode);
        assertEquals(WelsavelSdk.getDefaultInstance().getWantedSdkDangerousPermissions().size(), asked.requestedPermissions.length);

        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        WelsavelSdk.onRequestSdkPermissionsResult(100, asked.requestedPermissions, denied);
        assertEquals(Arrays.asList(asked.requestedPermissions),
                WelsavelSdk.getSdkPermissionsRegistrar().getCurrentlyRejectedPermissions());

        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        assertNull("not asked again", shadowOf(next.get()).getLastRequestedPermission());
    }
}
