/*
 * Plays a shared video resource on top of WebVideoPlayActivity and surrounds the player with a top
 * bar fragment, a front native ad with a 5 s countdown, a loading-banner carousel, save overlays
 * and exit-ad bookkeeping. The launching intent is the single source of the ShareResourceDataItem:
 * it is re-read from getIntent() on each use, so onNewIntent only has to replace the intent and
 * rebind. Every ViewModelProvider call uses this activity as owner, so each one returns the same
 * PlayerViewModel2; its event and play-state LiveData drive the overlays through eventObserver and
 * playStateObserver. isLoading, set from play states, decides whether an expiring countdown may
 * hide its overlay. Lifecycle order matters: onCreate counts the entry and snapshots the launch
 * count, onInitPlayView attaches the observers, onStop adds to stayDuration, and onDestroy uses
 * these values to decide whether ExitAdController.recordShown runs.
 */
package com.jaldevel.drive.shareresource.ui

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
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.business.widget.click.ClickThrottle
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.CloudFileUtils
import com.jaldevel.drive.config.FirebaseConfigHolder
import com.jaldevel.drive.embedded.player.core.PlayStateInfo
import com.jaldevel.drive.embedded.player.core.State
import com.jaldevel.drive.embedded.player.ui.video.WebVideoPlayActivity
import com.jaldevel.drive.embedded.player.ui.video.WebVideoPlayFragment
import com.jaldevel.drive.embedded.player.ui.video.pip.PipController
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel2
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.util.TimeFormatter
import com.jaldevel.drive.shareresource.R
import com.jaldevel.drive.shareresource.isSeriesData
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.jaldevel.drive.shareresource.module.ShareResourceModule
import com.jaldevel.drive.sns.base.util.display.DensityConverter
import com.jaldevel.drive.statistics.DurationStatistics
import com.jaldevel.drive.statistics.logEvent
import com.jaldevel.drive.statistics.logEventClick
import com.jaldevel.drive.statistics.logEventSimple
import com.jaldevel.drive.statistics.logEventWithParams
import com.jaldevel.drive.ui.share.ShareOption
import com.jaldevel.drive.util.FileSizeFormatter
import com.jaldevel.drive.util.toast.ToastUtils
import com.jaldevel.drive.viewmodel.BusinessViewModelFactory
import com.jaldevel.drive.vip.ui.VipWebActivity
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.addFragment
import com.torsavio.united.core.os.findFragment
import com.torsavio.united.core.os.removeFragment
import com.torsavio.united.core.os.showFragment
import com.torsavio.united.widget.HorizontalScrollPage
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.isVisible
import com.torsavio.united.widget.show
import com.torsavio.united.widget.textview.applyStyle
import java.io.Serializable
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.youtube_activity_share_resource_youtube_video.*
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * Most layout and flow hooks come from WebVideoPlayActivity. This class fills them with
 * share-resource data and keeps its own timers and overlay views in step with the player's
 * orientation.
 */
