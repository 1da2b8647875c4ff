/*
 * Collects a breadcrumb of section names across screens in one static list and sends it through
 * Metrics.trackSection. startHistory must be called first: it resets the list and sets
 * currentEvent, and until it has, the add and track methods do nothing and return false.
 * trackAndFinish sends the breadcrumb and then resets; trackAndContinue sends it and keeps
 * collecting.
 */
package com.welsavel.truereligion.utils.metrics;

import android.text.TextUtils;

import java.util.ArrayList;

public class MetricsHistoryHolder {

    static ArrayList<String> historyList = new ArrayList<>();
    static String currentEvent;

    public static void startHistory(String event) {
        clearHistory();
        currentEvent = event;
        historyList.add(event);
    }

    public static boolean addPlace(String event) {
        if (TextUtils.isEmpty(currentEvent)) {
            return false;
        }
        historyList.add(event);
        return true;
    }

    public static boolean trackAndFinish(String event) {
        if (TextUtils.isEmpty(currentEvent)) {
            return false;
        }
        historyList.add(event);
        // The array includes the starting event; for example, start Shop, addPlace Filter, then
        // trackAndFinish Result sends Shop, Filter, Result.
        String[] arr = new String[historyList.size()];
        historyList.toArray(arr);
        Metrics.trackSection(arr);
        clearHistory();
        return true;
    }

    public static boolean trackAndContinue(String event) {
        if (TextUtils.isEmpty(currentEvent)) {
            return false;
        }
        historyList.add(event);
        String[] arr = new String[historyList.size()];
        historyList.toArray(arr);
        Metrics.trackSection(arr);
        return true;
    }

    public static boolean isTrackingHistory() {
        return currentEvent != null;
    }

    private static void clearHistory() {
        historyList.clear();
        currentEvent = null;
    }

    /**
     * Drops the most recently added name so that a backward step can be undone before the
     * breadcrumb is tracked.
     */
    public static void removePlace() {
        if (TextUtils.isEmpty(currentEvent)) {
            return;
        }
        historyList.remove(historyList.size()-1);
    }


}
