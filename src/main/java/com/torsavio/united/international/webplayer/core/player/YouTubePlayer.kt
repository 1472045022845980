package com.torsavio.united.international.webplayer.core.player

/** Commands to the embedded web player; its answers come to the [YouTubePlayerListener]s. */
interface YouTubePlayer {
    fun loadVideo(videoId: String, startSeconds: Float)
    fun play()
    fun pause()
    fun seekTo(seconds: Long)
    fun mute()
    fun unMute()
    fun setPlaybackQuality(quality: PlayerConstants.PlaybackQuality)
    fun setPlaybackRate(rate: PlayerConstants.PlaySpeedRate)

    /** Asks the player to report its state, time and duration again. */
    fun requestStateUpdate()

    /** Gets the player ready for a video: its state is reported again. */
    fun prepare()
}

/** The web player's events. Every method does nothing unless overridden. */
interface YouTubePlayerListener {
    fun onReady(youTubePlayer: YouTubePlayer) {}
    fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {}
    fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {}
    fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {}
    fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {}
    fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlayerConstants.PlaybackQuality) {}
    fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playSpeedRate: PlayerConstants.PlaySpeedRate) {}
    fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {}

    /** The qualities and speeds the loaded video offers, and the current ones. */
    fun onVideoQualityInfoReady(
        youTubePlayer: YouTubePlayer,
        videoId: String?,
        curQuality: PlayerConstants.PlaybackQuality?,
        qualityInfo: List<PlayerConstants.PlaybackQuality>?,
        curSpeed: PlayerConstants.PlaySpeedRate?,
        speedList: List<PlayerConstants.PlaySpeedRate>?
    ) {}
}
