package com.jaldevel.drive.kernel.system.storage.device;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * The device's storage volumes as the local folder picker asks for them: the default storage
 * ("sdcard") and a second, removable card; the paths are those of
 * {@link com.jaldevel.drive.kernel.system.device.storage.DeviceStorage}.
 */
public class DeviceStorageManager extends com.jaldevel.drive.kernel.system.device.storage.DeviceStorage {

    private static volatile DeviceStorageManager instance;

    private DeviceStorageManager(Context context) {
        super(context);
    }

    public static DeviceStorageManager getInstance(Context context) {
        DeviceStorageManager current = instance;
        if (current == null) {
            synchronized (DeviceStorageManager.class) {
                current = instance;
                if (current == null) {
                    current = new DeviceStorageManager(context);
                    instance = current;
                }
            }
        }
        return current;
    }

    public boolean hasSdcard() {
        return !TextUtils.isEmpty(getDefaultSdcardPath())
                && !Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState());
    }

    public boolean hasSecondSdcard() {
        return !TextUtils.isEmpty(getSecondSdcardPath());
    }

    public String getDefaultSdcardPath() {
        return getDefaultStoragePath();
    }

    public String getSecondSdcardPath() {
        return getSecondaryStoragePath();
    }

    public boolean isDefaultSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean isSecondSdcardAvailable() {
        String path = getSecondSdcardPath();
        return !TextUtils.isEmpty(path)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(path)));
    }
}
