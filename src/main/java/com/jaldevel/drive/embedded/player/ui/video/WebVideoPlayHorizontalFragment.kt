/*
 * Drives the landscape playback screen of an embedded web video player: it inflates its layout,
 * wires click, seek-bar and swipe-gesture handlers, and mirrors the activity-scoped
 * PlayerViewModel2 LiveData onto the title bar, bottom controls and the loading, failure and
 * replay overlays. That LiveData covers play state, progress, list state, speed, resolution and
 * prompt timing. User actions go back to the same view model as togglePlay, seek, switchSpeed,
 * switchResolution and replay, and speed and resolution changes are first gated by reward-ad
 * checks in AdManager. The flag needShieldPlayState is shared by the drag and swipe handlers and
 * the progress observer, so live updates do not overwrite a position the user is still choosing. A
 * Handler-posted runnable auto-hides the controls, and a right-side bar slides in by translationX
 * to show video info, brightness, volume, speed, resolution or subtitles.
 */
package com.jaldevel.drive.embedded.player.ui.video

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ads.AdManager
import com.jaldevel.drive.ads.view.NativeAdDialog2
import com.cyviren.compass.business.widget.common.SpacingItemDecoration
import com.cyviren.compass.business.widget.roundview.RoundFrameLayout
import com.cyviren.compass.business.widget.roundview.RoundLinearLayout
import com.jaldevel.drive.embedded.player.R
import com.cyviren.compass.embedded.player.core.ListState
import com.cyviren.compass.embedded.player.core.ListStateInfo
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.media.Media
import com.jaldevel.drive.embedded.player.model.VideoResolution
import com.jaldevel.drive.embedded.player.playback.PlayTypeResolver
import com.jaldevel.drive.embedded.player.playback.PlaybackController
import com.jaldevel.drive.embedded.player.playback.verifyAdReward
import com.cyviren.compass.embedded.player.stats.StatsInfo
import com.jaldevel.drive.embedded.player.ui.view.PlayerDialogs
import com.jaldevel.drive.embedded.player.ui.view.SpeedButtonStyle
import com.cyviren.compass.embedded.player.ui.view.VideoGestureDetector
import com.jaldevel.drive.embedded.player.ui.view.WebPlayerLayout
import com.jaldevel.drive.embedded.player.ui.view.adapter.ResolutionAdapter
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel2
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceDisplayUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.preview.video.helper.PreviewVideoHelper
import com.cyviren.compass.ui.widget.BaseFragment
import com.jaldevel.drive.util.BottomNavigationBarHider
import com.jaldevel.drive.util.PixelUtils
import com.jaldevel.drive.util.immersiveStatusBar
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.vip.helper.VipTextStyler
import com.jaldevel.drive.vip.manager.VipManager
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.format.TimeFormatter
import com.torsavio.united.international.webplayer.core.player.PlayerConstants
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.invisible
import com.torsavio.united.widget.visible
import com.media.vast.VastView

/**
 * Most views are looked up again through requireView on each use, so nearly every method may run
 * only while the fragment's view exists, that is between onViewCreated and the end of
 * onDestroyView.
 */
