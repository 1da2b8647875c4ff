/*
 * Shows build details in a layout, one TrFontTextView per line, and only in debuggable builds.
 */
package com.welsavel.truereligion.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.LinearLayout;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.config.ConfigManager;
import com.welsavel.truereligion.widgets.TrFontTextView;

/**
 * Debug helpers for the app.
 */
public class GpsAppUtility {
    private static final String TAG = GpsAppUtility.class.getCanonicalName();

    /**
     * Adds lines with the app version, the SDK version and the backend host to the layout (the
     * drawer body), in debuggable builds only; other builds show nothing.
     */
    public static void displayDebugInfo(Activity activity, LinearLayout layout) {
        // A null activity or layout makes this a no-op.
        if (activity == null || layout == null) {
            return;
        }
        // FLAG_DEBUGGABLE comes from the build's debuggable setting, so other builds return here
        // before touching the layout.
        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return;
        }

        // Stays empty when the package lookup fails, so the line then reads "App version: " with
        // nothing after it.
        String appVersion = "";
        try {
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "No package info", e);
        }
        addLine(activity, layout, "App version: " + appVersion);

        // Both SDK lines share one try. If getDefaultInstance throws, the host line is skipped
        // too; a failure on the host keeps the SDK line. The app version line is already added
        // either way.
        try {
            addLine(activity, layout, "SDK version: " + WelsavelSdk.getDefaultInstance().getVersion());
            addLine(activity, layout, "Host: " + ConfigManager.getInstance().getHostname());
        } catch (IllegalStateException e) {
            // the SDK is not initialized yet
            Log.e(TAG, "No SDK for debug info", e);
        }
    }

    /**
     * Each line is a new view appended after the layout's existing children, so calling twice
     * shows the lines twice.
     */
    private static void addLine(Activity activity, LinearLayout layout, String text) {
        TrFontTextView line = new TrFontTextView(activity);
        line.setText(text);
        layout.addView(line);
    }
}