@Tag("YoutubeVideoActivity")
class YoutubeVideoActivity : WebVideoPlayActivity() {
    companion object {
        private const val EXTRA_MD5 = "md5"

        /**
         * Media extras are written only when dataItem is a ShareResourceDataItem. Other
         * Serializable values get only the id, object, from, index, title and md5 extras. The
         * launch uses startActivityForResult when an Activity is at hand (the given context, or
         * else the current one), with requestCode defaulting to 1. Only when neither exists does
         * it fall back to startActivity.
         */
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
        ) {
            ActivityLifecycleManager.finishAllOf(PipController.PipActionCallback::class.java)
            // onCreate snapshots ExitAdController's launch count after this call.
            // isLaunchedAnotherDetailPage later treats a larger count as a sign that another
            // detail page was opened.
            ExitAdController.onLaunch()
            val intent = Intent(context, YoutubeVideoActivity::class.java).apply {
                putExtra("key_youtube_video_id", youtubeVideoId)
                putExtra("param_share_resource_detail_object", dataItem)
                putExtra("push_from", from)
                putExtra("index", index)
                putExtra(Intent.EXTRA_TITLE, title)
                // getCurrentSaveFileInfo reads this back for series items, so each episode can
                // match its own cloud file.
                putExtra(EXTRA_MD5, md5)
                (dataItem as? ShareResourceDataItem)?.let { item ->
                    val shareTitle = ShareResourceEventTrace.buildTitle(item.shareInfo)
                    // buildTitle may return an empty string; in that case the resource name is
                    // used instead.
                    putExtra(
                        "param_media_title",
                        shareTitle.ifEmpty { item.resourceInfo.name },
                    )
                    putExtra("param_media_fsid", item.shareInfo.fsId)
                    // Example: a series item started with md5 "x1" stores "x1". A non-series item,
                    // or a series item started with md5 "", stores item.shareInfo.md5.
                    putExtra(
                        "param_media_stats_md5",
                        if (item.isSeriesData() && md5.isNotEmpty()) md5 else item.shareInfo.md5,
                    )
                    putExtra("param_media_duration", item.shareInfo.duration)
                    putExtra("param_media_share_res_id", item.resourceInfo.id)
                    putExtra("param_share_resource_kind", item.resourceInfo.kind)
                }
                // The extra is left out entirely when progress is null, so a reader can tell "no
                // progress" apart from 0.
                progress?.let { putExtra("KEY_PROGRESS", it) }
            }
            // The safe cast lets non-Activity contexts such as an application context fall through
            // to the currently tracked activity.
            val activity = context as? Activity ?: ActivityLifecycleManager.getCurrentActivity()
            if (activity != null) {
                activity.startActivityForResult(intent, requestCode ?: 1)
            } else {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Countdown for the save-result overlay. closeCountDownTimer cancels and nulls it, and
     * startCountDownTimer calls that first, so at most one instance runs.
     */
    private var timer: CountDownTimer? = null
    /**
     * Null means the 5 s front-ad countdown was never started, was cancelled or has finished.
     * playStateObserver hides the ad only when this is null.
     */
    private var adCountDownTimer: CountDownTimer? = null

    private val doubleClickCtrlUtil: ClickThrottle by lazy { ClickThrottle() }

    /**
     * True while the play state is READY, CACHING or LOADING. Both countdown onFinish handlers
     * leave their overlay on screen while this is true.
     */
    private var isLoading = false
    private var isSeries = false
    /**
     * Null once the banner countdown has finished or been cancelled. playStateObserver reads null
     * as "countdown over" and hides the banner immediately.
     */
    private var bannerLoadingCountDownTimer: CountDownTimer? = null
    /**
     * onRestart and onStart both set this. onStart runs after onRestart, so its timestamp is the
     * one that counts.
     */
    private var lastEnterTime = 0L
    /**
     * Accumulated visible time in milliseconds. Example: onStart at 10,000 ms and onStop at 25,000
     * ms add 15,000.
     */
    private var stayDuration = 0L

    private val videoIntercept: Long by lazy { 0L }

    /**
     * Null until the first play state arrives, then true only for State.FAILED.
     */
    private var isVideoLoadFailed: Boolean? = null

    /**
     * The series flag is captured on first access. onCreate runs initPlayData before
     * durationStatistics.start(), so isSeries is already set when this is built.
     */
    private val durationStatistics: DurationStatistics by lazy {
        DurationStatistics("share_resource_page_tag_detail", "share_resource_duration_start",
            "share_resource_duration_end", isSeries.toString())
    }

    /**
     * Screen width in pixels, captured once on first access. Landscape layouts use it as the
     * height of the block, ad and banner views.
     */
    private val horizonWidth: Int by lazy {
        resources.displayMetrics.widthPixels
    }

    /**
     * Defaults to 1 when the extra is missing or the intent is null.
     */
    private val kind: Int by lazy {
        intent?.getIntExtra("param_share_resource_kind", 1) ?: 1
    }

    /**
     * Used as the top padding of top_bar_container in portrait. onDisplayHorizontalMode sets that
     * padding back to 0.
     */
    private val statusBarHeight: Int by lazy {
        resources.getDimension(R.dimen.status_bar_height).toInt()
    }

    /**
     * Set when the auto-open countdown ends without storage permission. onActivityResult consumes
     * it, and refreshViewModel clears it on each rebind.
     */
    private var shouldOpenVideoPage = false
    /**
     * Always taken from shareInfo.md5, never from EXTRA_MD5, and exposed through getMD5ForStats.
     */
    private var md5ForStats: String? = null
    /**
     * Defaults to 0. The value 5 makes getDerivedVerticalPlayFragment consume a stored operate
     * value and makes onBack set RESULT_OK.
     */
    private val from: Int by lazy {
        intent.getIntExtra("push_from", 0)
    }

    /**
     * Launch count as it stood in onCreate. isLaunchedAnotherDetailPage compares the current count
     * against it.
     */
    private var launchDetailPageCountAtFirst = 0

    /**
     * All three checks must hold. Example: with leastEnterTime 3 and an enter count of 3, the
     * first holds. With leastStaySecs 10, stayDuration must be at least 10,000 ms. With
     * maxTimeDaily 2 and a daily count of 2, the third fails, so the result is false. The apply
     * blocks only log and return the same boolean.
     */
    private val showExitInsertAd: Boolean
        get() {
            val enterTime = ExitAdController.getEnterCount()
            val leastEnterTime = ExitAdController.getConfig().leastEnterTime
            val enterTimeCondition = (enterTime >= leastEnterTime).apply {
                if (DebugLog.isDebug()) {
                    d("满足第x次进入后才展示: 配置_${ExitAdController.getConfig().leastEnterTime} 实际_${ExitAdController.getEnterCount()} → $this",
                        "YoutubeVideoDetailPage")
                }
            }

            // leastStaySecs is in seconds while stayDuration is in milliseconds, hence the factor
            // 1000.
            val stayTimeCondition = (stayDuration >= (ExitAdController.getConfig().leastStaySecs * 1000))
                .apply {
                    if (DebugLog.isDebug()) {
                        d("满足最小停留时长: 配置_${ExitAdController.getConfig().leastStaySecs * 1000} 实际_$stayDuration → $this",
                            "YoutubeVideoDetailPage")
                    }
                }
            val dailyShowCount = ExitAdController.getDailyShowCount()
            val dailyShowCountCondition = (dailyShowCount < ExitAdController.getConfig().maxTimeDaily).apply {
                if (DebugLog.isDebug()) {
                    d("满足每次最多展示次数限制: 配置_${ExitAdController.getConfig().maxTimeDaily} 实际_${ExitAdController.getDailyShowCount()} → $this",
                        "YoutubeVideoDetailPage")
                }
            }
            return enterTimeCondition && stayTimeCondition && dailyShowCountCondition
        }

    /**
     * A missing LiveData value counts as 0. Any rise over the onCreate snapshot means another
     * detail page was launched while this one was alive.
     */
    private fun isLaunchedAnotherDetailPage(): Boolean {
        val launchCount = ExitAdController.getLaunchCountLiveData().value ?: 0
        return launchCount > launchDetailPageCountAtFirst
    }

    override fun fullScreenMode() = false

    override fun needSetStatusBar() = false

    /**
     * Uses the parent's title, then the resource name, then an empty string, and places the chosen
     * value into the hint format.
     */
    override fun getDataTitle(): String {
        return getString(
            R.string.share_link_hint_title,
            super.getDataTitle() ?: dataItem?.resourceInfo?.name ?: "",
        )
    }

    /**
     * serverCTime wins when present. Otherwise localCTimeNano is used, and 0 when both are
     * missing.
     */
    override fun getDataTime(): String {
        val time = dataItem?.shareInfo?.serverCTime ?: dataItem?.resourceInfo?.localCTimeNano ?: 0L
        return getString(R.string.share_link_hint_expire, TimeFormatter.formatTime(time))
    }

    /**
     * A missing item or file size is formatted as 0.
     */
    override fun getDataSize(): String {
        return getString(R.string.share_link_hint_size, FileSizeFormatter.formatSize(dataItem?.shareInfo?.fileSize ?: 0L))
    }

    override fun getFragmentContainerId(): Int {
        return R.id.video_play_container
    }

    override fun getLayoutId(): Int {
        return R.layout.youtube_activity_share_resource_youtube_video
    }

    override fun getPageName(): String {
        return "youtubevideo_page"
    }

    /**
     * prepareActivity runs before super.onCreate. The enter count is raised and the launch count
     * snapshotted before any ad work starts. initPlayData must precede durationStatistics.start()
     * so the lazy statistics object sees the right isSeries value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityUtils.prepareActivity(this)
        super.onCreate(savedInstanceState)
        // showExitInsertAd compares this running count with the configured minimum number of
        // entries.
        ExitAdController.setEnterCount(ExitAdController.getEnterCount() + 1)
        launchDetailPageCountAtFirst = ExitAdController.getLaunchCountLiveData().value ?: 0
        AdManager.instance.core.loadAd()
        initPlayData()
        durationStatistics.start()
        initBannerLoadingViews()
        initAdViews()
        showVideoBondingAd()
        logEventWithParams(
            "share_resource_detail_page_show",
            from.toString(),
            isSeries.toString(),
        )
    }

    /**
     * Only a ShareResourceDataItem extra sets md5ForStats and isSeries; otherwise both keep their
     * defaults. initRewardAd runs either way.
     */
    private fun initPlayData() {
        (intent.getSerializableExtra("param_share_resource_detail_object") as? ShareResourceDataItem)?.let {
            md5ForStats = it.shareInfo.md5
            isSeries = it.isSeriesData()
        }
        initRewardAd()
    }

    /**
     * Setting a null click listener still makes a View clickable. The overlay layouts therefore
     * swallow taps instead of passing them to the player underneath.
     */
    override fun initView() {
        super.initView()
        ll_loading_root.setOnClickListener(null)
        save_result_layout.setOnClickListener(null)
        save_info_layout.setOnClickListener(null)
        // Both hide icons switch the player back to vertical.
        view_saved_hide_result_icon.setOnClickListener {
            changeVideoFragment(true)
        }
        view_saved_hide_icon.setOnClickListener {
            changeVideoFragment(true)
        }
    }

    /**
     * Marks the start of the video-info load on every start, including returns from the
     * background, and restarts the stay timer.
     */
    override fun onStart() {
        super.onStart()
        val app = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        ViewModelProvider(this, BusinessViewModelFactory.getInstance(app))
            .get(PlayerViewModel2::class.java)
            .loadTimeTracker()
            .mark("get_video_info_start", System.currentTimeMillis())
        lastEnterTime = System.currentTimeMillis()
    }

    override fun onRestart() {
        super.onRestart()
        lastEnterTime = System.currentTimeMillis()
    }

    /**
     * Runs from onInitPlayView. A missing extra returns before any binding. For a
     * ShareResourceDataItem, pending ad and save timers are cancelled and the share info is bound
     * before the availability check. An unavailable item therefore stays bound but gets no
     * observers, and its overlays are left untouched.
     */
    private fun refreshViewModel() {
        val app = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        val playerViewModel = ViewModelProvider(this, BusinessViewModelFactory.getInstance(app))
            .get(PlayerViewModel2::class.java)
        shouldOpenVideoPage = false
        val dataItem = intent.getSerializableExtra("param_share_resource_detail_object")
            ?: return
        if (dataItem is ShareResourceDataItem) {
            cancelAdCountDown()
            closeCountDownTimer()
            md5ForStats = dataItem.shareInfo.md5
            // The link comes from shareInfo.link here, while onNewIntent binds dataItem.shareUrl.
            playerViewModel.bindShareInfo(
                dataItem.shareInfo.uk.toString(),
                dataItem.shareInfo.link,
                dataItem.resourceInfo.id,
            )
            if (!ShareResourceModule.isAvailable(dataItem)) {
                return
            }
            // Observers are tied to this activity's lifecycle. removeAllObserver also detaches
            // them explicitly in onNewIntent and onDestroy.
            playerViewModel.eventLiveData().observe(this, eventObserver)
            playerViewModel.playStateLiveData().observe(this, playStateObserver)
            closeSavedView()
            closeSavedResultView()
            closeSaveLoading()
            // Auto-resume and the orientation listener are re-enabled after the save overlays are
            // closed, so a fresh item starts in the normal playing state.
            setAutoMaticResume(true)
            setUsedOrientationEventListener(true)
        }
    }

    override fun onInitPlayView() {
        refreshViewModel()
        displayTopBarFragment()
        PerformanceTracker.addFrame(5025)
    }

    private fun logVideoPlayEvent() {
        logEventSimple("video_did_prepared")
        logEventSimple("video_did_prepared_resource_circle")
    }

    /**
     * Returns null when the intent holds no ShareResourceDataItem. The title extra wins over the
     * resource name.
     */
    override fun getDerivedVerticalPlayFragment(): Fragment? {
        val dataItem = intent.getSerializableExtra("param_share_resource_detail_object")
            as? ShareResourceDataItem
            ?: return null
        val index = intent.getIntExtra("index", 0)

        var operate: Int = -1
        // The stored operate value is read once and reset to -1, so it applies to a single page
        // only. Example: a stored 2 yields operate 2, and any later read gets -1.
        if (from == 5) {
            operate = AppConfig.getPrefs().getInt(
                "share_resource_detail_operate",
                -1,
            )
            AppConfig.getPrefs()
                .putInt(
                    "share_resource_detail_operate",
                    -1,
                )
        }

        return WebDetailVerticalPlayerFragment.newInstance(
            dataId = dataItem.resourceInfo.id,
            dataResourceKind = dataItem.resourceInfo.kind,
            dataItem = dataItem,
            dataIndex = index,
            dataTitle = intent.getStringExtra(Intent.EXTRA_TITLE) ?: dataItem.resourceInfo.name,
            dataOperate = operate,
        )
    }

    /**
     * The new item is bound to the view model before setIntent. setIntent runs before
     * super.onNewIntent so that later getIntent() reads, such as the index, md5 and the fragment
     * factory, see the new extras. The dataItem property then reads the new intent's item.
     */
    override fun onNewIntent(intent: Intent?) {
        // An intent without a ShareResourceDataItem returns here, before setIntent and
        // super.onNewIntent, so the previous intent and bindings stay in place.
        val dataItem = intent?.getSerializableExtra("param_share_resource_detail_object")
            as? ShareResourceDataItem
            ?: return
        val app = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        val viewModel = ViewModelProvider(this, BusinessViewModelFactory.getInstance(app))
            .get(PlayerViewModel2::class.java)
        // The view-model state is reset before the new share info is bound, so nothing from the
        // previous item leaks into the new one.
        viewModel.resetState()
        // 需要重新读取广告资源
        initRewardAd()
        viewModel.setPlayHidden(false)
        viewModel.bindShareInfo(
            dataItem.shareInfo.uk.toString(),
            dataItem.shareUrl,
            dataItem.resourceInfo.id,
        )
        setIntent(intent)
        // Detaches the observers added by refreshViewModel before the parent handles the new
        // intent.
        removeAllObserver()
        super.onNewIntent(intent)
        intent ?: return
        // 更新topFragment
        val detailTopFragment = findFragment("tag_detail_video_top_fragment")
        if (detailTopFragment is DetailTopBarFragment && detailTopFragment.isAdded) {
            detailTopFragment.updateDataItem(dataItem)
        }

        // 更新 DisplayFragment
        val videoPlayFragment = findFragment("product_web_detail_fragment")
        if (videoPlayFragment is WebVideoPlayFragment) {
            // param_media_share_res_id is written only by start() for ShareResourceDataItem
            // values; otherwise the id is 0.
            val dataId = intent.getLongExtra("param_media_share_res_id", 0L)
            // The index is written only when the fragment already has an arguments bundle.
            videoPlayFragment.arguments?.putInt("index", intent.getIntExtra("index", 0))
            videoPlayFragment.refreshContentFragment(dataId, dataItem)
        }
        if (block_layout.isVisible && videoIntercept > 0L) {
            block_layout.hide()
            iv_top_bg.hide()
        }
        // Starts the new item with autoplay after the top bar and content fragment have been
        // refreshed.
        startPlay(autoPlay = true)
    }

    /**
     * In landscape the top bar fragment is removed and its container padding cleared. Then the
     * block, ad, banner and save overlays are resized to landscape.
     */
    override fun onDisplayHorizontalMode() {
        window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // 横屏后隐藏顶部topFragment
        val detailTopFragment = findFragment("tag_detail_video_top_fragment")
        detailTopFragment?.let {
            removeFragment(it)
        }
        top_bar_container.setPadding(0, 0, 0, 0)

        changeBlockLayoutParams(false)
    }

    /**
     * Undoes the landscape window flag, shows the top bar fragment if it is still found, and
     * resizes the overlays for portrait.
     */
    override fun onDisplayVerticalMode() {
        ActivityUtils.restoreActivity(this)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        findFragment("tag_detail_video_top_fragment")?.let {
            showFragment(it)
        }

        changeBlockLayoutParams(true)
    }

    /**
     * The banner root opens the VIP page with code 33, and the close button hides the banner.
     * Three page layouts feed the carousel. One dot is inflated per layout, but only when the dot
     * container is empty, so repeated calls do not duplicate dots.
     */
    private fun initBannerLoadingViews() {
        rl_loading_banner_root.setOnClickListener {
            startActivity(VipWebActivity.createIntent(context, 33))
            logEvent("player_vip_guide_click", "1")
        }
        loading_banner_close.setOnClickListener { hideBannerLoadingView() }
        video_banner_loading_dots_container.removeAllViews()
        val layouts = intArrayOf(
            R.layout.dialog_banner_loading_view_layout1,
            R.layout.dialog_banner_loading_view_layout2,
            R.layout.dialog_banner_loading_view_layout3,
        )
        video_banner_loading_page_container.apply {
            setMItemSelectedListener(object : HorizontalScrollPage.OnItemSelectedListener {
                // Only the dot whose index equals the selected position stays selected. Example:
                // position 1 of 3 selects the second dot and clears the other two.
                override fun onItemSelected(position: Int, view: View, size: Int) {
                    val dotsLayout = video_banner_loading_dots_container
                    val count = dotsLayout.childCount
                    (0..count).forEach { index ->
                        video_banner_loading_dots_container.getChildAt(index)?.let {
                            it.isSelected = (index == position)
                        }
                    }
                }
            })
            // The page click callback is empty, so taps on a page do nothing; only the root
            // listener reacts.
            setViewResource(layouts) { _: View, _: Int ->
            }
        }
        video_banner_loading_dots_container?.apply {
            if (childCount == 0) {
                layouts.forEach { _ ->
                    LayoutInflater.from(this@YoutubeVideoActivity.context).inflate(
                        R.layout.ad_dlg_banner_loading_dot_item,
                        video_banner_loading_dots_container,
                        true,
                    )
                }
            }
        }
    }

    /**
     * Besides hiding the views, this detaches playStateObserver. isLoading then stops updating
     * until refreshViewModel observes again. The player is also reset and marked hidden.
     */
    private fun hideBannerLoadingView() {
        rl_loading_banner_root.hide()
        loading_banner_close.hide()
        val app = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        val playerViewModel = ViewModelProvider(this, BusinessViewModelFactory.getInstance(app))
            .get(PlayerViewModel2::class.java)
        playerViewModel.playStateLiveData().removeObserver(playStateObserver)
        playerViewModel.resetPlayer()
        playerViewModel.setPlayHidden(true)
    }

    private fun showBannerLoadingView() {
        rl_loading_banner_root.show()
        logEventWithParams("player_vip_guide_show", "1")
        startBannerLoadingCountDown()
    }

    private fun startBannerLoadingCountDown() {
        bannerLoadingCountDownTimer =
            object : CountDownTimer(6000L, 1000L) {
                override fun onFinish() {
                    if (!isLoading) {
                        hideBannerLoadingView()
                    }
                    cancelBannerLoadingCountDown()
                }

                override fun onTick(millisUntilFinished: Long) {
                }
            }
        bannerLoadingCountDownTimer?.start()
    }

    /**
     * Nulling the field is what playStateObserver reads as "banner countdown over".
     */
    private fun cancelBannerLoadingCountDown() {
        bannerLoadingCountDownTimer?.let {
            it.cancel()
            bannerLoadingCountDownTimer = null
        }
    }

    /**
     * Does nothing while the banner is hidden. Example at density 3.0: portrait gives a
     * full-width, 552 px tall page with a 30 px top margin. Landscape gives 1500 x 750 px with a
     * 54 px top margin.
     */
    private fun bannerSwitchOrientation(vertical: Boolean) {
        if (!rl_loading_banner_root.isVisible) {
            return
        }
        bannerLayoutParamsOrientation(rl_loading_banner_root, vertical)
        bannerLayoutParamsOrientation(rl_loading_banner, vertical)

        val bannerLayoutParams = video_banner_loading_page_container.layoutParams
                as RelativeLayout.LayoutParams
        bannerLayoutParams.width = if (vertical) {
            RelativeLayout.LayoutParams.MATCH_PARENT
        } else {
            (resources.displayMetrics.density * 500f).roundToInt()
        }
        bannerLayoutParams.height = if (vertical) {
            (resources.displayMetrics.density * 184f).roundToInt()
        } else {
            (resources.displayMetrics.density * 250f).roundToInt()
        }
        bannerLayoutParams.setMargins(
            0, ((if (vertical) 10 else 18) * resources.displayMetrics.density).roundToInt(), 0, 0,
        )
        bannerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        video_banner_loading_page_container.layoutParams = bannerLayoutParams
        video_banner_loading_page_container.gravity = Gravity.CENTER
    }

    /**
     * Width always fills the parent. Height is 203 dp in portrait and the screen width in
     * landscape; for example, 203 x 2.75 = 558.25 rounds to 558 px.
     */
    private fun bannerLayoutParamsOrientation(view: View, vertical: Boolean) {
        val height = if (vertical) {
            (resources.displayMetrics.density * 203f).roundToInt()
        } else {
            horizonWidth
        }
        view.layoutParams = view.layoutParams.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            this.height = height
        }
    }

    /**
     * Returns when the activity is finishing or destroyed. A ready ad is shown and timed.
     * Otherwise a load is requested and nothing is shown for this visit. adSwitchOrientation runs
     * after the container is shown, because it skips hidden containers.
     */
    private fun showVideoBondingAd() {
        if (isFinishing || isDestroyed) {
            return
        }
        if (AdManager.instance.adController.isAdReady()) {
            cl_ad_root_container.show()
            fl_ad_container.show()
            AdManager.instance.adController.requestShowAd(this, fl_ad_container, null)
            adSwitchOrientation(mCurrentIsVerticalView)
            logEventWithParams("video_bonding_manual_native_ad_show", "frontAd")
            startAdCountDown()
        } else {
            AdManager.instance.adController.requestAd()
            logEventWithParams("video_bonding_manual_native_ad_not_show", "unavailable", "frontAd")
        }
    }

    /**
     * Hides the ad container and marks the player hidden.
     */
    private fun hideVideoBondingAd() {
        cl_ad_root_container.hide()
        val app = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        ViewModelProvider(this, BusinessViewModelFactory.getInstance(app))
            .get(PlayerViewModel2::class.java)
            .setPlayHidden(true)
    }

    /**
     * Each tick sets the same hint string. When the timer finishes, the ad is hidden only if
     * nothing is loading. The field is cleared in either case, so if loading is still going on,
     * playStateObserver hides the ad once the state leaves the loading states. The player is then
     * reset and the ad marked dismissed.
     */
    private fun startAdCountDown() {
        adCountDownTimer =
            object :
                CountDownTimer(5000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    tv_ad_count_down.text = getString(
                        R.string.video_page_advert_hint,
                    )
                }

                override fun onFinish() {
                    if (!isLoading) {
                        hideVideoBondingAd()
                    }
                    cancelAdCountDown()
                    val app = application
                    if (app !is BaseApplication) {
                        throw IllegalStateException("curApplication($app) is not BaseApplication")
                    }
                    ViewModelProvider(this@YoutubeVideoActivity, BusinessViewModelFactory.getInstance(app))
                        .get(PlayerViewModel2::class.java)
                        .resetPlayer()
                    AdManager.instance.adController.markDismissed(true)
                }
            }
        adCountDownTimer?.start()
    }

