/*
 * Connects to a player service through Player, receives a PlayCore in the connect callback, and
 * passes the core's play and list states on to LiveData that the pages observe. Play, pause,
 * resume, seek, media switch and speed all go through the nullable playCore, so they do nothing
 * before initPlayer's callback delivers a core and after release clears it. A DurationTracker is
 * started, paused and stopped along with these controls. Its total in whole seconds is reported as
 * play time, and sendPlayRecord writes a play record for the current media's fsId. States are
 * dropped while the lifecycle owner is below STARTED and the player is not flagged visible, and a
 * wake lock is held only while the state is in the active set. Call initPlayer first, then
 * setPlaySource and playMedia; release runs on ON_DESTROY.
 */
package com.cyviren.compass.embedded.player.viewmodel

import com.cyviren.compass.vip.VipInfoManager
import android.app.Application
import android.content.Context
import android.content.ServiceConnection
import android.os.Build
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.findManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.record.domain.IRecord
import com.torsavio.united.record.model.DurationTracker
import com.torsavio.united.record.model.RecordReport
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.embedded.player.IPlayerSupporter
import com.cyviren.compass.embedded.player.Player
import com.cyviren.compass.embedded.player.banner.ResolutionHelper
import com.cyviren.compass.embedded.player.core.ListStateInfo
import com.cyviren.compass.embedded.player.core.PlayCore
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.PlayerStateSets
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.core.VideoInfo
import com.cyviren.compass.embedded.player.media.Media
import com.cyviren.compass.embedded.player.model.ResolutionData
import com.cyviren.compass.embedded.player.model.VideoMedia
import com.cyviren.compass.embedded.player.ui.view.speedRateValue
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.preview.video.VideoPlayerConstants.SpeedUpRate
import com.cyviren.compass.preview.video.stats.VideoStatsCollector
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * 视频播放器ViewModel
 * 
 * 管理视频播放器的核心ViewModel，负责：
 * - 播放器生命周期管理
 * - 播放控制逻辑
 * - 分辨率选择
 * - 播放记录上报
 * - 状态管理
 */
@Tag("VideoPlayerViewModel")
class VideoPlayerViewModel(application: Application) : BaseViewModel(application), IPlayerSupporter {
    // region 私有成员变量
    private val statsRecorderLazy = lazy { VideoStatsCollector(false) }
    /**
     * These are public and mutable, and this class never writes them; the matching ...LiveData
     * getters below return these same objects.
     */
    val playingState: MutableLiveData<Boolean> = MutableLiveData()
    val bufferingState: MutableLiveData<Boolean> = MutableLiveData()
    val errorState: MutableLiveData<Boolean> = MutableLiveData()
    val completedState: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Null until the connect callback in initPlayer calls setPlayCore, and null again after
     * release; every control call uses ?. on it, so it does nothing in between.
     */
    private var playCore: PlayCore? = null
    /**
     * Set only when initPlayer connects for the first time. handlePlayState and handleListState
     * need its lifecycle at least STARTED, and release clears it after removing the observer.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Returned by Player.connect; release passes it to detach and skips detach while it is null.
     */
    private var serviceConnection: ServiceConnection? = null
    private var pendingResume: Boolean = false
    /**
     * Non-null only between acquireWakeLock and releaseWakeLock; the null check in acquireWakeLock
     * keeps a second lock from being created.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Started by playMedia, playWithPosition and togglePlayback, paused and resumed together with
     * the core, and stopped by stopPlayback and release; its total feeds reportPlayDuration, and
     * buildTraceId keys the record in sendPlayRecord.
     */
    private val playTimer = DurationTracker()
    private var startTime = 0L
    /**
     * Set by setEndTime and sent as the played time in sendPlayRecord, both as a string to
     * addRecord and as playedTime in the RecordReport.
     */
    private var endTime = 0L
    private var seeking = false
    private var ready = false
    /**
     * Set by resetPlayback to the current media's video id. While it is set and non-empty,
     * handlePlayState drops states for that media until a PLAYING state clears it.
     */
    private var currentMediaKey: String? = null
    // endregion

