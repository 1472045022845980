/*
 * Wraps an embedded web video player view behind the player adapter. init binds the view to the
 * lifecycle and initializes it with a single PlayerListener. When the player reports ready, the
 * listener stores it, installs the controller UI and loads the current media through
 * applyDefaultQuality. State, second and duration callbacks then run refreshState, which maps the
 * web player state to State and pushes progress. The autoPlay flag keeps the video muted and
 * paused until start or resume clears it; seeks made before a load wait in pendingSeek; not-found
 * and not-embeddable errors become FAILED after a delay that loadMedia cancels.
 */
package com.cyviren.compass.embedded.player.core.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d as logDebug
import com.torsavio.united.core.util.MainHandlerHolder
import com.torsavio.united.international.webplayer.core.player.PlayerConstants
import com.torsavio.united.international.webplayer.core.player.PlayerConstants.PlaybackQuality
import com.torsavio.united.international.webplayer.core.player.PlayerConstants.PlaySpeedRate
import com.torsavio.united.international.webplayer.core.player.PlayerConstants.PlayerError
import com.torsavio.united.international.webplayer.core.player.PlayerConstants.PlayerState
import com.torsavio.united.international.webplayer.core.player.YouTubePlayer
import com.torsavio.united.international.webplayer.core.player.options.builder.PlayerOptionsBuilder
import com.torsavio.united.international.webplayer.core.player.parsePlaybackQuality
import com.torsavio.united.international.webplayer.core.player.parsePlaySpeedRate
import com.torsavio.united.international.webplayer.core.player.utils.PlayerStateTracker
import com.torsavio.united.international.webplayer.core.player.views.YouTubePlayerView
import com.cyviren.compass.embedded.player.state.PlayerStateDispatcher
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.PlayerControllerLayout
import com.cyviren.compass.embedded.player.core.PlayerStateSets
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.core.VideoInfo
import com.cyviren.compass.embedded.player.core.WebPageState
import com.cyviren.compass.embedded.player.core.WebPlayerPlayCore
import com.cyviren.compass.embedded.player.media.Media
import com.cyviren.compass.preview.video.VideoPlayerConstants.VideoPlayResolution
import com.cyviren.compass.preview.video.stats.VideoStatsCollector
import com.cyviren.compass.statistics.clickEventTrace

