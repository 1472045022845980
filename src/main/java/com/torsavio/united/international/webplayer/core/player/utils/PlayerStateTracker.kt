package com.torsavio.united.international.webplayer.core.player.utils

import com.torsavio.united.international.webplayer.core.player.PlayerConstants
import com.torsavio.united.international.webplayer.core.player.YouTubePlayer
import com.torsavio.united.international.webplayer.core.player.YouTubePlayerListener

/**
 * A player listener that remembers the last state, time, duration and video id it was told.
 * Subclasses that override a callback call super to keep them.
 */
open class PlayerStateTracker : YouTubePlayerListener {
    @Volatile
    private var state = PlayerConstants.PlayerState.UNKNOWN
    @Volatile
    private var second = 0f
    @Volatile
    private var duration = 0f
    @Volatile
    private var id: String? = null

    fun playerState(): PlayerConstants.PlayerState = state

    fun currentSecond(): Float = second

    fun videoDuration(): Float = duration

    fun videoId(): String? = id

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        this.state = state
    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        this.second = second
    }

    override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
        this.duration = duration
    }

    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
        id = videoId
    }

    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
        state = PlayerConstants.PlayerState.UNKNOWN
    }
}
