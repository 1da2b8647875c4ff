/*
 * Stand-in for the AppRater library (org.codechimp.apprater), which no package registry serves.
 * It counts the app's launches and the days since its first launch in SharedPreferences and, once
 * both reach their thresholds, asks the user to rate the app: "Rate" opens the app's store page,
 * "Later" starts the count again, "No thanks" stops the prompt for good.
 */
package org.codechimp.apprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    private static final String PREFS_NAME = "app_rater";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String KEY_STOPPED = "stopped";

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private AppRater() {
    }

    /**
     * Counts one launch and shows the rate dialog when it is due. The dialog needs an Activity: with
     * another context the launch is only counted.
     */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_STOPPED, false)) {
            return;
        }

        long now = System.currentTimeMillis();
        long firstLaunchTime = prefs.getLong(KEY_FIRST_LAUNCH_TIME, 0);
        if (firstLaunchTime == 0) {
            firstLaunchTime = now;
        }
        int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;

        prefs.edit()
                .putLong(KEY_FIRST_LAUNCH_TIME, firstLaunchTime)
                .putInt(KEY_LAUNCH_COUNT, launchCount)
                .apply();

        boolean due = launchCount >= LAUNCHES_UNTIL_PROMPT
                && now - firstLaunchTime >= DAYS_UNTIL_PROMPT * MILLIS_PER_DAY;
        if (due && context instanceof Activity && !((Activity) context).isFinishing()) {
            showRateDialog((Activity) context, prefs);
        }
    }

    private static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());

        new AlertDialog.Builder(activity)
                .setTitle("Rate " + appName)
                .setMessage("Do you like " + appName + "? Please take a moment to rate it in the store.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_STOPPED, true).apply();
                        openStorePage(activity);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit()
                                .putLong(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis())
                                .putInt(KEY_LAUNCH_COUNT, 0)
                                .apply();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_STOPPED, true).apply();
                    }
                })
                .show();
    }

    /**
     * Opens the app's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    private static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
