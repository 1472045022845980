/*
 * Shows one short video of a vertical feed: it fills in the author, description, like count and
 * follow button for a share item, embeds a web player and drives playback from the player's state
 * callbacks. The parent is expected to call superOnResume and superOnPause as the page becomes
 * active or inactive. Those calls flip fragmentActiveState, which gates autoplay, stall retries
 * and pause or resume. playStateObserver is the hub: each PlayStateInfo updates the mask's tap
 * action, the icon, the seek bar, the watch-time record and one-shot statistics, and stores
 * lastState with its time for the delayed Runnables to re-check. newInstance may create the player
 * and start loading media before any view exists, and updateData then skips creating a second
 * player.
 */
package com.jaldevel.drive.shareresource.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.base.imageloader.loadImage
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.common.ServiceLocator
import com.jaldevel.drive.embedded.player.WebPlayer
import com.jaldevel.drive.embedded.player.core.PlayStateInfo
import com.jaldevel.drive.embedded.player.core.State
import com.jaldevel.drive.embedded.player.media.Media
import com.jaldevel.drive.embedded.player.util.BannerUrls
import com.jaldevel.drive.extension.getViewModelHolder
import com.jaldevel.drive.extension.shareViewModels
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.search.ui.NetSearchDialogFragment
import com.jaldevel.drive.network.search.ui.model.ParseStatus
import com.jaldevel.drive.network.search.ui.viewmodel.ParseViewModel
import com.jaldevel.drive.shareresource.R
import com.jaldevel.drive.shareresource.isSaveRequired
import com.jaldevel.drive.shareresource.log.ShareResourceLogger
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.appendResourceParams
import com.jaldevel.drive.shareresource.model.isBlocked
import com.jaldevel.drive.shareresource.ui.view.ExpandTextView
import com.jaldevel.drive.shareresource.ui.view.FollowLayout
import com.jaldevel.drive.shareresource.util.ShareReportHelper
import com.jaldevel.drive.shareresource.viewmodel.FollowDialogHelper
import com.jaldevel.drive.shareresource.viewmodel.FollowViewModel
import com.jaldevel.drive.shareresource.viewmodel.SortVideoOfflineDownloadParams
import com.jaldevel.drive.shareresource.viewmodel.SortViewModel
import com.jaldevel.drive.shareresource.viewmodel.YoutubeFollowViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.statistics.clickEventTrace
import com.jaldevel.drive.statistics.viewEventTrace
import com.jaldevel.drive.ui.share.ShareOption
import com.jaldevel.drive.ui.widget.CircleImageView
import com.jaldevel.drive.util.PixelUtils
import com.jaldevel.drive.util.FeatureSwitch
import com.jaldevel.drive.viewmodel.FileFragmentViewModel
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.livedata.observeOnce
import com.torsavio.united.core.util.MainThreadHandler
import com.torsavio.united.international.webplayer.core.player.utils.YouTubePlayerEventListener
import com.torsavio.united.international.webplayer.core.player.views.YouTubePlayerView
import com.torsavio.united.record.domain.IRecord
import com.torsavio.united.record.model.RecordReport
import com.torsavio.united.record.model.VideoPlayedTimeRecord
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import java.io.Serializable
import kotlin.math.abs
import kotlin.math.round
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * Almost every widget access goes through requireView(), which throws when the fragment has no
 * view. So the view-touching methods below must only run between onViewCreated and onDestroyView.
 */
class ShareResourceFeedSortViewPagerItemFragment : AbsShareResourceFeedFragment() {

    companion object {
        const val TAG = "SortVideo"

        const val KEY_DATA_OBJ = "key_data_obj"
        private const val KEY_DATA_INDEX_OBJ = "key_data_index_obj"

        private const val KEY_DATA_FROM_PROFILE_DETAIL = "key_data_from_profile_detail"

        /**
         * Packs the item, index and profile flag into the arguments. When an activity is given,
         * preLoad runs at once, so the player exists and media starts loading before the fragment
         * is attached.
         */
        fun newInstance(
            itemData: ShareResourceDataItem,
            itemIndex: Int,
            fromProfileDetail: Boolean,
            activity: FragmentActivity?
        ): ShareResourceFeedSortViewPagerItemFragment {
            val fragment = ShareResourceFeedSortViewPagerItemFragment()
            val bundle = Bundle()
            bundle.putParcelable(KEY_DATA_OBJ, itemData)
            bundle.putInt(KEY_DATA_INDEX_OBJ, itemIndex)
            bundle.putBoolean(KEY_DATA_FROM_PROFILE_DETAIL, fromProfileDetail)
            fragment.arguments = bundle
            // The arguments are assigned first because preLoad reads the item and index back out
            // of them.
            activity?.let {
                fragment.preLoad(it)
            }
            return fragment
        }
    }

    private var itemData: ShareResourceDataItem? = null

    private var itemIndex: Int? = null

    /**
     * Progress handed to superOnResume. reportPlayRecord falls back to it when the player listener
     * is not ready.
     */
    private var recordProgress = 0L
    /**
     * Guards the one-time click trace sent after 15% of the video has played. superOnPause clears
     * it one second after a slide, so the next visit can report again.
     */
    private var isClickEventReported: Boolean = false

    /**
     * Directory picked in the save dialog. It starts at the root "/" and saveFile reads its
     * filePath.
     */
    private var rootSelectFilePath: CloudFile = CloudFile("/")

    /**
     * True from preLoad until the end of the next updateData. While set, updateData does not build
     * another player and addPlayerView does not load the media again.
     */
    private var hasPreLoaded = false

