package com.welsavel.sdk.persistence;

import android.support.annotation.Nullable;

import java.io.File;

/**
 * Provides the directories in which the SDK stores files. Each method returns null if the
 * directory is not available.
 */
public interface SdkFileAdapter {
    /**
     * Each returns null when the directory is missing and cannot be created.
     */
    @Nullable File getCacheDir();
    @Nullable File getExternalCacheDir();
    @Nullable File getFilesDir();
    @Nullable File getExternalFilesDir();
}
