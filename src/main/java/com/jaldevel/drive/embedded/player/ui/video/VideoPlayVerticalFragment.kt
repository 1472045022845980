/*
 * Runs the portrait video player screen, driven by the activity-scoped PlayerViewModel. On
 * creation it wires the controls and attaches the view model's player view. It then observes the
 * view model's LiveData for progress, play state, list state, speed, resolution and prompt
 * deadline, and updates the seek bars, loading spinner, failure overlay and replay overlay. User
 * input flows the other way: the play button, the seek bar and horizontal swipes call
 * togglePlayPause or seek on the same view model. A Handler runnable hides the operate controls
 * DELAY_TIME_MS after playback starts, and needShieldPlayState stops player progress from moving
 * the seek bar while the user drags it.
 */
package com.jaldevel.drive.embedded.player.ui.video

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.business.widget.roundview.RoundFrameLayout
import com.jaldevel.drive.business.widget.roundview.RoundLinearLayout
import com.jaldevel.drive.factory.ViewModelFactories
import com.jaldevel.drive.embedded.player.core.ListState
import com.jaldevel.drive.embedded.player.core.ListStateInfo
import com.jaldevel.drive.embedded.player.core.PlayStateInfo
import com.jaldevel.drive.embedded.player.core.State
import com.jaldevel.drive.embedded.player.media.Media
import com.jaldevel.drive.embedded.player.ui.view.PlayerDialogs
import com.jaldevel.drive.embedded.player.ui.view.VideoGestureDetector
import com.jaldevel.drive.embedded.player.ui.view.WebPlayerLayout
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.util.PixelUtils
import com.jaldevel.drive.vip.manager.VipManager
import com.jaldevel.drive.vip.ui.ViewTextBinder
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.time.TimeFormatter
import com.torsavio.united.widget.toast.ToastManager
import com.torsavio.united.widget.ViewVisibilityUtils
import com.torsavio.united.widget.WindowStyleUtils

