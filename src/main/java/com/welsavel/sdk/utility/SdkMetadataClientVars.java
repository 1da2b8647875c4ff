/*
 * Looks up the client key, the client name and the numeric client id in the application's
 * meta-data on every call, using the same key as the resource name when a fallback is needed. Each
 * one-argument getter delegates to a two-argument form, which sends any missing value to
 * reportMissingEntry. That method throws IllegalArgumentException when the strict flag is set or
 * the app is debuggable, and otherwise logs the error and lets the empty value through. Nothing is
 * cached, and failures inside the lookups are logged at debug level and become null or 0.
 */
package com.welsavel.sdk.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.welsavel.sdk.WelsavelSdk;

/**
 * This class provides support for reading SDK specific meta-data items
 * for the running application or service from the meta-data tags provided in
 * the application manifest file, falling back to string resources.
 */
@Deprecated
public class SdkMetadataClientVars {
    /**
     * Get the API Client Key provided in the application meta-data tags.
     * <p>
     * The manifest meta-data tag must be called {@code com.welsavel.sdk.ClientKey}
     *
     * @param context the application context
     * @return the value provided for the meta tag or string resource, otherwise null or empty.
     */
    public static String getSdkClientKey(Context context) {
        // Passes false for strict mode, so this call throws only when the app is debuggable.
        return getSdkClientKey(context, false);
    }

    public static String getSdkClientKey(Context context, boolean isVerboseLogger) {
        // Both null and empty count as missing.
        String clientKey = getMetadataString(context, "com.welsavel.sdk.ClientKey");
        if (SdkUtils.isNullOrEmpty(clientKey)) {
            // On the lenient path this returns, and the caller receives the null or empty key.
            SdkMetadataClientVars.reportMissingEntry(context, SdkMetadataClientVars.clientKeyMissingMessage(), isVerboseLogger);
        }
        return clientKey;
    }

    /**
     * Get the Client Name provided in the application meta-data tags.
     * <p>
     * The manifest meta-data tag must be called {@code com.welsavel.sdk.ClientName}
     *
     * @param context the application context
     * @return the value provided for the meta tag or string resource, otherwise null or empty.
     */
    public static String getSdkClientName(Context context) {
        return getSdkClientName(context, false);
    }

    public static String getSdkClientName(Context context, boolean isVerboseLogger) {
        String clientName = getMetadataString(context, "com.welsavel.sdk.ClientName");
        if (SdkUtils.isNullOrEmpty(clientName)) {
            SdkMetadataClientVars.reportMissingEntry(context, SdkMetadataClientVars.clientNameMissingMessage(), isVerboseLogger);
        }
        return clientName;
    }

    /**
     * Get the Client Unique Identifier provided in the application meta-data
     * tags.
     * <p>
     * The manifest meta-data tag must be called {@code com.welsavel.sdk.ClientId}
     *
     * @param context the application context
     * @return the value provided for the meta tag or resource, otherwise 0.
     */
    public static int getSdkClientId(Context context) {
        return getSdkClientId(context, false);
    }

    public static int getSdkClientId(Context context, boolean isVerboseLogger) {
        // Bundle.getInt returns 0 when the key is absent or holds another type, so 0 is the signal
        // to try the string form next.
        int clientId = getMetadataInt(context, "com.welsavel.sdk.ClientId");
        if (clientId == 0) {
            // Covers an id stored as text in the meta-data or in a string resource; for example
            // "42" parses to 42.
            String tmpClientId = getMetadataString(context, "com.welsavel.sdk.ClientId");
            try {
                // A null or non-numeric string throws NumberFormatException, which is caught,
                // leaving clientId at 0.
                clientId = Integer.parseInt(tmpClientId);
            } catch (Exception e) {
                WelsavelSdk.getLogger().d("Vendorly", "Caught non-fatal exception while trying to parse the Client ID meta-data value: " + e);
            }
        }
        // Zero is the missing marker, so a configured id of 0 is reported as missing too.
        if (clientId == 0) {
            SdkMetadataClientVars.reportMissingEntry(context, SdkMetadataClientVars.clientIdMissingMessage(), isVerboseLogger);
        }
        return clientId;
    }

