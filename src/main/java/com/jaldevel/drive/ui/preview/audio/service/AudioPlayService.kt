/*
 * Runs audio playback as an Android service: it drives a ContentAuthority player, and bound
 * clients reach the instance through AudioBinder. A track change arrives from AudioPlayListHelper
 * in onPlay. That stops the current track, announces the source and runs a PlayDataLoader, whose
 * callback calls playUrl, then startPlayUrl, then beginPlay, and finally the player's startPlay.
 * Player callbacks for state, position, seek, completion and errors fan out to the registered UI
 * and data listeners and to AudioControlManager, which receives the AudioNotification client.
 * Broadcast receivers and a network monitor pause, stop or change foreground state from outside
 * events. onCreate registers these hooks and onDestroy undoes them.
 */
package com.jaldevel.drive.ui.preview.audio.service

import android.app.Notification
import android.app.Service
import android.bluetooth.BluetoothHeadset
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
import androidx.annotation.StringRes
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.service.CloudFileService
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.util.network.NetWorkMonitor
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.util.SafeToast
import com.jaldevel.drive.preview.video.IBaseVideoSource
import com.jaldevel.drive.preview.video.VideoPlayerConstants
import com.jaldevel.drive.sns.util.SnsUtil
import com.jaldevel.drive.statistics.BroadcastStatistics
import com.jaldevel.drive.ui.preview.audio.helper.OnAudioListPlayListener
import com.jaldevel.drive.ui.preview.audio.notification.AudioNotification
import com.jaldevel.drive.ui.preview.audio.player.AudioState
import com.jaldevel.drive.ui.preview.audio.player.ContentAuthority
import com.jaldevel.drive.ui.preview.audio.player.control.AudioControlManager
import com.jaldevel.drive.ui.preview.audio.player.control.AudioInfo
import com.jaldevel.drive.ui.preview.audio.player.helper.AudioPlayHelper
import com.jaldevel.drive.ui.preview.audio.player.helper.AudioPlayListHelper
import com.jaldevel.drive.ui.preview.audio.player.helper.PlayDataLoader
import com.jaldevel.drive.ui.preview.audio.player.listener.IPlayDataListener
import com.jaldevel.drive.ui.preview.audio.player.listener.IPlayUIListener
import com.jaldevel.drive.ui.preview.audio.player.listener.IPlayerListener
import com.jaldevel.drive.ui.preview.video.helper.VideoHelper
import com.jaldevel.drive.ui.preview.video.source.LocalVideoSource
import com.jaldevel.drive.ui.preview.video.source.NormalVideoSource
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.vip.VipManager
import com.media.vast.IPlayer
import java.util.concurrent.TimeUnit

/**
 * 音频播放服务
 *
 */
class AudioPlayService : Service(), OnAudioListPlayListener, IPlayerListener, IPlayer.IAudioFocusChangeListener {
    /**
     * Built lazily; onCreate's setPlayerListener call is normally its first use. Every playback
     * command and state query in the service goes through this object.
     */
    private val audioPlayer: ContentAuthority by lazy { ContentAuthority(applicationContext, this) }
    /**
     * seekTo sets this and onSeekComplete clears it. While it is true, onVideoPosDuration drops
     * position updates, so listeners do not see the old position between the seek request and its
     * completion.
     */
    private var isSeeking = false

    /**
     * Registered for wired headset plug and Bluetooth headset connection changes, but only a wired
     * unplug acts; Bluetooth events are only counted by the statistics call.
     */
    inner class LockScreenReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action ?: return
                BroadcastStatistics.statisticReceiveBroadcast(action)

