package com.jaldevel.drive.kernel.config.debug;

import com.jaldevel.drive.kernel.config.build.BuildConfig;

/** Whether debug behaviour is on: only in a debug build. */
public final class DebugConfig {

    private DebugConfig() {
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }
}