    private fun cancelAdCountDown() {
        adCountDownTimer?.let {
            it.cancel()
            adCountDownTimer = null
        }
    }

    /**
     * Resizes only the overlays that are visible: 203 dp tall in portrait and full height in
     * landscape. The hide icons, which return to portrait, are shown only in landscape.
     */
    private fun saveViewsSwitchOrientation(vertical: Boolean) {
        val myLayoutHeight: Int = if (vertical) {
            (resources.displayMetrics.density * 203f).roundToInt()
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (save_info_layout.isVisible) {
            (save_info_layout.layoutParams as? ConstraintLayout.LayoutParams)
                ?.apply {
                    height = myLayoutHeight
                }
            view_saved_hide_icon.visibility = if (vertical) View.GONE else View.VISIBLE
        }
        if (ll_loading_root.isVisible) {
            (ll_loading_root.layoutParams as? ConstraintLayout.LayoutParams)
                ?.apply {
                    height = myLayoutHeight
                }
        }
        if (save_result_layout.isVisible) {
            (save_result_layout.layoutParams as? ConstraintLayout.LayoutParams)
                ?.apply {
                    height = myLayoutHeight
                }
            view_saved_hide_result_icon.visibility = if (vertical) View.GONE else View.VISIBLE
        }
    }

    /**
     * Skips the work while the ad is hidden. Margins are 8 dp in portrait and 34 dp in landscape,
     * and the height follows the same 203 dp or screen-width rule as the other overlays.
     */
    private fun adSwitchOrientation(vertical: Boolean) {
        if (!cl_ad_root_container.isVisible) {
            return
        }
        val height = if (vertical) {
            (resources.displayMetrics.density * 203f).roundToInt()
        } else {
            horizonWidth
        }
        (cl_ad_root_container.layoutParams as? ConstraintLayout.LayoutParams)
            ?.also { lp ->
                lp.height = height
            }
        val mediaMarginTop = if (vertical) {
            DensityConverter.dp2px(context, 8.0)
        } else {
            DensityConverter.dp2px(context, 34.0)
        }
        val buttonsMarginBottom = if (vertical) {
            DensityConverter.dp2px(context, 8.0)
        } else {
            DensityConverter.dp2px(context, 34.0)
        }
        (ad_buttons_container.layoutParams as? ViewGroup.MarginLayoutParams)
            ?.also { lp ->
                lp.setMargins(0, mediaMarginTop, mediaMarginTop, 0)
            }
        (ad_exchange_orientation_bt.layoutParams as? ViewGroup.MarginLayoutParams)
            ?.also { lp ->
                lp.setMargins(0, 0, buttonsMarginBottom, buttonsMarginBottom)
            }
    }

    /**
     * The no-ad layout and the VIP text start hidden. The orientation button is shown only if a
     * reward ad is ready when this runs, and each tap switches to the opposite orientation.
     */
    private fun initAdViews() {
        FirebaseConfigHolder.instance.getBoolean("switch_video_bonding_no_ad_show")
        ad_layout_no_ad.visibility = View.GONE

        ad_exchange_open_vip_tv.visibility = View.GONE
        ad_exchange_open_vip_tv.setOnClickListener {
            startActivity(VipWebActivity.createIntent(this, 29))
            logEvent("video_bonding_manual_native_open_vip_click", "frontAd")
        }

        val app = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        val isRewardAdReady = ViewModelProvider(this, BusinessViewModelFactory.getInstance(app))
            .get(PlayerViewModel2::class.java)
            .isRewardAdReady()
        ad_exchange_orientation_bt.visibility = if (isRewardAdReady) View.VISIBLE else View.GONE
        ad_exchange_orientation_bt.setOnClickListener {
            changeVideoFragment(!mCurrentIsVerticalView)
        }
    }

    /**
     * After the event-specific step, any save event hides the block layout and turns auto-resume
     * off. For 17, afterShared first sets auto-resume to true, and the common check then sets it
     * back to false, so false is the final value.
     */
    private val eventObserver = Observer<Int> {
        when (it) {
            17 -> {
                afterShared()
                PerformanceTracker.addFrame(5026)
            }

            22 -> {
                showSaveLoading()
            }

            23 -> {
                closeSaveLoading()
            }

            24 -> {
                showSaveFail()
            }

            else -> {
            }
        }
        if (isSaveEvent(it)) {
            block_layout.hide()
            setAutoMaticResume(false)
        }
    }

    /**
     * Exactly the four event values handled in eventObserver's branches.
     */
    private fun isSaveEvent(event: Int): Boolean {
        return event == 17 ||
                event == 24 ||
                event == 22 ||
                event == 23
    }

    /**
     * Closes the saved view and pauses the player with orientation changes disabled. Then it spins
     * the loading icon and shows the overlay. saveViewsSwitchOrientation must run after show(),
     * since it only resizes visible overlays.
     */
    private fun showSaveLoading() {
        closeSavedView()
        freezeVideoPlay()
        tv_save_path.hide()
        val rotateAnimation = AnimationUtils.loadAnimation(
            context,
            R.anim.animation_pull_refresh_rotate,
        ).apply {
            interpolator = LinearInterpolator()
        }
        img_pb_loading.run {
            animation = rotateAnimation
            startAnimation(rotateAnimation)
        }
        ll_loading_root.show()
        saveViewsSwitchOrientation(mCurrentIsVerticalView)
    }

    /**
     * Re-enables the orientation listener that freezeVideoPlay turned off.
     */
    private fun closeSaveLoading() {
        ll_loading_root.hide()
        img_pb_loading.clearAnimation()
        setUsedOrientationEventListener(true)
    }

    /**
     * Series items take EXTRA_MD5 from the current intent, or the share md5 when it is missing or
     * empty. If normalizeMd5 throws, the raw md5 is compared. The result is null when the file list
     * is null or nothing matches.
     */
    private fun getCurrentSaveFileInfo(): CloudFile? {
        val dataItem = intent.getSerializableExtra("param_share_resource_detail_object")
            as? ShareResourceDataItem
        val md5 = when {
            dataItem != null && dataItem.isSeriesData() -> {
                getIntent().getStringExtra(EXTRA_MD5)?.ifEmpty { null } ?: dataItem.shareInfo.md5
            }

            else -> {
                dataItem?.shareInfo?.md5 ?: ""
            }
        }
        val targetMd5 = runCatching { CloudFileUtils.normalizeMd5(md5) }.getOrNull() ?: md5
        val app = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        // Takes the first cloud file whose md5 equals the target; a null list yields null.
        val fileInfo: CloudFile? = ViewModelProvider(this, BusinessViewModelFactory.getInstance(app))
            .get(PlayerViewModel2::class.java)
            .cloudFileList()
            ?.find {
                it.md5 == targetMd5
            }
        return fileInfo
    }

    /**
     * Also cancels the auto-open countdown, so a closed result view never fires it later.
     */
    private fun closeSavedResultView() {
        save_result_layout.hide()
        closeCountDownTimer()
    }

    /**
     * Shows the failure state with only the retry button. Each call replaces the retry listener.
     * Retry posts true to savedResultLiveData and closes the result view.
     */
    private fun showSaveFail() {
        save_result.applyStyle(2131559771)
        save_result.text = context.getString(R.string.check_assist_list)
        save_result_open_video.hide()
        save_result_retry.show()
        save_result_retry.setOnClickListener {
            val app = application
            if (app !is BaseApplication) {
                throw IllegalStateException("curApplication($app) is not BaseApplication")
            }
            ViewModelProvider(this, BusinessViewModelFactory.getInstance(app))
                .get(PlayerViewModel2::class.java)
                .savedResultLiveData()
                .postValue(true)
            closeSavedResultView()
        }
        closeSaveLoading()
        freezeVideoPlay()
        save_result_layout.show()
        saveViewsSwitchOrientation(mCurrentIsVerticalView)
        logEventSimple("resource_video_play_save_failed_show")
    }

    private fun startCountDownTimer() {
        closeCountDownTimer()
        timer = object : CountDownTimer(3000L, 1000L) {
            override fun onFinish() {
                // hasStoragePermission returns a nullable value, so null counts the same as not
                // granted. Without permission only shouldOpenVideoPage is set; onActivityResult opens
                // the page when a granted result for type 11 arrives.
                if (DriveContext.hasStoragePermission(this@YoutubeVideoActivity) != true) {
                    shouldOpenVideoPage = true
                } else {
                    openVideoPage()
                }
                closeSavedResultView()
                getCurrentSaveFileInfo()?.let { showSavedView(it) }
            }

            override fun onTick(time: Long) {
                if (time > 0) {
                    save_result_open_video.text = getAutoOpenVideoTip((time / 1000).toInt())
                }
            }
        }.start()
    }

    private fun getAutoOpenVideoTip(time: Int): CharSequence {
        return Html.fromHtml(context.getString(R.string.auto_open_video_hint) + "\n $time" + "s")
    }

    private fun closeCountDownTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Does nothing when no cloud file matches. Otherwise it sets the resolution on the found file
     * before opening it, then shows a save-path toast whose action opens the file's folder.
     */
    private fun openVideoPage() {
        getCurrentSaveFileInfo()?.let { fileInfo ->
            fileInfo.resolution = "M3U8_AUTO_360"
            DriveContext.openNormalMedia(this, listOf(fileInfo))
            ToastUtils.showToast(
                context.getString(com.jaldevel.drive.R.string.save_to_path, fileInfo.path),
            ) {
                DriveContext.openDirActivityByTargetFile(this, fileInfo)
            }
            logEventSimple("resource_video_play_auto_open_video")
        }
    }

    /**
     * Turns off orientation handling and pauses the player, so the save overlays stay in place.
     */
    private fun freezeVideoPlay() {
        setUsedOrientationEventListener(false)
        val app = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        ViewModelProvider(this, BusinessViewModelFactory.getInstance(app))
            .get(PlayerViewModel2::class.java)
            .pause(true)
    }

    /**
     * Removes the blocking layers and restarts playback with auto-resume on.
     */
    private fun afterShared() {
        block_layout.hide()
        iv_top_bg.hide()
        setAutoMaticResume(true)
        startPlayInner(true)
    }

    private fun showSavedView(fileInfo: CloudFile) {
        freezeVideoPlay()
        setAutoMaticResume(false)
        video_save_saved_str_hint_tv.text = context.getString(
            com.jaldevel.drive.R.string.save_to_path,
            fileInfo.path,
        )
        video_save_saved_dir_tv.setOnClickListener {
            DriveContext.openDirActivityByTargetFile(this, fileInfo)
            logEventClick("resource_video_play_save_info_click")
        }
        video_save_open_video_hint_tv.text = Html.fromHtml(context.getString(R.string.mask_video_button_title))
        video_save_open_video_hint_tv.setOnClickListener {
            if (doubleClickCtrlUtil.blockOnceNot()) {
                return@setOnClickListener
            }
            logEventClick("try_mask_video_click")
            val app = application
            if (app !is BaseApplication) {
                throw IllegalStateException("curApplication($app) is not BaseApplication")
            }
            ViewModelProvider(this, BusinessViewModelFactory.getInstance(app))
                .get(PlayerViewModel2::class.java)
                .postEvent(16)
        }
        save_info_layout.show()
        saveViewsSwitchOrientation(mCurrentIsVerticalView)
        logEventSimple("resource_video_play_save_info_show")
    }

    private fun closeSavedView() {
        save_info_layout.hide()
    }

    /**
     * Adds the time since the last onStart or onRestart. onStop runs before onDestroy, so the
     * final visit is counted before showExitInsertAd reads the total.
     */
    override fun onStop() {
        super.onStop()
        stayDuration += System.currentTimeMillis() - lastEnterTime
    }

    /**
     * Cancels all three timers and detaches observers before ending the duration statistics.
     * recordShown runs only when no other detail page was launched and all exit-ad conditions
     * hold.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelAdCountDown()
        cancelBannerLoadingCountDown()
        closeCountDownTimer()
        removeAllObserver()
        durationStatistics.end()
        if (!isLaunchedAnotherDetailPage() && showExitInsertAd) {
            ExitAdController.recordShown()
        }
    }

    /**
     * Restores the status-bar padding that landscape mode removed.
     */
    override fun onHideHorizental() {
        top_bar_container.setPadding(0, statusBarHeight, 0, 0)
    }

    override fun getMD5ForStats(): String? {
        return md5ForStats
    }

    /**
     * The top bar is created once under its tag and reused afterwards. When the extra is missing,
     * an empty string is passed in place of the item.
     */
    private fun displayTopBarFragment() {
        top_bar_container.setPadding(0, statusBarHeight, 0, 0)
        val fragment = findFragment("tag_detail_video_top_fragment")
        if (fragment == null) {
            //顶部topFragment
            addFragment(
                DetailTopBarFragment.newInstance(
                    intent.getSerializableExtra(
                        "param_share_resource_detail_object",
                    ) ?: ""
                ),
                R.id.top_bar_container,
                "tag_detail_video_top_fragment",
            )
        } else {
            showFragment(fragment)
        }
    }

    /**
     * Detaches both of this activity's observers, then asks the view model to clear its other
     * observers.
     */
    private fun removeAllObserver() {
        val app = application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        ViewModelProvider(this, BusinessViewModelFactory.getInstance(app))
            .get(PlayerViewModel2::class.java)
            .apply {
                eventLiveData().removeObserver(eventObserver)
                playStateLiveData().removeObserver(playStateObserver)
                clearObservers()
            }
    }

    override fun onBackPressed() {
        onBack()
    }

    /**
     * Only pages opened with from == 5 report RESULT_OK; all others finish with the default
     * result.
     */
    override fun onBack() {
        if (from == 5) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            finish()
        }
    }

