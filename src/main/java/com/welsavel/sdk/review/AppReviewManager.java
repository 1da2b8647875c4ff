package com.welsavel.sdk.review;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsavel.sdk.GpConfigService;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;
import com.welsavel.sdk.network.GpCallbackApi;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.utility.GsonParserUtils;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Decides when to show the review prompt from install age, incremental event counts and trigger
 * events, keeping state in SharedPreferences.
 */
public class AppReviewManager extends SdkFeature<Void>
{
    private static final GpConfigService.Settings defaultSettings =
            new GpConfigService.Settings(true, "RateApp", R.raw.gps_sdk_review_default_app_config);


    /**
     * Runs a full trigger check for one event under the lock; checks are ordered so the disabled
     * and dismissed states stop everything before any counting.
     */
    class EventCheckRunnable implements Runnable
    {
        final String triggerEvent;

        EventCheckRunnable(String triggerEvent)
        {
            this.triggerEvent = triggerEvent;
        }

        @Override
        public void run()
        {
            synchronized (lock)
            {
                if(!config.isEnabled())
                    return; // Bail early if the app review process is not enabled.

                if(isPermanentlyDismissed())
                    return; // Bail early if the user has permanently dismissed the prompt.


                // First, increment the event counter if the
                // triggerEvent is an incremental event
                countIncrementalEvent(triggerEvent);

                long now = new Date().getTime();
                // Elapsed time since install; the first check ever records now as the install
                // date, giving 0.
                long installed = now - recordInstallDate(now);

                // Show the reminder dialog if the expected time interval has passed...
                if(installed >= config.getPromptIntervalInMillis())
                {
                    requestMainDialog();
                    return;
                }

                // ...or show the reminder dialog if the incremental events count has reached the expected.
                long incrementalEventCount = getIncrementalEventCount();
                if(incrementalEventCount >= config.getIncrementalEventsInterval())
                {
                    requestMainDialog();
                    return;
                }

                // now check on the specific other trigger events...
                if(TextUtils.isEmpty(triggerEvent))
                    return;

                // The event string may be several events joined with '/', e.g. "a/b", and only
                // matches a configured trigger as that whole string.
                String[] requirementsArray = config.getTriggering_events();
                for(String requirement : requirementsArray)
                {
                    if(triggerEvent.equalsIgnoreCase(requirement))
                    {
                        requestMainDialog();
                        break; // done!
                    }
                }

            }
        }

    }


    /**
     * Set in onContextSet; every prefs access before that throws NullPointerException.
     */
    private       SharedPreferences prefs;
    private WeakReference<AppReview.ViewControlApi> viewController;
    private final Object                             lock                   = new Object();

    private final ArrayList<Runnable> pendingActions = new ArrayList<Runnable>();
    private       RateAppConfig       config         = null;
    /**
     * Guards against showing the main dialog twice; every dialog outcome must reset it to false.
     */
    private AtomicBoolean promptShowing  = new AtomicBoolean(false);

    public AppReviewManager()
    {
        viewController = new WeakReference<AppReview.ViewControlApi>(null);
    }


    private long getIncrementalEventCount()
    {
        return prefs.getLong("incrementalEventCount", 0);
    }

    /**
     * Gets the date of first launch for app, and upon first launch, that time value is saved.
     *
     * @return The appFirstLaunch time of this app.
     */
    private long recordInstallDate(long now)
    {
        long installDate;
        // Stored only on the first check, so later calls return the original date until
        // resetPromptState moves it.
        if(!prefs.contains("installDate"))
        {
            installDate = now;
            prefs.edit().putLong("installDate", now).commit();
        }
        else
        {
            installDate = prefs.getLong("installDate", now);
        }
        return installDate;
    }

    /**
     * Checks the given event against the review triggers, or queues
     * the check until a config has been received.
     *
     * @param eventToEvaluate The event to be counted.
     */
    private void evaluateEvent(String eventToEvaluate)
    {
        EventCheckRunnable evalEvent = new EventCheckRunnable(eventToEvaluate);
        synchronized (lock)
        {
            if(config != null)
            {
                evalEvent.run();
            }
            else
            {
                // Store up this runnable until we get a config.
                synchronized (pendingActions)
                {
                    pendingActions.add(evalEvent);
                }
            }
        }
    }

    private void suppressFutureReviews()
    {
        prefs.edit().putBoolean("willNoLongerShow", true).commit();
    }

    /**
     * Needs config to be non-null; callers only reach it through EventCheckRunnable after a config
     * exists.
     */
    private void countIncrementalEvent(String eventName)
    {
        if(TextUtils.isEmpty(eventName))
        {
            return;
        }
        long count = prefs.getLong("incrementalEventCount", 0);
        String[] requirements;
        synchronized (lock)
        {
            requirements = config.getIncremental_events();
        }
        for(String requirement : requirements)
        {
            if(eventName.equalsIgnoreCase(requirement))
            {
                // Increments only once per call even if the event name matches several configured
                // entries.
                prefs.edit().putLong("incrementalEventCount", ++count).commit();
                break;
            }
        }
    }

