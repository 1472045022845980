package com.jaldevel.drive.kernel.system;

import android.os.Handler;
import android.os.Looper;

/**
 *
 * Android 主线程的handler
 */

public class MainThreadHandler {
    /**
     * volatile, together with the second null check under the lock, means the handler is created
     * once and other threads see it fully built.
     */
    private static volatile Handler handler;

    public static Handler getHandler() {
        if (handler == null) {
            synchronized (MainThreadHandler.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }

    /** The same handler, under the name the backup and upload callers use. */
    public static Handler getInstance() {
        return getHandler();
    }
}
