/*
 * Plays one shared video resource inside a WebVideoPlayActivity page and lays extra overlays over
 * the player: a native ad, a VIP loading banner and the save progress, save failure and saved-file
 * panels. Callers go through start or start2, which put the item and its fields into intent extras
 * and launch with CLEAR_TOP and SINGLE_TOP, so a repeat launch into a live page arrives at
 * onNewIntent. The player view model is shared through the application factory, and
 * refreshViewModel, onDestroy and onNewIntent attach and detach two observers on it, one for save
 * events and one for play state. Orientation callbacks resize every visible overlay through
 * changeBlockLayoutParams. An entry index and the visible time summed between onStart and onStop
 * decide in onDestroy whether the exit interstitial ad is shown.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager
import com.jaldevel.drive.kernel.common.debug.DebugConfig
import com.jaldevel.drive.kernel.util.DateFormatFactory
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.widget.HorizontalScrollPage
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.isVisible
import com.torsavio.united.widget.show
import com.torsavio.united.widget.textview.setDrawable
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.base.utils.SystemUiUtils
import com.cyviren.compass.business.widget.doubleclick.DoubleClickController
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.State
import com.cyviren.compass.embedded.player.ui.video.WebVideoPlayActivity
import com.cyviren.compass.embedded.player.ui.video.WebVideoPlayFragment
import com.cyviren.compass.embedded.player.ui.video.pip.PipController
import com.cyviren.compass.embedded.player.viewmodel.WebViewVideoPlayerViewModel
import com.cyviren.compass.monitor.SwitchMonitor
import com.cyviren.compass.shareresource.isSeriesData
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.getFileNameWithoutExtension
import com.cyviren.compass.shareresource.module.shouldShow
import com.cyviren.compass.shareresource.util.convertToShareEmailInfo
import com.cyviren.compass.statistics.PageDurationTracker
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.share.ShareOption
import com.torsavio.united.core.os.ScreenUtils
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.util.StatusBarUtils
import com.cyviren.compass.util.toast.showOpenFileDirToast
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.ui.VipWebActivity
import java.io.Serializable
import kotlin.math.roundToInt
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * Share-resource video page: it supplies the layout, the vertical player fragment, the share
 * dialog and the overlay logic to the base player activity, and reads its item from the intent
 * again on most accesses.
 */
@Tag("YoutubeVideoActivity")
class YoutubeVideoActivity : WebVideoPlayActivity() {

    companion object {
        /**
         * Intent key for the md5 passed to start; getCurrentSaveFileInfo reads it back for series
         * items.
         */
        private const val EXTRA_MD5 = "md5"

        fun start(
            context: Context,
            youtubeVideoId: String,
            dataItem: Serializable,
            from: Int,
            index: Int = 0,
            title: String = "",
            md5: String = "",
            requestCode: Int? = null,
            progress: Long? = null,
            configureIntent: Intent.() -> Unit = {}
        ) {
            // Runs before the intent is built: ActivityLifecycleManager is asked to finish
            // activities of the PipController.PipActionCallback class.
            ActivityLifecycleManager.finishByClass(PipController.PipActionCallback::class.java)
            // Every start increments the shared exit-ad counter, and onCreate snapshots it.
            // Example: page A is created when the counter is 3; A starts another item, so the
            // counter becomes 4; A's onDestroy then sees 4 > 3 in isLaunchedAnotherDetailPage and
            // skips its exit ad.
            incrementExitAdCount()
            val intent = Intent(context, YoutubeVideoActivity::class.java)
            intent.putExtra("key_youtube_video_id", youtubeVideoId)
            intent.putExtra("param_share_resource_detail_object", dataItem)
            intent.putExtra("push_from", from)
            intent.putExtra("index", index)
            intent.putExtra(Intent.EXTRA_TITLE, title)
            intent.putExtra(EXTRA_MD5, md5)
            // The media extras are written only for a ShareResourceDataItem; for any other
            // Serializable, getDerivedVerticalPlayFragment later returns null.
            if (dataItem is ShareResourceDataItem) {
                val fileNameWithoutExtension = getFileNameWithoutExtension(dataItem.shareInfo)
                // If the share file name without its extension is empty, the resource name is used
                // as the media title instead.
                intent.putExtra("param_media_title", fileNameWithoutExtension.ifEmpty { dataItem.resourceInfo.name })
                intent.putExtra("param_media_fsid", dataItem.shareInfo.fsId)
                // A series item with a non-empty md5 argument reports that md5 for stats; every
                // other case uses the share's own md5.
                intent.putExtra("param_media_stats_md5", if (dataItem.isSeriesData() && md5.isNotEmpty()) md5 else dataItem.shareInfo.md5)
                intent.putExtra("param_media_duration", dataItem.shareInfo.duration)
                intent.putExtra("param_media_share_res_id", dataItem.resourceInfo.id)
                intent.putExtra("param_share_resource_kind", dataItem.resourceInfo.kind)
            }
            // KEY_PROGRESS is left out entirely when no progress is given, rather than being
            // written as 0.
            if (progress != null) {
                intent.putExtra("KEY_PROGRESS", progress)
            }
            // With CLEAR_TOP and SINGLE_TOP, an existing instance on top of the task receives
            // onNewIntent instead of a second page being created; NEW_TASK lets a non-activity
            // context start it.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            // configureIntent runs after every extra and flag is set, so it can overwrite any of
            // them.
            intent.apply(configureIntent)
            (context as? Activity ?: ActivityLifecycleManager.getTopActivity())?.startActivityForResult(
                intent,
                requestCode ?: 1
            ) ?: context.startActivity(intent)
        }

        /**
         * [start] in the form the list and card callers use: [source] is the push source, [from]
         * the index in the list, [preProgress] where playback resumes. [proxyYoutubeFlag],
         * [openType] and [fromPull] are accepted for those callers; the page reads none of them.
         */
        fun start2(
            activityContext: Context,
            id: String,
            shareResInfo: Serializable? = null,
            source: Int = 2,
            from: Int = 0,
            proxyYoutubeFlag: Int = 0,
            openType: Int = 0,
            fromPull: Boolean = false,
            preProgress: Long? = null,
            detailData: Serializable? = null,
        ) {
            // detailData takes priority over shareResInfo. When both are null the call returns
            // without launching anything.
            val dataItem = detailData ?: shareResInfo ?: return
            start(activityContext, id, dataItem, source, index = from, progress = preProgress)
        }
    }


