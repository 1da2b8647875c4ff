/*
 * Resolves the SDK's internal and external cache and files directories from a feature's Context,
 * and creates each directory when it is asked for. Every getter passes its result through
 * ensureDirectory, so callers get either an existing directory or null. The two external getters
 * also return null when external storage is not mounted, and in that case they never ask the
 * Context.
 */
package com.welsavel.sdk.persistence;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.SdkFeature;

import java.io.File;

/**
 * Default SdkFileAdapter that resolves directories from the feature's Context.
 */
public class SdkFileAdapterImpl implements SdkFileAdapter {
    
    private final Context context;
    
    /**
     * Fails fast with IllegalStateException when the feature has no Context yet, since every
     * getter depends on it.
     */
    public SdkFileAdapterImpl(@NonNull SdkFeature sdkFeature) {
        if (sdkFeature.getContext() == null) {
            throw new IllegalStateException(
                "Cannot get directory before context has been set. Call WelsavelSdk.with() first");
        }
        this.context = sdkFeature.getContext();
    }

    @Override
    @Nullable
    public File getCacheDir() {
        return ensureDirectory(context.getCacheDir());
    }

    @Override
    @Nullable
    public File getExternalCacheDir() {
        File externalCacheDir = isExternalStorageMounted() ? context.getExternalCacheDir() : null;
        return ensureDirectory(externalCacheDir);
    }

    @Override
    @Nullable
    public File getFilesDir() {
        return ensureDirectory(context.getFilesDir());
    }

    @Override
    @Nullable
    public File getExternalFilesDir() {
        File externalFilesDir = isExternalStorageMounted() ? context.getExternalFilesDir(null) : null;
        return ensureDirectory(externalFilesDir);
    }

    @Nullable
    File ensureDirectory(@Nullable File file) {
        // A null directory comes from the Context or from the unmounted external-storage branch,
        // and it is passed on as null.
        if (file == null) {
            WelsavelSdk.getLogger().d("WelsavelSdk", "Null File");
            return null;
        }

        // Create the directory if it does not exist yet
        if (!file.exists() && !file.mkdirs()) {
            // Reached only when the path did not exist and mkdirs returned false.
            WelsavelSdk.getLogger().w("WelsavelSdk", "Couldn't create file");
            return null;
        }
        return file;
    }

    boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts as available, so a read-only mount or any other state returns
        // false after logging a warning.
        boolean success = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!success) {
            WelsavelSdk.getLogger().w("WelsavelSdk",
                    "External Storage is not mounted and/or writable\n"
                            + "Have you declared android.permission.WRITE_EXTERNAL_STORAGE in the manifest?");
        }
        return success;
    }
    
}
