/*
 * Fills a second speed-switch display trace, with the same parameters as the first: speed from
 * rate.speedRateValue() as a string, and resource_is_ytb always true.
 */
package com.cyviren.compass.embedded.player.ui.video

import com.cyviren.compass.embedded.player.ui.view.speedRateValue
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * 倍速切换的展示统计打点
 */
internal class SpeedViewTraceSecond(private val rate: VideoPlayerConstants.SpeedUpRate) :
    (EventTraceParamsWrapper) -> Unit {
    override fun invoke(eventTraceParamsWrapper: EventTraceParamsWrapper) {
        eventTraceParamsWrapper.to("speed", rate.speedRateValue().toString())
        eventTraceParamsWrapper.to("resource_is_ytb", true)
    }
}
