/*
 * Runs the portrait video player screen. It places the player view from the activity-scoped
 * VideoPlayerViewModel into fl_video and turns that view model's LiveData streams into UI.
 * initObserver registers observers for play state, list state, progress, speed rate and
 * resolution-switch results, and sends each one to helpers that show or hide the loading
 * indicator, error page, replay page, title bar and bottom controls. User input goes the other
 * way: the play button, seek bar drags and horizontal swipes on the player root call back into the
 * same view model through togglePlayback, seekTo2 and play. The flags needShieldPlayState,
 * mCurrentBottomOpShow and lastAutoProgress link these paths, and a Handler delays the auto-hide
 * of the controls.
 */
package com.cyviren.compass.embedded.player.ui.video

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
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.applyStatusBarStyleWithCallback
import com.torsavio.united.widget.enterLowProfile
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.isVisible
import com.torsavio.united.widget.show
import com.torsavio.united.widget.toast.ToastUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.roundview.RoundFrameLayout
import com.cyviren.compass.business.widget.roundview.RoundLinearLayout
import com.cyviren.compass.embedded.player.core.ListState
import com.cyviren.compass.embedded.player.core.ListStateInfo
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.media.Media
import com.cyviren.compass.embedded.player.ui.view.VideoGestureDetector
import com.jaldevel.drive.embedded.player.ui.view.WebPlayerLayout
import com.cyviren.compass.embedded.player.ui.view.speedRateLabel
import com.cyviren.compass.embedded.player.viewmodel.VideoPlayerViewModel
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.guide.isVipUser
import com.cyviren.compass.vip.text.TextGradient

/**
 * Fragment for the portrait player; build it through newInstance so the transparent status bar
 * argument is set, because displayTitleBar does nothing when that argument is absent.
 */
@Tag("VideoPlayVerticalFragment")
class VideoPlayVerticalFragment : BaseFragment() {
    /**
     * Null when the fragment has no arguments, and then displayTitleBar skips all status bar
     * styling; newInstance stores the flag with putSerializable and it is read back here with
     * getBoolean.
     */
    private val transparentStatusBar: Boolean? by lazy {
        arguments?.getBoolean("transparent_status_bar")
    }

    /**
     * The view returned by the view model's attachPlayView and added to fl_video; onDestroyView
     * uses it being non-null to decide whether to clear fl_video's children.
     */
    var playView: View? = null

    /**
     * Tracks whether the bottom operator bar is showing; displayBottomOp sets it and hideBottomOp
     * clears it, and a single tap reads it to decide between showing and hiding.
     */
    private var mCurrentBottomOpShow: Boolean = true

    /**
     * The last non-null media seen in a play state; displayFailedView shows the error page only
     * when this media has a non-empty path.
     */
    private var mCurrentVideoMedia: Media? = null

    //控制是否允许分享
    var enableShare = true

