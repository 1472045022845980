/*
 * Hosts an embedded web video player in one activity, switching between a portrait fragment and a
 * landscape fragment, with picture-in-picture support. Playback, stats and play state all go
 * through one activity-scoped WebViewVideoPlayerViewModel, which is bound once the activity is
 * created or a new intent arrives. A lifecycle observer saves the active media on pause or stop
 * and can reopen it on resume; on destroy it reports the watch time. Sensor rotation readings flow
 * through rotationValue into changeVideoFragment. The byUser shield flags stop the sensor from
 * undoing a layout the user chose until the device has turned the other way.
 */
package com.cyviren.compass.embedded.player.ui.video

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
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.v
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.international.webplayer.parser.json.JsonUtils
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.torsavio.united.record.category.CategoryMap
import com.torsavio.united.widget.ViewUtils
import com.torsavio.united.widget.applyStatusBarStyleWithCallback
import com.torsavio.united.widget.dialog.CustomDialog
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.embedded.player.banner.ResolutionHelper
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.PlayerStateSets
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.media.Media
import com.cyviren.compass.embedded.player.stats.StatsInfo
import com.cyviren.compass.embedded.player.ui.video.pip.PipController
import com.cyviren.compass.embedded.player.viewmodel.WebViewVideoPlayerViewModel
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.ui.preview.video.helper.PictureInPictureHelper
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.AppViewModelFactory

/**
 * 视频播放Activity
 */
@Tag("WebVideoPlayActivity")
open class WebVideoPlayActivity : BaseActivity(), IVideoPlayController, PipController.PipActionCallback {
    /**
     * Kept so displayNotWifiAlertDialog never stacks a second dialog while one is still showing.
     */
    private var failedDialog: Dialog? = null
    /**
     * True while the portrait fragment is the active layout; back-key handling and
     * changeVideoFragment branch on it.
     */
    var mCurrentIsVerticalView = true
    //旋转传感器是否可用
    protected var usedOrientationEventListener = true
    /**
     * Sensor angles in degrees. Written with postValue, so the observer in onCreate handles them
     * on the main thread.
     */
    internal val rotationValue = MutableLiveData<Int>()
    private var mCurrentPlayMedia: Media? = null
    /**
     * Media to reopen on the next resume, captured on pause or stop only while the player is in an
     * active state; startPlayInner clears it after use.
     */
    private var mResumeMedia: Media? = null 
    /**
     * Set when the user explicitly chose portrait; landscape sensor readings are ignored until a
     * portrait reading clears it.
     */
    private var mNeedShieldHorizontalChange = false
    /**
     * Set when the user explicitly chose landscape; portrait sensor readings are ignored until a
     * landscape reading clears it.
     */
    private var mNeedShieldVerticalChange = false
    //是否可以自动触发恢复播放
    private var canAutoMaticResume = false

    /**
     * Lets the first ON_RESUME after onNewIntent skip its auto-resume, because onNewIntent has
     * already opened the new media.
     */
    private var onNewIntentCalled: Boolean = false
    //是否是竖屏小窗模式
    private var verticalPipModel = false