    val playingStateLiveData: MutableLiveData<Boolean> get() = playingState
    val bufferingStateLiveData: MutableLiveData<Boolean> get() = bufferingState
    val errorStateLiveData: MutableLiveData<Boolean> get() = errorState
    val completedStateLiveData: MutableLiveData<Boolean> get() = completedState

    // region 基础属性
    private var loopEnabled = false
    private var muted = false
    /**
     * Set by isPlayable and cleared by the next PLAYING or FAILED state in handlePlayState, which
     * posts the outcome to switchResult.
     */
    private var qualitySwitching = false
    private var fullscreenLocked = false
    /**
     * Starts true; handlePlayState picks the source label for the quality-switch events from it.
     */
    private val fullScreenState = MutableLiveData<Boolean>(true)
    private var fromId: Long = 0
    private var fromType = 0
    /**
     * ukey, surl, fromName and channelName stay empty until setPlaySource. ukey and surl go into
     * addRecord, and surl, fromName and channelName into the play_time event.
     */
    private var ukey = ""
    private var surl = ""
    private var fromName = ""
    private var channelName = ""
    /**
     * Written only by seekTo, so it records a requested position without moving the core; seekTo2
     * is the call that seeks the core.
     */
    private val _progress = MutableLiveData<Long>(0)
    val progressLiveData: LiveData<Long> get() = _progress
    // endregion

    private val _speedUpRate = MutableLiveData<SpeedUpRate>(SpeedUpRate.NORMAL)
    /**
     * Starts at NORMAL and changes only when setPlayRate is accepted by the core.
     */
    val speedUpRateLiveData: MutableLiveData<SpeedUpRate> get() = _speedUpRate

    // region 分辨率选择
    private var fileList: ArrayList<CloudFile>? = null
    /**
     * Replaced by loadResolutionOptions when the device height matches an entry, and by isPlayable
     * when the user picks one; getCurrentItem returns it.
     */
    private val selectedResolution = MutableLiveData<ResolutionData>(ResolutionHelper.buildResolutionItem(false))
    val selectedResolutionLiveData: LiveData<ResolutionData> = selectedResolution
    /**
     * Stays a "/" CloudFile until setCurrentFile, and resetSeek puts that value back.
     */
    private var currentFile = CloudFile("/")

    val fileListOrNull: ArrayList<CloudFile>? get() = fileList

    /**
     * Posted true when a quality switch reaches PLAYING and false when it reaches FAILED.
     */
    private val switchResult = MutableLiveData<Boolean>()
    val switchResultLiveData: LiveData<Boolean> = switchResult

    val isFullscreenLocked: Boolean get() = fullscreenLocked

    var isLoopEnabled: Boolean
        get() = loopEnabled
        set(value) {
            loopEnabled = value
        }

    var isMuted: Boolean
        get() = muted
        set(value) {
            muted = value
        }

    var isReady: Boolean
        get() = ready
        set(value) {
            this.ready = value
        }

    val isPendingResume: Boolean get() = pendingResume

    val isSeeking: Boolean get() = seeking

    /** Whether a paused video may show the pause ad: never for VIP users. */
    fun isPauseAdEnabled(): Boolean = !VipInfoManager.isVip()

    /** Whether the horizontal player may take over: only once the current media is prepared. */
    val isWebSwitch: Boolean get() = ready

    val playFromId: Long get() = fromId

    val fullScreenLiveData: LiveData<Boolean> = fullScreenState

    /**
     * resetPlayback adds one on each call, e.g. 0, then 1, then 2; nothing here lowers it.
     */
    private val _retryCount = MutableLiveData<Int>(0)
    val retryCountLiveData: LiveData<Int> get() = _retryCount

    /**
     * When true, handlePlayState and handleListState pass states on even though the owner is below
     * STARTED. setPlayerVisible writes it with setValue and postPlayStateValue with postValue.
     */
    private val playerVisible = MutableLiveData<Boolean>()
    private val resolutionList = MutableLiveData<List<ResolutionData>>()

    val resolutionListLiveData: LiveData<List<ResolutionData>> get() = resolutionList
    // endregion

    // region 控制栏状态
    private val controlVisible = MutableLiveData<Boolean>(true)
    val controlsVisibleLiveData: LiveData<Boolean> get() = controlVisible
    // endregion