    private static int getMetadataInt(Context context, String key) {
        int returnValue = 0;
        if (context == null || SdkUtils.isNullOrEmpty(key)) {
            return returnValue;
        }
        Bundle metaData = SdkMetadataClientVars.getApplicationMetaData(context);
        // resources are only consulted when reading the meta-data failed
        boolean metaDataResult = true;
        // With no bundle at all, metaDataResult stays true and the resource fallback is skipped,
        // so the result is 0.
        if (metaData != null) {
            try {
                returnValue = metaData.getInt(key);
            } catch (Exception e) {
                WelsavelSdk.getLogger().d("Vendorly", "Caught non-fatal exception while retrieving meta data value for " + key + ": " + e);
                metaDataResult = false;
            }
        }
        if (!metaDataResult) {
            returnValue = SdkMetadataClientVars.getResourceInt(context, key);
        }
        return returnValue;
    }

    /**
     * Unlike the int lookup, this falls back to resources whenever the value is null or empty,
     * including when there is no bundle.
     */
    private static String getMetadataString(Context context, String key) {
        String returnValue = null;
        if (context == null || SdkUtils.isNullOrEmpty(key)) {
            return returnValue;
        }
        Bundle metaData = SdkMetadataClientVars.getApplicationMetaData(context);
        if (metaData != null) {
            try {
                // Bundle.getString returns null when the key holds a non-string value, such as a
                // number parsed from the manifest, so that case also reaches the resource
                // fallback.
                returnValue = metaData.getString(key);
            } catch (Exception e) {
                WelsavelSdk.getLogger().d("Vendorly", "Caught non-fatal exception while retrieving meta data value for " + key + ": " + e);
            }
        }
        if (SdkUtils.isNullOrEmpty(returnValue)) {
            returnValue = SdkMetadataClientVars.getResourceString(context, key);
        }
        return returnValue;
    }

    /**
     * Throws when strict or the app is debuggable, otherwise logs the error.
     */
    private static void reportMissingEntry(Context context, String message, boolean isVerboseLogger) {
        // The message names the exact meta-data tag to add, so it is shown to the developer as an
        // exception in debuggable builds and otherwise written to the error log.
        if (isVerboseLogger || SdkUtils.isAppDebuggable(context)) {
            throw new IllegalArgumentException(message);
        } else {
            WelsavelSdk.getLogger().e("Vendorly", message);
        }
    }

    private static String getResourceString(Context context, String identifier) {
        String returnString = null;
        if (context == null || SdkUtils.isNullOrEmpty(identifier)) {
            return returnString;
        }
        // An identifier of 0 means no matching resource, and the result stays null.
        int resourceId = SdkUtils.getResourcesIdentifier(context, identifier, "string");
        if (resourceId != 0) {
            Resources resources = context.getResources();
            returnString = resources.getString(resourceId);
        }
        return returnString;
    }

    private static int getResourceInt(Context context, String identifier) {
        int returnInt = 0;
        if (context == null || SdkUtils.isNullOrEmpty(identifier)) {
            return returnInt;
        }
        int resourceId = SdkUtils.getResourcesIdentifier(context, identifier, "string");
        if (resourceId != 0) {
            Resources resources = context.getResources();
            returnInt = resources.getInteger(resourceId);
        }
        return returnInt;
    }

    /**
     * Uses the application context so the meta-data always belongs to the app's own package; any
     * failure, including an unknown package name, yields null.
     */
    private static Bundle getApplicationMetaData(Context context) {
        Bundle returnBundle = null;
        try {
            Context contextAppl = context.getApplicationContext();
            String packageName = contextAppl.getPackageName();
            PackageManager packageManager = contextAppl.getPackageManager();
            ApplicationInfo applInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // metaData is null when the application element declares no meta-data entries.
            returnBundle = applInfo.metaData;
        } catch (Exception e) {
            WelsavelSdk.getLogger().d("Vendorly", "Caught non-fatal exception while retrieving metadata: " + e);
        }
        return returnBundle;
    }

    private static String clientKeyMissingMessage() {
        return "The Vendorly SDK could not be initialized, Client Key meta-data entry missing from AndroidManifest.xml. Add the following tag to your Application element \n\t<meta-data android:name=\"com.welsavel.sdk.ClientKey\" android:value=\"YOUR_CLIENT_KEY\"/>";
    }

    private static String clientNameMissingMessage() {
        return "The Vendorly SDK could not be initialized, Client Name meta-data entry missing from AndroidManifest.xml. Add the following tag to your Application element \n\t<meta-data android:name=\"com.welsavel.sdk.ClientName\" android:value=\"YOUR_CLIENT_NAME\"/>";
    }

    private static String clientIdMissingMessage() {
        return "The Vendorly SDK could not be initialized, Client ID meta-data entry missing from AndroidManifest.xml. Add the following tag to your Application element \n\t<meta-data android:name=\"com.welsavel.sdk.ClientId\" android:value=\"YOUR_CLIENT_ID\"/>";
    }
}