@Tag("WebPlayerAdapter")
class WebPlayerAdapter(
    context: Context,
    playCore: WebPlayerPlayCore,
    private val lifecycle: Lifecycle,
    private val pageName: String
) : AbstractPlayerCoreAdapter(
    context, playCore
) {

    private var playerView: YouTubePlayerView = YouTubePlayerView(context).apply {
        setEnableAutomaticInitialization(false)
    }

    /**
     * The callbacks that refresh call super first, because refreshState reads playerState(),
     * currentSecond() and videoDuration() back from this tracker.
     */
    inner class PlayerListener : PlayerStateTracker() {

        /**
         * Limits the failure tracking event to once per listener; recreatePlayerView keeps the
         * same listener, so the flag carries across views.
         */
        private var errorReported = false

        /**
         * A single instance, so loadMedia can remove a report still waiting on the main handler.
         */
        val reportFailureTask = Runnable { reportLoadingFailure(this@WebPlayerAdapter, this) }

        override fun onVideoQualityInfoReady(
            youTubePlayer: YouTubePlayer,
            videoId: String?,
            curQuality: PlayerConstants.PlaybackQuality?,
            qualityInfo: List<PlaybackQuality>?,
            curSpeed: PlayerConstants.PlaySpeedRate?,
            speedList: List<PlaySpeedRate>?
        ) {
            // Forwards the video id, current quality, quality list, current speed and speed list
            // as one VideoInfo.
            dispatchVideoInfo(
                VideoInfo(
                    videoId,
                    0,
                    curQuality,
                    qualityInfo,
                    curSpeed,
                    speedList
                )
            )
        }

        override fun onPlaybackQualityChange(
            youTubePlayer: YouTubePlayer,
            playbackQuality: PlayerConstants.PlaybackQuality
        ) {
            setPlaybackQuality(playbackQuality)
        }

        /**
         * Mutes only while autoPlay is set. The player must be stored before applyDefaultQuality,
         * which returns early without one; that call then loads any media assigned before the
         * player was ready.
         */
        override fun onReady(youTubePlayer: YouTubePlayer) {
            super.onReady(youTubePlayer)
            if (autoPlay) {
                youTubePlayer.mute()
            }
            this@WebPlayerAdapter.youTubePlayer = youTubePlayer
            youTubePlayer.prepare()
            playerView.setCustomPlayerUi(buildPlayerUi(youTubePlayer))
            applyDefaultQuality()
        }

        override fun onStateChange(
            youTubePlayer: YouTubePlayer,
            state: PlayerConstants.PlayerState
        ) {
            super.onStateChange(youTubePlayer, state)
            // Nothing is reported until a media is assigned. On ENDED the stop callback runs and
            // refreshState is called twice.
            currentMedia ?: return // ignore if no media
            if (isEnded) {
                whenStopCallback()
                refreshState()
            }
            refreshState()
        }

        override fun onCurrentSecond(
            youTubePlayer: YouTubePlayer,
            second: Float
        ) {
            super.onCurrentSecond(youTubePlayer, second)
            refreshState()
        }

        override fun onVideoDuration(
            youTubePlayer: YouTubePlayer,
            duration: Float
        ) {
            super.onVideoDuration(youTubePlayer, duration)
            refreshState()
        }

        override fun onPlaybackRateChange(
            youTubePlayer: YouTubePlayer,
            playSpeedRate: PlayerConstants.PlaySpeedRate
        ) {
            setPlaySpeedRate(playSpeedRate)
        }

        override fun onError(youTubePlayer: YouTubePlayer, error: PlayerError) {
            super.onError(youTubePlayer, error)
            // Makes refreshState return early until applyDefaultQuality loads a video again.
            errored = true
            when (error) {
                PlayerError.VIDEO_NOT_FOUND,
                PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER -> {
                    // These two errors become FAILED after 2000 ms instead of a refresh. Other
                    // errors call refreshState, which returns at once because errored is now set.
                    MainHandlerHolder.mainHandler().postDelayed(reportFailureTask, 2000L)
                }

                else -> {
                    refreshState()
                }
            }
        }

        private fun reportLoadingFailure(
            adapter: WebPlayerAdapter,
            listener: PlayerListener
        ) {
            // FAILED is set on every run. The tracking event is sent once, and only when the
            // listener has a video id; with no id the flag stays false, so a later failure can
            // still send it.
            adapter.onStateChange(State.FAILED)
            if (!listener.errorReported) {
                val id = listener.videoId() ?: return
                clickEventTrace(
                    "video_youtube_shorts_loading_failed_tag",
                    adapter.pageName,
                    id,
                    ""
                ) {

                }
                listener.errorReported = true
            }
        }
    }

    /**
     * The old view is detached from the lifecycle, released and removed from its parent. The
     * player and ready flag are then reset, so seeks go to pendingSeek until the new view loads.
     * The new view is not added to any parent here; callers get it through getView.
     */
    fun recreatePlayerView() {
        lifecycle.removeObserver(playerView)
        playerView.release()
        (playerView.parent as? ViewGroup)?.removeView(playerView)
        youTubePlayer = null
        playerReady = false
        playerView = YouTubePlayerView(context).apply {
            setEnableAutomaticInitialization(false)
        }
        bindPlayerView()
    }

    /**
     * Seconds asked for before the player is ready; the last value is the load start position, and
     * applyDefaultQuality clears it.
     */
    private var pendingSeek: Long? = null
    /**
     * Set by each pause call and passed inverted to changeStateWithProgress; resume does not reset
     * it.
     */
    private var pausedByUser: Boolean = false

    /**
     * immediately pause the web player
     */
    private var autoPlay: Boolean = true

    override fun setQuality(quality: String) {
        youTubePlayer?.setPlaybackQuality(PlayerConstants.parsePlaybackQuality(quality))
    }

    /**
     * The float becomes text before parsing, so 1f is passed as "1.0"; with no player nothing
     * happens.
     */
    override fun setSpeed(speed: Float) {
        youTubePlayer?.setPlaybackRate(
            PlayerConstants.parsePlaySpeedRate(speed.toString())
        )
    }

    /**
     * autoPlay starts true, and only start and resume clear it. While it is set, PLAYING pauses
     * the player once currentSecond is above 0, and neither PLAYING nor PAUSED is reported. For
     * example, PLAYING at 0.0 s returns without pausing, while at 0.3 s it pauses. Otherwise
     * duration and current second are cut to whole seconds, so 12.9 becomes 12.
     */
    private fun refreshState() {
        if (errored) {
            return
        }
        if (autoPlay && toState(playerListener.playerState()) == State.PLAYING) {
            if (playerListener.currentSecond() > 0) {
                youTubePlayer?.pause()
            }
            return
        }
        if (autoPlay && toState(playerListener.playerState()) == State.PAUSED) {
            return
        }
        changeStateWithProgress(
            toState(playerListener.playerState()),
            playerListener.videoDuration().toLong(),
            playerListener.currentSecond().toLong(),
            null,
            !pausedByUser
        )
    }


    /**
     * Loads only when both the player and the media's video id exist. It is called from onReady
     * and from loadMedia, and whichever comes last does the load. A null or unlisted resolution
     * gives LARGE; the start position is pendingSeek, else 0.4.
     */
    fun applyDefaultQuality() {
        youTubePlayer ?: return
        val youtubeId = media?.youtubeVideoId ?: return
        val quality = media?.resolution.toPlaybackQuality()
        errored = false
        youTubePlayer?.loadVideo(youtubeId, pendingSeek?.toFloat() ?: 0.4f)
        ("web player set default quality:" + quality).logDebug("qqqq")
        youTubePlayer?.setPlaybackQuality(quality)
        // playerReady turns true only after a load, so seeks before that are queued.
        playerReady = true
        pendingSeek = null
    }

    override fun attachStatsRecorder(recorder: VideoStatsCollector) {
        recorder.addUpdateUrlInfo(
            "create_vast_view_time",
            System.currentTimeMillis().toString()
        )
    }

    fun isPlaying(): Boolean {
        return playerListener.playerState() == PlayerConstants.PlayerState.PLAYING
    }

    /**
     * Stalled means the reported state is in the idle set while the web player itself is not
     * PLAYING.
     */
    override fun isStalled(): Boolean {
        val stalled =
            PlayerStateSets.INSTANCE.idleStates.contains(currentPlayStateInfo.state) &&
                    !isPlaying()
        return stalled
    }

    fun addPageStateCallback(
        state: WebPageState,
        doWhat: () -> Unit
    ) {
        pageStateCallbacks.add(PageStateChangeCallback(state, doWhat))
    }

    @Keep
    private class PageStateChangeCallback(
        val state: WebPageState,
        val doWhat: () -> Unit
    )

    override fun getView(): View {
        return playerView
    }

    private var errored = false

    override fun pause(byUser: Boolean) {
        "pause".logDebug()
        youTubePlayer?.pause()
        pausedByUser = byUser
    }

    /**
     * Clearing autoPlay lets refreshState report PLAYING and PAUSED and ends the automatic pause;
     * play is skipped if already playing.
     */
    override fun resume() {
        ("resume " + !isPlaying()).logDebug()
        autoPlay = false
        if (!isPlaying()) {
            youTubePlayer?.play()
        }
        youTubePlayer?.requestStateUpdate()
    }


    override fun seek(second: Long) {
        if (playerReady) {
            "seek $second".logDebug()
            youTubePlayer?.seekTo(second)
        } else {
            pendingSeek = second
        }
    }

    /**
     * The STOPPED snapshot keeps the previous media when one is set, with 0 and 1.0f after
     * duration and rate. The seek after loadMedia goes straight to the player if the load made it
     * ready, otherwise into pendingSeek; a position of 0 or less never seeks.
     */
    override fun start(
        media: Media,
        position: Long
    ) {
        "start $media $position".logDebug()
        autoPlay = false
        PlayerStateDispatcher.dispatchState(
            PlayStateInfo(
                State.STOPPED,
                this.media ?: media,
                currentPlayStateInfo.playerDuration,
                currentPlayStateInfo.playerRate,
                0,
                1.0f,
                false,
                null
            )
        )
        loadMedia(media)
        if (position > 0) {
            seek(position)
        }
        setSpeed(1f);
        youTubePlayer?.requestStateUpdate()
    }

    /**
     * Reports STOPPED before whenStopCallback runs; the default callback only logs.
     */
    override fun stop() {
        "stop".logDebug()
        youTubePlayer?.pause()
        onStateChange(State.STOPPED, false)
        whenStopCallback()
    }

    /**
     * Cancels a delayed failure report left from the previous video before switching media.
     */
    fun loadMedia(media: Media) {
        MainHandlerHolder.mainHandler().removeCallbacks(playerListener.reportFailureTask)
        this.media = media
        applyDefaultQuality()
    }

    override fun setPlayRate(rate: Float): Boolean {
        youTubePlayer?.setPlaybackRate(
            PlayerConstants.parsePlaySpeedRate(
                rate.toString()
            )
        )
        return true
    }

    override fun getCurrentPosition(): Long {
        return 0
    }

    private var whenStopCallback: () -> Unit = {
        " VPV AP DBG whenStop ".logDebug()
    }

    private var youTubePlayer: YouTubePlayer? = null
    private var playerReady = false
    /**
     * Declared before init, so bindPlayerView finds the delegate set; every view from
     * recreatePlayerView shares this one listener.
     */
    private val playerListener by lazy {
        PlayerListener()
    }
    private val pageStateCallbacks = mutableListOf<PageStateChangeCallback>()

    /**
     * Placed after all property declarations so that playerView, playerListener and the flags
     * exist when the first view is bound.
     */
    init {
        bindPlayerView()
    }

    /**
     * Binds the current player view to the lifecycle and initializes it with this adapter's
     * listener and options; recreatePlayerView does the same for its new view.
     */
    private fun bindPlayerView() {
        lifecycle.addObserver( //bind lifecycle
            playerView
        )
        playerView.initialize(
            playerListener,
            PlayerOptionsBuilder().setNoCookie(1).build()
        )
        playerView.setBackgroundColor(Color.BLACK)
        playerView.isEnabled = false
    }

    private fun buildPlayerUi(
        youTubePlayer: YouTubePlayer
    ): View =
        PlayerControllerLayout(
            playerView,
            youTubePlayer
        ).controllerView


    private val isEnded
        inline get() =
            playerListener.playerState() == PlayerConstants.PlayerState.ENDED

    /**
     * Covers every web player state: ENDED maps to STOPPED, UNKNOWN to FAILED, UNSTARTED to
     * LOADING and VIDEO_CUED to READY.
     */
    private fun toState(playerState: PlayerState) =
        when (playerState) {
            PlayerState.ENDED -> State.STOPPED
            PlayerState.BUFFERING -> State.CACHING
            PlayerState.PAUSED -> State.PAUSED
            PlayerState.PLAYING -> State.PLAYING
            PlayerState.UNKNOWN -> State.FAILED
            PlayerState.UNSTARTED -> State.LOADING
            PlayerState.VIDEO_CUED -> State.READY
        }

    /**
     * A null receiver or any unlisted resolution falls to LARGE, the same quality as 480P.
     */
    private fun VideoPlayResolution?.toPlaybackQuality() =
        when (this) {
            VideoPlayResolution.RESOLUTION_144P -> PlaybackQuality.TINY
            VideoPlayResolution.RESOLUTION_240P -> PlaybackQuality.SMALL
            VideoPlayResolution.RESOLUTION_360P -> PlaybackQuality.MEDIUM
            VideoPlayResolution.RESOLUTION_480P -> PlaybackQuality.LARGE
            VideoPlayResolution.RESOLUTION_720P -> PlaybackQuality.HD720
            VideoPlayResolution.RESOLUTION_1080P -> PlaybackQuality.HD1080
            VideoPlayResolution.RESOLUTION_ORIGIN -> PlaybackQuality.HIGH_RES
            VideoPlayResolution.RESOLUTION_AUTO -> PlaybackQuality.AUTO
            else -> PlaybackQuality.LARGE
        }
}
