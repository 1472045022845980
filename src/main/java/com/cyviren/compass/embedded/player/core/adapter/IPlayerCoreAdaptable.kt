/*
 * Declares what a player backend must provide: control of playback for a Media from a second
 * offset, speed and quality settings, state and position queries, stats attachment, and the View
 * that shows the video.
 */
package com.cyviren.compass.embedded.player.core.adapter

import android.view.View
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.media.Media
import com.cyviren.compass.preview.video.stats.VideoStatsCollector

interface IPlayerCoreAdaptable {
    fun start(media: Media, second: Long)

    fun pause(byUser: Boolean = false)

    fun resume()

    fun stop()

    fun seek(second: Long)

    fun setSpeed(speed: Float)

    /**
     * 设置视频分辨率
     */
    fun setQuality(quality: String)

    val currentMedia: Media?

    fun attachStatsRecorder(recorder: VideoStatsCollector)

    fun isStalled(): Boolean

    val playStateInfo: PlayStateInfo

    fun getCurrentPosition(): Long

    fun getView(): View

    fun setPlayRate(rate: Float): Boolean
}
