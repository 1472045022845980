/*
 * Drives playback of a video in a WebView-based player and turns the player's callbacks into
 * LiveData and a SharedFlow for the UI. bindPlayer must run first. It creates the WebPlayer,
 * starts it with three callbacks for play state, video info and list state, and watches the
 * lifecycle, where ON_DESTROY releases everything. Play-state callbacks drive the wake lock, the
 * published state and the progress; video-info callbacks rebuild the quality list, the selected
 * quality and the speed. A quality the user asks for is kept pending until the player reports its
 * next quality, which decides the prompt and the trace event, and release sends the watch record
 * built from the values given to the setters.
 */
package com.cyviren.compass.embedded.player.viewmodel

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.findManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.international.webplayer.core.player.PlayerConstants
import com.torsavio.united.international.webplayer.core.player.toSpeedValue
import com.torsavio.united.record.domain.IRecord
import com.torsavio.united.record.model.DurationTracker
import com.torsavio.united.record.model.RecordReport
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.asLiveData
import com.cyviren.compass.embedded.player.IPlayerSupporter
import com.cyviren.compass.embedded.player.WebPlayer
import com.cyviren.compass.embedded.player.core.ListStateInfo
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.core.VideoInfo
import com.cyviren.compass.embedded.player.core.wakelock.getWakeLockStates
import com.cyviren.compass.embedded.player.media.Media
import com.cyviren.compass.embedded.player.model.ResolutionData
import com.cyviren.compass.embedded.player.banner.buildResolutionItem as getDefaultResolutionData
import com.cyviren.compass.embedded.player.ui.view.speedRateFromValue
import com.cyviren.compass.embedded.player.ui.view.speedRateValue
import com.cyviren.compass.preview.video.VideoPlayerConstants.SpeedUpRate
import com.cyviren.compass.preview.video.stats.VideoStatsCollector
import com.cyviren.compass.statistics.clickEventTrace
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for WebView-backed video playback.
 */
@Tag("WebViewVideoPlayerViewModel")
class WebViewVideoPlayerViewModel(application: Application) : BaseViewModel(application), IPlayerSupporter {

    private companion object {
        /**
         * Parameter key under which the quality name is attached to the switch-quality trace
         * events.
         */
        const val ARG_QUALITY = "quality"

        /**
         * Compared with Build.VERSION.RELEASE by exact string match, so "6.0" and "6.0.1" need
         * separate entries.
         */
        val SOFT_DECODE_ANDROID: List<String> = arrayListOf("5.1", "6.0", "5.1.1", "6.0.1")

        /**
         * Model names compared exactly, case included, with Build.MODEL in needsSoftwarePlayback.
         */
        val SOFT_DECODE_DEVICES: List<String> =
            arrayListOf(
                "OPPO R9s",
                "vivo X7",
                "OPPO R9sk",
                "OPPO A57",
                "OPPO R9s Plus",
                "OPPO R9 Plusm A",
                "vivo X7Plus",
                "vivo Y66",
                "OPPO R9m",
                "vivo X6S A",
                "vivo Y67",
                "OPPO R9st",
                "OPPO A57t",
                "OPPO A59s",
                "vivo Y67A",
                "HUAWEI MLA-AL10"
            )
    }

