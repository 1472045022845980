/*
 * Hosts a video player screen that swaps between a portrait fragment and a landscape fragment,
 * with both sharing one VideoPlayerViewModel. onCreate reads the launch extras, builds a Media and
 * starts it once the view model reports the player ready, and only then attaches the play-state
 * and lifecycle observers. Device tilt flows from an OrientationEventListener into rotationValue,
 * whose observer picks a fragment unless a user-requested switch is being shielded. Lifecycle
 * events pause playback and remember what to resume. onNewIntent swaps the source,
 * picture-in-picture changes toggle player visibility and PiP buttons, and resolution choices
 * rebuild the play URL and replay.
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
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.v
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.widget.applyStatusBarStyleWithCallback
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.dialog.CustomDialog
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.embedded.player.banner.ResolutionHelper
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.PlayerStateSets
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.media.Media
import com.cyviren.compass.embedded.player.model.ResolutionData
import com.cyviren.compass.embedded.player.model.VideoMedia
import com.cyviren.compass.embedded.player.stats.StatsInfo
import com.cyviren.compass.embedded.player.ui.video.pip.PipController
import com.cyviren.compass.embedded.player.viewmodel.VideoPlayerViewModel
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.transfer.P2pQualityHelper
import com.cyviren.compass.ui.preview.video.helper.PictureInPictureHelper
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.util.toVideoPlayType
import com.cyviren.compass.viewmodel.AppViewModelFactory

/**
 * The overrides handle fragment swaps, PiP entry and exit, and playback commands, all routed
 * through the shared view model; subclasses customise the screen through the open hooks and
 * properties.
 */
