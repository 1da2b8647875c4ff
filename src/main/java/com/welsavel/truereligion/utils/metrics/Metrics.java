/*
 * Builds section-tracking events and sends them to the SDK's metrics singleton. Each event carries
 * a breadcrumb of section names plus two fields saying whether a user is logged in and whether
 * location services are on. trackSection also stamps a local datetime, while trackSectionByEvent
 * adds one caller-chosen field instead. A separate static tag remembers whether the last lookup
 * was a Browse or a Search.
 */
package com.welsavel.truereligion.utils.metrics;

import android.util.Log;

import com.welsavel.sdk.metrics.model.TrackingEvent;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.utils.location.TRlocationManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public final class Metrics implements MetricsAPI {

    private static final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Verbose logging of each section list stays off until setLoggingEnabled(true) is called.
     */
    private static boolean enableLogging = false;

    private static String lastTag = BROWSE;

    public static void trackSection(String... sectionStateNames) {
        // The time is formatted to the second in the device's default time zone, and the text has
        // no zone marker.
        String timeStamp = dateFormatter.format(new Date());

        if (enableLogging) {
            Log.v(Metrics.class.getSimpleName(), Arrays.toString(sectionStateNames));
        }

        TrackingEvent.Builder builder = new TrackingEvent.Builder()
                .addEventField("type", "section")
                .addBreadcrumbEntry("sectionNames", sectionStateNames)
                .addEventField("datetime", timeStamp);
        // Both state fields are added after the caller's fields, so every event sent here carries
        // LoggedIn and locationServices as Yes or No.
        addLogginStateInfo(builder);
        addLocationServicesStateInfo(builder);
        com.welsavel.sdk.metrics.Metrics.getInstance().sendTrackingEvent(builder);
    }

    public static void trackSectionByEvent(final String key, final String fieldTag, final String... sectionStateNames) {
        TrackingEvent.Builder builder = new TrackingEvent.Builder()
                .addEventField("type", "section")
                .addBreadcrumbEntry("sectionNames", sectionStateNames)
                .addEventField(key, fieldTag);
        addLogginStateInfo(builder);
        addLocationServicesStateInfo(builder);
        com.welsavel.sdk.metrics.Metrics.getInstance().sendTrackingEvent(builder);
    }

    public static void setLoggingEnabled(boolean enabled) {
        enableLogging = enabled;
    }

    private static void addLogginStateInfo(TrackingEvent.Builder builder) {
        builder.addEventField(LOGGED_IN, AccountService.getInstance().isLoggedIn()? "Yes" : "No");
    }

    private static void addLocationServicesStateInfo(TrackingEvent.Builder builder) {
        builder.addEventField(LOCATION_SERVICES, TRlocationManager.isLocationEnabled()? "Yes" : "No");
    }

    public static String getLastLookupTypeTag() {
        return lastTag;
    }

    public static void setLastLookupTypeTag(String tag) {
        // Only Browse or Search, in any letter case, replace the tag and other values are ignored;
        // the tag is stored as passed, so "search" stays lowercase.
        if (tag.equalsIgnoreCase(BROWSE) || tag.equalsIgnoreCase(SEARCH))
            lastTag = tag;
    }

    /**
     * Puts Logged In or Guest between the two names; for example, a guest calling with (Shop,
     * Filter) sends the breadcrumb Shop, Guest, Filter.
     */
    public static void trackMetricsByAccount(String sectionName, String metricsName) {
        if(AccountService.getInstance().isLoggedIn()) {
            trackSection(sectionName, MetricsAPI.LOGGEDIN, metricsName);
        }else {
            trackSection(sectionName, MetricsAPI.GUEST, metricsName);
        }
    }
}
