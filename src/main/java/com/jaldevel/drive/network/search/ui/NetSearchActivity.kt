/*
 * Hosts a WebView that opens a search page built from the launch extras and hands that WebView to
 * a Sniffer, whose callback feeds page and media events into two activity-scoped view models.
 * LiveData observers on those view models then drive the floating sniff icon, the download
 * indicator, the toasts or ad dialogs and the smooth-play overlay. initView must read the extras,
 * bind the sniffer and its callback, and register observers and listeners before loadUrl starts
 * the first page; onNewIntent repeats the read-and-load step for a new launch. Two report flags
 * are cleared on every finished page, so each start or result event is logged at most once per
 * page. Most lifecycle overrides route any Throwable to GaeaExceptionCatcher instead of letting it
 * propagate.
 */
package com.jaldevel.drive.network.search.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.ads.view.AdDialogHelper
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.files.ui.cloudfile.SearchActivity
import com.jaldevel.drive.kernel.util.toast
import com.jaldevel.drive.network.search.NetSearchHelper
import com.jaldevel.drive.network.search.component.UrlOpener
import com.jaldevel.drive.network.search.ui.viewmodel.ParseReporter
import com.jaldevel.drive.network.search.ui.viewmodel.ParseViewModel
import com.jaldevel.drive.network.search.ui.viewmodel.SmoothPlayViewModel
import com.jaldevel.drive.network.search.util.UrlChecker
import com.jaldevel.drive.sniffer.Sniffer
import com.jaldevel.drive.sniffer.SnifferCallBack
import com.jaldevel.drive.sniffer.domain.SnifferDomain
import com.jaldevel.drive.sniffer.model.Page
import com.jaldevel.drive.sniffer.model.SnifferMedia
import com.jaldevel.drive.statistics.EventTracker
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.transfer.helper.TransferDbHelper
import com.jaldevel.drive.ui.RedRemindButton
import com.jaldevel.drive.ui.guide.GuideHelper
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.vip.strategy.NoSpaceSceneStrategyImpl
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.widget.ViewVisibilityUtils
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.net.URLEncoder

@Tag("Detector")
class NetSearchActivity : BaseActivity() {

    /**
     * Created on first access and scoped to this activity through ViewModelProvider(this, ...), so
     * every later access returns the same instance; it throws if the application is not a
     * BaseApplication.
     */
    private val vm: ParseViewModel by lazy {
        val currentApplication = application
        if (currentApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($currentApplication) is not BaseApplication")
        }
        ViewModelProvider(this, ViewModelFactories.shared.getFactory(currentApplication))
            .get(ParseViewModel::class.java)
    }
    /**
     * Built from the same factory as vm but as a separate view model; it holds the smooth-play
     * state, counters and report data.
     */
    private val vmSmooth: SmoothPlayViewModel by lazy {
        val currentApplication = application
        if (currentApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($currentApplication) is not BaseApplication")
        }
        ViewModelProvider(this, ViewModelFactories.shared.getFactory(currentApplication))
            .get(SmoothPlayViewModel::class.java)
    }

    /**
     * Set in onSniffStart and cleared in onPageFinished, so "smooth_playback_start" is logged at
     * most once per loaded page.
     */
    private var haveReportStartSniffer = false
    /**
     * Same per-page guard for "smooth_playback_result", which is set when the smooth state first
     * reaches status 1.
     */
    private var haveReportSnifferComplete = false

    private val sniffer: Sniffer = Sniffer()
    private var keyWord: String = ""
    private var keyUrl: String = "https://www.google.com/search?q="
    /**
     * Consumed once: the resourceCount observer sets it to false the first time the count is
     * exactly 1.
     */
    private var keyAutoOpen: Boolean = false
    /**
     * Written in onResume and read by statisticTime in onPause; while it is still 0, before the
     * first resume, no duration is logged.
     */
    private var startTime: Long = 0L

