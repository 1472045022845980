/*
 * Plays a single web video, identified by an intent extra, through a shared player view model, and
 * switches between a portrait fragment and a landscape fragment that share one container. At
 * creation the intent is turned into a Media and the player is bound to this lifecycle. A
 * lifecycle observer then pauses on pause or stop, resumes on return, and reports played time on
 * destroy. Orientation changes arrive as sensor angles posted into rotationValue, as the back key
 * and as configuration changes, and two shield flags keep a user's explicit choice from being
 * undone by the sensor. Picture-in-picture state is pushed to the view model and the PiP
 * controller, while subclasses supply the container id, fragments and display hooks.
 */
package com.jaldevel.drive.embedded.player.ui.video

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.OrientationEventListener
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.embedded.player.core.PlayStateConstants
import com.jaldevel.drive.embedded.player.core.PlayStateInfo
import com.jaldevel.drive.embedded.player.core.State
import com.jaldevel.drive.embedded.player.media.Media
import com.jaldevel.drive.embedded.player.stats.StatsInfo
import com.jaldevel.drive.embedded.player.ui.video.pip.PipController
import com.jaldevel.drive.embedded.player.util.MediaUtils
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel2
import com.jaldevel.drive.preview.video.VideoPlayerConstants
import com.jaldevel.drive.statistics.viewEventTrace
import com.jaldevel.drive.ui.preview.video.helper.PreviewVideoHelper
import com.jaldevel.drive.util.FeatureSwitch
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.v
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.widget.WindowStyleUtils
import com.torsavio.united.widget.dialog.CustomDialog
import com.torsavio.united.widget.show