@Tag("HybridVideoPlayActivity")
internal open class HybridVideoPlayActivity : BaseActivity(), IVideoPlayController,
    PipController.PipActionCallback {

    companion object {
        /**
         * Both fragments are looked up by these tags on every swap, so each is added once and
         * later shown or hidden rather than re-created.
         */
        const val PRODUCT_DETAIL_FRAGMENT = "product_detail_fragment"
        const val PRODUCT_DETAIL_HORIZONTAL_FRAGMENT = "product_detail_horizontal_fragment"
    }

    /**
     * Kept so displayNotWifiAlertDialog can skip building another dialog while this one is
     * showing.
     */
    private var failedDialog: Dialog? = null
    /**
     * Stays false unless setAutoMaticResume(true) is called; while false, ON_RESUME never restarts
     * playback.
     */
    private var canAutoMaticResume: Boolean = false
    private var title: String = ""
    /**
     * Last media handed to the player or reported by playStateObserver; startPlayInner falls back
     * to it when nothing was saved on pause.
     */
    private var mCurrentPlayMedia: Media? = null
    /**
     * These source fields come from the intent extras and are combined by onResolutionUpdate into
     * a new play URL, so onNewIntent refreshes all of them together.
     */
    var fsId: Long = 0
    private var md5: String = ""
    private var uk: Long = 0
    private var shareId: Long = 0
    private var serverPath: String = ""
    /**
     * Set when the portrait fragment enters PiP; onPictureInPictureModeChanged uses it to restore
     * portrait mode on exit.
     */
    private var verticalPipModel: Boolean = false
    /**
     * Shield flags: after a user-requested switch, sensor-driven switches back are ignored until
     * the device is turned into the requested orientation band, which clears the flag in the
     * rotationValue observer.
     */
    private var mNeedShieldVerticalChange: Boolean = false
    private var mNeedShieldHorizontalChange: Boolean = false
    /**
     * Set on pause or stop only when the player was in an active state; consumed by startPlayInner
     * and cleared by onNewIntent.
     */
    private var mResumeMedia: Media? = null //需要恢复播放的视频
    /**
     * Every assignment, including those in the display methods, is forwarded to the view model's
     * setFullScreen with the same value.
     */
    var mCurrentIsVerticalView: Boolean = true //默认竖屏
        set(value) {
            field = value
            videoPlayerViewModel().setFullScreen(value)
        }

    protected var isSeries: Boolean = false
    /**
     * Returns 0 here; both display methods add their fragment into this container id.
     */
    protected open val fragmentContainerId: Int
        get() = 0
    /**
     * When false, the orientation listener keeps running but stops posting rotations, so
     * sensor-driven swaps stop.
     */
    protected var usedOrientationEventListener: Boolean = true
    var isWatchlater = false

    fun setAutoMaticResume(can: Boolean) {
        canAutoMaticResume = can
    }

    // Resolves the player view model; the application must be a BaseApplication
    private fun videoPlayerViewModel(): VideoPlayerViewModel {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        // ViewModelProvider keyed to this activity returns the same instance on every call, so the
        // many calls in this class all share one player state.
        return ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
            .get(VideoPlayerViewModel::class.java)
    }

    private fun getShareResourceVideoUrl(
        serverPath: String, uk: Long, shareId: Long, fsId: Long, playType: String
    ): String {
        // The ids are passed as decimal strings, with two positions left empty; playType is
        // derived from the chosen resolution height.
        return P2pQualityHelper.getFeedVideoPlayPath(
            serverPath, "$uk", "$shareId", "", "", "$fsId", playType
        )
    }

    private fun initPlayView(video: VideoMedia? = null, media: Media? = null) {
        // Returns without doing anything once the fragment manager is destroyed, so calls arriving
        // after teardown don't reach the view model.
        val viewModel =
            takeUnless { supportFragmentManager.isDestroyed }?.videoPlayerViewModel() ?: return

        viewModel.statsRecorder?.addClientTime("activity_create_time", System.currentTimeMillis())

        // initPlayer reports readiness through the callback; on failure nothing is observed, no
        // media is played and onInitPlayView is not called.
        viewModel.initPlayer(this) {
            if (!it) {
                e("init player failed")
                return@initPlayer
            }
            d("init player success")
            // Observers are attached only after a successful init. LiveData ignores re-adding the
            // same observer for the same owner, so the repeat call from onNewIntent adds nothing.
            viewModel.playStateLiveData.observe(this, playStateObserver)
            val titleContainer = findViewById<ConstraintLayout>(R.id.title_bar_root)
            titleContainer.gone()
            // A LifecycleEventObserver added while the activity is already resumed receives
            // catch-up events up to ON_RESUME at once, so the resume logic below can run right
            // after init.
            lifecycle.addObserver(lifeCycleObserver)
            video?.let {
                viewModel.postVideoMedia(it)
            }
            media?.let {
                mCurrentPlayMedia = it
                // The start position is the KEY_PROGRESS extra of the activity intent, 0 when
                // absent; the stats lines after it report, then reset, the URL info gathered so
                // far.
                viewModel.playWithPosition(it, progress)
                viewModel.statsRecorder?.addUpdateUrlInfo(
                    "start_vast_view_time", System.currentTimeMillis().toString()
                )
                viewModel.statsRecorder?.reportUpdateUrlInfo()
                viewModel.statsRecorder?.clearUpdateUrlInfo()
            }
            // Orientation tracking is registered only when isDeviceBlacklisted() returns true;
            // otherwise the mode changes only through the explicit display calls.
            if (viewModel.isDeviceBlacklisted()) {
                registerOrientationChanged()
            } else {
                d("disable horizontal screen")
            }
            onInitPlayView()
        }
    }

    private fun initPlayerView() {
        // Without a product_detail_url extra nothing is read or played, and the source fields keep
        // their defaults.
        val url = intent.getStringExtra("product_detail_url") ?: return
        title = intent.getStringExtra("param_media_title") ?: ""
        fsId = intent.getLongExtra("param_media_fsid", 0)
        md5 = intent.getStringExtra("param_media_stats_md5").orEmpty()
        uk = intent.getLongExtra("param_media_uk", 0)
        shareId = intent.getLongExtra("param_media_shareId", 0)
        serverPath = intent.getStringExtra("param_media_path").orEmpty()
        val viewModel = videoPlayerViewModel()
        viewModel.statsRecorder?.addUpdateUrlInfo("fsid", fsId.toString())
        // Only media is passed, so the postVideoMedia step in initPlayView is skipped.
        initPlayView(
            media = Media(
                type = 2, path = url, title = title, fsId = fsId, md5 = md5
            )
        )
        statServerPath()
    }

    private fun onResolutionUpdate(resolution: ResolutionData) {
        // A selection whose data is not a VideoPlayResolution falls back to height 360; for
        // example, null data puts 360L.toVideoPlayType() into the URL.
        val selectedResolution = resolution.data as? VideoPlayerConstants.VideoPlayResolution
        val linkResolution = if (selectedResolution != null) {
            ResolutionHelper.getResolutionHeight(selectedResolution)
        } else 360L
        val videoUrl = getShareResourceVideoUrl(
            serverPath, uk, shareId, fsId, linkResolution.toVideoPlayType()
        )
        d("onResolutionUpdate videoUrl=$videoUrl", "dev")
        // Replays with a fresh Media built from the stored fields, so a resolution change after
        // onNewIntent uses the new source ids.
        videoPlayerViewModel()
            .playMedia(
                Media(
                    type = 2, path = videoUrl, title = title, fsId = fsId, md5 = md5
                )
            )
    }

    /**
     * Called after each successful initPlayView, once any media has been started.
     */
    protected open fun onInitPlayView() {}

    private fun registerOrientationChanged() {
        // The listener is enabled only if the sensor is usable and the system auto-rotate setting
        // reads 1; the setting is read once here, so toggling it later has no effect until this
        // runs again.
        if (mOrientationEventListener.canDetectOrientation() && (Settings.System.getInt(
                contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0
            ) == 1)
        ) {
            mOrientationEventListener.enable()
        }
    }

    private fun statServerPath() {
        // Records fixed source info with an empty path and fsid, reports it, then clears the
        // buffer so the next report starts empty.
        videoPlayerViewModel()
            .run {
                statsRecorder?.addServerPathInfo("create_server_path", "")
                statsRecorder?.addServerPathInfo("create_fsid", "")
                statsRecorder?.addServerPathInfo("source_type", "DlinkVideoSource")
                statsRecorder?.addServerPathInfo("from_type", "source_type_dlink")
                statsRecorder?.reportServerPathInfo()
                statsRecorder?.clearServerPathInfo()
            }
    }

    /**
     * Read from the intent on each access; dataSize and dataTime return empty strings unless
     * overridden.
     */
    open val dataTitle: String
        get() = intent.getStringExtra("param_media_title").orEmpty()

    open val dataSize: String
        get() {
            return ""
        }

    open val dataTime: String
        get() {
            return ""
        }

    /**
     * Fed into StatsInfo for the landscape fragment; null unless overridden.
     */
    protected open fun getMD5ForStats(): String? = null

    /**
     * 修改视频播放的Fragment
     */
    protected fun changeVideoFragment(isVertical: Boolean) {
        // No-op when already in the requested mode or while in PiP, so repeated sensor ticks in
        // the same band don't reshow fragments. Example: rotation 90 while vertical calls
        // disPlayHorizontalVideoFragment, and a second 90 returns here.
        if (mCurrentIsVerticalView == isVertical || PictureInPictureHelper.isInPipMode(this)) {
            return
        }
        if (isVertical) {
            disPlayVerticalVideoFragment()
        } else {
            disPlayHorizontalVideoFragment()
        }
    }

    protected open fun onDisplayHorizontalMode() {

    }

    protected open fun onDisplayVerticalMode() {

    }

    protected open fun onHideHorizental() {

    }

    /**
     * Shows the portrait fragment in its PiP layout while marking the mode as not vertical and
     * clearing the portrait shield; verticalPipModel tells the PiP exit handler to reapply
     * portrait mode.
     */
    override fun disPlayVerticalPipVideoFragment() {
        verticalPipModel = true
        mNeedShieldVerticalChange = false
        mCurrentIsVerticalView = false
        onDisplayHorizontalMode()
        val optVerticalFragment = FragmentUtils.findFragment(
            this, PRODUCT_DETAIL_FRAGMENT
        )
        if (optVerticalFragment != null) {
            FragmentUtils.showFragment(this, optVerticalFragment)
            if (optVerticalFragment is HybridVideoPlayFragment) {
                optVerticalFragment.displayPlayView()
                optVerticalFragment.disableShare()
                optVerticalFragment.enterPipModel()
            }
        }
    }

    override fun disPlayVerticalVideoFragment(
        byUser: Boolean, onNewIntent: Boolean
    ): Fragment {
        // When byUser is true, sensor-driven landscape switches are shielded until the device
        // reaches the portrait band.
        mNeedShieldHorizontalChange = byUser
        mCurrentIsVerticalView = true
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        var optVerticalFragment = FragmentUtils.findFragment(
            this, PRODUCT_DETAIL_FRAGMENT
        )
        if (optVerticalFragment == null) {
            // A subclass may supply its own portrait fragment; otherwise a HybridVideoPlayFragment
            // is built from the intent's URL and md5 extras, using empty strings when they are
            // absent.
            val verticalPlayFragment = derivedVerticalPlayFragment
            d("dja verticalPlayFragment: $verticalPlayFragment")
            optVerticalFragment = verticalPlayFragment
                ?: HybridVideoPlayFragment.newInstance(
                    intent.getStringExtra("product_detail_url") ?: "",
                    mediaStatsMd5 = intent.getStringExtra("param_media_stats_md5") ?: ""
                )
            FragmentUtils.addFragmentWithTag(
                this,
                optVerticalFragment, fragmentContainerId, PRODUCT_DETAIL_FRAGMENT
            )
            (optVerticalFragment as? HybridVideoPlayFragment)?.disableShare()
        } else {
            FragmentUtils.showFragment(this, optVerticalFragment)
            if (optVerticalFragment is HybridVideoPlayFragment) {
                optVerticalFragment.displayPlayView()
                optVerticalFragment.disableShare()
            }
        }

        // The landscape fragment is hidden, not removed, so it can be reshown with its state;
        // onHideHorizental runs only when that fragment exists.
        FragmentUtils.findFragment(this, PRODUCT_DETAIL_HORIZONTAL_FRAGMENT)?.let {
            FragmentUtils.hideFragment(this, it)
            onHideHorizental()
        }

        onDisplayVerticalMode()
        return optVerticalFragment
    }

    override fun disPlayHorizontalVideoFragment(byUser: Boolean): Fragment {
        // Mirrors the portrait path: when byUser is true, sensor-driven portrait switches are
        // shielded until the landscape band is reached, and SENSOR_LANDSCAPE allows either
        // landscape direction.
        mNeedShieldVerticalChange = byUser
        mCurrentIsVerticalView = false
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        var optHorizontalFragment = FragmentUtils.findFragment(
            this, PRODUCT_DETAIL_HORIZONTAL_FRAGMENT
        )
        if (optHorizontalFragment == null) {
            // The title comes from the launch intent; onNewIntent later updates it through
            // refreshTitle.
            optHorizontalFragment = VideoPlayHorizontalFragment.newInstance(
                null, intent.getStringExtra("param_media_title") ?: "", StatsInfo(getMD5ForStats()), isSeries
            ).apply {
                disableShare()
            }
            FragmentUtils.addFragmentWithTag(
                this,
                optHorizontalFragment, fragmentContainerId, PRODUCT_DETAIL_HORIZONTAL_FRAGMENT
            )
        } else {
            FragmentUtils.showFragment(this, optHorizontalFragment)
            if (optHorizontalFragment is VideoPlayHorizontalFragment) {
                optHorizontalFragment.displayPlayView()
                optHorizontalFragment.disableShare()
            }
        }
        FragmentUtils.findFragment(this, PRODUCT_DETAIL_FRAGMENT)?.let {
            FragmentUtils.hideFragment(this, it)
        }

        // 展示信息
        onDisplayHorizontalMode()
        return optHorizontalFragment
    }

    override fun displayNotWifiAlertDialog() {
        // Returns early while a previous dialog is still showing.
        if (failedDialog != null && failedDialog?.isShowing == true) return
        failedDialog =
            CustomDialog.Builder(this).apply {
                setCancelable(false)
                setCanceledOnTouchOutside(true)
                setTitle(R.string.video_fullscreen_play_not_wifi_alert_title)
                setMessage(R.string.video_fullscreen_play_not_wifi_alert_desc)
                setPositiveText(R.string.video_fullscreen_play_not_wifi_alert_keep)
                setNegativeText(R.string.video_fullscreen_play_not_wifi_alert_stop)
                // The positive choice unpauses and resets the play state; the negative button gets
                // no handler here.
                setOnPositiveClick {
                    videoPlayerViewModel().run {
                        setPlayerPaused(false)
                        resetPlayState()
                    }
                }
            }.build()
    }

    internal fun isPlaying(): Boolean {
        // True only for PLAYING; a null value or any other state gives false.
        return videoPlayerViewModel().playStateLiveData.value?.state == State.PLAYING
    }

    protected open fun fullScreenMode(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is set before super.onCreate; afterwards the title bar is padded by the status
        // bar height dimension so its content sits below the status bar.
        if (fullScreenMode()) window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        super.onCreate(savedInstanceState)
        if (fullScreenMode()) {
            window.applyStatusBarStyleWithCallback(true) {
                val titleContainer = findViewById<ConstraintLayout>(R.id.title_bar_root)
                titleContainer.setPadding(
                    0, resources.getDimensionPixelSize(R.dimen.embedded_player_status_bar_height), 0, 0
                )
            }
        }
        findViewById<ImageView>(R.id.title_bar_back_img).setOnClickListener {
            finish()
        }
        // Rotations arrive in degrees: 0..15 or 345 and above count as portrait, while 75..105 and
        // 255..285 count as landscape. Anything between, and the -1 reported when orientation is
        // unknown, is ignored. Example: 350 clears the horizontal shield and, if portrait is not
        // shielded, switches to portrait and shows controls; 40 does nothing.
        rotationValue.observe(this) {
            if (it == null) {
                return@observe
            }
            v(
                "rotation $it horizontal $mNeedShieldHorizontalChange ver:$mNeedShieldVerticalChange"
            )
            if (it in 0..15 || it >= 345) {
                mNeedShieldHorizontalChange = false
                if (!mNeedShieldVerticalChange) {
                    // 竖向
                    changeVideoFragment(true)
                    videoPlayerViewModel().setControlsVisible(true)
                }
            } else if (it in 255..285 || it in 75..105) {
                // Entering a landscape band lifts the portrait shield, so a later portrait tilt
                // works again.
                mNeedShieldVerticalChange = false
                // 横向
                if (!mNeedShieldHorizontalChange) {
                    changeVideoFragment(false)
                    videoPlayerViewModel().setControlsVisible(false)
                }
            } else {
                d("do not handle $it")
            }
        }
        // Playback setup starts here, after the rotation observer exists but before the view model
        // is told the activity was created.
        initPlayerView()
        verticalPipModel = false
        videoPlayerViewModel()
            .onActivityCreated()
        videoPlayerViewModel()
            .selectedResolutionLiveData.observe(this) {
                if (it == null) return@observe
                onResolutionUpdate(it)
            }
    }

    /**
     * For each reward ad, a cached ad is dropped and a new one loaded, but only when its loader
     * can load; the view model's reward flags and speed are reset in every case.
     */
    protected fun initRewardAd() {
        if (AdManager.playerRewardAd.loader.canLoad()) {
            if (AdManager.playerRewardAd.hasCache()) {
                AdManager.playerRewardAd.clearCache()
            }
            AdManager.playerRewardAd.loader.load(this, null)
        }
        if (AdManager.playerRewardVideoAd.loader.canLoad()) {
            if (AdManager.playerRewardVideoAd.hasCache()) {
                AdManager.playerRewardVideoAd.clearCache()
            }
            AdManager.playerRewardVideoAd.loader.load(this, null)
        }
        videoPlayerViewModel().run {
            setRewardUnlocked(false)
            setRewardVideoUnlocked(false)
            setRewardShowing(false)
            setRewardVideoShowing(false)
            speedUpRateLiveData.value = VideoPlayerConstants.SpeedUpRate.NORMAL
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // When the new configuration disagrees with the current mode, the current mode is
        // reapplied with byUser false, which requests its orientation again without setting a
        // shield.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && mCurrentIsVerticalView) {
            disPlayVerticalVideoFragment(false)
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !mCurrentIsVerticalView) {
            disPlayHorizontalVideoFragment(false)
        }
    }

    /**
     * Null keeps the default HybridVideoPlayFragment.
     */
    protected open val derivedVerticalPlayFragment: Fragment?
        get() = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // After super, results go only to the portrait fragment, not the landscape one.
        super.onActivityResult(requestCode, resultCode, data)
        (FragmentUtils.findFragment(
            this, PRODUCT_DETAIL_FRAGMENT
        ))?.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutId(): Int {
        return R.layout.embedded_player_activity_video_product
    }

    open fun shareProduct(
        pid: String,
        skuId: String,
        isFromShareButton: Boolean,
        type: String?,
        category: String
    ) {
    }

    override fun initView() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the observers added in initPlayView and disables the listener; the removals have
        // no effect if init never succeeded.
        lifecycle.removeObserver(lifeCycleObserver)
        videoPlayerViewModel().run {
            playStateLiveData.removeObserver(playStateObserver)
        }
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.disable()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed. In portrait the fragment handles it first, or else onBack runs
        // (finish by default). In landscape the fragment handles it first, or else the screen
        // returns to portrait with byUser true, so the sensor doesn't flip it back while the
        // device is still sideways.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentIsVerticalView) {
                val fragment = FragmentUtils.findFragment(this, PRODUCT_DETAIL_FRAGMENT)
                if (fragment is BaseFragment && fragment.onBackKeyPressed()) {
                    return true
                }
                onBack()
            } else {
                val fragment = FragmentUtils.findFragment(this, PRODUCT_DETAIL_HORIZONTAL_FRAGMENT)
                if (fragment is VideoPlayHorizontalFragment && fragment.onBackKeyPressed()) {
                    return true
                }
                disPlayVerticalVideoFragment(byUser = true)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private var onNewIntentCalled = false
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Makes the next ON_RESUME skip its restart, since initPlayView below already plays the
        // new media.
        onNewIntentCalled = true
        // The old source is reported and stopped before the new extras are checked, so an intent
        // without a URL still stops playback.
        videoPlayerViewModel().apply {
            reportPlayRecord()
            stopPlayback()
            statsRecorder.addUpdateUrlInfo("change_source_vast_view_stop_time", System.currentTimeMillis().toString())
        }
        val url = intent?.getStringExtra("product_detail_url") ?: return
        title = intent.getStringExtra("param_media_title") ?: ""
        fsId = intent.getLongExtra("param_media_fsid", 0)
        md5 = intent.getStringExtra("param_media_stats_md5").orEmpty()
        uk = intent.getLongExtra("param_media_uk", 0)
        shareId = intent.getLongExtra("param_media_shareId", 0)
        serverPath = intent.getStringExtra("param_media_path").orEmpty()
        val media = Media(
            type = 2, path = url, title = title, fsId = fsId, md5 = md5
        )
        // Drops media saved on an earlier pause, so a later resume can't restart the old source.
        mResumeMedia = null
        // Starts the new media; the landscape fragment, if present, then receives the new title.
        initPlayView(media = media)

        (FragmentUtils.findFragment(
            this, PRODUCT_DETAIL_HORIZONTAL_FRAGMENT
        )).takeIf { it is VideoPlayHorizontalFragment }?.run {
            (this as VideoPlayHorizontalFragment).refreshTitle(title)
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        // Player visibility follows the PiP state, leaving PiP sends a play record, and the PiP
        // action receiver is enabled only while in PiP.
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        videoPlayerViewModel()
            .run {
                setPlayerVisible(isInPictureInPictureMode)
                if (!isInPictureInPictureMode) {
                    //退出PIP，需要发送播放记录
                    sendPlayRecord()
                }
            }

        pipController.setReceiverEnabled(isInPictureInPictureMode, this)
        // Only PiP entered from the portrait fragment is unwound here: portrait mode is reapplied
        // and the landscape hide hook runs.
        if (verticalPipModel && !isInPictureInPictureMode) {
            verticalPipModel = false
            disPlayVerticalVideoFragment(false)
            onHideHorizental()
        }
    }

    override fun showShareDialogFragment() {
        d("展示分享弹窗")
    }

    private val progress: Long
        get() {
            // Read from the activity's intent on each access; 0 when the extra is absent.
            return intent.getLongExtra("KEY_PROGRESS", 0)
        }

    open fun onBack() {
        finish()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    /**
     * Keeps mCurrentPlayMedia in step with what the player reports, and rebuilds the PiP action
     * with the pause icon while playing and the play icon in every other state.
     */
    private val playStateObserver = Observer<PlayStateInfo> {
        if (it?.media != null && it.media != mCurrentPlayMedia) {
            d("updateCurrentPlayMedia ${it?.media}")
            mCurrentPlayMedia = it.media
        }
        if (it.state == State.PLAYING) {
            videoPlayerViewModel()
                .run {
                    it.playerDuration?.let {
                        setStartTime(it)
                    }
                    it.playerRate?.let {
                        setEndTime(it.toLong())
                    }
                }
            val pauseIcon = R.drawable.video_pip_pause
            pipController.buildActionParams(
                pauseIcon, "", 2, 2
            )
        } else {
            val playIcon = R.drawable.video_pip_play
            pipController.buildActionParams(
                playIcon, "", 1, 1
            )
        }
    }

    /**
     * Created lazily on first use by registerOrientationChanged or onDestroy. postValue moves
     * sensor callbacks onto the main thread, and when several values arrive quickly only the
     * latest is delivered.
     */
    private val mOrientationEventListener: OrientationEventListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(rotation: Int) {
                v("${hashCode()} rot $rotation")
                if (usedOrientationEventListener) {
                    rotationValue.postValue(rotation)
                }
            }
        }
    }
    private val rotationValue = MutableLiveData<Int>()

    fun startPlayInner(isResume: Boolean = true, progress: Long? = null) {
        // Media saved on pause takes priority over the current media and is cleared so it is used
        // once; with isResume true, null is passed instead of the media, and nothing happens when
        // both are null.
        val resumeMedia = mResumeMedia ?: mCurrentPlayMedia
        mResumeMedia = null
        d("resume media $resumeMedia")
        if (resumeMedia != null) {
            videoPlayerViewModel().run {
                playWithPosition(if (isResume) null else resumeMedia, progress)
            }
        }
    }

    //监听生命周期变化
    private val lifeCycleObserver = LifecycleEventObserver { _, state ->
        d("current state $state")
        val vm = videoPlayerViewModel()
        when (state) {
            // ON_PAUSE is ignored in PiP so the small window keeps playing, but ON_STOP always
            // pauses. Media is saved for resume only when the state is in activeStates; otherwise
            // mResumeMedia keeps its previous value.
            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> {
                if (state == Lifecycle.Event.ON_PAUSE && PictureInPictureHelper.isInPipMode(this)) {
                    return@LifecycleEventObserver
                }
                val playState = vm.playStateLiveData.value
                if (playState?.state in PlayerStateSets.INSTANCE.activeStates) {
                    mResumeMedia = playState?.media ?: mCurrentPlayMedia
                }
                d("needResumeVideo $mResumeMedia")
                vm.pausePlayback()
            }

            Lifecycle.Event.ON_RESUME -> {
                // Skipped once after onNewIntent, since that path already started the new media;
                // the flag is cleared here.
                if (onNewIntentCalled) {
                    onNewIntentCalled = false
                    return@LifecycleEventObserver
                }
                // Playback restarts only when auto-resume is allowed, the view model isn't
                // fullscreen-locked and the activity isn't in PiP; the current mode's fragment is
                // reshown in every case.
                if (canAutoMaticResume && !vm.isFullscreenLocked) {
                    if (!PictureInPictureHelper.isInPipMode(this)) {
                        startPlayInner(isResume = true, progress = progress)
                    }
                }
                if (mCurrentIsVerticalView) {
                    // 竖向
                    disPlayVerticalVideoFragment()
                } else {
                    disPlayHorizontalVideoFragment()
                }
            }

            Lifecycle.Event.ON_DESTROY -> {
            }

            else -> {
                d("do not handle life state $state")
            }
        }
    }

    /**
     * Built lazily; it supplies the PiP action buttons and the receiver toggle.
     */
    internal val pipController: PipController by lazy {
        PipController(this)
    }

    override fun playPause() {
        videoPlayerViewModel()
            .pausePlayback()
    }

    override fun playResume() {
        videoPlayerViewModel()
            .resumePlayback()
    }

    override fun seekForward(isForward: Boolean) {
        videoPlayerViewModel().playProgress.value?.run {
            val pos = if (isForward) {
                this.duration + 10
            } else {
                this.duration - 10
            }
            videoPlayerViewModel().seekTo(pos)
        }
    }
}
