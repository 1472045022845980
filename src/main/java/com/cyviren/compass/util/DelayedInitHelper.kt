package com.cyviren.compass.util

import support.common.init.task.DelayedInitializer

/**
 * The main screen's delayed start: once the main screen has done its own deferred work, the start
 * work that waits for the first screen begins (once per process; later calls do nothing).
 */
object DelayedInitHelper {
    @JvmStatic
    fun init() {
        DelayedInitializer.start()
    }
}
