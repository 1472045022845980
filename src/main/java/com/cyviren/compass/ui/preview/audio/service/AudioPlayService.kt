/*
 * Plays audio from a playlist in a bound background service. Each item the playlist helper passes
 * to onPlay is resolved into a playable url by OnlineVideoInfoLoader and then loaded into
 * AudioPlayer. The player reports back through the IPlayerListener callbacks. Those reports fan
 * out to data listeners (source changes, errors) and UI listeners (state, loading, position), and
 * the title and state are also mirrored into AudioControlManager for the notification client.
 * Audio focus, headset unplugging, network type changes and local broadcasts can pause or stop
 * playback, or move the service in and out of the foreground. Errors pass through handlePlayError,
 * which shows a toast and may let the playlist helper record the failure.
 */
package com.cyviren.compass.ui.preview.audio.service

import android.app.Notification
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.util.network.NetWorkMonitor
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.debug.config.DebugConfig
import com.jaldevel.drive.kernel.util.SafeToast
import com.media.vast.IPlayer
import com.cyviren.compass.R
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.preview.video.IBaseVideoSource
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.sns.util.SnsNetworkChecker
import com.cyviren.compass.statistics.BroadcastStat
import com.cyviren.compass.ui.preview.audio.helper.OnAudioListPlayListener
import com.cyviren.compass.ui.preview.audio.notification.AudioNotificationClient
import com.cyviren.compass.ui.preview.audio.player.AudioPlayer
import com.cyviren.compass.ui.preview.audio.player.AudioState
import com.cyviren.compass.ui.preview.audio.player.control.AudioControlManager
import com.cyviren.compass.ui.preview.audio.player.control.AudioInfo
import com.cyviren.compass.ui.preview.audio.player.helper.AudioPlayListHelper
import com.cyviren.compass.ui.preview.audio.player.helper.OnlineVideoInfoLoader
import com.cyviren.compass.ui.preview.audio.player.helper.PlaySpeedPrefs
import com.cyviren.compass.ui.preview.audio.player.listener.IPlayDataListener
import com.cyviren.compass.ui.preview.audio.player.listener.IPlayUIListener
import com.cyviren.compass.ui.preview.audio.player.listener.IPlayerListener
import com.cyviren.compass.ui.preview.audio.ui.AudioCircleView
import com.cyviren.compass.ui.preview.video.helper.VideoDownloadChecker
import com.cyviren.compass.ui.preview.video.source.LocalVideoSource
import com.cyviren.compass.ui.preview.video.source.NormalVideoSource
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.vip.VipInfoManager

