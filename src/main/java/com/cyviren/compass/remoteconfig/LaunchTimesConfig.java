/*
 * True when the remote launch_app_times value is at most times, where a missing value counts as 0;
 * e.g. a stored 3 with times 2 gives false.
 */
package com.cyviren.compass.remoteconfig;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;

/**
 * 冷启动次数配置。
 */
public final class LaunchTimesConfig {
    public static boolean isLaunchCountAtMost(int times) {
        return ConfigManager2.getInstance().getInt("launch_app_times", 0) <= times;
    }
}