@Tag("VideoPlayVerticalFragment")
class VideoPlayVerticalFragment : BaseFragment() {
    companion object {
        /**
         * Error types handled by displayFailedView next to the numeric types carried in a play
         * state's err.
         */
        const val ERR_UN_SUPPORT_PREVIEW = 100
        const val ERR_ALL_PREVIEW_VIDEO_FINISHED = 101
        /**
         * Added to playerRate and compared for exact equality with playerDuration in the PLAYING
         * branch of updatePlayState, in the same units as those two values.
         */
        private const val TIME_SHOW_PLAY_NEXT_SERIES_TIPS = 6

        /**
         * Stores the flag as a serializable Boolean; transparentStatusBar reads it back with
         * getBoolean, which returns false when the key is missing.
         */
        fun newInstance(transparentStatusBar: Boolean): VideoPlayVerticalFragment {
            val fragment = VideoPlayVerticalFragment()
            val bundle = Bundle()
            bundle.putSerializable("transparent_status_bar", transparentStatusBar)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Used for two timers: the delayed hide of the operate controls and how long a prompt text
         * stays up.
         */
        const val DELAY_TIME_MS = 3000L

    }

    /**
     * Set by displayPlayView from createPlayerView and added to fl_video; when it is non-null,
     * onDestroyView clears fl_video.
     */
    var playView: View? = null
    var enableShare: Boolean = true

    /**
     * Null only when the fragment has no arguments bundle; displayTitleBar acts only when this is
     * exactly true.
     */
    private val transparentStatusBar: Boolean? by lazy {
        arguments?.getBoolean("transparent_status_bar")
    }

    /**
     * Latest media seen in a play state; displayFailedView shows the error overlay only when this
     * media has a non-empty path.
     */
    private var mCurrentVideoMedia: Media? = null
    /**
     * Position last applied from the player's own progress updates. It is the baseline that picks
     * the add or reduce icon after a seek-bar drag and during caching.
     */
    private var lastAutoProgress = 0
    /**
     * True while a seek-bar drag or a horizontal swipe is in progress. The progress observer then
     * returns early, and a PLAYING state does not schedule the auto-hide.
     */
    private var needShieldPlayState: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.player_activity_video_play, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending auto-hide, so hideOperateViewInternal does not run after the fragment
        // is gone.
        handler.removeCallbacks(hideOperateViewRunnable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView wires listeners before the guide is shown and before showOperateView marks the
        // controls as visible; observers come last, once the views they touch are set up.
        initView()
        val layoutContainer = requireView().findViewById<RoundLinearLayout>(R.id.ll_guide_parent)
        VideoGuideInfoView(this, layoutContainer, true).show()
        showOperateView()
        initObserver()
    }

    private fun initObserver() {
        // ViewModelProviders.of(activity) returns the activity-scoped instance, so this fragment
        // shares one PlayerViewModel with the activity and every other lookup in this class.
        val playerViewModel = activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
        }

        if (playerViewModel != null) {
            // Without an activity no player view is attached and nothing is observed.
            displayPlayView()

            // Each new deadline schedules a check DELAY_TIME_MS later, and the text is hidden only
            // if the current deadline has passed by then. Example: a prompt at t=0 sets 3000 and
            // another at t=1000 sets 4000. The check at 3000 sees now < 4000 and keeps the text;
            // the check at 4000 hides it.
            playerViewModel.promptDeadline().observe(viewLifecycleOwner) { time ->
                requireView().findViewById<TextView>(R.id.tv_speed_rate)
                    .postDelayed({
                        val now = System.currentTimeMillis()
                        if (now >= (playerViewModel.promptDeadline().value ?: time)) {
                            // Looks the view up with view?., so a check that fires after the view
                            // is gone does nothing.
                            view?.findViewById<TextView>(
                                R.id.tv_speed_rate
                            )?.let {
                                ViewVisibilityUtils.hide(it)
                            }
                        }
                    }, DELAY_TIME_MS)
            }

            playerViewModel.speedRate().observe(viewLifecycleOwner) {
                // While speed-up is flagged off, an emission only turns it back on and shows no
                // prompt; later changes produce the hint.
                if (!playerViewModel.isSpeedUpEnabled()) {
                    playerViewModel.setSpeedUpEnabled(true)
                    return@observe
                }

                val playSpeedStr = PlayerDialogs.formatSpeedRate(it)
                val stateInfo = playerViewModel.playState().value
                // Chooses the playing or paused wording from the current play state; a null state
                // counts as not playing.
                val hint = if (stateInfo?.state == State.PLAYING) {
                    getString(R.string.tips_change_play_rate, playSpeedStr)
                } else {
                    getString(R.string.tips_change_pause_rate, playSpeedStr)
                }

                showPromptView(hint)
            }

            playerViewModel.resolutionChanged().observe(viewLifecycleOwner) {
                if (it == null) {
                    return@observe
                }

                // true picks the switching text and false the switched text; both are formatted
                // with the current resolution name, which may be null.
                val strId =
                    if (it) R.string.switch_video_resolution else R.string.tips_switched_video_resolution
                val hint = getString(strId, playerViewModel.currentResolution().value?.name)
                showPromptView(hint)
            }

            playerViewModel.playProgress().observe(viewLifecycleOwner) { progressInfo ->
                if (progressInfo == null || needShieldPlayState) {
                    return@observe
                }
                val progress = progressInfo.progress
                val duration = progressInfo.duration

                val layoutBottomOperate = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
                ViewVisibilityUtils.show(layoutBottomOperate)
                // The max is reset to the duration on every update, so refreshSeekBarText always
                // clamps against the latest duration.
                requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max = duration.toInt()

                val realProgress = progress.toInt()
                // The icon direction compares the seek bar's old position with the new progress,
                // e.g. 40000 to 41000 shows the add icon.
                refreshSeekBarText(
                    realProgress,
                    requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress < progress
                )
                lastAutoProgress = realProgress
            }

            playerViewModel.playState().observe(viewLifecycleOwner) { stateInfo ->
                d("play stateInfo $stateInfo")
                if (stateInfo != null) {
                    updatePlayState(stateInfo)
                }
            }

            playerViewModel.listState().observe(viewLifecycleOwner) { stateInfo ->
                if (stateInfo != null) {
                    updateAlbumPlayState(stateInfo)
                }
            }

            playerViewModel.seekBarReset().observe(viewLifecycleOwner) {
                // Resets only the thin bottom bar; the main seek bar keeps its position until the
                // next refresh.
                val seekBar = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)
                seekBar?.progress = 0
            }
        }
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.audio_position).text = ""
        // The thin bottom bar has no thumb and is disabled, so it only mirrors progress and cannot
        // be dragged.
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).thumb =
            null
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).isEnabled =
            false
        requireView().findViewById<ImageView>(R.id.button_close).setOnClickListener {
            this@VideoPlayVerticalFragment.activity?.finish()
        }

        // Only requests the toggle; the button icon changes later, when the play state observer
        // sees the new state.
        requireView().findViewById<ImageView>(R.id.button_start_or_pause).setOnClickListener {
            val playerViewModel = activity?.let {
                ViewModelProviders.of(it).get(PlayerViewModel::class.java)
            }
            playerViewModel?.togglePlayPause()
        }

        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                private var lastProgress = 0
                override fun onProgressChanged(
                    seekBar: SeekBar?, progress: Int,
                    fromUser: Boolean
                ) {
                    lastProgress = progress
                }

                // Starting a drag shields progress updates and shows the controls. showOperateView
                // also cancels any pending auto-hide, so the bar cannot vanish mid-drag.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    d("onStartTrackingTouch")
                    needShieldPlayState = true
                    showOperateView()
                    lastProgress = 0
                    val layoutLoadingIndicator = requireView().findViewById<LinearLayout>(R.id.ll_progress_root)
                    ViewVisibilityUtils.show(layoutLoadingIndicator)
                }

                // On release the player seeks to the thumb position first, and only then is the
                // shield lifted. The icon compares the target with lastAutoProgress, e.g. 30000
                // after 50000 shows the reduce icon.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    d("onStopTrackingTouch")
                    val layoutLoadingIndicator = requireView().findViewById<LinearLayout>(R.id.ll_progress_root)
                    ViewVisibilityUtils.hide(layoutLoadingIndicator)
                    seekBar?.let {
                        val destProgress = it.progress.toLong()
                        val playerViewModel = activity?.let { activity ->
                            ViewModelProviders.of(activity).get(PlayerViewModel::class.java)
                        }
                        playerViewModel?.seek(destProgress)

                        val progress = destProgress.toInt()
                        val isAdd = progress > lastAutoProgress
                        refreshSeekBarText(progress, isAdd)
                    }
                    needShieldPlayState = false
                }
            })

        // Rotation works only when the activity implements IVideoPlayController. The horizontal
        // fragment is shown if full screen is allowed; otherwise a toast appears.
        requireView().findViewById<ImageView>(R.id.button_change_direction).setOnClickListener {
            val activity = activity
            if (activity is IVideoPlayController) {
                val playerViewModel = ViewModelProviders.of(activity).get(PlayerViewModel::class.java)
                playerViewModel?.isFullScreenAllowed()?.let { isFullScreenAllowed ->
                    if (isFullScreenAllowed) {
                        activity.disPlayHorizontalVideoFragment(true)
                    } else {
                        ToastManager.instance.showToast(activity, R.string.can_not_play_video_hint, Toast.LENGTH_SHORT)
                    }
                }
            }
        }

        // The gesture detector needs an activity; without one the touch listener is never
        // installed.
        val activity = activity ?: return
        requireView().findViewById<ConstraintLayout>(R.id.layout_operate_root)
            .setOnTouchListener(VideoGestureDetector(activity,
                object : VideoGestureDetector.Listener {
                    // deltaProgress accumulates dx over one swipe, and startProgress is the
                    // seek-bar position when the swipe was recognised as horizontal.
                    private var deltaProgress = 0f
                    private var startProgress = 0

                    // Only horizontal swipes capture a start point, show the progress indicator
                    // and shield player progress; other types are only logged.
                    override fun onScrollTypeDetected(type: VideoGestureDetector.Type) {
                        d("onScrollStarted $type")
                        if (type == VideoGestureDetector.Type.HORIZONTAL) {
                            deltaProgress = 0f
                            startProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress

                            val layoutLoadingIndicator =
                                requireView().findViewById<LinearLayout>(R.id.ll_progress_root)
                            ViewVisibilityUtils.show(layoutLoadingIndicator)
                            needShieldPlayState = true
                        }
                    }

                    // Lifts the shield and seeks to wherever the swipe preview left the seek bar;
                    // nothing is seeked while the swipe is still moving.
                    override fun onScrollEnd(type: VideoGestureDetector.Type) {
                        d("onScrollFinished $type")

                        if (type == VideoGestureDetector.Type.HORIZONTAL) {
                            needShieldPlayState = false
                            val layoutLoadingIndicator =
                                requireView().findViewById<LinearLayout>(R.id.ll_progress_root)
                            ViewVisibilityUtils.hide(layoutLoadingIndicator)

                            val seekBar = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
                            if (seekBar != null) {
                                val destProgress = seekBar.progress.toLong()
                                val playerViewModel = this@VideoPlayVerticalFragment.activity?.let { activity ->
                                    ViewModelProviders.of(activity).get(PlayerViewModel::class.java)
                                }
                                playerViewModel?.seek(destProgress)
                            }
                        }
                    }

                    override fun onScrollProgress(type: VideoGestureDetector.Type, dx: Float) {
                        d("onScroll $type $dx")
                        if (type == VideoGestureDetector.Type.HORIZONTAL) {
                            deltaProgress += dx
                            val totalProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max
                            // The accumulated dx is a fraction of the whole duration. Example:
                            // start 30000, max 120000, delta 0.25 gives 60000. refreshSeekBarText
                            // clamps the result to 0..max.
                            val realProgress: Float = startProgress + totalProgress * deltaProgress
                            d("deltaProgress realProgress $realProgress")
                            refreshSeekBarText(realProgress.toInt(), dx > 0.0f)
                        }
                    }

                    // A tap toggles the controls at once, without the delayed hide, and always
                    // consumes the event.
                    override fun onSingleTap(): Boolean {
                        if (currentIsShowingOperateView()) {
                            hideOperateView(false)
                        } else {
                            showOperateView()
                        }
                        return true
                    }
                }))
    }

    /**
     * Shows a transient hint. The speed-rate layout moves to a 45dp bottom margin when the guide
     * is visible. Setting a new deadline makes the promptDeadline observer schedule the hide.
     */
    private fun showPromptView(hint: String) {
        requireView().findViewById<RoundLinearLayout>(R.id.ll_guide_parent)?.let {
            if (ViewVisibilityUtils.isVisible(it)) {
                requireView().findViewById<RoundLinearLayout>(R.id.layout_speed_rate)?.apply {
                    val params =
                        layoutParams as ConstraintLayout.LayoutParams
                    params.bottomMargin = PixelUtils.dp2px(45f)
                    layoutParams = params
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_speed_rate)?.let {
            ViewVisibilityUtils.show(it)
        }

        requireView().findViewById<TextView>(R.id.tv_speed_rate)?.text = hint

        // Uses an explicit factory and throws IllegalStateException if the application is not a
        // BaseApplication. The activity's ViewModelStore returns an existing PlayerViewModel
        // regardless of factory, so this is the same instance used elsewhere.
        activity?.run {
            val curApplication = application
            val baseApplication = if (curApplication is BaseApplication) {
                curApplication
            } else {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            val viewModelFactory = ViewModelFactories.viewModelFactoryProvider.createFactory(baseApplication)
            val playerViewModel = ViewModelProvider(this, viewModelFactory).get(PlayerViewModel::class.java)
            playerViewModel?.setPromptDeadline(System.currentTimeMillis() + DELAY_TIME_MS)
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, and all
     * hide callbacks run there.
     */
    private val handler = Handler()
    private val hideOperateViewRunnable: Runnable = Runnable { hideOperateViewInternal() }
    /**
     * Tracks whether the operate controls count as shown. It starts true to match the
     * showOperateView call in onViewCreated, and only displayBottomOp and hideBottomOp change it.
     */
    private var mCurrentBottomOpShow = true

    /**
     * Maps each player state to gesture enablement, the play or pause icon, the loading spinner
     * and the overlays; states not listed change only the media bookkeeping below.
     */
    private fun updatePlayState(playState: PlayStateInfo) {
        when (playState.state) {
            State.PLAYING -> {
                enableGestureDetector()
                val imgStartPlaying = requireView().findViewById<ImageView>(R.id.img_video_mask)
                if (imgStartPlaying != null) {
                    ViewVisibilityUtils.hide(imgStartPlaying)
                }

                // Reaching PLAYING with the controls showing schedules their hide DELAY_TIME_MS
                // later, unless the user is dragging.
                if (!needShieldPlayState && currentIsShowingOperateView()) {
                    hideOperateView(true)
                }
                requireView().findViewById<ImageView>(R.id.button_start_or_pause)
                    ?.setImageResource(R.drawable.player_selector_play_start)
                stopLoading()
                // Counts as vertical unless the activity is a HybridVideoPlayActivity reporting
                // otherwise.
                val isVertical = if (activity is HybridVideoPlayActivity) {
                    (activity as HybridVideoPlayActivity).mCurrentIsVerticalView
                } else true
                // Null rate or duration counts as 0, so two nulls give 6 == 0 and nothing happens.
                // The state is sent only on the exact update where rate + 6 equals duration.
                if ((playState.playerRate ?: 0L) + TIME_SHOW_PLAY_NEXT_SERIES_TIPS == (playState.playerDuration
                        ?: 0L) && isVertical
                ) {
                    // 倒计时5s
                    d("VideoPlayVerticalFragment updatePlayState  State.PLAYING   开始5秒倒计时")
                    val playerViewModel = activity?.let {
                        ViewModelProviders.of(it).get(PlayerViewModel::class.java)
                    }
                    playerViewModel?.setAutoPlayNextState(19)
                }
            }
            State.CACHING, State.LOADING -> {
                DebugLog.d("qqqq", "cacheing or loading $playState")
                disableGestureDetector()
                requireView().findViewById<ImageView>(R.id.button_start_or_pause)
                    ?.setImageResource(R.drawable.player_selector_play_pause)
                // A missing cache rate becomes 0, which shows the plain loading hint without a
                // percentage.
                val cacheRate = playState.cacheRate ?: 0
                startLoading(cacheRate)

                if (playState.state == State.CACHING) {
                    // During caching the seek bar moves to the player rate, or stays at
                    // lastAutoProgress when there is none.
                    val realProgress = playState.playerRate?.toInt() ?: lastAutoProgress
                    refreshSeekBarText(
                        realProgress, (playState.playerRate
                            ?: 0L) > lastAutoProgress
                    )
                }
            }
            State.FAILED, State.PENDING -> {
                disableGestureDetector()
                requireView().findViewById<ImageView>(R.id.button_start_or_pause)
                    ?.setImageResource(R.drawable.player_selector_play_pause)
                stopLoading()
                // Without an activity the failure view is skipped, but the spinner is still
                // stopped.
                activity?.run {
                    displayFailedView(
                        this,
                        playState.err?.type
                    )
                }
            }

            State.READY, State.PAUSED, State.STOPPED -> {
                enableGestureDetector()
                requireView().findViewById<ImageView>(R.id.button_start_or_pause)
                    ?.setImageResource(R.drawable.player_selector_play_pause)
                stopLoading()
            }
            else -> {
            }
        }
        // Any state carrying media updates mCurrentVideoMedia and hides layout_finished.
        if (playState.media != null) {
            mCurrentVideoMedia = playState.media
            if (playState.state == State.PLAYING || playState.state == State.PAUSED) {
                requireView().findViewById<RoundFrameLayout>(R.id.layout_finished)?.let {
                    ViewVisibilityUtils.hide(it)
                }
            } else {
                requireView().findViewById<RoundFrameLayout>(R.id.layout_finished)?.let {
                    ViewVisibilityUtils.hide(it)
                }
            }
        }
    }

    /**
     * Only a FINISHED list state with media shows the replay overlay; other list states are
     * ignored.
     */
    private fun updateAlbumPlayState(albumPlayState: ListStateInfo) {
        if (albumPlayState.state == ListState.FINISHED && albumPlayState.media != null) {
            disableGestureDetector()
            displayFinishedView()
        }
    }

    private fun currentIsShowingOperateView(): Boolean {
        return mCurrentBottomOpShow
    }

    /**
     * Cancels any further queued hides, then hides the controls and shows the thin progress bar in
     * their place.
     */
    private fun hideOperateViewInternal() {
        handler.removeCallbacks(hideOperateViewRunnable)
        hideBottomOp(true)
    }

    /**
     * Cancels a pending auto-hide, so the controls stay until a later hide request.
     */
    fun showOperateView() {
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        displayBottomOp()
    }

    /**
     * false hides at once. true posts the runnable; repeated posts can queue, but the first one to
     * run removes the rest.
     */
    private fun hideOperateView(isNeedDelay: Boolean = false) {
        if (!isNeedDelay) {
            hideOperateViewRunnable.run()
        } else {
            handler.postDelayed(hideOperateViewRunnable, DELAY_TIME_MS)
        }
    }

    /**
     * Clamps the position to 0..max, e.g. 130000 with max 120000 becomes 120000 and -500 becomes
     * 0. It then writes both seek bars, both time labels and the coloured overlay text.
     */
    private fun refreshSeekBarText(progress: Int, isAdd: Boolean) {
        var destProgress = progress
        if (destProgress > requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max) {
            destProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max
        } else if (destProgress < 0) {
            destProgress = 0
        }
        val curTimeString = TimeFormatter.formatTime(destProgress)
        val totalTimeString = TimeFormatter.formatTime(
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max
        )

        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)?.progress = destProgress
        requireView().findViewById<TextView>(R.id.time_passed)?.text = curTimeString
        requireView().findViewById<TextView>(R.id.time_duration)?.text = totalTimeString
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.max =
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)
            ?.progress = destProgress

        val timeStr = curTimeString + "/" + totalTimeString
        // Colours the text up to the first slash, which the format joined in as the separator
        // after the current time.
        val curTimeIndex = timeStr.indexOf("/")
        requireView().findViewById<TextView>(R.id.layout_progress)?.let {
            val ssb = SpannableString(timeStr)
            ssb.setSpan(
                ForegroundColorSpan(
                    resources.getColor(R.color.color_f25f5e)
                ), 0, curTimeIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            it.text = ssb
        }

        // isAdd only picks the forward or backward icon next to the overlay text.
        if (isAdd) {
            requireView().findViewById<ImageView>(R.id.iv_layout_progress)
                ?.setImageResource(R.drawable.video_add)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_layout_progress)
                ?.setImageResource(R.drawable.video_reduce)
        }
    }

    /**
     * Hides the finished and failed overlays first. VIP users get only a text label and an early
     * return, with no spinner and no loadingIndicator post.
     */
    private fun startLoading(cacheRate: Int) {
        hideFinishedView()
        hideFailedView()
        if (VipManager.isVip()) {
            ViewTextBinder.bindText(requireView().findViewById<TextView>(R.id.tv_vip_loading), getString(R.string.video_loading_text))
            ViewVisibilityUtils.show(requireView().findViewById<TextView>(R.id.tv_vip_loading))
            return
        }
        val operatingAnim = AnimationUtils.loadAnimation(
            context, R.anim.player_anup_rotate
        )
        operatingAnim.interpolator = LinearInterpolator()
        requireView().findViewById<ImageView>(R.id.loading_image).setAnimation(operatingAnim)
        requireView().findViewById<ImageView>(R.id.loading_image).startAnimation(operatingAnim)

        // Rates of 0 or less show the plain hint, 99 or more are shown as "99%", and others
        // verbatim, e.g. 42 gives "42%".
        var strRes = if (cacheRate <= 0) {
            getString(R.string.preview_loading_hint)
        } else if (cacheRate >= 99) {
            getString(R.string.preview_loading_percent_hint_ex, "99%")
        } else {
            getString(R.string.preview_loading_percent_hint_ex, "$cacheRate%")
        }
        requireView().findViewById<TextView>(R.id.tv_loading_info).text = strRes
        requireView().findViewById<LinearLayout>(R.id.vertical_ll_loading_root)?.let {
            ViewVisibilityUtils.show(it)
        }
        val playerViewModel = activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
        }
        if (playerViewModel != null) {
            val data = playerViewModel.playProgress().value
            if (data != null) {
                // loadingIndicator is set only once playback has progressed past 0, so the first
                // load leaves it untouched.
                if (data.progress > 0) {
                    val loadingIndicatorData =
                        activity?.let {
                            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
                        }?.loadingIndicator()
                    loadingIndicatorData?.postValue(true)
                }
            }
        }
    }

    /**
     * Mirrors startLoading: the VIP path only hides its label and returns. Otherwise the spinner
     * stops and loadingIndicator is cleared when progress is above 0.
     */
    private fun stopLoading() {
        if (VipManager.isVip()) {
            requireView().findViewById<TextView>(R.id.tv_vip_loading)?.let {
                ViewVisibilityUtils.hide(it)
            }
            return
        }
        requireView().findViewById<LinearLayout>(R.id.vertical_ll_loading_root)?.let {
            ViewVisibilityUtils.hide(it)
        }
        requireView().findViewById<ImageView>(R.id.loading_image)?.clearAnimation()
        val playerViewModel = activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
        }
        if (playerViewModel != null) {
            val data = playerViewModel.playProgress().value
            if (data != null && data.progress > 0) {
                val loadingIndicatorData =
                    activity?.let {
                        ViewModelProviders.of(it).get(PlayerViewModel::class.java)
                    }?.loadingIndicator()
                loadingIndicatorData?.postValue(false)
            }
        }
    }

    /**
     * Shows the end-of-list state. It cancels the auto-hide, hides both the operate controls and
     * the thin bar, stops loading and shows the mask with the replay button.
     */
    private fun displayFinishedView() {
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        hideBottomOp(false)
        stopLoading()
        hideFailedView()

        ViewVisibilityUtils.show(requireView().findViewById<ImageView>(R.id.img_video_mask))
        ViewVisibilityUtils.show(requireView().findViewById<LinearLayout>(R.id.ll_replay_root))
        // Replay hides the failure overlay and mask, then asks the view model to replay.
        requireView().findViewById<LinearLayout>(R.id.ll_replay_root)?.setOnClickListener {
            val playerViewModel = activity?.let {
                ViewModelProviders.of(it).get(PlayerViewModel::class.java)
            }
            playerViewModel?.let {
                hideFailedView()
                it.replay()
            }
        }
    }

    private fun hideFinishedView() {
        requireView().findViewById<LinearLayout>(R.id.ll_replay_root)?.let {
            ViewVisibilityUtils.hide(it)
        }
    }

    /**
     * Hides both the error overlay and the mask, which the finished and failed views share.
     */
    fun hideFailedView() {
        requireView().findViewById<LinearLayout>(R.id.ll_err_info_root)?.let {
            ViewVisibilityUtils.hide(it)
        }
        requireView().findViewById<ImageView>(R.id.img_video_mask)?.let {
            ViewVisibilityUtils.hide(it)
        }
    }

    private fun displayFailedView(activity: Activity, errorType: Int?) {
        // This error type only asks an IVideoPlayController activity to show its alert dialog and
        // returns, leaving controls and overlays as they are.
        if (errorType == 2100) {
            if (activity is IVideoPlayController) {
                activity.displayNotWifiAlertDialog()
            }
            return
        }

        // Like the finished view, this cancels the auto-hide and hides the operate controls and
        // the thin bar.
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        hideBottomOp(false)

        stopLoading()

        hideFinishedView()

        if (errorType != 2100) {
            // With no media path the overlay stays hidden, though its text and button are still
            // set below.
            if (mCurrentVideoMedia?.path.isNullOrEmpty().not()) {
                ViewVisibilityUtils.show(requireView().findViewById<LinearLayout>(R.id.ll_err_info_root))
                ViewVisibilityUtils.show(requireView().findViewById<ImageView>(R.id.img_video_mask))
            }
        }

        when (errorType) {
            // Type 3100 and any type not matched below get a button that hides the overlay, shows
            // the spinner at 0% and replays.
            3100 -> {
                requireView().findViewById<TextView>(R.id.tv_fail_info)?.text =
                    getString(R.string.preview_accessTokenExpired)
                requireView().findViewById<Button>(R.id.button_refresh)?.text =
                    getString(R.string.preview_go_to_regain)
                requireView().findViewById<Button>(R.id.button_refresh)?.setOnClickListener {
                    val playerViewModel = this@VideoPlayVerticalFragment.activity?.let {
                        ViewModelProviders.of(it).get(PlayerViewModel::class.java)
                    }
                    playerViewModel?.let {
                        hideFailedView()
                        startLoading(0)
                        it.replay()
                    }
                }
            }
            // The two preview error types set their own text and give the button a listener that
            // does nothing.
            ERR_UN_SUPPORT_PREVIEW -> {
                requireView().findViewById<TextView>(R.id.tv_fail_info)?.text =
                    getString(R.string.preview_not_supported)
                requireView().findViewById<Button>(R.id.button_refresh)?.text =
                    getString(R.string.preview_go_to_see)
                requireView().findViewById<Button>(R.id.button_refresh)?.setOnClickListener { }
            }

            ERR_ALL_PREVIEW_VIDEO_FINISHED -> {
                requireView().findViewById<TextView>(R.id.tv_fail_info)?.text =
                    getString(R.string.preview_file_expired)
                requireView().findViewById<Button>(R.id.button_refresh)?.text =
                    getString(R.string.preview_go_to_see)
                requireView().findViewById<Button>(R.id.button_refresh)?.setOnClickListener { }
            }
            //抽象[加载失败]
            else -> {
                requireView().findViewById<TextView>(R.id.tv_fail_info)?.text =
                    getString(R.string.preview_load_fail)
                requireView().findViewById<Button>(R.id.button_refresh)?.text =
                    getString(R.string.preview_refresh)
                requireView().findViewById<Button>(R.id.button_refresh)?.setOnClickListener {
                    val playerViewModel = this@VideoPlayVerticalFragment.activity?.let {
                        ViewModelProviders.of(it).get(PlayerViewModel::class.java)
                    }
                    playerViewModel?.let {
                        hideFailedView()
                        startLoading(0)
                        it.replay()
                    }
                }
            }
        }
    }

    // ****************** bottom op & title bar ********************************
    private fun displayTitleBar() {
        // Does nothing unless the transparent flag is true. It pads the title bar and error
        // overlay by the status bar height inside the window-style callback; title bar visibility
        // is not changed here.
        if (transparentStatusBar == true) {
            activity?.window?.also {
                WindowStyleUtils.applyWindowStyle(it) {
                    val statusBarHeight = resources.getDimensionPixelSize(R.dimen.status_bar_height)
                    requireView().findViewById<ConstraintLayout>(R.id.layout_title_bar).setPadding(0, statusBarHeight, 0, 0)
                    requireView().findViewById<LinearLayout>(R.id.ll_err_info_root).setPadding(0, statusBarHeight, 0, 0)
                }
            }
        }
    }

    private fun hideTitleBar() {
        requireView().findViewById<ConstraintLayout>(R.id.layout_title_bar)?.let {
            ViewVisibilityUtils.hide(it)
        }
        activity?.window?.also {
            WindowStyleUtils.resetWindowStyle(it) {
                requireView().findViewById<LinearLayout>(R.id.ll_err_info_root).setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Shows the operate controls and hides the thin bar, so these two are never visible together.
     */
    private fun displayBottomOp() {
        mCurrentBottomOpShow = true
        ViewVisibilityUtils.show(requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_operator_root))
        ViewVisibilityUtils.hide(requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom))
    }

    /**
     * true swaps the controls for the thin progress bar, and false hides both, as the finished,
     * failed and PiP views need.
     */
    private fun hideBottomOp(isNeedDisplayBottomBar: Boolean = true) {
        mCurrentBottomOpShow = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_operator_root)?.let {
            ViewVisibilityUtils.hide(it)
        }
        if (isNeedDisplayBottomBar) {
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.let {
                ViewVisibilityUtils.show(it)
            }
        } else {
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.let {
                ViewVisibilityUtils.hide(it)
            }
        }
    }

    // ****************** gesture detector ********************************
    private fun enableGestureDetector() {
        // A disabled view does not deliver events to its OnTouchListener, so this switches the
        // VideoGestureDetector on or off.
        requireView().findViewById<ConstraintLayout>(R.id.layout_operate_root)?.isEnabled = true
    }

    private fun disableGestureDetector() {
        requireView().findViewById<ConstraintLayout>(R.id.layout_operate_root)?.isEnabled = false
        // Also hides the swipe indicator, so a swipe cut short by loading or failure does not
        // leave it showing.
        requireView().findViewById<LinearLayout>(R.id.ll_progress_root)?.let {
            ViewVisibilityUtils.hide(it)
        }
    }

    private fun displayUnSupportPreviewView(activity: FragmentActivity) {
        displayFailedView(activity, ERR_UN_SUPPORT_PREVIEW)
    }

    /**
     * Clears the shield and asks the view model for a player view built for fl_video, then adds
     * it; a null result adds nothing.
     */
    fun displayPlayView() {
        needShieldPlayState = false
        displayTitleBar()
        val playerViewModel = activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel::class.java)
        }
        playView = playerViewModel?.createPlayerView(
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video)
        )
        d("pla getPlayView $playView")
        if (null != playView) {
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video).addView(playView)
        }
    }

    // ****************** pip ********************************
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // In PiP mode the controls and thin bar are hidden, and leaving PiP shows the controls
        // again.
        pipViewsVisible(isInPictureInPictureMode)
    }

    private fun pipViewsVisible(hide: Boolean) {
        if (!hide) {
            displayBottomOp()
        } else {
            hideBottomOp(false)
        }
    }

    fun enterPipModel() {
        // Does nothing unless the host is a HybridVideoPlayActivity, whose current playing flag is
        // passed to its PiP controller.
        val activity = activity as? HybridVideoPlayActivity ?: return
        activity.pipController.enterPictureInPicture(activity.isPlaying())
    }

    fun disableShare() {
        // Only clears the public enableShare flag.
        enableShare = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (playView != null) {
            // Clears every child of fl_video, including the player view added in displayPlayView.
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video).removeAllViews()
        }
    }
}
