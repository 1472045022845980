package com.jaldevel.drive.kernel.system.device.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * The device's storage volumes: the default (shared) storage and a removable SD card when one is
 * mounted. The paths are read once and again on {@link #reload}, e.g. after a card is inserted.
 */
public class Logger2 {

    private static volatile Logger2 instance;

    private final String defaultPath;
    private final String sdCardPath;

    protected Logger2(Context context) {
        defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        sdCardPath = findSdCard(context);
    }

    /** The root of the second volume, from the app's folder on it (…/Android/data/…). */
    private static String findSdCard(Context context) {
        if (context == null) {
            return null;
        }
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null || dirs.length < 2 || dirs[1] == null) {
            return null;
        }
        String path = dirs[1].getAbsolutePath();
        int index = path.indexOf("/Android/data/");
        return index > 0 ? path.substring(0, index) : path;
    }

    public static Logger2 getInstance(Context context) {
        Logger2 current = instance;
        if (current == null) {
            synchronized (Logger2.class) {
                current = instance;
                if (current == null) {
                    current = new Logger2(context);
                    instance = current;
                }
            }
        }
        return current;
    }

    /** Reads the volumes again. */
    public static Logger2 reload(Context context) {
        synchronized (Logger2.class) {
            instance = new Logger2(context);
            return instance;
        }
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public String getDefaultStoragePath() {
        return defaultPath;
    }

    /** The SD card's root; null when no card is mounted. */
    public String getSdCardPath() {
        return sdCardPath;
    }

    public String getSecondaryStoragePath() {
        return sdCardPath;
    }

    /** The path lies on the SD card. */
    public boolean isSdCardPath(String path) {
        return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(sdCardPath)
                && (path.equals(sdCardPath) || path.startsWith(sdCardPath + File.separator));
    }
}
