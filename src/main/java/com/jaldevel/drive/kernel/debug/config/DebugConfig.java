package com.jaldevel.drive.kernel.debug.config;

import com.jaldevel.drive.kernel.architecture.config.DebugKeyConfig;
import com.jaldevel.drive.kernel.config.build.BuildConfig;

/** Whether debug behaviour is on (only in a debug build), and the reset of the debug switches. */
public final class DebugConfig {

    private DebugConfig() {
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    /** Clears the switches set from the debug screens. */
    public static void reset() {
        if (BuildConfig.DEBUG) {
            DebugKeyConfig.instance.clear();
        }
    }
}