@Tag("WebVideoPlayHorizontalFragment")
class WebVideoPlayHorizontalFragment : BaseFragment() {
    companion object {

        /**
         * Packs the three values into the arguments bundle under the keys that the lazy properties
         * below read back. The status-bar flag is stored with putSerializable but read with
         * getBoolean, so a null flag reads back as false.
         */
        fun newInstance(
            transparentStatusBar: Boolean? = true,
            title: String? = "",
            statsInfo: StatsInfo? = null
        ): WebVideoPlayHorizontalFragment {
            return WebVideoPlayHorizontalFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("transparent_status_bar", transparentStatusBar)
                    putString("param_media_title", title)
                    putParcelable("param_media_stats_info", statsInfo)
                }
            }
        }

        /**
         * Used both as the auto-hide delay of the controls and as the lifetime of the switch
         * prompt set through setPromptDismissTime.
         */
        const val DELAY_TIME_MS = 3000L
        const val LAST_VIDEO_DELAY_TIME_MS = 2000L

        /**
         * Error types checked by displayFailedView to choose its message;
         * displayUnSupportPreviewView passes ERR_UN_SUPPORT_PREVIEW itself.
         */
        const val ERR_UN_SUPPORT_PREVIEW = 100
        const val ERR_ALL_PREVIEW_VIDEO_FINISHED = 101
    }

    /**
     * The player view returned by the view model in displayPlayView and added to fl_video.
     * onDestroyView clears it from the container, and the subtitle menu uses it only when it is a
     * VastView.
     */
    var playView: View? = null
    /**
     * Built on first access from the subtitle ViewStub and given the file md5 from the stats-info
     * argument. The first access can happen through showRightBar, which calls hide on it.
     */
    private val videoSubtitleView by lazy {
        SubtitleView(findViewById(R.id.video_subtitle_stub) as? ViewStub).apply {
            setFileMd5(arguments?.getParcelable<StatsInfo>("param_media_stats_info")?.fileMd5)
        }
    }
    /**
     * Resolved from mLayoutView on first use. If either container is missing the value stays null,
     * and showing or hiding the speed panel then does nothing.
     */
    private val videoSpeedView by lazy {
        mLayoutView?.findViewById<ViewGroup>(R.id.control_video_speed)
            ?.findViewById<ConstraintLayout>(R.id.cl_video_speed)
    }
    private val videoResolutionView by lazy {
        mLayoutView?.findViewById<ViewGroup>(R.id.control_video_speed)
            ?.findViewById<ConstraintLayout>(R.id.cl_video_resolution)
    }
    /**
     * The sliding side bar. Its translationX is its only shown or hidden state: 0 means shown, and
     * 320dp to the right means hidden (see isRightBarShow).
     */
    private val mRightBar by lazy {
        findViewById(R.id.right_bar) as? ViewGroup
    }
    private val videoInfoBar by lazy {
        mRightBar?.findViewById<ViewGroup>(R.id.video_info_bar)
    }

    private val videoTvTitle by lazy {
        videoInfoBar?.findViewById<TextView>(R.id.tv_video_title)
    }
    private val videoTvSize by lazy {
        videoInfoBar?.findViewById<TextView>(R.id.tv_video_size)
    }
    private val videoTvUploadTime by lazy {
        videoInfoBar?.findViewById<TextView>(R.id.tv_video_upload_time)
    }
    /**
     * Volume and brightness bars inside the info section; their ranges and listeners are set once
     * in initRightBarView.
     */
    private val mSbVoice by lazy {
        videoInfoBar?.findViewById<SeekBar>(R.id.sb_voice)
    }
    private val mSbBright by lazy {
        videoInfoBar?.findViewById<SeekBar>(R.id.sb_bright)
    }
    /**
     * Assigned in initRightBarView and read by the volume bar listener; stays null until the right
     * bar is first opened.
     */
    private var audioManage: AudioManager? = null
    /**
     * Resolution in effect before the latest switch, compared with the newly selected one to
     * decide whether to show the degrade prompt. It is computed when the fragment object is built;
     * with no activity attached it falls back to PlayTypeResolver's default. If the application is
     * not a BaseApplication, construction throws IllegalStateException.
     */
    private var curResolutionData: VideoResolution? = activity?.let {
        val application = it.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(it, ViewModelFactories.getInstance(application)).get(PlayerViewModel2::class.java)
    }?.getSelectedResolution()?.value ?: PlayTypeResolver.getDefaultResolution(true)
    /**
     * True while the user drags sb_progress or swipes horizontally. While it is set, the progress
     * observer drops updates and a PLAYING state does not schedule the auto-hide. It is reset when
     * the drag or swipe ends and in displayPlayView.
     */
    private var needShieldPlayState: Boolean = false
    /**
     * Speed last highlighted in the radio group, kept so setSpeedRadioButton can restore that
     * button's normal style before styling the new one.
     */
    private var multiplier = VideoPlayerConstants.SpeedUpRate.NORMAL
    private var currentResolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P
    var enableShare: Boolean = true

    /**
     * hideFailedView dismisses it if it is showing.
     */
    private var failedDialog: Dialog? = null
    /**
     * One-shot guard so initRightBarView runs only on the first showRightBar call.
     */
    private var isInitRightBarView = false

    /**
     * Media of the last play state that carried one; updatePlayState overwrites it and never
     * clears it back to null.
     */
    private var mCurrentVideoMedia: Media? = null
    /**
     * Read once from the arguments; when true, displayTitleBar pads the title bar below the status
     * bar. It is null if the fragment has no arguments.
     */
    private val transparentStatusBar: Boolean? by lazy {
        arguments?.getBoolean("transparent_status_bar")
    }
    /**
     * Pause-ad dialog for the pause placement, created on first access with empty callbacks. It is
     * null if no activity is attached at that moment, and every caller uses a safe call.
     */
    private val nativeAdDialog by lazy {
        activity?.let {
            NativeAdDialog2(
                it,
                AdManager.pauseAdPlacement(),
                { },
                { }
            )
        }
    }

    /**
     * Adapter for the horizontal resolution list. Its first data comes from the view model, or is
     * an empty list without an activity, and the getResolutionList observer later replaces it.
     * Item clicks go to onResolutionSwitch, whose Boolean result the adapter receives.
     */
    private val videoResolutionAdapter by lazy {
        val viewModel: PlayerViewModel2? = activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
        }
        val data = viewModel?.getResolutionOptions() ?: ArrayList()
        ResolutionAdapter(data, 102, { resolution, position -> onResolutionSwitch(resolution, position) })
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
     * auto-hide runnable is posted here.
     */
    private val handler = Handler()
    /**
     * A single shared instance, so removeCallbacks in showOperateView, hideOperateViewInternal,
     * goneView, onDestroy and the finished and failed views can cancel any pending auto-hide.
     */
    private val hideOperateViewRunnable = Runnable {
        hideOperateViewInternal()
    }
    /**
     * Visibility flags of the title bar and the bottom controls; currentIsShowingOperateView
     * treats the controls as shown when either one is true.
     */
    private var mCurrentTitleBarIsShow = true
    private var mCurrentBottomOpShow = true
    private val rightBarShowInterpolator = AccelerateDecelerateInterpolator()
    /**
     * Returns true for every event, so all touches that land on the right bar are consumed by the
     * bar itself.
     */
    private val mConsumeTouchEventListener = View.OnTouchListener { _, _ -> true }

    /**
     * The inflated root is stored in mLayoutView, which the lazy lookups above read, so it must be
     * set before any of them is first used.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_video_play_horizontal, container, false)
        return mLayoutView
    }

    /**
     * Removes the pause-ad state observers registered with the activity as owner and cancels a
     * pending auto-hide, so the runnable cannot reach a view that no longer exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity?.let {
            AdManager.pauseAdPlacement().getAdStateLiveData().removeObservers(it)
        }
        handler.removeCallbacks(hideOperateViewRunnable)
    }

    /**
     * Order matters: initView wires the listeners, the guide is shown, and showOperateView sets
     * both visibility flags to shown. Only then does initObserver attach the player view and
     * register observers, whose first emissions may already hide or change those controls.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        val guideInfoView = requireView().findViewById<RoundLinearLayout>(R.id.ll_guide_horizontal_parent)
        VideoGuideInfoView(this, guideInfoView, false).show()
        showOperateView()
        initObserver()

        // Clears any pause ad that showPauseAd marked as pending.
        AdManager.pauseAdPlacement().setPendingShow(false)
    }

    /**
     * 初始化观察者
     */
    private fun initObserver() {
        // Every observer uses viewLifecycleOwner, so it stops when the view is destroyed and is
        // registered anew when the view is recreated.
        activity?.let { act ->
            ViewModelProviders.of(act).get(PlayerViewModel2::class.java)?.let { data ->
                displayPlayView()
                // Each new dismiss time schedules a check DELAY_TIME_MS later, and the prompt is
                // hidden only if the latest stored time has passed. Example: a prompt at t=0
                // stores 3000 and another at t=1000 stores 4000. The first check near 3000 sees
                // 4000 and leaves the prompt up, and the second check near 4000 hides it.
                data.getPromptDismissTime().observe(viewLifecycleOwner, { curTime ->
                    requireView().findViewById<TextView>(R.id.player_horizontal_switch_prompt).postDelayed({
                        val now = System.currentTimeMillis()
                        val latestTime = data.getPromptDismissTime().value ?: curTime
                        if (now >= latestTime) {
                            requireView().findViewById<TextView>(R.id.player_horizontal_switch_prompt).gone()
                        }
                    }, DELAY_TIME_MS)
                })

                initSpeedMultiplierObserve(data)
                initResolutionObserve(data)

                // Updates are dropped while the user is seeking. Otherwise the bar's max becomes
                // the duration and the text is refreshed; the direction counts as forward when the
                // new progress is ahead of the bar's current value. Both Long values are truncated
                // with toInt.
                data.getPlayProgress().observe(viewLifecycleOwner, { progressInfo ->
                    if (progressInfo == null || needShieldPlayState) return@observe

                    val playProgress = progressInfo.progress
                    val playDuration = progressInfo.duration
                    requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max = playDuration.toInt()
                    refreshSeekBarText(playProgress.toInt(), requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
                        .progress < playProgress)
                })

                // The lambda parameter shadows the view model name data. The UI is updated first,
                // and then the pause ad is shown or dismissed for the same state.
                data.getPlayStateInfo().observe(viewLifecycleOwner, { data ->
                    "play stateInfo $data".d()
                    if (data == null) return@observe
                    updatePlayState(data)
                    dealAdWithPlayState(data)
                })
                data.getListStateInfo().observe(viewLifecycleOwner, { listStateInfo ->
                    if (listStateInfo != null) {
                        updateAlbumPlayState(listStateInfo)
                    }
                })
                // The emitted value is ignored; the panel opens only when the view model's
                // shouldShowResolutionView agrees.
                data.getResolutionGuideEvent().observe(viewLifecycleOwner, { isShowed ->
                    if (data.shouldShowResolutionView()) {
                        showResolutionView()
                    }
                })
            }
        }
    }

    private fun initResolutionObserve(viewModel: PlayerViewModel2) {
        // Every non-null selection updates the label. If a switch target is set and the switch is
        // not yet marked ready, this emission only marks it ready and returns without updating
        // curResolutionData. Once ready, the success or failure is logged, the panel hides and a
        // prompt may appear. Success means the selected data equals the target data.
        // curResolutionData then takes the new value.
        viewModel.getSelectedResolution().observe(viewLifecycleOwner, { resolution ->
            if (resolution == null) {
                return@observe
            }
            requireView().findViewById<TextView>(R.id.tv_resolution_type).text = resolution.name
            val curResolution = viewModel.getTargetResolution()
            if (curResolution != null) {
                val isSwitchSuccess = resolution.data == curResolution.data
                StatisticsLogger.clickEventTrace(
                    if (isSwitchSuccess)
                        "switch_quality_suc"
                    else
                        "switch_quality_failed",
                    "null",
                    "null",
                    "detail_full"
                ) {
                    to("quality", resolution.name)
                    to("resource_is_ytb", true)
                }
                if (viewModel.isResolutionSwitchReady()) {
                    hideResolutionView()
                    if (!isSwitchSuccess) {
                        // 切换后画质高于切换前时提示降级
                        val isDegrade = ((resolution.data as PlayerConstants.PlaybackQuality)
                            .compareTo((curResolutionData ?: viewModel.getSelectedResolution().value)?.data
                                as PlayerConstants.PlaybackQuality) > 0)
                        ("isDegrade:$isDegrade, " +
                            "after:${resolution.data}, " +
                            "and before:${(curResolutionData ?: viewModel.getSelectedResolution().value)?.data}").d("qqqq")
                        if (isDegrade) {
                            showPromptView(
                                getString(R.string.ytb_quality_degrade_error, resolution.name),
                                viewModel
                            )
                        }
                    } else {
                        val name = resolution.name
                        // The wording depends on whether playback is currently PLAYING; any other
                        // state, including no value yet, uses the paused text. The target is
                        // cleared only on success, after the prompt.
                        val content = if (viewModel.getPlayStateInfo().value?.state == State.PLAYING) {
                            getString(R.string.video_play_switch_resolution_playing, name)
                        } else {
                            getString(R.string.video_play_switch_resolution_paused, name)
                        }
                        showPromptView(getForegroundColorSpan(content, name), viewModel)
                        viewModel.setTargetResolution(null)
                    }
                } else {
                    viewModel.setResolutionSwitchReady(true)
                    return@observe
                }
            }
            curResolutionData = resolution
        })
        // Replaces the adapter's data with each non-null list.
        viewModel.getResolutionList().observe(viewLifecycleOwner, {
            if (it == null) return@observe
            videoResolutionAdapter.updateData(it)
        })
    }

    /**
     * Shows the prompt and stores its dismiss time. The prompt-dismiss observer in initObserver
     * then schedules hiding it DELAY_TIME_MS later.
     */
    private fun showPromptView(text: CharSequence, data: PlayerViewModel2) {
        requireView().findViewById<TextView>(R.id.player_horizontal_switch_prompt)
            .text = text
        requireView().findViewById<TextView>(R.id.player_horizontal_switch_prompt).visible()
        data.setPromptDismissTime(System.currentTimeMillis() + DELAY_TIME_MS)
    }

    /**
     * 初始化倍速倍速观察者
     */
    private fun initSpeedMultiplierObserve(data: PlayerViewModel2) {
        // The radio group and speed label follow every emission. The first emission while the
        // switch is not marked ready only sets it ready, with no prompt. Later emissions hide the
        // speed panel and show a prompt with the speed name colored. If the radio group is
        // missing, the observer returns before any of this, including setting the ready flag.
        data.getSpeedUpRate().observe(viewLifecycleOwner, {
            val rg = mLayoutView?.findViewById<RadioGroup>(R.id.rg_speed_combination)
                ?: return@observe
            setSpeedRadioButton(rg, it)
            val spaceName = PlayerDialogs.getSpeedText(it)
            requireView().findViewById<TextView>(R.id.tv_speed).text = spaceName

            if (data.isSpeedSwitchReady()) {
                this@WebVideoPlayHorizontalFragment.hideSpeedView()
                val state = activity?.let { ViewModelProviders.of(it).get(PlayerViewModel2::class.java) }
                    ?.getPlayStateInfo()?.value?.state
                val content = if (state == State.PLAYING) {
                    getString(R.string.video_play_switch_speed_msg_playing, spaceName)
                } else {
                    getString(R.string.video_play_switch_speed_msg_paused, spaceName)
                }
                requireView().findViewById<TextView>(R.id.player_horizontal_switch_prompt)
                    .visible()
                requireView().findViewById<TextView>(R.id.player_horizontal_switch_prompt)
                    .text = getForegroundColorSpan(content, spaceName)
                data.setPromptDismissTime(System.currentTimeMillis() + DELAY_TIME_MS)
            } else {
                data.setSpeedSwitchReady(true)
            }
        })
    }

    private fun hideSpeedView() {
        videoSpeedView?.gone()
    }

    private fun hideResolutionView() {
        videoResolutionView?.gone()
    }

    /**
     * Colors only the first occurrence of changeStr. Example: "Switched to 1.5X" with "1.5X" gives
     * index 12 and end 16. If changeStr is absent, the text is returned uncolored.
     * SPAN_EXCLUSIVE_INCLUSIVE lets text appended right after the span take the color.
     */
    private fun getForegroundColorSpan(allStr: String, changeStr: String): SpannableStringBuilder {
        val color = resources.getColor(R.color.jaldevelColorCommonBlue)
        val index = allStr.indexOf(changeStr)
        val index2 = index + changeStr.length
        val spannableStringBuilder = SpannableStringBuilder(allStr)
        if (index >= 0) {
            spannableStringBuilder.setSpan(ForegroundColorSpan(color), index, index2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return spannableStringBuilder
    }

    /**
     * 切换清晰度
     */
    private fun onResolutionSwitch(selectResolution: VideoResolution, pos: Int): Boolean {
        // Refuses the switch with a toast while the resolution reward ad is required but not yet
        // earned; false tells the adapter the click was rejected.
        if (AdManager.resolutionRewardAd().needReward() && !AdManager.resolutionRewardAd().isRewarded()) {
            ToastUtils.showToast(getString(R.string.ad_watch, getString(R.string.ad_resource_speed_up)))
            return false
        }
        // 点击切换清晰度
        StatisticsLogger.clickEventTrace(
            "switch_quality_click",
            "null",
            "null",
            "detail_full",
            {
                to("quality", selectResolution.name)
            })
        val data = activity?.let { ViewModelProviders.of(it).get(PlayerViewModel2::class.java) }
        // The adapter selection moves right away, but whether the switch worked is only known
        // later, when getSelectedResolution emits and initResolutionObserve compares it with the
        // target.
        videoResolutionAdapter.selectItem(pos)
        data?.switchResolution(selectResolution)
        return true
    }

    /**
     * Order matters: the old multiplier's button is reset to normal style before multiplier is
     * overwritten. Buttons not found in the group are skipped, but the group is still checked with
     * the new id.
     */
    private fun setSpeedRadioButton(rg: RadioGroup, newMultiplier: VideoPlayerConstants.SpeedUpRate) {
        rg.findViewById<RadioButton>(
            PlayerDialogs.getSpeedButtonId(multiplier)
        )?.let {
            SpeedButtonStyle.setNormalStyle(it)
        }
        val newId = PlayerDialogs.getSpeedButtonId(newMultiplier)
        rg.findViewById<RadioButton>(newId)?.let {
            SpeedButtonStyle.setSelectedStyle(it)
        }
        rg.check(newId)
        multiplier = newMultiplier
    }

    /**
     * Shows the speed panel and slides the right bar in with the info section hidden. The reward
     * entry has three states: reward needed and earned shows only the remaining-time text; needed
     * and not earned shows the entry and the watch tip; not needed hides both. A tap on the entry
     * runs verifyAdReward and then calls showSpeedView again to refresh these states.
     */
    private fun showSpeedView() {
        videoSpeedView?.let {
            it.visible()
            showRightBar(true, true)

            val llSpeedPlayRewardEntry = mLayoutView.findViewById<LinearLayout>(R.id.ll_speed_ad_reward)
            val tvSpeedPlayRewardEntry: TextView = mLayoutView.findViewById(R.id.tv_speed_display)
            if (AdManager.speedRewardAd().needReward()) {
                if (AdManager.speedRewardAd().isRewarded()) {
                    llSpeedPlayRewardEntry.gone()
                    tvSpeedPlayRewardEntry.setText(R.string.ad_verity_speed_remain_time)
                    tvSpeedPlayRewardEntry.visible()
                } else {
                    llSpeedPlayRewardEntry.visible()
                    tvSpeedPlayRewardEntry.setText(R.string.ad_verity_speed_watch_tip)
                    tvSpeedPlayRewardEntry.visible()
                }
            } else {
                llSpeedPlayRewardEntry.gone()
                tvSpeedPlayRewardEntry.gone()
            }
            llSpeedPlayRewardEntry.setOnClickListener {
                verifyAdReward(activity, AdManager.speedRewardAd()) { showSpeedView() }
            }
        }
    }

    /**
     * Same three reward states as showSpeedView, but for the resolution reward ad. It also
     * refreshes the resolution label from the current selection.
     */
    private fun showResolutionView() {
        videoResolutionView?.let {
            it.visible()
            showRightBar(true, true)

            val llResolutionPlayRewardEntry = mLayoutView.findViewById<LinearLayout>(R.id.ll_resolution_ad_reward)
            val tvResolutionPlayRewardEntry: TextView = mLayoutView.findViewById(R.id.tv_resolution_display)
            if (AdManager.resolutionRewardAd().needReward()) {
                if (AdManager.resolutionRewardAd().isRewarded()) {
                    llResolutionPlayRewardEntry.gone()
                    tvResolutionPlayRewardEntry.setText(R.string.ad_verity_res_remain_time)
                    tvResolutionPlayRewardEntry.visible()
                } else {
                    llResolutionPlayRewardEntry.visible()
                    tvResolutionPlayRewardEntry.setText(R.string.ad_verity_res_watch_tip)
                    tvResolutionPlayRewardEntry.visible()
                }
            } else {
                llResolutionPlayRewardEntry.gone()
                tvResolutionPlayRewardEntry.gone()
            }
            llResolutionPlayRewardEntry.setOnClickListener {
                verifyAdReward(activity, AdManager.resolutionRewardAd()) { showResolutionView() }
            }

            checkSelectResolution()
        }
    }

    private fun checkSelectResolution() {
        // Label becomes the selected resolution's name, or null when there is no activity or no
        // selection yet.
        val curResolution = activity?.let { ViewModelProviders.of(it).get(PlayerViewModel2::class.java) }
            ?.getSelectedResolution()?.value

        requireView().findViewById<TextView>(R.id.tv_resolution_type)?.text = curResolution?.name
    }

    private fun initSpeedUpSwitch() {
        // Every child of the radio group gets a click listener that maps its id to a rate, and
        // unknown ids map to NORMAL. Clicking the rate already active does nothing. If
        // onSpeedSwitch refuses, the current rate is re-highlighted, which undoes the check the
        // click made. While getSpeedUpRate has no value, clicks do nothing.
        val rg = mLayoutView?.findViewById<RadioGroup>(R.id.rg_speed_combination)
        rg?.let { group ->
            for (speedView in group.children) {
                speedView.setOnClickListener {
                    val selectSpeedMultiplier = when (it.id) {
                        R.id.rb_speed_up_one_quarter -> VideoPlayerConstants.SpeedUpRate.ONE_POINT_TWO_FIVE
                        R.id.rb_speed_up_one_half -> VideoPlayerConstants.SpeedUpRate.ONE_POINT_FIVE
                        R.id.rb_speed_up_double -> VideoPlayerConstants.SpeedUpRate.DOUBLE
                        R.id.rb_speed_down_three_quarter -> VideoPlayerConstants.SpeedUpRate.ZERO_POINT_SEVEN_FIVE
                        else -> VideoPlayerConstants.SpeedUpRate.NORMAL
                    }
                    activity?.let { innerActivity ->
                        val application = innerActivity.application
                        if (application !is BaseApplication) {
                            throw IllegalStateException("curApplication($application) is not BaseApplication")
                        }
                        // Uses the factory-backed provider, which throws IllegalStateException
                        // when the application is not a BaseApplication.
                        ViewModelProvider(innerActivity, ViewModelFactories.getInstance(application))
                            .get(PlayerViewModel2::class.java)
                            ?.getSpeedUpRate()?.value?.let { speedMultiplier ->
                                if (speedMultiplier == selectSpeedMultiplier) {
                                    return@setOnClickListener
                                }
                                if (onSpeedSwitch(selectSpeedMultiplier)) {
                                    setSpeedRadioButton(group, selectSpeedMultiplier)
                                } else {
                                    setSpeedRadioButton(group, speedMultiplier)
                                }
                            }
                    }
                }
            }
        }
    }

    private fun onSpeedSwitch(speedUpRate: VideoPlayerConstants.SpeedUpRate): Boolean {
        // Returns false only when the speed reward ad is needed and not earned, or when no
        // activity is attached. Past those checks it returns true whatever switchSpeed reports.
        if (AdManager.speedRewardAd().needReward() && !AdManager.speedRewardAd().isRewarded()) {
            //  广告未观看
            ToastUtils.showToast(getString(R.string.ad_watch, getString(R.string.ad_resource_speed_up)))
            return false
        }

        requireView().findViewById<TextView>(R.id.player_horizontal_switch_prompt).visible()
        val data = activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
        } ?: return false
        // Only the failure path stores a dismiss time here. On success the speed observer sets it
        // when the new rate is emitted.
        val msgStr = if (data.switchSpeed(speedUpRate)) {
            // 切换成功
            StatisticsLogger.eventTrace("switch_speed_up_suc", "null", "null", "detail_full") {
                to("speed", speedUpRate.name)
            }
            getString(R.string.video_play_switch_speed_msg_success)
        } else {
            // 切换失败
            StatisticsLogger.eventTrace("switch_speed_up_failed", "null", "null", "detail_full") {
                to("speed", speedUpRate.name)
            }
            data.setPromptDismissTime(System.currentTimeMillis() + DELAY_TIME_MS)
            getString(R.string.video_play_switch_speed_msg_failed)
        }
        requireView().findViewById<TextView>(R.id.player_horizontal_switch_prompt).text = msgStr

        StatisticsLogger.clickEventTrace("switch_speed_up_click", "null", "null", "detail_full") {
            to("speed", speedUpRate.name)
        }
        return true
    }

    /**
     * When hidden, the pause-ad dialog is paused. When shown again, it resumes only if playback is
     * PAUSED.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            nativeAdDialog?.pause()
        } else {
            val state = activity?.let { ViewModelProviders.of(it).get(PlayerViewModel2::class.java) }
                ?.getPlayStateInfo()?.value?.state

            if (state == State.PAUSED) {
                nativeAdDialog?.resume()
            }
        }
    }

    /**
     * 初始化View
     */
    private fun initView(rootView: View) {
        // initial state
        requireView().findViewById<TextView>(R.id.tv_trial_video_hint).text = ""
        // The thin bottom bar has no thumb and is disabled, so it only displays progress;
        // refreshSeekBarText keeps it in step with sb_progress.
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).thumb = null
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).isEnabled = false

        // Lets an IVideoPlayController activity handle back; any other activity is simply
        // finished.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            if (activity is IVideoPlayController) {
                (activity as IVideoPlayController).handleBackClick(true)
            } else {
                activity?.finish()
            }
        }

        // 右边菜单：字幕
        mRightBar?.findViewById<ViewGroup>(R.id.video_info_bar)?.findViewById<View>(R.id.ll_subtitle)?.setOnClickListener {
            // Opens subtitles only when the player view is a VastView; otherwise showRightSubtitle
            // returns without doing anything.
            showRightSubtitle(playView as? VastView)
        }

        // 右边菜单：视频信息
        requireView().findViewById<ImageView>(R.id.iv_hide_subtitle).setOnClickListener {
            // Opens the right bar with the info section, and showRightBar then hides the subtitle
            // panel.
            showRightBar(true)
        }

        // 画中画
        requireView().findViewById<ImageView>(R.id.iv_pip_in_video_play)
            .setOnClickListener {
                // When the activity's pipController reports it entered picture-in-picture, the
                // overlay controls are hidden through goneView; onPictureInPictureModeChanged
                // restores the player view and ll_bottom when picture-in-picture ends.
                StatisticsLogger.reportClick("floating_bt_click", "player")
                (activity as? WebVideoPlayActivity)?.let {
                    if (it.pipController.enterPipMode(it.isPlaying) == true) {
                        goneView()
                    }
                }
            }
        requireView().findViewById<ImageView>(R.id.iv_play_btn).setOnClickListener {
            activity?.let { ViewModelProviders.of(it).get(PlayerViewModel2::class.java) }?.togglePlay()
        }

        initResolutionAndSpeedView(rootView)

        // 监听进度条变化
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Progress seen on the previous callback, used only to choose the forward or
                // rewind icon. It is reset to 0 at each drag start, so the first move shows
                // forward.
                private var lastProgress = 0

                // Also fires when refreshSeekBarText sets the progress itself. The nested call
                // sets the same value again, and a SeekBar raises no callback for an unchanged
                // value, so this does not loop.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    refreshSeekBarText(progress, lastProgress < progress)
                    lastProgress = progress
                }

                // Shields the progress observer, shows the controls (which cancels a pending
                // auto-hide) and reveals the seek-time overlay.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    needShieldPlayState = true
                    showOperateView()

                    lastProgress = 0
                    requireView().findViewById<LinearLayout>(R.id.ll_progress_root).visible()
                }

                // Seeks to the bar's value, which is in the duration units that the progress
                // observer used to set max. It shows the 0% loading state and only then lifts the
                // shield.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    requireView().findViewById<LinearLayout>(R.id.ll_progress_root).gone()
                    seekBar?.let { seekBar ->
                        val seekSuccess = seekBar.progress.toLong()

                        activity?.let { ViewModelProviders.of(it).get(PlayerViewModel2::class.java) }
                            ?.seek(seekSuccess)
                    }
                    startLoading(0)
                    needShieldPlayState = false
                }
            })

        requireView().findViewById<ImageView>(R.id.iv_vertical).setOnClickListener {
            val activity = activity
            if (activity is IVideoPlayController) {
                activity.disPlayVerticalVideoFragment(true, false)
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            val activity = activity
            if (activity is IVideoPlayController) {
                activity.showShareDialogFragment()
            }
        }

        // The report button is always hidden on this screen.
        requireView().findViewById<ImageView>(R.id.iv_report).isVisible = false

        // 设置标题
        val titleView = requireView().findViewById<TextView>(R.id.operate_view_bar_title)
        // The title comes from the arguments; refreshTitle can replace it later.
        titleView.text = arguments?.getString("param_media_title")

        activity?.let { innerActivity ->
            // 获取手势事件（左右滑动快进快退）
            requireView().findViewById<ConstraintLayout>(R.id.control_video_play_constraint_layout).setOnTouchListener(VideoGestureDetector(
                innerActivity,
                object : VideoGestureDetector.Listener {
                    // 本次滑动累计的进度比例
                    private var totalDeltaProgress: Float = 0.0f
                    // 开始滑动时的进度
                    private var startProgress: Int = 0

                    // Only horizontal swipes seek. Each one starts from the bar's current progress
                    // with the accumulated delta reset.
                    override fun onScrollTypeDetected(type: VideoGestureDetector.Type) {
                        "onScrollStarted $type".d()
                        if (type == VideoGestureDetector.Type.HORIZONTAL) {
                            needShieldPlayState = true

                            totalDeltaProgress = 0.0f
                            startProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress
                            requireView().findViewById<LinearLayout>(R.id.ll_progress_root).visible()
                        }
                    }

                    // Seeks to the progress that refreshSeekBarText already clamped into
                    // sb_progress during the swipe, then lifts the shield.
                    override fun onScrollEnd(type: VideoGestureDetector.Type) {
                        "onScrollFinished $type".d()
                        if (type == VideoGestureDetector.Type.HORIZONTAL) {
                            // 横向滑动进度

                            requireView().findViewById<LinearLayout>(R.id.ll_progress_root).gone()
                            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)?.let {
                                val seekSuccess = it.progress.toLong()

                                activity?.let { act -> ViewModelProviders.of(act).get(PlayerViewModel2::class.java) }
                                    ?.seek(seekSuccess)
                            }
                            needShieldPlayState = false
                        }
                    }

                    // Deltas are fractions of the full duration and add up over the swipe.
                    // Example: start 60, max 600 and total 0.25 give 60 + 600 × 0.25 = 210, and
                    // refreshSeekBarText clamps the result to the range 0 to max. The icon
                    // direction follows the sign of this step alone.
                    override fun onScrollProgress(type: VideoGestureDetector.Type, deltaProgress: Float) {
                        "onScroll $type $deltaProgress".d()
                        if (type == VideoGestureDetector.Type.HORIZONTAL) {
                            totalDeltaProgress += deltaProgress
                            val playProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max
                            val realProgress = startProgress + playProgress * totalDeltaProgress
                            "deltaProgress realProgress $realProgress".d()
                            refreshSeekBarText(realProgress.toInt(), deltaProgress > 0)
                        }
                    }

                    // Toggles the controls; showing them also cancels any pending auto-hide, and
                    // the event is reported as handled.
                    override fun onSingleTap(): Boolean {
                        if (currentIsShowingOperateView()) {
                            // 点击隐藏
                            hideOperateView(false)
                        } else {
                            // 点击显示
                            showOperateView()
                        }
                        return true
                    }
                }))

            // A click on the play area slides the right bar out.
            requireView().findViewById<ConstraintLayout>(R.id.control_video_play_constraint_layout).setOnClickListener {
                showRightBar(false)
            }
        }

    }

    private fun initResolutionAndSpeedView(rootView: View) {
        // 视频倍速
        requireView().findViewById<TextView>(R.id.tv_speed).setOnClickListener {
            showSpeedView()
        }
        videoSpeedView?.setOnClickListener {
            hideSpeedView()
        }

        initSpeedUpSwitch()

        val data = activity?.let { ViewModelProviders.of(it).get(PlayerViewModel2::class.java) }
        // Until the view model has a current resolution, the label shows the default resolution's
        // name.
        requireView().findViewById<TextView>(R.id.tv_resolution_type).text = data?.getCurrentResolution()?.name
            ?: // 没有获取数据之前
            PlayTypeResolver.getDefaultResolution(true).name
        requireView().findViewById<TextView>(R.id.tv_resolution_type).setOnClickListener {
            showResolutionView()
        }
        videoResolutionView?.setOnClickListener {
            hideResolutionView()
        }
        // Horizontal list with 20dp spacing passed to SpacingItemDecoration.
        rootView.findViewById<RecyclerView>(R.id.rcv_resolution_combination)?.let {
            it.adapter = videoResolutionAdapter
            it.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            val space = PixelUtils.dp2px(20f)
            it.addItemDecoration(SpacingItemDecoration(0, space, space))
        }
    }

    /**
     * 根据播放状态更新UI
     */
    private fun updatePlayState(playState: PlayStateInfo) {

        // PLAYING enables gestures, shows the video, clears the mask and, unless the user is
        // seeking, schedules the controls to hide after DELAY_TIME_MS. It also switches the button
        // to the pause icon and clears loading.
        when (playState.state) {
            State.PLAYING -> {
                enableGestureDetector()
                requireView().findViewById<WebPlayerLayout>(R.id.fl_video).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.img_video_mask).gone()

                if (!needShieldPlayState && currentIsShowingOperateView()) {
                    // 尝试隐藏titleBar
                    hideOperateView(true)
                }

                // 底部状态
                requireView().findViewById<ImageView>(R.id.iv_play_btn)
                    .setImageResource(R.drawable.ic_video_operate_view_pause)

                stopLoading()
            }
            // Failure and pending disable gestures and clear loading, then let displayFailedView
            // choose a message or dialog from the error type.
            State.FAILED, State.PENDING -> {
                disableGestureDetector()
                requireView().findViewById<ImageView>(R.id.iv_play_btn)
                    .setImageResource(R.drawable.ic_video_operate_view_play)

                stopLoading()
                activity?.let {
                    displayFailedView(it, playState.err?.type)
                }
            }
            // Only PAUSED re-enables gestures here; READY and STOPPED leave them as they were.
            State.READY, State.PAUSED, State.STOPPED -> {
                if (playState.state == State.PAUSED) {
                    enableGestureDetector()
                }
                requireView().findViewById<WebPlayerLayout>(R.id.fl_video)
                    .visibility = View.VISIBLE

                // 底部状态
                requireView().findViewById<ImageView>(R.id.iv_play_btn)
                    .setImageResource(R.drawable.ic_video_operate_view_play)
                stopLoading()

                if (playState.state == State.STOPPED) {
                    val duration = playState.playerDuration?.toInt() ?: 0
                    var playProgress = playState.playerRate?.toInt() ?: 0
                    // 播放结束时，剩余进度不超过2则按播放完成显示
                    if (duration - playProgress <= 2) {
                        playProgress = duration
                    }
                    // 更新进度条
                    requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max = duration
                    refreshSeekBarText(playProgress, requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress < playProgress)

                    activity?.let { innerActivity ->
                        ViewModelProviders.of(innerActivity).get(PlayerViewModel2::class.java)
                    }?.onPlayStopped(19)
                }
            }
            // The video is made INVISIBLE rather than GONE while loading shows its percentage, or
            // 0 when no cache rate is given.
            State.CACHING, State.LOADING -> {
                requireView().findViewById<ImageView>(R.id.iv_play_btn).setImageResource(R.drawable.ic_video_operate_view_play)
                playState.cacheRate?.let {
                    startLoading(it.toInt())
                } ?: startLoading(0)
                requireView().findViewById<WebPlayerLayout>(R.id.fl_video).visibility = View.INVISIBLE
            }
        }

        // Whenever a state carries media, it is recorded and the trial hint container is hidden.
        if (playState.media != null) {
            mCurrentVideoMedia = playState.media
            if (playState.state == State.PLAYING || playState.state == State.PAUSED) {
                requireView().findViewById<RoundFrameLayout>(R.id.tv_trial_video_hint_container).gone()
            } else {
                requireView().findViewById<RoundFrameLayout>(R.id.tv_trial_video_hint_container).gone()
            }
        }
    }

    private fun dealAdWithPlayState(playState: PlayStateInfo) {
        // Only PAUSED can show the pause ad, and only if the view model allows it; every other
        // state dismisses the dialog.
        when (playState.state) {
            State.PAUSED -> {
                if ((activity?.let {
                        ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
                    })?.canShowPauseAd() == true) {
                    showPauseAd()
                }
            }
            else -> {
                hidePauseAd()
            }
        }
    }

    private fun hidePauseAd() {
        nativeAdDialog?.dismiss()
    }

    /**
     * The expect-show event is always logged. The dialog is shown only when isVisible holds and
     * the placement is available. Otherwise the reason is logged and the placement is marked
     * pending; the next onViewCreated clears that mark.
     */
    private fun showPauseAd() {
        StatisticsLogger.reportEvent("resource_horizontal_video_pause_ad_expect_show")
        activity?.apply {
            if (isVisible && AdManager.pauseAdPlacement().isAvailable()) {
                nativeAdDialog?.show()
                StatisticsLogger.reportEvent("resource_horizontal_video_pause_ad_show")
            } else {
                StatisticsLogger.reportEventWithReason(
                    "resource_horizontal_video_pause_ad_not_show",
                    if (isVisible) "unavailable" else "vertical"
                )
                AdManager.pauseAdPlacement().setPendingShow(true)
            }
        }
    }

    private fun updateAlbumPlayState(albumPlayState: ListStateInfo) {
        // A finished list with media turns gestures off and shows the replay view.
        if (albumPlayState.state == ListState.FINISHED && albumPlayState.media != null) {
            disableGestureDetector()
            displayFinishedView()
        }
    }

    /**
     * 当前是否处于显示操作控件状态
     */
    private fun currentIsShowingOperateView(): Boolean {
        return mCurrentTitleBarIsShow || mCurrentBottomOpShow
    }

    /**
     * 隐藏操作控件
     */
    private fun hideOperateViewInternal() {
        // Cancels any pending run first, then hides both bars; hideBottomOp(true) swaps in the
        // thin progress bar.
        handler.removeCallbacks(hideOperateViewRunnable)
        hideTitleBar()
        hideBottomOp(true)
    }

    /**
     * 显示操作控件
     */
    fun showOperateView() {
        // Cancels the pending auto-hide without scheduling a new one; the next PLAYING update or a
        // tap hides the controls again.
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        displayBottomOp()
    }

    /**
     * @param isNeedDelay 是否延迟隐藏
     */
    private fun hideOperateView(isNeedDelay: Boolean = false) {
        // The delayed path posts the shared runnable, which showOperateView and the other
        // removeCallbacks sites can still cancel.
        if (!isNeedDelay) {
            hideOperateViewRunnable.run()
        } else {
            handler.postDelayed(hideOperateViewRunnable, DELAY_TIME_MS)
        }
    }

    /**
     * 更新（播放、拖拽、滑动等）过程中的进度信息文本刷新
     */
    private fun refreshSeekBarText(rawProgress: Int, isForwardDirection: Boolean) {
        // Clamps the value into the range 0 to sb_progress.max. Example: with max 600, 650 becomes
        // 600 and -5 becomes 0. Both times are formatted with TimeFormatter, and the clamped value
        // drives both progress bars and both time texts.
        var progress = rawProgress
        val seekBarPlayProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
        // 进度控制
        if (progress > seekBarPlayProgress.max) {
            progress = seekBarPlayProgress.max
        } else if (progress < 0) {
            progress = 0
        }
        val curPlayTime = TimeFormatter.formatDuration(progress)
        val duration = TimeFormatter.formatDuration(seekBarPlayProgress.max)
        // 用于左右滑动控制前进后退
        seekBarPlayProgress.progress = progress
        requireView().findViewById<TextView>(R.id.control_video_seek_text).text =
            "$curPlayTime/$duration"
        // 需要确保sb_progress和sb_progress_bottom的max一致，否则会出现不同步的情况
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)
            .max = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max
        // The bottom bar's max is copied first because a ProgressBar clamps progress to its max,
        // so a stale max would cut the value.
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).progress = progress
        val text = "$curPlayTime/$duration"
        val tvDuration = requireView().findViewById<TextView>(
            R.id.passed_time
        )
        val index = text.indexOf("/")
        val spannableString = SpannableString(text)
        // Colors the elapsed part, everything before the first "/", of the passed-time text.
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.jaldevelTextColor)),
            0,
            index,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvDuration.text = spannableString

        if (isForwardDirection) {
            requireView().findViewById<ImageView>(R.id.control_video_seek_indicator)
                .setImageResource(R.drawable.video_ico_fast_forward)
        } else {
            requireView().findViewById<ImageView>(R.id.control_video_seek_indicator)
                .setImageResource(R.drawable.video_ico_fast_rewind)
        }
    }

    /**
     * 开始显示加载中样式
     */
    private fun startLoading(percentage: Int) {
        // Clears the finished and failed views first. VIP users see only a styled text and the
        // method returns, so there is no spinner, no percentage and no loading-state post.
        hideFinishedView()
        // 隐藏failed
        hideFailedView()
        if (VipManager.isVip()) {
            VipTextStyler.applyVipStyle(
                requireView().findViewById<TextView>(R.id.tv_vip_loading),
                getString(R.string.video_loading_text)
            )
            requireView().findViewById<TextView>(R.id.tv_vip_loading).visible()
            return
        }
        val rotate = AnimationUtils.loadAnimation(context, R.anim.rotate)
        rotate.interpolator = LinearInterpolator()
        requireView().findViewById<ImageView>(R.id.iv_caching_anim).animation = rotate
        requireView().findViewById<ImageView>(R.id.iv_caching_anim).startAnimation(rotate)

        // At 0 or below the plain caching text shows; at 99 or above "99%" is shown; otherwise the
        // number itself, e.g. 42 becomes "42%".
        val msg = when {
            percentage <= 0 -> {
                getString(R.string.caching)
            }
            percentage >= 99 -> {
                getString(R.string.caching_and_hint, "99%")
            }
            else -> {
                getString(R.string.caching_and_hint, "$percentage%")
            }
        }
        requireView().findViewById<TextView>(R.id.loading_msg).text = msg
        requireView().findViewById<LinearLayout>(R.id.horizontal_ll_loading_root).visible()
        // Posts loading true only when a progress value exists and is at least 0.
        activity?.let { ViewModelProviders.of(it).get(PlayerViewModel2::class.java) }?.let {
            if (it.getPlayProgress().value?.let { it2 -> it2.progress >= 0 } == true) {
                it.getLoadingState().postValue(true)
            }
        }
    }

    /**
     * 关闭加载中样式
     */
    private fun stopLoading() {
        // Mirrors startLoading: the VIP path hides only its text, and the loading-state false is
        // posted under the same progress condition.
        if (VipManager.isVip()) {
            requireView().findViewById<TextView>(R.id.tv_vip_loading).gone()
        } else {
            requireView().findViewById<LinearLayout>(R.id.horizontal_ll_loading_root).gone()
            requireView().findViewById<ImageView>(R.id.iv_caching_anim).clearAnimation()
            activity?.let { ViewModelProviders.of(it).get(PlayerViewModel2::class.java) }?.let {
                if (it.getPlayProgress().value?.let { it2 -> it2.progress >= 0 } == true) {
                    it.getLoadingState().postValue(false)
                }
            }
        }

    }

    /**
     * Cancels the auto-hide, keeps the title bar, and hides the bottom controls while leaving the
     * full seek bar visible (hideBottomOp(false)). A tap on the replay view calls replay on the
     * view model.
     */
    private fun displayFinishedView() {
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        hideBottomOp(false)
        stopLoading()
        hideFailedView()

        requireView().findViewById<ImageView>(R.id.img_video_mask).visible()
        requireView().findViewById<LinearLayout>(R.id.ll_replay_root).visible()

        requireView().findViewById<LinearLayout>(R.id.ll_replay_root).setOnClickListener {
            activity?.let {
                ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
            }?.let { playerViewModel ->
                // 自己retry
                hideFailedView()
                playerViewModel.replay()
            }
        }
    }

    private fun hideFinishedView() {
        requireView().findViewById<LinearLayout>(R.id.ll_replay_root).gone()
    }

    /**
     * Hides the error overlay and the mask, and dismisses failedDialog if it is showing.
     */
    fun hideFailedView() {
        requireView().findViewById<LinearLayout>(R.id.ll_err_info_root).gone()
        requireView().findViewById<ImageView>(R.id.img_video_mask).gone()
        failedDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    private fun displayFailedView(activity: Activity, errType: Int?) {

        // Error type 2100 shows no overlay and only asks an IVideoPlayController activity for
        // displayNotWifiAlertDialog. Any other type, null included, cancels the auto-hide, keeps
        // the title bar and shows the error overlay over the mask.
        if (errType == null || errType != 2100) {
            handler.removeCallbacks(hideOperateViewRunnable)
            displayTitleBar()
            hideBottomOp(false)
            stopLoading()
            hideFinishedView()
            if (errType == null || errType != 2100) {
                requireView().findViewById<LinearLayout>(R.id.ll_err_info_root)
                    .visible()
                requireView().findViewById<ImageView>(R.id.img_video_mask).visible()
            }

            // Type 3100 shows play_failed_no_network_msg with a retry button.
            // ERR_UN_SUPPORT_PREVIEW and ERR_ALL_PREVIEW_VIDEO_FINISHED show their own text with a
            // button that does nothing. Every other type shows the generic failure text with
            // refresh.
            if (errType == null || errType != 3100) {
                if (errType == null || errType != ERR_UN_SUPPORT_PREVIEW) {
                    if (errType == null || errType != ERR_ALL_PREVIEW_VIDEO_FINISHED) {
                        requireView().findViewById<TextView>(R.id.tv_error_msg).text = getString(R.string.play_failed_msg)
                        requireView().findViewById<Button>(R.id.btn_refresh).text = getString(R.string.refresh)
                        // Retry hides the failure view, shows the 0% loading state and replays
                        // through the view model.
                        requireView().findViewById<Button>(R.id.btn_refresh).setOnClickListener {
                            val data = this@WebVideoPlayHorizontalFragment.activity?.let {
                                ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
                            }
                            data?.let {
                                // 自己retry
                                hideFailedView()
                                startLoading(0)
                                it.replay()
                            }
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_error_msg).text = getString(R.string.all_video_preview_finished)
                        requireView().findViewById<Button>(R.id.btn_refresh).text = getString(R.string.play_completed)
                        requireView().findViewById<Button>(R.id.btn_refresh).setOnClickListener {}
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tv_error_msg).text = getString(R.string.unsurport_preview_content)
                    requireView().findViewById<Button>(R.id.btn_refresh).text = getString(R.string.play_completed)
                    requireView().findViewById<Button>(R.id.btn_refresh).setOnClickListener {}
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_error_msg).text = getString(R.string.play_failed_no_network_msg)
                requireView().findViewById<Button>(R.id.btn_refresh).text = getString(R.string.retry)
                requireView().findViewById<Button>(R.id.btn_refresh).setOnClickListener {
                    val data = this@WebVideoPlayHorizontalFragment.activity?.let {
                        ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
                    }
                    data?.let {
                        // 自己retry
                        hideFailedView()
                        startLoading(0)
                        it.replay()
                    }
                }
            }
        } else if (activity is IVideoPlayController) {
            (activity as IVideoPlayController).displayNotWifiAlertDialog()
        }
    }

    /**
     * 展示title bar
     */
    private fun displayTitleBar() {
        // Does nothing while the fragment is not visible or the activity is in picture-in-picture,
        // and the flag keeps its old value then. With a transparent status bar, the title bar is
        // padded down by the status bar height inside the immersiveStatusBar callback.
        if (!isVisible || PreviewVideoHelper.isInPipMode(activity)) {
            return
        }
        mCurrentTitleBarIsShow = true
        requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar_root)
            .visible()
        if (transparentStatusBar == true) {
            activity?.window?.let {
                it.immersiveStatusBar {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar_root).setPadding(
                        0,
                        resources.getDimensionPixelSize(R.dimen.video_status_bar_height),
                        0,
                        0
                    )
                }
            }
        }
    }

    /**
     * 隐藏title bar
     */
    private fun hideTitleBar() {
        // Does nothing when the fragment is not visible; otherwise it also hides the system
        // navigation bar.
        if (!isVisible) {
            return
        }
        mCurrentTitleBarIsShow = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar_root)?.gone()

        activity?.let {
            BottomNavigationBarHider.hideNavigationBar(it)
        }
    }

    /**
     * 展示底部操作选项
     */
    private fun displayBottomOp() {
        // The full controls and seek bar show, and the thin bottom bar hides.
        mCurrentBottomOpShow = true
        requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_operator_root)
            .visible()
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).visible()
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).gone()
    }

    /**
     * 隐藏底部操作选项
     */
    private fun hideBottomOp(isNeedDisplayBottomBar: Boolean = true) {
        // True swaps in the thin display-only bar; false keeps the full seek bar, as the finished
        // and failed views need.
        mCurrentBottomOpShow = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_operator_root)?.gone()

        if (isNeedDisplayBottomBar) {
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.visible()
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)?.gone()
        } else {
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.gone()
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)?.visible()
        }
    }

    /**
     * 开启手势
     */
    private fun enableGestureDetector() {
        // Gestures are turned on and off by the enabled state of the touch container that holds
        // the VideoGestureDetector.
        requireView().findViewById<ConstraintLayout>(R.id.control_video_play_constraint_layout)
            .isEnabled = true
    }

    /**
     * 关闭手势
     */
    private fun disableGestureDetector() {
        // Also hides the seek-time overlay, so one left open by a swipe does not stay on screen.
        requireView().findViewById<ConstraintLayout>(R.id.control_video_play_constraint_layout)
            .isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.ll_progress_root).gone()
    }

    /**
     * Shows the unsupported-preview failure text.
     */
    private fun displayUnSupportPreviewView(activity: FragmentActivity) {
        displayFailedView(activity, ERR_UN_SUPPORT_PREVIEW)
    }

    /**
     * 切换为播放器View状态
     */
    fun displayPlayView() {
        // Lifts the seek shield and reapplies the remembered title-bar state. It then asks the
        // view model for the player view for fl_video and adds it there. It is called from
        // initObserver and when picture-in-picture ends.
        needShieldPlayState = false
        if (mCurrentTitleBarIsShow) {
            displayTitleBar()
        } else {
            hideTitleBar()
        }

        playView = activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
        }?.getPlayerView(requireView().findViewById<WebPlayerLayout>(R.id.fl_video))
        "setPlayView $playView".d()
        playView?.let {
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video).addView(it)
        }
    }

    fun disableShare() {
        enableShare = false
    }

    fun refreshTitle(title: String) {
        requireView().findViewById<TextView>(R.id.operate_view_bar_title).text = title
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removes every child of fl_video, including the player view added in displayPlayView,
        // when the fragment's view goes away.
        playView?.let {
            // 界面销毁时去除播放界面
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video).removeAllViews()
        }
    }

    /**
     * Shows the subtitle panel for the given view and slides the bar in with the info section
     * hidden; a null view does nothing.
     */
    private fun showRightSubtitle(vastView: View?) {
        if (videoSubtitleView != null && vastView != null) {
            videoSubtitleView.show(vastView)
            showRightBar(true, true)
        }
    }

    /**
     * Slides the bar out and hides the subtitle panel.
     */
    private fun hideRightSubtitle() {
        if (videoSubtitleView == null) {
            return
        }
        showRightBar(false)
        videoSubtitleView.hide()
    }

    /**
     * While the right bar is shown, back closes it along with the subtitle panel and is consumed;
     * otherwise the base class decides.
     */
    override fun onBackKeyPressed(): Boolean {
        if (isRightBarShow()) {
            hideRightSubtitle()
            return true
        }
        return super.onBackKeyPressed()
    }

    /**
     * Content is swapped before the early return, so switching panels while the bar is already
     * open still takes effect. Showing without subtitle info reveals the info section and hides
     * subtitles, while panels such as speed and resolution hide the info section. The bar slides
     * to 0 to show and 320dp to the right to hide.
     */
    private fun showRightBar(isShow: Boolean, showSubtitleInfo: Boolean = false) {
        if (!isInitRightBarView) {
            initRightBarView()
            isInitRightBarView = true
        }

        // Closing does not touch the info section or the panels; it only moves the bar.
        val endX = if (isShow) 0 else DeviceDisplayUtils.dip2px(context, 320F)
        if (isShow) {
            if (!showSubtitleInfo) {
                videoInfoBar?.visible()
                videoTvTitle?.isSelected = true
                videoSubtitleView.hide()
            } else {
                videoInfoBar?.gone()
            }
        }
        if (isRightBarShow() == isShow) {
            return
        }

        // A null bar cannot animate, so nothing happens.
        val animator = mRightBar?.animate() ?: return

        animator.setListener(AnimationLogListener())
        animator.interpolator = rightBarShowInterpolator
        animator.translationX(endX.toFloat())
        animator.start()
    }

    private fun isRightBarShow(): Boolean {
        // Elvis binds tighter than <=, so a missing bar counts as shown. After initRightBarView
        // the translation equals 320dp in pixels, which is greater than 0, so the bar reads as
        // hidden.
        return mRightBar?.translationX ?: 0f <= 0f
    }

    private fun initRightBarView() {
        // Runs once, and only when the bar has ConstraintLayout params. It sizes the bar, parks it
        // off-screen to the right and makes it swallow every touch. The rest runs only inside a
        // WebVideoPlayActivity.
        val params = mRightBar?.layoutParams as? ConstraintLayout.LayoutParams ?: return
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        mRightBar?.layoutParams = params

        mRightBar?.translationX = DeviceDisplayUtils.dip2px(context, 320F).toFloat()
        mRightBar?.translationY = 0f
        mRightBar?.setOnTouchListener(mConsumeTouchEventListener)

        val activity = (activity as? WebVideoPlayActivity) ?: return

        videoTvTitle?.text = activity.dataTitle
        videoTvSize?.invisible()
        videoTvUploadTime?.invisible()

        // The brightness range is 0 to 255, mapped to window brightness as progress/255f; for
        // example 128 gives about 0.50. The initial position is loaded only when a stored
        // brightness key exists.
        mSbBright?.max = 255
        if (ConfigStore2.getInstance().has("KEY_SCREEN_BRITNESS")) {
            mSbBright?.progress = PlaybackController.getScreenBritness()
        }
        audioManage = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        mSbBright?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val attributes = activity.window.attributes
                    attributes.screenBrightness = progress / 255f
                    activity.window.attributes = attributes
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    videoTvTitle?.isSelected = true
                }
            }
        )
        // The volume range and position come from the music stream, or 100 for both when no
        // AudioManager is available. Changes are applied through PlaybackController.setVolume only
        // if the manager exists.
        mSbVoice?.max = audioManage?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 100
        mSbVoice?.progress = audioManage?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 100
        mSbVoice?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    audioManage?.let {
                        PlaybackController.setVolume(activity as Activity, it, progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent("video_volume_adjust_by_seek")
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    videoTvTitle?.isSelected = true
                }
            }
        )
    }

    /**
     * Leaving picture-in-picture re-attaches the player view and shows ll_bottom, which goneView
     * hid on entry.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        if (!isInPictureInPictureMode) {
            displayPlayView()

            requireView().findViewById<LinearLayout>(R.id.ll_bottom).visible()
        }
    }

    /**
     * Cancels the auto-hide and hides the title bar, seek bar, bottom area and guide, without
     * changing the visibility flags.
     */
    private fun goneView() {
        handler.removeCallbacks(hideOperateViewRunnable)
        requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar_root).gone()
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).gone()
        requireView().findViewById<LinearLayout>(R.id.ll_bottom).gone()
        requireView().findViewById<RoundLinearLayout>(R.id.ll_guide_horizontal_parent).gone()
    }
}
