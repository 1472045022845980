package com.jaldevel.drive.kernel.platform.storage.volume;

import android.content.Context;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.system.device.storage.DeviceStorage;

import java.io.File;

/**
 * The device's storage volumes as the local folder pickers ask for them: the default storage and
 * the second one (a removable card), each as a path or a folder, null when it is missing.
 */
public class StoragePathProvider extends DeviceStorage {

    private static volatile StoragePathProvider instance;

    private StoragePathProvider(Context context) {
        super(context);
    }

    public static StoragePathProvider getInstance(Context context) {
        StoragePathProvider current = instance;
        if (current == null) {
            synchronized (StoragePathProvider.class) {
                current = instance;
                if (current == null) {
                    current = new StoragePathProvider(context);
                    instance = current;
                }
            }
        }
        return current;
    }

    public String getSecondStoragePath() {
        return getSecondaryStoragePath();
    }

    public File getDefaultStorageDir() {
        return toDir(getDefaultStoragePath());
    }

    public File getSecondStorageDir() {
        return toDir(getSecondStoragePath());
    }

    private static File toDir(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }
}
