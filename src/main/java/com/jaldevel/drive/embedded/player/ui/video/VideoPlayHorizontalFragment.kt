/*
 * Runs the landscape video-playback screen: it inflates the layout, asks the activity-scoped
 * PlayerViewModel for a player view to put in the video container, and turns the view model's
 * LiveData streams (play state, progress, album state, speed, resolution and hint timing) into the
 * visible controls. User input goes the other way: seek-bar drags, horizontal swipes, speed radio
 * buttons and resolution taps are sent to the same view model, and the speed and resolution
 * switches first check a reward-ad gate. Shared flags coordinate these paths: needShieldPlayState,
 * mCurrentTitleBarIsShow and mCurrentBottomOpShow. One Handler runs the delayed auto-hide of the
 * control overlay. onViewCreated wires listeners first and then subscribes observers, and the
 * sliding right-hand panel is built only on its first showRightBar call.
 */
package com.jaldevel.drive.embedded.player.ui.video

import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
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
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.ads.view.NativeAdDialog2
import com.jaldevel.drive.business.widget.common.SpacingItemDecoration
import com.jaldevel.drive.business.widget.roundview.RoundFrameLayout
import com.jaldevel.drive.business.widget.roundview.RoundLinearLayout
import com.jaldevel.drive.embedded.player.R
import com.jaldevel.drive.embedded.player.core.ListState
import com.jaldevel.drive.embedded.player.core.ListStateInfo
import com.jaldevel.drive.embedded.player.core.PlayStateInfo
import com.jaldevel.drive.embedded.player.core.State
import com.jaldevel.drive.embedded.player.media.Media
import com.jaldevel.drive.embedded.player.model.VideoResolution
import com.jaldevel.drive.embedded.player.playback.PlayTypeResolver
import com.jaldevel.drive.embedded.player.playback.PlaybackController
import com.jaldevel.drive.embedded.player.playback.RewardGate
import com.jaldevel.drive.embedded.player.stats.StatsInfo
import com.jaldevel.drive.embedded.player.ui.view.PlayerDialogs
import com.jaldevel.drive.embedded.player.ui.view.VideoGestureDetector
import com.jaldevel.drive.embedded.player.ui.view.WebPlayerLayout
import com.jaldevel.drive.embedded.player.ui.view.adapter.ResolutionAdapter
import com.jaldevel.drive.embedded.player.ui.view.select
import com.jaldevel.drive.embedded.player.ui.view.unselect
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.preview.video.VideoPlayerConstants
import com.jaldevel.drive.preview.video.VideoPlayerConstants.SpeedUpRate
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.util.BottomNavigationBarHider
import com.jaldevel.drive.util.PixelUtils
import com.jaldevel.drive.util.applyStatusBar
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.vip.manager.VipManager
import com.jaldevel.drive.vip.ui.ViewTextBinder
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.time.TimeFormatter
import com.torsavio.united.international.ads.placement.util.canShow
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.isVisible
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.media.vast.VastView

/**
 * 横屏下视频播放的Fragment
 */
@Tag("VideoPlayHorizontalFragment")
class VideoPlayHorizontalFragment : BaseFragment() {
    /**
     * Factory for fragment arguments, plus the error codes and delays shared by the failure view
     * and the hint timers below.
     */
    companion object {
        /**
         * Offset used by updatePlayState: when playerRate + 6 equals playerDuration exactly
         * (duration 120, rate 114), it reports action 19 once for that update, and only in
         * landscape.
         */
        private const val TIME_SHOW_PLAY_NEXT_SERIES_TIPS = 6

        /**
         * Packs the arguments under the string keys that the lazy properties read back. Title,
         * stats info and the series flag are read later by initView, videoSubtitleView and
         * isSeries; transparentStatusBar only affects title-bar padding.
         */
        fun newInstance(
            transparentStatusBar: Boolean? = true,
            title: String = "",
            statsInfo: StatsInfo? = null,
            isSeries: Boolean = false
        ): VideoPlayHorizontalFragment {
            val fragment = VideoPlayHorizontalFragment()
            val args = Bundle()
            args.putSerializable("transparent_status_bar", transparentStatusBar)
            args.putString("param_media_title", title)
            args.putParcelable("param_media_stats_info", statsInfo)
            args.putBoolean("param_media_is_series", isSeries)
            fragment.arguments = args
            return fragment
        }

        /**
         * Error types handled by displayFailedView; each gets its own message and a button that
         * does nothing when tapped.
         */
        const val ERR_UN_SUPPORT_PREVIEW = 100
        const val ERR_ALL_PREVIEW_VIDEO_FINISHED = 101
        /**
         * Length of the speed and resolution hint: setHintHideTime receives now + 3000 ms, and the
         * hintEndTime observer checks again after the same delay.
         */
        const val DELAY_TIME_MS = 3000L
        /**
         * How long the last-video hint stays up after the lastVideoHint stream emits 32.
         */
        const val LAST_VIDEO_DELAY_TIME_MS = 2000L
    }

    /**
     * Set only in initRightBarView, so it stays null until the right panel is first opened; the
     * volume bar then falls back to 100 for both max and progress.
     */
    private var audioManage: AudioManager? = null

    /**
     * The view returned by PlayerViewModel.createPlayView and added to fl_video; the subtitle
     * button uses it only when it is a VastView, and onDestroyView clears the container only when
     * it is set.
     */
    var playView: View? = null
    /**
     * Updated from every play state that carries a media; play states without a media leave the
     * previous value.
     */
    private var mCurrentVideoMedia: Media? = null
    /**
     * Ensures initRightBarView runs at most once, on the first showRightBar call.
     */
    private var isInitRightBarView = false
    /**
     * Built on first access from the subtitle ViewStub; it is tagged with the file md5 from the
     * stats-info argument, which may be null when no stats info was passed.
     */
    private val videoSubtitleView: SubtitleView? by lazy {
        SubtitleView(findViewById(R.id.stub_video_subtitle) as? ViewStub).apply {
            setFileMd5(this@VideoPlayHorizontalFragment.arguments?.getParcelable<StatsInfo>("param_media_stats_info")?.fileMd5)
        }
    }
    /**
     * Speed panel inside the settings container; null when the layout or the container is missing,
     * and every caller handles it with safe calls.
     */
    private val videoSpeedView: ConstraintLayout? by lazy {
        (mLayoutView)?.run { findViewById<ViewGroup>(R.id.cl_video_setting_container)?.findViewById<ConstraintLayout>(R.id.cl_speed_view) }
    }
    private val videoResolutionView: ConstraintLayout? by lazy {
        (mLayoutView)?.run { findViewById<ViewGroup>(R.id.cl_video_setting_container)?.findViewById<ConstraintLayout>(R.id.video_resolution_view_root) }
    }
    private var failedDialog: Dialog? = null
    /**
     * Decides whether the next-series button may appear when nextSeriesVisible emits true.
     */
    private val isSeries: Boolean by lazy {
        arguments?.getBoolean("param_media_is_series") ?: false
    }
    /**
     * The sliding side panel: translationX 0 shows it, 320 dp pushes it off-screen (see
     * showRightBar and initRightBarView).
     */
    private val mRightBar: ViewGroup? by lazy {
        findViewById(R.id.fl_video_right_container) as? ViewGroup
    }
    private val videoInfoBar: ViewGroup? by lazy {
        mRightBar?.findViewById(R.id.ll_video_info_bar)
    }
    private val videoTvTitle: TextView? by lazy {
        videoInfoBar?.findViewById(R.id.video_tv_title)
    }
    private val videoTvSize: TextView? by lazy {
        videoInfoBar?.findViewById(R.id.video_tv_size)
    }
    private val videoTvUploadTime: TextView? by lazy {
        videoInfoBar?.findViewById(R.id.video_tv_upload_time)
    }
    /**
     * Volume bar in the info panel; it has a range and listener only after initRightBarView has
     * run.
     */
    private val mSbVoice: SeekBar? by lazy {
        videoInfoBar?.findViewById(R.id.sb_video_voice)
    }
    private val mSbBright: SeekBar? by lazy {
        videoInfoBar?.findViewById(R.id.sb_video_bright)
    }
    /**
     * Speed currently shown as selected in the radio group, kept so setSpeedRadioButton can
     * unselect the old button before selecting the new one.
     */
    private var multiplier: SpeedUpRate = SpeedUpRate.NORMAL
    private var currentResolution: VideoPlayerConstants.VideoPlayResolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P
    /**
     * True while the user drags the seek bar or swipes horizontally. The playProgress observer
     * then drops updates so the bar does not jump under the finger, and PLAYING does not schedule
     * the overlay auto-hide.
     */
    private var needShieldPlayState: Boolean = false
    var enableShare: Boolean = true
    /**
     * Last progress pushed by the view model; compared with seek or caching targets to choose the
     * forward or backward icon.
     */
    private var lastAutoProgress: Int = 0

