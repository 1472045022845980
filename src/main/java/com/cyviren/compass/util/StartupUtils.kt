package com.cyviren.compass.util

import android.os.SystemClock

/**
 * Marks where the process's startup began: BaseApplication calls init() from attachBaseContext,
 * before any startup task runs.
 */
object StartupUtils {
    @JvmStatic
    var startUptime = 0L
        private set

    @JvmStatic
    fun init() {
        startUptime = SystemClock.elapsedRealtime()
    }
}