@Tag("WebVideoPlayActivity")
open class WebVideoPlayActivity : BaseActivity(), IVideoPlayController,
    PipController.PipActionCallback {

    companion object {
        /**
         * Fragment tags used with FragmentUtils to find, show and hide the two player fragments;
         * they must stay distinct because each display method hides the other fragment by its tag.
         */
        const val PRODUCT_WEB_DETAIL_FRAGMENT = "product_web_detail_fragment"

        const val PRODUCT_WEB_DETAIL_HORIZONTAL_FRAGMENT = "product_web_detail_horizontal_fragment"

        /**
         * Intent extra read by the progress getter, which gives the start position for playMedia
         * and for auto-resume; the getter returns 0 when the extra is absent.
         */
        const val KEY_PROGRESS = "KEY_PROGRESS"
    }

    /**
     * Created on first use; it receives the play or pause icon from playStateObserver and toggles
     * its action receiver when picture-in-picture mode changes.
     */
    internal val pipController by lazy {
        PipController(this)
    }
    /**
     * Set only when the vertical fragment is put into picture-in-picture; when PiP ends it
     * triggers a return to the portrait layout and is cleared.
     */
    private var verticalPipModel: Boolean = false

    /**
     * Tracks which layout is current. The display methods set it, and the back key, the resume
     * branch and changeVideoFragment read it. It is false during vertical PiP even though the
     * vertical fragment is the one shown.
     */
    var mCurrentIsVerticalView = true
    /**
     * Last media handed to the player. playStateObserver updates it when READY reports a different
     * media, and startPlayInner falls back to it when no paused media was saved.
     */
    private var mCurrentPlayMedia: Media? = null
    /**
     * Set in onNewIntent so that the ON_RESUME following it is ignored once, because initPlayView
     * has already started the new media.
     */
    private var onNewIntentCalled = false

    /**
     * Registered in initPlayView. Adding the same observer again after a new intent is ignored by
     * the lifecycle registry, so each event is handled once.
     */
    private val lifeCycleObserver = LifecycleEventObserver { _, event ->
        "current state $event".d()
        val viewModel = getPlayerViewModel()
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // The early return also skips the fragment display below for this one resume.
                if (onNewIntentCalled) {
                    onNewIntentCalled = false
                    return@LifecycleEventObserver
                }
                // Auto-resume needs the flag from setAutoMaticResume, an inactive player and no
                // PiP; an isActive() result of null is not equal to false, so it skips the resume.
                // Passing true makes startPlayInner hand the player null instead of the saved
                // media.
                if (canAutoMaticResume && viewModel.isActive() == false
                    && !PreviewVideoHelper.isInPipMode(this@WebVideoPlayActivity)) {
                    startPlayInner(true, progress)
                }
                // Reapplies the layout that was current before the pause, so the requested
                // orientation and the visible fragment match mCurrentIsVerticalView again.
                if (mCurrentIsVerticalView) {
                    disPlayVerticalVideoFragment()
                } else {
                    disPlayHorizontalVideoFragment()
                }
            }

            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> {
                // In PiP the activity is paused but still visible, so a pause there keeps playing;
                // ON_STOP is not exempt and pauses even in PiP.
                if (event == Lifecycle.Event.ON_PAUSE) {
                    if (PreviewVideoHelper.isInPipMode(this@WebVideoPlayActivity)) return@LifecycleEventObserver
                }
                val playStateInfo = viewModel.playState.value
                // Only states listed as resumable save a media to resume, and the state's own
                // media wins over mCurrentPlayMedia; otherwise mResumeMedia keeps whatever it
                // already held.
                if (PlayStateConstants.getResumableStates().contains(playStateInfo?.state)) {
                    mResumeMedia = playStateInfo?.media ?: mCurrentPlayMedia
                }
                "needResumeVideo $mResumeMedia".d()
                viewModel.pause(false)
            }

            Lifecycle.Event.ON_DESTROY -> {
                viewModel.player.stop()
                // Played time is divided by 1000 with integer division. A value of 999 gives 0 and
                // no event is sent, while 2500 gives 2, which is reported as the duration along
                // with the video id extra.
                if (viewModel.player.getPlayedTime() / 1000 > 0L) {
                    viewEventTrace("play_time") {
                        "url" to intent.getStringExtra("key_youtube_video_id")
                        "duration" to (viewModel.player.getPlayedTime() / 1000)
                    }
                }
            }

            else -> {
                "do not handle life state $event".d()
            }
        }
    }
    /**
     * Media saved at pause or stop to be replayed on the next resume. startPlayInner reads and
     * clears it, and onNewIntent clears it so an old video is not resumed over a new one.
     */
    private var mResumeMedia: Media? = null

    /**
     * Observes the view model's play state, starting in initPlayView. READY with a new media
     * updates the current media, and PLAYING forwards duration and rate to the view model. The PiP
     * action shows the play drawable while PLAYING and the pause drawable in every other state.
     */
    private val playStateObserver = Observer<PlayStateInfo> { info ->
        if (info.state == State.READY) {
            //媒体源切换
            if (info.media != null && info.media != mCurrentPlayMedia) {
                "updateCurrentPlayMedia ${info.media}".d()
                mCurrentPlayMedia = info.media
            }
        }
        if (info.state == State.PLAYING) {
            val viewModel = getPlayerViewModel()
            info.playerDuration?.let { duration -> viewModel.setDuration(duration) }
            info.playerRate?.let { rate -> viewModel.setPlayRate(rate) }
            pipController.updatePictureInPictureParams(
                R.drawable.product_ic_pic_in_pic_play,
                "",
                2,
                2
            )
        } else {
            pipController.updatePictureInPictureParams(
                R.drawable.product_ic_pic_in_pic_pause,
                "",
                1,
                1
            )
        }
    }

    /**
     * Passed to bindPlayer as the page name; empty unless a subclass overrides it.
     */
    open val pageName: String
        get() = ""

    /**
     * True only in PLAYING; a null play state gives false.
     */
    internal val isPlaying: Boolean
        get() = getPlayerViewModel().playState.value?.state == State.PLAYING

    /**
     * Kept so that displayNotWifiAlertDialog does not build a second dialog while one is showing.
     */
    private var failedDialog: Dialog? = null
    /**
     * False until setAutoMaticResume(true) is called; it gates automatic playback on ON_RESUME.
     */
    private var canAutoMaticResume = false
    /**
     * The display methods set these shield flags from their byUser argument. When the user forces
     * portrait from landscape, mNeedShieldHorizontalChange is true, so landscape sensor angles are
     * ignored until the device reaches a portrait angle, which clears the flag. The vertical flag
     * works the same way in reverse.
     */
    private var mNeedShieldHorizontalChange = false
    private var mNeedShieldVerticalChange = false

    /**
     * 是否根据方向传感器切换横竖屏
     */
    protected var usedOrientationEventListener = true


    /**
     * Created on first access; it is enabled only by registerOrientationChanged and disabled in
     * onDestroy.
     */
    private val mOrientationEventListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                "${hashCode()} rot $orientation".v()

                // postValue hands the angle to the main-thread observer set up in onCreate; while
                // the flag is off, angles are dropped.
                if (usedOrientationEventListener) {
                    rotationValue.postValue(orientation)
                }
            }
        }
    }

    /**
     * Sensor angles in degrees from the listener; the observer in onCreate maps each angle to
     * portrait, landscape or no change.
     */
    val rotationValue = MutableLiveData<Int>()

    /**
     * Gets the player view model from the activity's view model store,
     * using the application's view model factory.
     */
    private fun getPlayerViewModel(): PlayerViewModel2 {
        // ViewModelProvider returns the instance already kept in this activity's store, so
        // repeated calls share one PlayerViewModel2; if the application is not a BaseApplication,
        // every call throws.
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        return ViewModelProvider(this, ViewModelFactories.getFactory(curApplication))
            .get(PlayerViewModel2::class.java)
    }

    /**
     * Turns automatic playback on or off for the case where the activity resumes and the player is
     * inactive.
     */
    fun setAutoMaticResume(can: Boolean) {
        canAutoMaticResume = can
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    open fun shareProduct(
        pid: String,
        skuId: String,
        isFromShareButton: Boolean,
        type: String?,
        category: String
    ) {

    }

    override fun getLayoutId(): Int {
        return R.layout.player_activity_web_video_play
    }

    override fun initView() {
    }

    /**
     * Controls both the no-limits window flag and the status-bar padding in onCreate; true unless
     * overridden.
     */
    protected open fun fullScreenMode() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any throwable from setup goes to GaeaExceptionCatcher.handler instead of propagating, so
        // a failure part-way leaves the remaining steps undone.
        try {
            if (fullScreenMode()) {
                // The flag is set before super.onCreate. With it the layout can extend under the
                // status bar, so the title bar gets a top padding of status_bar_height below.
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            }
            super.onCreate(savedInstanceState)

            if (fullScreenMode()) {
                WindowStyleUtils.applyTitleBarPadding(window, true) {
                    findViewById<ConstraintLayout>(R.id.title_bar_root).setPadding(
                        0, resources.getDimensionPixelSize(R.dimen.status_bar_height), 0, 0
                    )
                }
            }

            findViewById<ImageView>(R.id.ivBack).setOnClickListener {
                finish()
            }

            rotationValue.observe(this) { rotation ->
                rotation ?: return@observe
                "rotation $rotation horizontal $mNeedShieldHorizontalChange ver:$mNeedShieldVerticalChange".v()
                // Angles from 0 to 15 and from 345 upward map to portrait, and angles from 75 to
                // 105 and from 255 to 285 map to landscape. For example, 90 shows the landscape
                // fragment unless the user shielded that change, and 200 only logs. The listener's
                // -1 for an unknown orientation also falls to the else branch.
                when (rotation) {
                    // 竖屏角度
                    in (0..15),
                    in (345..Int.MAX_VALUE) -> {
                        mNeedShieldHorizontalChange = false
                        if (!mNeedShieldVerticalChange) {
                            changeVideoFragment(true)
                            // setVerticalView runs even when changeVideoFragment returns early
                            // because the layout already matches or PiP is active.
                            getPlayerViewModel().setVerticalView(true)
                        }
                    }

                    // 横屏角度
                    in (255..285),
                    in (75..105) -> {
                        mNeedShieldVerticalChange = false
                        if (!mNeedShieldHorizontalChange) {
                            changeVideoFragment(false)
                            getPlayerViewModel().setVerticalView(false)
                        }
                    }

                    else -> {
                        "do not handle $rotation".d()
                    }
                }
            }
            initPlayerView()
            verticalPipModel = false
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Builds the Media from intent extras and starts it. Without the video id extra it returns at
     * once, so no player is bound, no observers are added and no stats are sent. Other missing
     * extras default to an empty string or 0.
     */
    private fun initPlayerView() {
        val videoId = intent.getStringExtra("key_youtube_video_id") ?: return
        val title = intent.getStringExtra("param_media_title") ?: ""
        val videoFsid = intent.getLongExtra("param_media_fsid", 0L)
        val videoFileMd5 = intent.getStringExtra("param_media_stats_md5") ?: ""
        val videoDuration = intent.getLongExtra(
            "param_media_duration", 0L)
        val playerViewModel = getPlayerViewModel()
        // The fsid goes into the stats as a string, so a missing extra records "0".
        playerViewModel.getVideoStats()?.putParam("fsid", "$videoFsid")
        val media = Media(
            mediaType = 2,
            source = MediaUtils.getVideoPlaySource(FeatureSwitch.resolutionSetting()),
            title = title,
            duration = videoDuration,
            fsid = videoFsid,
            fileMd5 = videoFileMd5,
            videoId = videoId
        )
        initPlayView(media)

        statServerPath()
    }

    /**
     * Records fixed server-path stats for a direct-link source, then uploads and finishes them in
     * that order.
     */
    private fun statServerPath() {
        val playerViewModel = getPlayerViewModel()
        playerViewModel.getVideoStats()?.putStat("create_server_path", "")
        playerViewModel.getVideoStats()?.putStat("create_fsid", "")
        playerViewModel.getVideoStats()?.putStat("source_type", "DlinkVideoSource")
        playerViewModel.getVideoStats()?.putStat("from_type", "source_type_dlink")
        playerViewModel.getVideoStats()?.uploadServerPathInfo()
        playerViewModel.getVideoStats()?.finishServerPath()
    }

    /**
     * Detaches the lifecycle and play state observers and stops the orientation listener. The
     * listener is disabled only when the device can detect orientation, the same condition under
     * which it could have been enabled.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            this@WebVideoPlayActivity.lifecycle.removeObserver(lifeCycleObserver)
            getPlayerViewModel().playState.removeObserver(playStateObserver)
            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.disable()
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * The back key is always consumed. In portrait it calls onBack. In landscape the horizontal
     * fragment may handle it first; otherwise the layout returns to portrait marked as a user
     * choice, which stops the sensor from switching back to landscape.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentIsVerticalView) {
                onBack()
            } else {
                val horizontalVideoFragment =
                    FragmentUtils.findFragment(this, PRODUCT_WEB_DETAIL_HORIZONTAL_FRAGMENT)
                if (horizontalVideoFragment is WebVideoPlayHorizontalFragment &&
                    horizontalVideoFragment.onBackKeyPressed()) return true

                disPlayVerticalVideoFragment(true)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Finishes the activity unless a subclass overrides it.
     */
    open fun onBack() {
        finish()
    }

    /**
     * Shared by the first start and by new intents. When the fragment manager is destroyed the
     * view model is skipped and every player call becomes a no-op, but the title bar is still
     * shown and the lifecycle observer is still added.
     */
    private fun initPlayView(media: Media? = null) {
        val playerViewModel = if (supportFragmentManager.isDestroyed) null else getPlayerViewModel()
        playerViewModel?.getVideoStats()?.markTime("activity_create_time", System.currentTimeMillis())
        playerViewModel?.bindPlayer(this, this.lifecycle, pageName)
        // Observing again with the same owner after a new intent is accepted by LiveData, so the
        // observer stays registered once.
        playerViewModel?.playState?.observe(this, playStateObserver)

        val titleBarRoot = findViewById<ConstraintLayout>(R.id.title_bar_root)
        titleBarRoot.show()
        lifecycle.addObserver(lifeCycleObserver)
        if (media != null) {
            mCurrentPlayMedia = media
            // The start position comes from the progress getter, which is 0 when the extra is
            // absent.
            playerViewModel?.playMedia(media, progress)
            playerViewModel?.getVideoStats()
                ?.putParam("start_vast_view_time", System.currentTimeMillis().toString())
            playerViewModel?.getVideoStats()?.startTracking()
            playerViewModel?.getVideoStats()?.endTracking()
        }

        // The orientation listener is registered only when the view model allows landscape.
        if (playerViewModel?.isLandscapeEnabled() == true) {
            registerOrientationChanged()
        } else {
            "disable horizontal screen".d()
        }

        // Subclass hook, called after the player is bound and the media has started.
        onInitPlayView()
    }

    protected open fun onInitPlayView() {

    }

    /**
     * For each ad type, only an ad that reports ready is reloaded, after a reset if it has
     * expired. The view model then turns off every ad slot, sets the normal speed-up rate and
     * resets playback.
     */
    protected fun initRewardAd() {
        if (AdManager.rewardAd().isReady()) {
            if (AdManager.rewardAd().isExpired()) {
                AdManager.rewardAd().reset()
            }
            AdManager.rewardAd().loadAd(this)
        }
        if (AdManager.interstitialAd().isReady()) {
            if (AdManager.interstitialAd().isExpired()) {
                AdManager.interstitialAd().reset()
            }
            AdManager.interstitialAd().loadAd(this)
        }
        getPlayerViewModel().run {
            setShowPreviewAd(false)
            setShowPlayAd(false)
            setShowEndAd(false)
            setShowBanner(false)
            speedUpRate.value = VideoPlayerConstants.SpeedUpRate.NORMAL
            resetPlayback()
        }
    }

    /**
     * The player is stopped and the stop time recorded before the new intent is read, so an intent
     * without a video id leaves nothing playing. Unlike initPlayerView, no duration extra is read
     * here.
     */
    override fun onNewIntent(intent: Intent?) {
        try {
            super.onNewIntent(intent)
            onNewIntentCalled = true
            getPlayerViewModel().also {
                it.stop()
                it.getVideoStats()?.putParam(
                    "change_source_vast_view_stop_time",
                    System.currentTimeMillis().toString()
                )
            }
            val videoId = intent?.getStringExtra("key_youtube_video_id") ?: return
            val title = intent.getStringExtra("param_media_title") ?: ""
            val videoFsid = intent.getLongExtra("param_media_fsid", 0L)
            val videoFileMd5 = intent.getStringExtra("param_media_stats_md5") ?: ""
            val media = Media(
                mediaType = 2,
                source = MediaUtils.getVideoPlaySource(FeatureSwitch.resolutionSetting()),
                title = title,
                fsid = videoFsid,
                fileMd5 = videoFileMd5,
                videoId = videoId
            )
            // Cleared so that the next resume cannot replay media saved from the previous video.
            mResumeMedia = null
            initPlayView(media)
            val horizontalFragment = FragmentUtils.findFragment(
                this,
                PRODUCT_WEB_DETAIL_HORIZONTAL_FRAGMENT
            )
            // Only the landscape fragment receives the new title; the portrait fragment is left as
            // it was.
            if (horizontalFragment is WebVideoPlayHorizontalFragment) {
                horizontalFragment.refreshTitle(title)
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Takes the saved pause media, or else the current one, and clears the saved one so it is used
     * only once. With isResume true the player receives null as the media; with false it receives
     * the media itself. Nothing happens when both are null.
     */
    fun startPlayInner(isResume: Boolean = true, progress: Long? = null) {
        val resumeMedia = mResumeMedia ?: mCurrentPlayMedia
        mResumeMedia = null
        "resume media $resumeMedia".d()
        if (resumeMedia != null) {
            getPlayerViewModel().playMedia(
                if (isResume) null else resumeMedia,
                progress
            )
        }
    }

    /**
     * A no-op when the layout already matches or the activity is in PiP, so the sensor cannot
     * rearrange fragments inside the PiP window.
     */
    protected fun changeVideoFragment(isVertical: Boolean) {
        if (mCurrentIsVerticalView == isVertical) return
        if (!PreviewVideoHelper.isInPipMode(this)) {
            if (isVertical) {
                disPlayVerticalVideoFragment()
            } else {
                disPlayHorizontalVideoFragment()
            }
        }
    }

    /**
     * Keeps the view model's PiP flag and the controller's action receiver in step with the mode,
     * and clears the view model's PiP state on exit. Leaving a PiP that began from the vertical
     * fragment restores portrait without a user shield and calls onHideHorizental.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        with(getPlayerViewModel()) {
            setInPip(isInPictureInPictureMode)
            if (!isInPictureInPictureMode) {
                clearPipState()
            }
        }
        pipController.toggleActionReceiver(isInPictureInPictureMode, this)

        if (verticalPipModel && !isInPictureInPictureMode) {
            verticalPipModel = false
            disPlayVerticalVideoFragment(false)
            onHideHorizental()
        }

    }

    override fun playResume() {
        getPlayerViewModel().resume()
    }

    override fun playPause() {
        getPlayerViewModel().pause(false)
    }

    /**
     * Moves the current progress by 10 forward or back and seeks there. No bound is applied here,
     * and nothing happens when the progress is null.
     */
    override fun seekForward(isForward: Boolean) {
        getPlayerViewModel().progressState.value?.progress?.let {
            val nextProgress = if (isForward) it + 10 else it - 10
            getPlayerViewModel().seek(nextProgress)
        }
    }

    /**
     * Shows the landscape fragment, then hides the portrait fragment. On first use it creates the
     * fragment and adds it under its tag, titled from the title extra or EXTRA_TITLE. byUser sets
     * the vertical shield, so portrait sensor angles are ignored until a landscape angle is read.
     */
    override fun disPlayHorizontalVideoFragment(byUser: Boolean): Fragment? {
        mNeedShieldVerticalChange = byUser
        mCurrentIsVerticalView = false
        // SENSOR_LANDSCAPE allows either landscape direction.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        val mHorizontalVideoFragment = FragmentUtils.findFragment(
            this,
            PRODUCT_WEB_DETAIL_HORIZONTAL_FRAGMENT
        )
        val horizontalVideoFragment = if (mHorizontalVideoFragment == null) {
            val title = intent.getStringExtra("param_media_title")
                ?: intent.getStringExtra(Intent.EXTRA_TITLE)

            WebVideoPlayHorizontalFragment.newInstance(
                title = title,
                statsInfo = StatsInfo(getMD5ForStats())
            ).apply {
                disableShare()
                FragmentUtils.addFragment(
                    this@WebVideoPlayActivity,
                    this,
                    getFragmentContainerId(),
                    PRODUCT_WEB_DETAIL_HORIZONTAL_FRAGMENT
                )
            }
        } else {
            FragmentUtils.showFragment(this, mHorizontalVideoFragment)
            if (mHorizontalVideoFragment is WebVideoPlayHorizontalFragment) {
                mHorizontalVideoFragment.displayPlayView()
                mHorizontalVideoFragment.disableShare()
            }
            mHorizontalVideoFragment
        }
        val mVerticalVideoFragment = FragmentUtils.findFragment(
            this,
            PRODUCT_WEB_DETAIL_FRAGMENT
        )
        mVerticalVideoFragment?.let { fragment ->
            FragmentUtils.hideFragment(this, fragment)
        }
        onDisplayHorizontalMode()
        return horizontalVideoFragment
    }

    /**
     * Shows the existing vertical fragment in PiP form without creating one or changing
     * requestedOrientation. Because mCurrentIsVerticalView becomes false and verticalPipModel
     * true, leaving PiP calls disPlayVerticalVideoFragment(false) from
     * onPictureInPictureModeChanged.
     */
    override fun disPlayVerticalPipVideoFragment() {
        verticalPipModel = true
        mNeedShieldVerticalChange = false
        mCurrentIsVerticalView = false
        onDisplayHorizontalMode()

        val mVerticalVideoFragment = FragmentUtils.findFragment(
            this,
            PRODUCT_WEB_DETAIL_FRAGMENT
        )
        if (mVerticalVideoFragment != null) {
            FragmentUtils.showFragment(this, mVerticalVideoFragment)
            if (mVerticalVideoFragment is WebVideoPlayFragment) {
                mVerticalVideoFragment.displayPlayView()
                mVerticalVideoFragment.disableShare()
                mVerticalVideoFragment.enterPipModel()
            }
        }
    }

    /**
     * Shows the portrait fragment. On first display it prefers a subclass fragment over a
     * WebVideoPlayFragment built from the id and md5 extras, which default to empty strings.
     * byUser sets the horizontal shield. The landscape fragment is hidden, and onHideHorizental
     * called, only when that fragment exists.
     */
    override fun disPlayVerticalVideoFragment(
        byUser: Boolean,
        onNewIntent: Boolean
    ): Fragment? {
        mNeedShieldHorizontalChange = byUser
        mCurrentIsVerticalView = true
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        var fragment = FragmentUtils.findFragment(
            this,
            PRODUCT_WEB_DETAIL_FRAGMENT
        )

        if (fragment == null) {
            val verticalPlayFragment = getDerivedVerticalPlayFragment()
            "dja verticalPlayFragment: $verticalPlayFragment".d()
            fragment = if (verticalPlayFragment != null) verticalPlayFragment
            else {
                val videoId = intent.getStringExtra("key_youtube_video_id") ?: ""
                val videoFileMd5 =
                    intent.getStringExtra("param_media_stats_md5") ?: ""
                WebVideoPlayFragment.newInstance(
                    videoId,
                    fileMd5 = videoFileMd5,
                    isShare = false
                )
            }
            FragmentUtils.addFragment(
                this,
                fragment,
                getFragmentContainerId(),
                PRODUCT_WEB_DETAIL_FRAGMENT
            )
            (fragment as? WebVideoPlayFragment)?.disableShare()
        } else {
            FragmentUtils.showFragment(this, fragment)
            if (fragment is WebVideoPlayFragment) {
                fragment.displayPlayView()
                fragment.disableShare()
            }
        }
        val horizontalVideoFragment = FragmentUtils.findFragment(
            this,
            PRODUCT_WEB_DETAIL_HORIZONTAL_FRAGMENT
        )
        horizontalVideoFragment?.let { horizontal ->
            FragmentUtils.hideFragment(this, horizontal)
            onHideHorizental()
        }
        onDisplayVerticalMode()
        return fragment
    }

    /**
     * Container for both fragments; 0 unless a subclass overrides it.
     */
    protected open fun getFragmentContainerId(): Int = 0

    /**
     * A non-null result replaces the default WebVideoPlayFragment on the first portrait display.
     */
    protected open fun getDerivedVerticalPlayFragment(): Fragment? {
        return null
    }

    protected open fun onHideHorizental() {}

    protected open fun onDisplayHorizontalMode() {}

    protected open fun onDisplayVerticalMode() {}

    /**
     * Enables the listener only when the device can detect orientation and the system auto-rotate
     * setting reads 1. The setting is read once here, so a later change to it is not picked up.
     */
    private fun registerOrientationChanged() {
        if (mOrientationEventListener.canDetectOrientation()) {
            val startRotation = Settings.System.getInt(
                contentResolver,
                Settings.System.ACCELEROMETER_ROTATION, 0
            )
            if (startRotation == 1) {
                mOrientationEventListener.enable()
            }
        }
    }

    /**
     * MD5 for the StatsInfo of the landscape fragment; null unless overridden.
     */
    protected open fun getMD5ForStats(): String? {
        return null
    }

    /**
     * Returns early while a dialog is showing. On confirm, the view model's alert-shown flag is
     * set to false before showNotWifiAlert is called.
     */
    override fun displayNotWifiAlertDialog() {
        if (failedDialog?.isShowing == true) {
            return
        }
        failedDialog = CustomDialog.CustomDialogBuilder(this@WebVideoPlayActivity).setCancelable(false)
            .setCanceledOnTouchOutside(true)
            .setTitle(R.string.non_wifi_playing_alert_title)
            .setContent(R.string.non_wifi_playing_alert_tips)
            .setPositiveText(R.string.go_to_continue)
            .setNegativeText(R.string.quit)
            .onConfirm {
                getPlayerViewModel().also {
                    it.setWifiAlertShown(false)
                    it.showNotWifiAlert()
                }
            }
            .build()
    }
    /**
     * Start position from the KEY_PROGRESS extra, or 0 when it is absent.
     */
    private val progress: Long
        get() = intent.getLongExtra(KEY_PROGRESS, 0L)

    override fun showShareDialogFragment() {
        "展示分享弹窗".d()
    }

    /**
     * Same title lookup as the landscape fragment: the media title extra first, then EXTRA_TITLE,
     * and null if neither is present.
     */
    open fun getDataTitle(): String? {
        return intent.getStringExtra("param_media_title") ?:
        intent.getStringExtra(Intent.EXTRA_TITLE)
    }

    open fun getDataTime(): String {
        return ""
    }

    open fun getDataSize(): String {
        return ""
    }


    /**
     * Results are forwarded only to the portrait fragment found by its tag, and errors go to the
     * exception catcher.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            val mVerticalVideoFragment = FragmentUtils.findFragment(
                this,
                PRODUCT_WEB_DETAIL_FRAGMENT
            )
            mVerticalVideoFragment?.onActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Only wraps the superclass call so that a throwable goes to the exception catcher.
     */
    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Only wraps the superclass call so that a throwable goes to the exception catcher.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Errors from the layout switch are passed to the exception catcher instead of propagating.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        try {
            super.onConfigurationChanged(newConfig)
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mCurrentIsVerticalView) {
                    disPlayVerticalVideoFragment(false)
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (!mCurrentIsVerticalView) {
                    disPlayHorizontalVideoFragment(false)
                }
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

}