    /**
     * Read through getBoolean, so when arguments exist it always yields a non-null value.
     */
    private val transparentStatusBar: Boolean? by lazy {
        arguments?.getBoolean("transparent_status_bar")
    }

    /**
     * Created on first access and cached by lazy; if there was no activity at that moment, it
     * stays null for the fragment's lifetime and every pause-ad call becomes a no-op.
     */
    private val nativeAdDialog: NativeAdDialog2? by lazy {
        activity?.let {
            NativeAdDialog2(
                it,
                AdManager.instance.pauseAd(),
                { hidePauseAd() },
                { }
            )
        }
    }

    /**
     * Seeds the adapter from the current resolutionList value, or an empty list. The
     * resolutionList observer later replaces the items, and each tap goes through
     * onResolutionSwitch, whose Boolean decides whether the tap is accepted.
     */
    private val videoResolutionAdapter: ResolutionAdapter by lazy {
        val playerViewModel =
            activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
        ResolutionAdapter(playerViewModel?.resolutionList()?.value?.toMutableList()
            ?: mutableListOf(), 102) { resolution, position -> onResolutionSwitch(resolution, position) }
    }

    /**
     * Bound to the looper of the thread that builds the fragment; it runs the overlay auto-hide
     * and the last-video hint timeout.
     */
    private var handler = Handler()

