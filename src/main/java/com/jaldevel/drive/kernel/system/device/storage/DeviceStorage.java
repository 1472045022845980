package com.jaldevel.drive.kernel.system.device.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * The device's storage volumes: the default (shared) storage and a removable SD card when one is
 * mounted. The paths are read once and again on {@link #reload}, e.g. after a card is inserted.
 */
public class DeviceStorage {

    private static volatile DeviceStorage instance;

    private final String defaultPath;
    private final String sdCardPath;

    protected DeviceStorage(Context context) {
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

    public static DeviceStorage getInstance(Context context) {
        DeviceStorage current = instance;
        if (current == null) {
            synchronized (DeviceStorage.class) {
                current = instance;
                if (current == null) {
                    current = new DeviceStorage(context);
                    instance = current;
                }
            }
        }
        return current;
    }

    /** Reads the volumes again. */
    public static DeviceStorage reload(Context context) {
        synchronized (DeviceStorage.class) {
            instance = new DeviceStorage(context);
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
