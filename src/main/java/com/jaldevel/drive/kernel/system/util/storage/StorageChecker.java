package com.jaldevel.drive.kernel.system.util.storage;

import android.os.Environment;

/** Whether the shared storage can be read at all (mounted, or mounted read-only). */
public final class StorageChecker {

    private StorageChecker() {
    }

    public static boolean hasReadableStorage() {
        String state = StorageStateUtils.getStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