    /**
     * Keeps the inflated root in mLayoutView because the lazy view properties and the speed radio
     * setup search from it.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        this.mLayoutView =
                inflater.inflate(R.layout.fragment_vip_video_play_horizontal, container, false)
        return this.mLayoutView
    }

    /**
     * Drops every pause-ad state observer registered with the activity as owner, and cancels any
     * pending overlay hide.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity?.let { AdManager.instance.pauseAd().adState().removeObservers(it) }
        handler.removeCallbacks(hideOperateViewRunnable)
    }

    /**
     * Order matters: initView looks up views and installs listeners, then the guide and overlay
     * are shown, and only then do observers start driving the views through requireView().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        val prompt = requireView().findViewById<RoundLinearLayout>(R.id.ll_guide_horizontal_parent)
        VideoGuideInfoView(this, prompt, false).show()
        showOperateView()
        initObserver()
        // Clears the pause ad's pending-show flag; showPauseAd sets it again when it wanted to
        // show the ad but could not.
        AdManager.instance.pauseAd().setNeedShow(false)
    }

    /**
     * Without an activity it returns before subscribing anything, which also skips
     * displayPlayView, so no player view is attached.
     */
    private fun initObserver() {
        val playerViewModel =
            activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) } ?: return
        // Only a true value acts, and it sets visibility from isSeries; false or null never hides
        // the button again.
        playerViewModel.nextSeriesVisible().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            if (it == true) {
                val ivNextSeries = requireView().findViewById<ImageView>(R.id.img_play_next)
                ivNextSeries.setVisible(isSeries)
            }
        })
        playerViewModel.lastVideoHint().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            if (it != null) {
                // Only the value 32 shows the last-video hint. The delayed hide looks the view up
                // again through view, so it does nothing if the view has been destroyed in the
                // meantime.
                if (it == 32) {
                    val rflNextSeriesTips =
                        requireView().findViewById<RoundFrameLayout>(R.id.tv_last_video_hint)
                    rflNextSeriesTips.show()
                    handler.postDelayed({
                                                val rflNextSeriesTipsAgain =
                                                    view?.findViewById<RoundFrameLayout>(
                                                        R.id.tv_last_video_hint
                                                    )
                                                rflNextSeriesTipsAgain?.hide()
                                            }, LAST_VIDEO_DELAY_TIME_MS)
                }
            }

        })

        // Attaches the player view while observers are being set up, so the progress and state
        // observers below already have a view to drive.
        displayPlayView()

        // Each deadline schedules one check 3000 ms later that hides the hint once the clock has
        // reached that same deadline. Example: a hint at t = 1000 stores 4000, and the check runs
        // at about 4000 and hides it.
        playerViewModel.hintEndTime().observe(viewLifecycleOwner, androidx.lifecycle.Observer { hintEndTime ->
            val tvHint = requireView().findViewById<TextView>(R.id.tv_app_hint_view)
            tvHint?.postDelayed({
                                    if (System.currentTimeMillis() >= hintEndTime) {
                                        view?.findViewById<TextView>(R.id.tv_app_hint_view)
                                            ?.hide()
                                    }
                                }, DELAY_TIME_MS)
        })
        initSpeedMultiplierObserve(playerViewModel)
        initResolutionObserve(playerViewModel)
        // Updates are ignored while shielded. Otherwise the bar max becomes the duration before
        // refreshSeekBarText clamps to it, and the direction compares the bar's current value with
        // the new one: bar at 40, update 45 gives the forward icon.
        playerViewModel.playProgress().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            if (it != null) {
                if (needShieldPlayState) {
                    return@Observer
                }
                val progress = it.progress
                val duration = it.duration
                requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max =
                    duration.toInt()
                val realProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress
                refreshSeekBarText(progress.toInt(), realProgress < progress)
                lastAutoProgress = progress.toInt()
            }
        })
        // State changes drive the controls first and then the pause-ad decision, which shows the
        // ad only for PAUSED.
        playerViewModel.playState().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            d("play stateInfo " + it)
            it?.let {
                updatePlayState(it)
                dealAdWithPlayState(it)
            }
        })
        playerViewModel.albumState().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            it?.let { info -> updateAlbumPlayState(info) }
        })
        // A prompt opens the resolution panel only when the view model says it should be shown.
        playerViewModel.resolutionPrompt().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            if (playerViewModel.shouldShowResolutionView()) {
                showResolutionView()
            }
        })
    }

    /**
     * The first resolution event only marks the hint as shown; later events give visible feedback.
     * The resolutionHintShown flag is shared by both observers, so whichever fires first uses it
     * up.
     */
    private fun initResolutionObserve(playerViewModel: PlayerViewModel) {
        // A later non-null selection closes the resolution panel, because the user has already
        // picked.
        playerViewModel.selectedResolution().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            it ?: return@Observer
            if (!playerViewModel.resolutionHintShown()) {
                playerViewModel.setResolutionHintShown(true)
            } else {
                hideResolutionView()
            }
        })
        // Handles switch results: it always updates the current-resolution label, and after the
        // first event it shows a hint with the resolution name colored.
        playerViewModel.resolutionSwitchRequest().observe(viewLifecycleOwner, androidx.lifecycle.Observer { success ->
            success ?: return@Observer
            val resolution = playerViewModel.selectedResolution().value ?: return@Observer
            requireView().findViewById<TextView>(R.id.tv_resolution_view_current_resolution_view).text = resolution.name
            if (!playerViewModel.resolutionHintShown()) {
                playerViewModel.setResolutionHintShown(true)
            } else {
                val newResolutionName = resolution.name
                val currentPlayState =
                    activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }?.playState()?.value?.`state`
                // The wording depends on whether the player is PLAYING at this moment; every other
                // state uses the paused wording.
                val tips = if (currentPlayState == State.PLAYING) {
                    getString(com.jaldevel.drive.resource.R.string.video_play_resolution_switched_toast_when_playing_video, newResolutionName)
                } else {
                    getString(com.jaldevel.drive.resource.R.string.video_play_resolution_switched_toast_when_pausing_video, newResolutionName)
                }
                val prompt = requireView().findViewById<RoundLinearLayout>(R.id.ll_guide_horizontal_parent)
                // While the landscape guide is visible, the not_touch_layout is pushed up by a 50
                // dp bottom margin so the hint does not cover it.
                if (prompt != null && prompt.isVisible()) {
                    val notTouchLayout = requireView().findViewById<RoundLinearLayout>(R.id.not_touch_layout)
                    if (notTouchLayout != null) {
                        val layoutParams = notTouchLayout.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.bottomMargin = PixelUtils.dp2px(50f)
                        notTouchLayout.layoutParams = layoutParams
                    }
                }
                requireView().findViewById<TextView>(R.id.tv_app_hint_view)?.show()
                val textView = requireView().findViewById<TextView>(R.id.tv_app_hint_view)
                textView?.text = getForegroundColorSpan(tips, newResolutionName)
                // Setting the hide time makes hintEndTime emit, which schedules the hint to
                // disappear after DELAY_TIME_MS.
                playerViewModel.setHintHideTime(System.currentTimeMillis() + DELAY_TIME_MS)
            }
        })
        // Replaces the adapter items whenever the list changes; null lists are ignored.
        playerViewModel.resolutionList().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            it ?: return@Observer
            videoResolutionAdapter.setItems(it)
        })
    }

    /**
     * Every speed value updates the radio selection and the label. The first one, typically the
     * restored current speed, only marks the hint as shown; each later one closes the speed panel
     * and shows a colored hint.
     */
    private fun initSpeedMultiplierObserve(playerViewModel: PlayerViewModel) {
        playerViewModel.speedRate().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // Skipped entirely when the layout or the radio group is missing, so the label and
            // hint are not updated either.
            val restoreRadioGroup = (mLayoutView)?.findViewById<RadioGroup>(R.id.rg_video_speed) ?: return@Observer
            setSpeedRadioButton(restoreRadioGroup, it)
            val newMultiplierName = PlayerDialogs.speedLabel(it)
            requireView().findViewById<TextView>(R.id.tv_speed_view_current_speed_view).text = newMultiplierName
            if (!playerViewModel.speedHintShown()) {
                playerViewModel.setSpeedHintShown(true)
            } else {
                hideSpeedView()
                val currentPlayState =
                    activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }?.playState()?.value?.`state`
                val tips = if (currentPlayState == State.PLAYING) {
                    getString(com.jaldevel.drive.resource.R.string.video_play_speed_switched_toast_when_playing_video, newMultiplierName)
                } else {
                    getString(com.jaldevel.drive.resource.R.string.video_play_speed_switched_toast_when_pausing_video, newMultiplierName)
                }
                requireView().findViewById<TextView>(R.id.tv_app_hint_view)?.show()
                val textView = requireView().findViewById<TextView>(R.id.tv_app_hint_view)
                textView?.text = getForegroundColorSpan(tips, newMultiplierName)
                playerViewModel.setHintHideTime(System.currentTimeMillis() + DELAY_TIME_MS)
            }
        })
    }

    /**
     * Pauses the ad dialog while the fragment is hidden. Showing it again resumes the dialog only
     * if the player is PAUSED, the one state in which dealAdWithPlayState shows the ad.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            nativeAdDialog?.pause()
        } else {
            val playState =
                activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }?.playState()?.value?.`state`
            if (playState == State.PAUSED) {
                nativeAdDialog?.resume()
            }
        }
    }

    /**
     * Wires every static control once. Gesture handling and the resolution list are set up only
     * after the activity check near the end.
     */
    private fun initView(rootView: View) {
        requireView().findViewById<TextView>(R.id.tv_trial_video_hint).text = ""
        // The thin bottom bar only mirrors progress: no thumb, and disabled so it takes no input.
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).thumb = null
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).isEnabled = false
        // Prefers the host's IVideoPlayController exit path; if the activity is not one, it just
        // finishes the activity.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            (activity as? IVideoPlayController)?.let {
                it.exitVideo(true)
            } ?: activity?.finish()
        }
        // The CC button works only when the player view is a VastView; otherwise showRightSubtitle
        // returns without opening anything.
        mRightBar?.findViewById<ViewGroup>(R.id.ll_video_info_bar)?.findViewById<View>(R.id.iv_cc_info_bar)?.setOnClickListener {
            showRightSubtitle(playView as? VastView)
        }
        // Opens the side panel in its info mode (info bar visible, subtitle and speed panels
        // hidden).
        requireView().findViewById<ImageView>(R.id.btn_share).setOnClickListener { showRightBar(true) }
        // The icon of this button switches between play and stop in updatePlayState; the tap
        // itself is handled by the view model.
        requireView().findViewById<ImageView>(R.id.iv_pip_window).setOnClickListener {
            val vvm = activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
            vvm?.onFloatingClick()
        }
        requireView().findViewById<TextView>(R.id.tv_speed_view_current_speed_view).setOnClickListener {
            showSpeedView()
        }
        videoSpeedView?.setOnClickListener { hideSpeedView() }
        initSpeedUpSwitch()
        // Placeholder label until the selectedResolution or switch observers write the actual
        // name.
        requireView().findViewById<TextView>(R.id.tv_resolution_view_current_resolution_view).text = PlayTypeResolver.defaultTitle()
        requireView().findViewById<TextView>(R.id.tv_resolution_view_current_resolution_view)
            .setOnClickListener { showResolutionView() }
        videoResolutionView?.setOnClickListener { hideResolutionView() }
        // Hides the controls for picture-in-picture only in HybridVideoPlayActivity, and only when
        // its pip controller allows it for the current playing state.
        requireView().findViewById<ImageView>(R.id.ib_min_view).setOnClickListener {
            StatisticsLogger.logTraceEvent("floating_bt_click", "player")
            if (activity is HybridVideoPlayActivity) {
                val pActivity = activity as HybridVideoPlayActivity
                if (pActivity.pipController.isPipAllowed(pActivity.isPlaying)) {
                    goneView()
                }
            }
        }
        // Seek bar listener. onProgressChanged also fires for programmatic changes made by
        // refreshSeekBarText when the value differs, so lastProgress follows automatic updates
        // too.
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                var lastProgress = 0
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, isTouch: Boolean) {
                    refreshSeekBarText(progress, lastProgress < progress)
                    lastProgress = progress
                }

                // Starting a drag shields play-state updates and shows the overlay and the time
                // preview. Resetting lastProgress to 0 makes the first drag step count as forward
                // unless it lands on 0.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    needShieldPlayState = true
                    showOperateView()
                    lastProgress = 0
                    requireView().findViewById<LinearLayout>(R.id.ll_progress_root).show()
                }

                // The seek is sent only when the finger lifts, and the direction icon then
                // compares with the last automatic progress. The shield is lifted last, so
                // progress updates during this call are still ignored.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    requireView().findViewById<LinearLayout>(R.id.ll_progress_root).hide()
                    if (seekBar != null) {
                        val s: Long = seekBar.progress.toLong()
                        val playerViewModel =
                            activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
                        playerViewModel?.seek(s)
                        refreshSeekBarText(s.toInt(), s.toInt() > lastAutoProgress)
                    }
                    needShieldPlayState = false
                }
            }
        )

        requireView().findViewById<ImageView>(R.id.iv_zoom)
            .setOnClickListener {
                (activity as? IVideoPlayController)?.disPlayVerticalVideoFragment(true, false)
            }

        requireView().findViewById<ImageView>(R.id.iv_share)
            .setOnClickListener {
                (activity as? IVideoPlayController)?.showShareDialogFragment()
            }

        // Forwards action 21 to the view model; the host decides what the next-series tap does.
        requireView().findViewById<ImageView>(R.id.img_play_next).setOnClickListener {
            if (activity == null) {
                return@setOnClickListener
            }
            val playerViewModel =
                activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
            playerViewModel?.reportAction(21)
        }

        val textContentView = requireView().findViewById<TextView>(R.id.tv_video_file_name)
        textContentView.text = arguments?.getString("param_media_title")

        // Without an activity, the gesture detector, the root click and the resolution list are
        // not set up.
        activity ?: return

        // Only horizontal scrolls are handled here; other detected types are just logged.
        requireView().findViewById<ConstraintLayout>(R.id.cl_gesture_play_root_view)
            .setOnTouchListener(VideoGestureDetector(requireActivity(), object : VideoGestureDetector.Listener {
                // Accumulated scroll as a fraction of the bar's max, and the bar value when the
                // swipe began.
                private var deltaProgress = 0f
                private var orgProgress = 0

                override fun onScrollTypeDetected(type: VideoGestureDetector.Type) {
                    d("onScrollStarted $type")
                    if (type == VideoGestureDetector.Type.HORIZONTAL) {
                        needShieldPlayState = true
                        deltaProgress = 0f
                        orgProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress
                        requireView().findViewById<LinearLayout>(R.id.ll_progress_root).show()
                    }
                }

                override fun onScrollEnd(type: VideoGestureDetector.Type) {
                    d("onScrollFinished $type")
                    if (type == VideoGestureDetector.Type.HORIZONTAL) {
                        requireView().findViewById<LinearLayout>(R.id.ll_progress_root).hide()
                        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)?.run {
                            val s: Long = this.progress.toLong()
                            val playerViewModel =
                                activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
                            playerViewModel?.seek(s)
                        }
                        needShieldPlayState = false
                    }
                }

                // Preview only: realProgress = orgProgress + max * deltaProgress. For example, max
                // 600, start 100 and an accumulated 0.25 give 250; refreshSeekBarText clamps it
                // into 0..max and moves the bar, and onScrollEnd later seeks to that bar value.
                override fun onScrollProgress(type: VideoGestureDetector.Type, value: Float) {
                    d("onScroll $type $value")
                    if (type == VideoGestureDetector.Type.HORIZONTAL) {
                        deltaProgress += value
                        val max = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max
                        val realProgress = orgProgress + max * deltaProgress
                        d("deltaProgress realProgress $realProgress")
                        refreshSeekBarText(realProgress.toInt(), value > 0)
                    }
                }

                // Toggles the overlay; hiding here is immediate rather than delayed.
                override fun onSingleTap(): Boolean {
                    if (currentIsShowingOperateView()) hideOperateView(false) else showOperateView()
                    return true
                }
            }))
        // Any click on the gesture area slides the side panel out.
        requireView().findViewById<ConstraintLayout>(R.id.cl_gesture_play_root_view).setOnClickListener {
            showRightBar(false)
        }
        rootView.findViewById<RecyclerView>(R.id.rv_resolution_list)?.let {
            it.adapter = videoResolutionAdapter
            it.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            // Spacing of 20 dp between resolution items in the horizontal list.
            val margin10 = PixelUtils.dp2px(20f)
            it.addItemDecoration(SpacingItemDecoration(0, margin10, margin10))
        }
    }

    /**
     * Returns false without switching when the resolution reward is enabled but not unlocked,
     * after showing a toast; otherwise it logs, highlights the item and asks the view model to
     * switch, and returns true.
     */
    private fun onResolutionSwitch(resolution: VideoResolution, position: Int): Boolean {
        if (AdManager.instance.resolutionReward().isEnabled() && !AdManager.instance.resolutionReward().isUnlocked()) {
            ToastUtils.show(getString(com.jaldevel.drive.business.R.string.vip_ad_video_description, getString(com.jaldevel.drive.business.R.string.vip_video_privilege)))
            return false
        }
        StatisticsLogger.logClickEvent("switch_quality_click", "null", "null", "detail_full") {
            resolution.name
        }
        videoResolutionAdapter.selectItem(position)
        val playerViewModel =
            activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
        playerViewModel?.switchResolution(resolution)
        return true
    }


    /**
     * Unselects the previously stored speed before selecting the new one. When both are the same,
     * the button therefore ends up selected; after that it checks the group and stores the new
     * speed.
     */
    private fun setSpeedRadioButton(
        radioGroup: RadioGroup,
        newMultiplier: SpeedUpRate
    ) {
        radioGroup.findViewById<RadioButton>(PlayerDialogs.speedRadioId(multiplier))?.let {
            (it as TextView).unselect()
        }
        val radioButton = radioGroup.findViewById<RadioButton>(PlayerDialogs.speedRadioId(newMultiplier))
        radioButton?.let {
            (it as TextView).select()
        }
        radioGroup.check(PlayerDialogs.speedRadioId(newMultiplier))
        multiplier = newMultiplier
    }

    /**
     * Maps each radio button id to a speed, and any unknown id to NORMAL. A tap is ignored if the
     * view model has no current speed or the speed is unchanged; a rejected switch puts the
     * highlight back on the current speed.
     */
    private fun initSpeedUpSwitch() {
        (mLayoutView)?.let {
            it.findViewById<RadioGroup>(R.id.rg_video_speed)?.let { radioGroup ->
                for (speedRbn in radioGroup.children) {
                    speedRbn.setOnClickListener {
                        val tmpSpeedUpRate: SpeedUpRate = when (it.id) {
                            R.id.rbn_video_speed_zero_point_seven_five -> SpeedUpRate.ZERO_POINT_SEVEN_FIVE
                            R.id.rbn_video_speed_onePointTwoFive -> SpeedUpRate.ONE_POINT_TWO_FIVE
                            R.id.rbn_video_speed_onePointFive -> SpeedUpRate.ONE_POINT_FIVE
                            R.id.rbn_video_speed_double -> SpeedUpRate.DOUBLE
                            else -> SpeedUpRate.NORMAL
                        }
                        val curActivity = activity
                        curActivity?.let { currentActivity ->
                            val curApplication = currentActivity.application
                            if (curApplication !is BaseApplication) {
                                // The factory lookup requires a BaseApplication and throws
                                // otherwise. Since ViewModels are cached per activity, this
                                // returns the same PlayerViewModel as the other lookups once it
                                // exists.
                                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
                            }
                            val playerViewModel: PlayerViewModel = ViewModelProvider(currentActivity, ViewModelFactories.getFactory(curApplication))
                                    .get(PlayerViewModel::class.java)
                            val newMultiplier = playerViewModel.speedRate().value ?: run {
                                return@setOnClickListener
                            }

                            if (newMultiplier == tmpSpeedUpRate) {
                                return@setOnClickListener
                            }
                            val isSwitchAccept = onSpeedSwitch(tmpSpeedUpRate)
                            if (isSwitchAccept) {
                                setSpeedRadioButton(radioGroup, tmpSpeedUpRate)
                            } else {
                                setSpeedRadioButton(radioGroup, newMultiplier)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Blocks the switch with a toast while the speed reward is enabled and locked. Otherwise the
     * hint view shows success or failure text, and only the failure path sets a hide time here. It
     * logs the click after the result and returns whether the view model accepted it.
     */
    private fun onSpeedSwitch(tmpSpeedUpRate: SpeedUpRate): Boolean {
        if (AdManager.instance.speedReward().isEnabled() && !AdManager.instance.speedReward().isUnlocked()) {
            ToastUtils.show(getString(com.jaldevel.drive.business.R.string.vip_ad_video_description, getString(com.jaldevel.drive.business.R.string.vip_video_privilege)))
            return false
        }
        val playerViewModel =
            activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) } ?: return false
        val isSwitchAccept = playerViewModel.switchSpeed(tmpSpeedUpRate)
        val tvAppHintView = requireView().findViewById<TextView>(R.id.tv_app_hint_view)
        tvAppHintView.show()
        if (isSwitchAccept) {
            StatisticsLogger.logResultEvent("switch_speed_up_suc", "null", "null", "detail_full") {
                tmpSpeedUpRate.name
            }
            tvAppHintView.text = getString(R.string.video_play_speed_switch_succeeded)
        } else {
            StatisticsLogger.logResultEvent("switch_speed_up_failed", "null", "null", "detail_full") {
                tmpSpeedUpRate.name
            }
            playerViewModel.setHintHideTime(System.currentTimeMillis() + DELAY_TIME_MS)
            tvAppHintView.text = getString(R.string.video_play_speed_switch_failed)
        }
        StatisticsLogger.logClickEvent("switch_speed_up_click", "null", "null", "detail_full") {
            tmpSpeedUpRate.name
        }
        return isSwitchAccept
    }

    /**
     * Colors the first occurrence of changeStr. In "Switched to 720P" with "720P", index is 12 and
     * the span covers 12..16; if changeStr is absent, index is -1 and the text is returned without
     * a span.
     */
    private fun getForegroundColorSpan(
        allStr: String,
        changeStr: String
    ): SpannableStringBuilder {
        val color = resources.getColor(com.jaldevel.drive.business.R.color.bottom_tab_normal_text_color)
        //需要改变颜色的起始位置
        val index = (allStr as CharSequence).indexOf(changeStr)
        val length = changeStr.length + index
        val builder = SpannableStringBuilder(allStr)
        if (index >= 0) {
            builder.setSpan(ForegroundColorSpan(color), index, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return builder
    }

    /**
     * Maps each player state to gesture availability, the play or stop icon, the loading indicator
     * and the error view. It then records the media, and returns early when the state has none.
     */
    private fun updatePlayState(playState: PlayStateInfo) {
        when (playState.`state`) {
            State.PLAYING -> {
                enableGestureDetector()
                requireView().findViewById<ImageView>(R.id.img_video_mask).hide()
                // The overlay is scheduled to hide 3 s into playback, but not while the user is
                // seeking.
                if (!needShieldPlayState && currentIsShowingOperateView()) hideOperateView(true)
                requireView().findViewById<ImageView>(R.id.iv_pip_window).setImageResource(com.jaldevel.drive.business.R.drawable.video_stop)
                stopLoading()

                val activity = activity
                var currentIsVerticalView = true
                // Hosts other than HybridVideoPlayActivity count as vertical, so the next-series
                // report below never fires for them.
                if (activity is HybridVideoPlayActivity) {
                    currentIsVerticalView = activity.mCurrentIsVerticalView
                }
                // A null rate or duration counts as 0, so 0 + 6 never equals 0 and nothing is
                // reported without real timing.
                if ((playState.playerRate ?: 0L) + TIME_SHOW_PLAY_NEXT_SERIES_TIPS == (playState.playerDuration ?: 0L) && !currentIsVerticalView) {
                    d("VideoPlayHorizontalFragment updatePlayState  State.PLAYING   开始5秒倒计时")
                    val playerViewModel =
                        activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
                    playerViewModel?.reportAction(19)
                }
            }

            State.CACHING, State.LOADING -> {
                requireView().findViewById<ImageView>(R.id.iv_pip_window)
                        .setImageResource(com.jaldevel.drive.business.R.drawable.video_play)
                // A null cache rate shows plain caching text; while CACHING, the bar moves to the
                // player rate, or stays at lastAutoProgress when that is null.
                startLoading(playState.cacheRate ?: 0)
                if (playState.`state` == State.CACHING) {
                    refreshSeekBarText(
                            playState.playerRate?.toInt() ?: lastAutoProgress,
                            (playState.playerRate ?: 0L) > lastAutoProgress
                    )
                }
            }

            State.READY, State.PAUSED, State.STOPPED -> {
                // Of these three states, only PAUSED re-enables gestures; READY and STOPPED leave
                // whatever was set before.
                if (playState.`state` == State.PAUSED) {
                    enableGestureDetector()
                }
                requireView().findViewById<ImageView>(R.id.iv_pip_window)
                        .setImageResource(com.jaldevel.drive.business.R.drawable.video_play)
                stopLoading()
            }

            State.FAILED, State.PENDING -> {
                disableGestureDetector()
                requireView().findViewById<ImageView>(R.id.iv_pip_window)
                        .setImageResource(com.jaldevel.drive.business.R.drawable.video_play)
                stopLoading()
                // The failed view is built only while an activity is attached, and the error type
                // from the state picks its message.
                activity?.let {
                    displayFailedView(it, playState.err?.type)
                }
            }
        }
        playState.media ?: return
        mCurrentVideoMedia = playState.media
        // Both branches hide the trial hint, so it is hidden in every state that carries a media.
        when (playState.`state`) {
            State.PLAYING, State.PAUSED -> {
                requireView().findViewById<RoundFrameLayout>(R.id.tv_trial_video_hint_container).hide()
            }
            else -> {
                requireView().findViewById<RoundFrameLayout>(R.id.tv_trial_video_hint_container).hide()
            }
        }
    }

    /**
     * Only PAUSED can show the pause ad; every other state dismisses it.
     */
    private fun dealAdWithPlayState(playState: PlayStateInfo) {
        when (playState.`state`) {
            State.PAUSED -> {
                val playerViewModel =
                    activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
                playerViewModel?.let { viewModel ->
                    if (viewModel.shouldShowPauseAd()) {
                        showPauseAd()
                    }
                }
            }
            else -> hidePauseAd()
        }
    }

    private fun hidePauseAd() {
        nativeAdDialog?.dismiss()
    }

    /**
     * Shows the ad only while the fragment is visible and the placement can show. Otherwise it
     * logs "unavailable" or "vertical" and marks the ad as still needing display.
     */
    private fun showPauseAd() {
        StatisticsLogger.logEvent("resource_horizontal_video_pause_ad_expect_show")
        if (activity == null) {
            return
        }
        if(isVisible && AdManager.instance.pauseAd().canShow()) {
            nativeAdDialog?.show()
            StatisticsLogger.logEvent("resource_horizontal_video_pause_ad_show")
        }else {
            StatisticsLogger.logEventWithValue("resource_horizontal_video_pause_ad_not_show",
                if (isVisible) "unavailable" else "vertical")
            AdManager.instance.pauseAd().setNeedShow(true)
        }
    }

    /**
     * A finished list with a media disables gestures and switches to the replay view.
     */
    private fun updateAlbumPlayState(albumPlayState: ListStateInfo) {
        if (albumPlayState.state == ListState.FINISHED && albumPlayState.media != null) {
            disableGestureDetector()
            displayFinishedView()
        }
    }

    /**
     * Both start true because onViewCreated shows the overlay.
     */
    private var mCurrentTitleBarIsShow = true
    private var mCurrentBottomOpShow = true

    /**
     * The overlay counts as showing if either its title bar or its bottom controls are up.
     */
    private fun currentIsShowingOperateView(): Boolean {
        return mCurrentTitleBarIsShow || mCurrentBottomOpShow
    }

    /**
     * Hides the title and bottom controls and leaves the thin progress bar visible.
     */
    private fun hideOperateViewInternal() {
        handler.removeCallbacks(hideOperateViewRunnable)
        hideTitleBar()
        hideBottomOp(true)
    }

    /**
     * Cancels any queued auto-hide so a just-shown overlay does not vanish; it does not schedule a
     * new hide by itself.
     */
    private fun showOperateView() {
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        displayBottomOp()
    }

    /**
     * With the delay, the hide is posted after 3000 ms without cancelling earlier posts.
     * removeCallbacks in showOperateView then clears every queued copy.
     */
    private fun hideOperateView(isNeedDelay: Boolean = false) {
        if (!isNeedDelay) {
            hideOperateViewRunnable.run()
            return
        }
        handler.postDelayed(hideOperateViewRunnable, 3000L)
    }

    /**
     * A single instance so removeCallbacks can find and cancel it.
     */
    private val hideOperateViewRunnable = Runnable {
        hideOperateViewInternal()
    }

    /**
     * Clamps to 0..max (max 300: 320 becomes 300, -5 becomes 0), then writes that value to the
     * main bar, the "elapsed/total" label, the thin mirror bar and the center tip. Setting
     * timeline.progress can re-enter the seek listener, and this call's own texts and icon are
     * written afterwards.
     */
    private fun refreshSeekBarText(realProgress: Int, isForward: Boolean) {
        val timeline = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
        var finalProgress = realProgress
        if (finalProgress > timeline.max) {
            finalProgress = timeline.max
        } else if (finalProgress < 0) {
            finalProgress = 0
        }
        val progressStr = TimeFormatter.formatTime(finalProgress)
        val totalStr = TimeFormatter.formatTime(timeline.max)
        timeline.progress = finalProgress
        requireView().findViewById<TextView>(R.id.tv_index).text = "$progressStr/$totalStr"
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).max =
                timeline.max
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).progress =
                finalProgress

        val progressText = "$progressStr/$totalStr"
        val divIndex = (progressText as CharSequence).indexOf("/")
        val spannableString = SpannableString(progressText)
        // Colors only the elapsed part, from the start up to the first "/".
        spannableString.setSpan(ForegroundColorSpan(resources.getColor(com.jaldevel.drive.business.R.color.video_center_duration_text)), 0, divIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tvProgressTip).text = spannableString

        if (isForward) {
            requireView().findViewById<ImageView>(R.id.ivProgress).setImageResource(com.jaldevel.drive.business.R.drawable.progress_head_forward)
        } else {
            requireView().findViewById<ImageView>(R.id.ivProgress).setImageResource(com.jaldevel.drive.business.R.drawable.progress_head_backward)
        }
    }

    /**
     * Clears the finished and failed views first. VIP users see a text indicator; others see a
     * spinning icon with a caching label, and loadingShown is posted true only when a progress
     * value of 0 or more exists.
     */
    private fun startLoading(
            percentage: Int
    ) {
        hideFinishedView()
        hideFailedView()
        if (VipManager.isVip()) {
            ViewTextBinder.bindVipText(requireView().findViewById<TextView>(R.id.tv_vip_loading),
                                       getString(R.string.video_loading_text))
            requireView().findViewById<TextView>(R.id.tv_vip_loading).show()
        } else {
            val rotateAnimation = AnimationUtils.loadAnimation(context, com.jaldevel.drive.business.R.anim.rotate)
            rotateAnimation.interpolator = LinearInterpolator()
            requireView().findViewById<ImageView>(R.id.iv_center_loading).run {
                this.animation = rotateAnimation
                this.startAnimation(rotateAnimation)
            }
            // 0 or less shows plain caching text, 99 or more is capped at "99%", and anything else
            // is shown as is: 45 gives "45%", 100 gives "99%".
            val loadingText = when {
                percentage <= 0 -> getString(R.string.video_caching)
                percentage >= 99 -> getString(R.string.video_caching_percent, "99%")
                else -> getString(R.string.video_caching_percent, "$percentage%")
            }
            requireView().findViewById<TextView>(R.id.tvLoading).text = loadingText
            requireView().findViewById<LinearLayout>(R.id.horizontal_ll_loading_root).show()

            val playerViewModel =
                activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
            playerViewModel?.playProgress()?.value?.run {
                if (this.progress >= 0) {
                    activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
                        ?.loadingShown()?.postValue(true)
                }
            }
        }
    }

    /**
     * Reverses the loading indicator that startLoading used for the same VIP status, and posts
     * loadingShown false under the same progress condition.
     */
    private fun stopLoading() {
        if (VipManager.isVip()) {
            requireView().findViewById<TextView>(R.id.tv_vip_loading).hide()
        } else {
            requireView().findViewById<LinearLayout>(R.id.horizontal_ll_loading_root).hide()
            requireView().findViewById<ImageView>(R.id.iv_center_loading).clearAnimation()

            val playerViewModel =
                activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
            playerViewModel?.playProgress()?.value?.run {
                if (this.progress >= 0) {
                    activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
                        ?.loadingShown()?.postValue(false)
                }
            }
        }
    }

    /**
     * Cancels the auto-hide and keeps the title and full seek bar visible behind the mask. The
     * replay button stays up until the next startLoading hides it.
     */
    private fun displayFinishedView() {
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        hideBottomOp(false)
        stopLoading()
        hideFailedView()
        requireView().findViewById<ImageView>(R.id.img_video_mask).show()
        requireView().findViewById<LinearLayout>(R.id.ll_replay_root).show()
        requireView().findViewById<LinearLayout>(R.id.ll_replay_root).setOnClickListener {
            val playerViewModel =
                activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
            playerViewModel?.run {
                hideFailedView()
                replay()
            }
        }
    }

    private fun hideFinishedView() {
        requireView().findViewById<LinearLayout>(R.id.ll_replay_root).hide()
    }

    /**
     * Hides the error panel and the shared mask, and dismisses failedDialog if it is showing.
     */
    private fun hideFailedView() {
        requireView().findViewById<LinearLayout>(R.id.ll_err_info_root).hide()
        requireView().findViewById<ImageView>(R.id.img_video_mask).hide()
        if (failedDialog?.isShowing == true) {
            failedDialog?.dismiss()
        }
    }

    /**
     * Type 2100 only asks an IVideoPlayController host to show its alert and leaves the views
     * untouched. Every other type shows the error panel with the title and full seek bar, and the
     * type picks message and button.
     */
    private fun displayFailedView(activity: Activity, type: Int?) {
        if (type != null && type == 2100) {
            if (activity is IVideoPlayController) {
                activity.displayNotWifiAlertDialog()
            }
            return
        }
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        hideBottomOp(false)
        stopLoading()
        hideFinishedView()
        if (type == null || type != 2100) {
            requireView().findViewById<LinearLayout>(R.id.ll_err_info_root).show()
            requireView().findViewById<ImageView>(R.id.img_video_mask).show()
        }
        // 3100 gives the file-not-found message with a retry button. The two preview codes give a
        // message with a confirm button that does nothing. Null and every other code give the
        // default failure message with try-again.
        if (type == null || type != 3100) {
            if (type == null || type != ERR_UN_SUPPORT_PREVIEW) {
                if (type == null || type != ERR_ALL_PREVIEW_VIDEO_FINISHED) {
                    val errorStr = getString(R.string.play_video_default_open_failed_msg)
                    requireView().findViewById<TextView>(R.id.tv_center_fault).text = errorStr
                    requireView().findViewById<Button>(R.id.btn_center_tip).text = getString(R.string.try_again)
                    requireView().findViewById<Button>(R.id.btn_center_tip).setOnClickListener {
                        val playerViewModel = this@VideoPlayHorizontalFragment.activity?.let {
                            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
                        }
                        playerViewModel?.run {
                            hideFailedView()
                            startLoading(0)
                            replay()
                        }
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tv_center_fault).text = getString(R.string.preview_video_finish_from_all)
                    requireView().findViewById<Button>(R.id.btn_center_tip).text = getString(R.string.confirm)
                    // Setting an empty listener replaces any earlier retry listener, so the button
                    // no longer restarts playback.
                    requireView().findViewById<Button>(R.id.btn_center_tip).setOnClickListener { }
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_center_fault).text = getString(R.string.str_operation_not_support)
                requireView().findViewById<Button>(R.id.btn_center_tip).text = getString(R.string.confirm)
                requireView().findViewById<Button>(R.id.btn_center_tip).setOnClickListener { }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_center_fault).text = getString(R.string.str_file_not_found)
            requireView().findViewById<Button>(R.id.btn_center_tip).text = getString(R.string.play_video_continue)
            // Retry hides the error view, shows loading at 0% and asks the view model to replay.
            requireView().findViewById<Button>(R.id.btn_center_tip).setOnClickListener {
                val playerViewModel = this@VideoPlayHorizontalFragment.activity?.let {
                    ViewModelProviders.of(it).get(PlayerViewModel::class.java)
                }
                playerViewModel?.run {
                    hideFailedView()
                    startLoading(0)
                    replay()
                }
            }
        }
    }

    /**
     * Does nothing, and leaves the flag unchanged, while the fragment is not visible. With a
     * transparent status bar, it pads the title bar down by jaldevelPxlGap29 inside
     * applyStatusBar.
     */
    private fun displayTitleBar() {
        if (!isVisible) {
            return
        }
        mCurrentTitleBarIsShow = true
        requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar_root).show()
        if (transparentStatusBar == true) {
            activity?.window?.let { window ->
                window.applyStatusBar {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar_root).setPadding(
                        0,
                        resources.getDimensionPixelSize(R.dimen.jaldevelPxlGap29),
                        0,
                        0
                    )
                }
            }
        }
    }

    /**
     * Skipped while the fragment is not visible; otherwise it also asks BottomNavigationBarHider
     * to hide the system navigation bar.
     */
    private fun hideTitleBar() {
        if (!isVisible) {
            return
        }
        mCurrentTitleBarIsShow = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar_root)?.hide()
        activity?.let { BottomNavigationBarHider.hide(it) }

    }

    /**
     * The full seek bar replaces the thin mirror bar while the controls are shown.
     */
    private fun displayBottomOp() {
        mCurrentBottomOpShow = true
        requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_operator_root).show()
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).show()
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).hide()
    }

    /**
     * true swaps to the thin bar, as in normal auto-hide. false keeps the full bar, which the
     * finished and failed views use.
     */
    private fun hideBottomOp(showSeekBar: Boolean = true) {
        mCurrentBottomOpShow = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_operator_root)?.hide()
        if (showSeekBar) {
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.show()
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)?.hide()
        } else {
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.hide()
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)?.show()
        }

    }

    private fun enableGestureDetector() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_gesture_play_root_view).isEnabled = true
    }

    /**
     * Also hides any progress preview left over from a swipe.
     */
    private fun disableGestureDetector() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_gesture_play_root_view).isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.ll_progress_root).hide()
    }

    private fun displayUnSupportPreviewView(activity: FragmentActivity) {
        displayFailedView(activity, ERR_UN_SUPPORT_PREVIEW)
    }

    /**
     * Lifts the seek shield, reapplies the remembered title-bar state, and adds the view model's
     * player view to fl_video. Runs from initObserver and again when leaving picture-in-picture.
     */
    fun displayPlayView() {
        needShieldPlayState = false
        if (mCurrentTitleBarIsShow) displayTitleBar() else hideTitleBar()

        val playerViewModel =
            activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
        playView = playerViewModel?.createPlayView(requireView().findViewById<WebPlayerLayout>(R.id.fl_video))
        d("setPlayView $playView")
        playView?.let {
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video).addView(it)
        }
    }

    fun disableShare() {
        enableShare = false
    }

    fun refreshTitle(title: String) {
        requireView().findViewById<TextView>(R.id.tv_video_file_name).text = title
    }

    /**
     * Cancels the pending hide and empties fl_video if a player view was added.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(hideOperateViewRunnable)
        if (playView != null) {
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video).removeAllViews()
        }
    }

    /**
     * Needs both the subtitle view and a VastView; it attaches the subtitles and opens the panel
     * with the info bar hidden.
     */
    private fun showRightSubtitle(vastView: VastView?) {
        if (videoSubtitleView == null || vastView == null) {
            return
        }
        videoSubtitleView?.attachTo(vastView)
        showRightBar(true, true)
    }

    /**
     * Shows the speed panel in the side panel. If the speed reward is enabled, unlocked shows a
     * success hint and locked shows the lock button with an unlock hint; if disabled, both are
     * hidden.
     */
    private fun showSpeedView() {
        videoSpeedView?.run {
            show()
            showRightBar(true, true)
            val locked: LinearLayout = mLayoutView.findViewById<LinearLayout>(R.id.ll_vip_free)
            val unlockTip = mLayoutView.findViewById<TextView>(R.id.tv_vip_free_btn)
            if (AdManager.instance.speedReward().isEnabled()) {
                if (AdManager.instance.speedReward().isUnlocked()) {
                    locked.hide()
                    unlockTip.setText(com.jaldevel.drive.business.R.string.vip_unlock_speed_successful_hint)
                    unlockTip.show()
                }else {
                    locked.show()
                    unlockTip.setText(com.jaldevel.drive.business.R.string.vip_unlock_speed_hint)
                    unlockTip.show()
                }
            }else {
                locked.hide()
                unlockTip.hide()
            }
            // The reward callback reopens this panel so the lock state is re-read after the ad.
            locked.setOnClickListener {
                RewardGate.requestPlay(activity, AdManager.instance.speedReward()) { showSpeedView() }
            }
        }
    }

    /**
     * Same reward-gated layout as the speed panel, for resolution; it also refreshes the
     * current-resolution label.
     */
    private fun showResolutionView() {
        videoResolutionView?.run {
            show()
            showRightBar(true, true)
            val locked: LinearLayout = mLayoutView.findViewById<LinearLayout>(R.id.ll_vip_free_view)
            val unlockTip = mLayoutView.findViewById<TextView>(R.id.tv_vip_free_view_btn)
            if (AdManager.instance.resolutionReward().isEnabled()) {
                if (AdManager.instance.resolutionReward().isUnlocked()) {
                    locked.hide()
                    unlockTip.setText(com.jaldevel.drive.business.R.string.vip_unlock_resolution_successful_hint)
                    unlockTip.show()
                }else {
                    locked.show()
                    unlockTip.setText(com.jaldevel.drive.business.R.string.vip_unlock_resolution_hint)
                    unlockTip.show()
                }
            }else {
                locked.hide()
                unlockTip.hide()
            }
            locked.setOnClickListener {
                RewardGate.requestPlay(activity, AdManager.instance.resolutionReward()) { showResolutionView() }
            }
            checkSelectResolution()
        }
    }

    /**
     * Writes the selected resolution's name to the label; with no selection the text is set to
     * null and shows empty.
     */
    private fun checkSelectResolution() {
        val playerViewModel =
            activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
        val currentResolution = playerViewModel?.selectedResolution()?.value
        requireView().findViewById<TextView>(R.id.tv_resolution_view_current_resolution_view)?.text =
            currentResolution?.name
    }

    /**
     * Slides the side panel out and hides the subtitle view; returns without changes when no
     * subtitle view exists.
     */
    private fun hideRightSubtitle() {
        if (videoSubtitleView == null) {
            return
        }
        showRightBar(false)
        videoSubtitleView?.hide()
    }

    private fun hideSpeedView() {
        videoSpeedView?.hide()
    }

    private fun hideResolutionView() {
        videoResolutionView?.hide()
    }

    /**
     * Back is consumed to close the side panel while it counts as shown; otherwise the base class
     * decides.
     */
    override fun onBackKeyPressed(): Boolean {
        if (isRightBarShow()) {
            hideRightSubtitle()
            return true
        }
        return super.onBackKeyPressed()
    }

    private val rightBarShowInterpolator: Interpolator = AccelerateDecelerateInterpolator()
    /**
     * Builds the panel on the first call. When showing, it picks info or non-info content even if
     * the panel is already in place, and it animates only when the shown/hidden state actually
     * changes.
     */
    private fun showRightBar(isShow: Boolean, showSubtitleInfo: Boolean = false) {
        if (!isInitRightBarView) {
            initRightBarView()
            isInitRightBarView = true
        }
        // 0 slides the panel fully in; 320 dp, the width initRightBarView also uses, parks it
        // off-screen.
        val translationX = if (isShow) 0 else DeviceInfoUtils.dip2px(context, 320f)
        if (isShow) {
            if (!showSubtitleInfo) {
                videoInfoBar?.show()
                videoTvTitle?.isSelected = true
                videoSubtitleView?.hide()
                videoSpeedView?.hide()
            } else {
                videoInfoBar?.hide()
            }
        }
        if (isRightBarShow() == isShow) {
            return
        }
        val animate = mRightBar?.animate() ?: return
        // Installs an empty listener, which replaces any listener left on the panel's shared
        // animator.
        animate.setListener(object : AnimatorListenerAdapter() {})
        animate.setInterpolator(rightBarShowInterpolator)
        animate.translationX(translationX.toFloat())
        animate.start()
    }

    /**
     * Shown means the panel's translation is at 0 or less, whether or not an animation is running.
     */
    private fun isRightBarShow(): Boolean = (mRightBar?.translationX ?: 0f) <= 0f

    //拦截事件机制 rightBar不能滑动
    //rightBar里的视图滑动时禁止响应底层的手势事件
    private val mConsumeTouchEventListener = View.OnTouchListener { _, _ -> true }
    /**
     * If the panel's params are not ConstraintLayout params, nothing else runs here, yet the
     * caller still marks it initialized. Otherwise the panel is parked at 320 dp, swallows
     * touches, and gets its texts and controls only in HybridVideoPlayActivity.
     */
    private fun initRightBarView() {
        (mRightBar?.layoutParams as? ConstraintLayout.LayoutParams)?.run {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            mRightBar?.layoutParams = this
        } ?: return
        mRightBar?.translationX = DeviceInfoUtils.dip2px(context, 320f).toFloat()
        mRightBar?.translationY = 0f
        mRightBar?.setOnTouchListener(mConsumeTouchEventListener)

        (activity as? HybridVideoPlayActivity)?.let { hostActivity ->
            videoTvTitle?.text = hostActivity.dataTitle
            videoTvSize?.text = hostActivity.dataSize
            videoTvUploadTime?.text = hostActivity.dataTime

            // Range 0..255. The saved brightness (default 255) is applied to the bar only when the
            // key exists, and each change sets the window brightness to progress / 255, so 128
            // gives about 0.5.
            mSbBright?.max = 255
            if (ConfigStore2.getInstance().has("KEY_SCREEN_BRITNESS")) {
                mSbBright?.progress = getScreenBritness()
            }
            audioManage = hostActivity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            mSbBright?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val window = hostActivity.window
                    val attributes = window.attributes
                    attributes.screenBrightness = progress / 255f
                    window.attributes = attributes
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    videoTvTitle?.isSelected = true
                }
            })

            // Volume range and position come from the music stream; both fall back to 100 without
            // an AudioManager.
            mSbVoice?.max = audioManage?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 100
            mSbVoice?.progress = audioManage?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 100
            mSbVoice?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    audioManage?.let {
                        // Every progress change, from the user or not, is passed to
                        // PlaybackController with the host activity.
                        PlaybackController.setVolume(hostActivity, it, progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    JaldevelStatisticsLogForMutilFields.getInstance()
                            .logEvent("video_volume_adjust_by_seek")
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    videoTvTitle?.isSelected = true
                }
            })
        }
    }

    private fun getScreenBritness(): Int {
        return ConfigStore2.getInstance().getInt("KEY_SCREEN_BRITNESS", 255)
    }

    /**
     * Leaving picture-in-picture re-adds the player view and brings back the bottom bar that
     * goneView hid.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        if (!isInPictureInPictureMode) {
            displayPlayView()
            requireView().findViewById<LinearLayout>(R.id.ll_bottom).show()
        }
    }

    /**
     * Hides the controls before entering picture-in-picture without changing the overlay flags, so
     * displayPlayView later restores the title bar from mCurrentTitleBarIsShow.
     */
    private fun goneView() {
        handler.removeCallbacks(hideOperateViewRunnable)
        requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar_root).hide()
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).hide()
        requireView().findViewById<LinearLayout>(R.id.ll_bottom).hide()
        requireView().findViewById<RoundLinearLayout>(R.id.ll_guide_horizontal_parent).hide()
    }
}
