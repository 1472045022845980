package com.jaldevel.drive.embedded.player.ui.video

import com.jaldevel.drive.embedded.player.ui.view.PlayerDialogs
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * Same parameters as SpeedViewTrace: the chosen speed, with resource_is_ytb set to true.
 */
internal class SpeedViewTrace2(private val rate: VideoPlayerConstants.SpeedUpRate) :
    (EventTraceParamsWrapper) -> Unit {
    override fun invoke(wrapper: EventTraceParamsWrapper) {
        addSpeedViewTrace(wrapper)
    }

    /**
     * "speed" holds the formatSpeed result as a string, not the enum constant.
     */
    private fun addSpeedViewTrace(wrapper: EventTraceParamsWrapper) {
        wrapper.to("speed", PlayerDialogs.formatSpeed(rate).toString())
        wrapper.to("resource_is_ytb", true)
    }
}
