/*
 * Writes to an event trace the same speed and resource_is_ytb parameters as SpeedViewTraceA, from
 * the same rate formatting.
 */
package com.jaldevel.drive.embedded.player.ui.video

import com.jaldevel.drive.embedded.player.ui.view.PlayerDialogs
import com.cyviren.compass.preview.video.VideoPlayerConstants

internal class SpeedViewTraceB(
    private val rate: VideoPlayerConstants.SpeedUpRate
) : (com.cyviren.compass.statistics.EventTraceParamsWrapper) -> Unit {
    override fun invoke(trace: com.cyviren.compass.statistics.EventTraceParamsWrapper) {
        trackSpeedView(trace)
    }

    /**
     * resource_is_ytb is false for every rate; only speed depends on the rate.
     */
    private fun trackSpeedView(trace: com.cyviren.compass.statistics.EventTraceParamsWrapper) {
        trace.to("speed", PlayerDialogs.formatSpeedRate(rate).toString())
        trace.to("resource_is_ytb", false)
    }
}
