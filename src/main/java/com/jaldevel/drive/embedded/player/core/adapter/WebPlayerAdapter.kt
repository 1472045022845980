/*
 * Adapts an embedded web video player view to the playback-core contract. The constructor builds
 * the view, ties it to the lifecycle and initializes it with PlayerListener. Its onReady stores
 * the player and calls loadVideoIfReady, as load does, so the video is loaded by whichever of the
 * two comes second. Player callbacks flow into syncState, which maps library states to State and
 * reports them through updateState. While pendingStart holds, syncState instead holds back
 * autoplay. Seeks made before loading are kept and become the load start time. Not-found and
 * not-embeddable errors schedule a delayed failure report, which load and destroy cancel.
 */
package com.jaldevel.drive.embedded.player.core.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.jaldevel.drive.embedded.player.core.PlayCore
import com.jaldevel.drive.embedded.player.core.PlayStateConstants
import com.jaldevel.drive.embedded.player.core.PlayStateInfo
import com.jaldevel.drive.embedded.player.core.PlayerUiBuilder
import com.jaldevel.drive.embedded.player.core.State
import com.jaldevel.drive.embedded.player.core.VideoInfo
import com.jaldevel.drive.embedded.player.core.WebPageState
import com.jaldevel.drive.embedded.player.media.Media
import com.jaldevel.drive.embedded.player.state.PlayStateNotifier
import com.jaldevel.drive.preview.video.VideoPlayerConstants.VideoPlayResolution
import com.jaldevel.drive.preview.video.VideoStats
import com.jaldevel.drive.statistics.StatisticsLogger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.thread.MainThreadHandler
import com.torsavio.united.international.webplayer.core.player.PlayerConstants
import com.torsavio.united.international.webplayer.core.player.PlayerConstants.PlaySpeedRate
import com.torsavio.united.international.webplayer.core.player.PlayerConstants.PlaybackQuality
import com.torsavio.united.international.webplayer.core.player.PlayerConstants.PlayerError
import com.torsavio.united.international.webplayer.core.player.PlayerConstants.PlayerState
import com.torsavio.united.international.webplayer.core.player.YouTubePlayer
import com.torsavio.united.international.webplayer.core.player.options.YouTubePlayerUtils
import com.torsavio.united.international.webplayer.core.player.parsePlaySpeedRate
import com.torsavio.united.international.webplayer.core.player.parsePlaybackQuality
import com.torsavio.united.international.webplayer.core.player.utils.YouTubePlayerEventListener
import com.torsavio.united.international.webplayer.core.player.views.YouTubePlayerView