    /**
     * Added in initPlayView on each create or new intent; LifecycleRegistry ignores re-adding the
     * same instance, so events are handled once.
     */
    private val lifeCycleObserver = LifecycleEventObserver { _, event ->
        "current state $event".d()
        val model = viewModel()
        when(event) {
            Lifecycle.Event.ON_DESTROY -> {
                model.recordTracker.stop()
                // Integer seconds, so a session under 1000 ms (e.g. 999 / 1000 = 0) sends no
                // play_time event.
                if (model.recordTracker.elapsedMillis() / 1000 > 0) {
                    EventTraceReporter.logViewWithScope("play_time",
                        block = {
                            this.to("url", intent.getStringExtra("key_youtube_video_id") ?: "")
                            this.to("type", 3)
                            val objectStr = Gson().toJson(intent.getSerializableExtra(
                                "param_share_resource_detail_object"))
                            val jo = JsonWrapper.parse(objectStr)
                            val categoryId = JsonUtils.getChild(JsonUtils.getChild(jo, "youtube_info"), "category_id")?.let { JsonUtils.asInt(it) }
                            val shortsStatus = JsonUtils.getChild(JsonUtils.getChild(jo, "youtube_info"), "shorts_status")?.let { JsonUtils.asInt(it) }
                            if (categoryId != null && shortsStatus != null) {
                                // A category is sent only when both youtube_info fields parse.
                                // Shorts status 1 gives "Shorts"; otherwise the id is looked up in
                                // CategoryMap, and a missing id or a thrown lookup gives "".
                                this.to("category", if(shortsStatus == 1) "Shorts" else runCatching { CategoryMap.getCategories()[categoryId] }.getOrNull() ?: "")
                            }
                            this.to("duration", model.recordTracker.elapsedMillis() / 1000)
                        })
                }
            }
            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> {
                // Pausing into picture-in-picture must keep the video running, so only ON_STOP or
                // a non-PiP pause stops it.
                if (event == Lifecycle.Event.ON_PAUSE && PictureInPictureHelper.isInPipMode(this)) {
                    return@LifecycleEventObserver
                }
                val state = model.getPlayState().value
                // The media is remembered only if it was really playing, so a video paused by the
                // user is not auto-resumed later.
                if (PlayerStateSets.INSTANCE.activeStates.contains(state?.state)) {
                    mResumeMedia = state?.media ?: mCurrentPlayMedia
                }
                "needResumeVideo $mResumeMedia".d()
                model.setPlayState(false)
            }
            Lifecycle.Event.ON_RESUME -> {
                if (onNewIntentCalled) {
                    onNewIntentCalled = false
                } else {
                    // Auto-resume needs setAutoMaticResume(true), a player that is not already
                    // kept playing, and no PiP window.
                    if (this.canAutoMaticResume && !model.isKeepPlaying()
                        && !PictureInPictureHelper.isInPipMode(this)
                    ) {
                        startPlayInner(true, progress = progress)
                    }
                    // Re-applies the current layout on each resume, which also requests the
                    // matching screen orientation again.
                    if (mCurrentIsVerticalView) {
                        disPlayVerticalVideoFragment()
                    } else {
                        disPlayHorizontalVideoFragment()
                    }
                }
            }
            else -> {
                "do not handle life state $event".d()
            }
        }
    }
    private val playStateObserver = Observer<PlayStateInfo> {
        // Tracks the media the player reports as ready, so later resumes reopen what is actually
        // loaded rather than only the intent's media.
        if (it.state == State.READY && it.media != null && it.media != mCurrentPlayMedia) {
            "updateCurrentPlayMedia ${it.media}".d()
            mCurrentPlayMedia = it.media
        }

        if (it.state == State.PLAYING) {
            with(viewModel()) {
                // Playback duration and rate from the state are forwarded as Long values to
                // setStartTime and setStartOffset.
                it.playerDuration?.let {
                    setStartTime(it.toLong())
                }
                it.playerRate?.let {
                    setStartOffset(it.toLong())
                }
            }
            // The PiP action shows a pause icon while playing and a play icon in every other
            // state.
            pipController.buildActionParams(com.valnetec.drive.R.drawable.video_pip_pause, "", 2, 2)
        } else {
            pipController.buildActionParams(com.valnetec.drive.R.drawable.video_pip_play, "", 1, 1)
        }
    }
    /**
     * Read from the current Activity intent on every access, 0 when absent. onNewIntent here calls
     * setIntent, so this and the other intent readers see the latest intent's extras.
     */
    private val progress: Long
        get() = intent.getLongExtra(KEY_PROGRESS, 0L)
    /**
     * Lazy, so the PiP controller is created only on first use by the state observer or PiP
     * callbacks.
     */
    internal val pipController by lazy { PipController(this) }
    /**
     * Lazy. It is enabled only by registerOrientationChanged, and every reading is dropped while
     * usedOrientationEventListener is false.
     */
    private val mOrientationEventListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(rot: Int) {
                "${this.hashCode()} rot $rot".v()
                if (usedOrientationEventListener) {
                    rotationValue.postValue(rot)
                }
            }
        }
    }

    companion object {
        /**
         * Intent extra holding the start position that openMedia and resume read through the
         * progress property.
         */
        const val KEY_PROGRESS = "KEY_PROGRESS"
        /**
         * Fragment tag of the portrait player; lookups, hide and show, and activity results all go
         * through this tag.
         */
        const val PRODUCT_WEB_DETAIL_FRAGMENT = "product_web_detail_fragment"
        /**
         * Fragment tag of the landscape player.
         */
        const val PRODUCT_WEB_DETAIL_HORIZONTAL_FRAGMENT = "product_web_detail_horizontal_fragment"
    }

    /**
     * Passed to bindPlayer as the page name; the base returns an empty string.
     */
    open val pageName: String
        get() = ""

    /**
     * Falls back to the standard EXTRA_TITLE when param_media_title is absent.
     */
    open val dataTitle: String?
        get() = intent.getStringExtra("param_media_title")
            ?: intent.getStringExtra(Intent.EXTRA_TITLE)

    open val dataSize: String
        get() = ""

    open val dataTime: String
        get() = ""

    /**
     * Put into StatsInfo when the landscape fragment is created; null in the base class.
     */
    protected open fun getMD5ForStats(): String? = null

    /**
     * Checked twice in onCreate: before super for the no-limits window flag, and after it to pad
     * the title bar below the status bar.
     */
    protected open fun fullScreenMode(): Boolean = true

    /**
     * ViewModelProvider hands back the same instance for this activity on every call, so all
     * methods share one player and one set of stats. An Application that is not a BaseApplication
     * throws IllegalStateException.
     */
    private fun viewModel(): WebViewVideoPlayerViewModel {
        val app = application
        if (app is BaseApplication) {
            return ViewModelProvider(this, AppViewModelFactory.getFactory(app))[WebViewVideoPlayerViewModel::class.java]
        } else {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
    }

    /** Stops the web player; with [needReset] the video also goes back to its start. */
    protected fun stopPlayVideo(needReset: Boolean = false) {
        // Sends stopPlayer to the view model, then resetPlayback when needReset is true.
        val vm = viewModel()
        vm.stopPlayer()
        if (needReset) vm.resetPlayback()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (fullScreenMode()) {
            // Set before super.onCreate so the window is laid out without limits from the first
            // layout pass.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        super.onCreate(savedInstanceState)
        if (fullScreenMode()) {
            // Pads the title bar by the status-bar dimension so it is not drawn under the status
            // bar.
            window.applyStatusBarStyleWithCallback(true) {
                val statusBarHeight = resources.getDimensionPixelSize(
                    com.valnetec.drive.R.dimen.embedded_player_status_bar_height
                )
                findViewById<ConstraintLayout>(com.valnetec.drive.R.id.title_bar_root).setPadding(0, statusBarHeight, 0, 0)
            }
        }
        findViewById<ImageView>(com.valnetec.drive.R.id.title_bar_back_img).setOnClickListener {
            finish()
        }
        // Observed before initPlayerView, so readings are handled as soon as the listener is
        // enabled there.
        rotationValue.observe(this as WebVideoPlayActivity) { rotation ->
            if (rotation == null) return@observe
            "rotation $rotation horizontal ${mNeedShieldHorizontalChange} ver:${mNeedShieldVerticalChange}".v()
            // Dead zones give hysteresis. For example 10° or 350° count as portrait, 90° or 270°
            // as landscape, and 40° or -1 (unknown) change nothing.
            if (rotation in 0..15 || rotation >= 345) { //竖排
                mNeedShieldHorizontalChange = false
                if (!mNeedShieldVerticalChange) {
                    // Goes through changeVideoFragment, so nothing changes if portrait is already
                    // shown or a PiP window is open.
                    changeVideoFragment(true)
                    viewModel().setPlayingState(true)
                }
            } else if (rotation in 255..285 || rotation in 75..105) { //横排
                mNeedShieldVerticalChange = false
                if (!mNeedShieldHorizontalChange) {
                    changeVideoFragment(false)
                    viewModel().setPlayingState(false)
                }
            } else {
                "do not handle $rotation".d()
            }
        }
        // Builds the media from intent extras and binds the player, so it must run after
        // super.onCreate has created the view model store.
        initPlayerView()
        // Always starts out of vertical PiP, whatever the state of a previous activity instance.
        verticalPipModel = false
    }

    /**
     * Hook for subclasses, called at the end of each initPlayView after the player is bound.
     */
    protected open fun onInitPlayView() {
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    /**
     * Reading the lazy listener here creates it if it was never used; it is disabled only when the
     * device can detect orientation.
     */
    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(lifeCycleObserver)
        viewModel().getPlayState().removeObserver(playStateObserver)
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.disable()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results go only to the portrait fragment, found by its tag.
        FragmentUtils.findFragment(this, PRODUCT_WEB_DETAIL_FRAGMENT)?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Binds the view model to this lifecycle, observes play state, and opens currentPlayMedia at
     * the intent's progress. If the fragment manager is already destroyed, no view model is
     * fetched and all player calls are skipped, but the lifecycle observer and the onInitPlayView
     * hook still run.
     */
    private fun initPlayView(currentPlayMedia: Media? = null){
        val isDestroyed = this.supportFragmentManager.isDestroyed
        val viewModel = if (isDestroyed) null else viewModel()
        // The stats recorder gets the activity creation time, and the update-url info is reported
        // and then cleared so each open sends its own batch.
        viewModel?.statsRecorder?.addClientTime("activity_create_time", System.currentTimeMillis())
        viewModel?.bindPlayer(this@WebVideoPlayActivity, lifecycle, pageName)
        viewModel?.getPlayState()?.observe(this, playStateObserver)
        val titleLayout = findViewById<ConstraintLayout>(com.valnetec.drive.R.id.title_bar_root)
        ViewUtils.show(titleLayout)
        lifecycle.addObserver(lifeCycleObserver)
        currentPlayMedia?.let {
            mCurrentPlayMedia = it
            viewModel?.openMedia(it, progress)
            viewModel?.statsRecorder?.addUpdateUrlInfo("start_vast_view_time", System.currentTimeMillis().toString())
            viewModel?.statsRecorder?.reportUpdateUrlInfo()
            viewModel?.statsRecorder?.clearUpdateUrlInfo()
        }
        // The rotation sensor is enabled only when the view model reports software playback;
        // otherwise the sensor never switches orientation.
        if (viewModel?.needsSoftwarePlayback() == true) {
            registerOrientationChanged()
        } else {
            "disable horizontal screen".d()
        }
        onInitPlayView()
    }

    private fun initPlayerView() {
        // Without a key_youtube_video_id extra, nothing is opened and the player is never bound.
        val shareId = intent.getStringExtra("key_youtube_video_id") ?: return
        val title = intent.getStringExtra("param_media_title") ?: ""
        val fsid = intent.getLongExtra("param_media_fsid", 0)
        val statsMd5 = intent.getStringExtra("param_media_stats_md5") ?: ""
        val duration = intent.getLongExtra("param_media_duration", 0L)
        val viewModel = viewModel()
        viewModel.statsRecorder?.addUpdateUrlInfo("fsid", fsid.toString())
        // Playback resolution is taken from the device resolution, not chosen by the user.
        val videoPlayResolution = ResolutionHelper.toVideoPlayResolution(DeviceUtil.getResolution())
        val media = Media(
            type = 2,
            title = title,
            duration = duration,
            fsId = fsid,
            md5 = statsMd5,
            resolution =  videoPlayResolution,
            youtubeVideoId = shareId,
        )
        initPlayView(media)
        // Server-path stats are sent once per create, after the media has been opened.
        statServerPath()
    }

    override fun displayNotWifiAlertDialog() {
        // A dialog that is still showing blocks a second one; a dismissed one is replaced.
        if (failedDialog != null && failedDialog!!.isShowing) {
            return
        }
        val builder = CustomDialog.Builder(this)
        builder.setCancelable(false)
        builder.setShowTitle(true)
        builder.setTitle(com.valnetec.drive.R.string.video_dialog_not_wifi_title)
        builder.setContent(com.valnetec.drive.R.string.video_dialog_not_wifi_content)
        builder.setConfirmText(com.valnetec.drive.R.string.video_dialog_not_wifi_confirm)
        builder.setCancelText(com.valnetec.drive.R.string.video_dialog_not_wifi_cancel)
        // Confirming unmutes and starts playback; cancel adds no action of its own here.
        builder.setOnConfirmClick {
            with(viewModel()) {
                setVideoMuted(false)
                startPlayback()
            }
        }
        failedDialog = builder.show()
    }

    private fun registerOrientationChanged() {
        // Also requires the system auto-rotate setting to be on (ACCELEROMETER_ROTATION == 1).
        // That setting is read once at registration, so turning it on later has no effect until
        // the next call.
        if (mOrientationEventListener.canDetectOrientation()
            && Settings.System.getInt(this.contentResolver, Settings.System.ACCELEROMETER_ROTATION , 0) == 1) {
            mOrientationEventListener.enable()
        }
    }

    fun startPlayInner(isResume: Boolean = true, progress: Long? = null) {
        // Prefers the media saved on pause or stop, else the current one; clearing mResumeMedia
        // makes the saved media one-shot.
        val resumeMedia = mResumeMedia ?: mCurrentPlayMedia
        mResumeMedia = null //用之即涩
        "resume media $resumeMedia".d()
        resumeMedia?.let {
            // With isResume, openMedia is given null instead of the media, along with the
            // progress.
            viewModel().openMedia(if (isResume) null else it, progress)
        }
    }

    private fun statServerPath() {
        val viewModel = viewModel()
        // Sends fixed source-type values with empty path and fsid entries, then clears them after
        // reporting.
        viewModel.statsRecorder?.addServerPathInfo("create_server_path", "")
        viewModel.statsRecorder?.addServerPathInfo("create_fsid", "")
        viewModel.statsRecorder?.addServerPathInfo("source_type", "DlinkVideoSource")
        viewModel.statsRecorder?.addServerPathInfo("from_type", "source_type_dlink")
        viewModel.statsRecorder?.reportServerPathInfo()
        viewModel.statsRecorder?.clearServerPathInfo()
    }

    override fun initView() {}

    open fun onBack() {
        finish()
    }

    override fun playPause() {
        viewModel().setPlayState(false)
    }

    override fun playResume() {
        viewModel().pausePlayback()
    }

    override fun seekForward(isForward: Boolean) {
        // With no progress value yet, seeking does nothing. Otherwise the step is 10 in the
        // progress value's own unit, e.g. 120 becomes 130 forward or 110 back.
        val currentForwardProgress = viewModel().getProgress().value?.progress ?: return
        val newForwardProgress: Long = if (isForward) {
            currentForwardProgress + 10
        } else {
            currentForwardProgress - 10
        }
        viewModel().seekTo(newForwardProgress)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes the progress, title and id readers see the new extras from here on.
        setIntent(intent)
        onNewIntentCalled = true
        val viewModel = viewModel()
        // The old video is stopped before its replacement is opened, and the stop time is recorded
        // for stats.
        viewModel.stopPlayer()
        viewModel.statsRecorder.addUpdateUrlInfo("change_source_vast_view_stop_time", System.currentTimeMillis().toString())
        intent?.let {
            val shareId = it.getStringExtra("key_youtube_video_id")
            if (shareId != null) {
                val title = it.getStringExtra("param_media_title") ?: ""
                val fsid = it.getLongExtra("param_media_fsid", 0)
                val statsMd5 = it.getStringExtra("param_media_stats_md5") ?: ""
                val videoPlayResolution = ResolutionHelper.toVideoPlayResolution(DeviceUtil.getResolution())
                // Unlike initPlayerView, this media is built without a duration extra.
                val media = Media(
                    type = 2,
                    title = title,
                    fsId = fsid,
                    md5 = statsMd5,
                    resolution =  videoPlayResolution,
                    youtubeVideoId = shareId,
                )
                // Drops any saved resume media so the new video is not replaced by the old one on
                // resume.
                mResumeMedia = null
                initPlayView(media)
                // The landscape fragment is reused across intents, so its title is refreshed by
                // hand.
                val titleFragment = FragmentUtils.findFragment(this, PRODUCT_WEB_DETAIL_HORIZONTAL_FRAGMENT)
                if (titleFragment != null && titleFragment is VideoPlayHorizontalFragment) {
                    titleFragment.refreshTitle(title)
                }
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        val viewModel = viewModel()
        // The view model is told the PiP state; on leaving PiP, the play record is reported as
        // well.
        viewModel.postDegrade(isInPictureInPictureMode)
        if (!isInPictureInPictureMode) { //退出画中画
            viewModel.reportPlayRecord()
        }
        // The PiP action receiver is active only while in picture-in-picture.
        pipController.setReceiverEnabled(isInPictureInPictureMode, this)
        // 关闭画中画，处理竖屏视频
        if (verticalPipModel && !isInPictureInPictureMode) {
            // Vertical PiP had marked the view as non-vertical, so leaving it restores the
            // portrait layout and runs the hide-landscape hook.
            verticalPipModel = false
            disPlayVerticalVideoFragment(false)
            onHideHorizental()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed. In portrait it goes to onBack. In landscape the fragment
            // can handle it first; otherwise the user is taken to portrait with the sensor
            // shielded.
            if (mCurrentIsVerticalView) {
                onBack()
            } else {
                val horizontalFragment = FragmentUtils.findFragment(this, PRODUCT_WEB_DETAIL_HORIZONTAL_FRAGMENT)
                if (horizontalFragment is VideoPlayHorizontalFragment) {
                    if (horizontalFragment.onBackKeyPressed()) {
                        return true
                    }
                }
                disPlayVerticalVideoFragment(true)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any configuration change stops playback before the layout is reconciled.
        viewModel().stopPlayback()
        // Reaching landscape while portrait is the active layout re-applies portrait, which
        // requests portrait orientation again; portrait while landscape is active re-applies
        // landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && mCurrentIsVerticalView) { //横屏
            disPlayVerticalVideoFragment(false)
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !mCurrentIsVerticalView) { //竖屏
             disPlayHorizontalVideoFragment(false)
        }
    }

    /**
     * Subclasses may supply their own portrait fragment; with null, a WebVideoPlayFragment is
     * built from the intent.
     */
    protected open fun getDerivedVerticalPlayFragment(): Fragment? = null

    override fun getLayoutId(): Int = com.valnetec.drive.R.layout.embedded_player_activity_video_product

    /**
     * Container id used when adding either player fragment; the base returns 0.
     */
    protected open fun getFragmentContainerId(): Int = 0

    override fun disPlayHorizontalVideoFragment(byUser: Boolean): Fragment {
        // With byUser, portrait sensor readings are ignored until the device reports landscape
        // again.
        mNeedShieldVerticalChange = byUser
        mCurrentIsVerticalView = false
        // Sensor landscape lets the screen flip between both landscape sides.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        var fragment =  FragmentUtils.findFragment(this, PRODUCT_WEB_DETAIL_HORIZONTAL_FRAGMENT)
        if (fragment == null) {
            // Created once and tagged; later calls only show it again and refresh its play view.
            fragment = VideoPlayHorizontalFragment.newInstance(
                title = intent.getStringExtra("param_media_title")
                    ?: intent.getStringExtra(Intent.EXTRA_TITLE),
                statsInfo = StatsInfo(getMD5ForStats())
            ).apply {
                disableShare()
            }
            FragmentUtils.addFragment(this, fragment,
                getFragmentContainerId(), PRODUCT_WEB_DETAIL_HORIZONTAL_FRAGMENT)
        } else {
            FragmentUtils.showFragment(this, fragment)
            if (fragment is VideoPlayHorizontalFragment) {
                fragment.displayPlayView()
                fragment.disableShare()
            }
        }
        // Both player fragments stay attached, and the inactive one is hidden, not removed.
        FragmentUtils.findFragment(this, PRODUCT_WEB_DETAIL_FRAGMENT)?.let {
            FragmentUtils.hideFragment(this, it)
        }
        onDisplayHorizontalMode()
        return fragment
    }

    protected open fun onDisplayHorizontalMode() {
    }

    protected open fun onHideHorizental() {

    }

    /**
     * Shows the portrait fragment in PiP form but marks the view as non-vertical, so
     * onPictureInPictureModeChanged knows to restore portrait on exit.
     */
    override fun disPlayVerticalPipVideoFragment() {
        verticalPipModel = true
        mNeedShieldVerticalChange = false
        mCurrentIsVerticalView = false
        onDisplayHorizontalMode()
        FragmentUtils.findFragment(this, PRODUCT_WEB_DETAIL_FRAGMENT)?.let {
            FragmentUtils.showFragment(this, it)
            if (it is WebVideoPlayFragment) {
                it.displayPlayView()
                it.disableShare()
                it.enterPipModel()
            }
        }
    }

    override fun disPlayVerticalVideoFragment(byUser: Boolean, onNewIntent: Boolean): Fragment {
        // With byUser, landscape sensor readings are ignored until the device reports portrait
        // again.
        mNeedShieldHorizontalChange = byUser
        mCurrentIsVerticalView = true
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        var fragment =  FragmentUtils.findFragment(this, PRODUCT_WEB_DETAIL_FRAGMENT)
        if (fragment == null) {
            var verticalPlayFragment = getDerivedVerticalPlayFragment()
            "dja verticalPlayFragment: $verticalPlayFragment".d()
            if (verticalPlayFragment == null) {
                // Built from the intent's video id and stats md5, using "" when either extra is
                // missing.
                verticalPlayFragment =  WebVideoPlayFragment.create(
                    youtubeVideoId = intent.getStringExtra("key_youtube_video_id") ?: "", mediaStatsMd5 = intent.getStringExtra("param_media_stats_md5") ?: "")
            }
            fragment = verticalPlayFragment
            FragmentUtils.addFragment(this, fragment,
            getFragmentContainerId(), PRODUCT_WEB_DETAIL_FRAGMENT)
            (fragment as? WebVideoPlayFragment)?.disableShare()
        } else {
            FragmentUtils.showFragment(this, fragment)
            if (fragment is WebVideoPlayFragment) {
                fragment.displayPlayView()
                fragment.disableShare()
            }
        }
        // onHideHorizental runs only when a landscape fragment exists and was hidden.
        FragmentUtils.findFragment(this, PRODUCT_WEB_DETAIL_HORIZONTAL_FRAGMENT)?.let {
            FragmentUtils.hideFragment(this, it)
            onHideHorizental()
        }
        onDisplayVerticalMode()
        return fragment
    }

    protected open fun onDisplayVerticalMode()  {

    }

    override fun showShareDialogFragment() {
        "展示分享弹窗".d()
    }

    protected fun changeVideoFragment(isVertical: Boolean) {
        // Sensor-driven switches happen only on a real change and never while in
        // picture-in-picture.
        if (mCurrentIsVerticalView != isVertical
            && !PictureInPictureHelper.isInPipMode(this@WebVideoPlayActivity)) {
            if (isVertical) {
                disPlayVerticalVideoFragment()
            } else {
                disPlayHorizontalVideoFragment()
            }
        }
    }

    protected fun initRewardAd() {
        // Each reward ad is refreshed first if it needs it, then shown, and only when its
        // presenter is available.
        if (AdManager.getYoutubeVideoSpeedUpRewardAd().getPresenter().isAvailable()) {
            if (AdManager.getYoutubeVideoSpeedUpRewardAd().needsRefresh()) {
                AdManager.getYoutubeVideoSpeedUpRewardAd().refresh()
            }
            AdManager.getYoutubeVideoSpeedUpRewardAd().getPresenter().show(this, null)
        }
        if (AdManager.getYoutubeVideoResolutionRewardAd().getPresenter().isAvailable()) {
            if (AdManager.getYoutubeVideoResolutionRewardAd().needsRefresh()) {
                AdManager.getYoutubeVideoResolutionRewardAd().refresh()
            }
            AdManager.getYoutubeVideoResolutionRewardAd().getPresenter().show(this)
        }
        /**
         * 重置为普通的速率
         */
        with(viewModel()) {
            setAutoPlay(false)
            ignoreFlag(false)
            setPlaybackStarted(false)
            setFirstResolutionSet(false)
            // The view model flags and resolution list are cleared together with the speed, so the
            // next video starts from defaults.
            playSpeed.value = VideoPlayerConstants.SpeedUpRate.NORMAL
            clearResolutions()
        }
    }

    open fun shareProduct(pid: String, skuId: String, isFromShareButton: Boolean, type: String?, category: String) {}

    internal fun isPlaying(): Boolean {
        // True only for State.PLAYING; a missing state counts as not playing.
        return viewModel().getPlayState().value?.state == State.PLAYING
    }

    /**
     * Enables or disables the auto-resume on ON_RESUME; it is off until a caller turns it on.
     */
    fun setAutoMaticResume(option: Boolean) {
        canAutoMaticResume = option
    }
}
