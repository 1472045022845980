/*
 * Commands a notification issues to the audio service: transport control, seeking, mute, repeat
 * and order settings, position queries and binding.
 */
package com.jaldevel.drive.ui.preview.audio.player.control

import android.content.Context

/**
 * 通知栏 操纵 service 的接口
 */
interface IAudioControlClient {
    fun play()
    fun pause()
    fun stop()
    fun playPrevious()
    fun playNext()
    fun seekTo(second: Long)
    fun setMuted(muted: Boolean)
    fun setRepeatMode(mode: Int)
    fun setPlayOrder(order: Int)
    fun getCurrentPosition(): Long
    fun getTotalDuration(): Long
    fun bindService(context: Context?)
}