    /**
     * @return true if this user has requested to no longer be
     * reminded to review this app.
     */
    private boolean isPermanentlyDismissed()
    {
        return prefs.getBoolean("willNoLongerShow", false);
    }

    /**
     * Restarts both triggers: the interval is measured from now and the event count starts over at
     * 0.
     */
    private void resetPromptState()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("installDate", new Date().getTime());
        editor.putLong("incrementalEventCount", 0);
        editor.commit();
    }

    private void finishPrompt()
    {
        suppressFutureReviews();
        promptShowing.set(false);

    }

    private void requestMainDialog()
    {
        final AppReview.ViewControlApi viewControl = viewController.get();
        if(viewControl != null)
        {
            UiThreadUtil.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked on the UI thread so concurrent posts cannot open two main dialogs.
                    if(promptShowing.compareAndSet(false, true))
                    {
                        viewControl.showMainDialog();
                    }
                }
            });
        }
    }

    /**
     * Joins with '/', e.g. ("a","b","c") gives "a/b/c"; no events gives an empty string, which
     * counts and triggers nothing.
     */
    public static String formatEvents(String... events)
    {
        StringBuilder sb = new StringBuilder();
        final int n = events.length;
        for(int i = 0; i < n; i++)
        {
            String event = events[i];
            sb.append(event);
            if((i + 1) < n)
            {
                sb.append('/');
            }
        }
        return sb.toString();
    }

    private void requestFeedbackSection()
    {
        final AppReview.ViewControlApi viewControl = viewController.get();
        if(viewControl != null)
        {
            UiThreadUtil.post(new Runnable()
            {
                @Override
                public void run()
                {
                    viewControl.gotoFeedbackSection();
                }
            });
        }
    }

    /**
     * Gets the AppReviewManager associated with the current singleton WelsavelSdk instance.
     *
     * @return The AppReviewManager associated with the current singleton WelsavelSdk instance.
     * @deprecated Use {@link WelsavelSdk#with(android.content.Context)} to get a {@link com.welsavel.sdk.WelsavelSdk}
     * object, then use {@link com.welsavel.sdk.WelsavelSdk#getSdkFeature(Class)} to get the {@link com.welsavel.sdk.SdkFeature}.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public static AppReviewManager getInstance()
    {
        // Throws instead of returning null so callers fail fast when the feature is not
        // registered.
        if(WelsavelSdk.getSdkFeature(AppReviewManager.class) == null)
        {
            throw new IllegalStateException("Must start SDK Catalog Feature with WelsavelSdk.with() first.");
        }

        return WelsavelSdk.getSdkFeature(AppReviewManager.class);

    }

    /**
     * When the "Leave Feedback" dialog is shown, call this to handle the
     * positive button click; the prompt will not be shown again.
     *
     * @see AppReview#buildFeedbackDialog(android.content.Context)
     */
    public void doFeedbackDialogLeaveFeedback()
    {
        finishPrompt();
    }

    /**
     * A convenience method that handles the positive feedback button click and
     * then asks the view controller to navigate to the feedback section.
     */
    public void doFeedbackDialogLeaveFeedbackThenGotoFeedbackSection()
    {
        doFeedbackDialogLeaveFeedback();
        requestFeedbackSection();
    }

    @Override
    protected Void doInBackground()
    {
        return null;
    }

    /**
     * Marks the review prompt as permanently dismissed. This prevents
     * the API from ever running the AppReview dialogs again for this
     * user for this app.
     */
    @SuppressWarnings("UnusedDeclaration") // API
    public void doNoThanks()
    {
        suppressFutureReviews();
        promptShowing.set(false);
    }

    /**
     * Handles the rate dialog's Rate Now action; the prompt will not be
     * shown again.
     */
    public void doRateDialogRateNow()
    {
        finishPrompt();
    }

    public void doRateDialogRateNowThenOpenGooglePlayStore(Context context)
    {

        final String appPackageName = context.getPackageName();
        try
        {
            // Tries the Play Store app first and falls back to the web page when no app handles
            // the market scheme; the fallback can still throw.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (android.content.ActivityNotFoundException anfe)
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" +
                    "details?id=" + appPackageName)));
        }

        // Runs after launching the store, so the prompt is suppressed only if a launch did not
        // throw.
        doRateDialogRateNow();
    }

    /**
     * Restarts the interval countdown from now and resets the
     * incremental event count.
     * <br> Call this when the user requests a reminder later.
     */
    public void doRemindMeLater()
    {
        resetPromptState();
        promptShowing.set(false);
    }

    /**
     * Will make the API request to submit user feedback.
     *
     * @deprecated Use {@link #doSubmitFeedBackRequest(String, String, String, GpCallbackApi)}
     */
    @Deprecated
    public void doSubmitFeedBackRequest(String categoryChoice, String userNote, GpCallbackApi<JsonObject> callback)
    {
        doSubmitFeedBackRequest(categoryChoice, userNote, null, callback);
    }

    /**
     * Will make the API request to submit user feedback.
     */
    public void doSubmitFeedBackRequest(String categoryChoice,
                                        String userNote,
                                        String userEmail,
                                        GpCallbackApi<JsonObject> callback)
    {
        GpRequest request = new GpRequest<JsonObject>(getSdk(), "submit_feedback", callback);
        // Email is optional; when given it must be valid, otherwise the callback gets the error
        // and no request is sent.
        if(!TextUtils.isEmpty(userEmail))
        {
            if(!SdkUtils.isEmailValid(userEmail))
            {
                callback.onError(0, getSdk().getContext().getString(R.string.gps_sdk_review_emailError), null);
                return;
            }
            request.addElement("user_contact", userEmail);
        }
        request.addElement("category", categoryChoice);
        request.addElement("text", userNote);
        request.make();
    }

    @Override
    public GpConfigService.Settings getDefaultSettings()
    {
        return defaultSettings;
    }

    /**
     * These config getters dereference config and throw NullPointerException until the first
     * config update arrives.
     */
    public String[] getFeedbackCategories()
    {
        synchronized (lock)
        {
            return config.getFeedback_categories();
        }
    }

    public String getFeedbackDialogMessage()
    {
        synchronized (lock)
        {
            return config.getLeave_feedback_message();
        }
    }

    public String getFeedbackDialogTitle()
    {
        synchronized (lock)
        {
            return config.getLeave_feedback_title();
        }
    }

    public boolean getFeedbackEmailRequired()
    {
        synchronized (lock)
        {
            return config.emailRequired();
        }
    }

    /**
     * @deprecated
     */
    @Deprecated
    public String getFeedbackSectionTitle()
    {
        return null;
    }

    @Override
    public String getIdentifier()
    {
        return "com.welsavel.sdk:sdk-android-core";
    }

    public String getMainDialogMessage()
    {
        synchronized (lock)
        {
            return config.getEnjoying_app_message();
        }
    }

    public String getMainDialogTitle()
    {
        synchronized (lock)
        {
            return config.getEnjoying_app_title();
        }
    }

    public String getRateDialogMessage()
    {
        synchronized (lock)
        {
            return config.getRateapp_message();
        }
    }

    public String getRateDialogTitle()
    {
        synchronized (lock)
        {
            return config.getRateapp_title();
        }
    }

    @Override
    public String getVersion()
    {
        return "4.6.5";
    }

    /**
     * Launches the app review if needed.
     */
    @SuppressWarnings("UnusedDeclaration") // API
    public void launchAppReviewIfNeeded()
    {
        evaluateEvent(null);
    }

    /**
     * Launches the app review if needed.
     */
    @SuppressWarnings("UnusedDeclaration") // API
    public void launchAppReviewIfNeeded(String... events)
    {
        evaluateEvent(formatEvents(events));
    }

    @Override
    protected void onContextSet()
    {
        // Prefs are per environment, so each environment keeps its own install date, count and
        // dismissal.
        String prefsName = String.format("gpsAppReview_%s", getSdk().getEnvironment().toString());
        prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    @Override
    public void onGpConfigUpdate(JsonObject sdkConfig)
    {
        JsonObject config = GsonParserUtils.getAsJsonObject(sdkConfig, "RateApp", null);
        if(config != null)
        {
            Gson gson = new Gson();
            synchronized (lock)
            {
                this.config = gson.fromJson(config, RateAppConfig.class);
                // Nested under lock so a concurrent evaluateEvent either sees the new config or
                // has its action queued and replayed here.
                synchronized (pendingActions)
                {
                    if(!pendingActions.isEmpty())
                    {
                        Iterator<Runnable> actions = pendingActions.iterator();
                        while (actions.hasNext())
                        {
                            Runnable action = actions.next();
                            // Replayed on the SDK executor rather than inline; each action takes
                            // the lock itself when it runs.
                            WelsavelSdk.execute(action);
                            actions.remove();
                        }
                    }
                }
            }
        }
    }

    public void setAppReviewViewController(AppReview.ViewControlApi viewControl)
    {
        // Held weakly so the manager does not keep a destroyed screen alive; prompts are skipped
        // while no controller is set.
        viewController = new WeakReference<AppReview.ViewControlApi>(viewControl);
    }



}
