/*
 * Adapts a VastView player to IPlayerCoreAdaptable, turning start, pause, resume, seek and speed
 * calls into VastView calls and its callbacks into state updates through the BasePlayerCore
 * setters. start sets up headers, stats collection, decode mode and the source for the media path,
 * then starts playback. onPrepared then starts a 900 ms timer that polls the play/pause state and
 * the position, and stop, completion and error cancel that timer. The timer thread and the
 * buffering callbacks share the caching flag and the state under the adapter's monitor, so a poll
 * does not overwrite a CACHING state.
 */
package com.cyviren.compass.embedded.player.core.adapter

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.jaldevel.drive.base.network.StokenManager
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams
import com.media.vast.IPlayer
import com.media.vast.ISettingConstant
import com.media.vast.VastView
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.account.Account
import com.cyviren.compass.embedded.player.state.PlayerStateDispatcher
import com.cyviren.compass.embedded.player.core.ErrorInfo
import com.cyviren.compass.embedded.player.core.PlayCore
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.PlayerStateSets
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.media.Media
import com.cyviren.compass.preview.video.controller.IVastViewCallback
import com.cyviren.compass.preview.video.model.getPreloadM3U8
import com.cyviren.compass.preview.video.stats.VideoStatsCollector
import com.cyviren.compass.util.VastViewFileLoader
import java.util.Timer
import java.util.TimerTask

