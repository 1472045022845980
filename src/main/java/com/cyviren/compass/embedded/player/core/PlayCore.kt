/*
 * PlayCore drives a single player adapter and turns its state changes into observer callbacks.
 * start() first checks the network, then resolves the media's local path and start position before
 * handing the media to the adapter. Every outgoing change is put in a Bundle and posted to a
 * WeakReferenceHandler, which fans it out to the registered observer sets. Network changes and
 * audio-becoming-noisy broadcasts can stop or pause playback. init() must run before anything
 * posts a message, because uiHandler is lateinit; release() removes what init registered.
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
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.embedded.player.state.PlayerStateDispatcher
import com.cyviren.compass.embedded.player.util.WeakReferenceHandler
import com.cyviren.compass.embedded.player.core.adapter.IPlayerCoreAdaptable
import com.cyviren.compass.embedded.player.core.adapter.VastPlayerAdapter
import com.cyviren.compass.embedded.player.media.Media
import com.cyviren.compass.preview.video.stats.VideoStatsCollector
import com.cyviren.compass.statistics.BroadcastStat
import java.util.concurrent.CopyOnWriteArraySet
import unnamed.NetworkTypeChangeHandler

/**
 * The context defaults to the application's context. It is used for receiver registration, network
 * lookups and every Media call.
 */
@Tag("PlayCore")
class PlayCore(private val application: Application, private val context: Context = application.applicationContext) {

    /**
     * Assigned only in init(). Any notifyStateChange or list message sent before init throws,
     * because the property is lateinit.
     */
    private lateinit var uiHandler: WeakReferenceHandler<PlayCore>

    private var headsetPlugReceiver: BroadcastReceiver? = null

    /**
     * These are copy-on-write sets, so the dispatcher can iterate while observers add or remove
     * themselves. Lambdas are matched by equality, so removal needs the same lambda instance that
     * was added.
     */
    private val stateObservers = CopyOnWriteArraySet<(PlayStateInfo) -> Unit>()

    private val listObservers = CopyOnWriteArraySet<(ListStateInfo) -> Unit>()

    private val videoObservers = CopyOnWriteArraySet<(VideoInfo) -> Unit>()

    private var playerAdapter: IPlayerCoreAdaptable? = null

    /**
     * Holds the playId of the most recent start(). The reportLocalPath and fetchRate callbacks
     * compare against it to drop results that belong to an older start.
     */
    @Volatile
    private var currentMediaId: String? = null

    /**
     * When true, start() and the network listener both skip the Wi‑Fi-only rule. Playback is then
     * stopped only when no network is available.
     */
    private var skipNetworkCheck = false

    /**
     * Reports only when duration and rate are both known. Active states report the current rate. A
     * natural STOPPED reports the duration as the position, so a 120000 ms file that ends calls
     * reportProgress(context, 120000, 120000). Any other state reports nothing.
     */
    private fun reportProgress(playStateInfo: PlayStateInfo) {
        val playerDuration = playStateInfo.playerDuration
        val playerRate = playStateInfo.playerRate

        if (playerDuration != null && playerRate != null &&
            (playStateInfo.state == State.PLAYING ||
                playStateInfo.state == State.CACHING ||
                playStateInfo.state == State.PAUSED)
        ) {
            playStateInfo.media?.reportProgress(context, playerRate, playerDuration)
        } else if (playerDuration != null && playerRate != null &&
            playStateInfo.state == State.STOPPED &&
            playStateInfo.nature
        ) {
            // 当播放自然结束的时候 report position的时候用整个文件时长
            getCurrentMedia()?.reportProgress(context, playerDuration, playerDuration)
        }
    }

    private fun setPlayPosition(targetMedia: Media, startPosition: Long) {
        playerAdapter?.start(targetMedia, startPosition)
        queryNextAndLast(targetMedia)
    }

    /**
     * Both lookups are asynchronous: resolveMedia drives updateHasNext and fetchMedia drives
     * updateHasPrevious. A null result clears the flag, and a null media skips both lookups.
     */
    private fun queryNextAndLast(targetMedia: Media?) {
        targetMedia?.resolveMedia(context) {
            updateHasNext(it != null)
        }
        targetMedia?.fetchMedia(context) {
            updateHasPrevious(it != null)
        }
    }

    open fun updateHasPrevious(hasPrevious: Boolean) {
    }

    open fun updateHasNext(hasNext: Boolean) {
    }

