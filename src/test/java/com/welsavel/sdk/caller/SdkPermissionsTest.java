/*
 * Checks the SDK's runtime permission flow, with the test acting as the SDK's caller. Starting the
 * SDK and resuming any activity makes it request its wanted dangerous permissions with request
 * code 100; the test hands results back through onRequestSdkPermissionsResult as an activity
 * would. The first test shows that denied permissions are recorded and not asked for again, and
 * the second that a partial denial reaches the caller's SdkPermissionsListener on the next
 * activity resume.
 */
package com.welsavel.sdk.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.welsavel.sdk.SdkPermissionsListener;
import com.welsavel.sdk.SdkPermissionsRationaleHandler;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.events.EventsManager;
import com.welsavel.testsupport.SdkCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK's permissions flow, with a test as the SDK's caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPermissionsTest {

    @Test
    public void asksOnResumeUntilTheResultIsHandedBack() {
        SdkCaller.start(new EventsManager());
        // setup() resumes the activity, which is when the SDK asks.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        assertNotNull("asked on resume", asked);
        assertEquals(100, asked.requestCode);
        // Every wanted dangerous permission is asked for in one request.
        assertEquals(WelsavelSdk.getDefaultInstance().getWantedSdkDangerousPermissions().size(), asked.requestedPermissions.length);

        // All results are denied, matching the order of the asked permissions.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        WelsavelSdk.onRequestSdkPermissionsResult(100, asked.requestedPermissions, denied);
        assertEquals(Arrays.asList(asked.requestedPermissions),
                WelsavelSdk.getSdkPermissionsRegistrar().getCurrentlyRejectedPermissions());

        // A fresh activity resuming does not ask again, since every permission is now recorded as
        // rejected.
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        assertNull("not asked again", shadowOf(next.get()).getLastRequestedPermission());
    }

    @Test
    public void aPartialDenialHandsTheListenerTheDeniedThenTheGrantedPermissions() {
        final List<List<String>> handed = new ArrayList<>();
        // The listener is passed to start alongside the feature; only the partial-denial call
        // records anything.
        SdkCaller.start(new SdkPermissionsListener() {
            @Override
            public void onShowSdkPermissionsRationale(Activity activity, SdkPermissionsRationaleHandler handler, List<String> denied) {
            }

            @Override
            public void onHandleSdkFullPermissionsDenial(Activity activity, SdkPermissionsRationaleHandler handler, List<String> denied) {
            }

            @Override
            public void onHandleSdkPartialPermissionsDenial(Activity activity, SdkPermissionsRationaleHandler handler,
                    List<String> denied, List<String> granted) {
                handed.add(denied);
                handed.add(granted);
            }

            @Override
            public void onSdkPermissionsGranted(Activity activity) {
            }
        }, new EventsManager());
        // The permissions asked when the first activity resumes, in request order.
        String[] asked = shadowOf(Robolectric.buildActivity(Activity.class).setup().get())
                .getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // The first permission is granted both in the results and on the shadow application, so a
        // later check of the granted state agrees with the result.
        results[0] = PackageManager.PERMISSION_GRANTED;
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked[0]);
        WelsavelSdk.onRequestSdkPermissionsResult(100, asked, results);

        // The listener is called only once another activity resumes after the results are handed
        // back.
        Robolectric.buildActivity(Activity.class).setup();
        // The denied list is every asked permission after the first, and the granted list holds
        // only the first.
        assertEquals(Arrays.asList(asked).subList(1, asked.length), handed.get(0));
        assertEquals(Arrays.asList(asked[0]), handed.get(1));
    }
}