@Tag("VastPlayerAdapter")
class VastPlayerAdapter(context: Context, playCore: PlayCore) : BasePlayerCore(context, playCore),
    IPlayer.IPreparedListener, IPlayer.ICompletionListener, IPlayer.IErrorListener, IPlayer.ISeekCompleteListener,
    IPlayer.IBufferingUpdateListener, IPlayer.IAudioFocusChangeListener, IPlayer.IPlayErrorStatsListener,
    IPlayer.IUserNumberStatsListener, IPlayer.IVideoStutterStatsListener, IPlayer.IFrameShowStatsListener,
    IPlayer.ISeekInfoStatsListener, IPlayer.ISummaryInfoStatsListener, IPlayer.IOutSyncStatsListener,
    IPlayer.IBdcacheStatusStatsListener, IPlayer.IBufferingStatusListener, IVastViewCallback {

    /**
     * The one player view used for every media; getView returns it, and all playback calls go to
     * it.
     */
    private val vastView = VastView(context)
    /**
     * Holds the optional stats recorder and stats listeners that the stats callbacks forward to; a
     * null listener makes the callback do nothing.
     */
    private val holder = VastStatsReporter()

    /**
     * Non-null only from onPrepared until the next resetAction, which cancels it and clears it.
     */
    private var progressTimer: Timer? = null

    /** 定时同步播放器的播放/暂停状态与进度 */
    private val pollAction: () -> Unit = {
        val vastViewProgress = vastView.currentPosition / 1000
        val duration = vastView.duration / 1000
        val vastIsPlaying = this.isPlaying()
        val vastIsPaused = this.isPaused()
        if (!caching) {
            // Positions are whole seconds, so 65400 ms becomes 65. While caching is set nothing is
            // written. When the view is neither playing nor paused, the state is also left alone.
            if (vastIsPlaying) {
                // PLAYING is set again when the state differs or when the stored playerRate is not
                // equal to the polled second, so the reported position moves on as ticks arrive.
                if (currentStateInfo.state != State.PLAYING || currentStateInfo.playerRate?.equals(vastViewProgress) != true) {
                    setStateWithProgress(State.PLAYING, duration, vastViewProgress)
                }
            } else if (vastIsPaused) {
                // A pause is reported once; later ticks skip the update while the state stays
                // PAUSED, so the position is not refreshed during a pause.
                if (currentStateInfo.state != State.PAUSED) {
                    setStateWithProgress(State.PAUSED, duration, vastViewProgress)
                }
            }
        }

        " VPV AP DBG getPlayRate rate:$vastViewProgress duration:$duration playing:$vastIsPlaying paused:$vastIsPaused caching:$caching".d()
    }

    /**
     * resetAction runs first, which cancels any earlier timer so only one poll runs. The new Timer
     * then calls pollAction at once and every 900 ms after that.
     */
    private val preparedAction: () -> Unit = {
        resetAction()
        " VPV AP DBG whenStart ".d()
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Inside the TimerTask a bare this would mean the task, so the lock is taken on
                // the adapter and shared with resetAction and the buffering, completion and error
                // callbacks.
                synchronized(this@VastPlayerAdapter) {
                    pollAction()
                }
            }
        }, 0, 900L)
        progressTimer = timer
    }

    /**
     * Set while onBufferingStatus reports buffering. It is cleared when buffering ends, when
     * onBufferingUpdate reports more than 100 percent, or by resetAction.
     */
    private var caching = false

    private val resetAction: () -> Unit = {
        synchronized(this@VastPlayerAdapter) {
            " VPV AP DBG whenStop ".d()
            // cancel stops future runs and purge drops cancelled tasks from the queue. The adapter
            // monitor is reentrant, so onCompletion and onError can call this while they already
            // hold it.
            progressTimer?.let {
                it.cancel()
                it.purge()

            }
            progressTimer = null
            caching = false
        }
    }

    /**
     * Set when a focus loss pauses active playback; read on focus gain to decide whether to
     * resume.
     */
    private var resumeOnFocus = false

    /**
     * The adapter registers itself once here, so the same listeners serve every media later
     * started on this view.
     */
    init {
        holder.init(VastStatsReporter.getDefaultResolutionType(), this)
        vastView.apply {
            initPlayer()
            addListener(this@VastPlayerAdapter)
            setAudioFocusChangeListener(this@VastPlayerAdapter)
        }
    }

    /**
     * Acts only when the subtitle_switch_button config is false, with an absent value counting as
     * true; otherwise the player's subtitle setting is left as it is.
     */
    private fun applySubtitleSetting(view: VastView?) {
        if (!ConfigManager3.getInstance().getBoolean("subtitle_switch_button", true)) {
            view?.changeSubtitle(0, "")
        }
    }

    /**
     * 设置播放器的请求头，目前包括 User-Agent 、 Cookies (ndus、stoken)的请求
     * @param vastView VastView
     */
    private fun applyRequestHeaders(vastView: VastView?) {
        if (vastView == null) {
            return
        }
        val ndus = Account.instance.secretKey
        // All cookies go into one header line that starts with the ndus value. Each StokenManager
        // call below takes that line and returns it with its own part added.
        var ndus_header = "Cookie: ndus=$ndus"

        val stokenManager = StokenManager(ndus)
        ndus_header = stokenManager.addPanPsc(ndus_header)
        ndus_header = stokenManager.addSToken(ndus_header)

        ndus_header = stokenManager.addPanNdutFmt(ndus_header)

        if (!TextUtils.isEmpty(ndus_header)) {
            ndus_header += "\r\n"
        }
        vastView.setCustomHttpHeader(ndus_header)
        vastView.setUserAgent(RequestCommonParams.getUserAgent())
    }

    /**
     * 将url中type参数的值替换为M3U8_SUBTITLE_SRT
     */
    private fun forceSrtSubtitle(url: String): String {
        // Empty input, and URLs with no type parameter or an empty one, come back unchanged.
        if (TextUtils.isEmpty(url)) {
            return url
        }

        val uri = Uri.parse(url)
        val type = uri.getQueryParameter("type") ?: return url
        if (TextUtils.isEmpty(type)) {
            return url
        }

        // Only the value of the type query parameter is swapped. For example,
        // "?type=abc" becomes "?type=M3U8_SUBTITLE_SRT".
        return url.replaceFirst(Regex("([?&]type=)[^&#]*"), "\$1M3U8_SUBTITLE_SRT")
    }

    /**
     * The old playback is stopped and a STOPPED snapshot is dispatched before the new source is
     * set up. Headers, source kind, stats switches and decode options are all set before
     * vastView.start. Seek, speed and subtitle settings come after it.
     */
    override fun start(media: Media, second: Long) {
        "start $media $second".d()

        setStateWithMedia(State.LOADING, media)
        vastView.stop()
        // The snapshot carries currentMedia and the duration and rate from currentStateInfo, with
        // speed reset to 1.0 and no error.
        val stateInfo = PlayStateInfo(
            state = State.STOPPED,
            media = currentMedia,
            playerDuration = currentStateInfo.playerDuration,
            playerRate = currentStateInfo.playerRate,
            multipleSpeed = 1.0f,
            err = null
        )
        PlayerStateDispatcher.dispatchState(stateInfo)

        // Headers are rebuilt on every start, so they carry the account values as they are at that
        // moment.
        applyRequestHeaders(vastView)
        vastView.setMediaSource(ISettingConstant.MediaSourceEnum.NETDISK_SOURCE)

        // 视频播放出错信息采集
        vastView.setPlayErrorEnable(true)
        // 视频帧展示信息采集
        vastView.setFrameShowStatsEnable(true)
        // 视频播放帧卡顿信息采集
        vastView.setVideoStutterStatsEnable(true)
        // 音画不同步信息采集
        vastView.setOutSyncEnable(true)

        // 硬件解码还是软件解码
        vastView.setDecodeMode(
            ISettingConstant.DecodeMode.DECODE_SW
        )
        // 设置是否自动播放
        vastView.setAutoPlay(true)

        // A null path skips source setup, but the view is still started. The http branch is
        // checked first, so an http URL ending in .m3u8 takes it. Any other path that is neither
        // http nor .m3u8 sets no source.
        media.path?.let {
            when {
                it.startsWith("http") -> {
                    vastView.setEnableCustomHls(media.isPlayable())

                    VastViewFileLoader.setVideoSource(vastView, it)

                    // 设置字幕的格式
                    vastView.setPaninsideSubtitleOption(true, forceSrtSubtitle(it))

                    holder.videoStatsRecorder?.run {
                        addUpdateUrlInfo("set_file_path_time", System.currentTimeMillis().toString())
                        addUpdateUrlInfo("set_file_path", it)
                    }

                    // For playable media, a preloaded M3U8 found by md5 and resolution keeps the
                    // http URL as the online URL and sets the cache location. A non-empty local
                    // M3U8 path then replaces the source set above; a null lookup leaves the http
                    // URL as the only source.
                    if (media.isPlayable()) {
                        getPreloadM3U8(
                            vastView.context, media.md5, media.resolution
                        )?.let { m3u8 ->
                            vastView.setOnlineUrl(it)
                            vastView.setPlayCachePath(m3u8.cacheRootPath, m3u8.cacheKey)
                            if (m3u8.localM3U8Path.isNotEmpty()) {
                                VastViewFileLoader.setVideoSource(vastView, m3u8.localM3U8Path)
                                holder.videoStatsRecorder?.addUpdateUrlInfo("set_file_path", m3u8.localM3U8Path)
                            }
                        }
                    }
                }
                // Here the path itself is the source, and media.localPath is passed as the online
                // URL.
                it.contains(".m3u8") -> {
                    vastView.setEnableCustomHls(true)
                    VastViewFileLoader.setVideoSource(vastView, it)
                    holder.videoStatsRecorder?.run {
                        addUpdateUrlInfo("set_update_url_time", System.currentTimeMillis().toString())
                        addUpdateUrlInfo("set_update_url", it)
                    }
                    val localPath = media.localPath
                    vastView.setOnlineUrl(localPath)
                }
                else -> {}
            }
        }

        setMedia(media)
        vastView.start()

        " VPV AP DBG BCE DBG start title:${media.title} id:${media.playId} path:${media.path} ".d()

        // An offset of 0 or less plays from the start without a seek. For example, start(media,
        // 90) seeks to 90000 ms right after start.
        if (second > 0) {
            seek(second)
        }
        // Speed goes back to 1.0 on every start, and the value is also stored in currentStateInfo.
        setSpeed(1.0f)
        applySubtitleSetting(vastView)
    }

    /**
     * byUser is not used here; the PAUSED state comes from the next poll tick.
     */
    override fun pause(byUser: Boolean) {
        "pause".d()
        vastView.pause()
    }

    fun isPaused(): Boolean {
        return vastView.isPaused()
    }

    fun isPlaying(): Boolean {
        return vastView.isPlaying()
    }

    /**
     * play is called only when the view is not already playing, so a repeated resume does not call
     * it again.
     */
    override fun resume() {
        val vastState = !vastView.isPlaying()
        "resume $vastState".d()
        if (vastState) {
            vastView.play()
        }
    }

    /**
     * Stamps create_vast_view_time and reports STOPPED with a false flag, where onCompletion
     * passes true. It then cancels the poll timer so a later tick cannot replace STOPPED.
     */
    override fun stop() {
        "stop".d()
        vastView.stop()
        holder.videoStatsRecorder?.run {
            addUpdateUrlInfo("create_vast_view_time", System.currentTimeMillis().toString())
        }
        setStateWithFlag(State.STOPPED, false)
        resetAction()
    }

    /**
     * The last second passed to seek, or -1 before any seek; onBufferingStatus reports it as the
     * position.
     */
    private var lastSeekSecond = -1L

    override fun seek(second: Long) {
        "seek $second".d()
        // Seconds become milliseconds, so 90 becomes 90000.
        vastView.seekTo(second * 1000)
        lastSeekSecond = second
    }

    /**
     * Unlike setPlayRate, this stores the speed in currentStateInfo and ignores whether the player
     * accepted it.
     */
    override fun setSpeed(speed: Float) {
        "multipleSpeed $speed".d()
        vastView.setPlayRate(speed)
        currentStateInfo.multipleSpeed = speed
    }

    /**
     * Returns the player's result and leaves currentStateInfo.multipleSpeed unchanged.
     */
    override fun setPlayRate(rate: Float): Boolean {
        return vastView.setPlayRate(rate)
    }

    override fun getVideoStatsRecorder(): VideoStatsCollector? {
        return null
    }

    /**
     * Kept in the stats reporter, where start and the stats callbacks look for it, and stamped
     * with create_vast_view_time at once.
     */
    override fun attachStatsRecorder(recorder: VideoStatsCollector) {
        holder.videoStatsRecorder = recorder
        recorder.addUpdateUrlInfo("create_vast_view_time", System.currentTimeMillis().toString())
    }

    /**
     * True only when the stored state is an idle one and the view is not actually playing. Focus
     * handling uses this to tell active playback apart.
     */
    override fun isStalled(): Boolean = currentStateInfo.state in PlayerStateSets.INSTANCE.idleStates && !isPlaying()

    /**
     * Whole seconds, so 12999 ms gives 12.
     */
    override fun getCurrentPosition(): Long = vastView.currentPosition / 1000L

    override fun getView(): View = vastView

    fun playFromStart(media: Media) {
        "start $media".d()
        start(media, 0)
    }

    /**
     * Focus changes other than LOSS, LOSS_TRANSIENT and GAIN, such as a transient loss that allows
     * ducking, match no branch and change nothing.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        " AP DBG AUDIOFOCUS onAudioFocusChange:$focusChange ".d()
        when (focusChange) {
            // Pauses only if playback is active, and remembers to resume on regain.
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                if (!isStalled()) {
                    pause()
                    resumeOnFocus = true
                }
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                // On regain, playback resumes from its current position. The flag is
                // cleared only when the player is stalled.
                if (isStalled()) {
                    if (resumeOnFocus) {
                        resume()
                    }
                    resumeOnFocus = false
                }
            }
        }
    }

    override fun onSeekComplete(iPlayer: IPlayer?) {}

    /**
     * This and the stats callbacks below forward to the matching listener in the stats reporter
     * when one is set.
     */
    override fun onBdcacheStatusStats(iPlayer: IPlayer?, result: String?) {
        holder.bdCacheStatusListener?.onBdcacheStatusStats(iPlayer, result)
    }

    override fun onBufferingStatus(iPlayer: IPlayer?, startOrEnd: Int, type: Int) {
        " VPV AP DBG onBufferingStatus  startOrEnd:$startOrEnd type:$type".d()
        // The reported position is lastSeekSecond, not the view's current position, and the
        // duration is in whole seconds.
        val duration = vastView.duration / 1000
        // 1 表示缓冲结束，其余表示缓冲中
        synchronized(this) {
            // The flag and the state change together under the adapter monitor, so a poll tick
            // cannot run between them.
            if (startOrEnd == 1) {
                caching = false
                setStateWithPosition(State.PLAYING, 0, duration, lastSeekSecond)
            } else {
                caching = true
                setStateWithPosition(State.CACHING, 0, duration, lastSeekSecond)
            }
        }
    }

    override fun onBufferingUpdate(iPlayer: IPlayer?, cachePos: Int, cachePercent: Int) {
        " VPV AP DBG onBufferingUpdate  cachePos:$cachePos cachePercent:$cachePercent".d()
        // Only a value above 100 clears caching; exactly 100 leaves it set. The state is not
        // changed here.
        if (cachePercent > 100) {
            synchronized(this) {
                caching = false
            }
        }
    }

    /**
     * Polling stops first so a late tick cannot replace STOPPED, and then STOPPED is reported with
     * a true flag.
     */
    override fun onCompletion(iPlayer: IPlayer?) {
        " VPV AP DBG onCompletion ".d()
        synchronized(this) {
            resetAction()
            setStateWithFlag(State.STOPPED, true)
        }
    }

    /**
     * Polling stops, and the state becomes FAILED with ErrorInfo code 3001, which carries the
     * player code and the info value as a string. The player receives false.
     */
    override fun onError(iPlayer: IPlayer?, code: Int, info: Int): Boolean {
        " VPV AP DBG onError code:$code info:$info ".d()
        synchronized(this) {
            resetAction()
            setErrorState(State.FAILED, ErrorInfo(3001, code, info.toString()))
        }
        return false
    }

    /**
     * Non-empty results are logged; the result is forwarded in either case.
     */
    override fun onFrameShowStats(iPlayer: IPlayer, result: String) {
        if (!result.isNullOrEmpty()) {
            " AP STS DBG  onFrameShowStats:$result ".d()
        }
        holder.frameShowListener?.onFrameShowStats(iPlayer, result)
    }

    override fun onOutSyncStats(iPlayer: IPlayer?, result: String?) {
        holder.outSyncListener?.onOutSyncStats(iPlayer, result)
    }

    override fun onPlayErrorStats(iPlayer: IPlayer, result: String) {
        if (!result.isNullOrEmpty()) {
            " AP STS DBG  onPlayErrorStats:$result ".d()
        }
        holder.playErrorListener?.onPlayErrorStats(iPlayer, result)
    }

    /**
     * Polling starts only here, so no progress is reported between start and preparation.
     */
    override fun onPrepared(iPlayer: IPlayer?) {
        " VPV AP DBG onPrepared ".d()
        preparedAction()
    }

    override fun onSeekInfoStats(iPlayer: IPlayer?, result: String?) {
        holder.seekInfoListener?.onSeekInfoStats(iPlayer, result)
    }

    override fun onSummaryInfoStats(iPlayer: IPlayer?, result: String?) {
        holder.summaryInfoListener?.onSummaryInfoStats(iPlayer, result)
    }

    override fun onUserNumberStats(iPlayer: IPlayer, result: String) {
        if (!result.isNullOrEmpty()) {
            " AP STS DBG  onUserNumberStats:$result ".d()
        }
        holder.userNumberListener?.onUserNumberStats(iPlayer, result)
    }

    override fun onVideoStutterStats(iPlayer: IPlayer, result: String) {
        if (!result.isNullOrEmpty()) {
            " AP STS DBG  onVideoStutterStats:$result ".d()
        }
        holder.videoStutterListener?.onVideoStutterStats(iPlayer, result)
    }

    override fun setQuality(quality: String) {
    }
}