                // 拔出耳机时暂停播放
                if (Intent.ACTION_HEADSET_PLUG == action && intent.getIntExtra("state", -1) == 0) {
                    if (audioPlayer.isPlaying) {
                        audioPlayer.pause()
                    }
                }
            } catch (e: Throwable) {
                // Any Throwable, Errors included, goes to GaeaExceptionCatcher.handler instead of
                // leaving onReceive.
                GaeaExceptionCatcher.handler(e)
            }
        }
    }

    private var lockScreenReceiver: LockScreenReceiver? = null
    /**
     * Readable by callers; when true, the network listener skips its pause.
     */
    var isBackground = false
        private set


    /**
     * Track being played, set in onPlay. beginPlay aborts without it, saveAudioPlayHistory writes
     * only while it is set, and it supplies the title for getCurrentAudioInfo.
     */
    private var currentSource: NormalVideoSource? = null

    /**
     * Last values reported by onVideoPosDuration. onPlay resets the position to 0 for a new track
     * but leaves the duration until the next callback.
     */
    var videoPosition: Long = 0
        private set
    var videoDuration: Long = 0
        private set

    /* 上一次缓存清理时间，默认5分钟清理一次(5 * 60 * 1000)  */
    private var lastCacheClearTime: Long = 0
    /**
     * Set only on a transient focus loss while playing, and consumed and cleared on the next
     * AUDIOFOCUS_GAIN, so a permanent loss never leads to an automatic resume.
     */
    private var resumeAfterFocusLoss = false

    private val dataListeners = ArrayList<IPlayDataListener>()
    private val uiListeners = ArrayList<IPlayUIListener>()
    /**
     * Main-looper handler used for the delayed AudioControlManager updates and for showing toasts
     * on the UI thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private val networkMonitor = NetWorkMonitor((object : NetWorkMonitor.NetWorkChangeListener {
        override fun onNetworkWakeUp() {}

        // Pauses only when a connection exists, it is not fast, non-WiFi playback is disabled and
        // isBackground is false. Example: moving to mobile data with the setting off while in the
        // foreground pauses and notifies data listeners; losing the network entirely does nothing.
        override fun onNetworkChanged(connectAvailable: Boolean, isFastConnect: Boolean) {
            if (!connectAvailable) {    // 网络不可用，直接返回
                return
            }

            if (!isFastConnect && !isUseInternetAudioPlay) {
                if (!isBackground) { // 如果在前台才暂停播放。
                    // 网络状态变化，不是wifi而且关闭在非wifi下播放音乐，暂停播放
                    pauseAndNotifyListeners()
                }
            }
        }
    }), BaseShellApplication.getContext())

    /**
     * URL last handed to the player. It stays empty until playUrl or startPlayUrl runs, and
     * start() does nothing while it is empty.
     */
    private var mPlayUrl = ""
    /**
     * 是否上报
     */
    private var reportEnabled = true
    /**
     * Derived from the URL by updatePlayMode: empty for cached files, "smooth" for streaming
     * endpoints, "original" otherwise. beginPlay treats "smooth" the same as an m3u8 URL.
     */
    private var playMode: String = ""
    private val mLocalServiceReceiver by lazy { LocalServiceReceiver() }

    /**
     * Registered with AudioControlManager under the package-name key in onCreate, resume and
     * onPlay, and unregistered in onDestroy.
     */
    private val mClientImpl by lazy { AudioNotification(this) }

    /**
     * One action carries a Notification extra that promotes the service to foreground with id
     * 4001, and a missing extra is ignored; the close action leaves foreground and removes the
     * notification.
     */
    inner class LocalServiceReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action

                BroadcastStatistics.statisticReceiveBroadcast(action)

                when (action) {
                    "com.baidu.netdisk.audio.notification" -> {
                        DebugLog.d("AudioService", "音频通知栏展示")
                        val notification: Notification = intent.getParcelableExtra("notification")
                            ?: return
                        startForeground(4001, notification)
                    }

                    "com.jaldevel.drive.audio.close_notification" -> {
                        stopForegroundNotification()
                    }
                }
            } catch (e: Throwable) {
                GaeaExceptionCatcher.handler(e)
            }
        }
    }

    /**
     * Unlike pause(), this saves no play history, and it notifies every data listener even when
     * the player was already paused.
     */
    private fun pauseAndNotifyListeners() {
        if (audioPlayer.isPlaying) {
            // 做暂停
            audioPlayer.pause()
        }
        for (l in dataListeners) {
            l.onPlayDataChanged()
        }
    }

    /**
     * Order: the notification client, then both receivers, then this service as player listener
     * (which creates the lazy player) and as playlist listener, then the stop receiver. All of it
     * sits in one try, so a failure skips the remaining registrations.
     */
    override fun onCreate() {
        try {
            super.onCreate()
            DebugLog.d("AudioService", "AudioPlayService onCreate()")
            AudioControlManager.getInstance().registerClient("com.jaldevel.drive", mClientImpl)
            registerReceiver()
            registerLocalReceiver()
            audioPlayer.setPlayerListener(this@AudioPlayService)
            AudioPlayListHelper.setPlayListener(this@AudioPlayService)
            LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(
                    closeAudioReceiver,
                    IntentFilter("com.jaldevel.drive.ui.preview.player.ACTION_STOP_AUDIO_PLAY")
                )
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }


    /**
     * Stops only while playing. It calls the player directly, so unlike stop() no position is
     * saved.
     */
    private val closeAudioReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                BroadcastStatistics.statisticReceiveBroadcast(intent.action)
                if (audioPlayer.isPlaying) {
                    audioPlayer.stop()
                }
            } catch (e: Throwable) {
                GaeaExceptionCatcher.handler(e)
            }
        }
    }

    /**
     * A local binder: a bound client gets the service instance itself and calls its public methods
     * directly.
     */
    inner class AudioBinder : Binder() {
        val service: AudioPlayService
            get() = this@AudioPlayService
    }


    /**
     * Each bind re-reads the report flag, which defaults to true when absent, and returns a new
     * AudioBinder.
     */
    override fun onBind(intent: Intent): IBinder? {
        try {
            DebugLog.d("AudioService", "AudioPlayService onBind()")
            reportEnabled = intent.getBooleanExtra("extra_key_report", true)
            return AudioBinder()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
            return null
        }
    }

    /**
     * Returning false means Android will not call onRebind when clients bind again.
     */
    override fun onUnbind(intent: Intent): Boolean {
        try {
            DebugLog.d("AudioService", "AudioPlayService onUnbind()")
            return false
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
            return false
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        try {
            DebugLog.d("AudioService", "AudioPlayService onStartCommand()")
            // START_NOT_STICKY tells Android not to recreate the service after killing it, since
            // no pending start is kept.
            reportEnabled = intent.getBooleanExtra("extra_key_report", true)
            return START_NOT_STICKY
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
            return 0
        }
    }

    /**
     * The player is released before the receivers and the client are removed. All steps share one
     * try, so an exception in an early step skips every later unregister call.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()

            DebugLog.d("AudioService", "AudioPlayService onDestroy()")
            audioPlayer.release()
            networkMonitor.unregister(applicationContext)
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(closeAudioReceiver)
            audioPlayer.onDestroy()
            unregisterLockScreenReceiver()
            unregisterLocalReceiver()
            stopForegroundNotification()
            AudioControlManager.getInstance().unregisterClient("com.jaldevel.drive", mClientImpl)
            AudioPlayListHelper.clear()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * UI listeners get the state synchronously. AudioControlManager hears of it 100 ms later
     * through the main handler, and posts from quick successive changes run in order.
     */
    override fun onStateChanged(state: AudioState) {
        // 通知UI更新
        for (l in uiListeners) {
            l.onStateChange(state)
        }
        DebugLog.w("AudioService", "onStateChanged $state")
        // 通知外部
        handler.postDelayed({
            AudioControlManager.getInstance().notifyState("com.jaldevel.drive", state)
        }, 100)
    }

    /**
     * Only VIP users get the stored speed, reapplied on every preparation; for others no speed is
     * set here.
     */
    override fun onPrepared() {
        if (VipManager.isVip()) {
            // 会员支持 设置播放倍速
            audioPlayer.setPlaySpeed(AudioPlayHelper.getPlaySpeed(), 0, null)
        }
    }

    override fun onPlayPaused() {

    }

    /**
     * Public path for speed changes, applied without the VIP check that onPrepared makes.
     */
    fun setPlaySpeed(
        playSpeed: Float,
        listener: IPlayer.IPlaySpeedStatsListener?
    ) {
        audioPlayer.setPlaySpeed(playSpeed, 0, listener)
    }

    /**
     * Keeps one position under a single global key, not per track, and only while a source is set.
     * pause and stop call it before changing the player state.
     */
    private fun saveAudioPlayHistory(time: Long) {
        DebugLog.d("AudioService", "saveAudioPlayHistory = $time")
        if (currentSource != null) {
            AppConfig.getInstance().putLong("last_audio_play_time", time)
        }
    }

    private fun videoErrorCallback(error: VideoPlayerConstants.VideoInfoError?, fromPreloadCache: Boolean, state: Int) {
        // A preload-cache error on a source with a server path is handed to isExist, which checks
        // the cloud file and reports later. Otherwise the error is handled at once with the enum
        // ordinal as the second code (-1 for null) and 1 as the third.
        if (fromPreloadCache && !currentSource?.serverPath.isNullOrEmpty()) {
            currentSource?.let {
                isExist(it, state)
            }
            return
        }

        handlePlayError(state, error?.ordinal ?: -1, 1)
        for (l in dataListeners) {
            l.onVideoInfoError(error)
        }
    }

    /**
     * 获取当前播放时间&总时间
     *
     * @param current      当前时间
     * @param totalDuration 总时间
     */
    override fun onVideoPosDuration(current: Int, totalDuration: Int) {
        if (isSeeking) {
            return
        }

        // Stored widened to Long; listeners still receive the Int values.
        videoPosition = current.toLong()
        videoDuration = totalDuration.toLong()

        for (l in uiListeners) {
            l.onVideoPosDuration(current, totalDuration)
        }
    }

    /**
     * Seek 结束
     */
    override fun onSeekComplete() {
        isSeeking = false
        DebugLog.d("AudioService", "onSeekComplete")
        // After 300 ms this pushes info with loading false, replacing the loading state that
        // seekTo reported.
        handler.postDelayed({
            AudioControlManager.getInstance().updateAudioInfo("com.jaldevel.drive", getCurrentAudioInfo(false))
        }, 300)
    }

    /**
     * Loading is reported only for non-local URLs. Example: an http URL with isLoading true gives
     * loading true, while a file path gives false. The title is null when no source is set.
     */
    private fun getCurrentAudioInfo(isLoading: Boolean): AudioInfo {
        DebugLog.d(
            "AudioService",
            "getCurrentAudioInfo loading $isLoading" +
                " playing {${!isLocalSource(mPlayUrl)}}"
        )
        return AudioInfo(currentSource?.title).apply {
            setPlaying(audioPlayer.isPlaying)
            setLoading(isLoading && !isLocalSource(mPlayUrl))
        }
    }

    /**
     * 播放完成
     */
    override fun onCompletion() {
        // Moving on or stopping is left entirely to AudioPlayListHelper.
        AudioPlayListHelper.onPlayCompleted()
    }

    /**
     * 播放器出错
     */
    override fun onPlayProgress(i: Int, i1: Int) {
        // This callback is handled as a player error: both ints are logged and passed on, with 0
        // as the third argument.
        DebugLog.d("AudioService", "onError in audioService: i=$i  i1=$i1")
        handlePlayError(i, i1, 0)
    }

    /**
     * Checks in order: no network takes priority; then code 304 shows the decode message without
     * telling the playlist; otherwise the playlist helper records the error and decides the toast.
     * Example: with the network up and code 500, the has-next toast shows if sources remain; if
     * none remain and the skip limit is reached, the skip count is reset and the limit toast
     * shows.
     */
    private fun handlePlayError(i: Int, i1: Int, i2: Int) {
        onPlayError(i, i1, i2)
        if (!SnsUtil.isNetworkConnected(applicationContext)) {
            showErrorToast(R.string.audio_play_failed_network_error, i)
            return
        }
        if (i == 304) {
            showErrorToast(R.string.audio_play_failed_decode_error, i)
            return
        }

        AudioPlayListHelper.onPlayError(i)
        if (AudioPlayListHelper.hasMoreSources()) {
            showErrorToast(R.string.audio_play_failed_has_next, i)
        } else if (AudioPlayListHelper.isSkipLimitReached()) {
            AudioPlayListHelper.resetSkipCount()
            showErrorToast(R.string.audio_play_failed_skip_reach, i)
        } else {
            showErrorToast(R.string.audio_play_failed_decode_error, i)
        }
    }

    /**
     * 加载状态变化，i 为 100 时隐藏加载，否则显示加载
     */
    override fun onPlayError(i: Int) {
        for (l in uiListeners) {
            // Any value other than 100 shows loading; onPlay passes 0 to show it for a new track.
            l.onLoadingShow(i != 100)
        }
    }

    /**
     * Posted to the main thread. Debug builds append the code, for example "message (error =
     * 304)".
     */
    private fun showErrorToast(@StringRes i: Int, errorCode: Int) {
        handler.post {
            var message = application.resources.getString(i)
            if (DebugLog.isDebug()) {
                message = String.format("%s (error = %s)", message, errorCode)
            }
            SafeToast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // The service's own pause and resume are used, so a loss saves history and a gain
        // re-registers the notification client. Other focus values, such as ducking, are ignored.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> { // 焦点被永久抢占
                if (isPlaying()) {
                    pause()
                }
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> { // 焦点被抢占，例如来电
                if (isPlaying()) {
                    resumeAfterFocusLoss = true
                    pause()
                }
            }

            AudioManager.AUDIOFOCUS_GAIN -> { // 获取焦点，如电话挂断
                if (resumeAfterFocusLoss && audioPlayer.isPaused) {
                    resume()
                }
                resumeAfterFocusLoss = false
            }
        }
    }

    /**
     * 开始播放
     */
    fun start() {
        if (TextUtils.isEmpty(mPlayUrl)) {
            return
        }
        // Restarts the last URL through beginPlay, which rebuilds the play mode.
        startPlayUrl(mPlayUrl)
    }

    fun startPlayUrl(url: String) {
        // The URL is stored first because beginPlay and updatePlayMode read mPlayUrl, not a
        // parameter.
        mPlayUrl = url
        beginPlay()
    }

    /**
     * 继续播放
     */
    fun resume() {
        // The external control is registered and told "not loading" before the player resumes.
        AudioControlManager.getInstance().registerClient("com.jaldevel.drive", mClientImpl)
        AudioControlManager.getInstance().updateAudioInfo("com.jaldevel.drive", getCurrentAudioInfo(false))
        audioPlayer.resume()
    }

    /**
     * 暂停播放
     */
    fun pause() {
        // The position is saved even when the player is not playing.
        saveAudioPlayHistory(getCurrentPosition())
        if (audioPlayer.isPlaying) {
            audioPlayer.pause()
        }
    }

    fun stop() {
        saveAudioPlayHistory(getCurrentPosition())
        audioPlayer.stop()
    }

    fun seekTo(second: Long) {
        // Takes seconds and converts them to milliseconds, so 90 becomes 90000. Seeking is marked
        // and loading is reported for non-local URLs until onSeekComplete.
        isSeeking = true
        AudioControlManager.getInstance().updateAudioInfo("com.jaldevel.drive", getCurrentAudioInfo(true))
        audioPlayer.seekTo(TimeUnit.SECONDS.toMillis(second))
    }

    private fun getCurrentPosition(): Long {
        return audioPlayer.currentPosition
    }

    /**
     * 下一个音频
     */
    fun playNext() {
        AudioPlayListHelper.playNext()
    }

    /**
     * 上一个音频
     */
    fun playPrevious() {
        AudioPlayListHelper.playPrevious()
    }

    /**
     * 是否正在播放中
     */
    fun isPlaying(): Boolean = audioPlayer.isPlaying

    /**
     * 是否可用（正在播放中、暂停播放）
     */
    fun isActive(): Boolean = audioPlayer.isPlaying || audioPlayer.isPaused

    /**
     * 播放的源地址发生变化
     *
     * @param source      视频源
     */
    override fun onPlay(source: IBaseVideoSource, fromHistory: Int) {
        // The cast throws for any source type other than NormalVideoSource. Playback does not
        // start here; it starts only when the loader's success callback calls playUrl. The
        // position reset and client registration follow load().
        val videoSource = source as NormalVideoSource
        // stop() saves the old track's position before currentSource is replaced.
        if (isActive()) {
            stop()
        }
        currentSource = videoSource
        notifyVideoSourceReady(videoSource, fromHistory)
        onPlayError(0)
        PlayDataLoader(
            videoSource,
            true,
            applicationContext,
            { error, fromPreloadCache, state ->
                videoErrorCallback(error, fromPreloadCache, state)
            },
            { playUrl(it.url, it.adView) }
        ).load()
        videoPosition = 0L
        AudioControlManager.getInstance().registerClient("com.jaldevel.drive", mClientImpl)
        AudioControlManager.getInstance().updateAudioInfo("com.jaldevel.drive", getCurrentAudioInfo(false))


    }

    private fun notifyVideoSourceReady(source: NormalVideoSource, fromHistory: Int) {
        dataListeners.forEach { it.onVideoSourceReady(source, fromHistory) }
    }

    /**
     * @param playUrl
     * @param adView
     */
    private fun playUrl(playUrl: String?, adView: String?) {
        DebugLog.d("AudioM3u8Preload", "playSource() play_url=$playUrl")
        // A null or empty URL is ignored, which leaves the previous mPlayUrl in place and the
        // loading indicator from onPlay showing.
        if (TextUtils.isEmpty(playUrl)) {
            return
        }

        this.mPlayUrl = playUrl!!
        if (!isLocalSource(this.mPlayUrl)) {
            // 检查上一次清空文件缓存是否在 5分钟之前
            val currentTimeMillis = System.currentTimeMillis()
            // 5 * 60 * 1000 = 300000 ms. With lastCacheClearTime at 0 the first remote URL always
            // passes, and later ones pass only after five minutes of wall-clock time.
            if (currentTimeMillis - lastCacheClearTime > 5 * 60 * 1000) {
                DebugLog.d("AudioService", "checkToClearPlayAudioCache")
                lastCacheClearTime = currentTimeMillis
            }
        }

        DebugLog.d("AudioService", "getPlayerActive true")
        startPlayUrl(this.mPlayUrl)
        // The skip count is reset once a start has been requested, so failures counted earlier no
        // longer reach the limit.
        AudioPlayListHelper.resetSkipCount()
        DebugLog.d("recent_report", "开始播放音频")

    }

    private fun beginPlay() {
        DebugLog.d("AudioService", "beginPlay")
        updatePlayMode(mPlayUrl)
        // Does nothing without a current source. Because updatePlayMode has already run, the mode
        // still changes.
        val source = currentSource ?: return

        var smoothPath: String? = source.getOnlineSmoothPath(applicationContext)
        // Without an online smooth path only a LocalVideoSource proceeds, with "local" as its
        // path; other sources silently do not start.
        if (smoothPath.isNullOrEmpty()) {
            if (source !is LocalVideoSource) {
                return
            }
            smoothPath = "local"
        }
        // True for "smooth" mode or any URL containing .m3u8. Example: a URL containing
        // /api/streaming gives "smooth", so z is true.
        val z = "smooth" == playMode || isM3u8Url()
        audioPlayer.startPlay(mPlayUrl, z, smoothPath)
    }

    private fun isM3u8Url(): Boolean {
        // A plain substring match, so ".m3u8" inside a query string also counts.
        return if (!TextUtils.isEmpty(mPlayUrl)) mPlayUrl.contains(".m3u8") else false
    }

    private fun updatePlayMode(playUrl: String?) {
        if (playUrl.isNullOrEmpty()) {
            return
        }

        // The cached-file check runs first, so a cached file whose URL has a streaming path gets
        // the empty mode. An empty URL keeps the previous mode.
        playMode = when {
            VideoHelper.isCachedFile(applicationContext, playUrl) -> "" // 缓存文件播放
            playUrl.contains("/api/streaming") ||
                playUrl.contains("/share/streaming") || // 分享的视频播放
                playUrl.contains("/mbox/msg/streaming") // 私信视频播放
            -> "smooth"

            else -> "original" // 其他都是原画
        }
    }

    private fun isExist(normalVideoSource: NormalVideoSource, state: Int) {
        // A missing server path is reported with code -401 at once. Otherwise the existence check
        // answers on the main looper: found gives the original state code, absent or without a
        // result gives -9, and data listeners then get a null error in either case.
        if (TextUtils.isEmpty(normalVideoSource.serverPath)) {
            handlePlayError(-401, 0, 1)
            DebugLog.e("AudioService", "${normalVideoSource.title} normalVideoSource server path is null .")
            return
        }

        CloudFileService.isFileExist(
            applicationContext, normalVideoSource.serverPath,
            object : BaseResultReceiver<NormalVideoSource>(normalVideoSource, Handler(Looper.getMainLooper()), null) {
                override fun onSuccess(reference: NormalVideoSource, resultData: Bundle?) {
                    super.onSuccess(reference, resultData)
                    if (resultData != null && resultData.getBoolean("com.jaldevel.EXTRA_FILE_PATH_EXIST")) {
                        handlePlayError(state, 0, 1)
                    } else {
                        handlePlayError(-9, 0, 1)
                        // 文件已删除.
                        DebugLog.e("AudioService", "${normalVideoSource.title} : resource has been delete.")
                    }
                    for (l in dataListeners) {
                        l.onVideoInfoError(null)
                    }
                }
            }
        )
    }


    /**
     * 添加播放地址callback
     *
     */
    fun addDataListener(callback: IPlayDataListener?, notify: Boolean) {
        // Null and duplicate listeners are ignored. With notify set, a new listener at once gets
        // the current source, with fromHistory 0.
        if (callback != null && !dataListeners.contains(callback)) {
            dataListeners.add(callback)
            if (notify) {
                currentSource?.let { callback.onVideoSourceReady(it, 0) }
            }
        }
    }

    /**
     * 移除播放地址callback
     *
     */
    fun removeDataListener(callback: IPlayDataListener?) {
        if (callback != null && dataListeners.contains(callback)) {
            dataListeners.remove(callback)
        }
    }

    /**
     * @return 是否允许在非wifi下播放音乐
     */
    val isUseInternetAudioPlay: Boolean
        get() = AppConfig.getInstance().getBoolean("key_use_internet_audio_play", false)

    /**
     * 注册 播放器锁频状态监听器.
     */
    private fun registerReceiver() {
        // Each call creates a fresh receiver that replaces the field; onCreate is its only caller.
        // The two-argument call below resolves to Context.registerReceiver, not to this method.
        lockScreenReceiver = LockScreenReceiver()

        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_HEADSET_PLUG)
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        registerReceiver(lockScreenReceiver, filter)
    }

    /**
     * 解注册 播放器锁频状态监听器.
     */
    private fun unregisterLockScreenReceiver() {
        // Unregisters only if a receiver was created.
        lockScreenReceiver?.let { unregisterReceiver(it) }
    }

    private fun registerLocalReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.baidu.netdisk.audio.notification")
        intentFilter.addAction("com.jaldevel.drive.audio.close_notification")
        // Registered with LocalBroadcastManager, so only broadcasts sent through it inside this
        // process arrive.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(mLocalServiceReceiver, intentFilter)
    }

    private fun unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(mLocalServiceReceiver)
    }

    private fun isLocalSource(playUrl: String?): Boolean {
        return if (playUrl.isNullOrEmpty()) false else
            !playUrl.startsWith("http") && !playUrl.contains(".m3u8")
    }

    /**
     * 关掉前台服务
     */
    private fun stopForegroundNotification() {
        try {
            // Passing true also removes the notification; exceptions are only logged.
            stopForeground(true)
        } catch (ignore: Exception) {
            DebugLog.d("AudioService", "关闭前台服务")
        }
    }

    /**
     * Duplicates are ignored. With notify set, the loading indicator is hidden only when the
     * player is playing or paused, and the current state is always delivered.
     */
    fun addUiListener(callback: IPlayUIListener, notify: Boolean) {
        if (!uiListeners.contains(callback)) {
            uiListeners.add(callback)

            if (notify) {
                if (audioPlayer.isPlaying || audioPlayer.isPaused) {
                    callback.onLoadingShow(false)
                }
                callback.onStateChange(audioPlayer.state)
            }
        }
    }

    fun removeUiListener(callback: IPlayUIListener) {
        uiListeners.remove(callback)
    }

    private fun onPlayError(i: Int, i1: Int, i2: Int) {}
}
