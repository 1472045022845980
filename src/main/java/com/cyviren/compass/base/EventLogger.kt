package com.cyviren.compass.base

import com.jaldevel.drive.base.BaseTracker

/** Logs a named app event; [BaseTracker] under the name the home screen calls. */
object EventLogger {
    @JvmStatic
    fun log(event: String) = BaseTracker.track(event)
}