    /**
     * Only clears enableShare; nothing in this fragment reads that flag itself.
     */
    fun disableShare() {
        enableShare = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; all view lookups and listeners are set up in onViewCreated
        // once the view exists.
        return inflater.inflate(R.layout.embedded_player_fragment_video_product_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView has to run first, because the observers registered later call
        // refreshSeekBarText and other helpers that expect the seek bar and loading views to be
        // set up.
        initView()
        VideoGuideInfoView(this, requireView().findViewById<RoundLinearLayout>(R.id.ll_guide_parent), true).observeViewModel()
        // Controls start out visible, matching the initial true value of mCurrentBottomOpShow.
        showOperateView()
        initObserver()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // In picture-in-picture mode both the bottom operator bar and the thin bottom progress bar
        // are hidden; leaving that mode shows the full bottom bar again.
        pipViewsVisible(isInPictureInPictureMode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending delayed hide so the runnable cannot run hideBottomOp after the view is
        // gone, where requireView would throw.
        handler.removeCallbacks(hideOperateViewRunnable)
        playView?.let {
            // Detaches the player view from fl_video so the view model's view is not left parented
            // to a destroyed layout when it is attached again.
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video).removeAllViews()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(hideOperateViewRunnable)
    }

    /**
     * Posts and cancels hideOperateViewRunnable; every place that shows controls or an overlay
     * first removes pending callbacks so a stale timer cannot hide them.
     */
    private var handler = Handler()

    /**
     * Replay overlay shown when the list finishes: it cancels the auto-hide timer, hides both
     * bottom bars, the loading indicator and the error page, then shows the mask and the replay
     * root.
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
            // Looks up the VideoPlayerViewModel from the host activity's store, so the fragment
            // and the activity share one instance; it yields null only when the fragment is
            // detached.
            activity?.let { ViewModelProviders.of(it) }
                ?.let { ViewModelProvider -> Pair(ViewModelProvider, VideoPlayerViewModel::class.java) }
                ?.let { (ViewModelProvider, clz) ->
                    ViewModelProvider.get(clz)
                }?.let {
                    hideFailedView()
                    // Restarts playback; the replay overlay itself is hidden later by startLoading
                    // once a LOADING or CACHING state arrives.
                    it.play()
                }
        }
    }

    private fun hideFinishedView() {
        requireView().findViewById<LinearLayout>(R.id.ll_replay_root).hide()
    }

    private fun displayTitleBar() {
        // Runs only when the argument was explicitly true; a null or false flag leaves the title
        // bar and error page without status bar padding.
        transparentStatusBar?.let {
            if (it) {
                activity?.window?.let { window ->
                    window.applyStatusBarStyleWithCallback {
                        // Inside the status bar callback, the title bar and the error root are
                        // pushed down by the status bar height so their content is not drawn under
                        // the transparent status bar.
                        requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar_root).setPadding(
                            0,
                            resources.getDimensionPixelSize(R.dimen.embedded_player_status_bar_height),
                            0,
                            0
                        )
                        requireView().findViewById<LinearLayout>(R.id.ll_err_info_root).setPadding(
                            0,
                            resources.getDimensionPixelSize(R.dimen.embedded_player_status_bar_height),
                            0,
                            0
                        )
                    }
                }
            }
        }
    }

    /**
     * Hides the title bar, enters low-profile mode and removes the error root's top padding that
     * displayTitleBar added.
     */
    private fun hideTitleBar() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar_root)?.hide()
        activity?.window?.let { window ->
            window.enterLowProfile {
                requireView().findViewById<LinearLayout>(R.id.ll_err_info_root).setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Shows the full operator bar and hides the thin bottom progress bar, so exactly one of the
     * two progress displays is visible.
     */
    private fun displayBottomOp() {
        mCurrentBottomOpShow = true
        requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_operator_root).show()
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).hide()
    }

    /**
     * The parameter is true while in picture-in-picture mode, which hides everything; false
     * restores the full operator bar.
     */
    private fun pipViewsVisible(hide: Boolean) {
        if (!hide) {
            displayBottomOp()
        } else {
            hideBottomOp(false)
        }
    }

    /**
     * Registers all view model observers on viewLifecycleOwner, so they stop when the view is
     * destroyed; nothing is registered if the fragment has no activity.
     */
    private fun initObserver() {
        activity?.let { ViewModelProviders.of(it) }?.let { ViewModelProvider ->
            Pair(ViewModelProvider, VideoPlayerViewModel::class.java)
        }?.let { (ViewModelProvider, clz) ->
            ViewModelProvider.get(clz)
        }?.let {
            // Attaches the player view before any observer runs, so incoming state updates have a
            // surface to drive.
            displayPlayView()
            // After each progress emission, waits DELAY_TIME_MS and then hides the prompt only if
            // the current time has reached the latest progress value (or the emitted value if that
            // is null); a later, larger value keeps the prompt on screen longer.
            it.progress.observe(viewLifecycleOwner){ s ->
                requireView().findViewById<TextView>(R.id.player_switch_prompt).postDelayed({
                    val currentTime = System.currentTimeMillis()
                    if (currentTime >= (it.progress.value ?: s)) {
                        view?.findViewById<TextView>(R.id.player_switch_prompt)?.hide()
                    }
                }, DELAY_TIME_MS)
            }

            // Rate changes pop a prompt whose wording depends on whether the player is currently
            // PLAYING.
            it.speedUpRateLiveData.observe(viewLifecycleOwner) { rate ->
                if (!it.isReady) {
                    // 首次回调只标记就绪，不弹提示
                    it.isReady = true
                    // The first callback only sets isReady, so observing the LiveData's current
                    // value does not show a prompt on screen entry.
                    return@observe
                }
                val rateText = speedRateLabel(rate)
                val label = if (it.playStateLiveData.value?.state == State.PLAYING) {
                    getString(R.string.embedded_player_speed_up_rate, rateText)
                } else {
                    getString(R.string.embedded_player_up_rate, rateText)
                }
                showPromptView(label)
            }

            // A resolution switch result shows a success or failure prompt that names the
            // currently selected resolution; a null result is ignored.
            it.switchResultLiveData.observe(viewLifecycleOwner) { switchResult ->
                if (null == switchResult) {
                    return@observe
                }
                val format = if (switchResult) R.string.embedded_player_switch_result_success
                else R.string.embedded_player_switch_result_failed

                val label = getString(format, it.selectedResolutionLiveData.value?.name)
                showPromptView(label)
            }

            // Feeds automatic playback progress into the seek bars.
            it.playProgress.observe(viewLifecycleOwner) { videoPlayProgress ->
                if (videoPlayProgress == null) {
                    return@observe
                }
                // While the user drags the seek bar or swipes horizontally, automatic updates are
                // dropped so they do not overwrite the position being chosen.
                if (needShieldPlayState) {
                    return@observe
                }
                val progress = videoPlayProgress.progress
                val duration = videoPlayProgress.duration
                requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).show()
                // The duration becomes the seek bar maximum, so progress and duration must use the
                // same unit.
                requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max = duration.toInt()
                // The arrow points forward when the new value is ahead of what the bar shows; for
                // example, a bar at 40 receiving 41 shows the forward icon.
                refreshSeekBarText(
                    progress.toInt(),
                    requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress < progress
                )
                // Remembered so that CACHING updates and finished drags can choose a direction
                // arrow relative to the last automatic position.
                lastAutoProgress = progress.toInt()
            }

            it.playStateLiveData.observe(viewLifecycleOwner) { playStateInfo ->
                "play stateInfo $playStateInfo".d()
                playStateInfo ?: return@observe
                // Null states are skipped; every non-null state goes through updatePlayState,
                // which also records the media.
                updatePlayState(playStateInfo)
            }

            it.listStateLiveData.observe(viewLifecycleOwner) { albumPlayState ->
                albumPlayState ?: return@observe
                // Only the FINISHED state with a media changes the UI; other list states are
                // ignored.
                updateAlbumPlayState(albumPlayState)
            }
            it.retryCount.observe(viewLifecycleOwner) {
                // Each retry resets the thin bottom bar to zero.
                requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.progress = 0
            }
        }
    }

