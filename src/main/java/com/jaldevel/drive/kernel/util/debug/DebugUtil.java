package com.jaldevel.drive.kernel.util.debug;

import com.jaldevel.drive.kernel.config.build.BuildConfig;

/** Whether debug behaviour is on: only in a debug build. */
public final class DebugUtil {

    private DebugUtil() {
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }
}
