/*
 * Decides whether a launch may go ahead by comparing a stored crash counter with a configurable
 * threshold, and can reset that counter to zero. Both functions use the same key, prefixed with
 * the main process name.
 */
package com.cyviren.compass.monitor

import android.os.Process
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.config.AppConstants
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.d

private fun crashCountKey(): String {
    return AppConstants.MAIN_PROCESS_NAME + "-" + "current_crash_count"
}

fun isCrashOk(): Boolean {
    val currentCrashCount = ConfigManager2.getInstance().getInt(crashCountKey(), 0)
    if (Logger.enable) "CrashMonitor isCrashOk pid${Process.myPid()} currentCrashCount=${currentCrashCount}".d()
    // 应用启动时崩溃次数阈值
    val maxCrashCount =
        ConfigManager2.getInstance()
            .getLong("key_launch_max_crash_count", 3L)
    // A missing counter reads as 0. With the default threshold of 3, counts 0 to 2 pass and a
    // count of 3 fails.
    return currentCrashCount < maxCrashCount
}

fun resetCrashCount() {
    ConfigManager2.getInstance().putInt(
        crashCountKey(),
        0
    )
}
