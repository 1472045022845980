/*
 * Runs the portrait video player screen. It hosts a web player view supplied by the
 * activity-scoped PlayerViewModel2 and keeps the controls, seek bars, loading, finished and error
 * overlays in step with that view model. onViewCreated wires the click, seek-bar and gesture
 * listeners first, then observes the view model's play state, progress, album state, speed,
 * resolution and prompt-deadline streams, each of which updates views. User seeks, taps and
 * retries flow back to the view model as seek, toggle and replay calls. A shared Handler schedules
 * auto-hiding of the bottom controls, and the needShieldPlayState flag keeps progress updates from
 * overwriting the bar while the user drags.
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
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.roundview.RoundFrameLayout
import com.cyviren.compass.business.widget.roundview.RoundLinearLayout
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.cyviren.compass.embedded.player.core.ListState
import com.cyviren.compass.embedded.player.core.ListStateInfo
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.media.Media
import com.jaldevel.drive.embedded.player.model.VideoResolution
import com.jaldevel.drive.embedded.player.playback.PlayTypeResolver
import com.jaldevel.drive.embedded.player.ui.view.PlayerDialogs
import com.cyviren.compass.embedded.player.ui.view.VideoGestureDetector
import com.jaldevel.drive.embedded.player.ui.view.WebPlayerLayout
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel2
import com.jaldevel.drive.statistics.clickEventTrace
import com.cyviren.compass.ui.widget.BaseFragment
import com.jaldevel.drive.vip.manager.VipManager
import com.jaldevel.drive.vip.widget.ViewTextBinder
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.time.TimeFormatter
import com.torsavio.united.international.webplayer.core.player.PlayerConstants.PlaybackQuality
import com.torsavio.united.international.webplayer.core.player.views.YouTubePlayerView
import com.torsavio.united.widget.applyWindowStyle
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.resetWindowStyle
import com.torsavio.united.widget.show
import com.torsavio.united.widget.toast.ToastManager

@Tag("WebVideoPlayVerticalFragment")
class WebVideoPlayVerticalFragment : BaseFragment() {

    /**
     * Null when the fragment has no arguments, and false when the key is missing; only an explicit
     * true makes displayTitleBar pad the layout for the status bar.
     */
    private val transparentStatusBar: Boolean? by lazy {
        arguments?.getBoolean("transparent_status_bar")
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Its only job here is to
     * delay hideOperateViewRunnable, and every show, hide and teardown path removes that callback
     * first.
     */
    private val handler = Handler()

    /**
     * The single delayed task that hides the bottom controls. Because it is one shared instance, a
     * removeCallbacks call anywhere cancels any pending auto-hide.
     */
    private val hideOperateViewRunnable = Runnable {
        hideOperateViewInternal()
    }

    //底部操作栏是否显示
    private var mCurrentBottomOpShow: Boolean = true

    /**
     * The resolution this fragment last accepted. doSwitchResolution uses it as the "before" value
     * when deciding whether a switch lowered the definition.
     */
    private var curResolutionData: VideoResolution? = null

    var playView: View? = null

    var enableShare = true

    /**
     * True while the user drags the seek bar or scrubs horizontally. While set, play-progress
     * updates are ignored and the PLAYING state does not schedule an auto-hide, so the bar stays
     * where the finger put it.
     */
    private var needShieldPlayState = false

    private var mCurrentVideoMedia: Media? = null

    companion object {
        /**
         * Shared delay for both the prompt-text timeout and the auto-hide of the bottom controls.
         */
        const val DELAY_TIME_MS = 3000L
        /**
         * Error types produced by this class itself; displayFailedView gives both of them an
         * acknowledge-only button.
         */
        const val ERR_UN_SUPPORT_PREVIEW = 100
        const val ERR_ALL_PREVIEW_VIDEO_FINISHED = 101

        /**
         * The flag is stored as a serializable Boolean but read back with getBoolean, which still
         * works because the stored object is a Boolean.
         */
        fun newInstance(isTransparent: Boolean): WebVideoPlayVerticalFragment {
            val fragment = WebVideoPlayVerticalFragment()
            val bundle = Bundle()
            bundle.putSerializable("transparent_status_bar", isTransparent)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_web_video_player_vertical, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(hideOperateViewRunnable)
    }

    /**
     * Listeners and views are set up before initObserver, so that values the view model delivers
     * on subscription find a ready layout. The bottom controls start out visible.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        VideoGuideInfoView(
            this,
            requireView().findViewById<RoundLinearLayout>(R.id.ll_guide_parent), true
        ).show()

        showOperateView()
        initObserver()
    }

    /**
     * If the fragment has no activity, nothing is observed and no player view is attached.
     * Otherwise the player view is attached before any observer can run.
     */
    private fun initObserver() {
        val playerViewModel = activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
        } ?: return
        displayPlayView()
        // Each prompt resets the deadline to now plus DELAY_TIME_MS, and each check re-reads the
        // latest deadline. Example: prompt A at t=0 sets 3000 and prompt B at t=2000 sets 5000;
        // A's check at 3000 sees 5000 and keeps the text, and B's check at 5000 hides it.
        playerViewModel.promptDeadline().observe(viewLifecycleOwner) { deadline ->
            val promptView = requireView().findViewById<TextView>(R.id.player_single_prompt)
            promptView.postDelayed({
                val current = System.currentTimeMillis()
                if (current >= (playerViewModel.promptDeadline().value ?: deadline)) {
                    promptView?.hide()
                }
            }, DELAY_TIME_MS)
        }
        playerViewModel.speedUpRate().observe(viewLifecycleOwner) {
            if (!playerViewModel.isSpeedUpHintShown()) {
                // the first value only sets the flag
                playerViewModel.setSpeedUpHintShown(true)
                return@observe
            }
            val speedRateStr = PlayerDialogs.formatSpeedRate(it)
            val stateInfo = playerViewModel.playState().value
            // The hint wording depends on whether playback is running at the moment the rate
            // changes, not on the rate itself.
            val promptStr = if (stateInfo?.state == State.PLAYING) {
                getString(R.string.speed_on_value_hint, speedRateStr)
            } else {
                getString(R.string.speed_off_value_hint, speedRateStr)
            }
            showPromptView(promptStr)
        }
        playerViewModel.resolutionData().observe(viewLifecycleOwner) {
            if (it == null) return@observe
            // The flag lives in the view model, so after it is set, every later non-null value is
            // treated as a user-driven switch and goes through doSwitchResolution.
            if (!playerViewModel.isResolutionReady()) {
                // the first value only sets the flag
                playerViewModel.setResolutionReady(true)
                curResolutionData = it
                return@observe
            }
            doSwitchResolution(playerViewModel, it)
        }
        playerViewModel.playProgress().observe(viewLifecycleOwner) {
            if (it == null || needShieldPlayState) return@observe
            val progress = it.progress
            val duration = it.duration
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).show()
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max = duration.toInt()
            // The direction flag is true when the new position is ahead of what the bar shows,
            // which makes refreshSeekBarText show the forward icon.
            refreshSeekBarText(progress.toInt(), requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress < progress)
        }
        playerViewModel.playState().observe(viewLifecycleOwner) {
            if (it != null) {
                updatePlayState(it)
            }
        }
        playerViewModel.albumState().observe(viewLifecycleOwner) {
            if (it != null) {
                updateAlbumPlayState(it)
            }
        }
    }

    /**
     * When the view model reports a previously requested resolution, the switch counts as
     * successful only if the new data equals that request. A success shows a confirmation and
     * clears the pending request. A failure only warns when quality dropped. Without a request,
     * the new value is compared against the last accepted one, or the resolver's default, and a
     * warning appears only on a drop.
     */
    private fun doSwitchResolution(vm: PlayerViewModel2, state: VideoResolution) {
        val oldRes = vm.lastResolution()
        if (oldRes != null) {
            val switchSuc = state.data == oldRes.data
            clickEventTrace(
                if (switchSuc) {
                    "switch_quality_suc"
                } else {
                    "switch_quality_failed"
                },
                "null",
                "null",
                "detail_full"
            ) {
                to("quality", state.name)
                to("resource_is_ytb", true)
            }
            if (!switchSuc) {
                // 如果是画质更低了，则提醒用户
                val afterType = state.data as PlaybackQuality
                val beforeType = (curResolutionData ?: vm.resolutionData().value)?.data as PlaybackQuality
                // A PlaybackQuality that compares greater is treated here as the lower definition,
                // so a greater "after" value means the video got worse.
                val isDegrade = afterType > beforeType
                d("isDegrade:$isDegrade, after:$afterType, and before:$beforeType", "qqqq")
                if (isDegrade) {
                    showPromptView(getString(R.string.video_low_definition_lower, state.name))
                }
            } else {
                val n = state.name
                showPromptView(getString(R.string.video_current_definition_two, n))
                vm.setPendingResolution(null)
            }
            curResolutionData = state
        } else {
            val afterType = state.data as PlaybackQuality
            var beforeType = (curResolutionData ?: PlayTypeResolver.defaultResolution(true)).data as PlaybackQuality
            if (afterType > beforeType) {
                showPromptView(getString(R.string.video_low_definition_lower, state.name))
            }
            curResolutionData = state
        }
    }

    /**
     * Shows the text immediately and pushes the prompt deadline forward. The promptDeadline
     * observer in initObserver later hides the text once that deadline has passed.
     */
    private fun showPromptView(prompt: String) {
        requireView().findViewById<TextView>(R.id.player_single_prompt)?.show()
        requireView().findViewById<TextView>(R.id.player_single_prompt)?.text = prompt
        val vm = activity?.let {
            if (it.application is BaseApplication) {
                // The activity's ViewModelStore keys instances by class, so this returns the same
                // PlayerViewModel2 that the other lookups use once it exists. The factory only
                // matters if no instance exists yet. A non-BaseApplication app makes this throw.
                ViewModelProvider(
                    it,
                    ViewModelFactories.viewModelFactoryProvider.provideFactory(it.application as BaseApplication)
                ).get(PlayerViewModel2::class.java)
            } else {
                throw IllegalStateException(
                    "curApplication(${it.application}) is not BaseApplication"
                )
            }
        }
        vm?.setPromptDeadline(System.currentTimeMillis() + DELAY_TIME_MS)
    }

    private fun initView(rootView: View) {
        requireView().findViewById<TextView>(R.id.current_time).text = ""
        // The bottom bar is a display-only thin progress line: it has no thumb and is disabled,
        // and refreshSeekBarText mirrors its max and progress from sb_progress.
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).thumb = null
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).isEnabled = false
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<ImageView>(R.id.player_play).setOnClickListener {
            val vm = activity?.let {
                ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
            }
            vm?.togglePlayPause()
        }

        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                private var lastProgress: Int = 0

                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    lastProgress = progress
                }

                // Starting a drag shields progress updates, re-shows the controls, which also
                // cancels any pending auto-hide, and shows the large time overlay.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    d("onStartTrackingTouch")
                    needShieldPlayState = true
                    showOperateView()
                    lastProgress = 0
                    requireView().findViewById<LinearLayout>(R.id.ll_progress_root).show()
                }

                // On release the seek target is whatever the bar holds at that moment. The shield
                // is then lifted, and the loading overlay is shown at 0% until the next play state
                // replaces it.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    d("onStopTrackingTouch")
                    requireView().findViewById<LinearLayout>(R.id.ll_progress_root).hide()
                    seekBar?.progress?.toLong()?.let {
                        val vm = activity?.let {
                            ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
                        }
                        vm?.seek(it)
                    }
                    needShieldPlayState = false
                    startLoading(0)
                }
            }
        )
        requireView().findViewById<ImageView>(R.id.resolution_switch).setOnClickListener {
            val currentActivity = activity
            // Only activities that implement IVideoPlayController can switch orientation. A null
            // answer from the view model does nothing, true swaps to the horizontal fragment, and
            // false shows a toast.
            if (currentActivity is IVideoPlayController) {
                val vm = activity?.let {
                    ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
                }
                val switchable = vm?.canSwitchToHorizontal()
                if (switchable != null) {
                    if (switchable) {
                        currentActivity.disPlayHorizontalVideoFragment(true)
                    } else {
                        ToastManager.defaultToast.show(currentActivity, R.string.player_set_horizontal_failed, 0)
                    }
                }
            }
        }
        // 手势滑动
        val ac = activity ?: return
        requireView().findViewById<ConstraintLayout>(R.id.controller_layout).setOnTouchListener(
            VideoGestureDetector(
                ac,
                object : VideoGestureDetector.Listener {

                    private var scrollDistance: Float = 0f

                    private var startProgress = 0

                    // Only horizontal scrolls seek. Each one restarts the accumulated distance
                    // from 0 and anchors it at the bar's current position.
                    override fun onScrollTypeDetected(type: VideoGestureDetector.Type) {
                        d("onScrollStarted $type")
                        if (type == VideoGestureDetector.Type.HORIZONTAL) {
                            scrollDistance = 0f
                            startProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress
                            requireView().findViewById<LinearLayout>(R.id.ll_progress_root).show()
                            needShieldPlayState = true
                        }
                    }

                    // Seeks to the position left on the bar by onScrollProgress, which
                    // refreshSeekBarText has already clamped, and then shows loading.
                    override fun onScrollEnd(type: VideoGestureDetector.Type) {
                        d("onScrollFinished $type")
                        if (type == VideoGestureDetector.Type.HORIZONTAL) {
                            needShieldPlayState = false
                            requireView().findViewById<LinearLayout>(R.id.ll_progress_root).hide()
                            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)?.progress?.toLong()
                                ?.let {
                                    val vm = activity?.let {
                                        ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
                                    }
                                    vm?.seek(it)
                                }
                            startLoading(0)
                        }
                    }

                    override fun onScrollProgress(type: VideoGestureDetector.Type, progress: Float) {
                        d("onScroll $type $progress")
                        if (type == VideoGestureDetector.Type.HORIZONTAL) {
                            // progress is added up as a fraction of the bar. Example: max 600,
                            // start 100, and accumulated 0.1 give 600*0.1+100 = 160. The icon
                            // follows the sign of the latest step only, while out-of-range targets
                            // are clamped in refreshSeekBarText.
                            scrollDistance += progress
                            val maxProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max.toFloat()
                            val deltaProgress = (maxProgress * scrollDistance + startProgress)
                            d("deltaProgress realProgress $deltaProgress")
                            refreshSeekBarText(deltaProgress.toInt(), progress > 0f)
                        }
                    }

                    // A tap hides the controls at once when they are shown; otherwise it shows
                    // them. The tap is always reported as consumed.
                    override fun onSingleTap(): Boolean {
                        if (currentIsShowingOperateView()) {
                            hideOperateView(false)
                        } else {
                            showOperateView()
                        }
                        return true
                    }
                }
            )
        )
    }

    /**
     * Maps each player state to the play/pause icon, the loading overlay, gesture availability and
     * the visibility of the video layout. The video layout is INVISIBLE while loading or caching,
     * so it keeps its size.
     */
    private fun updatePlayState(playState: PlayStateInfo) {
        when (playState.state) {
            State.LOADING, State.CACHING -> {
                disableGestureDetector()
                requireView().findViewById<ImageView>(R.id.player_play).setImageResource(R.drawable.ic_vertical_play)
                startLoading(playState.cacheRate ?: 0)
                requireView().findViewById<WebPlayerLayout>(R.id.fl_video).visibility = View.INVISIBLE
            }
            State.READY, State.STOPPED, State.PAUSED -> {
                enableGestureDetector()
                requireView().findViewById<WebPlayerLayout>(R.id.fl_video).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.player_play).setImageResource(R.drawable.ic_vertical_play)
                stopLoading()
                // On STOPPED, a position within 2 of the duration snaps to the end. Example:
                // duration 300 with rate 299 shows 300, while rate 200 stays at 200.
                if (playState.state == State.STOPPED) {
                    val duration = playState.playerDuration?.toInt() ?: 0
                    val rate = playState.playerRate?.toInt() ?: 0
                    val realRate = if (duration - rate <= 2) {
                        duration
                    } else {
                        rate
                    }
                    requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max = duration
                    refreshSeekBarText(realRate, requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress < realRate)
                    activity?.let {
                        ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
                    }?.notifyStopped(19)
                }
            }
            State.PLAYING -> {
                enableGestureDetector()
                requireView().findViewById<WebPlayerLayout>(R.id.fl_video).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.img_video_mask).hide()
                // While playing, shown controls hide after DELAY_TIME_MS unless a drag or scrub is
                // in progress.
                if (!needShieldPlayState) {
                    if (currentIsShowingOperateView()) {
                        hideOperateView(true)
                    }
                }
                requireView().findViewById<ImageView>(R.id.player_play).setImageResource(R.drawable.ic_vertical_pause)
                stopLoading()
            }
            State.FAILED, State.PENDING -> {
                disableGestureDetector()
                requireView().findViewById<ImageView>(R.id.player_play).setImageResource(R.drawable.ic_vertical_play)
                stopLoading()
                activity?.let {
                    displayFailedView(it, playState.err?.type)
                }
            }
        }

        // Records the media carried by the state and hides the trial hint container whatever the
        // state.
        playState.media?.run {
            mCurrentVideoMedia = this
            if (playState.state != State.PLAYING && playState.state != State.PAUSED) {
                requireView().findViewById<RoundFrameLayout>(R.id.tv_trial_video_hint_container).hide()
            } else {
                requireView().findViewById<RoundFrameLayout>(R.id.tv_trial_video_hint_container).hide()
            }
        }
    }

    /**
     * Only FINISHED with non-null media has an effect: it turns off gestures and shows the replay
     * overlay. Every other list state is ignored.
     */
    private fun updateAlbumPlayState(albumPlayState: ListStateInfo) {
        when (albumPlayState.state) {
            ListState.FINISHED -> {
                albumPlayState.media ?: return
                disableGestureDetector()
                displayFinishedView()
            }
        }
    }

    private fun currentIsShowingOperateView(): Boolean {
        return mCurrentBottomOpShow
    }

    /**
     * Cancels any pending copy of itself before hiding, so a direct call and a delayed run never
     * both act. The thin bottom bar takes the place of the controls.
     */
    private fun hideOperateViewInternal() {
        handler.removeCallbacks(hideOperateViewRunnable)
        hideBottomOp()
    }

    /**
     * Cancels any pending auto-hide, so showing the controls always keeps them up until the next
     * hide request.
     */
    fun showOperateView() {
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        displayBottomOp()
    }

    /**
     * false hides right away; true schedules the shared runnable after DELAY_TIME_MS, where
     * showOperateView can still cancel it.
     */
    private fun hideOperateView(isNeedDelay: Boolean = false) {
        if (!isNeedDelay) {
            hideOperateViewRunnable.run()
        } else {
            handler.postDelayed(hideOperateViewRunnable, DELAY_TIME_MS)
        }
    }

    /**
     * Clamps the position into [0, max] before use. Example: with max 120, 130 becomes 120 and -5
     * becomes 0. It then writes the same value to both bars and both time labels. isSameDirection
     * picks the forward or backward icon on the scrub overlay.
     */
    private fun refreshSeekBarText(progress: Int, isSameDirection: Boolean) {
        var realProgress = progress
        val maxProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max
        if (realProgress > maxProgress) {
            realProgress = maxProgress
        } else if (realProgress < 0) {
            realProgress = 0
        }
        val timeStr = TimeFormatter.formatTime(realProgress)
        val durationStr = TimeFormatter.formatTime(requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max)
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress = realProgress
        requireView().findViewById<TextView>(R.id.portrait_video_progress).text = timeStr
        requireView().findViewById<TextView>(R.id.portrait_video_duration).text = durationStr
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).max = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).progress = realProgress
        // 修改textView的时间信息
        val connectStr = "$timeStr/$durationStr"
        val separatorIndex: Int = connectStr.indexOf("/")
        val spannableString = SpannableString(connectStr)
        // Only the current-time part before the slash is tinted. Example: "01:05/03:00" colors the
        // first 5 characters.
        spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.main_color)), 0, separatorIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.progress_textview).text = spannableString
        if (isSameDirection) {
            requireView().findViewById<ImageView>(R.id.orientation_state).setImageResource(R.drawable.ic_quick_forward)
        } else {
            requireView().findViewById<ImageView>(R.id.orientation_state).setImageResource(R.drawable.ic_quick_backward)
        }
    }

    /**
     * Also clears the finished and failed overlays. VIP users get only a text label and return
     * early, so they get no spinner and no loadingFlag update.
     */
    private fun startLoading(cacheProgress: Int) {
        hideFinishedView()
        hideFailedView()
        if (VipManager.isVip()) {
            ViewTextBinder.bind(requireView().findViewById<TextView>(R.id.tv_vip_loading), getString(R.string.video_loading_text))
            requireView().findViewById<TextView>(R.id.tv_vip_loading).show()
            return
        }
        val loadingAnim = AnimationUtils.loadAnimation(context, R.anim.lay_down_controller_video_loading)
        loadingAnim.interpolator = LinearInterpolator()
        requireView().findViewById<ImageView>(R.id.actionbar_loading_view).animation = loadingAnim
        requireView().findViewById<ImageView>(R.id.actionbar_loading_view).startAnimation(loadingAnim)
        // The percent text is capped at 99%. Example: 0 or less gives the plain caching text, 50
        // gives "50%", and 99 or more gives "99%".
        val hint = when {
            cacheProgress <= 0 -> {
                getString(R.string.video_caching)
            }
            cacheProgress >= 99 -> {
                getString(R.string.video_caching_ratio, "99%")
            }
            else -> {
                getString(R.string.video_caching_ratio, "$cacheProgress%")
            }
        }
        requireView().findViewById<TextView>(R.id.loading_view).text = hint
        requireView().findViewById<LinearLayout>(R.id.vertical_ll_loading_root).show()
        // loadingFlag is set only once playback has advanced past 0, so loading before the first
        // progress value is not reported.
        ViewModelProviders.of(activity ?: return).get(PlayerViewModel2::class.java).playProgress()?.value?.let {
            if (it.progress > 0L) {
                ViewModelProviders.of(activity ?: return).get(PlayerViewModel2::class.java).loadingFlag()?.postValue(true)
            }
        }
    }

    /**
     * Mirrors startLoading: VIP users only lose the text label, and loadingFlag is cleared only
     * when progress is already past 0.
     */
    private fun stopLoading() {
        if (VipManager.isVip()) {
            requireView().findViewById<TextView>(R.id.tv_vip_loading).hide()
            return
        }
        requireView().findViewById<LinearLayout>(R.id.vertical_ll_loading_root).hide()
        requireView().findViewById<ImageView>(R.id.actionbar_loading_view).clearAnimation()
        ViewModelProviders.of(activity ?: return).get(PlayerViewModel2::class.java).playProgress()?.value?.let {
            if (it.progress > 0L) {
                ViewModelProviders.of(activity ?: return).get(PlayerViewModel2::class.java).loadingFlag()?.postValue(false)
            }
        }
    }

    /**
     * Cancels auto-hide and hides both the controls and the thin bar, so only the title area, the
     * mask and the replay button remain. Tapping replay restarts from the beginning.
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
            activity?.run {
                val playerViewModel = ViewModelProviders.of(this).get(PlayerViewModel2::class.java)
                hideFailedView()
                playerViewModel?.replayFromStart()
            }
        }
    }

    private fun hideFinishedView() {
        requireView().findViewById<LinearLayout>(R.id.ll_replay_root).hide()
    }

    fun hideFailedView() {
        requireView().findViewById<LinearLayout>(R.id.ll_err_info_root).hide()
        requireView().findViewById<ImageView>(R.id.img_video_mask).hide()
    }

    /**
     * Error type 2100 only asks an IVideoPlayController activity for its alert dialog and returns,
     * leaving the current overlays untouched. Every other type replaces the controls and loading
     * views with the error panel and mask.
     */
    private fun displayFailedView(activity: Activity, errType: Int?) {
        if (errType == 2100) {
            if (activity is IVideoPlayController) {
                (activity as IVideoPlayController).displayNotWifiAlertDialog()
            }
            return
        }
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        hideBottomOp(false)
        stopLoading()
        hideFinishedView()
        if (errType != 2100) {
            requireView().findViewById<LinearLayout>(R.id.ll_err_info_root).show()
            requireView().findViewById<ImageView>(R.id.img_video_mask).show()
        }
        when (errType) {
            // Types 3100 and any unlisted type both retry from the start and show loading at 0%
            // right away. The two preview errors only relabel the button, whose click listener is
            // empty.
            3100 -> {
                requireView().findViewById<TextView>(R.id.error_msg).text = getString(R.string.error_video_recover_failed)
                requireView().findViewById<Button>(R.id.not_wifi_play_video).text = getString(R.string.replay_from_start)
                requireView().findViewById<Button>(R.id.not_wifi_play_video).setOnClickListener {
                    this@WebVideoPlayVerticalFragment.activity?.run {
                        val playerViewModel = ViewModelProviders.of(this).get(PlayerViewModel2::class.java)
                        hideFailedView()
                        startLoading(0)
                        playerViewModel?.replayFromStart()
                    }
                }
            }
            ERR_UN_SUPPORT_PREVIEW -> {
                requireView().findViewById<TextView>(R.id.error_msg).text = getString(R.string.video_un_support_preview)
                requireView().findViewById<Button>(R.id.not_wifi_play_video).text = getString(R.string.well_known)
                requireView().findViewById<Button>(R.id.not_wifi_play_video).setOnClickListener {
                }
            }
            ERR_ALL_PREVIEW_VIDEO_FINISHED -> {
                requireView().findViewById<TextView>(R.id.error_msg).text = getString(R.string.all_preview_video_finished)
                requireView().findViewById<Button>(R.id.not_wifi_play_video).text = getString(R.string.well_known)
                requireView().findViewById<Button>(R.id.not_wifi_play_video).setOnClickListener {
                }
            }
            else -> {
                requireView().findViewById<TextView>(R.id.error_msg).text = getString(R.string.webplayer_load_failed_message)
                requireView().findViewById<Button>(R.id.not_wifi_play_video).text = getString(R.string.welcome_timeoff_try)
                requireView().findViewById<Button>(R.id.not_wifi_play_video).setOnClickListener {
                    this@WebVideoPlayVerticalFragment.activity?.run {
                        val playerViewModel = ViewModelProviders.of(this).get(PlayerViewModel2::class.java)
                        hideFailedView()
                        startLoading(0)
                        playerViewModel?.replayFromStart()
                    }
                }
            }
        }
    }

    /**
     * Pads the container and the error panel by the status-bar height so their content sits below
     * a transparent status bar. Does nothing unless transparentStatusBar is true.
     */
    private fun displayTitleBar() {
        if (transparentStatusBar == true) {
            activity?.window?.applyWindowStyle {
                requireView().findViewById<ConstraintLayout>(R.id.container_layout).setPadding(0, resources.getDimensionPixelSize(R.dimen.status_bar_height), 0, 0)
                requireView().findViewById<LinearLayout>(R.id.ll_err_info_root).setPadding(0, resources.getDimensionPixelSize(R.dimen.status_bar_height), 0, 0)
            }
        }
    }

    /**
     * Undoes the window style and clears the error panel's top padding set by displayTitleBar.
     */
    private fun hideTitleBar() {
        requireView().findViewById<ConstraintLayout>(R.id.container_layout)?.hide()
        activity?.window?.resetWindowStyle {
            requireView().findViewById<LinearLayout>(R.id.ll_err_info_root).setPadding(0, 0, 0, 0)
        }
    }

    /**
     * The full controls and the thin bottom bar are exclusive: showing one hides the other.
     */
    private fun displayBottomOp() {
        mCurrentBottomOpShow = true
        requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_operator_root).show()
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).hide()
    }

    /**
     * The default shows the thin bar in place of the controls. false hides both, which the
     * finished, failed and picture-in-picture views rely on.
     */
    private fun hideBottomOp(isNeedDisplayBottomBar: Boolean = true) {
        mCurrentBottomOpShow = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_operator_root)?.hide()
        if (isNeedDisplayBottomBar) {
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.show()
        } else {
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.hide()
        }
    }

    /**
     * controller_layout carries the VideoGestureDetector touch listener. Android does not call a
     * touch listener on a disabled view, so this flag turns gestures on and off.
     */
    private fun enableGestureDetector() {
        requireView().findViewById<ConstraintLayout>(R.id.controller_layout).isEnabled = true
    }

    private fun disableGestureDetector() {
        // Also hides the scrub overlay, so a gesture cut off by loading or failure does not leave
        // it on screen.
        requireView().findViewById<ConstraintLayout>(R.id.controller_layout).isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.ll_progress_root).hide()
    }

    private fun displayUnSupportPreviewView(activity: FragmentActivity) {
        displayFailedView(activity, ERR_UN_SUPPORT_PREVIEW)
    }

    /**
     * Clears the drag shield, then removes every YouTubePlayerView child before adding the one the
     * view model creates. Repeated calls therefore leave at most one. playView is set only when
     * the view model returns a view.
     */
    fun displayPlayView() {
        needShieldPlayState = false
        displayTitleBar()
        val filter = requireView().findViewById<WebPlayerLayout>(R.id.fl_video).children
            .filter { it is YouTubePlayerView }.toList()
        for (view in filter) {
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video).removeView(view)
        }
        val vm = activity?.let {
            ViewModelProviders.of(it).get(PlayerViewModel2::class.java)
        }
        vm?.createPlayerView(requireView().findViewById<WebPlayerLayout>(R.id.fl_video))?.run {
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video).addView(this)
            d("pla getPlayView $this")
            playView = this
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // In picture-in-picture both bars are hidden; on leaving it the full controls return.
        pipViewsVisible(isInPictureInPictureMode)
    }

    private fun pipViewsVisible(hide: Boolean) {
        if (!hide) {
            displayBottomOp()
        } else {
            hideBottomOp(false)
        }
    }

    /**
     * Only acts when the host is WebVideoPlayActivity, and passes its playing state to the
     * picture-in-picture controller.
     */
    fun enterPipModel() {
        (activity as? WebVideoPlayActivity)?.run {
            pipController.enterPip(isPlaying)
        }
    }

    fun disableShare() {
        enableShare = false
    }

    override fun onDestroyView() {
        // The pending auto-hide is cancelled before the view goes away, because its runnable
        // touches views through requireView.
        handler.removeCallbacks(hideOperateViewRunnable)
        super.onDestroyView()
        if (playView != null)
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video).removeAllViews()
    }
}
