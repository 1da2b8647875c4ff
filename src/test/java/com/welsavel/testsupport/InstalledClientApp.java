/*
 * A test Application that sets the app up as an installed app would be before ClientApp's own
 * startup runs.
 */
package com.welsavel.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.welsavel.truereligion.ClientApp;

import java.util.Arrays;
import java.util.List;

/**
 * The app's Application (ClientApp) as an installed app starts it: Android grants the install-time
 * permissions the manifest asks for before the app runs, while the dangerous ones wait for the
 * user, and creates the manifest's providers; Robolectric grants none by itself (nor knows the platform's protection levels, hence the
 * manifest's dangerous permissions are named here). robolectric.properties names this class as the
 * tests' application.
 */
public class InstalledClientApp extends ClientApp {

    private static final List<String> DANGEROUS = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA);

    @Override
    public void onCreate() {
        try {
            // Every permission the manifest requests is granted unless it is in DANGEROUS, so
            // features needing install-time permissions work while location, storage and camera
            // stay denied.
            for (String permission : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (!DANGEROUS.contains(permission)) {
                    shadowOf(this).grantPermissions(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info is missing, the run stops here rather than starting
            // with no permissions.
            throw new IllegalStateException(e);
        }
        // Android creates the manifest's providers before the Application's onCreate (Robolectric
        // only on first use): the banner feature finds its provider by the authority it records
        // when it is created.
        getContentResolver().acquireContentProviderClient("com.welsavel.truereligion.banners.AppSdkBannerProvider").close();
        // Called last, so ClientApp starts with its permissions granted and the banner provider
        // already created.
        super.onCreate();
    }
}
