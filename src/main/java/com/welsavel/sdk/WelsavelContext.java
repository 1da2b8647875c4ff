/*
 * Gives each feature its own storage by sending the files and cache directories to a subfolder
 * named by the feature's path; every other call goes through to the wrapped context.
 */
package com.welsavel.sdk;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * The {@link Context} an {@link SdkFeature} works in: its files and cache live in the feature's own
 * folder, {@link SdkFeature#getPath()}, below the application's.
 */
public class WelsavelContext extends ContextWrapper {

    private final String id;
    private final String path;

    public WelsavelContext(Context base, String id, String path) {
        super(base);
        this.id = id;
        this.path = path;
    }

    @Override
    public File getFilesDir() {
        return featureDir(super.getFilesDir());
    }

    @Override
    public File getCacheDir() {
        return featureDir(super.getCacheDir());
    }

    private File featureDir(File base) {
        // Created on every call if it is missing. For example, a path of "beacons" yields a
        // "beacons" folder inside the app's files directory.
        File dir = new File(base, path);
        dir.mkdirs();
        return dir;
    }

    @Override
    public String toString() {
        return "WelsavelContext[" + id + "]";
    }
}
