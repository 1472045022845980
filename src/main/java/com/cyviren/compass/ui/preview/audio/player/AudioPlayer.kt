/*
 * Wraps one VastView as an audio-file player and forwards its callbacks to a single
 * IPlayerListener. load() reports that loading has started, then reconfigures and starts the
 * player for a URL. When VastView calls onPrepared, a main-thread timer starts reporting position
 * and duration in whole seconds every 100 ms, until completion, error or release sets finished. An
 * AudioState field is changed by play, pause, stop and the callbacks, and each change is pushed
 * through notifyStateChanged. Buffering status and progress callbacks become onLoading
 * percentages.
 */
package com.cyviren.compass.ui.preview.audio.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams
import com.jaldevel.drive.kernel.config.debug.DebugConfig
import com.media.vast.IPlayer
import com.media.vast.ISettingConstant
import com.media.vast.VastView
import com.cyviren.compass.ui.preview.CookieHeaderProvider
import com.cyviren.compass.ui.preview.audio.player.listener.IPlayerListener
import com.cyviren.compass.util.VastViewFileLoader

/**
 * 音频播放器，负责播放音频
 */
class AudioPlayer(
    context: Context,
    focusChangeListener: IPlayer.IAudioFocusChangeListener?,
) : IPlayer.IPreparedListener,
    IPlayer.ICompletionListener,
    IPlayer.IErrorListener,
    IPlayer.ISeekCompleteListener,
    IPlayer.IBufferingUpdateListener,
    IPlayer.IBufferingStatusListener,
    IPlayer.IPlayErrorStatsListener,
    IPlayer.IUserNumberStatsListener,
    IPlayer.IVideoStutterStatsListener,
    IPlayer.IFrameShowStatsListener {

    private val player: VastView = VastView(context)

    private var listener: IPlayerListener? = null

    /**
     * Stops the timer from rescheduling itself; completion, error and release set it, and
     * onPrepared clears it again.
     */
    private var finished = false

    /**
     * True from a buffering status of 0 until any other status arrives; onBufferingUpdate ignores
     * progress while it is false.
     */
    private var buffering = false

    /**
     * The Handler is built on first use and bound to the main looper, so every timer tick runs on
     * the main thread.
     */
    private val timerHandleLazy = lazy {
        Handler(Looper.getMainLooper())
    }

    private val timerHandler: Handler by timerHandleLazy

    private val timer = object : Runnable {
        override fun run() {
            // Both values are integer-divided by 1000, so 61500 and 183999 reach the listener as
            // 61 and 183.
            val current = (player.getCurrentPosition() / 1000).toInt()
            val duration = (player.getDuration() / 1000).toInt()
            listener?.onVideoPosDuration(current, duration)
            if (!finished) {
                timerHandler.postDelayed(this, 100)
            }
        }
    }

    private var state: AudioState = AudioState.Idle

    /**
     * Initialises the native player before applying the log level and registering this object as
     * its listener.
     */
    init {
        player.initPlayer()
        if (DebugConfig.isDebug()) {
            player.setLogLevel(ISettingConstant.LogLevel.LT_DEBUG)
        }
        player.addListener(this)
        player.setAudioFocusChangeListener(focusChangeListener)
        notifyStateChanged()
    }

    private fun notifyStateChanged() {
        listener?.onStateChanged(state)
    }

    /**
     * Empty URLs are ignored. Stopping first lets the new source replace whatever was playing. The
     * state is not changed here and becomes Playing only when onPrepared arrives.
     */
    @Synchronized
    private fun play(
        url: String,
        enableCustomHls: Boolean,
        onlineUrl: String
    ) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        player.stop()
        player.setEnableCustomHls(enableCustomHls)
        player.setUserAgent(RequestCommonParams.getUserAgent())
        player.setCustomHttpHeader(CookieHeaderProvider.getCookieHeader())
        player.setMediaSource(ISettingConstant.MediaSourceEnum.AUDIO_FILE_SOURCE)
        player.setPlayErrorEnable(true)
        player.setFrameShowStatsEnable(true)
        player.setVideoStutterStatsEnable(true)
        VastViewFileLoader.setVideoSource(player, url)
        // Only HLS playlist URLs also receive onlineUrl.
        if (url.contains(".m3u8")) {
            player.setOnlineUrl(onlineUrl)
        }
        player.start()
    }

    fun getPosition(): Long {
        return player.getCurrentPosition()
    }

    fun getState(): AudioState {
        return state
    }

    fun isBuffering(): Boolean = buffering

    fun isPaused(): Boolean {
        return player.isPaused
    }

    /**
     * Active when either the player reports playing or the stored state is Playing, for example
     * right after play() and before the player has started.
     */
    fun isActive(): Boolean {
        return player.isPlaying || state == AudioState.Playing
    }

    /**
     * Cancelling queued ticks and setting finished before destroyPlayer keeps the timer from
     * querying a destroyed player.
     */
    fun release() {
        timerHandler.removeCallbacks(timer)
        finished = true
        player.destroyPlayer()
    }

    fun pause() {
        if (player.isPlaying) {
            player.pause()
        }
        // The state becomes Pause even when the player was not playing.
        state = AudioState.Pause
        notifyStateChanged()
    }

    fun setListener(listener: IPlayerListener?) {
        this.listener = listener
    }

    fun play() {
        if (!player.isPlaying) {
            player.play()
        }
        // Resumes only when not already playing, but always records Playing.
        state = AudioState.Playing
        notifyStateChanged()
    }

    override fun onBufferingStatus(iPlayer: IPlayer, status: Int, reasoncode: Int) {
        // 状态为 0 时表示开始缓冲
        val percent = if (status == 0) {
            0
        } else {
            100
        }
        // Any nonzero status reports 100 percent and clears buffering.
        buffering = status == 0
        listener?.onLoading(percent)
        notifyStateChanged()
    }

    override fun onBufferingUpdate(iPlayer: IPlayer, cachePos: Int, cachePercent: Int) {
        if (!buffering) {
            return
        }

        // Values above 100 are clamped, so 130 is reported as 100.
        val p = if (cachePercent > 100) 100 else cachePercent
        listener?.onLoading(p)
    }

    override fun onCompletion(iPlayer: IPlayer) {
        // Completion and onError both end the timer chain and move to Finish before informing the
        // listener.
        finished = true
        state = AudioState.Finish
        notifyStateChanged()
        listener?.onCompletion()
    }

    override fun onError(iPlayer: IPlayer, errorType: Int, errorCode: Int): Boolean {
        finished = true
        state = AudioState.Finish
        notifyStateChanged()
        listener?.onError(errorType, errorCode)
        return false
    }

    override fun onPrepared(iPlayer: IPlayer) {
        val message = "AudioPlayer onPrepared(),mPlayerListeners length=$listener"
        finished = false
        // Removing any queued tick before posting keeps a single timer chain running when
        // onPrepared fires more than once.
        timerHandler.removeCallbacks(timer)
        timerHandler.post(timer)
        state = AudioState.Playing
        notifyStateChanged()
        listener?.onPrepared()
    }

    override fun onSeekComplete(iPlayer: IPlayer) {
        listener?.onSeekComplete()
    }

    fun seekTo(position: Long) {
        player.seekTo(position)
    }

    fun setPlayRate(
        index: Float,
        index1: Int,
        listener: IPlayer.IPlaySpeedStatsListener?
    ) {
        // Registers the given stats listener on the player, then applies the rate.
        player.addListener(listener)
        player.setPlayRate(index)
    }

    fun load(url: String, enableCustomHls: Boolean, onlineUrl: String) {
        listener?.onStartLoad()
        play(url, enableCustomHls, onlineUrl)
    }

    fun stop() {
        player.stop()
        state = AudioState.Stop
        notifyStateChanged()
    }

    fun clearListener() {
        listener = null
    }

    /**
     * The four stats callbacks receive JSON strings and ignore them.
     */
    override fun onUserNumberStats(iPlayer: IPlayer, json: String) {}

    override fun onPlayErrorStats(iPlayer: IPlayer, json: String) {}

    override fun onFrameShowStats(iPlayer: IPlayer, json: String) {}

    override fun onVideoStutterStats(iPlayer: IPlayer, json: String) {}
}
