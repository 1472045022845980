/*
 * Fills a view event trace with the chosen playback speed. Invoking it delegates to logSpeedTrace,
 * which writes the rate's speedRateValue as a string under "speed" and a fixed false under
 * "resource_is_ytb".
 */
package com.cyviren.compass.embedded.player.ui.video

import com.cyviren.compass.embedded.player.ui.view.speedRateValue
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.statistics.EventTraceParamsWrapper

// Adds the selected speed to a view trace
private class SpeedTraceLogger(private val rate: VideoPlayerConstants.SpeedUpRate) :
    (EventTraceParamsWrapper) -> Unit {
    override fun invoke(viewEventTrace: EventTraceParamsWrapper) {
        logSpeedTrace(viewEventTrace)
    }

    private fun logSpeedTrace(viewEventTrace: EventTraceParamsWrapper) {
        viewEventTrace.to("speed", rate.speedRateValue().toString())
        // Always false, whatever the rate.
        viewEventTrace.to("resource_is_ytb", false)
    }
}
