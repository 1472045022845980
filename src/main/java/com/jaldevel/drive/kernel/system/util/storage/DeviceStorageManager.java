package com.jaldevel.drive.kernel.system.util.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

/**
 * The storage volumes as the folder path bar names them: the built-in ("internal") storage and,
 * when a removable card is mounted beside it, that card as the "external" storage; without a card
 * the built-in storage is the external one. Paths are those of
 * {@link com.jaldevel.drive.kernel.system.device.storage.DeviceStorage}.
 */
public class DeviceStorageManager extends com.jaldevel.drive.kernel.system.device.storage.DeviceStorage {

    private DeviceStorageManager(Context context) {
        super(context);
    }

    public static DeviceStorageManager create(Context context) {
        return new DeviceStorageManager(context);
    }

    public boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The default storage is built in and a removable card stands beside it. */
    public boolean isInternalStorage() {
        return !TextUtils.isEmpty(getSdCardPath());
    }

    public String getExternalStoragePath() {
        String card = getSdCardPath();
        return TextUtils.isEmpty(card) ? getDefaultStoragePath() : card;
    }

    public String getInternalStoragePath() {
        return getDefaultStoragePath();
    }
}
