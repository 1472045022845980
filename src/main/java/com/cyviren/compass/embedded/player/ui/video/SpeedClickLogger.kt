/*
 * Fills a click event trace with the chosen playback speed. Invoking it delegates to
 * logSpeedClick, which adds the rate's speedRateValue under "speed" and false under
 * "resource_is_ytb".
 */
package com.cyviren.compass.embedded.player.ui.video

import com.cyviren.compass.embedded.player.ui.view.speedRateValue
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.statistics.EventTraceParamsWrapper

// Adds the selected speed to a click trace
private class SpeedClickLogger(private val rate: VideoPlayerConstants.SpeedUpRate) :
    (EventTraceParamsWrapper) -> Unit {
    override fun invoke(clickEventTrace: EventTraceParamsWrapper) {
        logSpeedClick(clickEventTrace)
    }

    private fun logSpeedClick(clickEventTrace: EventTraceParamsWrapper) {
        // Converted with toString, so the trace holds the speed as text rather than as a number.
        clickEventTrace.to("speed", rate.speedRateValue().toString())
        clickEventTrace.to("resource_is_ytb", false)
    }
}
