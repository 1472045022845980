package com.jaldevel.drive.kernel.system.storage.device;

import android.content.Context;

/**
 * The device's storage volumes under the name the storage monitor imports; the behaviour is
 * {@link com.jaldevel.drive.kernel.system.device.storage.DeviceStorage}'s.
 */
public class DeviceStorage extends com.jaldevel.drive.kernel.system.device.storage.DeviceStorage {

    private static volatile DeviceStorage instance;

    private DeviceStorage(Context context) {
        super(context);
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

    public static DeviceStorage reload(Context context) {
        synchronized (DeviceStorage.class) {
            instance = new DeviceStorage(context);
            return instance;
        }
    }
}
