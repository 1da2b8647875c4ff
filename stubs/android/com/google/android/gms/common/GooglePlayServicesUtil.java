/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, for builds where Play services can't
 * run. Play services always counts as available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static String getErrorString(int errorCode) {
        // Only SUCCESS gets a name here; Play services names each known code, such as
        // SERVICE_MISSING.
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /**
     * Nothing to show: there is no error to resolve.
     */
    public static void showErrorNotification(int errorCode, Context context) {
    }

    /**
     * Shows no dialog and answers false.
     */
    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode) {
        return false;
    }
}
