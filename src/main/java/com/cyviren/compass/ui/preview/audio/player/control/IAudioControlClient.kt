/*
 * Declares playback, track navigation, volume, mute, play mode and seek controls, plus duration
 * and position queries, for an audio control client.
 */
package com.cyviren.compass.ui.preview.audio.player.control

import android.content.Context

interface IAudioControlClient {
    fun play()
    fun pause()
    fun stop()
    fun next()
    fun previous()
    fun attach(activity: Context?)
    fun setVolume(side: Int)
    fun setMuted(flag: Boolean)
    fun setPlayMode(mode: Int)
    fun seekTo(second: Long)
    fun getDuration(): Long
    fun getPosition(): Long
}
