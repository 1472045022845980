package com.jaldevel.drive.kernel.util.debug;

import com.jaldevel.drive.kernel.config.build.BuildConfig;

/** Whether debug behaviour is on: only in a debug build. */
public final class DebugConfig {

    private DebugConfig() {
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static boolean isDebugMode() {
        return BuildConfig.DEBUG;
    }
}
