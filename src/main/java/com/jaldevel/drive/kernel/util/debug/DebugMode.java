package com.jaldevel.drive.kernel.util.debug;

import com.jaldevel.drive.kernel.config.build.BuildConfig;

/** Whether debug behaviour is on: only in a debug build. */
public final class DebugMode {

    private DebugMode() {
    }

    public static boolean isEnabled() {
        return BuildConfig.DEBUG;
    }
}