    /**
     * Gestures are turned off before the replay overlay appears so a swipe cannot seek behind it.
     */
    private fun updateAlbumPlayState(albumPlayState: ListStateInfo) {
        if (albumPlayState.state == ListState.FINISHED && albumPlayState.media != null) {
            disableGestureDetector()
            displayFinishedView()
        }
    }

    /**
     * True while the user is scrubbing; blocks automatic progress updates and the delayed
     * auto-hide that would otherwise start when playback resumes.
     */
    private var needShieldPlayState = false
    private var lastAutoProgress = 0
    /**
     * Maps each player state to gesture enablement, the play icon, loading and error overlays,
     * then records the state's media if it has one.
     */
    private fun updatePlayState(playState: PlayStateInfo) {
        when (playState.state) {
            com.cyviren.compass.embedded.player.core.State.PLAYING -> {
                enableGestureDetector()
                requireView().findViewById<ImageView>(R.id.img_video_mask)?.hide()
                // Schedules the controls to hide after DELAY_TIME_MS once playback starts, but not
                // during a scrub or when they are already hidden.
                if (!needShieldPlayState && currentIsShowingOperateView()) {
                    hideOperateView(true)
                }
                requireView().findViewById<ImageView>(R.id.img_play)
                    ?.setImageResource(R.drawable.embedded_player_video_player_play)
                stopLoading()
                val curActivity = activity
                val playFragment = (curActivity as? HybridVideoPlayActivity)
                // When the activity is not a HybridVideoPlayActivity the stream is treated as
                // vertical.
                val isVerticalStream: Boolean = playFragment?.mCurrentIsVerticalView ?: true
                //开始5秒倒计时
                if (((playState.playerRate ?: 0L) + TIME_SHOW_PLAY_NEXT_SERIES_TIPS) == (playState.playerDuration ?: 0L)
                    && isVerticalStream
                ) {
                    "VideoPlayVerticalFragment updatePlayState  State.PLAYING   开始5秒倒计时".d()
                    // Fires only on exact equality: with playerRate 114 and playerDuration 120,
                    // 114 + 6 equals 120 and the view model call runs; 113 or 115 would not
                    // trigger it.
                    activity?.let { ViewModelProviders.of(it) }?.let { ViewModelProvider ->
                        Pair(ViewModelProvider, VideoPlayerViewModel::class.java)
                    }?.let { (ViewModelProvider, clz) ->
                        ViewModelProvider.get(
                            clz
                        )
                    }?.setSeekProgress(19)
                }
            }

            com.cyviren.compass.embedded.player.core.State.CACHING,
            com.cyviren.compass.embedded.player.core.State.LOADING,
                -> {
                // Seeking is disabled while buffering, and any visible scrub overlay is hidden.
                disableGestureDetector()
                requireView().findViewById<ImageView>(R.id.img_play)
                    ?.setImageResource(R.drawable.embedded_player_video_player_stop)
                // Passes the cache rate through; startLoading turns it into the loading text and
                // shows the generic text when the rate is null or zero.
                startLoading(playState.cacheRate ?: 0)
                if (playState.state == com.cyviren.compass.embedded.player.core.State.CACHING) {
                    // During caching the text and bar follow playerRate, falling back to
                    // lastAutoProgress when it is null; the arrow points forward only if the rate
                    // is past lastAutoProgress.
                    refreshSeekBarText(
                        playState.playerRate?.toInt() ?: lastAutoProgress,
                        (playState.playerRate ?: 0L) > lastAutoProgress
                    )
                }
            }

            com.cyviren.compass.embedded.player.core.State.FAILED,
            com.cyviren.compass.embedded.player.core.State.PENDING,
                -> {
                disableGestureDetector()
                requireView().findViewById<ImageView>(R.id.img_play)
                    ?.setImageResource(R.drawable.embedded_player_video_player_stop)
                stopLoading()
                // The error type chooses the message and button behaviour; if the fragment has no
                // activity, no error page is shown.
                activity?.let { displayFailedView(it, playState.err?.type) }
            }

            com.cyviren.compass.embedded.player.core.State.READY,
            com.cyviren.compass.embedded.player.core.State.PAUSED,
            com.cyviren.compass.embedded.player.core.State.STOPPED,
                -> {
                // Ready, paused and stopped states allow gestures again and show the stop icon
                // without a loading indicator.
                enableGestureDetector()
                requireView().findViewById<ImageView>(R.id.img_play)
                    ?.setImageResource(R.drawable.embedded_player_video_player_stop)
                stopLoading()
            }

            else -> {
            }
        }
        if (playState.media != null) {
            // Kept so that displayFailedView can check the media path before showing the error
            // page.
            mCurrentVideoMedia = playState.media
            if (playState.state == com.cyviren.compass.embedded.player.core.State.PLAYING || playState.state == com.cyviren.compass.embedded.player.core.State.PAUSED)
                requireView().findViewById<RoundFrameLayout>(R.id.tv_trial_video_hint_container)?.hide()
            else requireView().findViewById<RoundFrameLayout>(R.id.tv_trial_video_hint_container)?.hide()
        }
    }