class AudioPlayService : Service(), OnAudioListPlayListener, IPlayerListener,
    IPlayer.IAudioFocusChangeListener {

    /**
     * Returned by onBind, so an in-process client can fetch this exact service instance and call
     * its public methods directly.
     */
    inner class AudioBinder : Binder() {
        fun getService(): AudioPlayService {
            return this@AudioPlayService
        }
    }

    /**
     * Receives source changes, UI resets and video info errors; addPlayDataListener keeps a
     * listener from being added twice.
     */
    private val playDataListeners = mutableListOf<IPlayDataListener>()
    /**
     * Receives state, loading and position updates; the floating circle views are registered here
     * too.
     */
    private val uiListeners = mutableListOf<IPlayUIListener>()
    /**
     * Runs on the main looper; it carries the delayed state and info pushes and shows every error
     * toast.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Created on first access, which in onCreate is the setListener call, so the listener is
     * attached before any load.
     */
    private val audioPlayer by lazy { AudioPlayer(applicationContext, this) }
    /**
     * Reacts only to a change to a connected network; a dropped connection does nothing here.
     * onDestroy unregisters it with the application context.
     */
    private val netWorkMonitor = NetWorkMonitor(object : NetWorkMonitor.NetWorkChangeListener {
        override fun onNetworkUnavailable() {
        }

        override fun onNetworkChange(isConnected: Boolean, isWifi: Boolean) {
            if (!isConnected) {
                return
            }
            // Pause on mobile data unless playing over the internet is allowed
            if (!isWifi && !isInternetAudioEnabled() && !isPendingNetworkRetry()) {
                pauseAndNotifyListeners()
            }
        }
    }, BaseShellApplication.getInstance())
    /**
     * Kept so onDestroy can unregister the same instance; it stays null if registration never ran.
     */
    private var lockScreenReceiver: LockScreenReceiver? = null

    /**
     * The last url given to playUrl. replayCurrent reloads it, isM3u8Source and
     * buildCurrentAudioInfo inspect it, and empty means nothing has been loaded.
     */
    private var playUrl = ""

    /**
     * Holds "", "smooth" or "original", as set by updateStreamQuality; only "smooth" turns on
     * smooth mode in startPlayer.
     */
    private var streamQuality: String = ""

    /**
     * Set in onPlay before the url is resolved; startPlayer does nothing while it is null, and
     * error checks and history saving read it.
     */
    private var currentSource: NormalVideoSource? = null

    /**
     * The current source's play info loader. The source's result receiver holds it only weakly, so
     * without this a garbage collection before the answer dropped it and the song never played.
     */
    private var infoLoader: OnlineVideoInfoLoader? = null

    /**
     * Last position and duration reported by onVideoPosDuration; these stop updating while a seek
     * is in flight, and onPlay resets the position to zero.
     */
    private var videoPosition: Long = 0L
    private var videoDuration = 0L

    private var lastPlayTime = 0L

    /**
     * True from seekTo until onSeekComplete, so stale positions reported mid-seek don't snap the
     * UI back.
     */
    private var seeking = false
    /**
     * Set only on a transient focus loss, so regaining focus resumes playback the focus loss
     * paused but not playback the user paused.
     */
    private var pausedByFocus = false
    private var pendingNetworkRetry = false

    /**
     * Returning false means onRebind is not called when clients bind again.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        return false
    }


    /**
     * Forwards the second value unchanged; onPlay passes its loadType here.
     */
    private fun dispatchSourceChanged(source: NormalVideoSource, time: Int) {
        for (listener in playDataListeners) {
            listener.onSourceSet(source, time)
        }
    }

    /**
     * Pushes info with loading off; onSeekComplete calls this 300 ms after a seek finishes.
     */
    private fun refreshPlayInfo() {
        AudioControlManager.getInstance()
            .setAudioInfo("com.jaldevel.drive", buildCurrentAudioInfo(false))
    }

    private fun notifyStateDelayed(state: AudioState) {
        AudioControlManager.getInstance().setState("com.jaldevel.drive", state)
    }

    /**
     * Pauses only an active player, but tells every data listener to reset its UI either way.
     */
    private fun pauseAndNotifyListeners() {
        if (audioPlayer.isActive()) {
            audioPlayer.pause()
        }

        for (listener in playDataListeners) {
            listener.onUiReset()
        }
    }

    /**
     * Success path of the info loader. An empty url is ignored, leaving the previous url and
     * source state untouched. After loading starts, the playlist helper's recorded errors are
     * cleared.
     */
    private fun playSource2(
        playUrl: String,
        smoothPath: String?
    ) {
        if (TextUtils.isEmpty(playUrl)) {
            return
        }
        this.playUrl = playUrl

        if (!isLocalPath(playUrl)) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastPlayTime > 5 * 60 * 1000) {
                lastPlayTime = currentTime
            }
        }

        playUrl(this.playUrl)

        AudioPlayListHelper.instance.resetErrors()
    }

    /**
     * Stores the current position before pausing; a player that isn't active is left as it is.
     */
    fun saveHistoryAndPause() {
        saveAudioPlayHistory(getCurrentPosition())
        if (audioPlayer.isActive()) {
            audioPlayer.pause()
        }
    }

    fun playPrevious() {
        AudioPlayListHelper.instance.playPrevious()
    }

    fun playNext() {
        AudioPlayListHelper.instance.playNext()
    }

    /**
     * With postCurrent, a late listener is sent the current source at once, with 0 as the second
     * value; nothing is sent if no source has been played yet.
     */
    fun addPlayDataListener(listener: IPlayDataListener?, postCurrent: Boolean) {
        if (listener != null) {
            if (!playDataListeners.contains(listener)) {
                playDataListeners.add(listener)
                if (postCurrent) {
                    currentSource?.let { listener.onSourceSet(it, 0) }
                }
            }
        }
    }

    /**
     * With postCurrent, the new listener has its loading indicator hidden if the player is active
     * or paused, and then receives the current state.
     */
    fun addUIListener(listener: IPlayUIListener, postCurrent: Boolean) {
        if (!uiListeners.contains(listener)) {
            uiListeners.add(listener)
            if (postCurrent) {
                if (audioPlayer.isActive() || audioPlayer.isPaused()) {
                    listener.onLoadingShow(false)
                }
                listener.onStateChange(audioPlayer.getState())
            }
        }
    }

    /**
     * Re-registers the notification handler and publishes fresh info before playing. Play, resume,
     * a tap on a paused bubble and focus regain all go through here.
     */
    fun attachPlayer() {
        AudioControlManager.getInstance()
            .registerHandler("com.jaldevel.drive", mClientImpl)
        AudioControlManager.getInstance()
            .setAudioInfo("com.jaldevel.drive", buildCurrentAudioInfo(false))
        audioPlayer.play()
    }

    /**
     * Converts to milliseconds, for example 90 seconds becomes 90000. The info is published with
     * loading on, which buildCurrentAudioInfo shows only for non-local urls.
     */
    fun seekTo(seconds: Long) {
        seeking = true
        AudioControlManager.getInstance()
            .setAudioInfo("com.jaldevel.drive", buildCurrentAudioInfo(true))
        audioPlayer.seekTo(seconds * 1000)
    }

    fun replayCurrent() {
        if (TextUtils.isEmpty(playUrl)) {
            return
        }
        playUrl(playUrl)
    }

    /**
     * Loading happens only if a current source exists; see startPlayer.
     */
    fun playUrl(url: String) {
        playUrl = url
        startPlayer()
    }

    /**
     * Saves the position first, because stop would otherwise discard where playback was.
     */
    fun saveHistoryAndStop() {
        saveAudioPlayHistory(getCurrentPosition())
        audioPlayer.stop()
    }

    /**
     * Player errors are reported with errorSource 0; info and existence errors use 1.
     */
    override fun onError(error: Int, second: Int) {
        handlePlayError(error, second, 0)
    }

    fun removePlayDataListener(listener: IPlayDataListener?) {
        if (listener != null) {
            if (playDataListeners.contains(listener)) {
                playDataListeners.remove(listener)
            }
        }
    }

    /**
     * Counts a paused player as well as an active one.
     */
    fun isPlayingOrLoading(): Boolean {
        return audioPlayer.isActive() || audioPlayer.isPaused()
    }

    /**
     * Reads a config flag that defaults to false when unset.
     */
    fun isInternetAudioEnabled(): Boolean {
        val config = ConfigManager3.getInstance()
        return config.getBoolean("key_use_internet_audio_play", false)
    }

    fun isPendingNetworkRetry(): Boolean {
        return pendingNetworkRetry
    }

    fun getVideoPosition() = videoPosition

    fun getVideoDuration() = videoDuration

    fun removeUIListener(listener: IPlayUIListener) {
        uiListeners.remove(listener)
    }

    /** The floating bubble is a UI listener like the player page. */
    fun addCircleView(view: AudioCircleView, postCurrent: Boolean) = addUIListener(view, postCurrent)

    fun removeCircleView(view: AudioCircleView) = removeUIListener(view)

    /** A tap on a playing bubble (or closing it) pauses and keeps the history. */
    fun notifyPlaying() = saveHistoryAndPause()

    /** A tap on a paused bubble resumes playback. */
    fun notifyPaused() = attachPlayer()

    fun isBuffering() = audioPlayer.isBuffering()

    fun isPaused() = audioPlayer.isPaused()

    fun getDuration() = videoDuration

    fun play() = attachPlayer()

    fun resume() = attachPlayer()

    fun pause() = saveHistoryAndPause()

    /**
     * UI listeners hear the new state synchronously; the control manager gets it 100 ms later
     * through the main handler.
     */
    override fun onStateChanged(state: AudioState) {
        for (listener in uiListeners) {
            listener.onStateChange(state)
        }
        handler.postDelayed({ notifyStateDelayed(state) }, 100)
    }

    /**
     * Any percent below 100 shows the loading indicator; onPlay calls this with 0 to show it for a
     * new item.
     */
    override fun onLoading(percent: Int) {
        for (listener in uiListeners) {
            listener.onLoadingShow(percent != 100)
        }
    }

    /**
     * Only VIP users get their last saved speed reapplied; everyone else keeps the player's
     * default rate.
     */
    override fun onPrepared() {
        if (VipInfoManager.isVip()) {
            val cachedSpeed = PlaySpeedPrefs.getLastSpeed()
            audioPlayer.setPlayRate(cachedSpeed, 0, null)
        }
    }

    fun isPlaying() = audioPlayer.isActive()

    fun setPlaySpeed(playSpeed: Float, speedListener: IPlayer.IPlaySpeedStatsListener?) {
        audioPlayer.setPlayRate(playSpeed, 0, speedListener)
    }

    override fun onSeekComplete() {
        seeking = false
        handler.postDelayed({
            refreshPlayInfo()
        }, 300)
    }

    /**
     * Ignored while seeking. Otherwise the values are cached for the getters and passed on to
     * every UI listener.
     */
    override fun onVideoPosDuration(pos: Int, duration: Int) {
        if (seeking) {
            return
        }
        videoPosition = pos.toLong()
        videoDuration = duration.toLong()
        for (listener in uiListeners) {
            listener.onVideoPosDuration(pos, duration)
        }
    }

    /**
     * Saves and stops the previous item, then swaps in the new source and tells the listeners. It
     * shows loading and starts resolving the url asynchronously, and finally re-registers and
     * publishes the notification info.
     */
    override fun onPlay(source: IBaseVideoSource, loadType: Int) {
        // Any source that isn't a NormalVideoSource throws a ClassCastException here.
        val videoSource = source as NormalVideoSource
        // This runs before currentSource is replaced, so the saved position belongs to the
        // outgoing item.
        if (isPlayingOrLoading()) {
            saveHistoryAndStop()
        }
        currentSource = videoSource
        dispatchSourceChanged(videoSource, loadType)
        onLoading(0)
        // The error callback goes to videoErrorCallback; the success callback passes the resolved
        // url to playSource2.
        val loader = OnlineVideoInfoLoader(
            videoSource,
            true,
            applicationContext,
            { error, isCloud, type ->
                videoErrorCallback(error, isCloud, type)
            },
            {
                val playUrl = it.url
                playSource2(playUrl, it.smoothPath)
            }
        )
        infoLoader = loader
        loader.requestOfflineInfo()
        videoPosition = 0L
        AudioControlManager.getInstance()
            .registerHandler("com.jaldevel.drive", mClientImpl)
        AudioControlManager.getInstance()
            .setAudioInfo("com.jaldevel.drive", buildCurrentAudioInfo(false))
    }

    fun onNetworkUnavailable() {
    }

    /**
     * Any exception goes to the crash handler and null is returned, so binding fails instead of
     * crashing the service.
     */
    override fun onBind(intent: Intent): IBinder? {
        try {
            intent.getBooleanExtra("extra_key_report", true)
            return AudioBinder()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
        return null
    }

    /**
     * START_NOT_STICKY means the system won't recreate the service after killing it;
     * START_STICKY_COMPATIBILITY is returned only when the try block throws.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        try {
            intent.getBooleanExtra("extra_key_report", true)
            return Service.START_NOT_STICKY
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
        return START_STICKY_COMPATIBILITY
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) -> {
                if (isPlaying()) {
                    pausedByFocus = true
                    saveHistoryAndPause()
                }
            }
            (AudioManager.AUDIOFOCUS_LOSS) -> {
                // A permanent loss pauses without setting pausedByFocus, so a later gain won't
                // resume on its own.
                if (isPlaying()) {
                    saveHistoryAndPause()
                }
            }
            (AudioManager.AUDIOFOCUS_GAIN) -> {
                // Resumes only when the pause came from a transient loss; the flag is cleared on
                // every gain.
                if (pausedByFocus && audioPlayer.isPaused()) {
                    attachPlayer()
                }
                pausedByFocus = false
            }
            else -> {}
        }
    }

    /**
     * A finished item hands control back to the playlist helper, which triggers onPlay again for
     * whatever it chooses.
     */
    override fun onCompletion() {
        AudioPlayListHelper.instance.playCurrentOrNext()
    }

    /**
     * Registers the notification handler, receivers and both listener hookups in a single try, so
     * a failure skips the later steps and goes to the crash handler.
     */
    override fun onCreate() {
        try {
            super.onCreate()
            AudioControlManager.getInstance()
                .registerHandler("com.jaldevel.drive", mClientImpl)
            registerLockScreenReceiver()
            registerLocalReceiver()
            audioPlayer.setListener(this@AudioPlayService)
            AudioPlayListHelper.instance.setListener(this@AudioPlayService)
            LocalBroadcastManager.getInstance(applicationContext).let {
                val filter = IntentFilter("com.jaldevel.drive.ui.preview.player.ACTION_STOP_AUDIO_PLAY")
                it.registerReceiver(stopReceiver, filter)
            }
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    /**
     * Undoes what onCreate registered, releases the player and leaves the foreground. Everything
     * is in one try, so an exception in any step skips the steps after it.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            audioPlayer.clearListener()
            netWorkMonitor.unregister(applicationContext)
            LocalBroadcastManager.getInstance(applicationContext).let {
                it.unregisterReceiver(stopReceiver)
            }
            audioPlayer.release()
            unregisterLockScreenReceiver()
            unregisterLocalReceiver()
            stopForegroundSafely()
            AudioControlManager.getInstance()
                .unregisterHandler("com.jaldevel.drive", mClientImpl)
            AudioPlayListHelper.instance.release()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    /**
     * Listens for the notification broadcast and the close broadcast handled by
     * LocalServiceReceiver.
     */
    private fun registerLocalReceiver() {
        val filter = IntentFilter().apply {
            addAction("com.cyviren.netdisk.audio.notification")
            addAction("com.cyviren.compass.audio.close_notification")
        }
        LocalBroadcastManager.getInstance(applicationContext)
            .registerReceiver(mLocalServiceReceiver, filter)
    }

    private fun unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(applicationContext)
            .unregisterReceiver(mLocalServiceReceiver)
    }

    /**
     * The notification action promotes the service to the foreground with id 4001, and is ignored
     * if it carries no notification; the close action leaves the foreground.
     */
    inner class LocalServiceReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action
                BroadcastStat.reportReceive(intent.action)
                if ("com.cyviren.netdisk.audio.notification" == action) {
                    val notification =
                        intent.getParcelableExtra<Notification>("notification")
                    if (notification != null) {
                        startForeground(
                            4001,
                            notification
                        )
                    }
                } else if ("com.cyviren.compass.audio.close_notification" == action) {
                    stopForegroundSafely()
                }
            } catch (t: Throwable) {
                GaeaExceptionCatcher.handler(t)
            }
        }
    }

    /**
     * Registers for both wired and Bluetooth headset broadcasts, but LockScreenReceiver acts only
     * on the wired plug action.
     */
    private fun registerLockScreenReceiver() {
        lockScreenReceiver = LockScreenReceiver().apply {
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_HEADSET_PLUG)
                addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
            }
            registerReceiver(this, filter)
        }
    }

    private fun unregisterLockScreenReceiver() {
        lockScreenReceiver?.let { unregisterReceiver(it) }
    }

    /**
     * Writes one shared config key that each save overwrites; nothing is written when no source
     * has been played.
     */
    private fun saveAudioPlayHistory(currentPos: Long) {
        val source = currentSource
        if (source != null) {
            ConfigManager3.getInstance().putLong("last_audio_play_time", currentPos)
        }
    }

    /**
     * A downloaded path gives "", a path containing "/api/streaming", "/share/streaming" or
     * "/mbox/msg/streaming" gives "smooth", and any other path gives "original". A null or empty
     * path keeps the previous value.
     */
    private fun updateStreamQuality(path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }
        streamQuality = when {
            VideoDownloadChecker.isDownloaded(applicationContext, path) -> ""
            path.contains("/api/streaming") || path.contains("/share/streaming") || path.contains("/mbox/msg/streaming") -> "smooth"
            else -> "original"
        }
    }

    private fun videoErrorCallback(error: VideoPlayerConstants.VideoInfoError?, isCloud: Boolean, loadType: Int) {
        // For cloud items with a server path, the file's existence is checked first and isExist
        // reports the error. Otherwise the error ordinal becomes the errno (-1 when the error is
        // null) and every listener is told.
        if (isCloud && !currentSource?.getServerPath().isNullOrEmpty()) {
            currentSource?.let { isExist(it, loadType) }
        } else {
            handlePlayError(loadType, error?.ordinal ?: -1, 1)

            for (listener in playDataListeners) {
                listener.onVideoInfoError(error)
            }
        }
    }

    /**
     * Checks no network first and error 304 second; either one shows a toast and returns without
     * recording a failure. Only other errors are recorded with the playlist helper and go on to
     * handleRetryOrNext.
     */
    private fun handlePlayError(errorType: Int, errno: Int, errorSource: Int) {
        noopPlayError(errorType, errno, errorSource)
        val noNetwork = !SnsNetworkChecker.isNetworkAvailable(applicationContext)
        if (noNetwork) {
            showErrorToast(R.string.video_error_no_network, errorType)
            return
        }

        if (errorType == 304) {
            showErrorToast(R.string.video_error_resource_changed_removed_and_retry, errorType)
            return
        }

        AudioPlayListHelper.instance.recordFailure(errorType)
        handleRetryOrNext(errorType)
    }

    /**
     * Picks the toast from the playlist helper's state. When the playlist is exhausted, the
     * recorded errors are also cleared so a later attempt starts fresh.
     */
    private fun handleRetryOrNext(errorType: Int) {
        if (AudioPlayListHelper.instance.hasPlayableSource()) {
            showErrorToast(R.string.video_error_resource_removed_and_continue_play, errorType)
        } else if (AudioPlayListHelper.instance.isPlaylistExhausted()) {
            AudioPlayListHelper.instance.resetErrors()
            showErrorToast(R.string.video_error_media_not_found, errorType)
        } else {
            showErrorToast(R.string.video_error_resource_changed_removed_and_retry, errorType)
        }
    }

    /**
     * Debug builds append the code, for example "(error = 304)"; the text is built and shown on
     * the main thread.
     */
    private fun showErrorToast(resId: Int, errorType: Int) {
        handler.post {
            val message = if (DebugConfig.isDebug()) {
                String.format("%s (error = %s)", application.resources.getString(resId), errorType)
            } else {
                application.resources.getString(resId)
            }
            SafeToast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * An empty server path is reported at once as -401. Otherwise the server is asked whether the
     * path exists: if it does, the caller's error code is reported, and if not, -9 is reported. In
     * both cases every data listener then receives a null error.
     */
    private fun isExist(normalVideoSource: NormalVideoSource, error: Int) {
        if (normalVideoSource.getServerPath().isNullOrEmpty()) {
            handlePlayError(
                -401,
                0,
                1
            )
            val serverError =
                "${normalVideoSource.getTitle()} normalVideoSource server path is null ."
            return
        }
        val handler = Handler(Looper.getMainLooper())
        CloudFileTaskLauncher.startFilePathExists(
            applicationContext,
            normalVideoSource.getServerPath(),
            object : BaseResultReceiver<NormalVideoSource>(normalVideoSource, handler, null) {
                override fun onSuccess(reference: NormalVideoSource, resultData: Bundle?) {
                    super.onSuccess(reference, resultData)
                    if (resultData != null && resultData.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST")) {
                        handlePlayError(error, 0, 1)
                    } else {
                        handlePlayError(-9, 0, 1)
                        val serverError =
                            "${normalVideoSource.getTitle()} : resource has been delete."
                    }

                    for (listener in playDataListeners) {
                        listener.onVideoInfoError(null)
                    }
                }
            }
        )
    }

    private fun noopPlayError(errorType: Int, errno: Int, errorSource: Int) {
    }

    private fun isLocalPath(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        return !(url.startsWith("http") || url.contains(".m3u8"))
    }

    private fun isM3u8Source(): Boolean {
        return !TextUtils.isEmpty(playUrl) && playUrl.contains(".m3u8")
    }

    /**
     * Stops silently when there is no current source, or when an online source has no smooth path;
     * a local source without one gets "local" instead. Smooth mode is on when the quality is
     * "smooth" or the url contains ".m3u8".
     */
    private fun startPlayer() {
        updateStreamQuality(playUrl)
        val source = currentSource ?: return
        var smoothPath = source.getOnlineSmoothPath(applicationContext)
        if (smoothPath.isNullOrEmpty()) {
            if (source is LocalVideoSource) {
                smoothPath = "local"
            } else {
                return
            }
        }
        val isSmoothMode =
            "smooth" == streamQuality || isM3u8Source()
        audioPlayer.load(playUrl, isSmoothMode, smoothPath)
    }

    /**
     * Passing true also removes the notification; any exception is ignored.
     */
    private fun stopForegroundSafely() {
        try {
            stopForeground(true)
        } catch (e: Exception) {
            //ignored
        }
    }

    /**
     * The loading flag is kept only for non-local urls, so local playback never shows loading in
     * the notification.
     */
    private fun buildCurrentAudioInfo(loading: Boolean): AudioInfo {
        val info = AudioInfo(currentSource?.getTitle())
        info.setStarted(audioPlayer.isActive())
        info.setLoading(loading && !isLocalPath(playUrl))
        return info
    }

    fun getCurrentPosition(): Long {
        return audioPlayer.getPosition()
    }

    /**
     * Pauses an active player when the wired headset state is 0; every other action, including the
     * Bluetooth one, is ignored.
     */
    inner class LockScreenReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action ?: return

                BroadcastStat.reportReceive(intent.action)
                when (action) {
                    Intent.ACTION_HEADSET_PLUG -> {
                        val state = intent.getIntExtra("state", -1)
                        if (state == 0) { // 耳机拔出
                            if (audioPlayer.isActive()) {
                                audioPlayer.pause()
                            }
                        }
                    }
                    else -> {}
                }
            } catch (t: Throwable) {
                GaeaExceptionCatcher.handler(t)
            }
        }
    }

    /**
     * Stops an active player on the local stop broadcast, without saving the play history.
     */
    private val stopReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                BroadcastStat.reportReceive(intent.action)
                if (audioPlayer.isActive()) {
                    audioPlayer.stop()
                }
            } catch (t: Throwable) {
                GaeaExceptionCatcher.handler(t)
            }
        }
    }

    /**
     * Created when onCreate first registers it with AudioControlManager; the client holds this
     * service.
     */
    private val mClientImpl by lazy { AudioNotificationClient(this) }
    private val mLocalServiceReceiver by lazy { LocalServiceReceiver() }
}
