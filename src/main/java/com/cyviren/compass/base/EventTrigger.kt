package com.cyviren.compass.base

import com.jaldevel.drive.base.BaseTracker

/** Fires a named system event (e.g. "system_update" on a power change) into [BaseTracker]. */
object EventTrigger {
    @JvmStatic
    fun trigger(event: String) = BaseTracker.track(event)
}