    /**
     * Bound to the main looper, so what=1 shows the list dialog and what=2 shows the shield dialog
     * on the UI thread. The delayed guide-hide runnable is also posted here, which is why
     * removeCallbacksAndMessages(null) cancels both.
     */
    private val mainHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> showListDialog(true)
                2 -> showShieldDialog()
            }
        }
    }

    /**
     * Only these three error codes show the no-space guide, and only while the activity is alive;
     * every other code is ignored.
     */
    public override fun showError(errorCode: Int, errorMessage: String?) {
        if (!isFinishing && !isDestroyed && errorCode in listOf(-32, -10, 36009)) {
            //存储空间满，无法下载，局部弹窗提示
            NoSpaceSceneStrategyImpl().showNoSpaceGuide(this)
        }
    }

    companion object {
        private const val EXTRA_KEY_WORD = "key_word"
        private const val EXTRA_KEY_URL = "key_url"
        private const val EXTRA_KEY_AUTO_SHOW_RESULT = "key_auto_show_result"

        /**
         * The url may be null; getExtra then falls back to the default search prefix, just as it
         * does when the extra is absent.
         */
        fun start(
            context: Context,
            keyWord: String,
            url: String? = "https://www.google.com/search?q=",
            autoShowResult: Boolean = false
        ) {
            context.startActivity(Intent {
                EXTRA_KEY_WORD - keyWord
                EXTRA_KEY_URL - url
                EXTRA_KEY_AUTO_SHOW_RESULT - autoShowResult
            }.setClass(context, NetSearchActivity::class.java))
        }

        /**
         * After this runs, SearchActivity's web-page callback opens the URL through UrlOpener with
         * an empty first string and false.
         */
        fun registerWebPageStarter() {
            SearchActivity.setOnStartWepPage { activity, url ->
                startWebSearch(activity, url)
            }
        }

        private fun startWebSearch(activity: FragmentActivity, url: String?) {
            UrlOpener.open(activity, "", url, false)
        }
    }

    /**
     * setIntent must come before getExtra, because getExtra reads the activity's current intent;
     * without it the old keyword and URL would be reloaded. The default prefix is logged as
     * "google.com", and any other URL is logged in full.
     */
    override fun onNewIntent(intent: Intent?) {
        try {
            super.onNewIntent(intent)
            if (intent == null) return
            setIntent(intent)
            getExtra()
            loadUrl()
            StatisticsLogger.logValue(
                "network_search_show",
                if (keyUrl == "https://www.google.com/search?q=") {
                    "google.com"
                } else {
                    keyUrl
                }
            )
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Shows the guide and turns off ad auto-show for as long as these shared settings keep that
     * value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)

            val guideHelper = GuideHelper(this)
            guideHelper.show(supportFragmentManager)

            AdManager.shared.settings.autoShow = false
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Restarts the visible-time clock on each resume.
     */
    override fun onResume() {
        try {
            super.onResume()
            findViewById<WebView>(R.id.webview).onResume()
            startTime = System.currentTimeMillis()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Logs the time since the latest resume, so each resume/pause pair is measured on its own.
     */
    override fun onPause() {
        try {
            super.onPause()
            findViewById<WebView>(R.id.webview).onPause()
            statisticTime()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Clearing the handler stops a pending guide-hide runnable or dialog message from running
     * after destroy. SnifferDomain.pageList is emptied here.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            findViewById<WebView>(R.id.webview).destroy()
            mainHandler.removeCallbacksAndMessages(null)
            SnifferDomain.pageList.clear()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Back walks the WebView history first; only with no history left does it release the
     * smooth-play view model and leave.
     */
    override fun onBackPressed() = if (findViewById<WebView>(R.id.webview).canGoBack()) {
        findViewById<WebView>(R.id.webview).goBack()
    } else {
        vmSmooth.release()
        super.onBackPressed()
    }

    override fun getLayoutId(): Int = R.layout.activity_net_search_layout

    private fun getExtra() {
        keyWord = intent.getStringExtra(EXTRA_KEY_WORD) ?: ""
        keyUrl = intent.getStringExtra(EXTRA_KEY_URL)?.let {
            if (it.equals("https://www.google.com", true)) null else it
        } ?: "https://www.google.com/search?q="
        keyAutoOpen = intent.getBooleanExtra(EXTRA_KEY_AUTO_SHOW_RESULT, false)
    }

    /**
     * getExtra must run before loadUrl, which reads keyWord and keyUrl. initWebView installs the
     * sniffer callback before the first load, so events from the first page are not missed.
     */
    override fun initView() {
        findViewById<TextView?>(R.id.address_tv)?.setBackgroundResource(R.drawable.address_bg)
        NetSearchHelper.preload()

        getExtra()

        initWebView()
        observe()
        setListener()

        // Posted on the sniff icon so the float icon appears 200 ms later rather than during
        // setup.
        findViewById<ImageView?>(R.id.sniff_icon)?.postDelayed({
            FloatIconHelper.show(this, false)
        }, 200L)

        loadUrl()
        StatisticsLogger.logValue(
            "network_search_show",
            if (keyUrl == "https://www.google.com/search?q=") {
                "google.com"
            } else {
                keyUrl
            }
        )
        EventTracker("user_feature_net_search").send()
    }

    private fun observe() {
        vm.setListening(true)

        // Auto-open fires only when the count is exactly 1 and keyAutoOpen is still true. It goes
        // through the icon's own click listener, so the same dialog and click statistics run as
        // for a user tap.
        vm.resourceCount().observe(lifecycleOwner) {
            if (it != null && it == 1 && keyAutoOpen) {
                keyAutoOpen = false
                findViewById<ImageView>(R.id.sniff_icon).performClick()
                StatisticsLogger.logEvent("google_search_sniff_resource_auto_show")
            }
        }

        vm.indicatorCount().observe(lifecycleOwner) {
            // The indicator value goes to slot 0 of the download button, and each change also
            // makes vmSmooth refresh its count.
            findViewById<RedRemindButton>(R.id.download_icon).showIndicator(0, it!!)
            vmSmooth.refreshCount(applicationContext)
        }

        // A negative first value is ignored. 0 shows a plain toast and resets vm. Any positive
        // value goes to showAdOrToast, which also closes the list dialog and resets vm.
        vm.toastResult().observe(lifecycleOwner) {
            if (it != null && it.first >= 0) {
                if (it.first == 0) {
                    toast(it.second)
                    vm.reset()
                } else {
                    showAdOrToast(it.second)
                }
            }
        }

        // Only a positive success count shows the formatted message through showAdOrToast; the
        // observer returns early if context is null.
        vm.successCount().observe(lifecycleOwner) {
            val safeContext = context ?: return@observe
            if (it!! > 0) {
                val text = safeContext.getString(R.string.search_result_all_success, it)
                showAdOrToast(text)
            }
        }

        // 秒播状态监听
        observeSmoothPlay()
    }

    /**
     * 监听秒播状态变化
     */
    private fun observeSmoothPlay() {
        // Status 0 hides the overlay, 1 shows it, and 3 reports the time spent; other values do
        // nothing. Each handled branch first returns if smooth play is disabled.
        vmSmooth.smoothState().observe(lifecycleOwner) { state ->
            when (state.status) {
                0 -> {
                    // Clearing the handler here also cancels a pending guide-hide runnable and any
                    // queued dialog message.
                    if(!vmSmooth.isSmoothEnabled()) return@observe

                    // 清除 Handler 消息
                    mainHandler.removeCallbacksAndMessages(null)
                    // 隐藏秒播视图
                    findViewById<FrameLayout>(R.id.smooth_view).visibility = View.GONE
                }

                1 -> {
                    if(!vmSmooth.isSmoothEnabled()) return@observe

                    // 嗅探完成，显示秒播图标
                    if (!haveReportSnifferComplete) {
                        haveReportSnifferComplete = true
                        StatisticsLogger.logEventWithTrace(
                            "smooth_playback_result"
                        ) {
                            to("origin_url", vmSmooth.originUrl())
                            to("resource_url", vmSmooth.resourceUrl())
                        }
                    }

                    findViewById<FrameLayout>(R.id.smooth_view).apply {
                        visibility = View.VISIBLE
                    }

                    // 显示引导文案（只显示一次）
                    if (!vmSmooth.hasGuideShown()) {
                        vmSmooth.setGuideShown(true)
                        findViewById<View>(R.id.smooth_view_light).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.mask_tv).visibility = View.VISIBLE
                        mainHandler.postDelayed({
                            findViewById<View>(R.id.smooth_view_light).visibility = View.GONE
                            findViewById<TextView>(R.id.mask_tv).visibility = View.GONE
                        }, 4000)
                    }
                }

                3 -> {
                    if(!vmSmooth.isSmoothEnabled()) return@observe

                    // 秒播资源已准备好，上报耗时
                    reportSmoothPlayNowSuccess()
                }

                else -> {}
            }
        }
    }

    /**
     * 上报秒播耗时
     */
    private fun reportSmoothPlayNowSuccess() {
        // Nothing is logged when the type is null. The logged time is the current time minus
        // vmSmooth.startTime(), in milliseconds.
        val type = vmSmooth.smoothType()
        val pageUrl = vmSmooth.currentPage()?.url
        val resourceUrl = vmSmooth.smoothState().value?.resourceItem()?.url
        if (type != null) {
            StatisticsLogger.logEventWithTrace(
                "smooth_playback_time_spend",
                sessionId = vmSmooth.sessionId()
            ) {
                to("origin_url", vmSmooth.originUrl())
                to("resource_url", vmSmooth.resourceUrl())
                to("time", System.currentTimeMillis() - vmSmooth.startTime())
                to("type", type)
            }
        }
    }

    /**
     * If AdDialogHelper.show returns false, a plain toast is shown instead. Its lambda opens
     * transfer tab 0 when cloud files are still downloading, and tab 2 otherwise. In both cases
     * the dialog tagged "NetSearchDialogFragment" is then dismissed and vm is reset.
     */
    private fun showAdOrToast(taskName: String?) {
        if (!AdDialogHelper.show(this, taskName, AdManager.shared.settings) {
                val files =
                    TransferDbHelper(AccountManager.AccountSession.getUid()).getDownloadingCloudFiles()
                if (files.isNotEmpty()) {
                    DriveContext.openTransferListTabActivity(
                        this@NetSearchActivity,
                        0
                    )
                } else {
                    DriveContext.openTransferListTabActivity(
                        this@NetSearchActivity,
                        2
                    )
                }
            }
        ) {
            toast(taskName)
        }

        supportFragmentManager.findFragmentByTag("NetSearchDialogFragment")?.let {
            (it as? DialogFragment)?.dismissAllowingStateLoss()
        }
        vm.reset()
    }

    private fun setListener() {
        // A null count also takes the else branch, logging the current page's channel name or
        // "others".
        findViewById<ImageView>(R.id.sniff_icon).setOnClickListener {
            showListDialog(false)
            val count = vm.resourceCount().value
            if (count != null && count == 0) {
                StatisticsLogger.logEvent("network_search_no_resource_float_click")
            } else {
                StatisticsLogger.logValues(
                    "network_search_resource_float_click",
                    sniffer.currentPage()?.channelName ?: "others"
                )
            }
        }

        findViewById<ImageView>(R.id.close).setOnClickListener {
            vmSmooth.release()
            finish()
        }

        findViewById<RedRemindButton>(R.id.download_icon).setOnClickListener {
            DriveContext.openTransferListTabActivity(
                this,
                2
            )
        }

        // overridePendingTransition(0, 0) removes the transition animation when the resource
        // search route opens.
        findViewById<TextView>(R.id.address_tv).setOnClickListener {
            val context = it.context
            DriveContext.openRouter(
                context,
                "synetor://resources/search?param_jump_from=extra_from_web_search&darkmode=false"
            )
            overridePendingTransition(0, 0)
        }
    }

    /**
     * The tag check allows only one dialog with this tag at a time. showNow commits right away, so
     * a second call straight after sees the fragment and returns.
     */
    private fun showListDialog(isJsParsed: Boolean, links: String? = null) {
        if (supportFragmentManager.findFragmentByTag("NetSearchDialogFragment") != null) return

        // Only the icon path (isJsParsed false) checks for parsed items; with none, it shows the
        // no-video dialog instead, whose two buttons both just dismiss it.
        if (!isJsParsed) {
            val resultList = vm.parseResult().value?.parseResult?.items
            if (resultList.isNullOrEmpty()) {
                DialogFragmentBuilder(R.layout.dialog_net_search_no_video, DialogFragmentBuilder.Theme.CENTER) { view, dialog ->
                    val ignore = view.findViewById<View>(R.id.btn_ignore)
                    val exitButton = view.findViewById<View>(R.id.btn_detect_other)

                    ignore.setOnClickListener { dialog.dismiss() }
                    exitButton.setOnClickListener { dialog.dismiss() }
                }.showInActivity(this@NetSearchActivity, "NoVideoDialogFragment")
                return
            }
        }

        NetSearchDialogFragment().apply {
            // links may be null; the fragment gets it under the key "links" either way.
            arguments = Bundle().apply { putString("links", links) }
        }.showNow(supportFragmentManager, "NetSearchDialogFragment")
    }

    private fun showShieldDialog() {
        // Passes the same tag string that showListDialog checks and showAdOrToast dismisses by.
        DialogFragmentBuilder(R.layout.dialog_net_search_shield, DialogFragmentBuilder.Theme.CENTER) { view, dialog ->
            val gotIt = view.findViewById<View>(R.id.btn_got_it)
            gotIt.setOnClickListener { dialog.dismiss() }
        }.showInActivity(this@NetSearchActivity, "NetSearchDialogFragment")
    }

    private fun initWebView() {
        // The WebView must be bound before the callback, so the sniffer has a page source when
        // events start.
        sniffer.setWebView(findViewById(R.id.webview))
        sniffer.setCallBack(object : SnifferCallBack {
            override fun onSniffStart(url: String?) {
                super.onSniffStart(url)
                val pageUrl = vm.currentPage()?.url

                // The page URL is read before the guard, but only the first start per page can log
                // the event, and only when a page URL exists and smooth play is enabled.
                if (haveReportStartSniffer) return

                if (!pageUrl.isNullOrEmpty() && vmSmooth.isSmoothEnabled()) {
                    haveReportStartSniffer = true

                    StatisticsLogger.logEventWithTrace("smooth_playback_start") {
                        to("origin_url", vmSmooth.originUrl())
                    }
                }
            }

            override fun onSniffResult(result: Result<SnifferMedia>, isLoadingFinished: Boolean) {
                // Failed results are ignored here. A success activates the icon and is passed to
                // vm, and also to vmSmooth when smooth play is enabled.
                if (result !is Result.Success) return

                findViewById<ImageView>(R.id.sniff_icon).setImageResource(R.drawable.icon_sniffer_main_activated)

                val currentPage = sniffer.currentPage() ?: return
                vm.onSniffSuccess(currentPage, isLoadingFinished)
                if (vmSmooth.isSmoothEnabled()) {
                    vmSmooth.onSmoothResource(currentPage, result.data)
                }
            }

            override fun onDownloadMark(url: String?, pName: String?, score: String?) {
                super.onDownloadMark(url, pName, score)
                StatisticsLogger.logValues(
                    "video_downloader_mark",
                    url ?: "null",
                    pName ?: "null",
                    score ?: "null"
                )
            }

            // A shield page shows the shield dialog. Otherwise a non-null domain is stored, then
            // the list dialog opens with isJsParsed true, which skips the empty-result check. A
            // null domain does nothing.
            override fun onResourceFound(domain: String?) {
                super.onResourceFound(domain)

                val page = sniffer.currentPage() ?: return
                if (page.isShield) {
                    showShieldDialog()
                } else {
                    domain?.let {
                        vm.setParsedUrl(it)
                        showListDialog(true)
                        ParseReporter.report(page.channelName, it)
                        vm.onDialogShown()
                    }
                }
            }

            // The bar hides at exactly 100 and shows for any other value. The back and forward
            // buttons are refreshed because history may have changed.
            override fun onProgressChanged(value: Int) {
                super.onProgressChanged(value)
                findViewById<ProgressBar>(R.id.progress_bar).apply {
                    progress = value
                    if (value == 100) {
                        ViewVisibilityUtils.hide(this)
                    } else {
                        ViewVisibilityUtils.show(this)
                    }
                }

                updateBottomButtonState()
            }

            // Replaces whatever video_view held with the full-screen view at MATCH_PARENT size.
            override fun onShowCustomView(view: View) {
                findViewById<FrameLayout>(R.id.video_view).removeAllViews()
                ViewVisibilityUtils.show(findViewById<FrameLayout>(R.id.video_view))
                findViewById<FrameLayout>(R.id.video_view).addView(
                    view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            }

            override fun onHideCustomView(view: View) {
                super.onHideCustomView(view)
                findViewById<FrameLayout>(R.id.video_view).apply {
                    removeAllViews()
                    ViewVisibilityUtils.gone(this)
                }
            }

            // Failures go to onSniffFailed. Successes are routed by mediaType, and types other
            // than "image" or "video" are dropped.
            override fun onResourceTypeResult(result: Result<SnifferMedia>, isLoadFinished: Boolean) {
                val currentPage = sniffer.currentPage() ?: return
                if (result !is Result.Success) {
                    vm.onSniffFailed(currentPage, result)
                    return
                }
                when (result.data?.mediaType) {
                    "image" -> vm.onImageResult(currentPage, result, isLoadFinished)
                    "video" -> vm.onVideoResult(currentPage, result, isLoadFinished)
                }
            }

            // Both view models get the new page first. Then the report flags are cleared so the
            // next page can log its own start and result events.
            override fun onPageFinished(page: Page?) {
                super.onPageFinished(page)
                vm.onPageChanged(page)
                vmSmooth.onPageChanged(page)
                haveReportStartSniffer = false
                haveReportSnifferComplete = false

                // A blank extracted name counts as none, and the address bar then shows the
                // default search-page string.
                val pageName = page?.url?.let { UrlChecker.extractName(it) }
                    ?.takeIf { it.isNotBlank() }

                findViewById<TextView>(R.id.address_tv)
                    .text = pageName ?: getString(R.string.google_search_page)

                //秒播Open的时候先不显示嗅探弹窗
                if(vmSmooth.isSmoothEnabled()) {
                    findViewById<ImageView>(R.id.sniff_icon).apply {
                        ViewVisibilityUtils.setVisible(this, false)
                    }
                }else {
                    findViewById<ImageView>(R.id.sniff_icon).apply {
                        // The elvis operator binds tighter than &&, so the icon shows only when
                        // the page is not shielded and usJsDetect is false. A null page gives
                        // false.
                        ViewVisibilityUtils.setVisible(
                            this,
                            page?.isShield?.not() ?: false && page?.usJsDetect?.not() ?: true
                        )
                    }

                    // 重置秒播视图
                    ViewVisibilityUtils.setVisible(findViewById<FrameLayout>(R.id.smooth_view), false)
                }

                // Every new page starts with the icon deactivated; a later successful sniff
                // activates it again.
                findViewById<ImageView>(R.id.sniff_icon).setImageResource(R.drawable.icon_sniffer_main_deactivated)
                updateBottomButtonState()
            }
        })

        findViewById<WebView?>(R.id.webview)?.apply {
            requestFocus()
        }

        findViewById<WebView>(R.id.webview)?.requestFocus()

        // Back and forward do nothing when there is no history in that direction;
        // updateBottomButtonState also disables them in that case.
        findViewById<ImageView>(R.id.icon_left).setOnClickListener {
            if (findViewById<WebView>(R.id.webview).canGoBack()) findViewById<WebView>(R.id.webview).goBack()
        }
        findViewById<ImageView>(R.id.icon_right).setOnClickListener {
            if (findViewById<WebView>(R.id.webview).canGoForward()) findViewById<WebView>(R.id.webview).goForward()
        }

        findViewById<ImageView>(R.id.icon_right).rotation = 180f

        findViewById<ImageView>(R.id.icon_refresh).setOnClickListener {
            findViewById<WebView>(R.id.webview).reload()
        }

        updateBottomButtonState()

        // 初始化秒播相关UI
        findViewById<View>(R.id.smooth_view_light).apply {
            rotation = 45f
        }
        findViewById<ImageView>(R.id.smooth_view_icon).setOnClickListener {
            clickSmoothFloatIcon()
        }

        // 设置入口类型为 normal
        vmSmooth.setEntryType("normal")

        findViewById<WebView>(R.id.webview).setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * 点击秒播图标，显示面板
     */
    private fun clickSmoothFloatIcon() {
        StatisticsLogger.logEventWithTrace(
            "smooth_playback_bt_click",
            sessionId = vmSmooth.sessionId()
        ) {
            to("origin_url", vmSmooth.originUrl())
            to("resource_url", vmSmooth.resourceUrl())
        }

        // 显示秒播面板
        SmoothPlayDialogFragment.show(this@NetSearchActivity, vmSmooth)
    }

    /**
     * Disabled arrows are tinted with colorEmptyTextColor, and enabled ones have their tint
     * cleared.
     */
    private fun updateBottomButtonState() {
        val color = resources.getColor(R.color.colorEmptyTextColor)

        if (findViewById<WebView>(R.id.webview).canGoBack()) {
            findViewById<ImageView>(R.id.icon_left).apply {
                isEnabled = true
                setImageTintList(null)
            }
        } else {
            findViewById<ImageView>(R.id.icon_left).apply {
                isEnabled = false
                setImageTintList(ColorStateList.valueOf(color))
            }
        }
        if (findViewById<WebView>(R.id.webview).canGoForward()) {
            findViewById<ImageView>(R.id.icon_right).apply {
                isEnabled = true
                setImageTintList(null)
            }
        } else {
            findViewById<ImageView>(R.id.icon_right).apply {
                isEnabled = false
                setImageTintList(ColorStateList.valueOf(color))
            }
        }
    }

    private fun loadUrl() {
        findViewById<WebView?>(R.id.webview)?.apply {
            requestFocus()
        }
        findViewById<WebView>(R.id.webview).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        findViewById<WebView>(R.id.webview).loadUrl(
            if (keyUrl.isEmpty() || "https://www.google.com/search?q=".contains(keyUrl)) {
                "https://www.google.com/search?q=${URLEncoder.encode(keyWord, "UTF-8")}"
            } else {
                keyUrl
            }
        )
    }

    /**
     * The duration is in whole seconds, truncated, so a 2500 ms visit logs "2", and anything under
     * 1000 ms is not logged.
     */
    private fun statisticTime() {
        if (startTime == 0L) return

        val currentTime = System.currentTimeMillis()
        val intervalTime = (currentTime - startTime) / 1000
        if (intervalTime > 0) {
            StatisticsLogger.logValue("network_search_show_time", "$intervalTime")
        }
    }

    fun reParse() {}
}
