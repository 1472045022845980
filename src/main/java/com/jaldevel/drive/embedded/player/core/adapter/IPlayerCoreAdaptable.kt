/*
 * Declares the operations a playback engine must offer so the player can drive any engine the same
 * way: load and start media, control playback, report its state and position, and supply the View
 * that shows it.
 */
package com.jaldevel.drive.embedded.player.core.adapter

import android.view.View
import com.jaldevel.drive.embedded.player.core.PlayStateInfo
import com.jaldevel.drive.embedded.player.media.Media
import com.jaldevel.drive.preview.video.VideoStats

/**
 * @description：这里允许适配任何播放内核
 */
interface IPlayerCoreAdaptable {
    fun load(media: Media)
    fun start(media: Media, position: Long)
    /**
     * byUser defaults to false, so callers that leave it out report the pause as not made by the
     * user.
     */
    fun pause(byUser: Boolean = false)
    fun resume()
    fun seek(second: Long)
    fun stop()
    fun setVolume(volume: Float)
    fun setQuality(quality: String)
    fun isIdle(): Boolean
    fun reportViewTiming(recorder: VideoStats.VideoStatsRecorder)
    fun setPlayRate(rate: Float): Boolean
    fun destroy()
    fun getPlayState(): PlayStateInfo
    fun getView(): View

    fun getMedia(): Media?
    fun getCurrentPosition(): Long

}
