package com.cyviren.compass.embedded.player.ui.video

import com.cyviren.compass.embedded.player.model.ResolutionData
import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * 切换清晰度的统计打点
 */
internal class ResolutionSwitchTrace(private val resolution: ResolutionData) :
    (EventTraceParamsWrapper) -> Unit {
    /**
     * Records the chosen resolution by name and always marks the resource as not ytb.
     */
    override fun invoke(eventTraceParamsWrapper: EventTraceParamsWrapper) {
        eventTraceParamsWrapper.to("quality", resolution.name)
        eventTraceParamsWrapper.to("resource_is_ytb", false)
    }
}
