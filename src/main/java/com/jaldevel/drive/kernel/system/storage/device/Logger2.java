package com.jaldevel.drive.kernel.system.storage.device;

import android.content.Context;

/**
 * The device's storage volumes under the name the storage monitor imports; the behaviour is
 * {@link com.jaldevel.drive.kernel.system.device.storage.Logger2}'s.
 */
public class Logger2 extends com.jaldevel.drive.kernel.system.device.storage.Logger2 {

    private static volatile Logger2 instance;

    private Logger2(Context context) {
        super(context);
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

    public static Logger2 reload(Context context) {
        synchronized (Logger2.class) {
            instance = new Logger2(context);
            return instance;
        }
    }
}
