/*
 * Public counterpart that writes the same two keys into a view trace. invoke passes the trace to
 * logSpeedView, which stores the rate's speedRateValue as text under "speed" and false under
 * "resource_is_ytb".
 */
package com.cyviren.compass.embedded.player.ui.video

import com.cyviren.compass.embedded.player.ui.view.speedRateValue
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.statistics.EventTraceParamsWrapper

// Adds the selected speed to a view trace
class SpeedViewLogger(private val rate: VideoPlayerConstants.SpeedUpRate) :
    (EventTraceParamsWrapper) -> Unit {
    override fun invoke(viewEventTrace: EventTraceParamsWrapper) {
        logSpeedView(viewEventTrace)
    }

    private fun logSpeedView(viewEventTrace: EventTraceParamsWrapper) {
        viewEventTrace.to("speed", rate.speedRateValue().toString())
        viewEventTrace.to("resource_is_ytb", false)
    }
}