    // region 生命周期观察者
    private val lifecycleObserver = GenericLifecycleObserver { _, event ->
        onLifecycleEvent(event)
    }
    // endregion

    // region 播放状态观察者
    private val playStateObserver: (PlayStateInfo) -> Unit = { stateInfo ->
        handlePlayState(stateInfo)
    }
    // endregion

    // region 列表状态观察者
    private val listStateObserver: (ListStateInfo) -> Unit = { listStateInfo ->
        handleListState(listStateInfo)
    }
    // endregion

    // region 视频信息观察者
    private val videoInfoObserver: (VideoInfo) -> Unit = { _ ->
        //do nothing here
    }
    // endregion

    private val _videoMediaLiveData = MutableLiveData<VideoMedia>()
    // region 播放进度相关数据类
    data class VideoPlayProgress(val pid: String?, val skuId: String?, val progress: Long, val duration: Long) {
        /** The pages read the position under this name. */
        val currentPosition: Long get() = progress
    }
    /**
     * Posted by updatePlayProgress only for PLAYING states; resetPlayback sets its progress to 0,
     * and reloadVideo restarts from it.
     */
    private val _playProgressLiveData = MutableLiveData<VideoPlayProgress>()
    val playProgressLiveData: LiveData<VideoPlayProgress> = _playProgressLiveData
    // endregion

    private val _playStateLiveData = MutableLiveData<PlayStateInfo>()
    val playStateLiveData: LiveData<PlayStateInfo> = _playStateLiveData
    private val _listStateLiveData = MutableLiveData<ListStateInfo>()

    // region 进度状态
    private val progressSeeking = MutableLiveData<Boolean>()
    private val progressLoading = MutableLiveData<Boolean>()
    val progressSeekingLiveData: MutableLiveData<Boolean> get() = progressSeeking
    val loadingStateValue: MutableLiveData<Boolean> get() = progressLoading
    /**
     * Starts at 0, is set by setSeekProgress and goes back to 0 in resetSeek.
     */
    private val seekPosition = MutableLiveData<Int>(0)
    val seekProgressLiveData: LiveData<Int> get() = seekPosition

    // The names under which the player pages and the guide view read these states.
    val seekingState: MutableLiveData<Boolean> get() = progressSeeking
    val loadingState: MutableLiveData<Boolean> get() = progressLoading
    val seekProgress: LiveData<Int> get() = seekPosition
    val retryCount: LiveData<Int> get() = _retryCount
    val playProgress: LiveData<VideoPlayProgress> get() = _playProgressLiveData
    val listStateLiveData: LiveData<ListStateInfo> get() = _listStateLiveData

    /** Until this time (ms) the resolution/speed switch prompt stays on screen; the pages observe it as progress. */
    private val switchPromptDeadline = MutableLiveData<Long>()
    val progress: LiveData<Long> get() = switchPromptDeadline

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun setSwitchPromptDeadline(deadline: Long) {
        switchPromptDeadline.value = deadline
    }

    val controlsLiveData: LiveData<Boolean> get() = controlVisible

    /** Plays the current media again from the last posted position, after a playback error. */
    fun reloadVideo() {
        // Media is null, so playWithPosition takes its no-media branch: a PLAYING or PAUSED core
        // is only resumed and the position is ignored; otherwise the media of the last posted
        // state restarts at the last posted progress, or with a null start when no progress was
        // posted.
        playWithPosition(null, _playProgressLiveData.value?.progress)
    }

    /** Resumes the current media, or starts it again when the core is neither playing nor paused. */
    fun play() {
        playWithPosition()
    }

    /** The player activity was created: its resolution choices are loaded. */
    fun onActivityCreated() {
        loadResolutionOptions()
    }

    /** After the user chose to keep playing on mobile data. */
    fun resetPlayState() {
        playWithPosition()
    }

    /** A visible player (e.g. in picture-in-picture) keeps getting play states while stopped. */
    fun setPlayerVisible(visible: Boolean) {
        playerVisible.value = visible
    }

    private var rewardUnlocked = false
    private var rewardVideoUnlocked = false
    private var rewardShowing = false
    private var rewardVideoShowing = false

