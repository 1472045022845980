/*
 * Fills a speed-button click trace with two parameters when invoked on the wrapper: speed, taken
 * as the string form of rate.speedRateValue(), and resource_is_ytb, which is always true.
 */
package com.cyviren.compass.embedded.player.ui.video

import com.cyviren.compass.embedded.player.ui.view.speedRateValue
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * 倍速按钮点击统计打点
 */
internal class SpeedClickTrace(private val rate: VideoPlayerConstants.SpeedUpRate) :
    (EventTraceParamsWrapper) -> Unit {
    override fun invoke(eventTraceParamsWrapper: EventTraceParamsWrapper) {
        eventTraceParamsWrapper.to("speed", rate.speedRateValue().toString())
        eventTraceParamsWrapper.to("resource_is_ytb", true)
    }
}