    /**
     * Acts only on a RESULT_OK reply to request 1000 that carries data. Example: type 11 with
     * granted true and the flag set opens the video and clears the flag. With granted false, the
     * flag stays set for a later reply.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1000 && data != null) {
            val permType = data.getIntExtra(
                "key_request_permission_type",
                -1,
            )
            val granted = data.getBooleanExtra(
                "key_all_permission_granted", false
            )
            if (permType == 11) {
                if (granted && shouldOpenVideoPage) {
                    openVideoPage()
                    shouldOpenVideoPage = false // 重置标志
                }
            }
        }
    }

    /**
     * If either view lacks ConstraintLayout params, the method returns early and the ad, banner
     * and save overlays are not resized either. Example at density 2.0: portrait height is 406 px,
     * and landscape uses the screen width.
     */
    private fun changeBlockLayoutParams(vertical: Boolean) {
        val lp = iv_top_bg.layoutParams as? ConstraintLayout.LayoutParams
            ?: return

        val videoBlockLayoutParams =
            block_layout.layoutParams as? ConstraintLayout.LayoutParams
                ?: return

        val height = if (vertical) {
            (resources.displayMetrics.density * 203f).roundToInt()
        } else {
            horizonWidth
        }
        lp.height = height
        videoBlockLayoutParams.height = height

        // 头条广告横竖屏适配
        adSwitchOrientation(vertical)
        // 横竖屏引导广告适配
        bannerSwitchOrientation(vertical)
        // 适配视频保存相关全屏浮层
        saveViewsSwitchOrientation(vertical)
    }