    private val youtubeFollowViewModel by shareViewModels<YoutubeFollowViewModel>()
    /**
     * Cleared whenever the state changes into PLAYING, and set by traceDurationEvent, so one
     * play_time event goes out per stretch of playing.
     */
    private var isDurationEventReported = false

    /**
     * Accumulates watch time. It is resumed on a change into PLAYING, paused on any other state
     * change, and stopped and read in traceDurationEvent.
     */
    internal val videoPlayedTimeRecord = VideoPlayedTimeRecord()

    /**
     * Scoped to this fragment and created on first use. The first use throws IllegalStateException
     * if the activity is gone or its application is not a BaseApplication.
     */
    private val sortViewModel: SortViewModel by lazy {
        val curApplication = activity?.application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            ViewModelFactories.createFactory(curApplication)
        )[SortViewModel::class.java]
    }

    private val followViewModel by shareViewModels<FollowViewModel>()

    private var isYoutubeFollowing = false

    /**
     * Read once from the arguments; false when there are no arguments.
     */
    private val fromProfileDetail: Boolean by lazy {
        arguments?.getBoolean(KEY_DATA_FROM_PROFILE_DETAIL, false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(R.layout.receive_friend_share_page, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only after the view exists, because initView and initData look up widgets with
        // requireView.
        updateData(arguments?.getParcelable(KEY_DATA_OBJ), arguments?.getInt(KEY_DATA_INDEX_OBJ))
        startLoading()
        // A superOnResume that reached startPlay before the item was bound leaves startPlayTooSoon
        // set with the wanted progress. Once updateData has bound the item, the play is retried
        // here, but only for pages opened from the profile detail.
        if (startPlayTooSoon && fromProfileDetail) {
            startPlayTooSoon = false
            startPlay(startProgressTooSoon)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending checks are dropped because each reads lastState, and checkReadyState calls
        // requireView, which would throw once the view is gone.
        MainThreadHandler.handler.removeCallbacks(checkResumeLoadingState)
        MainThreadHandler.handler.removeCallbacks(checkReadyState)
        MainThreadHandler.handler.removeCallbacks(checkBlockState)
        // 清除播放器
        player?.getPlayer()?.playView?.let {
            // The player's view is taken out of the container before the player itself is
            // destroyed.
            view?.findViewById<FrameLayout>(R.id.player_container_view)?.removeView(it)
        }
        player?.getPlayer()?.destroy()
    }

    /**
     * Binds an item and position to the page. initView wires the click handlers and the like-count
     * query, and a player is created unless preLoad already made one. initData then fills in
     * author, text and follow state, and addPlayerView attaches the player's view and loads the
     * media. The player has to exist before addPlayerView, which reads its playView.
     */
    fun updateData(data: ShareResourceDataItem?, position: Int?) {
        itemData = data
        initView()
        initLayoutManager()
        itemIndex = position
        if (!hasPreLoaded) {
            player = WebPlayer(
                requireActivity().application,
                lifecycle,
                getPageName()
            )
            // Only the state callback is registered; the other three observer slots are passed
            // null.
            player?.observe(null, playStateObserver, null, null)
            player?.setPlayWhenReady(true)
        }
        initData()
        addPlayerView()
        // Cleared so that a later updateData treats the page as not preloaded.
        hasPreLoaded = false
    }

    /**
     * Runs from newInstance before any view exists, so it touches no widgets. It reads the item
     * back from the arguments, creates the player bound to this fragment's lifecycle with
     * play-when-ready on, and starts loading media ahead of display.
     */
    private fun preLoad(act: FragmentActivity) {
        DebugLog.e(TAG, "执行-短视频预加载")
        itemData = arguments?.getParcelable(KEY_DATA_OBJ)
        itemIndex = arguments?.getInt(KEY_DATA_INDEX_OBJ)
        player = WebPlayer(
            act.application,
            lifecycle,
            getPageName()
        )
        player?.observe(null, playStateObserver, null, null)
        player?.setPlayWhenReady(true)
        // getCurMedia is null for items without youtubeInfo, and then nothing is loaded.
        val curMedia = getCurMedia()
        if (curMedia != null) {
            player?.getPlayer()?.loadMedia(curMedia)
        }
        hasPreLoaded = true
    }

    /**
     * Null until the first state callback, then whether the latest state was FAILED.
     */
    private var isVideoLoadFailed: Boolean? = null

    // 是否有播放行为 上次上报记录记录后有播放行为，需要进行上报
    // 如果为false, 不进行上报
    private var hasPlayActionAfterLastReportRecord = false

    /**
     * Counts successful record submissions. While it is 0, reportPlayRecord does not require a new
     * play action before sending.
     */
    private var reportRecordTime = 0

    /**
     * Item last passed to itemSaveClick. saveFile reads it when the save dialog returns its
     * choice.
     */
    private var tempDataItem: ShareResourceDataItem? = null

    private var player: WebPlayer? = null

    /**
     * Null when there is no player or its view is not this type. Then the listener is null too,
     * and duration and playedTime fall back to 0.
     */
    private val playerView: YouTubePlayerView?
        get() = player?.getPlayer()?.playView as? YouTubePlayerView

    private val playerListener: YouTubePlayerEventListener?
        get() = playerView?.listener as? YouTubePlayerEventListener

    /**
     * Taken from the player listener. The seek bar's max is this value truncated to Int, and its
     * progress uses playedTime in the same unit.
     */
    internal val duration: Float
        get() = playerListener?.getDuration() ?: 0F

    internal val playedTime: Float
        get() = playerListener?.getPlayedTime() ?: 0F

    /**
     * Last playerRate seen in PLAYING, 0 when absent. A non-zero value makes superOnResume resume
     * instead of restarting, and it stops checkBlockState from retrying.
     */
    private var playProgress: Long = 0L

    /**
     * Previous state. It is compared by equality to detect changes, read by canLoopPlay and by the
     * delayed Runnables, and stored at the end of each callback.
     */
    private var lastState: PlayStateInfo? = null

    /**
     * Wall-clock time of the latest state callback. checkBlockState uses it to tell whether 5
     * seconds passed without a new state.
     */
    private var lastStateNotifyTime = 0L

    /**
     * Set by startPlay when no media could be built yet, together with startProgressTooSoon.
     * onViewCreated replays the play with that progress.
     */
    private var startPlayTooSoon: Boolean = false

    private var startProgressTooSoon: Long = 0L

    /**
     * Steps run in a fixed order: PLAYING bookkeeping, hiding the spinner, watch-time updates,
     * then either the loop restart or the per-state handling. lastState is stored last, because
     * the change checks and canLoopPlay compare the new state with the previous one.
     */
    private val playStateObserver = fun(it: PlayStateInfo) {
        val item = itemData
        val currentState = it.state
        if (currentState == State.PLAYING) {
            hasPlayActionAfterLastReportRecord = true
            // The appreciation log fires only when the state info actually changed and the page is
            // not a pager fragment.
            if (lastState != it && !isPagerFragment()) {
                ShareResourceLogger.appreciationPlayVideo()
            }
        }
        // The spinner is hidden as soon as the listener reports any played time, whatever the
        // state.
        if (playedTime > 0) {
            stopLoading()
        }
        if (lastState != it) {
            if (it.state == State.PLAYING) {
                isDurationEventReported = false
                videoPlayedTimeRecord.resume()
            } else {
                videoPlayedTimeRecord.pause()
            }
        }
        // A STOPPED that comes right after PLAYING near the end seeks back to 0 and skips the
        // per-state handling, which makes the video loop.
        if (canLoopPlay(it)) {
            seek2(0L)
        } else {
            when (it.state) {
                State.FAILED -> {
                    stopLoading()
                    showFailedIcon()
                    // After a failure, tapping the mask reloads and replays the current media.
                    requireView().findViewById<FrameLayout>(R.id.play_control_mask)?.setOnClickListener {
                        getCurMedia()?.let { media ->
                            player?.getPlayer()?.loadMedia(media)
                            player?.getPlayer()?.play(media)
                        }
                    }
                }
                State.LOADING -> {
                    // Schedules a stall check 5 seconds later. Nothing removes earlier posts here,
                    // so several checks can be pending, and each one tests the elapsed time
                    // itself.
                    MainThreadHandler.handler.postDelayed(checkBlockState, 5 * 1000)
                    hideIcon()
                    // Replaces the previous tap action with one that does nothing while loading.
                    requireView().findViewById<FrameLayout>(R.id.play_control_mask)?.setOnClickListener {
                    }
                }
                State.PAUSED -> {
                    requireView().findViewById<FrameLayout>(R.id.play_control_mask)?.setOnClickListener {
                        resumePlay()
                    }
                    // The play icon appears only once the listener reports it is ready.
                    if (playerListener?.isReady == true) {
                        showPausedIcon()
                    }
                }
                State.PLAYING -> {
                    // The click counts once played time reaches 15% of duration, rounded. With a
                    // duration of 60, round(9.0) = 9, so a played time of 9 or more qualifies;
                    // with 100 the threshold is 15.
                    val isReportPlay =
                        playedTime > 0 && duration > 0 && round(duration * 0.15F) <= playedTime
                    // Sent at most once until isClickEventReported is cleared by a slide-triggered
                    // superOnPause.
                    if (!isClickEventReported && item != null && isReportPlay) {
                        isClickEventReported = true
                        clickEventTrace(
                            if (item.youtubeInfo?.isFromYoutubeCrack == true) "ytb_resource_click" else "resource_click",
                            "explore",
                            "2001"
                        ) {
                            appendResourceParams(item)
                        }
                        ShareReportHelper().reportClick(item.reportServerShortUrl)
                    }
                    // Each PLAYING callback posts another stall check.
                    MainThreadHandler.handler.postDelayed(checkBlockState, 5 * 1000)
                    playProgress = it.playerRate ?: 0L
                    hideIcon()
                    requireView().findViewById<FrameLayout>(R.id.play_control_mask)?.setOnClickListener {
                        pausePlay(true)
                    }
                    // The seek bar is shown and synced on every PLAYING callback from playedTime
                    // and duration, both truncated to Int.
                    requireView().findViewById<AppCompatSeekBar>(R.id.seek_bar)?.show()
                    requireView().findViewById<AppCompatSeekBar>(R.id.seek_bar)?.progress =
                        playedTime.toInt()
                    requireView().findViewById<AppCompatSeekBar>(R.id.seek_bar)?.max =
                        duration.toInt()
                }
                State.READY -> {
                    // If the state is still READY after 500 ms, checkReadyState makes a mask tap
                    // resume playback.
                    MainThreadHandler.handler.postDelayed(checkReadyState, 500)
                    // Autoplay only happens when the video tab is showing and this page is the
                    // active one.
                    if (isVideoTab() && fragmentActiveState) {
                        resumePlay()
                    }
                }
                else -> {}
            }
        }
        lastState = it
        lastStateNotifyTime = System.currentTimeMillis()
        isVideoLoadFailed = it.state == State.FAILED
    }

    /**
     * The play icon is drawn 54 dp wide; the retry icon below uses 31.67 dp. The width has to be
     * set on each show because both share one ImageView.
     */
    private fun showPausedIcon() {
        requireView().findViewById<ImageView>(R.id.play_control_icon)?.apply {
            layoutParams?.let {
                (it as FrameLayout.LayoutParams).width = PixelUtils.dp2px(54F)
                layoutParams = it
            }
            setImageResource(R.drawable.video_listpage_player_btn_play)
            show()
        }
    }

    private fun showFailedIcon() {
        requireView().findViewById<ImageView>(R.id.play_control_icon)?.apply {
            layoutParams?.let {
                (it as FrameLayout.LayoutParams).width = PixelUtils.dp2px(31.67F)
                layoutParams = it
            }
            setImageResource(R.drawable.playicon_btn_retry)
            show()
        }
    }

    /**
     * The drawable is cleared as well as hidden, so the next show always sets its own image.
     */
    private fun hideIcon() {
        requireView().findViewById<ImageView>(R.id.play_control_icon)?.hide()
        requireView().findViewById<ImageView>(R.id.play_control_icon)?.setImageResource(0)
    }

    private fun blockPlay(it: PlayStateInfo): Boolean {
        return it.state == State.PLAYING && !fragmentActiveState
    }

    /**
     * True only when the tab LiveData holds "TAB_VIDEO". It is false when the holder lookup or its
     * value is null.
     */
    private fun isVideoTab(): Boolean {
        return getViewModelHolder(FileFragmentViewModel::class.java)?.videoTabData()?.value == "TAB_VIDEO"
    }

    private fun isInnerVideoTab(): Boolean {
        return getViewModelHolder(FileFragmentViewModel::class.java)?.shortsTabData()?.value == "TAB_SHORTS"
    }

    private fun stopLoading() {
        requireView().findViewById<LinearLayout>(R.id.progress_bar)?.hide()
    }

    /**
     * Does nothing when the fragment has no context. The rotation animation is loaded from the
     * application context and given a linear interpolator.
     */
    private fun startLoading() {
        context?.let {
            requireView().findViewById<LinearLayout>(R.id.progress_bar)?.show()
            val circle: Animation = AnimationUtils.loadAnimation(
                BaseApplication.getContext(),
                R.anim.share_resource_loading_anim
            )
            // 匀速旋转
            circle.interpolator = LinearInterpolator()
            requireView().findViewById<ImageView>(R.id.progress_bar_anim)?.animation = circle
            requireView().findViewById<ImageView>(R.id.progress_bar_anim)?.startAnimation(circle)
        }
    }

    /**
     * Loops only on a PLAYING to STOPPED change whose previous rate and duration differ by less
     * than 3. A rate of 58 against a duration of 60 gives 2, so it loops; a rate of 50 gives 10,
     * so it does not. If both values were absent, both default to 0 and it also loops.
     */
    private fun canLoopPlay(it: PlayStateInfo): Boolean {
        return when {
            it.state == State.STOPPED
                    && lastState?.state == State.PLAYING -> {
                val playedDuration = lastState?.playerRate ?: 0L
                val duration = lastState?.playerDuration ?: 0L
                val diff = abs(playedDuration - duration)
                diff < 3
            }
            else -> false
        }
    }

    /**
     * Falls back to 0 when no index was bound.
     */
    fun getAttchPos(): Int {
        return itemIndex ?: 0
    }

    /**
     * Only items with youtubeInfo yield a Media (type 2, with origin_res_id as imgUrl). Every
     * other item gives null, which turns loading and playing into no-ops.
     */
    fun getCurMedia(): Media? {
        return itemData?.let {
            val youtubeInfo = it.youtubeInfo
            val shareInfo = it.shareInfo
            val resourceInfo = it.resourceInfo
            if (youtubeInfo != null) {
                Media(
                    name = resourceInfo.name,
                    duration = shareInfo.duration,
                    clientId = shareInfo.fsId,
                    md5 = shareInfo.md5,
                    imgUrl = youtubeInfo.origin_res_id,
                    type = 2
                )
            } else {
                null
            }
        }
    }

    /**
     * Forces the player view to match-parent (-1) in both directions, reusing its existing params
     * when it has some, then adds it to the container. Media is loaded here only when preLoad has
     * not already done it.
     */
    private fun addPlayerView() {
        player?.getPlayer()?.playView?.let {
            val layoutParams = if (it.layoutParams == null) {
                ViewGroup.LayoutParams(-1, -1)
            } else {
                it.layoutParams.apply {
                    height = -1
                    width = -1
                }
            }
            it.layoutParams = layoutParams
            view?.findViewById<FrameLayout>(R.id.player_container_view)?.addView(it)
        }
        if (!hasPreLoaded) {
            getCurMedia()?.let {
                player?.getPlayer()?.loadMedia(it)
            }
        }
    }

    private fun startPlay(progress: Long) {
        // also passes the media through unchanged, so the play below runs only when it is
        // non-null. A null media records the request for onViewCreated to replay instead.
        getCurMedia().also {
            if (it == null) {
                startPlayTooSoon = true
                startProgressTooSoon = progress
            }
        }?.let {
            player?.getPlayer()?.play(it, false, progress)
        }
    }

    private fun resumePlay() {
        player?.getPlayer()?.resume()
    }

    private fun seek2(progress: Long) {
        player?.getPlayer()?.seek(progress)
    }

    /**
     * Same as seek2, but public and with a debug log of the value.
     */
    fun seek(second: Long) {
        "second $second".d()
        player?.getPlayer()?.seek(second)
    }

    fun stopPlay() {
        player?.getPlayer()?.stop()
    }

    private fun pausePlay(fromUserClick: Boolean) {
        player?.getPlayer()?.pause(fromUserClick)
    }

    /**
     * True between superOnResume and superOnPause. It gates autoplay on READY and the stall retry.
     */
    private var fragmentActiveState = false
    /**
     * Guards the impression trace. It is cleared by a superOnResume that a slide triggered.
     */
    private var isImprEventReported = false

    /**
     * Called when the page becomes active. It sends the impression trace once, applies the given
     * start progress once, then resumes when playback had progressed or starts from the last known
     * rate. After a start it checks again 500 ms later.
     */
    fun superOnResume(progress: Long? = null, isTriggerByShortSlide: Boolean = false) {
        if (isTriggerByShortSlide) isImprEventReported = false
        val itemData = this.itemData
        // Posted to the view's queue and skipped when there is no view. The item is the one bound
        // when superOnResume was called.
        view?.post {
            if (!isImprEventReported && itemData != null) {
                isImprEventReported = true
                clickEventTrace(
                    if (itemData.youtubeInfo?.isFromYoutubeCrack == true) "ytb_resource_impr" else "resource_impr",
                    "explore",
                    "2001"
                ) {
                    appendResourceParams(itemData)
                }
            }
        }

        ShareResourceLogger.appreciationPageDuration()
        fragmentActiveState = true
        // Applies a progress of 0 or more only the first time; null or negative values are
        // ignored.
        if (progress != null && progress >= 0 && isSeek2LastProgress.not()) {
            recordProgress = progress
            isSeek2LastProgress = true
            seek(progress)
        }
        // After a failure nothing is restarted here; the retry tap set in playStateObserver
        // handles it.
        if (lastState?.state != State.FAILED)
            when {
                playProgress != 0L -> {
                    resumePlay()
                }
                else -> {
                    startPlay(lastState?.playerRate ?: 0L)
                    // If the state is still LOADING 500 ms later, checkResumeLoadingState calls
                    // resume.
                    MainThreadHandler.handler.postDelayed(checkResumeLoadingState, 500)
                }
            }
    }

    /**
     * Called when the page stops being active. It marks the page inactive, closes out the
     * watch-time trace, pauses unless playback failed, and then submits the progress record.
     */
    fun superOnPause(isTriggerByShortSlide: Boolean = false) {
        ShareResourceLogger.reset()
        if (isTriggerByShortSlide) view?.postDelayed({ isClickEventReported = false }, 1000)
        fragmentActiveState = false
        traceDurationEvent()
        if (lastState?.state != State.FAILED) {
            pausePlay(false)
        }
        reportPlayRecord()
    }

    /**
     * Set by the first superOnResume that applies a progress. No code in this class clears it.
     */
    private var isSeek2LastProgress = false

    /**
     * Retries play only when all of these hold: the latest state is PLAYING or LOADING, no new
     * state arrived for over 5 seconds, the video tab is showing, the page is active and no
     * progress was recorded. A callback in between refreshes lastStateNotifyTime, so the
     * elapsed-time test fails and nothing happens.
     */
    private val checkBlockState = Runnable {
        when {
            (lastState?.state == State.PLAYING
                    || lastState?.state == State.LOADING)
                    && System.currentTimeMillis() - lastStateNotifyTime > 5 * 1000
                    && isVideoTab()
                    && fragmentActiveState
                    && playProgress == 0L -> {
                getCurMedia()?.let {
                    player?.getPlayer()?.play(it)
                }
            }
            else -> {}
        }
    }

    /**
     * Nudges a start that is still LOADING 500 ms after superOnResume.
     */
    private val checkResumeLoadingState = Runnable {
        if (lastState?.state == State.LOADING) {
            resumePlay()
        }
    }

    /**
     * Lets a mask tap resume a player that stayed READY for 500 ms.
     */
    private val checkReadyState = Runnable {
        if (lastState?.state == State.READY) {
            requireView().findViewById<FrameLayout>(R.id.play_control_mask)?.setOnClickListener {
                resumePlay()
            }
        }
    }

    /**
     * Nothing is sent when the duration is 0 or negative, or when a record was already sent with
     * no play since. Progress comes from the player when it is ready, else from recordProgress.
     * The report carries the item's fsId, the progress, the truncated duration and the resource
     * id, and goes to the IRecord service when one is registered.
     */
    fun reportPlayRecord() {
        if (duration <= 0) {
            return
        }
        // 上次上报记录，之后没有播放的行为
        if (reportRecordTime > 0 && !hasPlayActionAfterLastReportRecord) {
            return
        }
        val progress = if (playerListener?.isReady == true) playedTime.toLong() else recordProgress
        val item = itemData ?: return
        val report = RecordReport(
            1,
            RecordReport.Detail(
                longArrayOf(item.shareInfo.fsId).toList(),
                progress,
                duration.toLong(),
                item.resourceInfo.id
            )
        )
        val service = ServiceLocator.get(BaseApplication.getContext(), IRecord::class.java) ?: return
        service.submitReport(
            report,
            CommonParameters(
                AccountSession.getSessionToken().ifEmpty { "" },
                AccountSession.getUid().ifEmpty { "" }
            )
        )
            ?.observeOnce {
                // Only a response with data == true counts as success and updates the counters.
                if (it.data == true) {
                    reportRecordTime++
                    if (lastState?.state != State.PLAYING) {
                        // 重置标志
                        hasPlayActionAfterLastReportRecord = false
                    }
                }
            }
    }


    /**
     * Sends play_time at most once per stretch of playing, with the recorded time divided by 1000
     * as the existing comment treats it. When that quotient is not above 0, nothing is sent and
     * the record is not reset here.
     */
    fun traceDurationEvent() {
        if (isDurationEventReported) return
        isDurationEventReported = true
        videoPlayedTimeRecord.stop()
        val playedTime = videoPlayedTimeRecord.playedTime
        // 播放时长大于一秒打点
        if (playedTime / 1000 > 0) {
            viewEventTrace("play_time") {
                itemData?.let { appendResourceParams(it) }
                to("duration", playedTime / 1000)
            }
            videoPlayedTimeRecord.reset()
        }
    }

    private fun initView() {
        // Follow, save, share and like taps are ignored while no item is bound.
        requireView().findViewById<FollowLayout>(R.id.fl_follow).setOnClickListener {
            if (itemData != null) {
                changeFollowState()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_down).setOnClickListener {
            itemData?.let { itemSaveClick(it) }
        }
        // The save button's visibility follows the download feature switch.
        if (!FeatureSwitch.isDownloadEnabled()) {
            requireView().findViewById<LinearLayout>(R.id.ll_down).hide()
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_down).show()
        }
        requireView().findViewById<LinearLayout>(R.id.share_layout).setOnClickListener {
            itemData?.let { showShareDialogFragment(it, super.getShareHandler()) }
        }
        requireView().findViewById<LinearLayout>(R.id.likes_layout).setOnClickListener {
            itemData?.let {
                likeAction(it)
            }
        }
        // Re-queries the share by shareId and refreshes the like icon and count on each emission.
        // A null emission falls back to the bound item.
        itemData?.shareInfo?.shareId?.let { shareId ->
            sortViewModel.queryShareInfo(requireContext(), shareId)
                ?.observe(viewLifecycleOwner) { changedItem ->
                    val item = changedItem ?: itemData
                    if (item != null) {
                        // 更新点赞数目和点赞状态
                        requireView().findViewById<ImageView>(R.id.like_icon).isSelected =
                            item.resourceInfo.likeState == ShareResourceDataItem.LikeStatus.LIKE.status
                        // A negative count is shown as 1 if liked and 0 otherwise. Counts above
                        // 999 show "999+", so 1200 displays as "999+".
                        val num = if (item.resourceInfo.likeNum < 0) {
                            if (item.resourceInfo.likeState == ShareResourceDataItem.LikeStatus.LIKE.status) 1 else 0
                        } else {
                            item.resourceInfo.likeNum
                        }
                        requireView().findViewById<TextView>(R.id.likes_num).text =
                            if (num > 999) "999+" else num.toString()
                    }
                }
        }

        requireView().findViewById<ExpandTextView>(R.id.desc_view)
            .setClickListener(object : ExpandTextView.ClickListener {
                override fun onExpandClick(isExpand: Boolean) {
                    requireView().findViewById<ExpandTextView>(R.id.desc_view).setExpand(!isExpand)
                }

                override fun onTextClick() {}
            })
        // Touches within 500 px above or below the seek bar are forwarded to it. x is shifted into
        // bar coordinates and clamped, and y is set to the bar's centre. With a hit rect starting
        // at 20 and 300 wide, x = 10 becomes 0 and x = 400 becomes 300. Other touches are not
        // consumed.
        requireView().findViewById<FrameLayout>(R.id.seek_bar_container)
            ?.setOnTouchListener { _, event ->
                val hitRect = Rect()
                requireView().findViewById<AppCompatSeekBar>(R.id.seek_bar).getHitRect(hitRect)
                // 在进度条上下一定范围内的触摸都转给进度条
                if (event.y >= hitRect.top - 500 && event.y <= hitRect.bottom + 500) {
                    val y = hitRect.top + hitRect.height() / 2
                    val x = event.x - hitRect.left
                    val clampedX = if (x < 0F) 0F else if (x > hitRect.width()) hitRect.width().toFloat() else x
                    val seekEvent = MotionEvent.obtain(
                        event.downTime,
                        event.eventTime,
                        event.action,
                        clampedX,
                        y.toFloat(),
                        event.metaState
                    )
                    return@setOnTouchListener requireView().findViewById<AppCompatSeekBar>(R.id.seek_bar)
                        .onTouchEvent(seekEvent)
                }
                return@setOnTouchListener false
            }
        requireView().findViewById<AppCompatSeekBar>(R.id.seek_bar)
            ?.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                // Written on each change and reset on touch start; the seek uses the bar's own
                // progress instead.
                private var lastProgress = 0
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    lastProgress = progress
                }

                // The thumb and track switch to their hover drawables while dragging and switch
                // back on release.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    lastProgress = 0
                    seekBar?.thumb =
                        this@ShareResourceFeedSortViewPagerItemFragment.context?.resources?.getDrawable(
                            R.drawable.video_listpage_seekbar_img_point_hover
                        )
                    seekBar?.progressDrawable =
                        this@ShareResourceFeedSortViewPagerItemFragment.context?.resources?.getDrawable(
                            R.drawable.video_progress_hover
                        )
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.let {
                        // Seeks only on release, using bar progress in the same unit as duration,
                        // which is the bar's max.
                        seek2(it.progress.toLong())
                    }
                    seekBar?.thumb =
                        this@ShareResourceFeedSortViewPagerItemFragment.context?.resources?.getDrawable(
                            R.drawable.video_listpage_seekbar_img_point
                        )
                    seekBar?.progressDrawable =
                        this@ShareResourceFeedSortViewPagerItemFragment.context?.resources?.getDrawable(
                            R.drawable.video_progress
                        )
                }
            })
        requireView().findViewById<AppCompatSeekBar>(R.id.seek_bar).setPadding(5, 0, 5, 0)

        requireView().findViewById<CircleImageView>(R.id.iv_avatar)
            .setOnClickListener {
                goUserProfilePage()
            }
        requireView().findViewById<TextView>(R.id.user_name_view).setOnClickListener {
            goUserProfilePage()
        }
    }

    // 跳转去用户Profile页面
    private fun goUserProfilePage() {
        activity?.let { act ->
            itemData?.let { item ->
                UserProfileActivity.show(act, item)
            }
        }
    }

    /**
     * The button stays disabled until the follow-state observer in initData re-enables it.
     * Unfollowing first asks for confirmation, and a cancel re-enables the button directly.
     * Following is sent without a dialog.
     */
    private fun changeFollowState() {
        requireView().findViewById<FollowLayout>(R.id.fl_follow).isEnabled = false
        if (isYoutubeFollowing) {
            FollowDialogHelper.show(activity) {
                if (it) {
                    youtubeFollowViewModel.updateFollow(
                        itemData?.youtubeInfo?.channelId,
                        !isYoutubeFollowing
                    )
                } else {
                    requireView().findViewById<FollowLayout>(R.id.fl_follow).isEnabled = true
                }
            }
        } else {
            youtubeFollowViewModel.updateFollow(
                itemData?.youtubeInfo?.channelId,
                !isYoutubeFollowing
            )
        }
    }

    /**
     * Updates the count and icon before the server replies. The observer only sends tracker
     * messages on success and never rolls back. With 0 likes on an item shown as liked, the count
     * becomes -1 and displays "0". Like statistics and the like report are sent only when turning
     * a like on, and nothing happens offline except a toast.
     */
    private fun likeAction(data: ShareResourceDataItem) {
        activity?.let { context ->
            if (!NetworkUtils.isConnectedToAnyNetwork(context)) {
                ToastUtils.showToastText(getString(R.string.network_exception_message))
            } else {
                val beforeSelected = requireView().findViewById<ImageView>(R.id.like_icon).isSelected
                sortViewModel.toggleLike(context, data)
                    ?.observe(viewLifecycleOwner) {
                        if (it) {
                            if (!beforeSelected) {
                                // Message 5028 is sent only when the server confirms a new like;
                                // 5052 carries the bound item on any success.
                                PerformanceTracker.sendEmptyMessage(5028)
                            }
                            val bundle = Bundle()
                            bundle.putSerializable("key_detail_liked_item_data", itemData as Serializable?)
                            PerformanceTracker.sendMessage(5052, -1, -1, bundle)
                        }
                    }
                val likeNum = data.resourceInfo.likeNum
                if (beforeSelected) {
                    itemData?.resourceInfo?.likeNum = likeNum - 1
                    itemData?.resourceInfo?.likeState = ShareResourceDataItem.LikeStatus.UNLIKE.status
                } else {
                    itemData?.resourceInfo?.likeNum = likeNum + 1
                    itemData?.resourceInfo?.likeState = ShareResourceDataItem.LikeStatus.LIKE.status
                }
                requireView().findViewById<ImageView>(R.id.like_icon).isSelected =
                    !requireView().findViewById<ImageView>(R.id.like_icon).isSelected
                val num = itemData?.resourceInfo?.likeNum ?: 0
                requireView().findViewById<TextView>(R.id.likes_num).text =
                    if (num > 999) {
                        "999+"
                    } else {
                        if (num < 0) "0" else num.toString()
                    }

                if (beforeSelected.not()) {
                    StatisticsLogger.log(
                        "resource_circle_like_action",
                        data.resourceInfo.id.toString()
                    )
                    val youtubeIssFromYtb = itemData?.youtubeInfo?.isFromYoutubeCrack == true
                    clickEventTrace(
                        if (youtubeIssFromYtb) {
                            "ytb_resource_like_click"
                        } else {
                            "resource_like_click"
                        },
                        "explore",
                        "shorts",
                        "null"
                    ) {
                        appendResourceParams(data)
                    }
                    ShareReportHelper().reportLike(data.reportServerShortUrl)
                }
            }
        }
    }

    /**
     * Fills in the avatar, name and description. The follow state is loaded only when the feature
     * switch is on; otherwise the follow button is hidden.
     */
    private fun initData() {
        requireView().findViewById<ExpandTextView>(R.id.desc_view)
            .setClickListener(object : ExpandTextView.ClickListener {
                override fun onExpandClick(isExpand: Boolean) {
                    requireView().findViewById<ExpandTextView>(R.id.desc_view).setExpand(!isExpand)
                }

                override fun onTextClick() {}
            })

        itemData?.let {
            val photoView = requireView().findViewById<CircleImageView>(R.id.iv_avatar)
            photoView.loadImage(it.shareUser.userHeadUrl)
            requireView().findViewById<TextView>(R.id.user_name_view).text = it.shareUser.userName
            requireView().findViewById<ExpandTextView>(R.id.desc_view)
                .setCurrentText(it.resourceInfo.name)
            if (FeatureSwitch.isYoutubeFollowEnabled()) {
                youtubeFollowViewModel.loadFollowState(it.youtubeInfo?.origin_res_id)
            } else {
                requireView().findViewById<FollowLayout>(R.id.fl_follow).hide()
            }
        }
        youtubeFollowViewModel.followStateLiveData()
            .observe(viewLifecycleOwner) { followState ->
                if (followState.channelId != itemData?.youtubeInfo?.channelId) {
                    return@observe
                }
                isYoutubeFollowing = followState.isFollowing
                requireView().findViewById<FollowLayout>(R.id.fl_follow).show()
                requireView().findViewById<FollowLayout>(R.id.fl_follow).isEnabled = true
                requireView().findViewById<FollowLayout>(R.id.fl_follow)
                    .changeFollowState(followState.isFollowing)
            }
    }

    /**
     * Returns without tracing or sharing for blocked items. Otherwise the trace and share report
     * go out first, and the dialog opens only while an activity is attached.
     */
    override fun showShareDialogFragment(shareData: ShareResourceDataItem, handler: Handler?) {
        if (itemData?.let { isBlocked(it) } == true) return
        val youtubeIssFromYtb = shareData.youtubeInfo?.isFromYoutubeCrack == true
        clickEventTrace(
            if (youtubeIssFromYtb) {
                "ytb_resource_share_click"
            } else {
                "resource_share_click"
            },
            "explore",
            "shorts",
            "null"
        ) {
            appendResourceParams(shareData)
        }
        ShareReportHelper().reportShare(shareData.reportServerShortUrl)
        activity?.let {
            val builder = ShareOption.Builder(this.activity as Context)
            builder.setLink(shareData.shareInfo.link)
            builder.setResourceId(shareData.resourceInfo.id)
            builder.setShowExtra(false)
            val shareOption = builder.build()
            SharelinkContext.createFileShareController(
                it,
                shareOption,
                handler,
                3
            )
                ?.showShareDialog()
        }
    }


    /**
     * Items with from == 3 are resolved through a ParseViewModel keyed by origin_res_id, and a
     * parse-failed toast is shown when that id is missing. Every other item opens the drive save
     * dialog, and its callback records the chosen directory and calls saveFile.
     * resource_save_click is traced for both branches unless the function returned early.
     */
    private fun itemSaveClick(itemData: ShareResourceDataItem) {
        if (isBlocked(itemData)) return
        activity ?: return
        tempDataItem = itemData
        var saveDialog: DialogFragment? = null
        if (itemData.from == 3) {
            val activity1 = this.activity ?: return
            val parseViewModel = ParseViewModel(activity1.application)
            val youtubeId = itemData.youtubeInfo?.origin_res_id
            if (youtubeId != null) {
                // Maps the pair of cloud and local results to "both", "cloud" or "local". When
                // neither is set, no result trace is sent.
                val observer = Observer<Pair<Boolean, Boolean>> { pair ->
                    if (pair == null) return@Observer
                    val toCloud = pair.first
                    val toLocal = pair.second
                    val result = when {
                        toCloud && toLocal -> "both"
                        toCloud -> "cloud"
                        toLocal -> "local"
                        else -> return@Observer
                    }
                    clickEventTrace(
                        "resource_save_result_click",
                        getPageName(),
                        resType().toString(),
                        "null"
                    ) {
                        appendResourceParams(itemData)
                        to("result", result)
                    }
                }
                val function = {
                    parseViewModel.parse(
                        youtubeId = youtubeId,
                        saveResultObserver = observer,
                        lifecycleOwner = this@ShareResourceFeedSortViewPagerItemFragment,
                        activity = activity1
                    )
                    Unit
                }
                // Parsing starts at once, and the dialog's callback runs the same parse again.
                function()
                NetSearchDialogFragment.show(activity1, parseViewModel) {
                    function()
                }
            } else {
                ToastUtils.showToast(R.string.parse_failed)
                // Marks the parse state as failed with status 2, the failure text and its icon.
                parseViewModel.getParseState().postValue(
                    ParseStatus(
                        2,
                        activity1.getString(R.string.parse_failed),
                        R.drawable.ic_parse_failed
                    )
                )
            }
        } else {
            DriveContext.showShareResourceSave(
                itemData.from != 3 && !isSaveRequired(itemData),
                { dir: CloudFile, download: Boolean ->
                    clickEventTrace(
                        "resource_save_result_click",
                        if (isPagerFragment()) "explore" else "listpage",
                        resType().toString(),
                        "null"
                    ) {
                        appendResourceParams(itemData)
                        to("result", if (download) "local" else "cloud")
                    }
                    rootSelectFilePath = dir
                    saveFile(download, saveDialog)
                },
                {
                    // Keeps the dialog handed back, so the save callback can pass it to saveFile
                    // for dismissal.
                    saveDialog = it
                }
            )
        }
        clickEventTrace(
            "resource_save_click",
            if (isPagerFragment()) "explore" else "listpage",
            resType().toString(),
            "null"
        ) { appendResourceParams(itemData) }
    }

    /**
     * Offline download starts only when the activity is a BaseActivity. The dialog is dismissed on
     * the first result, and a result whose first value is 0 or less shows the save-failed toast.
     * The save statistic is logged whenever a context, an activity and a pending item exist.
     */
    private fun saveFile(download: Boolean, diakog: DialogFragment?) {
        val tempDataItem = this.tempDataItem ?: return
        if (context == null) return
        val act = activity ?: return
        val savePath = rootSelectFilePath.filePath
        if (act is BaseActivity) {
            val url = tempDataItem.youtubeInfo?.origin_res_id ?: ""
            val data = SortVideoOfflineDownloadParams(BannerUrls.buildUrl(url))
            sortViewModel.startOfflineDownload(
                act,
                tempDataItem,
                data,
                savePath
            ).observe(this@ShareResourceFeedSortViewPagerItemFragment.viewLifecycleOwner) {
                diakog?.dismissAllowingStateLoss()
                if (it.first <= 0) {
                    ToastUtils.showToast(R.string.save_failed)
                }
            }
        }
        StatisticsLogger.log(
            "resource_circle_detail_save_action",
            tempDataItem.resourceInfo.id.toString()
        )
    }

    private fun initLayoutManager() {
    }
}