    private val kind by lazy {
        intent?.getIntExtra("param_share_resource_kind", 1) ?: 1
    }


    /**
     * Lazy, so it keeps the first intent's source even after onNewIntent replaces the intent. A
     * value of 5 changes onBack and the vertical fragment's operate source.
     */
    private val from by lazy {
        intent.getIntExtra("push_from", 0)
    }

    override fun getLayoutId(): Int = R.layout.share_resource_detail_video_activity_dark

    override fun getFragmentContainerId(): Int = R.id.product_detail

    /**
     * Read from the current intent on every access, so after setIntent in onNewIntent it returns
     * the new item. It is null when the extra is missing or is another type.
     */
    val dataItem: ShareResourceDataItem?
        get() = intent?.getSerializableExtra("param_share_resource_detail_object") as? ShareResourceDataItem

    private val statusBarHeight by lazy {
        StatusBarUtils.getStatusBarHeight(this)
    }

    private val doubleClickCtrlUtil by lazy {
        DoubleClickController()
    }

    override val pageName = "youtubevideo_page"

    /**
     * Uses the base title when there is one, otherwise the resource name, otherwise an empty
     * string, and wraps the result in the page title format.
     */
    override val dataTitle: String
        get() = getString(
            R.string.share_resource_detail_page_title,
            super.dataTitle ?: dataItem?.resourceInfo?.name ?: ""
        )


    override val dataTime: String
        get() {
            // The server creation time wins, then the local creation time, then 0, before
            // formatting.
            val createTime = dataItem?.shareInfo?.serverCTime ?: dataItem?.resourceInfo?.localCTimeNano ?: 0L
            return getString(R.string.share_resource_detail_page_time, DateFormatFactory.format(createTime))
        }

    override val dataSize: String
        get() {
            val fileSize = dataItem?.shareInfo?.fileSize ?: 0L
            return getString(R.string.share_resource_detail_page_size, FileSizeFormatter.format(fileSize))
        }

    /**
     * Screen width in pixels, captured at first read and not refreshed. Landscape overlays use it
     * as their height.
     */
    private val horizonWidth by lazy {
        resources.displayMetrics.widthPixels
    }

    /**
     * Milliseconds the page has been visible, summed over each onStart to onStop span. It is
     * compared with leastStaySecs in showExitInsertAd.
     */
    private var stayDuration = 0L

    private var lastEnterTime = 0L

    /**
     * isSeries is read once, when the tracker is first built. onCreate calls initPlayData before
     * start(), so the tracker gets the item's real series flag rather than false.
     */
    private val durationStatistics: PageDurationTracker by lazy {
        PageDurationTracker(
            "share_resource_page_tag_detail",
            "share_resource_duration_start",
            "share_resource_duration_end",
            isSeries.toString()
        )
    }

    /**
     * The exit-ad counter value seen at creation, the baseline for isLaunchedAnotherDetailPage.
     */
    private var launchDetailPageCountAtFirst = 0

    private var isSeries = false

    /**
     * Returned by getMD5ForStats; set from the share md5 in initPlayData and again in
     * refreshViewModel.
     */
    private var md5ForStats: String? = null

    /**
     * Set when opening the saved video has to wait for storage permission; onActivityResult
     * consumes it and refreshViewModel clears it.
     */
    private var shouldOpenVideoPage = false

