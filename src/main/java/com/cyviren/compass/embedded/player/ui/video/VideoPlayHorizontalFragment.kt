/*
 * Runs the landscape video screen: it inflates its layout, attaches the player view from the
 * activity-scoped VideoPlayerViewModel, and draws that model's play state, list state, progress,
 * speed and resolution LiveData onto overlays (title bar, bottom controls, loading, error, replay
 * and switch prompt). Taps, horizontal drags through VideoGestureDetector, the progress SeekBar,
 * the speed radio buttons and the resolution list send user input back into the view model, and
 * reward-ad checks guard speed and resolution changes. The needShieldPlayState,
 * mCurrentTitleBarIsShow, mCurrentBottomOpShow and lastAutoProgress fields are shared between
 * gesture handlers and observers, and a Handler runnable hides the controls 3s after playback
 * runs. onViewCreated calls initView, then showOperateView, then initObserver, which attaches the
 * player view; the sliding right bar is set up on the first call to showRightBar.
 */
package com.cyviren.compass.embedded.player.ui.video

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
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.util.ToastUtils
import com.media.vast.VastView
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.view.VideoAdDialog
import com.cyviren.compass.business.widget.common.SpacingItemDecoration
import com.cyviren.compass.business.widget.roundview.RoundFrameLayout
import com.cyviren.compass.business.widget.roundview.RoundLinearLayout
import com.cyviren.compass.embedded.player.banner.RewardAdHelper
import com.cyviren.compass.embedded.player.banner.ResolutionHelper
import com.cyviren.compass.embedded.player.banner.SystemSettingsHelper
import com.cyviren.compass.embedded.player.core.ListState
import com.cyviren.compass.embedded.player.core.ListStateInfo
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.media.Media
import com.cyviren.compass.embedded.player.model.ResolutionData
import com.cyviren.compass.embedded.player.stats.StatsInfo
import com.cyviren.compass.embedded.player.ui.view.TextGradientHelper
import com.cyviren.compass.embedded.player.ui.view.VideoGestureDetector
import com.jaldevel.drive.embedded.player.ui.view.WebPlayerLayout
import com.cyviren.compass.embedded.player.ui.view.adapter.VideoResolutionAdapter
import com.cyviren.compass.embedded.player.ui.view.speedRateLabel
import com.cyviren.compass.embedded.player.ui.view.speedRateViewId
import com.cyviren.compass.embedded.player.viewmodel.VideoPlayerViewModel
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.statistics.logActionWithScope
import com.cyviren.compass.statistics.logViewWithScope
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.util.BottomNavigationBarHider
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.util.setStatusBarStyle
import com.cyviren.compass.viewmodel.BusinessViewModelFactory
import com.cyviren.compass.vip.guide.isVipUser
import com.cyviren.compass.vip.text.TextGradient
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.ViewUtils

/**
 * 横屏播放Fragment
 */
@Tag("VideoPlayHorizontalFragment")
class VideoPlayHorizontalFragment : BaseFragment() {

    /**
     * Error types 100 and 101 are produced inside this class and passed to displayFailedView, next
     * to the numeric types 2100 and 3100 that it also branches on.
     */
    companion object {
        const val ERR_UN_SUPPORT_PREVIEW = 100
        const val ERR_ALL_PREVIEW_VIDEO_FINISHED = 101

        /**
         * 播放器控制图层隐藏时间: 3s
         */
        const val DELAY_TIME_MS: Long = 3000

        /**
         * 上一个视频提示的显示时长: 2s
         */
        const val LAST_VIDEO_DELAY_TIME_MS: Long = 2000

        /**
         * Packs the arguments into a Bundle under the keys that the lazy properties and initView
         * read back: the status-bar flag, the title shown in title_bar_tv, the stats info whose
         * fileMd5 goes to the subtitle view, and the series flag. A null transparentStatusBar is
         * stored as a null value, and getBoolean reads it back as false.
         */
        fun newInstance(
            transparentStatusBar: Boolean? = true,
            title: String? = "",
            statsInfo: StatsInfo? = null,
            isSeries: Boolean = false
        ): VideoPlayHorizontalFragment {
            // The fragment is built with no-arg construction plus arguments, so the framework can
            // recreate it and the lazies can still read the same values.
            return VideoPlayHorizontalFragment().apply {
                val args = Bundle().apply {
                    putSerializable("transparent_status_bar", transparentStatusBar)
                    putString("param_media_title", title)
                    putParcelable("param_media_stats_info", statsInfo)
                    putBoolean("param_media_is_series", isSeries)
                }
                arguments = args
            }
        }

        /**
         * Offset in the same units as PlayStateInfo.playerRate and playerDuration; updatePlayState
         * posts seek progress 19 when the position plus this value exactly equals the duration.
         */
        private const val TIME_SHOW_PLAY_NEXT_SERIES_TIPS = 6
    }

    /**
     * Makes initRightBarView run once, on the first showRightBar call, not during view creation.
     */
    private var isInitRightBarView = false
    private val isSeries by lazy { arguments?.getBoolean("param_media_is_series") ?: false }
    /**
     * Resolved on first access and then cached; the lazies below look up their children inside it,
     * so the first access has to happen after the layout is inflated.
     */
    private val mRightBar by lazy { (findViewById(R.id.video_right_bar) as? ViewGroup) }

    private val videoInfoBar by lazy {
        mRightBar?.findViewById<ViewGroup?>(
            R.id.video_right_bar_info
        )
    }
    internal val videoTvTitle by lazy { videoInfoBar?.findViewById<TextView?>(R.id.video_tv_title) }
    private val videoTvSize by lazy { videoInfoBar?.findViewById<TextView?>(R.id.video_tv_size) }
    private val videoTvUploadTime by lazy { videoInfoBar?.findViewById<TextView?>(R.id.video_tv_time) }
    private val mSbVoice by lazy { videoInfoBar?.findViewById<SeekBar?>(R.id.video_sb_voice) }
    private val mSbBright by lazy { videoInfoBar?.findViewById<SeekBar?>(R.id.video_sb_brightness) }
    private var audioManager: AudioManager? = null
    /**
     * Wraps the subtitle ViewStub and is given the file MD5 from the stats-info argument; it is
     * null when no stats info was passed.
     */
    private val videoSubtitleView: VideoSubtitleView by lazy {
        VideoSubtitleView(findViewById(R.id.vs_subtitle_view) as? ViewStub).apply {
            this.setMd5(arguments?.getParcelable<StatsInfo?>("param_media_stats_info")?.fileMd5)
        }
    }

    /**
     * Speed panel inside video_full_bar; showSpeedView makes it visible, and a click on its
     * background or a confirmed speed change hides it again.
     */
    private val videoSpeedView by lazy {
        mLayoutView?.findViewById<ViewGroup?>(R.id.video_full_bar)
            ?.findViewById<ConstraintLayout?>(R.id.video_full_bar_speed)
    }

    /**
     * Resolution panel in the same full bar; its RecyclerView gets videoResolutionAdapter in
     * initView.
     */
    private val videoResolutionView by lazy {
        mLayoutView?.findViewById<ViewGroup?>(R.id.video_full_bar)
            ?.findViewById<ConstraintLayout?>(R.id.horizontal_video_full_bar_resolution)
    }

    /**
     * 进度显示Seekbar上一次的刷新值
     */
    private var lastAutoProgress: Int = 0

    private var currentVideoMedia: Media? = null

    /**
     * 为了拖动时seekbar手动刷新, 屏蔽掉PlayState回调刷新
     */
    private var needShieldPlayState: Boolean = false


    private var failedDialog: Dialog? = null
    /**
     * Player view returned by attachPlayView and added to fl_video; showRightSubtitle casts it to
     * VastView, and onDestroyView empties fl_video when it is set.
     */
    var playView: View? = null
    /**
     * The speed whose radio button is highlighted now, kept so setSpeedRadioButton can reset that
     * button to the white gradient before it highlights the new one.
     */
    private var multiplier: VideoPlayerConstants.SpeedUpRate = VideoPlayerConstants.SpeedUpRate.NORMAL
    private var currentResolution : VideoPlayerConstants.VideoPlayResolution = VideoPlayerConstants.VideoPlayResolution.RESOLUTION_360P
    var enableShare: Boolean = true