    /**
     * The adapter is created before the handler, the network observer and the headset receiver. A
     * second init replaces the adapter and handler and adds the listener again, while
     * registerHeadsetPlugReceiver's guard prevents a second receiver.
     */
    fun init(coreType: CoreType) {
         playerAdapter = VastPlayerAdapter(context, this)
        "pla playCoreAdapter init".d()
        uiHandler = ObserverDispatcher(this)

        NetworkTypeChangeHandler.addObserver(
            context,
            networkTypeListener
        )
        registerHeadsetPlugReceiver()
    }

    /**
     * Ignored while the adapter is stalled or nothing is loaded. Otherwise it reruns the network
     * check: a switch from Wi‑Fi to mobile with skipNetworkCheck false stops the player and posts
     * PENDING, and losing all networks posts FAILED.
     */
    private var networkTypeListener: (networkInfo: NetworkInfo?) -> Unit = networkTypeListener@{
        if (!isPreparing()) {
            val curMedia = getCurrentMedia() ?: return@networkTypeListener
            checkNetworkForPlay(it, !skipNetworkCheck, curMedia)
        }
    }

    fun getCurrentMedia(): Media? {
        return playerAdapter?.currentMedia
    }

    /**
     * Before init there is no adapter, so callers get a fresh LOADING state.
     */
    fun getPlayStateInfo(): PlayStateInfo {
        return playerAdapter?.playStateInfo ?: PlayStateInfo(State.LOADING)
    }

    fun setPlayRate(rate: Float): Boolean {
        return playerAdapter?.setPlayRate(rate) ?: false
    }

    fun seek(resetPosition: Long) {
        return playerAdapter?.seek(resetPosition) ?: Unit
    }

    /**
     * Reuses the current position. A player at 30000 ms starts the new media at 30000. This
     * bypasses the network check and path resolution that start() performs.
     */
    fun switchMedia(media: Media) {
        val playPosition = playerAdapter?.getCurrentPosition()
        return playerAdapter?.start(media, playPosition ?: 0)?: Unit
    }

    fun setRecorder(recorder: VideoStatsCollector) {
        playerAdapter?.attachStatsRecorder(recorder)
    }

    /**
     * A found next media is started with autoPlay = false. That only disables the mobile-network
     * check, so advancing never stops for PENDING. With no current media, the action receives
     * null.
     */
    open fun playNext(action: ((Media?) -> Unit)?) {
        val currMedia = getCurrentMedia()
        currMedia?.resolveMedia(
            context,
        ) { targetMedia ->
            if (targetMedia != null) {
                start(targetMedia, autoPlay = false)
                action?.invoke(targetMedia)
            } else {
                action?.invoke(null)
            }
        } ?: action?.invoke(null)
    }

    private fun notifyState(state: State, media: Media?, errorInfo: ErrorInfo?) {
        notifyStateChange(PlayStateInfo(state, media, errorInfo))
    }

    /**
     * Progress is reported before playerRate is zeroed, so the report uses the real rate while
     * observers receive 0. On a natural stop, playNext runs; if no next media exists, a FINISHED
     * list message carrying the media that ended is posted.
     */
    fun notifyStateChange(state: PlayStateInfo) {
        " AP DBG notifyStateChange state:$state ".d()
        reportProgress(state)


        if (state.state == State.STOPPED && state.nature) {
            " AP DBG STOPPED by nature ".d()
            state.playerRate = 0
            val currMedia = getCurrentMedia()
            playNext { targetMedia ->
                if (targetMedia == null) {
                    sendListStateMessage(ListStateInfo(ListState.FINISHED, currMedia))
                }
            }
        }
        // Each message carries a single key. ObserverDispatcher tests all three keys and acts on
        // whichever is present.
        val message = Message()
        val bundle = Bundle()
        bundle.putParcelable(
            KEY_MESSAGE_STATE,
            state
        )
        message.data = bundle
        uiHandler.sendMessage(message)
    }

    private fun sendListStateMessage(listState: ListStateInfo) {
        val message = Message()
        val bundle = Bundle()
        bundle.putParcelable(KEY_MESSAGE_LIST_STATE, listState)
        message.data = bundle
        uiHandler.sendMessage(message)
    }

