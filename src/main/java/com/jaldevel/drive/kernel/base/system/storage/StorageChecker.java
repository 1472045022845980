package com.jaldevel.drive.kernel.base.system.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.system.device.storage.DeviceStorage;
import com.jaldevel.drive.kernel.system.util.storage.StorageStateUtils;

import java.io.File;

/**
 * Whether each storage volume can take files now: the primary (shared) storage when it is mounted
 * writable, the second volume (a removable card) when it is present and its root can be written.
 */
public final class StorageChecker {

    private static volatile StorageChecker instance;

    private final Context context;

    private StorageChecker(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static StorageChecker getInstance(Context context) {
        StorageChecker current = instance;
        if (current == null) {
            synchronized (StorageChecker.class) {
                current = instance;
                if (current == null) {
                    current = new StorageChecker(context);
                    instance = current;
                }
            }
        }
        return current;
    }

    public boolean isPrimaryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(StorageStateUtils.getStorageState());
    }

    public boolean isSecondaryAvailable() {
        String path = DeviceStorage.getInstance(context).getSecondaryStoragePath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File root = new File(path);
        return root.isDirectory() && root.canWrite();
    }
}
