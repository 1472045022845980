package com.jaldevel.drive.kernel.platform.system.storage;

import android.os.Environment;

import java.io.File;

/**
 * The state and root of the shared storage ("mounted" when it can be used). The StorageStateUtils
 * classes of other packages hand on to this one.
 */
public class StorageStateUtils {

    protected StorageStateUtils() {
    }

    public static String getStorageState() {
        return Environment.getExternalStorageState();
    }

    public static String getExternalStorageState() {
        return getStorageState();
    }

    public static File getStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getSdCardDir() {
        return getStorageDirectory();
    }
}