@Tag("WebPlayerAdapter")
class WebPlayerAdapter(
    context: Context,
    playCore: PlayCore,
    private val lifecycle: Lifecycle,
    private val pageName: String
) : BasePlayerCoreAdapter(context, playCore) {

    /**
     * A var because recreatePlayerView swaps in a new view; that method neither initializes it nor
     * adds it to the lifecycle.
     */
    private var playerView: YouTubePlayerView
    /**
     * Null until onReady, and every use goes through ?., so commands sent before then are dropped
     * (seek excepted).
     */
    private var player: YouTubePlayer? = null
    /**
     * Seconds requested before seekReady; loadVideoIfReady uses it as the start time and then
     * clears it.
     */
    private var pendingSeek: Long? = null
    /**
     * Stays true until start or resume runs. While it holds, onReady mutes the player and
     * syncState does not report PLAYING or PAUSED.
     */
    private var pendingStart = true
    /**
     * Set only by loadVideoIfReady and never reset here, so every seek after the first load goes
     * straight to seekTo.
     */
    private var seekReady = false
    /**
     * Set in onError and cleared on each load; while set, syncState reports nothing.
     */
    private var hasError = false
    /**
     * Passed to updateState as its negation on every sync.
     */
    private var pausedByUser = false

    /**
     * The lazy delegate is created before init runs, and initialize in init is its first access.
     */
    private val playerListener by lazy {
        PlayerListener()
    }

    init {
        playerView = YouTubePlayerView(context).apply {
            // Automatic initialization is off so that initialize can be called below with explicit
            // options.
            setEnableAutomaticInitialization(false)
        }

        // Registered as an observer so the view receives this lifecycle's events.
        lifecycle.addObserver(playerView)
        val iFramePlayerOptions = YouTubePlayerUtils.YouTubePlayerOptions()
            .controls(1)
            .build()
        playerView.initialize(playerListener, iFramePlayerOptions)
        playerView.setBackgroundColor(Color.BLACK)
        playerView.isEnabled = false
    }

    private val pageStateCallbacks: MutableList<PageStateChangeCallback> = arrayListOf()

    /**
     * By default this only logs. stop calls it, and so does the listener when its state is ENDED.
     */
    private var whenStop: () -> Unit = {
        " VPV AP DBG whenStop ".d()
    }

    fun addPageStateCallback(state: WebPageState, doWhat: () -> Unit) {
        pageStateCallbacks.add(PageStateChangeCallback(state, doWhat))
    }

    // 重建一个播放内核
    fun recreatePlayerView() {
        // Release the old view before detaching it from its parent and replacing it.
        playerView.release()
        (playerView.parent as? ViewGroup)?.removeView(playerView)
        playerView = YouTubePlayerView(context).apply {
            setEnableAutomaticInitialization(false)
        }
    }

    override fun getView(): View = playerView

    override fun load(media: Media) {
        // Cancel any pending failure report, so an error on the previous video cannot mark the new
        // one FAILED.
        MainThreadHandler.getMainHandler().removeCallbacks(playerListener.reportFailureTask)
        prepare(media)
        // Does nothing until the player is ready; in that case onReady performs the load instead.
        loadVideoIfReady()
    }

    override fun start(media: Media, position: Long) {
        "start $media $position".d()
        // Cleared before loading so that syncState reports the new playback normally.
        pendingStart = false
        // Announces STOPPED for the media held before this load, keeping the duration and rate
        // from getPlayStateInfo.
        PlayStateNotifier.notifyState(
            PlayStateInfo(
                State.STOPPED,
                currentMedia,
                getPlayStateInfo().playerDuration,
                getPlayStateInfo().playerRate,
                0,
                1.0F,
                false,
                null
            )
        )
        load(media)
        // Example: start(m, 30) before onReady means load does nothing, seek stores 30, and
        // onReady then loads at 30.0F.
        if (position > 0) {
            seek(position)
        }
        setVolume(1F)
        // Undoes the mute that onReady applies while pendingStart holds.
        player?.unMute()
    }

    override fun pause(byUser: Boolean) {
        "pause".d()
        player?.pause()
        pausedByUser = byUser
    }

    override fun resume() {
        "resume ${!isPlaying()}".d()
        // Clearing pendingStart lets syncState report again. play runs only if the last listener
        // state isn't PLAYING.
        pendingStart = false
        if (!isPlaying()) {
            player?.play()
        }
        player?.unMute()
    }

    override fun seek(second: Long) {
        // Before the first load there is nothing to seek, so the value waits in pendingSeek.
        if (seekReady) {
            "seek $second".d()
            player?.seekTo(second)
        } else {
            pendingSeek = second
        }
    }

    override fun stop() {
        "stop".d()
        player?.pause()
        setState(State.STOPPED, false)
        whenStop.invoke()
    }

    override fun setVolume(volume: Float) {
        player?.setPlaybackRate(PlayerConstants.parsePlaySpeedRate(volume.toString()))
    }

    override fun setQuality(quality: String) {

        // The string is parsed into a PlaybackQuality before it reaches the player.
        player?.setPlaybackQuality(PlayerConstants.parsePlaybackQuality(quality))
    }

    fun isPlaying(): Boolean {
        // Reads the last state the listener recorded, not a query to the player.
        return playerListener.currentState == PlayerConstants.PlayerState.PLAYING
    }

    private fun isStopped(): Boolean {
        return playerListener.currentState == PlayerConstants.PlayerState.ENDED
    }

    /**
     * Idle requires an idle State and that the listener isn't PLAYING.
     */
    override fun isIdle(): Boolean = getPlayStateInfo().state in PlayStateConstants.getIdleStates() && !isPlaying()

    override fun reportViewTiming(recorder: VideoStats.VideoStatsRecorder) {
        // Records the current wall-clock time in milliseconds as a string.
        recorder.record("create_vast_view_time", System.currentTimeMillis().toString())
    }

    override fun setPlayRate(rate: Float): Boolean {
        player?.setPlaybackRate(PlayerConstants.parsePlaySpeedRate(rate.toString()))
        // Returns true even when player is null and nothing was changed.
        return true
    }


    override fun destroy() {
        super.destroy()
        // Stops a scheduled failure report from running after destroy.
        MainThreadHandler.getMainHandler().removeCallbacks(playerListener.reportFailureTask)
        player?.pause()
    }


    private fun createCustomUi(player: YouTubePlayer): View = PlayerUiBuilder(playerView, player).rootView

    fun loadVideoIfReady() {
        // Exits quietly when there is no player or no video ID yet.
        player ?: return
        val videoId = currentMedia?.youtubeVideoId ?: return
        // A null or unlisted resolution falls to LARGE.
        val quality = currentMedia?.resolution.toPlaybackQuality()
        // Clearing the flag lets syncState report the new video.
        hasError = false
        // Starts at the pending seek second, or at 0.4F when none is pending.
        player?.loadVideo(videoId, pendingSeek?.toFloat() ?: 0.4F)
        "web player set default quality:$quality".d("qqqq")
        player?.setPlaybackQuality(quality)

        seekReady = true
        pendingSeek = null

    }

    /**
     * The else branch covers null and any resolution not listed.
     */
    private fun VideoPlayResolution?.toPlaybackQuality(): PlaybackQuality = when (this) {
        VideoPlayResolution.RESOLUTION_AUTO -> PlaybackQuality.AUTO
        VideoPlayResolution.RESOLUTION_144P -> PlaybackQuality.TINY
        VideoPlayResolution.RESOLUTION_240P -> PlaybackQuality.SMALL
        VideoPlayResolution.RESOLUTION_360P -> PlaybackQuality.MEDIUM
        VideoPlayResolution.RESOLUTION_480P -> PlaybackQuality.LARGE
        VideoPlayResolution.RESOLUTION_720P -> PlaybackQuality.HD720
        VideoPlayResolution.RESOLUTION_1080P -> PlaybackQuality.HD1080
        VideoPlayResolution.RESOLUTION_ORIGIN -> PlaybackQuality.HIGH_RES
        else -> PlaybackQuality.LARGE
    }

    /**
     * ENDED maps to STOPPED and UNKNOWN to FAILED; each library state has a branch.
     */
    private fun PlayerState.toPlayerState() = when (this) {
        PlayerState.UNKNOWN -> State.FAILED
        PlayerState.UNSTARTED -> State.LOADING
        PlayerState.ENDED -> State.STOPPED
        PlayerState.PLAYING -> State.PLAYING
        PlayerState.PAUSED -> State.PAUSED
        PlayerState.BUFFERING -> State.CACHING
        PlayerState.VIDEO_CUED -> State.READY
    }

    /**
     * Example: while pendingStart holds, a PLAYING callback at 0.0s does nothing and one at 0.5s
     * pauses the player. A PAUSED callback is ignored. Once pendingStart is cleared, each callback
     * reports state, duration and second through updateState. After an error nothing is reported
     * until the next load.
     */
    private fun syncState() {
        if (hasError) {
            return
        }
        if (pendingStart && playerListener.currentState.toPlayerState() == State.PLAYING) {
            // pause auto play once it has progressed
            if (playerListener.currentSecond > 0) {
                player?.pause()
            }
        } else if (pendingStart && playerListener.currentState.toPlayerState() == State.PAUSED) {
            // no sync on auto refresh state
        } else {
            updateState(
                playerListener.currentState.toPlayerState(),
                playerListener.videoDuration.toLong(),
                playerListener.currentSecond.toLong(),
                null,
                !pausedByUser,
            )
        }
    }

    private inner class PageStateChangeCallback(val state: WebPageState, val doWhat: () -> Unit)

    // 此处处理播放内核的回调事件
    private inner class PlayerListener : YouTubePlayerEventListener() {

        /**
         * Belongs to the single listener instance, so the statistic is logged at most once over
         * the adapter's life.
         */
        private var hasReportedFailure: Boolean = false

        /**
         * A fixed Runnable, so load and destroy can remove this exact task from the handler.
         */
        val reportFailureTask = Runnable { reportLoadFailure() }

        override fun onReady(youTubePlayer: YouTubePlayer) {
            super.onReady(youTubePlayer)
            // Autoplay before start is called stays silent.
            if (pendingStart) {
                youTubePlayer.mute()
            }
            player = youTubePlayer
            youTubePlayer.hideDefaultUi()
            // The default controls are hidden and replaced by the root view from PlayerUiBuilder.
            playerView.setCustomPlayerUi(createCustomUi(youTubePlayer))
            // Loads now if media was set before the player became ready.
            loadVideoIfReady()
        }

        override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
            super.onStateChange(youTubePlayer, state)
            // State changes arriving with no media set are ignored.
            if (getMedia() != null) {
                if (isStopped()) {
                    whenStop.invoke()
                    syncState()
                }
                syncState()
            }
        }

        override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
            super.onVideoDuration(youTubePlayer, duration)
            syncState()
        }

        override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
            super.onCurrentSecond(youTubePlayer, second)
            syncState()
        }

        override fun onError(youTubePlayer: YouTubePlayer, error: PlayerError) {
            super.onError(youTubePlayer, error)
            hasError = true
            // Not-found and not-embeddable errors mark the video FAILED 2000 ms later unless a
            // load or destroy cancels it first. Other errors go to syncState.
            when (error) {
                PlayerError.VIDEO_NOT_FOUND,
                PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER
                -> {
                    MainThreadHandler.getMainHandler().postDelayed(reportFailureTask, 2000)
                }
                else -> syncState()
            }


        }

        private fun reportLoadFailure() {
            // The FAILED state is set on every report, but the statistic is logged only once, and
            // only when the listener's videoId is non-null.
            setState(State.FAILED)
            if (!hasReportedFailure) {
                val currentVideoId = videoId ?: return
                StatisticsLogger.clickEventTrace(
                    "video_youtube_shorts_loading_failed_tag",
                    pageName,
                    currentVideoId,
                    "null",
                ) {
                }
                hasReportedFailure = true
            }
        }

        override fun onVideoQualityInfoReady(
            youTubePlayer: YouTubePlayer,
            videoId: String?,
            curQuality: PlaybackQuality?,
            qualityInfo: List<PlaybackQuality>?,
            curSpeed: PlaySpeedRate?,
            speedList: List<PlaySpeedRate>?,
        ) {
            // Forwards the reported quality and speed options, with 0 as the second VideoInfo
            // argument.
            notifyVideoInfo(VideoInfo(videoId, 0, curQuality, qualityInfo, curSpeed, speedList))
        }

        override fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playSpeedRate: PlaySpeedRate) {
            // Rate and quality changes made inside the player are forwarded unchanged.
            notifyPlaybackRate(playSpeedRate)
        }

        override fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlaybackQuality) {
            notifyPlaybackQuality(playbackQuality)
        }
    }


    /**
     * Returns 0 whatever the playback position is.
     */
    override fun getCurrentPosition() = 0L

}