    // Resolves the player view model through the application-scoped factory
    private val webViewVideoPlayerViewModel: WebViewVideoPlayerViewModel
        get() {
            // A new ViewModelProvider is built on each access, but it returns the instance already
            // kept in this activity's store for the class, so every caller shares one view model.
            // Any application that is not a BaseApplication throws.
            val curApplication = application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            return ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))[WebViewVideoPlayerViewModel::class.java]
        }

    override fun getMD5ForStats() = md5ForStats

    override fun needSetStatusBar() = false

    override fun fullScreenMode() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        SystemUiUtils.hide(this)
        super.onCreate(savedInstanceState)
        // Raises the per-entry exit-ad index that showExitInsertAd compares with leastEnterTime,
        // then snapshots the counter that start increments.
        setExitAdIndex(getExitAdIndex() + 1)
        launchDetailPageCountAtFirst = getExitAdCount().value ?: 0
        AdManager.instance.getExitVideoDetailInsertAd().load()
        // Must run before durationStatistics.start so that isSeries is set when the lazy tracker
        // is created.
        initPlayData()
        durationStatistics.start()
        initBannerLoadingViews()
        initAdViews()
        showVideoBondingAd()
        StatisticsReporter.reportEventWithParams(
            "share_resource_detail_page_show",
            from.toString(),
            isSeries.toString()
        )
    }

    override fun initView() {
        super.initView()
        // setOnClickListener(null) still makes these overlays clickable, so taps on them are
        // consumed and do not reach the player underneath.
        findViewById<ConstraintLayout>(R.id.ll_loading_root).setOnClickListener(null)
        findViewById<ConstraintLayout>(R.id.save_result_layout).setOnClickListener(null)
        findViewById<ConstraintLayout>(R.id.save_info_layout).setOnClickListener(null)
        // The close buttons are visible only in landscape (see saveViewsSwitchOrientation); they
        // call changeVideoFragment(true), the same call the orientation button makes.
        findViewById<ImageView>(R.id.save_result_layout_close).setOnClickListener {
            changeVideoFragment(true)
        }
        findViewById<ImageView>(R.id.save_info_layout_close).setOnClickListener {
            changeVideoFragment(true)
        }
    }

    /**
     * The reward ad is set up whether or not the intent holds a ShareResourceDataItem.
     */
    private fun initPlayData() {
        val item = intent.getSerializableExtra("param_share_resource_detail_object") as? ShareResourceDataItem
        if (item != null) {
            md5ForStats = item.shareInfo.md5
            isSeries = item.isSeriesData()
        }
        initRewardAd()
    }

    override fun onInitPlayView() {
        // Binds the view model to the current item before the top bar is shown.
        refreshViewModel()
        displayTopBarFragment()
        MessageDispatcher.ActionTracker.track(5025)
    }

    private var isLoading = false

    /**
     * Portrait: the system bars come back, layout stops extending under them, the top bar is shown
     * if it was ever added, and the overlays take their portrait sizes.
     */
    override fun onDisplayVerticalMode() {
        SystemUiUtils.show(this)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val topBar = FragmentUtils.findFragment(this, "tag_detail_video_top_fragment")
        if (topBar != null) {
            FragmentUtils.showFragment(this, topBar)
        }
        changeBlockLayoutParams(true)
    }

    override fun onHideHorizental() {
        // Adds the status bar height as top padding so the top bar sits below the status bar.
        findViewById<FrameLayout>(R.id.top_bar_container).setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * Landscape: layout may extend under the system bars, the top bar is hidden and loses its
     * padding, and the overlays are sized to fill the screen.
     */
    override fun onDisplayHorizontalMode() {
        window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val topBar = FragmentUtils.findFragment(this, "tag_detail_video_top_fragment")
        if (topBar != null) {
            FragmentUtils.hideFragment(this, topBar)
        }
        findViewById<FrameLayout>(R.id.top_bar_container).setPadding(0, 0, 0, 0)
        changeBlockLayoutParams(false)
    }

    /**
     * Gives the top background and the block layout the same height: 203dp in portrait, or
     * horizonWidth in landscape. Example: with density 3.0, portrait height is 609px. It returns
     * early when either view lacks ConstraintLayout params, and that also skips the ad, banner and
     * save panel updates that follow.
     */
    private fun changeBlockLayoutParams(isVertical: Boolean) {
        val topBg = findViewById<ImageView>(R.id.iv_top_bg)
        val layoutParamsFirstLayer = topBg.layoutParams as? ConstraintLayout.LayoutParams ?: return
        val blockLayout = findViewById<ConstraintLayout>(R.id.block_layout)
        val layoutParamsSecLayer = blockLayout.layoutParams as? ConstraintLayout.LayoutParams ?: return
        val height = if (isVertical) (resources.displayMetrics.density * 203f).roundToInt() else horizonWidth
        layoutParamsFirstLayer.height = height
        layoutParamsSecLayer.height = height
        adSwitchOrientation(isVertical)
        bannerSwitchOrientation(isVertical)
        saveViewsSwitchOrientation(isVertical)
    }

    /**
     * Only acts while the ad container is visible. It uses the same heights as the block layout,
     * and the countdown and orientation button margins grow from 8dp in portrait to 34dp in
     * landscape.
     */
    private fun adSwitchOrientation(isVertical: Boolean) {
        if (!findViewById<ConstraintLayout>(R.id.cl_ad_root_container).isVisible) return
        val height = if (isVertical) {
            (resources.displayMetrics.density * 203f).roundToInt()
        } else {
            horizonWidth
        }
        (findViewById<ConstraintLayout>(R.id.cl_ad_root_container).layoutParams as? ConstraintLayout.LayoutParams)?.height = height
        val margin = ScreenUtils.dpToPx(context, (if (isVertical) 8 else 34).toDouble())
        val btnMargin = ScreenUtils.dpToPx(context, (if (isVertical) 8 else 34).toDouble())
        (findViewById<LinearLayout>(R.id.ll_ad_time_container).layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(0, margin, margin, 0)
        (findViewById<ImageButton>(R.id.ib_ad_switch_orientation_btn).layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(0, 0, btnMargin, btnMargin)
    }


    /**
     * Only acts while the banner is visible. Portrait: full width, 184dp tall, 10dp top margin.
     * Landscape: 500dp by 250dp with an 18dp margin. Example: at density 2.0, landscape gives 1000
     * by 500px with a 36px margin.
     */
    private fun bannerSwitchOrientation(isVertical: Boolean) {
        if (!findViewById<RelativeLayout>(R.id.rl_loading_banner_root).isVisible) return
        bannerLayoutParamsOrientation(findViewById(R.id.rl_loading_banner_root), isVertical)
        bannerLayoutParamsOrientation(findViewById(R.id.rl_loading_banner), isVertical)
        val layoutParams = findViewById<HorizontalScrollPage>(R.id.loading_banner).layoutParams as RelativeLayout.LayoutParams
        val density = resources.displayMetrics.density
        layoutParams.width = if (isVertical) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            (density * 500f).roundToInt()
        }
        layoutParams.height = if (isVertical) {
            (density * 184f).roundToInt()
        } else {
            (density * 250f).roundToInt()
        }
        val margin = ((if (isVertical) 10 else 18) * density).roundToInt()
        layoutParams.setMargins(0, margin, 0, 0)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        findViewById<HorizontalScrollPage>(R.id.loading_banner).layoutParams = layoutParams
        findViewById<HorizontalScrollPage>(R.id.loading_banner).gravity = Gravity.CENTER
    }

    /**
     * Writing the params back to the view makes it lay out again with the new size.
     */
    private fun bannerLayoutParamsOrientation(view: View, isVertical: Boolean) {
        val height = if (isVertical) (resources.displayMetrics.density * 203f).roundToInt() else horizonWidth
        val layoutParams = view.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = height
        view.layoutParams = layoutParams
    }

    /**
     * In landscape these panels use MATCH_PARENT rather than horizonWidth. Each panel is touched
     * only while visible, and its close button is shown only in landscape.
     */
    private fun saveViewsSwitchOrientation(isVertical: Boolean) {
        val height = if (isVertical) (resources.displayMetrics.density * 203f).roundToInt() else ViewGroup.LayoutParams.MATCH_PARENT
        if (findViewById<ConstraintLayout>(R.id.save_info_layout).isVisible) {
            (findViewById<ConstraintLayout>(R.id.save_info_layout).layoutParams as? ConstraintLayout.LayoutParams)?.height = height
            findViewById<ImageView>(R.id.save_info_layout_close).visibility = if (isVertical) View.GONE else View.VISIBLE
        }
        if (findViewById<ConstraintLayout>(R.id.ll_loading_root).isVisible) {
            (findViewById<ConstraintLayout>(R.id.ll_loading_root).layoutParams as? ConstraintLayout.LayoutParams)?.height = height
        }
        if (findViewById<ConstraintLayout>(R.id.save_result_layout).isVisible) {
            (findViewById<ConstraintLayout>(R.id.save_result_layout).layoutParams as? ConstraintLayout.LayoutParams)?.height =
                height
            findViewById<ImageView>(R.id.save_result_layout_close).visibility = if (isVertical) View.GONE else View.VISIBLE
        }
    }


    /**
     * The top bar is added once under a fixed tag and reused after that. If the intent has no
     * item, an empty string is passed to newInstance instead.
     */
    private fun displayTopBarFragment() {
        findViewById<FrameLayout>(R.id.top_bar_container).setPadding(0, statusBarHeight, 0, 0)
        val existedTopBar = FragmentUtils.findFragment(this, "tag_detail_video_top_fragment")
        if (existedTopBar == null) {
            val item = intent.getSerializableExtra("param_share_resource_detail_object")
            FragmentUtils.addFragmentWithTag(
                this,
                DetailTopBarFragment.newInstance(item ?: ""),
                R.id.top_bar_container,
                "tag_detail_video_top_fragment"
            )
        } else {
            FragmentUtils.showFragment(this, existedTopBar)
        }
    }

    /**
     * Clears any pending saved-video open first. With no ShareResourceDataItem it stops there;
     * otherwise it cancels both timers and sets the file info. Only when shouldShow() is true does
     * it go on to observe events and play state, close the save overlays and turn auto resume and
     * the orientation listener back on.
     */
    private fun refreshViewModel() {
        val webViewModel = webViewVideoPlayerViewModel
        shouldOpenVideoPage = false
        val item = intent.getSerializableExtra("param_share_resource_detail_object") ?: return
        if (item !is ShareResourceDataItem) return
        cancelAdCountDown()
        closeCountDownTimer()
        md5ForStats = item.shareInfo.md5
        webViewModel.setFileInfo(item.shareInfo.uk.toString(), item.shareInfo.link, item.resourceInfo.id)
        if (!item.shouldShow()) return
        // The observers are tied to this activity's lifecycle; removeAllObserver detaches them on
        // destroy and on a new intent.
        webViewModel.getIndex().observe(this, eventObserver)
        webViewModel.getPlayState().observe(this, playStateObserver)
        closeSavedView()
        closeSavedResultView()
        closeSaveLoading()
        setAutoMaticResume(true)
        usedOrientationEventListener = true
    }

    /**
     * True once any start call has run since this page was created, meaning another detail launch
     * went through after it.
     */
    private fun isLaunchedAnotherDetailPage(): Boolean {
        return (getExitAdCount().value ?: 0) > launchDetailPageCountAtFirst
    }

    override fun onDestroy() {
        // Timers are cancelled and observers removed before the exit-ad check, so no tick or state
        // change reaches the page while it is being torn down.
        super.onDestroy()
        cancelAdCountDown()
        cancelBannerLoadingCountDown()
        closeCountDownTimer()
        removeAllObserver()
        durationStatistics.end()
        // The exit ad is tried only when no newer detail launch happened and all three config
        // conditions hold.
        if (!isLaunchedAnotherDetailPage() && showExitInsertAd) {
            tryShowExitAd()
        }
    }

    /**
     * All three must hold: the entry index has reached leastEnterTime, the visible time has
     * reached leastStaySecs in milliseconds, and today's show count is below maxTimeDaily.
     * Example: leastStaySecs 10 needs a stayDuration of at least 10000 ms. In debug builds each
     * check is logged with its configured and actual values.
     */
    private val showExitInsertAd: Boolean
        get() {
            val firstReachCondition = getExitAdIndex() >= getExitInsertAdConfig().leastEnterTime
            if (DebugConfig.isDebug()) {
                d(
                    "满足第x次进入后才展示: 配置_${getExitInsertAdConfig().leastEnterTime} 实际_${getExitAdIndex()} → $firstReachCondition",
                    "YoutubeVideoDetailPage"
                )
            }
            val secondReachCondition = stayDuration >= getExitInsertAdConfig().leastStaySecs * 1000
            if (DebugConfig.isDebug()) {
                d(
                    "满足最小停留时长: 配置_${getExitInsertAdConfig().leastStaySecs * 1000} 实际_$stayDuration → $secondReachCondition",
                    "YoutubeVideoDetailPage"
                )
            }
            val thirdReachCondition = getExitAdShowCount() < getExitInsertAdConfig().maxTimeDaily
            if (DebugConfig.isDebug()) {
                d(
                    "满足每次最多展示次数限制: 配置_${getExitInsertAdConfig().maxTimeDaily} 实际_${getExitAdShowCount()} → $thirdReachCondition",
                    "YoutubeVideoDetailPage"
                )
            }
            return firstReachCondition && secondReachCondition && thirdReachCondition
        }

    /**
     * Also resets the view model state, so the next item starts from a clean state.
     */
    private fun removeAllObserver() {
        val webViewModel = webViewVideoPlayerViewModel
        webViewModel.getIndex().removeObserver(eventObserver)
        webViewModel.getPlayState().removeObserver(playStateObserver)
        webViewModel.resetState()
    }

    /**
     * Event 17 finishes the share step and resumes playback, 24 shows the save failure, 22 shows
     * save progress, and 23 hides it. Other codes fall through with no effect.
     */
    private val eventObserver = Observer<Int> {
        when (it) {
            17 -> {
                afterShared()
                MessageDispatcher.ActionTracker.track(5026)
            }

            24 -> {
                showSaveFail()
            }

            22 -> {
                showSaveLoading()
            }

            23 -> {
                closeSaveLoading()
            }
        }
        // Runs after the branch above, so for event 17 the setAutoMaticResume(true) in afterShared
        // ends up false.
        if (isSaveEvent(it)) {
            findViewById<ConstraintLayout>(R.id.block_layout).hide()
            setAutoMaticResume(false)
        }
    }

    /**
     * The same four codes handled by eventObserver.
     */
    private fun isSaveEvent(event: Int): Boolean {
        return event == 17 || event == 24 ||
                event == 22 || event == 23
    }

    /**
     * Read once. In onNewIntent, a value above 0 lets the block layout be hidden for the new item.
     */
    private val videoIntercept: Long by lazy {
        getVideoInterceptTime()
    }

    /**
     * READY, CACHING and LOADING count as loading. Any other state hides the banner if its
     * countdown has already ended, or shows its close button while the countdown runs; the ad is
     * hidden only once its countdown has ended. The countdowns skip hiding while loading, so an
     * overlay goes away at the later of its timer ending and loading stopping.
     */
    private val playStateObserver = Observer<PlayStateInfo> {
        isLoading = when (it.state) {
            State.READY, State.CACHING, State.LOADING -> true
            else -> {
                if (findViewById<RelativeLayout>(R.id.rl_loading_banner_root).isShown) {
                    if (bannerLoadingCountDownTimer == null) {
                        hideBannerLoadingView()
                    } else {
                        findViewById<ImageView>(R.id.loading_banner_close).show()
                        webViewVideoPlayerViewModel.setPlayState(true)
                    }
                }
                if (findViewById<ConstraintLayout>(R.id.cl_ad_root_container).isShown && adCountDownTimer == null) {
                    hideVideoBondingAd()
                }
                false
            }
        }
        isVideoLoadFailed = it.state == State.FAILED
    }

    private var isVideoLoadFailed: Boolean? = null

    private fun startCountDownTimer() {
        closeCountDownTimer()
        timer = object : CountDownTimer(3_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (millisUntilFinished > 0L) {
                    findViewById<TextView>(R.id.save_result_open_video).text =
                        getAutoOpenVideoTip((millisUntilFinished / 1000).toInt())
                }
            }

            override fun onFinish() {
                // `!= true` treats a null answer as no permission. Without permission, the open is
                // deferred to onActivityResult through shouldOpenVideoPage. With it, the saved
                // video opens right away.
                if (DriveContext.hasStoragePermission(this@YoutubeVideoActivity) != true) {
                    shouldOpenVideoPage = true
                } else {
                    openVideoPage()
                }
                closeSavedResultView()
                val saveFile = getCurrentSaveFileInfo()
                if (saveFile != null) {
                    showSavedView(saveFile)
                }
            }
        }
        timer?.start()
    }

    /**
     * Nulling the reference makes repeated calls harmless.
     */
    private fun closeCountDownTimer() {
        timer?.cancel()
        timer = null
    }

    private fun getAutoOpenVideoTip(second: Int): CharSequence {
        return Html.fromHtml("${context.getString(R.string.video_save_success_tip)}\n ${second}s")
    }

    private var timer: CountDownTimer? = null


    /**
     * Clears the blocking layers and resumes playback after the share step.
     */
    private fun afterShared() {
        findViewById<ConstraintLayout>(R.id.block_layout).hide()
        findViewById<ImageView>(R.id.iv_top_bg).hide()
        setAutoMaticResume(true)
        startPlayInner(true)
    }

    private fun showSavedView(file: CloudFile) {
        freezeVideoPlay()
        setAutoMaticResume(false)
        findViewById<TextView>(R.id.tv_save_to).text = context.getString(R.string.save_to_path, file.path)
        findViewById<TextView>(R.id.tv_to_view).setOnClickListener {
            DriveContext.openDirActivityByTargetFile(this, file)
            StatisticsReporter.reportClickEvent("resource_video_play_save_info_click")
        }
        findViewById<TextView>(R.id.tv_re_save).text =
            Html.fromHtml(context.getString(R.string.video_save_re))
        findViewById<TextView>(R.id.tv_re_save).setOnClickListener {
            if (doubleClickCtrlUtil.isDoubleClick()) {
                return@setOnClickListener
            }
            StatisticsReporter.reportClickEvent("try_mask_video_click")
            webViewVideoPlayerViewModel.sendAction(16)
        }
        findViewById<ConstraintLayout>(R.id.save_info_layout).show()
        saveViewsSwitchOrientation(mCurrentIsVerticalView)
        StatisticsReporter.reportPageEvent("resource_video_play_save_info_show")
    }

    /**
     * Does nothing when no matching cloud file is found. Otherwise it plays the file at the 360
     * auto resolution and shows a toast with the save path; tapping the toast opens the file's
     * folder.
     */
    private fun openVideoPage() {
        val saveFile = getCurrentSaveFileInfo()
        if (saveFile != null) {
            saveFile.resolution = "M3U8_AUTO_360"
            DriveContext.openNormalMedia(this, listOf(saveFile))
            val toastTip = context.getString(R.string.save_to_path, saveFile.path)
            showOpenFileDirToast(toastTip) {
                DriveContext.openDirActivityByTargetFile(this, saveFile)
            }
            StatisticsReporter.reportPageEvent("resource_video_play_auto_open_video")
        }
    }

    /**
     * Finds the saved file among the view model's cloud files by md5. The md5 is Base64-decoded
     * when that succeeds and used as it is when decoding fails. The result is null when there are
     * no files or none match.
     */
    private fun getCurrentSaveFileInfo(): CloudFile? {
        val shareResourceItem = intent.getSerializableExtra("param_share_resource_detail_object")
        val item = shareResourceItem as? ShareResourceDataItem
        // Series items prefer the md5 extra passed to start(), and fall back to the share's md5
        // only when that extra is absent or empty.
        val oriMd5 = if (item?.isSeriesData() == true) {
            intent.getStringExtra(EXTRA_MD5)?.ifEmpty { null } ?: item.shareInfo.md5
        } else item?.shareInfo?.md5.orEmpty()
        val md5 = runCatching { FileUtils.decodeBase64(oriMd5) }.getOrNull() ?: oriMd5
        val files = webViewVideoPlayerViewModel.getCloudFiles()
        return files?.firstOrNull { it.md5 == md5 }
    }

    /**
     * The saved-file panel is closed first so it never shows at the same time as the progress
     * spinner.
     */
    private fun showSaveLoading() {
        closeSavedView()
        freezeVideoPlay()
        findViewById<TextView>(R.id.tv_save_path).hide()
        val rotate = AnimationUtils.loadAnimation(context, R.anim.embedded_player_rotate_anim)
        rotate.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.img_loading).animation = rotate
        findViewById<ImageView>(R.id.img_loading).startAnimation(rotate)
        findViewById<ConstraintLayout>(R.id.ll_loading_root).show()
        saveViewsSwitchOrientation(mCurrentIsVerticalView)
    }

    /**
     * Stops the spinner animation and turns the orientation listener back on.
     */
    private fun closeSaveLoading() {
        findViewById<ConstraintLayout>(R.id.ll_loading_root).hide()
        findViewById<ImageView>(R.id.img_loading).clearAnimation()
        usedOrientationEventListener = true
    }

    /**
     * Closing the result panel also stops its countdown.
     */
    private fun closeSavedResultView() {
        findViewById<ConstraintLayout>(R.id.save_result_layout).hide()
        closeCountDownTimer()
    }

    private fun closeSavedView() {
        findViewById<ConstraintLayout>(R.id.save_info_layout).hide()
    }

    /**
     * Retry posts autoPlayEnabled = true through postValue, so the update reaches observers
     * asynchronously on the main thread, and then closes the panel.
     */
    private fun showSaveFail() {
        findViewById<TextView>(R.id.save_result).setDrawable(R.drawable.ic_share_resource_failed)
        findViewById<TextView>(R.id.save_result).text = context.getString(R.string.video_save_failed)
        findViewById<TextView>(R.id.save_result_open_video).hide()
        findViewById<TextView>(R.id.save_result_retry).show()
        findViewById<TextView>(R.id.save_result_retry).setOnClickListener {
            webViewVideoPlayerViewModel.getAutoPlayEnabled().postValue(true)
            closeSavedResultView()
        }
        closeSaveLoading()
        freezeVideoPlay()
        findViewById<ConstraintLayout>(R.id.save_result_layout).show()
        saveViewsSwitchOrientation(mCurrentIsVerticalView)
        StatisticsReporter.reportPageEvent("resource_video_play_save_failed_show")
    }

    /**
     * Disables the orientation listener while an overlay is up and passes true to setPlayState;
     * closeSaveLoading and refreshViewModel re-enable the listener.
     */
    private fun freezeVideoPlay() {
        usedOrientationEventListener = false
        webViewVideoPlayerViewModel.setPlayState(true)
    }

    private fun logVideoPlayEvent() {
        StatisticsReporter.reportPageEvent("video_did_prepared")
        StatisticsReporter.reportPageEvent("video_did_prepared_resource_circle")
    }

    /**
     * Null when the intent holds no ShareResourceDataItem. For source 5 the stored operate value
     * is read and then reset to -1, so only the first fragment built gets it. The title extra wins
     * over the resource name.
     */
    override fun getDerivedVerticalPlayFragment(): Fragment? {
        val shareResourceDataItem =
            intent.getSerializableExtra("param_share_resource_detail_object") as? ShareResourceDataItem ?: return null
        val indexParams = intent.getIntExtra("index", 0)
        val operateSource = if (from == 5) {
            ConfigManager.getInstance().getInt("share_resource_detail_operate", -1).also {
                ConfigManager.getInstance().putInt("share_resource_detail_operate", -1)
            }
        } else -1
        return WebDetailVerticalPlayerFragment.newInstance(
            shareResourceDataItem.resourceInfo.id,
            shareResourceDataItem.resourceInfo.kind,
            shareResourceDataItem, indexParams,
            intent.getStringExtra(Intent.EXTRA_TITLE) ?: shareResourceDataItem.resourceInfo.name,
            operateSource
        )
    }

    /**
     * The VIP divider and button stay hidden, though the button keeps its click handler. The
     * orientation button appears only when the view model needs software playback, and it toggles
     * between portrait and landscape.
     */
    private fun initAdViews() {
        SwitchMonitor.report("switch_video_bonding_no_ad_show")
        findViewById<View>(R.id.view_line).visibility = View.GONE
        findViewById<TextView>(R.id.tv_open_vip).visibility = View.GONE
        findViewById<TextView>(R.id.tv_open_vip).setOnClickListener {
            startActivity(VipWebActivity.createIntent(this, 29))
            StatisticsReporter.reportEvent("video_bonding_manual_native_open_vip_click", "frontAd")
        }

        findViewById<ImageButton>(R.id.ib_ad_switch_orientation_btn).visibility =
            if (webViewVideoPlayerViewModel.needsSoftwarePlayback()) View.VISIBLE else View.GONE
        findViewById<ImageButton>(R.id.ib_ad_switch_orientation_btn).setOnClickListener {
            changeVideoFragment(!mCurrentIsVerticalView)
        }
    }

    /**
     * Runs on the main thread. Message 1092 reports a successful share together with the series
     * flag; every message returns true, so it is marked handled.
     */
    private val shareHandler = Handler(Looper.getMainLooper()) {
        if (it.what == 1092) {
            val eventParams = dataItem?.isSeriesData().toString()
            StatisticsReporter.reportEvent("share_resource_share_success", eventParams)
            MessageDispatcher.ActionTracker.track(5027)
        }
        true
    }

    /**
     * Nothing happens without an item. The options carry the link, resource id and email info,
     * with copy link turned off, and onShareCancelled is called on the controller when one is
     * created.
     */
    override fun showShareDialogFragment() {
        dataItem?.let { item ->
            ShareOption.Builder(this).apply {
                setShareLink(item.shareInfo.link)
                setResourceId(item.resourceInfo.id)
                setEmailInfo(item.convertToShareEmailInfo())
                setShowCopyLink(false)
            }.build().let { shareOption ->
                val controller = SharelinkContext.createFileShareController(this, shareOption, shareHandler, 3)
                controller?.onShareCancelled()
            }
        }
    }

    /**
     * Tapping the banner opens the VIP page, and its close button hides it. Three page layouts
     * feed the pager, and one indicator dot is inflated per page when the indicator has no
     * children.
     */
    private fun initBannerLoadingViews() {
        findViewById<RelativeLayout>(R.id.rl_loading_banner_root).setOnClickListener {
            startActivity(VipWebActivity.createIntent(context, 33))
            StatisticsReporter.reportEvent("player_vip_guide_click", "1")
        }
        findViewById<ImageView>(R.id.loading_banner_close).setOnClickListener {
            hideBannerLoadingView()
        }
        findViewById<LinearLayout>(R.id.loading_banner_indicator).removeAllViews()
        val itemLayoutRes = intArrayOf(
            R.layout.video_loading_banner_item_1,
            R.layout.video_loading_banner_item_2,
            R.layout.video_loading_banner_item_3
        )
        findViewById<HorizontalScrollPage>(R.id.loading_banner).apply {
            mItemSelectedListener = object : HorizontalScrollPage.OnItemSelectedListener {
                override fun onItemSelected(position: Int, view: View?, count: Int) {
                    val indicator = this@YoutubeVideoActivity.findViewById<LinearLayout>(R.id.loading_banner_indicator)
                    // getChildAt returns null for an index past the last child, and ?. skips it.
                    // Only the dot at the selected position is marked selected.
                    for (i in 0..indicator.childCount) {
                        this@YoutubeVideoActivity.findViewById<LinearLayout>(R.id.loading_banner_indicator).getChildAt(i)
                            ?.isSelected = i == position
                    }
                }
            }
            setViewResource(itemLayoutRes) { _, _ ->
            }
        }
        if (findViewById<LinearLayout>(R.id.loading_banner_indicator)?.childCount == 0) {
            itemLayoutRes.forEach { _ ->
                LayoutInflater.from(context).inflate(
                    R.layout.home_card_banner_indicator, findViewById(R.id.loading_banner_indicator), true
                )
            }
        }
    }

    private fun showBannerLoadingView() {
        findViewById<RelativeLayout>(R.id.rl_loading_banner_root).show()
        StatisticsReporter.reportEventWithParams("player_vip_guide_show", "1")
        startBannerLoadingCountDown()
    }

    private var bannerLoadingCountDownTimer: CountDownTimer? = null

    private fun startBannerLoadingCountDown() {
        bannerLoadingCountDownTimer = object : CountDownTimer(6_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                if (!isLoading) {
                    hideBannerLoadingView()
                }
                cancelBannerLoadingCountDown()
            }
        }
        bannerLoadingCountDownTimer?.start()
    }


    /**
     * Also stops observing play state and resets it. From then on isLoading stops updating, and
     * only the ad countdown's own onFinish can hide the ad.
     */
    private fun hideBannerLoadingView() {
        findViewById<RelativeLayout>(R.id.rl_loading_banner_root).hide()
        findViewById<ImageView>(R.id.loading_banner_close).hide()
        val webViewModel = webViewVideoPlayerViewModel
        webViewModel.getPlayState().removeObserver(playStateObserver)
        webViewModel.resetState()
        webViewModel.setProgressSynced(true)
    }

    private fun cancelBannerLoadingCountDown() {
        bannerLoadingCountDownTimer?.cancel()
        bannerLoadingCountDownTimer = null
    }


    /**
     * Does nothing once the page is finishing or destroyed. If an ad is ready it is shown, sized
     * for the current orientation and given a 5 second countdown; otherwise a load is started and
     * the miss is reported.
     */
    private fun showVideoBondingAd() {
        if (isFinishing || isDestroyed) {
            return
        }
        if (AdManager.instance.getVideoBondingNativeAd().isAdAvailable()) {
            findViewById<ConstraintLayout>(R.id.cl_ad_root_container).show()
            findViewById<FrameLayout>(R.id.fl_ad_container).show()
            AdManager.instance.getVideoBondingNativeAd().showAd(this, findViewById<FrameLayout>(R.id.fl_ad_container), null)
            adSwitchOrientation(mCurrentIsVerticalView)
            StatisticsReporter.reportEventWithParams(
                "video_bonding_manual_native_ad_show",
                "frontAd"
            )
            startAdCountDown()
        } else {
            AdManager.instance.getVideoBondingNativeAd().loadAd()
            StatisticsReporter.reportEventWithParams(
                "video_bonding_manual_native_ad_not_show",
                "unavailable",
                "frontAd"
            )
        }
    }

    private var adCountDownTimer: CountDownTimer? = null

    /**
     * Five seconds with 1 second ticks that set the tip text. When it finishes, the ad is hidden
     * unless the video is still loading. The timer reference is always cleared, so a later
     * non-loading play state can hide the ad through playStateObserver.
     */
    private fun startAdCountDown() {
        adCountDownTimer = object : CountDownTimer(5_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_ad_countdown).text = getString(R.string.ad_time_countdown_tips)
            }

            override fun onFinish() {
                if (!isLoading) {
                    hideVideoBondingAd()
                }
                cancelAdCountDown()
                this@YoutubeVideoActivity.webViewVideoPlayerViewModel.resetState()
                AdManager.instance.getVideoBondingNativeAd().setEnabled(true)
            }
        }
        adCountDownTimer?.start()
    }

    /**
     * Safe to call when no countdown is running.
     */
    private fun cancelAdCountDown() {
        if (adCountDownTimer != null) {
            adCountDownTimer?.cancel()
            adCountDownTimer = null
        }
    }

    /**
     * Marks progress as synced once the ad is gone.
     */
    private fun hideVideoBondingAd() {
        findViewById<ConstraintLayout>(R.id.cl_ad_root_container).hide()
        webViewVideoPlayerViewModel.setProgressSynced(true)
    }

    override fun onStart() {
        super.onStart()
        webViewVideoPlayerViewModel.statsRecorder.addClientTime("get_video_info_start", System.currentTimeMillis())
        // Start of a visible span; onStop adds the elapsed time to stayDuration.
        lastEnterTime = System.currentTimeMillis()
    }

    override fun onStop() {
        super.onStop()
        // Example: a span that starts at 1000 ms and stops at 8000 ms adds 7000 ms.
        stayDuration += (System.currentTimeMillis() - lastEnterTime)
    }

    override fun onRestart() {
        super.onRestart()
        lastEnterTime = System.currentTimeMillis()
    }

    override fun onNewIntent(intent: Intent?) {
        // Without a ShareResourceDataItem the new intent is ignored entirely: it is not stored and
        // super is not called.
        val item = intent?.getSerializableExtra("param_share_resource_detail_object") as? ShareResourceDataItem ?: return
        val webViewModel = webViewVideoPlayerViewModel
        webViewModel.startPlayback()
        initRewardAd()
        webViewModel.setProgressSynced(false)
        // The file info here uses getShareUrl(), whereas refreshViewModel passes shareInfo.link.
        webViewModel.setFileInfo(item.shareInfo.uk.toString(), item.getShareUrl(), item.resourceInfo.id)
        // The new intent is stored before the rest runs, so later getIntent reads see the new
        // item. The lazy values from and kind keep the first intent's values.
        setIntent(intent)
        // Detaches the old item's observers and resets state before the base class handles the new
        // intent.
        removeAllObserver()
        super.onNewIntent(intent)
        intent ?: return
        val topBarFragment = FragmentUtils.findFragment(this, "tag_detail_video_top_fragment")
        // The top bar is updated in place only when it is already attached.
        if (topBarFragment != null && topBarFragment is DetailTopBarFragment && topBarFragment.isAdded) {
            topBarFragment.updateDataItem(item)
        }
        val contentFragment = FragmentUtils.findFragment(this, "product_web_detail_fragment")
        // Puts the new index into the fragment's existing arguments before asking it to load the
        // new resource id and item.
        if (contentFragment != null && contentFragment is WebVideoPlayFragment) {
            val playFileId = intent.getLongExtra("param_media_share_res_id", 0L)
            val arguments = contentFragment.arguments
            arguments?.putInt("index", intent.getIntExtra("index", 0))
            contentFragment.refreshContentFragment(playFileId, item)
        }
        // The block layout is lifted for the new item only when it is showing and the intercept
        // time is above 0.
        if (findViewById<ConstraintLayout>(R.id.block_layout).isVisible && videoIntercept > 0) {
            findViewById<ConstraintLayout>(R.id.block_layout).hide()
            findViewById<ImageView>(R.id.iv_top_bg).hide()
        }
        // Stops the previous item's playback with a reset.
        stopPlayVideo(needReset = true)
    }

    override fun onBackPressed() {
        onBack()
    }

    /**
     * Source 5 returns RESULT_OK to the starter; other sources finish without setting a result.
     */
    override fun onBack() {
        if (from == 5) {
            setResult(Activity.RESULT_OK)
            finish()
        } else finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the permission result for request 1000, of type 11 and with every permission
        // granted, opens the pending saved video; the flag is cleared so it opens once.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000 && data != null) {
            val permissionRequestType = data.getIntExtra("key_request_permission_type", -1)
            val isAllPermissionGranted = data.getBooleanExtra("key_all_permission_granted", false)
            if (permissionRequestType == 11 && isAllPermissionGranted && shouldOpenVideoPage) {
                openVideoPage()
                shouldOpenVideoPage = false
            }
        }
    }

}