    fun setRewardUnlocked(unlocked: Boolean) {
        rewardUnlocked = unlocked
    }

    fun setRewardVideoUnlocked(unlocked: Boolean) {
        rewardVideoUnlocked = unlocked
    }

    fun setRewardShowing(showing: Boolean) {
        rewardShowing = showing
    }

    fun setRewardVideoShowing(showing: Boolean) {
        rewardVideoShowing = showing
    }
    // endregion

    private fun postPlayState(info: PlayStateInfo) {
        // postValue delivers on the main thread, and several posts made before it runs may reach
        // observers only as the last one.
        _playStateLiveData.postValue(info)
    }

    // region WakeLock 管理
    /**
     * 获取唤醒锁
     * 防止设备在播放过程中进入休眠状态
     */
    private fun acquireWakeLock() {
        // Returns early when a lock already exists or the PowerManager can't be obtained. The lock
        // is tagged with the package name plus "-VideoPlayer" and acquired without a timeout, so
        // it stays held until releaseWakeLock.
        if (wakeLock != null) return
        val pm = getApplication<Application>().getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return
        wakeLock =
            pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "${getApplication<Application>().packageName}-VideoPlayer")
                ?.also {
                    if (!it.isHeld) {
                        it.acquire()
                    }
                }
    }
    
    /**
     * Releases only a held lock, then drops the reference so the next acquireWakeLock builds a new
     * one.
     */
    private fun releaseWakeLock() {
        wakeLock?.run {
            if (isHeld) {
                release()
            }
        }
        wakeLock = null
    }
    // endregion
    // region 播放状态处理
    /**
     * 更新播放进度LiveData
     * 
     * 在播放状态为PLAYING时，更新进度LiveData。
     * 
     * @param stateInfo 播放状态信息
     */
    private fun updatePlayProgress(stateInfo: PlayStateInfo) {
        // skuId is always null. Example: a PLAYING state with playerRate 42000 and playerDuration
        // 120000 posts VideoPlayProgress(pid, null, 42000, 120000); a PAUSED state posts nothing,
        // so the last PLAYING values remain.
        val pid = stateInfo.media?.playId
        val skuId: String? = null
        val playState = stateInfo.state
        val playerRate = stateInfo.playerRate
        val playerDuration = stateInfo.playerDuration
        
        if (playState == State.PLAYING && playerRate != null && playerDuration != null) {
            _playProgressLiveData.postValue(VideoPlayProgress(pid, skuId, playerRate, playerDuration))
        }
    }
    
    /**
     * 更新唤醒锁
     * 
     * 根据播放状态决定是否获取或释放唤醒锁。
     * 
     * @param stateInfo 播放状态信息
     */
    private fun updateWakeLock(stateInfo: PlayStateInfo) {
        // Any state in activeStates keeps or takes the lock; every other state releases it.
        if (stateInfo.state in PlayerStateSets.INSTANCE.activeStates) {
            acquireWakeLock()
        } else {
            releaseWakeLock()
        }
    }
    // endregion
    
    // region 生命周期处理
    /**
     * 处理生命周期事件
     * 
     * @param event 生命周期事件
     */
    private fun onLifecycleEvent(event: Lifecycle.Event) {
        // On ON_DESTROY the lock is released and release() removes this observer and detaches the
        // core; other events are only logged.
        d("current state $event")
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                releaseWakeLock()
                release()
            }
            else -> {
                d("do not handle life state $event")
            }
        }
    }
    // endregion
    // region 播放状态处理
    /**
     * 处理播放状态
     * 
     * 根据播放状态信息，处理清晰度切换结果、唤醒锁、播放状态与播放进度。
     * 
     * @param stateInfo 播放状态信息
     */
    private fun handlePlayState(stateInfo: PlayStateInfo) {
        // Steps run in this order: the pending quality switch is settled first, even for states
        // the visibility gate then drops; then come the gate, the reset-key filter, and last the
        // wake lock, state post and progress post.
        val from = if (fullScreenState.value == true) "detail_unfull" else "detail_full"
        if (qualitySwitching) {
            if (stateInfo.state == State.PLAYING) {
                qualitySwitching = false
                switchResult.postValue(true)
                EventTraceReporter.logActionWithScope("switch_quality_suc", "", "", from) {
                    val resolution = selectedResolutionLiveData.value?.data
                    "quality" to resolution
                    "resource_is_ytb" to false
                }
            } else if (stateInfo.state == State.FAILED) {
                qualitySwitching = false
                switchResult.postValue(false)
                EventTraceReporter.logActionWithScope("switch_quality_failed", "", "", from) {
                    val resolution = selectedResolutionLiveData.value?.data
                    "quality" to resolution
                    "resource_is_ytb" to false
                }
            }
        }
        
        d("state $stateInfo")
        // Without a lifecycleOwner this is false. A dropped state still releases the wake lock
        // unless it is an active state.
        val isActive = lifecycleOwner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) ?: false
        if (!isActive && playerVisible.value != true) {
            d("do not handle state")
            if (stateInfo.state !in PlayerStateSets.INSTANCE.activeStates) releaseWakeLock()
            return
        }
        // States whose youtubeVideoId equals the key stored by resetPlayback are dropped, so that
        // media's stop and seek do not reach observers. Any PLAYING state clears the key first
        // and then passes.
        if (stateInfo.state == State.PLAYING) {
            currentMediaKey = null
        }
        if (stateInfo.media?.youtubeVideoId == currentMediaKey && !currentMediaKey.isNullOrEmpty()) {
            d("正在切换视频")
            return
        }
        updateWakeLock(stateInfo)
        postPlayState(stateInfo)
        updatePlayProgress(stateInfo)

    }
    // endregion
    // region 列表状态处理
    /**
     * 处理列表状态
     * 
     * 根据列表状态信息，处理列表状态变化。
     * 
     * @param listStateInfo 列表状态信息
     */
    private fun handleListState(listStateInfo: ListStateInfo) {
        // Same visibility gate as handlePlayState, but list states don't touch the wake lock.
        d("list state $listStateInfo")
        val isActive = lifecycleOwner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) ?: false
        if (!isActive && playerVisible.value != true) {
            d("do not handle list state")
            return
        }
        _listStateLiveData.postValue(listStateInfo)
    }
    // endregion

    val listStateLiveDataValue: LiveData<ListStateInfo> get() = _listStateLiveData

    fun setCurrentFile(file: CloudFile) {
        currentFile = file
    }

    fun setFileList(list: ArrayList<CloudFile>?) {
        fileList = list
    }


    /**
     * 不执行任何操作
     */
    fun setOptionFlag(enabled: Boolean) {
    }


    fun setFullScreen(fullscreen: Boolean) {
        fullScreenState.value = fullscreen
    }

    // region 播放控制
    /**
     * 切换到指定媒体播放（只负责切换播放core与timer）
     * @param media 要播放的媒体
     */
    fun playMedia(media: Media) {
        // The timer starts even when playCore is null and nothing plays.
        playTimer.start()
        playCore?.switchMedia(media)
    }

    val statsRecorder: VideoStatsCollector
        get() = statsRecorderLazy.value

    // endregion
    // region 生命周期管理

    /**
     * 上报播放时长
     */
    fun reportPlayDuration() {
        // Uses integer division by 1000, so a total of 999 gives 0 and sends no event, while 1500
        // gives 1; the total is read again for the value that is logged.
        if (playTimer.getTotalTime() / 1000 > 0) {
            EventTraceReporter.logActionWithScope("play_time") {
                "duration" to (playTimer.getTotalTime() / 1000)
                "url" to surl
                "type" to fromName
                "category" to channelName
            }
        }
    }

    /**
     * The timer stops before the core, so the time the stop takes is not counted.
     */
    fun stopPlayback() {
        playTimer.stop()
        playCore?.stopPlayer()
    }

    fun stopTimer() {
        playTimer.stop()
    }

    fun postVideoMedia(videoMedia: VideoMedia) {
        _videoMediaLiveData.postValue(videoMedia)
    }

    /**
     * 设置 PlayView 到指定的容器中
     * @param newParentView 目标容器 ViewGroup
     * @return 设置后的 PlayView，如果已在该容器中则返回 null
     */
    fun attachPlayView(newParentView: ViewGroup): View? {
        // Returns null also when there is no core or no view. Otherwise the view is taken out of
        // its old parent and given MATCH_PARENT sizes but not added to newParentView; the caller
        // adds the returned view.
        d("pla getPlayView - playCore: $playCore , vm: $this")
        val playView = playCore?.getPlayView()
        if (playView != null) {
            val originalParent = playView.parent
            val indexOfChild = newParentView.indexOfChild(playView)
            d("setPlayView get index view $indexOfChild")
            if (indexOfChild >= 0) return null
            if (originalParent is ViewGroup) {
                originalParent.removeView(playView)
            }
            val layoutParams = playView.layoutParams?.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
            } ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            playView.layoutParams = layoutParams
        }
        return playView
    }
    override fun isLoading(): LiveData<Boolean> {
        return controlsVisibleLiveData
    }
    // endregion
    // region 分辨率管理
    /**
     * 加载可用分辨率列表
     * 
     * 构建分辨率列表，并根据当前分辨率设置默认选中项。
     */
    fun loadResolutionOptions() {
        // Each entry is selected when its height equals DeviceUtil.currentResolutionHeight().
        // Example: 720 selects the 720p entry, which becomes selectedResolution; a height of 540
        // matches none, so the previous selection stays. Both values use setValue, so this runs on
        // the main thread.
        val context = BaseShellApplication.getContext()
        val currentHeight = DeviceUtil.currentResolutionHeight()
        val list = listOf(
            ResolutionData(
                context.getString(R.string.resolution_360p_text),
                VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P,
                (currentHeight == 360L)
            ),
            ResolutionData(
                context.getString(R.string.resolution_480p_text),
                VideoPlayerConstants.VideoPlayResolution.RESOLUTION_480P,
                (currentHeight == 480L)
            ),
            ResolutionData(
                context.getString(R.string.resolution_720p_text),
                VideoPlayerConstants.VideoPlayResolution.RESOLUTION_720P,
                (currentHeight == 720L)
            ),
            ResolutionData(
                context.getString(R.string.resolution_1080p_text),
                VideoPlayerConstants.VideoPlayResolution.RESOLUTION_1080P,
                (currentHeight == 1080L)
            )
        )
        val selected = list.filter { it.isSelected }
        if (selected.isNotEmpty()) selectedResolution.value = selected[0]
        resolutionList.value = list
    }

    /**
     * 处理分辨率选择变化
     * 
     * 当用户选择不同的分辨率时，更新选中状态并标记为切换中。
     * 
     * @param resolution 选择的分辨率
     * @return 始终返回 false
     */
    override fun isPlayable(resolution: ResolutionData): Boolean {
        // isSelected is changed in place on the list already held by resolutionList, and no new
        // value is set, so its observers are not told; selectedResolution is posted and the switch
        // settles in handlePlayState.
        qualitySwitching = true
        selectedResolution.postValue(resolution)
        resolutionList.value?.forEach {item->
            item.isSelected = item.name == resolution.name
        }
        return false
    }

    /**
     * Returns false only when the release string is in the first list and the model is in the
     * second. Example: release "6.0" on a listed model gives false, and release "7.0" on any model
     * gives true.
     */
    fun isDeviceBlacklisted(): Boolean {
        val androidVersion = Build.VERSION.RELEASE
        val model = Build.MODEL
        d("current version $androidVersion model $model")
        val shouldClosePlayPreview = arrayListOf("5.1", "6.0", "5.1.1", "6.0.1")
        val brandAndList = arrayListOf(
            "OPPO R9s", "vivo X7", "OPPO R9sk",
            "OPPO A57", "OPPO R9s Plus", "OPPO R9 Plusm A", "vivo X7Plus",
            "vivo Y66", "OPPO R9m", "vivo X6S A", "vivo Y67", "OPPO R9st",
            "OPPO A57t", "OPPO A59s", "vivo Y67A",
            "HUAWEI MLA-AL10"
        )
        return !shouldClosePlayPreview.contains(androidVersion) || !brandAndList.contains(model)
    }
    /**
     * 直接播放指定media（任意全屏/小屏）
     * 如果已有播放器在播放，可以不传media来恢复播放
     * @param startPosition 起始播放位置，可为空
     */
    fun playWithPosition(media: Media? = null, startPosition: Long? = null) {
        // With a media it starts that media at startPosition. Without one, a PLAYING or PAUSED
        // core is resumed, and otherwise the media of the last posted play state is restarted;
        // when there is none, nothing starts and the timer is left alone.
        if (media != null) {
            playTimer.start()
            playCore?.start(media, seekPosition = startPosition)
        } else {
            val currentState = playCore?.getPlayStateInfo()?.state
            if (currentState == State.PLAYING || currentState == State.PAUSED) {
                resumePlayback()
            } else {
                // 其他状态走正常start流程（再次切换media）
                val m = playStateLiveData.value?.media
                if (m != null) {
                    playTimer.start()
                    playCore?.start(m, seekPosition = startPosition)
                }
            }
        }
    }

    override fun setLooping(looping: Boolean) {
        seeking = looping
    }

    override fun getPlayRate(): SpeedUpRate? {
        return _speedUpRate.value
    }

    /**
     * The rate is posted only when the core accepts it; with no core the result is false.
     */
    override fun setPlayRate(rate: SpeedUpRate): Boolean {
        return if (playCore?.setPlayRate(rate.speedRateValue()) == true) {
            _speedUpRate.postValue(rate)
            true
        } else {
            false
        }
    }

    override fun getCurrentItem(): ResolutionData? {
        return selectedResolutionLiveData.value
    }

    /**
     * 切换播放状态
     * 
     * 如果当前正在播放，则暂停；如果已暂停，则恢复播放；否则重新开始播放当前媒体。
     */
    fun togglePlayback() {
        // Unlike playWithPosition, the fallback branch starts the last posted media with no seek
        // position.
        val currentSate = playCore?.getPlayStateInfo()?.state
        d("currentSate $currentSate")
        if (currentSate == State.PLAYING) {
            pausePlayback()
        } else if (currentSate == State.PAUSED) {
            resumePlayback()
        } else {
            val m = playStateLiveData.value?.media
            if (m != null) {
                playTimer.start()
                playCore?.start(m)
            }
        }
    }

    override fun getPlaylist(): List<ResolutionData>? {
        // Returns a new list, but its items are the same objects, so the isSelected changes made
        // by isPlayable show in it.
        return resolutionListLiveData.value?.toMutableList()
    }

    fun setPlayerPaused(paused: Boolean) {
        // Passes the inverse: paused true turns network-check skipping off.
        playCore?.setSkipNetworkCheck(!paused)
    }

    fun resetPlayback() {
        // The key is stored before stopping, so this media's stop and seek states are filtered out
        // in handlePlayState. The timer is stopped, its duration reported and then reset. If no
        // progress was ever posted, the method returns before zeroing progress and the play
        // state's playerRate, and that playerRate is changed on the existing PlayStateInfo object,
        // which is then set again.
        currentMediaKey = playStateLiveData.value?.media?.youtubeVideoId
        playCore?.stopPlayer()
        playCore?.seek(0)
        loadResolutionOptions()
        stopTimer()
        reportPlayDuration()
        startTimer()
        _retryCount.value = (_retryCount.value ?: 0).plus(1)
        val progress = _playProgressLiveData.value ?: return
        _playProgressLiveData.value = progress.copy(progress = 0)
        _playStateLiveData.value = _playStateLiveData.value?.apply { playerRate = 0L }
    }

    fun reportPlayRecord() {
        sendPlayRecord()
    }

    fun pausePlayback() {
        playTimer.pause()
        playCore?.pause()
    }
    fun sendPlayRecord() {
        // Returns without a record when there is no core, the media path is null or empty, or fsId
        // is null. The record is added with a trace id from the timer, then reported with
        // reportType 1 and the last posted duration, or 0.
        val media = playCore?.getCurrentMedia() ?: return
        if (media.path.isNullOrEmpty()) return
        val vid = media.fsId ?: return
        val accessToken = Account.accessToken
        val token = accessToken.ifEmpty { "" }
        val secretKey = Account.secretKey
        val secret = secretKey.ifEmpty { "" }
        val recordManager = getApplication<Application>().findManager(IRecord::class.java)
        recordManager?.addRecord(
            playTimer.buildTraceId(vid.toString()),
            ukey,
            vid.toString(),
            endTime.toString(),
            surl,
            CommonParameters(token, secret)
        )
        // 准备请求数据
        val detail = RecordReport.Detail(
            fsIds = listOf(vid),
            playedTime = endTime,
            duration = playStateLiveData.value?.playerDuration ?: 0L
        )
        val request = RecordReport(
            reportType = 1,
            detail = detail
        )
        val appContext = BaseShellApplication.getContext()
        val reportManager = appContext.findManager(IRecord::class.java)
        reportManager?.reportRecord(
            request,
            CommonParameters(token, secret)
        )
    }

    /**
     * Clears the seek position and the file selection together.
     */
    fun resetSeek() {
        seekPosition.value = 0
        currentFile = CloudFile("/")
        fileList = null
    }

    fun startTimer() {
        // Only resets the tracker; it starts again in playMedia, playWithPosition or
        // togglePlayback.
        playTimer.reset()
    }

    fun resumePlayback() {
        playTimer.resume()
        playCore?.resume()
    }

    fun seekTo2(second: Long) {
        d("second $second")
        // Forwards the position to the core unchanged; the overridden seekTo only stores it in
        // _progress.
        playCore?.seek(second)
    }

    fun setSeekProgress(seekTime: Int) {
        seekPosition.value = seekTime
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    fun setPendingResume(ifResume: Boolean) {
        pendingResume = ifResume
    }

    /**
     * 释放资源
     */
    fun release() {
        // The observer is removed first. Duration and record are sent while playCore is still set,
        // because sendPlayRecord reads the current media from it; only then is the core detached
        // and cleared.
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        lifecycleOwner = null
        playCore?.stopPlayer()
        playTimer.stop()
        reportPlayDuration()
        sendPlayRecord()
        serviceConnection?.let { connection ->
            Player().detach(
                getApplication(),
                connection,
                playCore,
                playStateObserver,
                listStateObserver,
                videoInfoObserver
            )
        }
        playCore = null
        d("pla playCore =>>>>> null")
    }

    fun setPlaySource(
        ukey: String,
        surl: String,
        fromName: String,
        channelName: String,
        fromId: Long,
        fromType: Int
    ) {
        this.ukey = ukey
        this.surl = surl
        this.fromName = fromName
        this.channelName = channelName
        this.fromId = fromId
        this.fromType = fromType
    }

    /**
     * 初始化播放器
     *
     * 创建播放器实例，注册各种观察者，并设置播放器状态。
     *
     * @param lifecycleOwner 当前生命周期所有者
     * @param initResult 播放器初始化结果回调
     */
    fun initPlayer(lifecycleOwner: LifecycleOwner, initResult: (Boolean) -> Unit) {
        // Only the first call connects. While a core exists, a later call answers true at once
        // without registering the new owner. A null core in the callback gives initResult(false).
        // The lifecycle observer is added at once, before the core arrives.
        if (playCore == null) {
            val playerManager = Player()
            serviceConnection = playerManager.connect(
                getApplication(),
                Player.PlayerType.VIDEO, statsRecorder, playStateObserver, videoInfoObserver,
                listStateObserver
            ) {
                d("pla initPlayer -> playCore: $it , vm: $this")
                setPlayCore(it)
                initResult.invoke(it != null)
                d("pla initResult.invoke(it != null) -> $it, ${it != null}")
            }
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
            this.lifecycleOwner = lifecycleOwner
        } else {
            initResult.invoke(true)
            d("pla initResult.invoke(true) -> true")
        }
    }

    fun postPlayStateValue(show: Boolean) {
        // Uses postValue, so it can be called off the main thread, unlike setPlayerVisible.
        playerVisible.postValue(show)
    }

    fun setControlsVisible(visible: Boolean) {
        controlVisible.value = visible
    }

    fun setPlayCore(core: PlayCore?) {
        playCore = core
    }

    fun setEndTime(endTime: Long) {
        this.endTime = endTime
    }

    fun setFullscreenLocked(locked: Boolean) {
        fullscreenLocked = locked
    }

    override fun seekTo(position: Long) {
        // Records the requested position only; the core is not moved.
        _progress.value = position
    }

}
