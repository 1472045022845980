/*
 * Hosts video playback from an intent URL, switching between a portrait detail fragment, a
 * landscape fragment and a picture-in-picture window. Every player action goes through the
 * activity-scoped PlayerViewModel, which ViewModelProvider returns as the same instance on each
 * lookup. The flow starts when onCreate reads the intent and starts the player; its success
 * callback then starts playback and registers the state and lifecycle observers. Device rotation
 * runs from the sensor listener into rotationValue and then to changeVideoFragment, which calls
 * the two disPlay methods. Those methods share the view flag and the two shield flags, so an
 * explicit user switch is not undone straight away by the sensor.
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
import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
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
import com.jaldevel.drive.embedded.player.model.VideoMedia
import com.jaldevel.drive.embedded.player.model.VideoResolution
import com.jaldevel.drive.embedded.player.playback.PlayTypeResolver
import com.jaldevel.drive.embedded.player.stats.StatsInfo
import com.jaldevel.drive.embedded.player.ui.video.pip.PipController
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel
import com.jaldevel.drive.preview.video.VideoPlayerConstants
import com.jaldevel.drive.transfer.helper.VideoPathBuilder
import com.jaldevel.drive.ui.preview.video.helper.PreviewVideoHelper
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.util.FeatureSwitch
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.v
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.widget.ViewVisibilityUtils
import com.torsavio.united.widget.WindowStyleUtils
import com.torsavio.united.widget.dialog.CustomDialog

@Tag("HybridVideoPlayActivity")
open class HybridVideoPlayActivity : BaseActivity(), IVideoPlayController, PipController.PipActionCallback {

    /**
     * Tracks which player layout is shown, which is not always the screen orientation: the PIP
     * path sets it false while the portrait fragment is on screen. Every assignment, including one
     * that repeats the current value, is pushed to the view model.
     */
    var mCurrentIsVerticalView = true
        set(value) {
            field = value
            // 同步垂直播放状态到VM
            ViewModelProvider(this, ViewModelFactories.getFactory(baseApplication()))
                .get(PlayerViewModel::class.java)
                .updateVerticalState(value)
        }
    /**
     * Media saved on pause or stop so it can be replayed on resume. startPlayInner reads it once
     * and then clears it, and onNewIntent clears it so an earlier item is not restored.
     */
    private var mResumeMedia: Media? = null
    /**
     * Subclasses can set this false to drop sensor readings at the source. The listener still
     * runs, but no rotation reaches rotationValue.
     */
    protected var usedOrientationEventListener = true
    /**
     * The media last started or last reported by the play-state observer. startPlayInner falls
     * back to it when no resume media was saved.
     */
    internal var mCurrentPlayMedia: Media? = null

    internal val pipController by lazy {
        PipController(this)
    }

    /**
     * Hands rotation readings from the sensor callback to the main-thread observer set up in
     * onCreate. postValue is used because the listener callback may not run on the main thread.
     */
    private val rotationValue = MutableLiveData<Int>()

    /**
     * Built lazily, so it exists only when it is first used. registerOrientationChanged enables
     * it, and onDestroy disables it.
     */
    private val mOrientationEventListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(rotation: Int) {
                v("${hashCode()} rot $rotation")
                if (usedOrientationEventListener) {
                    rotationValue.postValue(rotation)
                }
            }
        }
    }

    protected var isSeries: Boolean = false

    open fun getDataSize(): String {
        return ""
    }

    open fun getDataTime(): String {
        return ""
    }

    open fun getDataTitle(): String {
        return intent.getStringExtra("param_media_title") ?: ""
    }

    open fun shareProduct(
        pid: String,
        skuId: String,
        isFromShareButton: Boolean,
        type: String?,
        category: String
    ) {
    }

    /**
     * Start position for playback, read from the current intent on every access. It is 0 when the
     * extra is missing.
     */
    internal val progress: Long
        get() = intent.getLongExtra("KEY_PROGRESS", 0)

    /**
     * Added only after the player starts successfully, so a failed or skipped init never pauses or
     * resumes anything. If it is added while the activity is already resumed, AndroidX brings it
     * up to the current state, so it also receives ON_RESUME.
     */
    internal val lifeCycleObserver = object : LifecycleEventObserver {
        override fun onStateChanged(
            source: LifecycleOwner,
            event: Lifecycle.Event
        ) {
            d("current state $event")
            val vm = ViewModelProvider(
                this@HybridVideoPlayActivity,
                ViewModelFactories.getFactory(baseApplication())
            ).get(PlayerViewModel::class.java)

            when (event) {
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> {
                    // When playback is set to be skipped, pause does nothing. A stop still pauses.
                    if (event == Lifecycle.Event.ON_PAUSE && PreviewVideoHelper
                            .shouldSkipPlayback(this@HybridVideoPlayActivity)
                    ) {
                        return
                    }
                    val stateInfo = vm.playStateLiveData().value
                    // Media is saved only when the current state is one of the resumable states.
                    // Otherwise mResumeMedia keeps its earlier value, which may be null.
                    if (PlayStateConstants.resumableStates().contains(stateInfo?.state)) {
                        mResumeMedia = stateInfo?.media ?: mCurrentPlayMedia
                    }
                    d("needResumeVideo $mResumeMedia")
                    vm.pause()
                }
                Lifecycle.Event.ON_RESUME -> {
                    // onNewIntent has already started the new media, so this first resume after it
                    // is consumed. Returning here also skips the fragment redisplay below.
                    if (onNewIntentCalled) {
                        onNewIntentCalled = false
                        return
                    }
                    if (canAutoMaticResume && !vm.isResumeBlocked() &&
                        !PreviewVideoHelper.shouldSkipPlayback(this@HybridVideoPlayActivity)
                    ) {
                        // isResume keeps its default of true, so the view model gets no new media,
                        // only the intent's progress.
                        startPlayInner(progress = progress)
                    }
                    // Redisplays the layout that was active before the pause. byUser is false, so
                    // both shield flags are cleared.
                    if (mCurrentIsVerticalView) {
                        disPlayVerticalVideoFragment()
                    } else {
                        disPlayHorizontalVideoFragment()
                    }
                }
                Lifecycle.Event.ON_DESTROY -> {

                }
                else -> {
                    d("do not handle life state " + event)
                }
            }
        }
    }

    // 播放状态监听，根据播放状态更新PIP窗口内的播放控制按钮
    internal val playStateObserver = Observer<PlayStateInfo> { playStateInfo ->
        if (playStateInfo?.media != null && playStateInfo.media != mCurrentPlayMedia) {
            d("updateCurrentPlayMedia ${playStateInfo.media}")
            mCurrentPlayMedia = playStateInfo.media
        }
        // Duration and rate are copied into the view model only while playing. The PIP action is
        // set to the pause label while playing and to the play label in every other state.
        if (playStateInfo.state == State.PLAYING) {
            val vm = ViewModelProvider(
                this,
                ViewModelFactories.getFactory(baseApplication())
            ).get(PlayerViewModel::class.java)
            playStateInfo.playerDuration?.let { vm.setDuration(it) }
            playStateInfo.playerRate?.let { vm.setPlayerRate(it) }
            pipController.updatePictureInPictureParams(
                R.string.video_play_pause,
                "",
                2,
                2
            )
        } else {
            pipController.updatePictureInPictureParams(
                R.string.video_play,
                "",
                1,
                1
            )
        }
    }

    companion object {
        // product detail fragment tag
        const val PRODUCT_DETAIL_FRAGMENT = "product_detail_fragment" // 详情界面 Tag
        // product detail horizontal fragment tag
        const val PRODUCT_DETAIL_HORIZONTAL_FRAGMENT = "product_detail_horizontal_fragment" // 详情界面 Tag
    }

    private var verticalPipModel = false

    /**
     * when onNewIntent call ,onResume will call later maybe
     * and cause media conflict
     * ignore once when onNewIntent is True
     */
    private var onNewIntentCalled = false
    /**
     * Set when the user forces the portrait layout, so a landscape sensor reading does not switch
     * back. It is cleared once the device reaches the portrait range.
     */
    private var mNeedShieldHorizontalChange = false
    /**
     * The mirror of the flag above: it blocks sensor-driven portrait switches after a user-forced
     * landscape layout. It is cleared once the device reaches either landscape range.
     */
    private var mNeedShieldVerticalChange = false
    /**
     * Resume playback on ON_RESUME only when this is true. It starts false and is set only through
     * setAutoMaticResume.
     */
    private var canAutoMaticResume: Boolean = false
    private var failedDialog: Dialog? = null
    private var title = ""
    private var serverPath = "" // 服务器文件路径
    private var md5 = ""
    private var uk = 0L
    private var shareId = 0L
    var fsId = 0L
    var isWatchlater = false

    /**
     * True only when the last reported state is PLAYING. It is false when nothing has been
     * reported yet.
     */
    internal fun isPlaying(): Boolean {
        val vm = ViewModelProvider(
            this@HybridVideoPlayActivity,
            ViewModelFactories.getFactory(baseApplication())
        ).get(PlayerViewModel::class.java)
        return vm.playStateLiveData().value?.state == State.PLAYING
    }

    // ViewModel 工厂要求 Application 为 BaseApplication
    private fun baseApplication(): BaseApplication {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        return curApplication
    }

    fun setAutoMaticResume(canAutoMaticResume: Boolean) {
        this.canAutoMaticResume = canAutoMaticResume
    }

    @Suppress("UNCHECKED_CAST")
    override fun initView() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any exception is reported to the crash handler and not rethrown. A failure part way
        // through skips the remaining setup, including the player init.
        runCatching {
            // The layout flag is added before super.onCreate and the full-screen style after it.
            // The title bar padding by the status bar height keeps it from sitting under the
            // status bar.
            if (fullScreenMode()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            }
            super.onCreate(savedInstanceState)
            if (fullScreenMode()) {
                WindowStyleUtils.setFullScreenWindow(window, true) {
                    findViewById<ConstraintLayout>(R.id.title_bar_root).setPadding(
                        0,
                        resources.getDimensionPixelSize(com.torsavio.united.widget.R.dimen.mu_status_bar_height), 0, 0
                    )
                }
            }
            findViewById<ImageView>(2131692080).setOnClickListener {
                kotlin.run {
                    finish()
                }
            }
            // Maps sensor degrees to a layout. For example, 350 or 10 means portrait, and 90 or
            // 270 means landscape. Readings such as 40 or 200 fall in the gaps and change nothing,
            // so small tilts do not flip the layout.
            rotationValue.observe(this) { rot ->
                if (rot == null) return@observe
                v("rotation $rot horizontal $mNeedShieldHorizontalChange ver:$mNeedShieldVerticalChange")
                when (rot) {
                    in 0..15, in 345..Int.MAX_VALUE -> { // 正常竖屏
                        mNeedShieldHorizontalChange = false
                        if (!mNeedShieldVerticalChange) {
                            changeVideoFragment(true)
                            ViewModelProvider(
                                this@HybridVideoPlayActivity,
                                ViewModelFactories.getFactory(baseApplication())
                            )
                                .get(PlayerViewModel::class.java)
                                .setVerticalMode(true)

                        }
                    }
                    in 255..285 -> { // 横向正常
                        // Reaching landscape releases a user-forced landscape shield. A later
                        // portrait reading can then switch the layout back.
                        mNeedShieldVerticalChange = false
                        if (!mNeedShieldHorizontalChange) {
                            changeVideoFragment(false)
                            ViewModelProvider(
                                this@HybridVideoPlayActivity,
                                ViewModelFactories.getFactory(baseApplication())
                            )
                                .get(PlayerViewModel::class.java)
                                .setVerticalMode(false)
                        }
                    }
                    in 75..105 -> { // 横向反向
                        mNeedShieldVerticalChange = false
                        if (!mNeedShieldHorizontalChange) {
                            changeVideoFragment(false)
                            ViewModelProvider(
                                this@HybridVideoPlayActivity,
                                ViewModelFactories.getFactory(baseApplication())
                            )
                                .get(PlayerViewModel::class.java)
                                .setVerticalMode(false)
                        }
                    }
                    else -> {
                        d("do not handle $rot")
                    }
                }
            }
            // Must run before the resolution observer below, because onResolutionUpdate reads the
            // fields that this call fills from the intent.
            initPlayerView()

            verticalPipModel = false
            ViewModelProvider(
                this,
                ViewModelFactories.getFactory(baseApplication())
            ).get(PlayerViewModel::class.java).initSource()

            // Each new resolution rebuilds the play URL and switches media, as in
            // onResolutionUpdate. Null values are ignored.
            ViewModelProvider(
                this,
                ViewModelFactories.getFactory(baseApplication())
            ).get(PlayerViewModel::class.java)
                .resolutionLiveData().observe(this) {
                    if (it == null) return@observe
                    onResolutionUpdate(it)
                }

        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    /**
     * Without a product_detail_url extra it returns at once. The player is then never started, and
     * neither the state observer nor the lifecycle observer is registered.
     */
    private fun initPlayerView() {
        val videoUrl = intent.getStringExtra("product_detail_url")
        if (videoUrl == null) {
            return
        }
        title = intent.getStringExtra("param_media_title") ?: ""
        // Missing numeric extras become 0 and missing strings become empty. These fields are
        // reused later by onResolutionUpdate.
        fsId = intent.getLongExtra("param_media_fsid", 0)
        md5 = intent.getStringExtra("param_media_stats_md5") ?: ""
        uk = intent.getLongExtra("param_media_uk", 0L)
        shareId = intent.getLongExtra("param_media_shareId", 0L)
        serverPath = intent.getStringExtra("param_media_path") ?: ""

        ViewModelProvider(
            this,
            ViewModelFactories.getFactory(baseApplication())
        ).get(PlayerViewModel::class.java)
            .statsRecorder
            ?.addStat("fsid", fsId.toString())

        initPlayView(media = Media(type = 2, url = videoUrl, name = title, fsId = fsId, md5 = md5))

        statServerPath()
    }

    /**
     * Records fixed source-description stats, then uploads and flushes them at once. The two
     * create values are recorded as empty strings.
     */
    private fun statServerPath() {
        ViewModelProvider(
            this,
            ViewModelFactories.getFactory(baseApplication())
        ).get(PlayerViewModel::class.java).statsRecorder?.apply {
            addServerPathStat("create_server_path", "")
            addServerPathStat("create_fsid", "")
            addServerPathStat("source_type", "DlinkVideoSource")
            addServerPathStat("from_type", "source_type_dlink")
            uploadServerPathInfo()
            flushServerPath()
        }
    }

    override fun onDestroy() {
        runCatching {
            super.onDestroy()
            // Both observers are removed here, because they were registered manually with
            // addObserver and observe.
            lifecycle.removeObserver(lifeCycleObserver)
            ViewModelProvider(
                this,
                ViewModelFactories.getFactory(baseApplication())
            ).get(PlayerViewModel::class.java)
                .playStateLiveData()
                .removeObserver(playStateObserver)
            // The listener is disabled only when the device can detect orientation, the same
            // condition under which it could have been enabled.
            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.disable()
            }
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.embedded_player_activity_hybrid_play
    }

    /**
     * Back is always consumed. In portrait, the fragment gets the first chance to handle it, then
     * onBack runs. In landscape, an unhandled back returns to portrait with byUser true, which
     * shields against an immediate sensor switch back to landscape.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentIsVerticalView) {
                val fragment = FragmentUtils.findFragment<Fragment>(this, PRODUCT_DETAIL_FRAGMENT)
                if (fragment is BaseFragment && fragment.onBackKeyPressed()) {
                    return true
                }
                onBack()
            } else {
                val horizontalFragment = FragmentUtils.findFragment<Fragment>(this, PRODUCT_DETAIL_HORIZONTAL_FRAGMENT)
                if (horizontalFragment is VideoPlayHorizontalFragment
                    && horizontalFragment.onBackKeyPressed()
                ) {
                    return true
                }
                disPlayVerticalVideoFragment(true)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    open fun onBack() {
        finish()
    }

    protected open fun onInitPlayView() {
    }

    /**
     * The view model is skipped when the fragment manager is already destroyed, so nothing below
     * runs in that case. Everything after initPlayer waits for its success callback.
     */
    private fun initPlayView(videoMedia: VideoMedia? = null, media: Media? = null) {
        val curViewModel = if (supportFragmentManager.isDestroyed) {
            null
        } else {
            ViewModelProvider(
                this,
                ViewModelFactories.getFactory(baseApplication())
            ).get(PlayerViewModel::class.java)
        }
        curViewModel?.statsRecorder?.addTimestamp("activity_create_time", System.currentTimeMillis())
        curViewModel?.initPlayer(this) {
            if (!it) {
                e("init player failed")
                return@initPlayer
            }
            d("init player success")
            // Observing through the activity ties the observer to this lifecycle. Calling this
            // again from onNewIntent reuses the same observer objects.
            curViewModel.playStateLiveData().observe(this, playStateObserver)
            ViewVisibilityUtils.show(findViewById<ConstraintLayout>(R.id.title_bar_root))

            lifecycle.addObserver(lifeCycleObserver)
            if (videoMedia != null) {
                curViewModel.setVideoMedia(videoMedia)
            }

            // Only a non-null media starts playback, with the intent's progress. The start time
            // and the ad-view stats are recorded right after the start.
            if (media != null) {
                mCurrentPlayMedia = media
                curViewModel.startPlayback(media, progress = progress)
                curViewModel.statsRecorder?.addStat("start_vast_view_time", "" + System.currentTimeMillis())
                curViewModel.statsRecorder?.onVastStart()
                curViewModel.statsRecorder?.onVastShown()
            }
            // The orientation listener is registered only when the view model allows landscape.
            // Otherwise only the user and configuration paths can change the layout.
            if (curViewModel.isHorizontalEnabled()) {
                registerOrientationChanged()
            } else {
                d("disable horizontal screen")
            }
            onInitPlayView()
        }
    }

    /**
     * A reward or interstitial ad that is already loaded is reset before a new load. Both loads
     * run only when that ad type is enabled. The view model's ad-shown flags and speed-up rate are
     * then reset for this screen.
     */
    protected fun initRewardAd() {
        if (AdManager.rewardAd().isEnabled()) {
            if (AdManager.rewardAd().isLoaded) {
                AdManager.rewardAd().reset()
            }
            AdManager.rewardAd().loadAd(this)
        }

        if (AdManager.interstitialAd().isEnabled()) {
            if (AdManager.interstitialAd().isLoaded) {
                AdManager.interstitialAd().reset()
            }
            AdManager.interstitialAd().loadAd(this)
        }

        ViewModelProvider(
            this,
            ViewModelFactories.getFactory(baseApplication())
        ).get(PlayerViewModel::class.java).apply {
            setRewardAdShown(false)
            setFullScreenAdShown(false)
            setBannerAdShown(false)
            setSplashAdShown(false)
            speedUpRateLiveData().value = VideoPlayerConstants.SpeedUpRate.NORMAL
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // The old source is released and stopped before the new intent is read. So an intent
        // without a URL still stops playback and then returns.
        runCatching {
            super.onNewIntent(intent)
            // Makes the next ON_RESUME return early, so it does not start the old media over the
            // one started here.
            onNewIntentCalled = true
            ViewModelProvider(
                this,
                ViewModelFactories.getFactory(baseApplication())
            ).get(PlayerViewModel::class.java).apply {
                releaseSource()
                stop()
                statsRecorder.addStat("change_source_vast_view_stop_time", System.currentTimeMillis().toString())
            }
            val url = intent?.getStringExtra("product_detail_url") ?: return
            title = intent?.getStringExtra("param_media_title") ?: ""
            fsId = intent?.getLongExtra("param_media_fsid", 0) ?: 0
            md5 = intent?.getStringExtra("param_media_stats_md5") ?: ""
            uk = intent?.getLongExtra("param_media_uk", 0L) ?: 0L
            shareId = intent?.getLongExtra("param_media_shareId", 0L) ?: 0L
            serverPath = intent?.getStringExtra("param_media_path") ?: ""
            val media = Media(type = 2, url = url, name = title, fsId = fsId, md5 = md5)
            // 重置是否需要恢复播放的标志位
            mResumeMedia = null
            // Starts the new media through the same init path as onCreate. The horizontal
            // fragment, if it exists, is then given the new title.
            initPlayView(null, media)
            val horizontalFragment = FragmentUtils.findFragment<Fragment>(this, PRODUCT_DETAIL_HORIZONTAL_FRAGMENT)
            if (horizontalFragment is VideoPlayHorizontalFragment) {
                horizontalFragment.refreshTitle(title)
            }
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    /**
     * Uses mResumeMedia if set, else mCurrentPlayMedia, and clears mResumeMedia either way. With
     * both null it only logs. With isResume true it passes null media, so only progress is handed
     * over.
     */
    fun startPlayInner(isResume: Boolean = true, progress: Long? = null) {
        (mResumeMedia ?: mCurrentPlayMedia).also {
            mResumeMedia = null
            d("resume media $it")
            it ?: return
            ViewModelProvider(
                this,
                ViewModelFactories.getFactory(baseApplication())
            ).get(PlayerViewModel::class.java)
                .startPlayback(media = if (isResume) null else it, progress = progress)
        }
    }

    /**
     * Does nothing when the requested layout is already shown or when playback is set to be
     * skipped.
     */
    protected fun changeVideoFragment(verticalView: Boolean) {
        if (mCurrentIsVerticalView == verticalView) {
            return
        }
        if (PreviewVideoHelper.shouldSkipPlayback(this)) {
            return
        }

        if (verticalView) {
            disPlayVerticalVideoFragment()
        } else {
            disPlayHorizontalVideoFragment()
        }
    }

    override fun playResume() {
        ViewModelProvider(
            this,
            ViewModelFactories.getFactory(baseApplication())
        ).get(PlayerViewModel::class.java)
            .resume()
    }

    override fun playPause() {
        ViewModelProvider(
            this,
            ViewModelFactories.getFactory(baseApplication())
        ).get(PlayerViewModel::class.java)
            .pause()
    }

    /**
     * Moves 10 units from the current progress in the chosen direction. For example, 95 becomes
     * 105 forward and 85 back. No seek happens when no progress has been reported.
     */
    override fun seekForward(isForward: Boolean) {
        ViewModelProvider(
            this,
            ViewModelFactories.getFactory(baseApplication())
        ).get(PlayerViewModel::class.java)
            .also { viewMode ->
                (if (isForward) viewMode.progressLiveData().value?.progress?.plus(10)
                    else viewMode.progressLiveData().value?.progress?.minus(10))
                    ?.let {
                        ViewModelProvider(
                            this,
                            ViewModelFactories.getFactory(baseApplication())
                        ).get(PlayerViewModel::class.java)
                            .seek(it)
                    }
            }
    }

    @CallSuper
    protected open fun onDisplayHorizontalMode() = Unit

    /**
     * 展示横屏模式，竖屏页面会被隐藏
     */
    override fun disPlayHorizontalVideoFragment(byUser: Boolean): Fragment? {
        mNeedShieldVerticalChange = byUser
        mCurrentIsVerticalView = false
        // Sensor landscape lets the system choose either landscape side.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        var productDetailHorizontalFragment = FragmentUtils.findFragment<Fragment>(this, PRODUCT_DETAIL_HORIZONTAL_FRAGMENT)
        if (productDetailHorizontalFragment == null) {
            val title = intent.getStringExtra("param_media_title") ?: ""
            productDetailHorizontalFragment =
                VideoPlayHorizontalFragment.newInstance(
                    title = title, statsInfo = StatsInfo(getMD5ForStats()), isSeries = isSeries
                ).apply {
                    disableShare()
                }
            FragmentUtils.addFragment(
                this, productDetailHorizontalFragment,
                getFragmentContainerId(), PRODUCT_DETAIL_HORIZONTAL_FRAGMENT
            )
        } else {
            FragmentUtils.showFragment(this, productDetailHorizontalFragment)
            (productDetailHorizontalFragment as? VideoPlayHorizontalFragment)?.run {
                displayPlayView()
                disableShare()
            }
        }
        val productDetailFragment = FragmentUtils.findFragment<Fragment>(this, PRODUCT_DETAIL_FRAGMENT)
        if (productDetailFragment != null) {
            FragmentUtils.hideFragment(this, productDetailFragment)
        }
        onDisplayHorizontalMode()
        return productDetailHorizontalFragment
    }

    /**
     * 画中画模式切换
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        ViewModelProvider(
            this,
            ViewModelFactories.getFactory(baseApplication())
        ).get(PlayerViewModel::class.java)
            .also {
                it.setPipMode(isInPictureInPictureMode)
                if (!isInPictureInPictureMode) {
                    it.onPipExit()
                }
            }
        pipController.toggleActionReceiver(isInPictureInPictureMode, this)

        // 横转竖PIP化的观察PIP状态，如果退出横转竖PIP则应重置播放 detail 播放View
        if ((this.verticalPipModel && !isInPictureInPictureMode)) {
            verticalPipModel = false
            disPlayVerticalVideoFragment(false)
            onHideHorizental()
        }
    }

    /**
     * 展示竖屏播放页的PIP小窗
     */
    override fun disPlayVerticalPipVideoFragment() {
        verticalPipModel = true
        mNeedShieldVerticalChange = false
        mCurrentIsVerticalView = false
        onDisplayHorizontalMode()
        val productDetailFragment =
            FragmentUtils.findFragment<Fragment>(this, PRODUCT_DETAIL_FRAGMENT)
        if (productDetailFragment != null) {
            FragmentUtils.showFragment(this, productDetailFragment)
            (productDetailFragment as? HybridVideoPlayFragment)?.run {
                displayPlayView()
                disableShare()
                enterPipModel()
            }
        }
    }

    /**
     * 展示竖屏模式，横屏页面会被隐藏，onHideHorizental 将会被调用
     */
    override fun disPlayVerticalVideoFragment(byUser: Boolean, onNewIntent: Boolean): Fragment? {
        mNeedShieldHorizontalChange = byUser
        mCurrentIsVerticalView = true
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        var productDetailFragment = FragmentUtils.findFragment<Fragment>(this, PRODUCT_DETAIL_FRAGMENT)
        if (productDetailFragment == null) {
            val verticalPlayFragment =
                getDerivedVerticalPlayFragment()
            d("dja verticalPlayFragment: $verticalPlayFragment")
            productDetailFragment = verticalPlayFragment
                ?: HybridVideoPlayFragment.newInstance(
                    intent.getStringExtra(
                        "product_detail_url"
                    ) ?: "",
                    statsVideoType = intent.getStringExtra("param_media_stats_md5")
                        ?: "",
                    isSeries = false,
                )

            FragmentUtils.addFragment(
                this, productDetailFragment,
                getFragmentContainerId(), PRODUCT_DETAIL_FRAGMENT
            )
            (productDetailFragment as? HybridVideoPlayFragment)?.disableShare()
        } else {
            FragmentUtils.showFragment(this, productDetailFragment)
            (productDetailFragment as? HybridVideoPlayFragment)?.run {
                displayPlayView()
                disableShare()
            }
        }

        val hProdDetFragment = FragmentUtils.findFragment<Fragment>(this, PRODUCT_DETAIL_HORIZONTAL_FRAGMENT)
        if (hProdDetFragment != null) {
            FragmentUtils.hideFragment(this, hProdDetFragment)
            onHideHorizental()
        }
        onDisplayVerticalMode()
        return productDetailFragment
    }

    protected open fun fullScreenMode(): Boolean {
        return true
    }

    protected open fun onHideHorizental() {}
    protected open fun onDisplayVerticalMode() {}

    /**
     * Container for both fragments. Subclasses provide the real view id.
     */
    protected open fun getFragmentContainerId(): Int {
        return 0
    }

    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun getMD5ForStats(): String? {
        return null
    }

    protected open fun getDerivedVerticalPlayFragment(): Fragment? {
        return null
    }

    /**
     * Sensor rotation is enabled only when the device supports it and the system auto-rotate
     * setting is 1. Otherwise the layout changes only through user actions and configuration
     * changes.
     */
    internal fun registerOrientationChanged() {
        if (mOrientationEventListener.canDetectOrientation()) {
            val accelerometerRotation = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
            if (accelerometerRotation == 1) {
                mOrientationEventListener.enable()
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPostResume() {
        runCatching {
            super.onPostResume()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }


    /**
     * Returns early while the previous dialog is showing, so repeated calls do not stack dialogs.
     * Continue clears the Wi-Fi alert flag and resets playback.
     */
    override fun displayNotWifiAlertDialog() {
        if (failedDialog?.isShowing == true) {
            return
        }
        failedDialog = CustomDialog.CustomDialogBuilder(this)
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
            .setTitle(R.string.play_not_wifi_title)
            .setMessage(R.string.play_not_wifi_msg)
            .setPositiveText(R.string.play_continue)
            .setNegativeText(R.string.go_back)
            .setOnPositiveClick {
                ViewModelProvider(
                    this,
                    ViewModelFactories.getFactory(baseApplication())
                ).get(PlayerViewModel::class.java)
                    .apply {
                        setWifiAlertShown(false)
                        resetPlayback()
                    }
            }
            .build()
    }

    override fun showShareDialogFragment() {
        d("展示分享弹窗")
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        runCatching {
            super.onActivityResult(requestCode, resultCode, data)
            // Results are forwarded only to the portrait fragment, not to the landscape one.
            FragmentUtils.findFragment<Fragment>(this, PRODUCT_DETAIL_FRAGMENT)?.onActivityResult(requestCode, resultCode, data)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    /**
     * The configuration is brought back in line with the current layout, not the other way round.
     * A landscape configuration while the portrait layout is shown requests portrait again, and
     * the reverse requests landscape. byUser is false, so shields are cleared.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        runCatching {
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
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }


    /**
     * Resolution data of any other type falls back to 360L as the play-type input. The new URL is
     * built from the fields loaded from the intent, and the current media is switched without
     * restarting the activity.
     */
    private fun onResolutionUpdate(resolution: VideoResolution) {
        val videoPlayResolution = resolution.data as? VideoPlayerConstants.VideoPlayResolution
        val videoUrl = getShareResourceVideoUrl(
            serverFilePath = serverPath, shareUk = uk, shareId = shareId, fsid = fsId,
            playType = FeatureSwitch.getPlayType(
                videoPlayResolution?.run {
                    PlayTypeResolver.resolve(this)
                } ?: 360L
            )
        )
        d("onResolutionUpdate videoUrl=$videoUrl", tag = "jdoe")
        val media = Media(type = 2, url = videoUrl, name = title, fsId = fsId, md5 = md5)
        ViewModelProvider(
            this,
            ViewModelFactories.getFactory(baseApplication())
        ).get(PlayerViewModel::class.java)
            .switchMedia(media)
    }

    /**
     * All ids are passed to the path builder as decimal strings, with two empty arguments in
     * between.
     */
    private fun getShareResourceVideoUrl(
        serverFilePath: String,
        shareUk: Long,
        shareId: Long,
        fsid: Long,
        playType: String
    ): String {
        return VideoPathBuilder.getFeedVideoPlayPath(
            serverFilePath,
            shareUk.toString(),
            shareId.toString(),
            "",
            "",
            fsid.toString(),
            playType
        )
    }
}
