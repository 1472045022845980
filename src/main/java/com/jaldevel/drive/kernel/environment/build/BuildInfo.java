package com.jaldevel.drive.kernel.environment.build;

import com.jaldevel.drive.kernel.config.build.BuildConfig;

/** Whether debug behaviour is on: only in a debug build. */
public final class BuildInfo {

    private BuildInfo() {
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }
}
