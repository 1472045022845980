package com.cyviren.compass.main

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3

/**
 * The app's launch count ("user_launch_app_time", which start reports to analytics); the debug
 * screen sets it, so the features that depend on it can be tried.
 */
class LaunchCounter {
    fun trigger(count: Long) {
        ConfigManager3.getInstance().putInt("user_launch_app_time", count.toInt())
    }
}