    /**
     * Delegates picture-in-picture entry to the host activity's pipController; nothing happens
     * when the host is not a HybridVideoPlayActivity.
     */
    fun enterPipModel() {
        val curActivity = activity
        val playFragment = (curActivity as? HybridVideoPlayActivity)
        playFragment?.apply {
            this.pipController.enterPip(isPlaying())
        }
    }


    /**
     * Sets up static view state and all listeners: the back button, play toggle, seek bar,
     * full-screen button and the gesture detector on the player root.
     */
    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_trial_video_hint).text = ""
        // The thin bottom bar has no thumb and is disabled, so it only displays progress and
        // cannot be dragged.
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).thumb = null
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).isEnabled = false

        requireView().findViewById<ImageView>(R.id.title_bar_back_img).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.img_play).setOnClickListener {
            activity?.let { ViewModelProviders.of(it) }?.let { ViewModelProvider ->
                Pair(ViewModelProvider, VideoPlayerViewModel::class.java)
            }?.let { (ViewModelProvider, clz) ->
                ViewModelProvider.get(clz)
            }?.togglePlayback()
        }
        // A drag shields automatic progress, shows controls and the progress overlay, and on
        // release seeks to the bar's position through seekTo2.
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                lastProgress = progress
            }

            var lastProgress = 0
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                "onStartTrackingTouch".d()
                // Set before showOperateView so automatic progress cannot move the thumb while the
                // finger is down.
                needShieldPlayState = true
                showOperateView()
                lastProgress = 0
                requireView().findViewById<LinearLayout>(R.id.ll_progress_root).show()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                "onStopTrackingTouch".d()
                requireView().findViewById<LinearLayout>(R.id.ll_progress_root).hide()
                seekBar?.apply {
                    val progress = this@apply.progress.toLong()
                    activity?.let { ViewModelProviders.of(it) }?.let { ViewModelProvider ->
                        Pair(ViewModelProvider, VideoPlayerViewModel::class.java)
                    }?.let { (ViewModelProvider, clz) ->
                        ViewModelProvider.get(
                            clz
                        )
                    }?.seekTo2(progress)
                    // Uses the same value sent to seekTo2, so the labels match the requested
                    // position before the player reports back.
                    refreshSeekBarText(progress.toInt(), progress > lastAutoProgress)
                }
                // Cleared only after the seek is issued, so automatic progress resumes from the
                // new position.
                needShieldPlayState = false
            }

        })
        //横屏
        requireView().findViewById<ImageView>(R.id.img_play_full_screen).setOnClickListener {
            val curActivity = activity
            // Only hosts that implement IVideoPlayController can switch to landscape; for others
            // the tap does nothing.
            if (curActivity is IVideoPlayController) {
                val isWebSwitch = activity?.let { ViewModelProviders.of(it) }
                    ?.let { ViewModelProvider -> Pair(ViewModelProvider, VideoPlayerViewModel::class.java) }
                    ?.let { (ViewModelProvider, clz) ->
                        ViewModelProvider.get(clz)
                    }?.isWebSwitch
                // True opens the horizontal fragment and false shows a toast; when the view model
                // is unavailable the value is null and nothing happens.
                isWebSwitch?.let {
                    if (it) {
                        curActivity.disPlayHorizontalVideoFragment(true)
                    } else {
                        ToastUtils.showToastRes(curActivity, R.string.embedded_player_horizontal_video_hiht, 0)
                    }
                }
            }
        }
        // Without an activity the gesture detector is never installed, so taps and swipes on the
        // player root have no effect for this view.
        val curActivity = activity ?: return
        requireView().findViewById<ConstraintLayout>(R.id.cl_player_root).setOnTouchListener(
            VideoGestureDetector(
                curActivity,
                object : VideoGestureDetector.Listener {
                    // A tap toggles the controls, using mCurrentBottomOpShow as the current
                    // visibility, and always consumes the event.
                    override fun onSingleTap(): Boolean {
                        if (currentIsShowingOperateView()) {
                            hideOperateView()
                        } else {
                            showOperateView()
                        }
                        return true
                    }

                    override fun onScrollStarted(type: VideoGestureDetector.Type) {
                        "onScrollStarted $type".d()
                        // Only horizontal scrolls scrub; other scroll types are only logged in
                        // these callbacks.
                        if (type == VideoGestureDetector.Type.HORIZONTAL) {
                            accumulatedDelta = 0f

                            // The scrub starts from the bar's current value; later deltas are
                            // added up against this base instead of against each other.
                            startProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress
                            requireView().findViewById<LinearLayout>(R.id.ll_progress_root).show()
                            needShieldPlayState = true
                        }
                    }

                    private var accumulatedDelta = 0f
                    private var startProgress = 0
                    override fun onScroll(type: VideoGestureDetector.Type, delta: Float) {
                        "onScroll $type $delta".d()
                        if (type == VideoGestureDetector.Type.HORIZONTAL) {
                            accumulatedDelta += delta
                            // The summed delta is scaled by the bar maximum; for example, with max
                            // 600, startProgress 100 and a summed delta of 0.1, the target is 160,
                            // which refreshSeekBarText clamps to 0..max.
                            val de = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max * accumulatedDelta
                            val realProgress = startProgress + de
                            "deltaProgress realProgress $realProgress".d()
                            // The arrow follows the sign of the latest step, not of the total, so
                            // reversing mid-swipe flips it right away.
                            refreshSeekBarText(realProgress.toInt(), delta > 0)
                        }
                    }

                    override fun onScrollFinished(type: VideoGestureDetector.Type) {
                        "onScrollFinished $type".d()
                        if (type == VideoGestureDetector.Type.HORIZONTAL) {
                            // The target position is read back from sb_progress, which
                            // refreshSeekBarText updated during onScroll, and sent to seekTo2.
                            needShieldPlayState = false
                            requireView().findViewById<LinearLayout>(R.id.ll_progress_root).hide()
                            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)?.progress
                                ?.let {
                                    val progress = it.toLong()
                                    activity?.let { ViewModelProviders.of(it) }?.let { ViewModelProvider ->
                                        Pair(ViewModelProvider, VideoPlayerViewModel::class.java)
                                    }?.let { (ViewModelProvider, clz) ->
                                        ViewModelProvider.get(
                                            clz
                                        )
                                    }?.seekTo2(progress)
                                }
                        }
                    }
                }
            )
        )
    }


    /**
     * Toggles the player root's enabled flag; updatePlayState calls this and
     * disableGestureDetector as playback starts, stops or fails.
     */
    private fun enableGestureDetector() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_player_root)?.isEnabled = true
    }

    private fun disableGestureDetector() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_player_root)?.isEnabled = false
        // Hides the scrub overlay as well, so it is not left on screen if a swipe was in progress
        // when gestures were turned off.
        requireView().findViewById<LinearLayout>(R.id.ll_progress_root)?.hide()
    }

    /**
     * Gets the player view from the view model and adds it to fl_video; it also clears the scrub
     * shield and applies the title bar styling.
     */
    fun displayPlayView() {
        needShieldPlayState = false
        displayTitleBar()
        playView =
            activity?.let { ViewModelProviders.of(it) }?.let { ViewModelProvider ->
                Pair(ViewModelProvider, VideoPlayerViewModel::class.java)
            }?.let { (ViewModelProvider, clz) ->
                ViewModelProvider.get(
                    clz
                )
            }?.let {
                // fl_video is passed to attachPlayView and the returned view is then added to it,
                // so the result must not already have a parent.
                it.attachPlayView(requireView().findViewById(R.id.fl_video))
            }

        "pla getPlayView $playView".d()
        playView?.let {
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video).addView(it)
        }
    }

    /**
     * Clamps the value to 0..max of sb_progress, then updates both bars, the start and duration
     * labels and the overlay text, and picks the direction arrow.
     */
    private fun refreshSeekBarText(progressR: Int, fastForward: Boolean) {
        // Out-of-range input is clamped; for example, with max 300, an input of 350 becomes 300
        // and an input of -5 becomes 0.
        val progress = if (progressR > requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max) {
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max
        } else if (progressR < 0) {
            0
        } else {
            progressR
        }
        val startTime = TimeUtils.formatSecondsShort(progress)
        val endTime = TimeUtils.formatSecondsShort(requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max)
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)?.progress = progress
        requireView().findViewById<TextView>(R.id.tv_start_time)?.text = startTime
        requireView().findViewById<TextView>(R.id.tv_duration_time)?.text = endTime
        // The thin bottom bar copies the main bar's max and progress, so it matches whatever the
        // main bar shows.
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.max =
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.progress = progress
        val fullStr = "$startTime/$endTime"
        // Only the text before the slash, the current time, is coloured blue; the total duration
        // after it keeps the default colour.
        val color1Pos = fullStr.indexOf("/")
        requireView().findViewById<TextView>(R.id.tv_progress_and_duration)?.apply {
            val ss = SpannableString(fullStr)
            ss.setSpan(ForegroundColorSpan(resources.getColor(R.color.embedded_player_blue)), 0, color1Pos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            this.text = ss
        }
        if (fastForward) {
            requireView().findViewById<ImageView>(R.id.img_progress_direction)
                ?.setImageResource(R.drawable.embedded_player_video_player_forward)
        } else {
            requireView().findViewById<ImageView>(R.id.img_progress_direction)
                ?.setImageResource(R.drawable.embedded_player_video_player_backward)
        }
    }

    /**
     * Shows the prompt text, first lifting the prompt 45dp when the guide view is visible so the
     * two do not overlap, then sends the view model a value DELAY_TIME_MS past the current time.
     */
    private fun showPromptView(prompt: String) {
        if (requireView().findViewById<RoundLinearLayout>(R.id.ll_guide_parent)?.isVisible == true) {
            requireView().findViewById<RoundLinearLayout>(R.id.rll_player_switch_prompt)?.let { promptLayout ->
                val params = promptLayout.layoutParams as ConstraintLayout.LayoutParams
                params.bottomMargin = DensityUtils.dp2px(45F)
                promptLayout.layoutParams = params
            }
        }
        requireView().findViewById<TextView>(R.id.player_switch_prompt)?.show()
        requireView().findViewById<TextView>(R.id.player_switch_prompt)?.text = prompt

        activity?.let { curAct: FragmentActivity ->
            val curApplication = curAct.application
            // We check that curApplication is BaseApplication for safety
            if (curApplication !is BaseApplication) {
                // Throws when the application is not a BaseApplication, because
                // AppViewModelFactory.getInstance is given this application.
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            ViewModelProvider(
                curAct, AppViewModelFactory.getInstance(curApplication)
            ).get(VideoPlayerViewModel::class.java)
        }.apply {
            // The value is the current time plus DELAY_TIME_MS, the same kind of value the
            // progress observer compares against System.currentTimeMillis.
            this?.seekTo(System.currentTimeMillis() + DELAY_TIME_MS)
        }
    }

    /**
     * Hides whichever loading indicator startLoading showed; for users who are not isVipUser it
     * also stops the spinner and posts false to playingState once progress is above zero.
     */
    private fun stopLoading() {
        if (isVipUser()) {
            requireView().findViewById<TextView>(R.id.tv_vip_loading)?.hide()
        } else {
            requireView().findViewById<LinearLayout>(R.id.vertical_ll_loading_root)?.hide()
            requireView().findViewById<ImageView>(R.id.img_loading)?.clearAnimation()
            activity?.let { ViewModelProviders.of(it) }?.let { ViewModelProvider ->
                Pair(ViewModelProvider, VideoPlayerViewModel::class.java)
            }?.let { (ViewModelProvider, clz) ->
                ViewModelProvider.get(clz)
            }?.playProgress?.value?.apply {
                // With no progress yet (zero), playingState is left unchanged.
                if (this.progress > 0) {
                    activity?.let { ViewModelProviders.of(it) }?.let { ViewModelProvider ->
                        Pair(ViewModelProvider, VideoPlayerViewModel::class.java)
                    }?.let { (ViewModelProvider, clz) ->
                        ViewModelProvider.get(
                            clz
                        )
                    }?.playingState?.postValue(false)
                }
            }
        }
    }

    /**
     * Clears the replay and error overlays, then shows the gradient text for isVipUser users or,
     * for other users, a spinning icon with a percentage label.
     */
    private fun startLoading(percentage: Int) {
        hideFinishedView()
        hideFailedView()
        if (isVipUser()) {
            TextGradient.applyGradientText(
                requireView().findViewById<TextView>(R.id.tv_vip_loading),
                getString(R.string.video_loading_text)
            )
            requireView().findViewById<TextView>(R.id.tv_vip_loading).show()
            // isVipUser users return here, so the spinner and the playingState update below apply
            // only to other users.
            return
        }
        val rotate = AnimationUtils.loadAnimation(context, R.anim.embedded_player_rotate_anim)
        val lin = LinearInterpolator()
        rotate.interpolator = lin
        requireView().findViewById<ImageView>(R.id.img_loading).animation = rotate
        requireView().findViewById<ImageView>(R.id.img_loading).startAnimation(rotate)
        // The percentage is capped for display: 0 or less shows the generic text, 45 shows "45%",
        // and 99 or more always shows "99%".
        val loadingText = if (percentage <= 0) {
            getString(R.string.embedded_player_loading_text)
        } else if (percentage >= 99) {
            getString(R.string.embedded_player_loading_percent, "99%")
        } else {
            getString(R.string.embedded_player_loading_percent, "$percentage%")
        }
        requireView().findViewById<TextView>(R.id.tv_loading).text = loadingText
        requireView().findViewById<LinearLayout>(R.id.vertical_ll_loading_root).show()
        activity?.let { ViewModelProviders.of(it) }?.let { ViewModelProvider ->
            Pair(ViewModelProvider, VideoPlayerViewModel::class.java)
        }?.let { (ViewModelProvider, clz) ->
            ViewModelProvider.get(clz)
        }?.playProgress?.value?.apply {
            // Mirrors stopLoading: playingState gets true only after playback has made some
            // progress.
            if (this.progress > 0) {
                activity?.let { ViewModelProviders.of(it) }?.let { ViewModelProvider ->
                    Pair(ViewModelProvider, VideoPlayerViewModel::class.java)
                }?.let { (ViewModelProvider, clz) ->
                    ViewModelProvider.get(
                        clz
                    )
                }?.playingState?.postValue(true)
            }
        }
    }

    /**
     * Hides the error page together with the mask, which the error and replay overlays share.
     */
    fun hideFailedView() {
        requireView().findViewById<LinearLayout>(R.id.ll_err_info_root).hide()
        requireView().findViewById<ImageView>(R.id.img_video_mask).hide()
    }

    private fun displayUnSupportPreviewView(activity: FragmentActivity) {
        displayFailedView(activity, ERR_UN_SUPPORT_PREVIEW)
    }

    /**
     * Shows the error page with a message and button chosen by the error type; type 2100 is passed
     * to the host instead, as the comment inside says.
     */
    private fun displayFailedView(activity: Activity, errType: Int?) {
        // 2100：交给宿主弹出非 WiFi 提示，不显示错误页
        if (errType == 2100) {
            if (activity is IVideoPlayController) {
                activity.displayNotWifiAlertDialog()
            }
            return
        }
        // Same preparation as the replay overlay: cancels the auto-hide, hides both bottom bars,
        // the loading indicator and the replay page.
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        hideBottomOp(false)
        stopLoading()
        hideFinishedView()
        if (errType != 2100) {
            mCurrentVideoMedia?.run {
                // The error root and mask appear only when the current media has a path; otherwise
                // the text and button below are set but stay hidden.
                if (!this.path.isNullOrEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.ll_err_info_root).show()
                    requireView().findViewById<ImageView>(R.id.img_video_mask).show()
                }
            }
        }
        when (errType) {
            // Type 3100 shows the network message, and its button retries by hiding the error,
            // showing the loading indicator at zero and calling play.
            3100 -> {
                requireView().findViewById<TextView>(R.id.tv_err).text = getString(R.string.embedded_player_network_err)
                requireView().findViewById<Button>(R.id.btn_err).text = getString(R.string.embedded_player_network_again)
                requireView().findViewById<Button>(R.id.btn_err).setOnClickListener {
                    this@VideoPlayVerticalFragment.activity?.let { ViewModelProviders.of(it) }?.let { ViewModelProvider ->
                        Pair(ViewModelProvider, VideoPlayerViewModel::class.java)
                    }?.let { (ViewModelProvider, clz) ->
                        ViewModelProvider.get(
                            clz
                        )
                    }?.let {
                        hideFailedView()
                        startLoading(0)
                        it.play()
                    }
                }
            }

            ERR_UN_SUPPORT_PREVIEW -> {
                requireView().findViewById<TextView>(R.id.tv_err).text = getString(R.string.embedded_player_un_support)
                requireView().findViewById<Button>(R.id.btn_err).text = getString(R.string.embedded_player_back)
                requireView().findViewById<Button>(R.id.btn_err).setOnClickListener {
                }
            }

            ERR_ALL_PREVIEW_VIDEO_FINISHED -> {
                requireView().findViewById<TextView>(R.id.tv_err).text =
                    getString(R.string.embedded_player_all_preview_video_has_been_played)
                requireView().findViewById<Button>(R.id.btn_err).text = getString(R.string.embedded_player_back)
                requireView().findViewById<Button>(R.id.btn_err).setOnClickListener {
                }
            }

            else -> {
                // Any other or null type shows the generic error text with a retry button that
                // behaves like the network retry.
                requireView().findViewById<TextView>(R.id.tv_err).text = getString(R.string.embedded_player_net_error)
                requireView().findViewById<Button>(R.id.btn_err).text = getString(R.string.embedded_player_video_again)
                requireView().findViewById<Button>(R.id.btn_err).setOnClickListener {
                    this@VideoPlayVerticalFragment.activity?.let { ViewModelProviders.of(it) }?.let { ViewModelProvider ->
                        Pair(ViewModelProvider, VideoPlayerViewModel::class.java)
                    }?.let { (ViewModelProvider, clz) ->
                        ViewModelProvider.get(
                            clz
                        )
                    }?.let {
                        hideFailedView()
                        startLoading(0)
                        it.play()
                    }
                }
            }
        }
    }


    private fun currentIsShowingOperateView(): Boolean {
        return mCurrentBottomOpShow
    }

    /**
     * The default true swaps the operator bar for the thin progress bar; false hides both, as the
     * finished, failed and picture-in-picture views do.
     */
    private fun hideBottomOp(isNeedDisplayBottomBar: Boolean = true) {
        mCurrentBottomOpShow = false
        requireView().findViewById<ConstraintLayout?>(R.id.cl_bottom_operator_root)?.hide()
        if (isNeedDisplayBottomBar) {
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.show()
        } else {
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.hide()
        }
    }

    /**
     * Shared by the delayed and immediate hide paths so that removeCallbacks can cancel a pending
     * delayed hide.
     */
    private val hideOperateViewRunnable = Runnable {
        hideOperateViewInternal()
    }

    private fun hideOperateViewInternal() {
        // Removes any other pending copy, so after an immediate hide no delayed hide is still
        // waiting.
        handler.removeCallbacks(hideOperateViewRunnable)
        hideBottomOp(true)
    }

    /**
     * Cancels any pending auto-hide before showing controls, so a timer started earlier cannot
     * hide controls the user just revealed.
     */
    fun showOperateView() {
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        displayBottomOp()
    }

    /**
     * Without delay the controls hide at once; with delay the hide runs after DELAY_TIME_MS unless
     * showOperateView cancels it first.
     */
    private fun hideOperateView(isNeedDelay: Boolean = false) {
        if (!isNeedDelay) {
            hideOperateViewRunnable.run()
        } else {
            handler.postDelayed(hideOperateViewRunnable, DELAY_TIME_MS)
        }
    }

    companion object {
        /**
         * The flag is stored under the same key that transparentStatusBar reads.
         */
        fun newInstance(hybridVideoPage: Boolean): VideoPlayVerticalFragment {
            val f = VideoPlayVerticalFragment()
            val args = Bundle()
            args.putSerializable("transparent_status_bar", hybridVideoPage)
            f.arguments = args
            return f
        }

        /**
         * Number of units subtracted from the duration when checking the playing position in
         * updatePlayState.
         */
        private const val TIME_SHOW_PLAY_NEXT_SERIES_TIPS = 6

        const val ERR_UN_SUPPORT_PREVIEW = 100
        const val ERR_ALL_PREVIEW_VIDEO_FINISHED = 101
        /**
         * Used both as the auto-hide delay for the controls and as the prompt's display time.
         */
        const val DELAY_TIME_MS = 3000L
    }

}