    /**
     * Read from the current intent on every access, so a later intent changes it.
     */
    val dataItem: ShareResourceDataItem?
        get() = intent?.getSerializableExtra("param_share_resource_detail_object")
                as? ShareResourceDataItem

    /**
     * Runs on the main looper. Only one message value logs the share success, tagged with the
     * series flag. Returning true marks every message as handled.
     */
    private val shareHandler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 1092) {
            logEvent("share_resource_share_success", dataItem?.isSeriesData().toString())
            PerformanceTracker.addFrame(5027)
        }
        true
    }

    /**
     * Returns when the intent holds no item. Saving is turned off in the share options, and
     * shareHandler receives the result messages.
     */
    override fun showShareDialogFragment() {
        val item = dataItem ?: return
        val shareOption = ShareOption.Builder(this).apply {
            setLink(item.shareInfo.link)
            setResourceId(item.resourceInfo.id)
            setSupportSave(false)
        }.build()
        SharelinkContext.createFileShareController(this, shareOption, shareHandler, 3)?.startShare()
    }

    /**
     * Loading states set isLoading to true. Any other state ends loading: a banner whose countdown
     * is over is hidden, and one still counting shows its close button and pauses the player. The
     * front ad is hidden only once its countdown has finished.
     */
    private val playStateObserver = Observer<PlayStateInfo> {
        isLoading = when (it.state) {
            State.READY, State.CACHING, State.LOADING -> true
            else -> {
                if (rl_loading_banner_root.isShown) {
                    if (bannerLoadingCountDownTimer == null) {
                        hideBannerLoadingView()
                    } else {
                        // 引导页展示中且倒计时还没结束
                        loading_banner_close.show()
                        val app = application
                        if (app !is BaseApplication) {
                            throw IllegalStateException("curApplication($app) is not BaseApplication")
                        }
                        ViewModelProvider(this, BusinessViewModelFactory.getInstance(app))
                            .get(PlayerViewModel2::class.java)
                            .pause(true)
                    }
                }
                if (cl_ad_root_container.isShown && adCountDownTimer == null) {
                    hideVideoBondingAd()
                }
                false
            }
        }
        // Set after the isLoading branch, so a FAILED state both ends loading and records the
        // failure.
        isVideoLoadFailed = it.state == State.FAILED
    }

}
