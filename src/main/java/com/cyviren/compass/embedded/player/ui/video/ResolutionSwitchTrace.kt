package com.cyviren.compass.embedded.player.ui.video

import com.cyviren.compass.embedded.player.model.ResolutionData
import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * Adds the chosen quality to the resolution switch click trace.
 */
private class ResolutionSwitchTrace(private val resolution: ResolutionData) :
    (EventTraceParamsWrapper) -> Unit {
    /**
     * The resolution name goes in as quality, and resource_is_ytb is always false here.
     */
    override fun invoke(clickEventTrace: EventTraceParamsWrapper) {
        clickEventTrace.to("quality", resolution.name)
        clickEventTrace.to("resource_is_ytb", false)
    }
}
