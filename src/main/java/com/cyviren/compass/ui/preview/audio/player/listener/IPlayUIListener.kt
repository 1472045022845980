/*
 * Callback contract through which audio playback pushes loading, state and progress updates to UI
 * views.
 */
package com.cyviren.compass.ui.preview.audio.player.listener

import com.cyviren.compass.ui.preview.audio.player.AudioState

interface IPlayUIListener {
    fun onLoadingShow(show: Boolean)
    fun onStateChange(state: AudioState)
    fun onVideoPosDuration(current: Int, total: Int)
}