    /**
     * Read once; only a stored true makes displayTitleBar apply the status-bar style and top
     * padding.
     */
    private val transparentStatusBar: Boolean? by lazy {
        arguments?.let {
            it.getBoolean("transparent_status_bar")
        }
    }

    /**
     * Created once on first use with empty callbacks, or null if no activity is attached at that
     * moment. It is shown on PAUSED, dismissed on any other state, and paused or resumed by
     * onHiddenChanged.
     */
    private val nativeAdDialog: VideoAdDialog? by lazy {
        activity?.let {
            VideoAdDialog(
                it,
                AdManager.horizontalVideoPauseNativeAd,
                { },
                { }
            )
        }
    }

    /**
     * Seeded with a snapshot of the current resolution list, or an empty list if none is loaded
     * yet; the resolutionListLiveData observer later replaces its data. Item clicks go to
     * onResolutionSwitch.
     */
    private val videoResolutionAdapter by lazy {
        VideoResolutionAdapter(
            activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }?.resolutionListLiveData?.value?.toMutableList() ?: mutableListOf(),
            102,
            { resolution, position -> onResolutionSwitch(resolution, position) }
        )
    }

    /**
     * The no-arg Handler binds to the Looper of the thread that constructs the fragment, and every
     * delayed hide and hint timeout is posted to it.
     */
    private var handler = Handler()
    /**
     * A single Runnable instance, so removeCallbacks in show, hide and lifecycle paths can cancel
     * a hide that was posted earlier.
     */
    private val hideOperateViewRunnable = Runnable {
        hideOperateViewInternal()
    }

    /**
     * Track whether the title bar and bottom controls are shown; single taps, PLAYING handling and
     * displayPlayView read these.
     */
    private var mCurrentTitleBarIsShow = true
    private var mCurrentBottomOpShow = true

    /**
     * Copies the selected resolution's name into the bottom-bar label; a null selection sets the
     * text to null.
     */
    private fun checkSelectResolution() {
        val videoPlayerViewModel = activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }
        val resolution = videoPlayerViewModel?.selectedResolutionLiveData?.value
        requireView().findViewById<TextView>(R.id.tv_resolution)?.text = resolution?.name
    }

    /**
     * True if either part of the controls is visible, so a single tap hides both unless both are
     * already hidden.
     */
    private fun currentIsShowingOperateView(): Boolean {
        return mCurrentTitleBarIsShow || mCurrentBottomOpShow
    }

    /**
     * A pause shows the native pause ad only when the view model allows it; any other state, such
     * as PLAYING after a resume or FAILED, dismisses the dialog.
     */
    private fun dealAdWithPlayState(playState: PlayStateInfo) {
        when (playState.state) {
            State.PAUSED -> {
                val videoPlayerViewModel =
                    activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) } ?: return
                if (videoPlayerViewModel.isPauseAdEnabled()) {
                    showPauseAd()
                }
            }
            // 视频开始播放或被中断隐藏暂停广告
            else -> {
                hidePauseAd()
            }
        }
    }

    /**
     * Disabling cl_root also stops its touch listener, because a disabled View does not send
     * touches to its OnTouchListener, so drags and taps are ignored until enableGestureDetector;
     * any open drag overlay is hidden as well.
     */
    private fun disableGestureDetector() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_root).isEnabled = false
        ViewUtils.gone(
            requireView().findViewById(R.id.ll_progress_root)
        )
    }

    /**
     * Opposite of hideBottomOp(true): the full control bar and the draggable sb_progress come
     * back, and the thin display-only bottom bar goes away.
     */
    private fun displayBottomOp() {
        mCurrentBottomOpShow = true
        ViewUtils.show(
            requireView().findViewById(R.id.cl_bottom_operator_root)
        )
        ViewUtils.show(
            requireView().findViewById(R.id.sb_progress)
        )
        ViewUtils.gone(
            requireView().findViewById(R.id.sb_progress_bottom)
        )
    }

    /**
     * Type 2100 only hands off to the activity's non-WiFi dialog and changes nothing here. Every
     * other type, null included, cancels the pending auto-hide, shows the title bar and full
     * progress bar, clears loading and replay, and shows the error panel over a mask. The text and
     * button then depend on the type: 3100 and unknown types get a reload button, and 100 and 101
     * get an exit label.
     */
    private fun displayFailedView(activity: Activity?, type: Int?) {
        when (type) {
            // 2100 时弹出非 WiFi 提示
            2100 -> (activity as? IVideoPlayController)?.displayNotWifiAlertDialog()
            else -> {
                // The pending hide is cancelled first so the error screen keeps its title bar
                // instead of being hidden 3s later.
                handler.removeCallbacks(hideOperateViewRunnable)
                displayTitleBar()
                // With false, sb_progress stays visible and the thin bottom bar is hidden, so the
                // position stays readable behind the error panel.
                hideBottomOp(false)
                stopLoading()
                hideFinishedView()
                if (type != 2100) {
                    ViewUtils.show(
                        requireView().findViewById(R.id.ll_err_info_root)
                    )
                    ViewUtils.show(
                        requireView().findViewById(R.id.img_video_mask)
                    )
                }
                when (type) {
                    3100 -> {
                        requireView().findViewById<TextView>(R.id.tv_err).text =
                            getString(R.string.video_play_preview_vip_failed)
                        requireView().findViewById<Button>(R.id.btn_err).text =
                            getString(R.string.video_play_re_preview)
                        requireView().findViewById<Button>(R.id.btn_err).setOnClickListener {
                            val videoPlayerViewModel = this@VideoPlayHorizontalFragment.activity?.let {
                                ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java)
                            }
                            if (videoPlayerViewModel != null) {
                                hideFailedView()
                                // Reload first clears the error panel and shows the generic
                                // loading text (percentage 0) before the view model reloads.
                                startLoading(0)
                                videoPlayerViewModel.reloadVideo()
                            }
                        }
                    }
                    ERR_UN_SUPPORT_PREVIEW -> {
                        requireView().findViewById<TextView>(R.id.tv_err).text =
                            getString(R.string.album_un_support)
                        requireView().findViewById<Button>(R.id.btn_err).text =
                            getString(R.string.task_exit)
                        requireView().findViewById<Button>(R.id.btn_err).setOnClickListener {
                        }
                    }
                    ERR_ALL_PREVIEW_VIDEO_FINISHED -> {
                        requireView().findViewById<TextView>(R.id.tv_err).text =
                            getString(R.string.album_all_video_finished)
                        requireView().findViewById<Button>(R.id.btn_err).text =
                            getString(R.string.task_exit)
                        requireView().findViewById<Button>(R.id.btn_err).setOnClickListener {
                        }
                    }
                    else -> {
                        requireView().findViewById<TextView>(R.id.tv_err).text =
                            getString(R.string.video_play_err)
                        requireView().findViewById<Button>(R.id.btn_err).text =
                            getString(R.string.video_play_err_retry)
                        requireView().findViewById<Button>(R.id.btn_err).setOnClickListener {
                            val videoPlayerViewModel = this@VideoPlayHorizontalFragment.activity?.let {
                                ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java)
                            }
                            if (videoPlayerViewModel != null) {
                                hideFailedView()
                                startLoading(0)
                                videoPlayerViewModel.reloadVideo()
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Shows the replay overlay in the same way as the error screen: no auto-hide, title bar
     * visible, full progress bar, mask on. A click on the overlay clears any error panel and asks
     * the view model to reload, without showing the loading indicator here.
     */
    private fun displayFinishedView() {
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        hideBottomOp(false)
        stopLoading()
        hideFailedView()
        ViewUtils.show(
            requireView().findViewById(R.id.img_video_mask)
        )
        ViewUtils.show(
            requireView().findViewById(R.id.ll_replay_root)
        )
        requireView().findViewById<LinearLayout>(R.id.ll_replay_root).setOnClickListener {
            val videoPlayerViewModel = activity?.let {
                ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java)
            }
            if (videoPlayerViewModel != null) {
                hideFailedView()
                videoPlayerViewModel.reloadVideo()
            }
        }
    }

    /**
     * Does nothing when the fragment is not visible, and in that case mCurrentTitleBarIsShow is
     * left unchanged. When the status bar is transparent, the bar is padded down by the status-bar
     * height so its content sits below the system bar.
     */
    private fun displayTitleBar() {
        if (!isVisible) {
            return
        }
        mCurrentTitleBarIsShow = true
        ViewUtils.show(
            requireView().findViewById(R.id.cl_title_bar_root)
        )

        if (transparentStatusBar == true) {
            activity?.window?.let { window ->
                window.setStatusBarStyle {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar_root).setPadding(
                        0, resources.getDimensionPixelSize(R.dimen.embedded_player_status_bar_height), 0, 0
                    )
                }
            }
        }
    }

    /**
     * Shows the error panel for type 100.
     */
    private fun displayUnSupportPreviewView(activity: FragmentActivity) {
        displayFailedView(activity, ERR_UN_SUPPORT_PREVIEW)
    }

    private fun enableGestureDetector() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_root).isEnabled = true
    }

    /**
     *　修改提示文字中指定部分的字体颜色
     * @param allStr 字符串全部
     * @param foreStr 需要修改颜色的字符串
     */
    private fun getForegroundColorSpan(allStr: String, foreStr: String): SpannableStringBuilder {
        // Colours only the first occurrence of foreStr. For allStr "Switched to 720P" and foreStr
        // "720P", startPos is 12 and endPos 16. When foreStr is missing, indexOf gives -1 and the
        // text comes back with no span.
        val colorRead = resources.getColor(R.color.speed_normal_hint_color)
        val startPos = allStr.indexOf(foreStr)
        val endPos = startPos + foreStr.length
        val styledString = SpannableStringBuilder(allStr)
        if (startPos >= 0) {
            styledString.setSpan(ForegroundColorSpan(colorRead), startPos, endPos,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return styledString
    }

    /**
     * Used after entering picture-in-picture: it cancels the pending hide and hides the title bar,
     * progress bar, bottom area and guide. onPictureInPictureModeChanged shows ll_bottom again on
     * exit.
     */
    private fun goneView() {
        handler.removeCallbacks(hideOperateViewRunnable)
        ViewUtils.gone(
            requireView().findViewById(R.id.cl_title_bar_root)
        )
        ViewUtils.gone(
            requireView().findViewById(R.id.sb_progress)
        )
        ViewUtils.gone(
            requireView().findViewById(R.id.ll_bottom)
        )
        ViewUtils.gone(
            requireView().findViewById(R.id.ll_guide_horizontal_parent)
        )
    }

    /**
     * Always marks the bottom controls hidden. With true (the auto-hide path) the thin, disabled
     * sb_progress_bottom takes the draggable bar's place; with false (error and replay screens)
     * sb_progress stays on screen.
     */
    private fun hideBottomOp(isNeedDisplayBottomBar: Boolean = true) {
        mCurrentBottomOpShow = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_operator_root)?.run {
            ViewUtils.gone(this)
        }
        if (isNeedDisplayBottomBar) {
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.run {
                ViewUtils.show(this)
            }
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)?.run {
                ViewUtils.gone(this)
            }
        } else {
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.run {
                ViewUtils.gone(this)
            }
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)?.run {
                ViewUtils.show(this)
            }
        }
    }

    /**
     * Clears the error panel and mask, and dismisses failedDialog if it is showing.
     */
    private fun hideFailedView() {
        ViewUtils.gone(
            requireView().findViewById(R.id.ll_err_info_root)
        )
        ViewUtils.gone(
            requireView().findViewById(R.id.img_video_mask)
        )
        if (failedDialog?.isShowing == true) {
            failedDialog?.dismiss()
        }
    }

    private fun hideFinishedView() {
        ViewUtils.gone(
            requireView().findViewById(R.id.ll_replay_root)
        )
    }

    /**
     * Without delay it runs the hide at once; with delay it queues it for 3000 ms, and
     * showOperateView or a later removeCallbacks can cancel it.
     */
    private fun hideOperateView(isNeedDelay: Boolean = false) {
        if (!isNeedDelay) {
            hideOperateViewRunnable.run()
        } else {
            handler.postDelayed(hideOperateViewRunnable, DELAY_TIME_MS)
        }
    }

    /**
     * Removes any queued copy of itself so an immediate hide is not followed by a second, late
     * one.
     */
    private fun hideOperateViewInternal() {
        handler.removeCallbacks(hideOperateViewRunnable)
        hideTitleBar()
        hideBottomOp(true)
    }

    private fun hidePauseAd() {
        nativeAdDialog?.dismiss()
    }

    private fun hideResolutionView() {
        videoResolutionView?.let {
            ViewUtils.gone(it)
        }
    }

    /**
     * Used by back handling: it slides the right bar out and hides the subtitle panel.
     */
    private fun hideRightSubtitle() {
        if (videoSubtitleView == null) return
        showRightBar(false)
        videoSubtitleView.hideSubtitleView()
    }

    private fun hideSpeedView() {
        videoSpeedView?.let {
            ViewUtils.gone(it)
        }
    }

    /**
     * Skipped while the fragment is not visible. Hiding the title bar also hides the system
     * navigation bar through BottomNavigationBarHider, for a full-screen look.
     */
    private fun hideTitleBar() {
        if (!isVisible) {
            return
        }
        mCurrentTitleBarIsShow = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_title_bar_root)?.run {
            ViewUtils.gone(this)
        }
        activity?.let {
            BottomNavigationBarHider.hideNavigationBar(it)
        }
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so it stops when the view is destroyed.
     * Nothing is observed if the fragment has no activity.
     */
    private fun initObserver() {
        val videoPlayerViewModel =
            activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) } ?: return
        videoPlayerViewModel.completedState.observe(
            viewLifecycleOwner, {
                // The next-episode button appears on completion only for series content; for other
                // content it is made not visible.
                if (it == true) {
                    ViewUtils.setVisible(
                        requireView().findViewById(R.id.img_play_next),
                        isSeries
                    )
                }
            })
        videoPlayerViewModel.seekProgress.observe(viewLifecycleOwner) {
            when (it) {
                // Seek progress 32 shows the last-video hint for 2s. The delayed lookup uses
                // view?, so if the view is gone by then it does nothing.
                32 -> {
                    ViewUtils.show(
                        requireView().findViewById(R.id.tv_last_video_hint)
                    )
                    handler.postDelayed({
                        view?.findViewById<RoundFrameLayout>(R.id.tv_last_video_hint)
                            ?.run { ViewUtils.gone(this) }
                    }, LAST_VIDEO_DELAY_TIME_MS)
                }
            }
        }

        // Attaches the player view once the earlier observers are registered and before the
        // playback observers below start delivering values.
        displayPlayView()

        // Each emission schedules a check 3s later that hides the switch prompt once the current
        // time in milliseconds has reached the latest progress value, or the emitted value if that
        // is null. A newer emission that moves the value later keeps the prompt visible at the
        // earlier check.
        videoPlayerViewModel.progress.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.player_horizontal_switch_prompt)
                ?.postDelayed({
                    val currentTime = System.currentTimeMillis()
                    if (currentTime >= (videoPlayerViewModel.progress.value ?: it)) {
                        view?.findViewById<TextView>(R.id.player_horizontal_switch_prompt)
                            ?.let { prompt -> ViewUtils.gone(prompt) }
                    }
                }, DELAY_TIME_MS)
        }

        initSpeedMultiplierObserve(videoPlayerViewModel)

        initResolutionObserve(videoPlayerViewModel)

        // Skipped while a drag is in progress (needShieldPlayState), so playback ticks do not
        // overwrite the position the user is choosing. The bar's max follows the media duration.
        videoPlayerViewModel.playProgress.observe(viewLifecycleOwner) {
            if (it != null && !needShieldPlayState) {
                val duration = it.currentPosition
                val totalDuration = it.duration

                requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max = totalDuration.toInt()

                // The direction icon is computed before the bar moves. For example, bar at 10000
                // and new position 12000 gives forward; a jump back to 8000 gives backward.
                refreshSeekBarText(
                    it.currentPosition.toInt(),
                    if (requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).progress < duration
                    ) true else false
                )

                // Last position reported by the player; onStopTrackingTouch and the CACHING branch
                // compare against it to choose the direction icon.
                lastAutoProgress = it.currentPosition.toInt()
            }
        }

        // updatePlayState updates the controls before dealAdWithPlayState decides whether the
        // pause ad is shown.
        videoPlayerViewModel.playStateLiveData.observe(viewLifecycleOwner) {
            "play stateInfo $it".d()
            if (it != null) {
                updatePlayState(it)
                dealAdWithPlayState(it)
            }
        }

        videoPlayerViewModel.listStateLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                updateAlbumPlayState(it)
            }
        }

        // The content of the controls value is not read; the resolution panel opens only when the
        // view model reports isSeeking.
        videoPlayerViewModel.controlsLiveData.observe(viewLifecycleOwner) {
            if(videoPlayerViewModel.isSeeking)
                showResolutionView()
        }
    }

    /**
     * A LiveData hands its current value to a new observer, and the isLoopEnabled flag absorbs the
     * first such delivery: while it is false, an emission only sets it to true and returns, so no
     * panel closes and no prompt appears when the screen opens. The flag is shared by the
     * selected-resolution and switch-result observers, so whichever of them sees false first uses
     * it up.
     */
    private fun initResolutionObserve(videoPlayerViewModel: VideoPlayerViewModel) {
        // 选定的分辨率
        videoPlayerViewModel.selectedResolutionLiveData.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            // 首次触发时只做标记，不处理
            if (!videoPlayerViewModel.isLoopEnabled) {
                videoPlayerViewModel.isLoopEnabled = true
                return@observe
            }
            hideResolutionView()
        }

        // 分辨率切换结果
        videoPlayerViewModel.switchResultLiveData.observe(viewLifecycleOwner) {
            // The label is updated from the selected resolution before the first-delivery check,
            // so it is correct even when the prompt is skipped.
            if (it == null) return@observe
            val resolution = videoPlayerViewModel.selectedResolutionLiveData.value ?: return@observe
            requireView().findViewById<TextView>(R.id.tv_resolution)?.text = resolution.name
            if (!videoPlayerViewModel.isLoopEnabled) {
                videoPlayerViewModel.isLoopEnabled = true
                return@observe
            }
            val resolutionStr = resolution.name
            val playStatus = activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }
                ?.playStateLiveData?.value?.state
            // The prompt wording depends on whether the player is PLAYING at that moment; any
            // other state, including no state, uses the paused wording.
            val text = if (playStatus == State.PLAYING) {
                getString(R.string.video_play_bottom_resolution_switch_success_playing, resolutionStr)
            } else {
                getString(R.string.video_play_bottom_resolution_switch_success_pause, resolutionStr)
            }
            // While the horizontal guide is visible, the prompt container is lifted to a 50dp
            // bottom margin so the guide does not cover it. The margin is not reset afterwards in
            // this class.
            if (requireView().findViewById<RoundLinearLayout>(R.id.ll_guide_horizontal_parent)
                    ?.let { guide -> ViewUtils.isVisible(guide) } == true) {
                requireView().findViewById<RoundLinearLayout>(R.id.rll_player_switch_prompt)?.run {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.bottomMargin = DensityUtils.dp2px(50f)
                    this.layoutParams = layoutParams
                }
            }
            requireView().findViewById<TextView>(R.id.player_horizontal_switch_prompt)
                ?.run { ViewUtils.show(this) }
            requireView().findViewById<TextView?>(R.id.player_horizontal_switch_prompt)?.text =
                getForegroundColorSpan(text, resolutionStr)
            // Sets the prompt's hide time 3000 ms from now; the progress observer compares against
            // it.
            videoPlayerViewModel.setSwitchPromptDeadline(System.currentTimeMillis() + DELAY_TIME_MS)
        }
        // 分辨率列表
        videoPlayerViewModel.resolutionListLiveData.observe(viewLifecycleOwner) {
            // Replaces the adapter rows whenever the view model publishes a new non-null
            // resolution list.
            if (it == null) return@observe
            videoResolutionAdapter.replaceData(it)
        }
    }

    /**
     * Runs once, from showRightBar. The bar gets wrap-content width and full height and starts
     * pushed 320dp to the right, which isRightBarShow treats as hidden. Its touch listener
     * consumes every touch so taps on the bar do not reach cl_root. Info text and the brightness
     * and volume bars are filled only when the host is HybridVideoPlayActivity.
     */
    private fun initRightBarView() {

        ((mRightBar?.layoutParams) as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            mRightBar?.layoutParams = layoutParams
            mRightBar?.translationX =
                DeviceInfoUtils.dipToPx(context, 320f).toFloat()
            mRightBar?.translationY = 0f
            mRightBar?.setOnTouchListener(mConsumeTouchEventListener)

            (activity as? HybridVideoPlayActivity)?.let { activity ->
                //set info
                videoTvTitle?.text = activity.dataTitle
                videoTvSize?.text = activity.dataSize
                videoTvUploadTime?.text = activity.dataTime
                // set sb
                mSbBright?.max = 255
                // The brightness bar keeps its layout default unless a brightness value has been
                // stored in ConfigManager2, in which case that value (0–255) is used.
                if (ConfigManager2.getInstance().has("KEY_SCREEN_BRITNESS")) {
                    mSbBright?.progress = screenBritness
                }
                audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                mSbBright?.setOnSeekBarChangeListener(
                    object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            val attributes = activity.window.attributes
                            // Maps 0–255 onto the window's 0.0–1.0 screenBrightness; progress 128
                            // gives about 0.502. Only this window changes, not the system setting.
                            attributes.screenBrightness = progress / 255f
                            activity.window.attributes = attributes
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar) {
                        }
                    }
                )
                // Range and start value come from the music stream. If no AudioManager is
                // available, both fall back to 100, and dragging then does nothing because the
                // listener needs audioManager.
                mSbVoice?.max = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 100
                mSbVoice?.progress = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 100
                mSbVoice?.setOnSeekBarChangeListener(
                    object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            audioManager?.let { SystemSettingsHelper.setVolume(activity, it, progress) }
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {
                            StatisticsLogForMutilFields.getInstance().updateCount("video_volume_adjust_by_seek")
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar) {
                            videoTvTitle?.isSelected = true
                        }
                    }
                )

            }
        }
    }

    /**
     * Stored brightness in the 0–255 range, 255 when nothing is stored.
     */
    private val screenBritness: Int
        get() = ConfigManager2.getInstance().getInt("KEY_SCREEN_BRITNESS", 255)


    /**
     * Every non-null or null emission updates the highlighted radio button and the tv_speed label,
     * unless the radio group cannot be found. The view model's isMuted flag acts as a
     * first-delivery marker in the same way isLoopEnabled does for resolution: the first emission
     * only sets it. Later emissions close the speed panel and show a coloured prompt that hides
     * after 3s.
     */
    private fun initSpeedMultiplierObserve(videoPlayerViewModel: VideoPlayerViewModel) {
        videoPlayerViewModel.speedUpRateLiveData.observe(viewLifecycleOwner) {
            val radioGroup = mLayoutView?.findViewById<RadioGroup>(R.id.video_right_rg_speed)
            if (radioGroup == null) {
                return@observe
            }
            setSpeedRadioButton(radioGroup, it)
            val strMultiplier = speedRateLabel(it)
            requireView().findViewById<TextView>(R.id.tv_speed).text = strMultiplier
            val isFirstResume = videoPlayerViewModel.isMuted
            if (!isFirstResume) {
                videoPlayerViewModel.isMuted = true
                return@observe
            }
            hideSpeedView()
            val playStatus = activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }?.playStateLiveData?.value?.state
            val str = if (playStatus == State.PLAYING) {
                getString(R.string.video_play_bottom_speed_switch_success_playing, strMultiplier)
            } else {
                getString(R.string.video_play_bottom_speed_switch_success_pause, strMultiplier)
            }
            requireView().findViewById<TextView>(R.id.player_horizontal_switch_prompt)
                ?.run { ViewUtils.show(this) }
            requireView().findViewById<TextView?>(R.id.player_horizontal_switch_prompt)?.text =
                getForegroundColorSpan(str, strMultiplier)
            videoPlayerViewModel.setSwitchPromptDeadline(System.currentTimeMillis() + DELAY_TIME_MS)
        }
    }

    /**
     * Click listeners go on each child of the radio group rather than a checked-change listener,
     * so onSpeedClick can check reward and player results before the checked button changes.
     */
    private fun initSpeedUpSwitch() {
        mLayoutView?.findViewById<RadioGroup>(R.id.video_right_rg_speed)?.let { group ->
            group.children.forEach { child ->
                child.setOnClickListener { onSpeedClick(group, it) }
            }
        }
    }

    /**
     * Maps the clicked button id to a rate, with NORMAL for any id not listed. Clicking the
     * current rate does nothing. A rejected switch puts the highlight back on the previous rate,
     * so the radio group matches playback. If the view model has no rate yet, the click is
     * ignored.
     */
    private fun onSpeedClick(radioGroup: RadioGroup, view: View) {
        val tagId = view.id
        val currentSpeed = when (tagId) {
            R.id.video_sp_fast_onefive -> VideoPlayerConstants.SpeedUpRate.ONE_POINT_FIVE
            R.id.video_sp_zero_sevenfive -> VideoPlayerConstants.SpeedUpRate.ZERO_POINT_SEVEN_FIVE
            R.id.video_sp_fast_onetwofive -> VideoPlayerConstants.SpeedUpRate.ONE_POINT_TWO_FIVE
            R.id.video_sp_fast_double -> VideoPlayerConstants.SpeedUpRate.DOUBLE
            else -> VideoPlayerConstants.SpeedUpRate.NORMAL
        }
        val activity = activity ?: return
        val application = activity.application
        // The view model factory needs the BaseApplication instance, so any other Application type
        // throws instead of building a view model without it.
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        // Uses BusinessViewModelFactory with the activity's ViewModelStore; the other call sites
        // in this class get the model with ViewModelProviders.of for the same activity.
        val videoPlayerViewModel = ViewModelProvider(activity, BusinessViewModelFactory.getInstance(application))
            .get(VideoPlayerViewModel::class.java)
        videoPlayerViewModel.speedUpRateLiveData.value?.let {
            if (it == currentSpeed) {
                return
            }
            if (onSpeedSwitch(currentSpeed)) {
                setSpeedRadioButton(radioGroup, currentSpeed)
            } else {
                setSpeedRadioButton(radioGroup, it)
            }
        }
    }


    /**
     * Wires every control in the landscape layout. The gesture detector and resolution list are
     * set up only when an activity is attached, because the method returns early before them
     * otherwise.
     */
    private fun initView(rootView: View) {
        // The thin bottom bar has no thumb and is disabled, so it only mirrors the position that
        // refreshSeekBarText writes into it.
        requireView().findViewById<TextView>(R.id.tv_trial_video_hint).text = ""
        requireView().findViewById<SeekBar>(R.id.sb_progress_bottom).thumb = null
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom).isEnabled = false

        // Back is handed to an IVideoPlayController host when there is one; any other host
        // activity is simply finished.
        requireView().findViewById<ImageView>(R.id.title_bar_back_img).setOnClickListener {
            val activity = activity
            if (activity is IVideoPlayController) {
                activity.onBackKeyPressedFromFragment(true)
            } else {
                activity?.finish()
            }
        }

        mRightBar?.let {
            val videoBar = it.findViewById<ViewGroup?>(R.id.video_right_bar_info)

            videoBar?.findViewById<View?>(R.id.img_subtitle)?.setOnClickListener {
                showRightSubtitle(playView as? VastView)
            }
        }

        requireView().findViewById<ImageView>(R.id.imv_more).setOnClickListener {
            showRightBar(true)
        }

        requireView().findViewById<ImageView>(R.id.img_play).setOnClickListener {
            val viewModel = activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }
            viewModel?.apply {
                togglePlayback()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_speed).setOnClickListener {
            showSpeedView()
        }

        videoSpeedView?.run { setOnClickListener { hideSpeedView() } }
        // 倍速的选择
        initSpeedUpSwitch()

        // 分辨率相关
        requireView().findViewById<TextView>(R.id.tv_resolution).text = ResolutionHelper.getDefaultResolutionName()
        requireView().findViewById<TextView>(R.id.tv_resolution).setOnClickListener {
            showResolutionView()
        }

        videoResolutionView?.run { setOnClickListener { hideResolutionView() } }

        // The chrome is hidden only when enterPip reports success, so a failed PiP attempt keeps
        // the controls on screen.
        requireView().findViewById<ImageView>(R.id.iv_pip).setOnClickListener {
            StatisticsReporter.reportClick("floating_bt_click", "player")
            val videoPlayController = activity as? HybridVideoPlayActivity
            if (videoPlayController?.pipController?.enterPip(videoPlayController.isPlaying()) == true) {
                goneView()
            }
        }

        // refreshSeekBarText sets this bar's progress, which calls onProgressChanged again with
        // the same value. A second set of an unchanged ProgressBar value does not notify again, so
        // the callback stops there.
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
            .setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    // Previous value seen in this drag; it is reset to 0 at touch start, so the
                    // first move counts as forward unless it lands on 0.
                    private var lastProgress: Int = 0

                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        refreshSeekBarText(
                            progress,
                            if (lastProgress < progress) true else false
                        )
                        lastProgress = progress
                    }


                    // Raising needShieldPlayState before the drag stops the playProgress observer
                    // from moving the thumb, and showOperateView cancels the pending auto-hide
                    // while the user holds the bar.
                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        needShieldPlayState = true
                        showOperateView()
                        lastProgress = 0
                        ViewUtils.show(
                            requireView().findViewById(R.id.ll_progress_root)
                        )
                    }

                    // Seeks to the released position, and the icon compares it with the player's
                    // last reported position. The shield is lowered last, so the next playback
                    // tick can update the bar.
                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        ViewUtils.gone(
                            requireView().findViewById(R.id.ll_progress_root)
                        )
                        seekBar?.let {
                            activity?.let { activity -> ViewModelProviders.of(activity).get(VideoPlayerViewModel::class.java) }
                                ?.seekTo2(it.progress.toLong())
                            refreshSeekBarText(
                                it.progress,
                                if (it.progress > lastAutoProgress) true else false
                            )
                        }
                        needShieldPlayState = false
                    }

                })

        requireView().findViewById<ImageView>(R.id.switch_orientation_btn).setOnClickListener {
            (activity as? IVideoPlayController)?.disPlayVerticalVideoFragment(true, false)
        }

        requireView().findViewById<ImageView>(R.id.img_share).setOnClickListener {
            (activity as? IVideoPlayController)?.showShareDialogFragment()
        }

        // Asks for the next episode by posting seek progress 21 to the view model.
        requireView().findViewById<ImageView>(R.id.img_play_next).setOnClickListener {
            if (activity == null) {
                return@setOnClickListener
            }
            activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }
                ?.setSeekProgress(21)
        }

        val text = requireView().findViewById<TextView>(R.id.title_bar_tv)

        text.text = arguments?.getString("param_media_title")

        // Without an activity, touch gestures and the resolution list are left unset.
        val context = activity ?: return
        val videoGestureDetector =
            VideoGestureDetector(context, object : VideoGestureDetector.Listener {
                // A tap hides the controls at once when any part is visible, or shows both
                // otherwise; the tap is always reported as handled.
                override fun onSingleTap(): Boolean {
                    if (currentIsShowingOperateView()) {
                        hideOperateView()
                    } else {
                        showOperateView()
                    }
                    return true
                }

                // Running total of horizontal deltas in this drag, and the bar position when it
                // began; they are reset in onScrollStarted.
                private var dragOffset: Float = 0f
                private var startProgress = 0

                // Only horizontal drags seek, to the position refreshSeekBarText left on
                // sb_progress; the shield is then lowered so playback ticks update the bar again.
                override fun onScrollFinished(type: VideoGestureDetector.Type) {
                    "onScrollFinished $type".d()
                    when (type) {
                        VideoGestureDetector.Type.HORIZONTAL -> {
                            ViewUtils.gone(
                                requireView().findViewById(R.id.ll_progress_root)
                            )
                            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
                                ?.let { sbProgress ->
                                    activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }
                                        ?.seekTo2(sbProgress.progress.toLong())
                                }
                            needShieldPlayState = false
                        }
                        else -> {

                        }
                    }
                }

                // The new position is computed from the position at drag start, not from the
                // previous step, so rounding does not add up. Example: max 600000, start 120000,
                // total deltas 0.1 gives 180000. The value is clamped to 0..max in
                // refreshSeekBarText. The direction icon follows the sign of the latest delta, so
                // a positive delta shows forward.
                override fun onScroll(type: VideoGestureDetector.Type, deltaRate: Float) {
                    "onScroll $type $deltaRate".d()
                    when (type) {
                        VideoGestureDetector.Type.HORIZONTAL -> {
                            dragOffset += deltaRate
                            val max =
                                requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
                                    .max
                            val realProgress = startProgress + max * dragOffset
                            "deltaProgress realProgress $realProgress".d()
                            refreshSeekBarText(
                                realProgress.toInt(),
                                !(deltaRate > 0) == false
                            )
                        }
                        else -> {

                        }
                    }
                }

                // Raises the shield and records the start position before any onScroll arrives,
                // and shows the large progress overlay for the drag.
                override fun onScrollStarted(type: VideoGestureDetector.Type) {
                    "onScrollStarted $type".d()
                    when (type) {
                        VideoGestureDetector.Type.HORIZONTAL -> {
                            needShieldPlayState = true
                            dragOffset = 0f
                            startProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)
                                .progress
                            ViewUtils.show(
                                requireView().findViewById(R.id.ll_progress_root)
                            )
                        }
                        else -> {

                        }
                    }
                }

            })
        // Touches on the video area go to the gesture detector, and they stop while cl_root is
        // disabled on error, pending or finished states.
        requireView().findViewById<ConstraintLayout>(R.id.cl_root).setOnTouchListener(videoGestureDetector)

        // A click on the video area slides the right bar out.
        requireView().findViewById<ConstraintLayout>(R.id.cl_root)?.setOnClickListener { showRightBar(false) }

        // Lays resolutions out in a horizontal row with 20dp spacing between items.
        val resolutionView = rootView.findViewById<RecyclerView>(R.id.rv_horizontal_video_resolution)

        resolutionView?.let {
            it.adapter = videoResolutionAdapter
            it.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            val margin = DensityUtils.dp2px(20f)
            it.addItemDecoration(SpacingItemDecoration(0, margin, margin))
        }
    }

    /**
     * Returns true for every event, so touches on the right bar stop there.
     */
    private val mConsumeTouchEventListener = View.OnTouchListener { _, _ ->
        true
    }

    /**
     * Shown means translated to 0 or less; the hidden position is 320dp, and before setup the
     * translation is 0, which also counts as shown.
     */
    private fun isRightBarShow(): Boolean {
        return ((mRightBar?.translationX ?: 0f) <= 0f)
    }

    /**
     * When the quality reward ad may be shown but is not available, the switch is refused with a
     * toast and false. Otherwise the click is logged, the row is selected, isPlayable is asked for
     * the resolution, and true is returned even if no view model could be obtained.
     */
    fun onResolutionSwitch(resolution: ResolutionData, position: Int): Boolean {
        if (AdManager.videoQualityRewardAd.rewardConfig.canShow() && !AdManager.videoQualityRewardAd
                .isAvailable()
        ) {
            ToastUtils.showToast(getString(R.string.ad_not_load, getString(2132280548)))
            // 未获得奖励时不允许切换分辨率
            return false
        }
        logActionWithScope("switch_quality_click", "", "", "detail_full") {
            to("resolution", resolution.name)
        }
        videoResolutionAdapter.selectItem(position)
        val videoPlayerViewModel  = activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }
        videoPlayerViewModel?.isPlayable(resolution)
        return true
    }

    /**
     * Uses the same reward check as resolution, then applies the rate. The prompt is shown in both
     * outcomes with a success or failure message. Only the failure path sets the 3s deadline here.
     * The result decides whether onSpeedClick keeps the new radio selection or goes back to the
     * old one.
     */
    private fun onSpeedSwitch(speedUpRate: VideoPlayerConstants.SpeedUpRate): Boolean {
        if (AdManager.videoSpeedUpRewardAd.rewardConfig
                .canShow() && !AdManager.videoSpeedUpRewardAd.isAvailable()
        ) {
            ToastUtils.showToast(getString(R.string.ad_not_load, getString(2132280548)))
            // 未获得奖励时不允许切换倍速
            return false
        }
        val videoPlayerViewModel =
            activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) } ?: return false
        val playResult = videoPlayerViewModel.setPlayRate(speedUpRate)
        val hintTextView =  requireView().findViewById<TextView>(R.id.player_horizontal_switch_prompt).apply {
            ViewUtils.show(this)
        }
        if (playResult) {
            logViewWithScope("switch_speed_up_suc", "", "", "detail_full") {
                to("speed", speedUpRate.name)
            }
            hintTextView.text = getString(R.string.video_play_bottom_speed_switch_success)
        } else {
            logViewWithScope("switch_speed_up_failed", "", "", "detail_full") {
                to("speed", speedUpRate.name)
            }
            videoPlayerViewModel.setSwitchPromptDeadline(System.currentTimeMillis() + DELAY_TIME_MS)
            hintTextView.text = getString(R.string.video_play_bottom_speed_switch_failure)
        }
        logActionWithScope("switch_speed_up_click", "", "", "detail_full") {
            to("speed", speedUpRate.name)
        }
        return playResult
    }

    /**
     * Single place that moves both progress bars and both time labels. The value is clamped first:
     * with max 600000, an input of 650000 becomes 600000 and -500 becomes 0. The thin bottom bar
     * copies the main bar's max and position. The current-time part before "/" in
     * tv_progress_and_duration is coloured blue.
     */
    private fun refreshSeekBarText(progress: Int, isForwardDirection: Boolean) {
        var realProgress = progress
        if (realProgress > requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max) {
            realProgress = requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max
        } else if (realProgress < 0) {
            realProgress = 0
        }

        val progressText =
            TimeUtils.formatDuration(realProgress.toLong(), false)
        val totalText =
            TimeUtils.formatDuration(requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max.toLong(), false)
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress)?.progress = realProgress
        requireView().findViewById<TextView>(R.id.tv_duration_time)?.text =
            "$progressText/$totalText"

        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.max =
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress).max
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_progress_bottom)?.progress =
            realProgress
        val totalString = "$progressText/$totalText"
        // The span covers indices 0 up to, but not including, the first "/", the separator put
        // between the two formatted times above.
        val indexOfSlash = totalString.indexOf("/")
        requireView().findViewById<TextView>(R.id.tv_progress_and_duration)?.text =
            SpannableString(totalString).apply {
                setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.embedded_player_blue)),
                    0,
                    indexOfSlash,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }

        if (isForwardDirection) {
            requireView().findViewById<ImageView>(R.id.img_progress_direction).setImageResource(
                R.drawable.embedded_player_video_player_forward
            )
        } else {
            requireView().findViewById<ImageView>(R.id.img_progress_direction).setImageResource(
                R.drawable.embedded_player_video_player_backward
            )
        }
    }

    /**
     * The old id must be read from multiplier before it is overwritten, otherwise the old button
     * would keep its blue-green gradient.
     */
    private fun setSpeedRadioButton(
        radioGroup: RadioGroup,
        newMultiplier: VideoPlayerConstants.SpeedUpRate
    ) {
        val oldId = speedRateViewId(multiplier)
        radioGroup.findViewById<RadioButton>(oldId)?.let {
            TextGradientHelper.applyWhiteGradient(it)
        }
        val newId = speedRateViewId(newMultiplier)
        radioGroup.findViewById<RadioButton>(newId)?.let {
            TextGradientHelper.applyBlueGreenGradient(it)
        }
        radioGroup.check(newId)
        multiplier = newMultiplier
    }

    /**
     * Cancels a queued hide before showing, so an earlier postDelayed cannot remove controls that
     * were just brought back.
     */
    private fun showOperateView() {
        handler.removeCallbacks(hideOperateViewRunnable)
        displayTitleBar()
        displayBottomOp()
    }

    /**
     * The expected-show event is always reported. The dialog opens only while this fragment is
     * visible and the ad is loaded. Otherwise the reason is reported ("unavailable" when visible,
     * "vertical" when hidden) and the ad is marked as missed; onViewCreated clears that mark
     * again.
     */
    private fun showPauseAd() {
        StatisticsReporter.reportShow("resource_horizontal_video_pause_ad_expect_show")
        activity?.let {
            val canShowVideoResource = (isVisible && AdManager.horizontalVideoPauseNativeAd.isAvailable())
            if (canShowVideoResource) {
                nativeAdDialog?.show()
                StatisticsReporter.reportShow("resource_horizontal_video_pause_ad_show")
            } else {
                StatisticsReporter.reportShowWithValue(
                    "resource_horizontal_video_pause_ad_not_show",
                    if (isVisible) "unavailable" else "vertical"
                )
                AdManager.horizontalVideoPauseNativeAd.setShowMissed(true)
            }
        }
    }

    /**
     * Opens the resolution panel with the right bar in panel mode. Reward entry states: ad allowed
     * and available gives entry hidden with the success text; ad allowed but unavailable gives
     * entry shown with the failure text; ad not allowed hides both. After a reward ad completes,
     * the panel is rebuilt so the entry state updates.
     */
    internal fun showResolutionView() {
        videoResolutionView?.let { resolutionView ->
            ViewUtils.show(resolutionView)
            showRightBar(show = true, showSubtitleInfo = true)
            val entryLayout = mLayoutView.findViewById<LinearLayout>(R.id.ll_resolution_reward_entry_horizontal)
            val entryTv = mLayoutView.findViewById<TextView>(R.id.tv_resolution_reward_entry_horizontal)
            if (AdManager.videoQualityRewardAd.rewardConfig.canShow()) {
                if (AdManager.videoQualityRewardAd.isAvailable()) {
                    ViewUtils.gone(entryLayout)
                    entryTv.setText(R.string.ad_resolution_reward_success)
                    ViewUtils.show(entryTv)
                } else {
                    ViewUtils.show(entryLayout)
                    entryTv.setText(R.string.ad_resolution_reward_failure)
                    ViewUtils.show(entryTv)
                }
            } else {
                ViewUtils.gone(entryLayout)
                ViewUtils.gone(entryTv)
            }
            entryLayout.setOnClickListener {
                RewardAdHelper.showRewardAd(activity, AdManager.videoQualityRewardAd) {
                    showResolutionView()
                }
            }
            checkSelectResolution()
        }
    }

    /**
     * The right bar has two modes. Info mode shows title, size, brightness and volume and closes
     * subtitles and the speed panel. Panel mode (showSubtitleInfo) hides the info block so a
     * subtitle, speed or resolution panel can use the space. Mode changes run even when the bar is
     * already in place; only the slide animation is skipped.
     */
    private fun showRightBar(show: Boolean, showSubtitleInfo: Boolean = false) {
        if (!isInitRightBarView) {
            initRightBarView()
            isInitRightBarView = true
        }
        val translationX =
            if (show) 0 else DeviceInfoUtils.dipToPx(
                context,
                320f
            ).toInt()
        if (show) {
            if (!showSubtitleInfo) {
                videoInfoBar?.let {
                    ViewUtils.show(it)
                }
                videoTvTitle?.isSelected = true
                videoSubtitleView.hideSubtitleView()
                videoSpeedView?.run { ViewUtils.gone(this) }
            } else {
                videoInfoBar?.let {
                    ViewUtils.gone(it)
                }
            }
        }

        // Prevents restarting the slide when the bar is already at the target; for example,
        // switching from info to subtitle while open only swaps content.
        if (isRightBarShow() == show) {
            return
        }
        mRightBar?.animate()?.run {
            // A view's ViewPropertyAnimator keeps its listener between animations, so an empty
            // adapter is set to replace any listener from an earlier run.
            setListener(object : AnimatorListenerAdapter() {})
            setInterpolator(rightBarShowInterpolator)
            translationX(translationX.toFloat())
            start()
        }
    }

    /**
     * Needs the player view as a VastView; with any other view type nothing opens.
     */
    private fun showRightSubtitle(vastView: VastView?) {
        if (videoSubtitleView == null || vastView == null) return
        videoSubtitleView.showSubtitleView(vastView)
        showRightBar(true, true)
    }

    /**
     * Same structure as showResolutionView, with the speed-up reward ad and speed texts. The
     * reward callback reopens the panel to update the entry state.
     */
    internal fun showSpeedView() {
        videoSpeedView?.let { speedView ->
            ViewUtils.show(speedView)
            showRightBar(show = true, showSubtitleInfo = true)
            val entryLayout = mLayoutView.findViewById<LinearLayout>(R.id.ll_speed_play_reward_entry)
            val entryTv = mLayoutView.findViewById<TextView>(R.id.tv_speed_play_reward_entry)
            if (AdManager.videoSpeedUpRewardAd.rewardConfig
                    .canShow()
            ) {
                if (AdManager.videoSpeedUpRewardAd.isAvailable()) {
                    ViewUtils.gone(entryLayout)
                    entryTv.setText(R.string.ad_speed_reward_success)
                    ViewUtils.show(entryTv)
                } else {
                    ViewUtils.show(entryLayout)
                    entryTv.setText(R.string.ad_speed_reward_failure)
                    ViewUtils.show(entryTv)
                }
            } else {
                ViewUtils.gone(entryLayout)
                ViewUtils.gone(entryTv)
            }
            entryLayout.setOnClickListener {
                RewardAdHelper.showRewardAd(activity, AdManager.videoSpeedUpRewardAd) {
                    showSpeedView()
                }
            }
        }
    }

    /**
     * VIP users get gradient loading text and return right away, so the playingState update at the
     * end runs only for other users. Otherwise a rotating icon and text appear: 0 or less shows
     * the plain loading text, 99 or more shows "99%", and for example 45 shows "45%".
     */
    private fun startLoading(percentage: Int) {
        hideFinishedView()
        hideFailedView()
        // 会员加载时显示文字动效
        if(isVipUser()) {
            val btVipLoading = requireView().findViewById<TextView>(R.id.tv_vip_loading)
            TextGradient.applyGradientText(btVipLoading, getString(R.string.video_loading_text))
            ViewUtils.show(btVipLoading)
            return
        } else {
            // 非vip加载动画
            val rotateAnim = AnimationUtils.loadAnimation(context, R.anim.embedded_player_rotate_anim)
            rotateAnim.interpolator = LinearInterpolator()
            requireView().findViewById<ImageView>(R.id.img_loading).animation = rotateAnim
            requireView().findViewById<ImageView>(R.id.img_loading).startAnimation(rotateAnim)
            val loadText = if (percentage <= 0) {
                getString(R.string.video_play_loading)
            } else if (percentage >= 99) {
                getString(R.string.video_play_loading_percentage, "99%")
            } else {
                getString(R.string.video_play_loading_percentage, "$percentage%")
            }

            requireView().findViewById<TextView>(R.id.tv_loading).text = loadText
            ViewUtils.show(
                requireView().findViewById(R.id.horizontal_ll_loading_root)
            )
        }
        // playingState is set to true only when a playback position of 0 or more is known; a
        // missing position counts as -1 and skips it.
        if ((activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }?.playProgress?.value?.currentPosition
                ?: -1L) >= 0L
        ) {
            activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }?.playingState?.postValue(
                true
            )
        }
    }

    /**
     * Undoes startLoading for the same user type. For non-VIP users it also posts playingState
     * false under the same known-position condition.
     */
    private fun stopLoading() {
        // 会员加载时关闭文字动效
        if(isVipUser()) {
            ViewUtils.gone(requireView().findViewById(R.id.tv_vip_loading))
        } else {
            ViewUtils.gone(
                requireView().findViewById(R.id.horizontal_ll_loading_root)
            )
            requireView().findViewById<ImageView>(R.id.img_loading).clearAnimation()
            if ((activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }?.playProgress?.value?.currentPosition
                    ?: -1L) >= 0L
            ) {
                activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }?.playingState?.postValue(
                    false
                )
            }
        }
    }

    /**
     * A finished list that still has a media item disables gestures and shows the replay overlay;
     * other list states are ignored here.
     */
    private fun updateAlbumPlayState(albumPlayState: ListStateInfo) {
        if (albumPlayState.state == ListState.FINISHED) {
            if (albumPlayState.media != null) {
                disableGestureDetector()
                displayFinishedView()
            }
        }
    }

    /**
     * Maps each player state onto the controls. For every state in the first four branches the
     * play icon and loading indicator are updated. Gestures are enabled again on PAUSED and
     * PLAYING, and disabled on PENDING and FAILED.
     */
    private fun updatePlayState(playState: PlayStateInfo) {
        when (playState.state) {
            State.READY,
            State.PAUSED,
            State.STOPPED -> {
                if (playState.state == State.PAUSED) {
                    enableGestureDetector()
                }
                requireView().findViewById<ImageView>(R.id.img_play).setImageResource(
                    R.drawable.embedded_player_video_player_stop
                )
                stopLoading()
            }

            State.PLAYING -> {
                enableGestureDetector()
                requireView().findViewById<ImageView>(R.id.img_video_mask)?.run {
                    ViewUtils.gone(this)
                }
                // Auto-hide is not scheduled while a drag holds the shield, so the controls do not
                // disappear under the user's finger.
                if (!needShieldPlayState) {
                    if (currentIsShowingOperateView()) {
                        hideOperateView(true)
                    }
                }
                requireView().findViewById<ImageView>(R.id.img_play).setImageResource(
                    R.drawable.embedded_player_video_player_play
                )
                stopLoading()
                // A host that is not HybridVideoPlayActivity counts as vertical, so the
                // next-series step never runs for it.
                val mCurrentIsVerticalView = (activity as? HybridVideoPlayActivity)?.mCurrentIsVerticalView ?: true
                // Exact equality, checked for each PLAYING update: with playerDuration 600, a
                // playerRate of 594 posts seek progress 19, while 593 or 595 do not. Null rate and
                // duration both count as 0, so 0 + 6 never matches.
                if (((playState.playerRate ?: 0L) + TIME_SHOW_PLAY_NEXT_SERIES_TIPS == (playState.playerDuration ?: 0L))
                        && !mCurrentIsVerticalView
                ) {
                    "VideoPlayHorizontalFragment updatePlayState  State.PLAYING   开始5秒倒计时".d()
                    activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }?.setSeekProgress(
                        19
                    )
                }
            }

            State.CACHING, State.LOADING -> {
                requireView().findViewById<ImageView>(R.id.img_play)?.setImageResource(
                    R.drawable.embedded_player_video_player_stop
                )
                // A null cacheRate becomes 0, which startLoading shows as the plain loading text.
                startLoading(playState.cacheRate ?: 0)
                // While caching, the bar moves to the reported position, or stays at the last
                // reported one when playerRate is null; the icon is forward when the new position
                // is past lastAutoProgress.
                if (playState.state == State.CACHING) {
                    refreshSeekBarText(
                        playState.playerRate?.toInt() ?: lastAutoProgress,
                        (playState.playerRate ?: 0L) > lastAutoProgress.toLong()
                    )
                }
            }

            State.PENDING, State.FAILED -> {
                disableGestureDetector()
                requireView().findViewById<ImageView>(R.id.img_play).setImageResource(
                    R.drawable.embedded_player_video_player_stop
                )
                stopLoading()
                // A null error type falls through to the generic error text with a reload button.
                activity?.let { displayFailedView(it, playState.err?.type) }
            }
            else -> {

            }
        }

        playState.media?.run {
            currentVideoMedia = this
            if (playState.state == State.PLAYING || playState.state == State.PAUSED) {
                ViewUtils.gone(
                    requireView().findViewById(R.id.tv_trial_video_hint_container)
                )
            } else {
                ViewUtils.gone(
                    requireView().findViewById(R.id.tv_trial_video_hint_container)
                )
            }
        }
    }

    fun disableShare() {
        enableShare = false
    }

    /**
     * Clears any leftover drag shield, applies the remembered title-bar state again (hiding also
     * hides the navigation bar), then asks the view model for a player view built for fl_video and
     * adds it there. It runs from initObserver and again when leaving picture-in-picture.
     */
    fun displayPlayView() {
        needShieldPlayState = false

        if (mCurrentTitleBarIsShow) {
            displayTitleBar()
        } else {
            hideTitleBar()
        }

        playView = activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }
            ?.attachPlayView(requireView().findViewById(R.id.fl_video))

        "setPlayView $playView".d()

        if (playView != null) {
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video).addView(playView)
        }
    }

    /**
     * With the right bar open, back only closes it and its subtitle panel and is reported as
     * handled; otherwise the base class decides.
     */
    override fun onBackKeyPressed(): Boolean {
        if (isRightBarShow()) {
            hideRightSubtitle()
            return true
        }
        return super.onBackKeyPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mLayoutView is kept so the lazy lookups and panel methods can find views inside this
        // layout.
        mLayoutView =
            inflater.inflate(R.layout.embedded_player_fragment_video_product_horizontal, container, false)
        return mLayoutView
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels a queued hide so it cannot run after the fragment is destroyed.
        handler.removeCallbacks(hideOperateViewRunnable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(hideOperateViewRunnable)

        // Removes the attached player view from fl_video so the container does not keep it after
        // the view goes away.
        if (playView != null) {
            requireView().findViewById<WebPlayerLayout>(R.id.fl_video).removeAllViews()
        }
    }

    /**
     * Hiding the fragment pauses the ad dialog. Showing it resumes the dialog only if playback is
     * still PAUSED, the only state in which the pause ad is shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            nativeAdDialog?.onPause()
        } else {
            if (activity?.let { ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java) }?.playStateLiveData?.value?.state
                == State.PAUSED) {
                nativeAdDialog?.onResume()
            }
        }
    }

    /**
     * On leaving picture-in-picture, the player view is attached again and the bottom area hidden
     * by goneView comes back; entering needs nothing here because goneView already ran on the PiP
     * click.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        if (!isInPictureInPictureMode) {
            displayPlayView()
            ViewUtils.show(
                requireView().findViewById(R.id.ll_bottom)
            )
        }
    }

    /**
     * Controls are shown first and then observers start; the first PLAYING state schedules the 3s
     * auto-hide. The missed-pause-ad mark is cleared for this new view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)

        val embedded_player_video_play_hint_bg = requireView().findViewById<RoundLinearLayout>(R.id.ll_guide_horizontal_parent)
        VideoGuideInfoView(this, embedded_player_video_play_hint_bg, false).observeViewModel()

        showOperateView()
        initObserver()
        AdManager.horizontalVideoPauseNativeAd.setShowMissed(false)
    }

    /**
     * Changes the title text after creation; the argument title is set only once in initView.
     */
    fun refreshTitle(title: String) {
        requireView().findViewById<TextView>(R.id.title_bar_tv)?.run {
            text = title
        }
    }

    /**
     * Used for the right-bar slide in both directions.
     */
    private val rightBarShowInterpolator = AccelerateDecelerateInterpolator()

}
