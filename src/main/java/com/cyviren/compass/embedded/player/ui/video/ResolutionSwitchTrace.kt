package com.cyviren.compass.embedded.player.ui.video

import com.cyviren.compass.embedded.player.model.ResolutionData
import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * 切换清晰度的统计打点
 *
 * Adds the chosen quality to the resolution switch click trace.
 */
private class ResolutionSwitchTrace(private val resolution: ResolutionData) :
    (EventTraceParamsWrapper) -> Unit {
    /**
     * The resolution name goes in as quality, and resource_is_ytb is always false here:
     * it records the chosen resolution by name and always marks the resource as not ytb.
     */
    override fun invoke(clickEventTrace: EventTraceParamsWrapper) {
        clickEventTrace.to("quality", resolution.name)
        clickEventTrace.to("resource_is_ytb", false)
    }
}
