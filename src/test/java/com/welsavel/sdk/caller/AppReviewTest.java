/*
 * Exercises AppReviewManager with the test acting as the SDK's caller and as the host that shows
 * its dialogs. Each test starts the SDK with only this feature and polls until its remote config
 * has arrived, then sends counted or triggering events, idles the main looper so posted work runs,
 * and clicks dialog buttons found through ShadowDialog. The view controller is a field because the
 * SDK keeps only a weak reference to it. The last test checks FeedbackView's enablement rules and
 * the feedback request's email check against the same config.
 */
package com.welsavel.sdk.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.BaseCallback;
import com.welsavel.sdk.review.AppReview;
import com.welsavel.sdk.review.AppReviewManager;
import com.welsavel.sdk.review.FeedbackView;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.SdkCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app review prompt and feedback, with a test as the SDK's caller and its host UI. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppReviewTest {

    /**
     * Thread-safe list shared by the controllers and callbacks below, so additions are visible to
     * the asserting code whichever thread makes them.
     */
    final List<String> seen = new CopyOnWriteArrayList<>();
    /** The SDK holds its view controller weakly: the caller keeps it, as a host activity would. */
    AppReview.ViewControlApi controller;

    /**
     * Starts the SDK with AppReviewManager alone and waits up to 20000 ms for its config.
     */
    private AppReviewManager startWithConfig() {
        SdkCaller.start(new AppReviewManager());
        final AppReviewManager review = WelsavelSdk.getSdkFeature(AppReviewManager.class);
        // getFeedbackEmailRequired throws NullPointerException until the config is loaded, which
        // counts as not ready; the wait only ends on true, so these tests rely on a config that
        // requires an email.
        assertTrue(Idle.until(() -> {
            try {
                return review.getFeedbackEmailRequired();
            } catch (NullPointerException noConfigYet) {
                return false;
            }
        }, 20000));
        return review;
    }

    @Test
    public void promptsAfterTheCountedEventsAndLeadsToFeedback() {
        AppReviewManager review = startWithConfig();
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Records which step the SDK asked for and shows the SDK's own main dialog on the test's
        // activity.
        controller = new AppReview.ViewControlApi() {
            @Override
            public void showMainDialog() {
                seen.add("main");
                AppReview.buildMainDialog(activity).show();
            }

            @Override
            public void gotoSubmitSuccessSection() {
            }

            @Override
            public void gotoFeedbackSection() {
                seen.add("feedback section");
            }
        };
        // Registered before any event so the prompt has a controller to show it through.
        review.setAppReviewViewController(controller);

        // One counted event is not enough to prompt; the second identical event is.
        review.launchAppReviewIfNeeded("product_view");
        // Work the SDK posts to the main looper runs here, before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seen.isEmpty());
        review.launchAppReviewIfNeeded("product_view");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[main]", seen.toString());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button of the main dialog leads to a second dialog, identified by its title
        // text.
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave feedback", ((android.widget.TextView) feedback.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Accepting the feedback dialog calls gotoFeedbackSection on the controller.
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[main, feedback section]", seen.toString());

        // dismissed for good: counted events no longer prompt
        review.launchAppReviewIfNeeded("product_view", "purchase");
        // Both a counted and a triggering event now leave the list at its two entries, so nothing
        // new was shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, seen.size());
    }

    @Test
    public void promptsAtATriggeringEventAndLeadsToTheStore() {
        AppReviewManager review = startWithConfig();
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        controller = new AppReview.ViewControlApi() {
            @Override
            public void showMainDialog() {
                AppReview.buildMainDialog(activity).show();
            }

            @Override
            public void gotoSubmitSuccessSection() {
            }

            @Override
            public void gotoFeedbackSection() {
            }
        };
        review.setAppReviewViewController(controller);

        // A single triggering event prompts at once, with no count to reach first.
        review.launchAppReviewIfNeeded("purchase");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate the app", ((android.widget.TextView) rate.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store link is built from the activity's package name.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void submitsFeedbackOnlyWhenTextAndRequiredEmailAreGiven() {
        AppReviewManager review = startWithConfig();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The form is set as content and the looper idled so its views and listeners are in place
        // before the fields are edited.
        FeedbackView form = new FeedbackView(activity);
        activity.setContentView(form);
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = form.findViewById(com.welsavel.sdk.review.R.id.editTextFeedback);
        EditText email = form.findViewById(com.welsavel.sdk.review.R.id.editTextEmail);
        text.setText("Love the fit");
        // With feedback text but no email, submit stays disabled, since the config requires an
        // email.
        assertFalse("email required", form.findViewById(com.welsavel.sdk.review.R.id.submitFeedback).isEnabled());
        email.setText("ann@example.com");
        assertTrue(form.findViewById(com.welsavel.sdk.review.R.id.submitFeedback).isEnabled());
        // the counter counts the feedback text, whichever field changed
        assertEquals(String.valueOf(1000 - "Love the fit".length()), ((android.widget.TextView) form.findViewById(
                com.welsavel.sdk.review.R.id.characterCountView)).getText().toString());
        // Clearing the text disables submit again even with an email present.
        text.setText("");
        assertFalse("blank text", form.findViewById(com.welsavel.sdk.review.R.id.submitFeedback).isEnabled());

        // One-element array so the anonymous callback can hand its response back.
        final JsonObject[] answer = new JsonObject[1];
        BaseCallback<JsonObject> callback = new BaseCallback<JsonObject>() {
            @Override
            public void onComplete(JsonObject response) {
                // Reads the response through getJsonResponse rather than the parameter.
                answer[0] = getJsonResponse();
            }

            @Override
            public void onError(int code, String message, Exception e) {
                seen.add(message);
            }
        };
        // A malformed email is rejected before returning, through onError with a user-facing
        // message.
        review.doSubmitFeedBackRequest(form.getCategory(), "Love the fit", "not-an-email", callback);
        assertEquals("[Please enter a valid email address.]", seen.toString());
        review.doSubmitFeedBackRequest(form.getCategory(), "Love the fit", "ann@example.com", callback);
        // The valid request goes to the backend, so the test polls up to 20000 ms for the answer.
        assertTrue(Idle.until(() -> answer[0] != null, 20000));
        assertTrue(answer[0].toString(), answer[0].get("success").getAsBoolean());
    }
}
