package com.jaldevel.drive.kernel.core.system.storage;

import java.io.File;

/** The shared storage's state and root under the name these callers import; the behaviour is {@link com.jaldevel.drive.kernel.platform.system.storage.StorageStateUtils}'s. */
public final class StorageStateUtils {

    private StorageStateUtils() {
    }

    public static String getStorageState() {
        return com.jaldevel.drive.kernel.platform.system.storage.StorageStateUtils.getStorageState();
    }

    public static String getExternalStorageState() {
        return com.jaldevel.drive.kernel.platform.system.storage.StorageStateUtils.getStorageState();
    }

    public static File getStorageDirectory() {
        return com.jaldevel.drive.kernel.platform.system.storage.StorageStateUtils.getStorageDirectory();
    }

    public static File getSdCardDir() {
        return com.jaldevel.drive.kernel.platform.system.storage.StorageStateUtils.getStorageDirectory();
    }
}
