package com.jaldevel.drive.kernel.system.storage.path;

import android.content.Context;

import java.io.File;

/**
 * Where the device's removable storage (an SD card) is mounted. Since KitKat an app may write there
 * only inside its own folder, so a download folder elsewhere on it has to be reset.
 */
public final class StorageHelper {

    private static volatile StorageHelper instance;

    private final Context context;

    private StorageHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static StorageHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (StorageHelper.class) {
                if (instance == null) {
                    instance = new StorageHelper(context);
                }
            }
        }
        return instance;
    }

    /** The root of the removable storage, or null when the device has none mounted. */
    public String getStoragePath() {
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null || dirs.length < 2 || dirs[1] == null) {
            return null;
        }
        // The app's folder there is <root>/Android/data/<package>/files.
        String path = dirs[1].getAbsolutePath();
        int appDir = path.indexOf("/Android/data/");
        return appDir > 0 ? path.substring(0, appDir) : path;
    }
}
