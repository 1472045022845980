package com.jaldevel.drive.embedded.player.ui.video

import com.jaldevel.drive.embedded.player.ui.view.PlayerDialogs
import com.jaldevel.drive.preview.video.VideoPlayerConstants
import com.jaldevel.drive.statistics.EventTraceParamsWrapper

/**
 * Adds the chosen speed to a click trace, with resource_is_ytb set to true.
 */
internal class SpeedClickTrace(private val rate: VideoPlayerConstants.SpeedUpRate) :
    (EventTraceParamsWrapper) -> Unit {
    override fun invoke(wrapper: EventTraceParamsWrapper) {
        addSpeedClickTrace(wrapper)
    }

    /**
     * The keys match the speed view traces, so both events report speed the same way.
     */
    private fun addSpeedClickTrace(wrapper: EventTraceParamsWrapper) {
        wrapper.to("speed", PlayerDialogs.formatSpeed(rate).toString())
        wrapper.to("resource_is_ytb", true)
    }
}