    /**
     * Local-only media always passes. Otherwise there are three outcomes: an available network
     * with the mobile check off, or on Wi‑Fi, returns true; an available non-Wi‑Fi network with
     * the check on stops playback and posts PENDING (2100); a null or unavailable network stops
     * playback and posts FAILED (3100).
     */
    private fun checkNetworkForPlay(
        networkInfo: NetworkInfo?,
        isMobileNetPlay: Boolean,
        targetMedia: Media
    ): Boolean {
        if (targetMedia.isLocalOnly(context)) {
            return true
        }
        val mobileAvailable = networkInfo?.isAvailable ?: false
        val networkType = networkInfo?.type
        return if (mobileAvailable) {
            if (isMobileNetPlay && networkType != ConnectivityManager.TYPE_WIFI) {
                stopPlayer()
                val error = ErrorInfo(2100)
                notifyState(State.PENDING, targetMedia, error)
                false
            } else {
                true
            }
        } else {
            stopPlayer()
            val error = ErrorInfo(3100)
            notifyState(State.FAILED, targetMedia, error)
            return false
        }
    }

    /**
     * The current state is replayed synchronously on the caller's thread rather than through the
     * handler. Pending states are replaced by a bare READY. Adding the same observer twice is
     * ignored and triggers no replay.
     */
    fun addStateObserver(observer: (PlayStateInfo) -> Unit) {
        if (!stateObservers.contains(observer)) {
            stateObservers.add(observer)
            val stateInfo = getPlayStateInfo()
            observer.invoke(
                if (PlayerStateSets.INSTANCE.pendingStates.contains(stateInfo.state)) {
                    PlayStateInfo(State.READY)
                } else {
                    stateInfo
                }
            )
        }
    }

    fun removeStateObserver(observer: (PlayStateInfo) -> Unit) {
        if (stateObservers.contains(observer)) {
            stateObservers.remove(observer)
        }
    }

    fun addListObserver(observer: (ListStateInfo) -> Unit) {
        if (!listObservers.contains(observer)) {
            listObservers.add(observer)
        }
    }

    fun removeListObserver(observer: (ListStateInfo) -> Unit) {
        if (listObservers.contains(observer)) {
            listObservers.remove(observer)
        }
    }

    fun addVideoObserver(observer: (VideoInfo) -> Unit) {
        if (!videoObservers.contains(observer)) {
            videoObservers.add(observer)
        }
    }

    fun removeVideoObserver(observer: (VideoInfo) -> Unit) {
        if (videoObservers.contains(observer)) {
            videoObservers.remove(observer)
        }
    }

    fun resume() {
        return playerAdapter?.resume() ?: Unit
    }

    fun pause() {
        return playerAdapter?.pause() ?: Unit
    }

    fun setSkipNetworkCheck(skip: Boolean) {
        this.skipNetworkCheck = skip
    }

    fun isSkipNetworkCheck() = skipNetworkCheck

    /**
     * Does nothing without an adapter. currentMediaId is set before the asynchronous path lookup.
     * So if start(A) is followed by start(B) before A's path resolves, A's callback sees B's id
     * and returns. Without a seekPosition, the value from fetchRate becomes the start position.
     */
    open fun start(targetMedia: Media, autoPlay: Boolean = true, seekPosition: Long? = null) {
        if (playerAdapter != null) {
            val networkInfo = NetworkTypeChangeHandler.getActiveNetworkInfo2(context)
            if (!checkNetworkForPlay(
                    networkInfo,
                    if (skipNetworkCheck) {
                        false
                    } else {
                        autoPlay
                    },
                    targetMedia
                )
            ) {
                return
            }
            currentMediaId = targetMedia.playId
            targetMedia.reportLocalPath(context) { localPath, errorInfo ->
                // a newer start() may have replaced the media while the path was resolved
                if (targetMedia.playId != currentMediaId) {
                    "${targetMedia.playId} is invalidated ignore it".e()
                    return@reportLocalPath
                }
                if (localPath != null) {
                    if (seekPosition != null) {
                        setPlayPosition(targetMedia, seekPosition)
                        // SKIPPED is posted only after the adapter has been told to start, in both
                        // branches.
                        sendListStateMessage(ListStateInfo(ListState.SKIPPED, targetMedia))
                    } else {
                        targetMedia.fetchRate(getContext()) {
                            // a newer start() may have replaced the media while the rate was fetched
                            if (targetMedia.playId != currentMediaId) {
                                "${targetMedia.playId} is invalidated ignore it".e()
                                return@fetchRate
                            }
                            setPlayPosition(targetMedia, it)
                            sendListStateMessage(ListStateInfo(ListState.SKIPPED, targetMedia))
                        }
                    }
                } else {
                    // A missing path posts FAILED with the returned error, or with 3200 when none
                    // is given.
                    notifyState(
                        State.FAILED, targetMedia,
                        errorInfo ?: ErrorInfo(3200)
                    )
                }
            }
        }
    }