    /**
     * Runs for each new raw value of mutableResolution; it picks the prompt and then copies the
     * value into the mediator. The first non-null value only sets firstResolutionSet and returns,
     * so it never reaches resolutionLiveData. When a user-requested quality is pending, the new
     * value is judged against it; otherwise it is checked for a downgrade against the previous
     * value.
     */
    private fun onResolutionChanged(
        resolutionLiveData: MediatorLiveData<ResolutionData>,
        application: Application,
        resolution: ResolutionData?
    ) {
        // A null value is dropped without touching the flag, the prompt or the mediator.
        if (resolution == null) return

        // Fallback for the previous value while the mediator is still empty, as it is right after
        // the first value was taken silently.
        val resolutionDetail = resolutionLiveData.value ?: getDefaultResolutionData(true)

        // The initial value is only recorded, no prompt is shown for it
        if (!firstResolutionSet) {
            firstResolutionSet = true
            return
        }

        // Compares the two qualities by enum ordering and prompts only when the earlier one is
        // greater; the casts throw ClassCastException if data is not a PlaybackQuality.
        val degradePrompt: (ResolutionData, ResolutionData) -> Unit =
            { beforeResolution: ResolutionData, afterResolution: ResolutionData ->
                val beforeQuality = beforeResolution.data as PlayerConstants.PlaybackQuality
                val afterQuality = afterResolution.data as PlayerConstants.PlaybackQuality
                val isDegrade = beforeQuality > afterQuality
                d("isDegrade:$isDegrade, after:$beforeQuality, and before:$afterQuality")
                if (isDegrade) {
                    // The prompt text is a string resource formatted with the name of the incoming
                    // resolution.
                    showPromptView(application.getString(2132283203, resolution.name))
                }
            }

        // A non-null value here is the quality requested through isPlayable that the player has
        // not yet confirmed.
        val selectedResolution = getCurrentResolution()
        if (selectedResolution != null) {
            // Clears any shown prompt first; the flow has no buffer, so the event is dropped when
            // nothing is collecting.
            viewModelScope.launch {
                mutableEvents.emit(PromptEvent.Clear)
            }

            // Success means the player reports exactly the requested quality. For example,
            // requesting HD720 and getting LARGE runs the downgrade check and the failure event,
            // while getting HD720 shows the success prompt.
            val isSuc = resolution.data == selectedResolution.data
            if (!isSuc){
                degradePrompt(selectedResolution, resolution)
            } else {
                showPromptView(application.getString(2132281897, resolution.name))
            }

            // Clears the pending request so later changes from the player take the plain downgrade
            // path.
            setCurrentResolution(null)

            if (isSuc){
                // Both trace events carry the quality name and set the resource flag to true.
                clickEventTrace("switch_quality_suc", "", "", "detail_full") {
                    to(ARG_QUALITY, resolution.name)
                    to("resource_is_ytb", true)
                }
            } else {
                clickEventTrace("switch_quality_failed", "", "", "detail_full") {
                    to(ARG_QUALITY, resolution.name)
                    to("resource_is_ytb", true)
                }
            }
        } else {
            // With no pending request, a change started by the player is compared with the last
            // stored quality.
            degradePrompt(resolutionDetail, resolution)
        }

        // Reached only after the first value, so observers of getResolution see every later
        // change.
        resolutionLiveData.value = resolution
    }

    /**
     * Measures watch time. It is started, paused, resumed and stopped by the control methods, and
     * reportPlayRecord builds its trace id from it.
     */
    @get:JvmName("getRecordTrackerValue") val recordTracker = DurationTracker()
    /**
     * Holds the last second passed to seekTo; it is only exposed through getPlaybackPosition, and
     * seekToSecond is what moves the player.
     */
    private val playbackPosition = MutableLiveData<Long>(0)
    /**
     * Current speed as reported by the player; setPlayRate only asks the player and leaves this to
     * the video-info callback.
     */
    @get:JvmName("getPlaySpeedValue") val playSpeed = MutableLiveData<SpeedUpRate>(SpeedUpRate.NORMAL)
    /**
     * Raw resolution input seeded with the default item, which the mediator's first callback takes
     * as the silent initial value.
     */
    private val mutableResolution = MutableLiveData<ResolutionData>(
        getDefaultResolutionData(true)
    )
    /**
     * Each raw value passes through onResolutionChanged; the mediator itself is the object
     * returned by getResolution.
     */
    private val resolution: LiveData<ResolutionData> = MediatorLiveData<ResolutionData>().also { resultLiveData ->
        resultLiveData.addSource(mutableResolution) { onResolutionChanged(resultLiveData, application, it) }
        resultLiveData.asLiveData()
    }

    /**
     * Prompt events with no replay, so a collector only gets events emitted after it subscribes.
     */
    private val mutableEvents = MutableSharedFlow<PromptEvent>()
    private val events = mutableEvents.asSharedFlow()

    private val mutableResolutionList = MutableLiveData<List<ResolutionData>>()
    private val resolutionList: LiveData<List<ResolutionData>> = mutableResolutionList

    private var cloudFiles: ArrayList<CloudFile>? = null

    /**
     * Set by bindPlayer and cleared by release; its lifecycle state gates the play-state and
     * list-state callbacks.
     */
    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * Null before bindPlayer and after release; every player call uses ?., so such calls do
     * nothing then.
     */
    private var webPlayer: WebPlayer? = null

