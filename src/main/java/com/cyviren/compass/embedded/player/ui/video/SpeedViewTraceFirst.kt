/*
 * Fills a speed-switch display trace when invoked on the wrapper: speed is the string form of
 * rate.speedRateValue(), and resource_is_ytb is always set to true.
 */
package com.cyviren.compass.embedded.player.ui.video

import com.cyviren.compass.embedded.player.ui.view.speedRateValue
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * 倍速切换的展示统计打点
 */
internal class SpeedViewTraceFirst(private val rate: VideoPlayerConstants.SpeedUpRate) :
    (EventTraceParamsWrapper) -> Unit {
    override fun invoke(eventTraceParamsWrapper: EventTraceParamsWrapper) {
        eventTraceParamsWrapper.to("speed", rate.speedRateValue().toString())
        eventTraceParamsWrapper.to("resource_is_ytb", true)
    }
}
