/*
 * Drives one web-based video player for a page. Callers start media through startPlayback, which
 * checks the network and resolves a URL and a resume position asynchronously before handing the
 * media to the player adapter. State changes coming back through notifyStateChange are reported as
 * progress and may chain into the next media. They are then posted as Bundle messages to a handler
 * that passes them to the play-state, list-state and video-info observers. initPlayer must run
 * first: before it, the adapter calls do nothing, and posting any message throws because uiHandler
 * is not yet initialized.
 */
package com.cyviren.compass.embedded.player.core

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.embedded.player.state.PlayerStateDispatcher
import com.cyviren.compass.embedded.player.util.WeakReferenceHandler
import com.cyviren.compass.embedded.player.core.adapter.IPlayerCoreAdaptable
import com.cyviren.compass.embedded.player.core.adapter.WebPlayerAdapter
import com.cyviren.compass.embedded.player.media.Media
import com.cyviren.compass.preview.video.stats.VideoStatsCollector
import com.cyviren.compass.statistics.BroadcastStat
import java.util.concurrent.CopyOnWriteArraySet
import unnamed.NetworkTypeChangeHandler

@Tag("WebPlayerPlayCore")
class WebPlayerPlayCore(
    val context: Application,
    private val lifecycle: Lifecycle,
    private val pageName: String
) {
    /**
     * Stays null until initPlayer runs, so every method that forwards through it with ?. does
     * nothing before then.
     */
    private var playerAdapter: IPlayerCoreAdaptable?=null
    /**
     * A copy-on-write set lets the handler iterate a snapshot while observers add or remove
     * themselves during dispatch, and the same lambda instance is stored at most once.
     */
    private val playStateObservers = CopyOnWriteArraySet<(PlayStateInfo) -> Unit>()
    private val listStateObservers = CopyOnWriteArraySet<(ListStateInfo) -> Unit>()
    private val videoInfoObservers = CopyOnWriteArraySet<(VideoInfo) -> Unit>()
    /**
     * Assigned in initPlayer; notifyStateChange, postVideoInfo and notifyVideoInfoChange throw if
     * they are called before that.
     */
    private lateinit var uiHandler: PlayerMessageHandler

    /**
     * 控制是否播放视频的核心逻辑
     */
    @Volatile
    private var currentMediaId: String? = null

    /**
     * 为 true 时播放不再要求 Wi-Fi 网络
     */
    var playbackOverride: Boolean = false

    /**
     * Read and cleared by applyPendingSeek when the page reports FINISHED, so a stored position is
     * applied at most once.
     */
    private var pendingSeekPosition: Long? = null
    private var noisyReceiver: BroadcastReceiver? = null

    /**
     * Evaluating pControl runs isNetworkAllowed, which can stop the player and post an error
     * state. The && skips that call while isPlaybackActive() is true, and the ?: skips it when
     * there is no current media.
     */
    private val networkChangeListener = { networkInfo: NetworkInfo? ->
        val pControl =
            !isPlaybackActive() && (currentMedia?.let { currentMedia ->
                isNetworkAllowed(networkInfo, !playbackOverride, currentMedia)
            } ?: false)


    }

    /**
     * Local-only media always passes. For other media, a usable network passes if Wi-Fi is not
     * required or the connection is Wi-Fi. For example, a mobile connection with playIfNeeded true
     * stops the player, posts PENDING with ErrorInfo(2100) and returns false.
     */
    private fun isNetworkAllowed(networkInfo: NetworkInfo?, playIfNeeded: Boolean, media: Media): Boolean {
        if (media.isLocalOnly(context)) {
            return true
        }
        // A null networkInfo counts as unavailable, so it takes the FAILED branch with
        // ErrorInfo(3100).
        val isNetworkAvailable = networkInfo?.isAvailable == true
        val networkType = networkInfo?.type
        if (isNetworkAvailable) {
            return if (!playIfNeeded || networkType == ConnectivityManager.TYPE_WIFI) {
                true
            } else {
                stopPlayer()
                notifyErrorState(State.PENDING, media, ErrorInfo(2100))
                false
            }
        } else {
            stopPlayer()
            notifyErrorState(State.FAILED, media, ErrorInfo(3100))
            return false
        }
    }

    /**
     * Callers get no return value; failures surface only as error states posted to observers. When
     * seekPosition is null, the start position comes from media.fetchRate.
     */
    fun startPlayback(media: Media, playIfNeeded: Boolean = true, seekPosition: Long? = null) {
        if (this.playerAdapter == null){
            return
        }
        // With playbackOverride set, playIfNeeded is forced to false, so any available network
        // passes the Wi-Fi check.
        val notBlockedByNetChange = this.isNetworkAllowed(
            NetworkTypeChangeHandler.getActiveNetworkInfo2(this.context),
            if (playbackOverride) false else playIfNeeded,
            media
        )
        if (!notBlockedByNetChange) {
            return
        }

        // Written before the asynchronous URL lookup, so a later startPlayback replaces it and the
        // callbacks of earlier calls drop their results.
        currentMediaId = media.playId

        // The playId comparison discards a resolved URL whose media is no longer the latest
        // requested one.
        media.resolveYoutubeUrl(context) { url, errInfo ->
            if (media.playId != currentMediaId) {
                (media.playId + " is invalidated ignore it").e()
                return@resolveYoutubeUrl
            }
            // A null or blank URL fails with the resolver's error, or ErrorInfo(3200) when the
            // resolver gave none.
            if (url.isNullOrBlank()) {
                notifyErrorState(State.FAILED, media, errInfo ?: ErrorInfo(3200))
                return@resolveYoutubeUrl
            }
            // An explicit seek position bypasses fetchRate and starts the adapter there directly.
            if (seekPosition != null) {
                seekMedia(media, seekPosition)
                postListStateMessage(ListStateInfo(ListState.SKIPPED, media))
                return@resolveYoutubeUrl
            }
            media.fetchRate(context) { resumedPosition ->
                // a newer startPlayback may have replaced the media while the rate was fetched
                if (media.playId != currentMediaId) {
                    (media.playId + " is invalidated ignore it").e()
                    return@fetchRate
                }
                seekMedia(media, resumedPosition)
                postListStateMessage(ListStateInfo(ListState.SKIPPED, media))
            }
        }
    }

    /**
     * Starts the adapter on the media at the given position rather than seeking within media
     * already playing.
     */
    private fun seekMedia(media: Media, position: Long) {
        playerAdapter?.start(media, position)
    }

    fun stopPlayer(clearTargetState: Boolean = false) {
        playerAdapter?.stop()
    }

    fun resume() {
        playerAdapter?.resume()
    }

    fun pausePlayer(force: Boolean) {
        playerAdapter?.pause(force)
    }

    fun seek(playtime: Long) {
        playerAdapter?.seek(playtime)
    }

    fun setQuality(quality: String) {
        playerAdapter?.setQuality(quality)
    }

    /**
     * Reports LOADING while no adapter exists.
     */
    fun getPlayStateInfo(): PlayStateInfo {
        return playerAdapter?.playStateInfo?:PlayStateInfo(State.LOADING)
    }

    val currentMedia: Media? get() = playerAdapter?.currentMedia

    /**
     * A new observer immediately receives the current state, and a duplicate registration neither
     * adds it again nor replays the state.
     */
    fun addPlayStateObserver(observer: (PlayStateInfo) -> Unit) {
        if (!playStateObservers.contains(observer)) {
            playStateObservers.add(observer)
            val state = getPlayStateInfo()
            // Any state in pendingStates is replayed as a bare READY with no media attached.
            val playStateInfo = if (PlayerStateSets.INSTANCE.pendingStates.contains(state.state)) {
                PlayStateInfo(state = State.READY)
            } else {
                state
            }
            observer.invoke(playStateInfo)
        }
    }

    fun removePlayStateObserver(observer: (PlayStateInfo) -> Unit) {
        if (playStateObservers.contains(observer)) {
            playStateObservers.remove(observer)
        }
    }

    fun addListStateObserver(observer: (ListStateInfo) -> Unit) {
        if (!listStateObservers.contains(observer)) {
            listStateObservers.add(observer)
        }
    }

    fun removeListStateObserver(observer: (ListStateInfo) -> Unit){
        if (listStateObservers.contains(observer)){
            listStateObservers.remove(observer)
        }
    }

    fun addVideoInfoObserver(observer: (VideoInfo) -> Unit) {
        if (!videoInfoObservers.contains(observer)) {
            videoInfoObservers.add(observer)
        }
    }

    fun removeVideoInfoObserver(observer: (VideoInfo) -> Unit){
        if (videoInfoObservers.contains(observer)){
            videoInfoObservers.remove(observer)
        }
    }

    /**
     * Asks the current media for its successor. The callback receives the started media, or null
     * when there is no current media or no successor.
     */
    fun playNext(callback: ((Media?) -> Unit)?) {
        val media = this.currentMedia
        if (media != null) {
            media.resolveMedia(context) { newMedia ->
                if (newMedia != null) {
                    // playIfNeeded false means a non-Wi-Fi network does not block the chained
                    // playback.
                    startPlayback(newMedia, false)
                    callback?.invoke(newMedia)
                } else {
                    callback?.invoke(null)
                }
            }
        } else {
            callback?.invoke(null)
        }
    }

    private fun notifyErrorState(state: State, mediaContent: Media, errorInfo: ErrorInfo) {
        val stateInfo = PlayStateInfo(
            state,
            mediaContent,
            errorInfo
        )
        notifyStateChange(stateInfo)
    }

    /**
     * Progress is reported before the message is posted, and a natural stop also starts the search
     * for the next media.
     */
    fun notifyStateChange(state: PlayStateInfo) {
        " AP DBG notifyStateChange state:$state ".d()
        applyPlayState(state)
        if (state.state == State.STOPPED && state.nature) {
            " AP DBG STOPPED by nature ".d()
            // Zeroed before the state is bundled below, so observers see rate 0 for a natural
            // stop. applyPlayState has already run with the original value.
            state.playerRate = 0
            // Captured before playNext so that FINISHED names the media that just ended, even if
            // playback moves on.
            val cur = currentMedia
            playNext{media ->
                if (media == null){
                    postListStateMessage(ListStateInfo(ListState.FINISHED, cur))
                }
            }
        }
        // Each message carries exactly one key; PlayerMessageHandler checks all three keys on
        // every message.
        val message = Message()
        val bundle = Bundle()
        bundle.putParcelable("KEY_MESSAGE_STATE", state)
        message.data = bundle
        uiHandler.sendMessage(message)
    }

    /**
     * Nothing is reported unless both duration and rate are present. For example, PLAYING with
     * rate 30000 and duration 120000 reports (30000, 120000), while a natural STOPPED with
     * duration 120000 reports (120000, 120000) for the current media.
     */
    private fun applyPlayState(playState: PlayStateInfo) {
        val duration = playState.playerDuration
        val rate = playState.playerRate
        if (duration == null || rate == null) {
            return
        }
        when (playState.state) {
            State.PLAYING, State.CACHING, State.PAUSED -> {
                playState.media?.reportProgress(context, rate, duration)
            }

            State.STOPPED -> {
                if (playState.nature) {
                    currentMedia?.reportProgress(context, duration, duration)
                }
            }

            else -> {

            }
        }
    }

    private fun postListStateMessage(listState: ListStateInfo) {
        val message = Message()
        val bundle = Bundle()
        bundle.putParcelable("KEY_MESSAGE_LIST_STATE", listState)
        message.data = bundle
        uiHandler.sendMessage(message)
    }

    fun postVideoInfo(videoInfo: VideoInfo) {
        val message = Message()
        val bundle = Bundle()
        bundle.putParcelable("KEY_MESSAGE_VIDEO_INFO", videoInfo)
        message.data = bundle
        uiHandler.sendMessage(message)
    }

    /**
     * Builds the same message as postVideoInfo, so both methods reach videoInfoObservers
     * identically.
     */
    fun notifyVideoInfoChange(videoInfo: VideoInfo) {
        val message = Message()
        val bundle = Bundle()
        bundle.putParcelable("KEY_MESSAGE_VIDEO_INFO", videoInfo)
        message.data = bundle
        uiHandler.sendMessage(message)
    }

    /**
     * Creates the adapter before the handler, then registers the network observer, the
     * headphone-unplug receiver and a lifecycle observer.
     */
    fun initPlayer() {
        playerAdapter = WebPlayerAdapter(context, this, lifecycle, pageName).apply {
            // Applies a stored seek once the web page has finished loading.
            addPageStateCallback(WebPageState.FINISHED) {
                applyPendingSeek()
            }
        }
        "pla playCoreAdapter init".d()
        uiHandler = PlayerMessageHandler(this)
        NetworkTypeChangeHandler.addObserver(context, networkChangeListener)
        registerNoisyReceiver()
        // Only the noisy receiver is removed on ON_DESTROY; clearing the field lets
        // registerNoisyReceiver register again later.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                noisyReceiver?.let { context.unregisterReceiver(it) }
                noisyReceiver = null
            }
        })
    }

    /**
     * After seeking, it turns off the WebView's user-gesture requirement, but only when the
     * adapter's view is a WebView.
     */
    private fun applyPendingSeek(){
        val pendingSeek = pendingSeekPosition
        if (pendingSeek != null) {
            playerAdapter?.seek(pendingSeek)
            (playerAdapter?.getView() as? WebView)?.settings?.mediaPlaybackRequiresUserGesture = false
        }
        // Cleared whether or not a seek was applied.
        pendingSeekPosition = null
    }

    fun getPlayView():View?{
        "pla getPlayView000".d()
        return playerAdapter?.getView()
    }

    /**
     * Only acts when the adapter is a WebPlayerAdapter; otherwise it does nothing.
     */
    fun releaseAdapter(){
        (playerAdapter as? WebPlayerAdapter)?.recreatePlayerView()
    }

    fun attachRecorder(recorder: VideoStatsCollector){
        playerAdapter?.attachStatsRecorder(recorder)
    }

    /**
     * True only when the adapter reports isStalled(); false when there is no adapter.
     */
    fun isPlaybackActive(): Boolean  = playerAdapter?.isStalled() == true

    fun setPlaybackSpeed(speed: Float){
        playerAdapter?.setSpeed(speed)
    }

    fun release(){

    }

    /**
     * Receives the host from its base class and fans out each posted message to the matching
     * observer set.
     */
    class PlayerMessageHandler(playCore: WebPlayerPlayCore) :
        WeakReferenceHandler<WebPlayerPlayCore>(playCore) {
        override fun dispatchMessage(host: WebPlayerPlayCore, msg: Message) {
            // A missing key gives null, and the as? casts turn any other type into null, so only
            // the sections whose key is present run.
            val stateInfo = msg.data.get("KEY_MESSAGE_STATE") as? PlayStateInfo
            stateInfo?.let {
                host.playStateObservers.forEach { observer ->
                    observer.invoke(it)
                }
                // Local observers are notified before the state goes to PlayerStateDispatcher.
                PlayerStateDispatcher.dispatchState(it)
            }

            val listState = msg.data.get("KEY_MESSAGE_LIST_STATE") as? ListStateInfo
            listState?.let {
                host.listStateObservers.forEach { observer ->
                    observer.invoke(it)
                }
            }

            val videoInfo = msg.data.get("KEY_MESSAGE_VIDEO_INFO") as? VideoInfo
            videoInfo?.let {
                host.videoInfoObservers.forEach { observer ->
                    observer.invoke(it)
                }
            }
        }
    }

    /**
     * Registered on the Application context, so it is unregistered when the screen is destroyed.
     */
    private fun registerNoisyReceiver() {
        // The early return keeps a single registration if initPlayer runs more than once.
        if (noisyReceiver != null) {
            return
        }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Any Throwable from handling the broadcast is passed to GaeaExceptionCatcher
                // instead of escaping onReceive.
                try {
                    val action = intent.action
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == action) {
                        BroadcastStat.reportReceive(intent.action)
                        " AP DBG ACTION_AUDIO_BECOMING_NOISY".d()
                        // Pauses with force false when audio becomes noisy, but only while
                        // isPlaybackActive() is false.
                        if (!isPlaybackActive()) {
                            pausePlayer(false)
                        }
                    }
                } catch (e: Throwable) {
                    GaeaExceptionCatcher.handler(e)
                }

            }
        }
        noisyReceiver = receiver
        context.registerReceiver(receiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }
}
