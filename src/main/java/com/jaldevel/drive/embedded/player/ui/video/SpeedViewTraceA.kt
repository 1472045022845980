/*
 * Fills an event trace with the playback speed, written as the formatted rate turned to a string,
 * and a resource_is_ytb flag fixed to false.
 */
package com.jaldevel.drive.embedded.player.ui.video

import com.jaldevel.drive.embedded.player.ui.view.PlayerDialogs
import com.cyviren.compass.preview.video.VideoPlayerConstants

// ===== 播放速度相关 =====
internal class SpeedViewTraceA(
    private val rate: VideoPlayerConstants.SpeedUpRate
) : (com.cyviren.compass.statistics.EventTraceParamsWrapper) -> Unit {
    override fun invoke(trace: com.cyviren.compass.statistics.EventTraceParamsWrapper) {
        trackSpeedView(trace)
    }

    /**
     * SpeedViewTraceB writes these same two keys in the same way, so both give identical
     * parameters for one rate.
     */
    private fun trackSpeedView(trace: com.cyviren.compass.statistics.EventTraceParamsWrapper) {
        trace.to("speed", PlayerDialogs.formatSpeedRate(rate).toString())
        trace.to("resource_is_ytb", false)
    }
}