    fun stopPlayer(release: Boolean = false) {
        return playerAdapter?.stop() ?: Unit
    }

    /**
     * Maps to the adapter's isStalled; it is false before init.
     */
    fun isPreparing(): Boolean {
        return playerAdapter?.isStalled() ?: false
    }

    fun getContext(): Context {
        return context
    }


    /**
     * The null check keeps init from registering twice. On ACTION_AUDIO_BECOMING_NOISY it pauses
     * unless the adapter is stalled. Any throwable goes to GaeaExceptionCatcher, so onReceive
     * never propagates it.
     */
    private fun registerHeadsetPlugReceiver() {
        if (headsetPlugReceiver == null) {
            headsetPlugReceiver = object : BroadcastReceiver() {
                override fun onReceive(
                    context: Context,
                    intent: Intent
                ) {
                    try {
                        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
                            BroadcastStat.reportReceive(intent.action)
                            " AP DBG ACTION_AUDIO_BECOMING_NOISY".d()
                            if (!isPreparing()) {
                                pause()
                            }
                        }
                    } catch (e: Throwable) {
                        GaeaExceptionCatcher.handler(e)
                    }
                }
            }
            context.registerReceiver(
                headsetPlugReceiver,
                IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            )
        }
    }

    /**
     * Clearing the field lets a later init register again and makes repeated release calls
     * harmless.
     */
    private fun unregisterHeadsetReceiver() {
        val receiver = headsetPlugReceiver
        if (receiver != null) {
            context.unregisterReceiver(receiver)
            headsetPlugReceiver = null
        }
    }

    private fun unregisterNetworkReceiver() {
        val receiver = networkReceiver
        if (receiver != null) {
            context.unregisterReceiver(receiver)
            networkReceiver = null
        }
    }

    /**
     * Only state observers are cleared; list and video observers stay registered.
     */
    private fun clearStateObservers() {
        stateObservers.clear()
    }

    /**
     * Runs on the handler's thread and receives PlayCore through the weak reference as host. State
     * infos reach local observers first, then PlayerStateDispatcher.
     */
    class ObserverDispatcher(core: PlayCore) : WeakReferenceHandler<PlayCore>(core) {
        override fun dispatchMessage(host: PlayCore, msg: Message) {
            val stateKey = msg.data[KEY_MESSAGE_STATE]

            if (stateKey is PlayStateInfo) {
                for (observer in host.stateObservers) {
                    observer.invoke(stateKey)
                }
                PlayerStateDispatcher.dispatchState(stateKey)
            }
            val listKey = msg.data[KEY_MESSAGE_LIST_STATE]
            if (listKey is ListStateInfo) {
                for (observer in host.listObservers) {
                    observer.invoke(listKey)
                }
            }
            val videoKey = msg.data[KEY_MESSAGE_VIDEO_INFO]
            if (videoKey is VideoInfo) {
                for (observer in host.videoObservers) {
                    observer.invoke(videoKey)
                }
            }

        }
    }

    private var networkReceiver: BroadcastReceiver? = null

    /**
     * uiHandler is not cleared. State messages already queued still reach PlayerStateDispatcher,
     * but no local state observers.
     */
    fun release() {
        stopPlayer()
        unregisterHeadsetReceiver()
        unregisterNetworkReceiver()
        clearStateObservers()
        NetworkTypeChangeHandler.removeObserver(context, networkTypeListener)
    }

    /**
     * The same keys are used when posting and in ObserverDispatcher, so renaming one side breaks
     * delivery.
     */
    companion object {

        const val KEY_MESSAGE_STATE = "KEY_MESSAGE_STATE"
        const val KEY_MESSAGE_LIST_STATE = "KEY_MESSAGE_LIST_STATE"
        const val KEY_MESSAGE_VIDEO_INFO = "KEY_MESSAGE_VIDEO_INFO"
    }

    /**
     * Returns null before init, because the view comes from the adapter.
     */
    fun getPlayView(): View? {
        "pla getPlayView000".d()
        return playerAdapter?.getView()
    }
}
