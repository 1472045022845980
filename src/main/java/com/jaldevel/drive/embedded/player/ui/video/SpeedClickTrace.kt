package com.jaldevel.drive.embedded.player.ui.video

import com.jaldevel.drive.embedded.player.ui.view.PlayerDialogs
import com.jaldevel.drive.preview.video.VideoPlayerConstants

/**
 * Adds the chosen speed to a click trace.
 */
internal class SpeedClickTrace(
    private val rate: VideoPlayerConstants.SpeedUpRate
) : (com.jaldevel.drive.statistics.EventTraceParamsWrapper) -> Unit {
    override fun invoke(trace: com.jaldevel.drive.statistics.EventTraceParamsWrapper) {
        trackSpeedClick(trace)
    }

    /**
     * speed is the formatted rate as a string, and resource_is_ytb is fixed to false.
     * The keys match the speed view traces, so both events report speed the same way.
     */
    private fun trackSpeedClick(trace: com.jaldevel.drive.statistics.EventTraceParamsWrapper) {
        trace.to("speed", PlayerDialogs.formatSpeedRate(rate).toString())
        trace.to("resource_is_ytb", false)
    }
}