    /**
     * Quality requested by the user and not yet confirmed by the player; cleared by
     * onResolutionChanged after judging the result.
     */
    private var currentResolution: ResolutionData? = null

    private var keepPlaying: Boolean = false

    /**
     * Non-null only while a lock was created by acquireWakeLock and not yet released.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Forwards events of the bound lifecycle; only ON_DESTROY is acted on.
     */
    private val lifecycleObserver = GenericLifecycleObserver { source, event ->
        onLifecycleEvent(source, event)
    }

    private var preloaded = false

    private var progressSynced = false

    /**
     * startTime, startOffset and recordDuration are set only through their setters and read only
     * by reportPlayRecord.
     */
    private var startTime = 0L
    private var startOffset = 0L
    private var recordDuration = 0L

    private var autoPlay = false

    /**
     * False until onResolutionChanged sees its first value; setFirstResolutionSet(false) makes the
     * next value be taken silently again.
     */
    private var firstResolutionSet = false

    private var playbackStarted = false

    /**
     * Id of the video being reset; while set, callbacks for the same id are skipped until a
     * PLAYING state clears it.
     */
    private var currentMediaId: String? = null

    private var fileKey: String = ""
    private var shareUrl: String = ""

    /**
     * Makes openMedia apply a start position only once for this instance.
     */
    private var startPositionApplied = false

    /**
     * Created on first access, at the latest in bindPlayer, where it is handed to the player.
     */
    val statsRecorder: VideoStatsCollector by lazy { VideoStatsCollector(false) }
    private val playOnResume = MutableLiveData<Boolean>()
    private val autoPlayEnabled = MutableLiveData<Boolean>()

    /**
     * Emits from a coroutine so callers need not suspend.
     */
    private fun showPromptView(message: String) {
        viewModelScope.launch {
            mutableEvents.emit(PromptEvent.ResolutionPrompt(message))
        }
    }

    val listState: LiveData<ListStateInfo>
        get() = listStateLiveData

    fun getAutoPlayEnabled(): MutableLiveData<Boolean> {
        return autoPlayEnabled
    }

    fun getPlayOnResume(): MutableLiveData<Boolean> {
        return playOnResume
    }

    /**
     * Starts as true, changes only through setPlayingState and is exposed by isLoading.
     */
    private val playingState = MutableLiveData<Boolean>(true)

