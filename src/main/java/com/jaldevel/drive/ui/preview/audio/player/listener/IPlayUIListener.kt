/*
 * Callbacks a player uses to push playback state, position and loading visibility to UI.
 */
package com.jaldevel.drive.ui.preview.audio.player.listener

import com.jaldevel.drive.ui.preview.audio.player.AudioState

interface IPlayUIListener {
    fun onStateChange(state: AudioState)
    fun onVideoPosDuration(current: Int, total: Int)
    fun onLoadingShow(show: Boolean)
}