    /**
     * When the bound owner is below STARTED and no degrade was posted, the state is dropped, but
     * the wake lock is still released if the new state is not one that needs it. A null owner
     * counts as not started.
     */
    private val playStateObserver: (PlayStateInfo) -> Unit = {
        // Only react while the owner is at least started, unless handling is forced
        val isResume = lifecycleOwner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) ?: false
        if (!isResume && degradeEvent.value != true) {
            d("do not handle state")
            if (!getWakeLockStates().contains(it.state)) releaseWakeLock()
        } else {
            handlePlayState(it)
        }
    }

    fun getIndex(): LiveData<Int> = index

    fun getProgress(): LiveData<VideoPlayProgress> {
        return progressLiveData
    }

    fun getPlayState(): LiveData<PlayStateInfo> {
        return playStateLiveData
    }

    /**
     * Returns the player's view ready to be added to newParentView, or null when there is no
     * player or the view is already a child of newParentView. The view is removed from any other
     * parent first, because a view can have only one parent; the caller must add it.
     */
    fun attachPlayView(newParentView: ViewGroup): View? {
        d("pla getPlayView - playCore: $webPlayer , vm: $this")
        val playView = webPlayer?.playCore?.getPlayView() ?: return null
        // Move the play view from its old parent into the new one, filling it
        val playContainer = playView.parent
        val index = newParentView.indexOfChild(playView)
        d("setPlayView get index view $index")
        if (index >= 0) {
            return null
        }

        if (playContainer is ViewGroup) {
            playContainer.removeView(playView)
        }
        // Reuses the existing layout params with both sizes set to MATCH_PARENT, or creates new
        // ones when the view has none.
        playView.layoutParams = playView.layoutParams?.apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        } ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return playView
    }

    /**
     * Only records the position for observers; the player is not moved.
     */
    override fun seekTo(second: Long) {
        playbackPosition.value = second
    }

    fun getPlaybackPosition(): LiveData<Long> {
        return playbackPosition
    }

    fun isKeepPlaying(): Boolean {
        return keepPlaying
    }

    fun getEvents(): SharedFlow<PromptEvent> {
        return events
    }

    fun getResolutionList(): LiveData<List<ResolutionData>> {
        return resolutionList
    }

    fun getResolution(): LiveData<ResolutionData> {
        return resolution
    }

    fun getCloudFiles(): ArrayList<CloudFile>? {
        return cloudFiles
    }

    fun isPlaybackStarted(): Boolean {
        return playbackStarted
    }

    fun isAutoPlay(): Boolean {
        return autoPlay
    }

    fun getPlaySpeed(): MutableLiveData<SpeedUpRate> {
        return playSpeed
    }

    fun getCurrentResolution(): ResolutionData? {
        return currentResolution
    }

    fun getRecordTracker(): DurationTracker {
        return recordTracker
    }

    /**
     * A PLAYING state clears currentMediaId first, so it always passes. Any other state for the
     * same non-empty id that resetPlayback stored is skipped, for example a stop callback for the
     * video just reset. Passing states update the wake lock, the published state and the progress,
     * in that order.
     */
    private fun handlePlayState(playStateInfo: PlayStateInfo) {
        val media = playStateInfo.media
        val id = media?.youtubeVideoId
        if (playStateInfo.state == State.PLAYING) {
            currentMediaId = null
        }
        if (id == currentMediaId && !currentMediaId.isNullOrEmpty()){
            d("正在切换视频")
        } else {
            updateWakeLock(playStateInfo)
            postPlayState(playStateInfo)
            postProgress(playStateInfo)
        }
    }

    /**
     * The reported qualities are reversed and filtered to supportedQualities. Each kept entry is
     * selected when it equals curQuality, and a selected entry whose data differs from the current
     * resolution is posted as the new raw resolution. The speed is synced too when the report has
     * one.
     */
    private fun updateResolutions(videoInfo: VideoInfo) {
        val application = BaseShellApplication.getContext()
        val resolutions = mutableListOf<ResolutionData>()
        videoInfo.qualityInfo?.reversed()?.forEach {
            if (it in supportedQualities) {
                val resolutionItem = createResolutionItem(
                    it,
                    application,
                    videoInfo.curQuality
                )

                if (resolutionItem.isSelected) {
                    if (resolution.value?.data != resolutionItem.data) {
                        // postValue, so onResolutionChanged runs later on the main thread, after
                        // the list below is set.
                        mutableResolution.postValue(resolutionItem)
                    }
                }
                resolutions += resolutionItem
            }
        }
        // setValue, so this callback must arrive on the main thread; the list is empty when no
        // reported quality is supported.
        mutableResolutionList.value = resolutions

        videoInfo.curSpeed?.let {
            // Converts the player's raw speed to the rate enum and posts only on change.
            val newSpeedRate = speedRateFromValue(toSpeedValue(it))
            if (playSpeed.value != newSpeedRate) {
                playSpeed.postValue(newSpeedRate)
            }
        }
    }

    private fun postPlayState(playStateInfo: PlayStateInfo) {
        playStateLiveData.postValue(playStateInfo)
    }

    /**
     * Publishes only in the PLAYING state and only when both rate and duration are known, using
     * playerRate as the progress. Other states keep the last progress.
     */
    private fun postProgress(playStateInfo: PlayStateInfo) {
        val media = playStateInfo.media
        val pid = media?.getAlternateUrl()
        val skuId = media?.getBackupUrl()
        val state = playStateInfo.state
        val playerRate = playStateInfo.playerRate
        val playerDuration = playStateInfo.playerDuration
        if (state == State.PLAYING) {
            if (playerRate != null && playerDuration != null) {
                progressLiveData.postValue(
                    VideoPlayProgress(
                        pid,
                        skuId,
                        playerRate,
                        playerDuration
                    )
                )
            }
        }
    }

    /**
     * Marks the reported quality as selected in a copy of the list. Nothing happens without a
     * current quality, without a list, or when the quality is not in the list; otherwise the new
     * selection and the list are posted together.
     */
    private fun updateCurrentResolution(videoInfo: VideoInfo) {
        val newResolution = videoInfo.curQuality ?: return
        val rs: List<ResolutionData> = resolutionList.value ?: return

        val newRs = rs.map {
            it.copy(isSelected = it.data == newResolution)
        }
        val newResolutionItem = newRs.find { it.isSelected }

        if (newResolutionItem != null) {
            mutableResolution.postValue(newResolutionItem)
            mutableResolutionList.postValue(newRs)
        }
    }

    /**
     * Type 0 carries the full quality list, 1 only the current quality and 2 only the speed; any
     * other type is ignored.
     */
    private val videoInfoObserver: (VideoInfo) -> Unit = {
        when (it.type) {
            0 -> {
                updateResolutions(it)
            }

            1 -> {
                updateCurrentResolution(it)
            }

            2 -> {
                val curSpeed = it.curSpeed
                if (curSpeed != null) {
                    playSpeed.postValue(speedRateFromValue(toSpeedValue(curSpeed)))
                }
            }
        }
    }

    /**
     * ON_DESTROY releases the wake lock, then calls release, which also removes this observer.
     */
    private fun onLifecycleEvent(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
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

    /**
     * Keeps the lock held exactly while the reported state is listed by getWakeLockStates; a
     * repeated acquire or release is a no-op.
     */
    private fun updateWakeLock(playStateInfo: PlayStateInfo) {
        if (getWakeLockStates().contains(playStateInfo.state)) {
            acquireWakeLock()
        } else {
            releaseWakeLock()
        }
    }

    private val playStateLiveData = MutableLiveData<PlayStateInfo>()
    private val listStateLiveData = MutableLiveData<ListStateInfo>()
    private val indexLiveData = MutableLiveData<Int>(0)
    private val index = indexLiveData
    /**
     * Only these qualities are offered; AUTO and DEFAULT reports are filtered out in
     * updateResolutions.
     */
    private val supportedQualities = mutableListOf(
        PlayerConstants.PlaybackQuality.HIGH_RES,
        PlayerConstants.PlaybackQuality.HD1080,
        PlayerConstants.PlaybackQuality.HD720,
        PlayerConstants.PlaybackQuality.LARGE,
        PlayerConstants.PlaybackQuality.MEDIUM,
        PlayerConstants.PlaybackQuality.SMALL,
        PlayerConstants.PlaybackQuality.TINY
    )

    /**
     * Maps a quality to its label and selects it when it equals curQuality. Any quality outside
     * the listed cases becomes an AUTO item, selected when curQuality is AUTO or DEFAULT.
     */
    private fun createResolutionItem(
        quality: PlayerConstants.PlaybackQuality,
        context: Context,
        curQuality: PlayerConstants.PlaybackQuality?
    ): ResolutionData {
        return when (quality) {
            PlayerConstants.PlaybackQuality.HIGH_RES -> {
                ResolutionData(
                    context.getString(R.string.resolution_HR_text),
                    PlayerConstants.PlaybackQuality.HIGH_RES,
                    curQuality == PlayerConstants.PlaybackQuality.HIGH_RES
                )
            }

            PlayerConstants.PlaybackQuality.HD1080 -> {
                ResolutionData(
                    context.getString(R.string.resolution_1080p_text),
                    PlayerConstants.PlaybackQuality.HD1080,
                    curQuality == PlayerConstants.PlaybackQuality.HD1080
                )
            }

            PlayerConstants.PlaybackQuality.HD720 -> {
                ResolutionData(
                    context.getString(R.string.resolution_720p_text),
                    PlayerConstants.PlaybackQuality.HD720,
                    curQuality == PlayerConstants.PlaybackQuality.HD720
                )
            }

            PlayerConstants.PlaybackQuality.LARGE -> {
                ResolutionData(
                    context.getString(R.string.resolution_480p_text),
                    PlayerConstants.PlaybackQuality.LARGE,
                    curQuality == PlayerConstants.PlaybackQuality.LARGE
                )
            }

            PlayerConstants.PlaybackQuality.MEDIUM -> {
                ResolutionData(
                    context.getString(R.string.resolution_360p_text),
                    PlayerConstants.PlaybackQuality.MEDIUM,
                    curQuality == PlayerConstants.PlaybackQuality.MEDIUM
                )
            }

            PlayerConstants.PlaybackQuality.SMALL -> {
                ResolutionData(
                    context.getString(R.string.resolution_240p_text),
                    PlayerConstants.PlaybackQuality.SMALL,
                    curQuality == PlayerConstants.PlaybackQuality.SMALL
                )
            }

            PlayerConstants.PlaybackQuality.TINY -> {
                ResolutionData(
                    context.getString(R.string.resolution_144p_text),
                    PlayerConstants.PlaybackQuality.TINY,
                    curQuality == PlayerConstants.PlaybackQuality.TINY
                )
            }

            else -> {
                ResolutionData(
                    context.getString(R.string.resolution_auto_text),
                    PlayerConstants.PlaybackQuality.AUTO,
                    curQuality == PlayerConstants.PlaybackQuality.AUTO ||
                            curQuality == PlayerConstants.PlaybackQuality.DEFAULT
                )
            }
        }
    }

    /**
     * When true, the play-state and list-state callbacks are handled even while the owner is below
     * STARTED.
     */
    private val degradeEvent = MutableLiveData<Boolean>()

    /**
     * Last published progress; resetPlayback sets its progress to 0.
     */
    private val progressLiveData = MutableLiveData<VideoPlayProgress>()

    /**
     * Must run before any control method. It creates a WebPlayer for the given lifecycle and page,
     * starts it with the stats collector and the three callbacks, and watches the lifecycle for
     * ON_DESTROY. The STARTED check in the callbacks reads lifecycleOwner, not the lifecycle
     * passed here.
     */
    fun bindPlayer(
        lifecycleOwner: LifecycleOwner,
        lifecycle: Lifecycle,
        pageName: String
    ) {
        val application = getApplication<Application>()
        webPlayer = WebPlayer(application, lifecycle, pageName)
        webPlayer?.start(statsRecorder, playStateObserver, videoInfoObserver, listStateObserver)
        lifecycle.addObserver(lifecycleObserver)
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * Returns true unless both the release and the model are listed. For example, release 6.0 on
     * an unlisted model gives true; only a listed model on a listed release gives false.
     */
    fun needsSoftwarePlayback(): Boolean {
        val android = Build.VERSION.RELEASE
        val model = Build.MODEL
        d("current version $android model $model")
        return android !in SOFT_DECODE_ANDROID || model !in SOFT_DECODE_DEVICES
    }

    fun isProgressSynced(): Boolean {
        return progressSynced
    }

    fun isPreloaded(): Boolean {
        return preloaded
    }

    /**
     * Gated like playStateObserver but without wake-lock handling; a dropped list state is not
     * replayed later.
     */
    private val listStateObserver: (ListStateInfo) -> Unit = {
        d("list state $it")
        val isResume = lifecycleOwner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) ?: false
        if (!isResume && degradeEvent.value != true) {
            d("do not handle list state")
        } else {
            listStateLiveData.postValue(it)
        }
    }

    /**
     * Posts an empty list and leaves the selected resolution as it is.
     */
    fun clearResolutions() {
        mutableResolutionList.postValue(emptyList())
    }

    /**
     * Acts on the player's current state. PLAYING pauses through setPlayState, PAUSED resumes
     * through pausePlayback, STOPPED may rewind, and any other state, null included, restarts the
     * media last published in the play state.
     */
    fun togglePlayback() {
        val playState = webPlayer?.playCore?.getPlayStateInfo()?.state

        d("currentSate $playState")

        when (playState) {
            State.PLAYING -> setPlayState(true)

            State.PAUSED -> pausePlayback()

            State.STOPPED -> {
                // Restart from the beginning when playback stopped at the end
                val duration = webPlayer?.playCore?.getPlayStateInfo()?.playerDuration?.toInt()
                val rate = webPlayer?.playCore?.getPlayStateInfo()?.playerRate?.toInt()
                // Duration and rate are truncated to Int and missing values count as 0. For
                // example, duration 120 and rate 118 leave 2, so the player seeks to 0, while rate
                // 100 leaves it stopped.
                if ((duration?:0) - (rate?:0) <= 2){
                    webPlayer?.playCore?.seek(0)
                }
            }

            else -> {
                playStateLiveData.value?.media?.let { media ->
                    recordTracker.start()
                    webPlayer?.playCore?.startPlayback(media)
                }
            }
        }
    }

    /**
     * Applies the start position, then starts the given media. With no media it toggles: PLAYING
     * or PAUSED goes to pausePlayback, and other states restart the last published media.
     */
    fun openMedia(
        media: Media? = null,
        seekTo: Long? = null,
        ) {
        // The seek is sent before startPlayback; later start positions are ignored because
        // startPositionApplied stays true.
        if (seekTo != null && seekTo >= 0 && !startPositionApplied) {
            startPositionApplied = true
            seekToSecond(seekTo)
        }

        if (media != null){
            recordTracker.start()
            webPlayer?.playCore?.startPlayback(media)
        } else {
            val playState = webPlayer?.playCore?.getPlayStateInfo()?.state
            when(playState){
                State.PLAYING,
                State.PAUSED -> {
                    pausePlayback()
                }
                else -> {
                    playStateLiveData.value?.media?.let { media ->
                        recordTracker.start()
                        webPlayer?.playCore?.startPlayback(media)
                    }
                }
            }
        }
    }

    override fun isLoading(): LiveData<Boolean> {
        return playingState
    }

    fun setVideoMuted(shouldMute: Boolean) {
        // playbackOverride is set to the opposite of shouldMute.
        webPlayer?.playCore?.playbackOverride = !shouldMute
    }

    /**
     * Stores the request as pending and asks the player to switch. It always returns false, and
     * the outcome arrives later through the video-info callback and onResolutionChanged.
     */
    override fun isPlayable(resolution: ResolutionData): Boolean {
        setCurrentResolution(resolution)
        webPlayer?.playCore?.setQuality(resolution.data.toString())
        return false
    }

    /**
     * Stores the current video id first so handlePlayState skips the callbacks this stop causes
     * for the same video. It then stops and rewinds the player. When a progress exists, it also
     * publishes that progress as 0 and sets playerRate of the last play state to 0; otherwise it
     * returns before touching the play state.
     */
    fun resetPlayback() {
        val id = playStateLiveData.value?.media?.youtubeVideoId
        currentMediaId = id
        webPlayer?.playCore?.stopPlayer()
        webPlayer?.playCore?.seek(0)
        val playProgress = progressLiveData.value ?: return
        progressLiveData.value = playProgress.copy(progress = 0)
        // apply changes the same PlayStateInfo object, and setting it again notifies observers.
        playStateLiveData.value = playStateLiveData.value?.apply { playerRate = 0 }
    }

    /**
     * Pauses the tracker and passes the flag on to pausePlayer.
     */
    fun setPlayState(state: Boolean) {
        recordTracker.pause()
        webPlayer?.playCore?.pausePlayer(state)
    }

    /**
     * Stops the player and the tracker, then sends the record while webPlayer is still set,
     * because reportPlayRecord reads the current media from it; webPlayer is cleared only
     * afterwards.
     */
    fun release() {
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        lifecycleOwner = null
        webPlayer?.playCore?.stopPlayer()
        recordTracker.stop()
        reportPlayRecord()
        webPlayer?.observe(playStateObserver, listStateObserver, videoInfoObserver)
        webPlayer = null
        d("pla playCore =>>>>> null")
    }

    /**
     * Does nothing without a current media or its fsId. Otherwise it adds a record keyed by a
     * trace id built from the fsId, with file key, share url and start offset. It then reports
     * type 1 with the fsId, start offset, start time and duration.
     */
    fun reportPlayRecord() {
        val currentMedia = webPlayer?.playCore?.currentMedia ?: return
        val fsId = currentMedia.fsId ?: return
        val secretKey = Account.secretKey
        val accessToken = Account.accessToken.takeIf { it.isNotEmpty() } ?: ""
        getApplication<Application>().findManager(IRecord::class.java)?.addRecord(
            recordTracker.buildTraceId(fsId.toString()),
            fileKey,
            fsId.toString(),
            startOffset.toString(),
            shareUrl,
            CommonParameters(secretKey, accessToken)
        )

        // report record
        val detail = RecordReport.Detail(
            listOf(fsId),
            startOffset,
            startTime,
            recordDuration
        )
        val report = RecordReport(1, detail)
        BaseShellApplication.getContext().findManager(IRecord::class.java)?.reportRecord(
            report,
            CommonParameters(secretKey, accessToken)
        )
    }

    override fun setLooping(isLooping: Boolean) {
        preloaded = isLooping
    }

    override fun getPlayRate(): SpeedUpRate? {
        return playSpeed.value
    }

    /**
     * Always returns true; playSpeed changes only when the player reports the new speed back.
     */
    override fun setPlayRate(rate: SpeedUpRate): Boolean {
        val pRate = rate.speedRateValue()
        webPlayer?.playCore?.setPlaybackSpeed(pRate)
        return true
    }

    fun stopPlayback() {
        webPlayer?.playCore?.release()
    }

    fun startPlayback() {
        webPlayer?.playCore?.resume()
    }

    override fun getCurrentItem(): ResolutionData? {
        // Null until a second resolution value has reached the mediator.
        return resolution.value
    }

    fun resetState() {
        // Resets the index to 0 and drops the file list.
        index.let {
            indexLiveData.value = 0
        }
        CloudFile("/")
        cloudFiles = null
    }

    override fun getPlaylist(): List<ResolutionData>? {
        // Returns a copy, so callers cannot change the list held in the LiveData.
        return resolutionList.value?.toMutableList()
    }

    fun pausePlayback() {
        // Resumes both the tracker and the player.
        recordTracker.resume()
        webPlayer?.playCore?.resume()
    }

    fun seekToSecond(second: Long) {
        d("second $second")
        webPlayer?.playCore?.seek(second)
    }


    fun setIndex(index: Int) {
        // The same LiveData also carries codes sent through sendAction, so observers see both
        // kinds of value.
        indexLiveData.value = index
    }

    /** Sends an event code to the page's observers of [getIndex] (e.g. 16: the try mask was tapped). */
    fun sendAction(action: Int) = setIndex(action)

    fun setStartTime(second: Long) {
        startTime = second
    }

    fun setProgressSynced(synced: Boolean) {
        progressSynced = synced
    }

    fun postDegrade(degrade: Boolean) {
        // postValue, so the callbacks' gate sees the new value only after the main thread runs the
        // post.
        degradeEvent.postValue(degrade)
    }

    fun setStartOffset(second: Long) {
        startOffset = second
    }

    fun setKeepPlaying(keepPlaying: Boolean) {
        this.keepPlaying = keepPlaying
    }

    fun setFirstResolutionSet(firstSet: Boolean) {
        firstResolutionSet = firstSet
    }

    fun setPlaybackStarted(started: Boolean) {
        playbackStarted = started
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun setCurrentResolution(resolution: ResolutionData?) {
        // Null clears the pending request, as onResolutionChanged does after judging a result.
        currentResolution = resolution
    }

    fun setFileInfo(ukey: String, surl: String, m: Long) {
        // ukey and surl go into addRecord, and m becomes the duration in the report.
        fileKey = ukey
        shareUrl = surl
        recordDuration = m
    }

    fun setPlayingState(playing: Boolean) {
        playingState.value = playing
    }

    fun stopPlayer() {
        // Unlike release, sends no record and keeps the player and observers.
        recordTracker.stop()
        webPlayer?.playCore?.stopPlayer()
    }

    fun ignoreFlag(flag: Boolean) = Unit

    /**
     * Creates and acquires at most one lock; a call while one exists does nothing.
     * SCREEN_BRIGHT_WAKE_LOCK keeps the screen on, and the lock has no timeout, so it stays held
     * until releaseWakeLock.
     */
    private fun acquireWakeLock() {
        if (wakeLock != null) return

        val powerManager = getApplication<Application>().getSystemService(Context.POWER_SERVICE)
        if (powerManager is PowerManager) {
            wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "${getApplication<Application>().packageName}-VideoPlayer"
            )?.also { lock ->
                if (!lock.isHeld) {
                    lock.acquire()
                }
            }
        }
    }

    /**
     * Releases only a held lock and always clears the field, so the next acquire creates a new
     * one.
     */
    private fun releaseWakeLock() {
        wakeLock?.let { lock ->
            if (lock.isHeld) {
                lock.release()
            }
        }
        wakeLock = null
    }

    /**
     * Built only from PLAYING callbacks; progress holds the player rate value and duration the
     * player duration.
     */
    data class VideoPlayProgress(
        val pid: String?,
        val skuId: String?,
        val progress: Long,
        val duration: Long
    )

    /**
     * Clear removes any shown prompt; ResolutionPrompt carries the text to show.
     */
    sealed class PromptEvent {
        object Clear : PromptEvent()

        data class ResolutionPrompt(val prompt: String) : PromptEvent()
    }
}
