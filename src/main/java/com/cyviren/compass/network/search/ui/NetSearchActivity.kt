/*
 * Hosts a WebView that opens either a search for a keyword or a given URL, and binds it to a
 * Sniffer that reports the image and video resources found on each page. Sniffer callbacks update
 * the title bar, the floating resource button and the progress bar, and pass results on to three
 * view models: NetSearchViewModel for the resource list and save counts, SmoothPlayViewModel for
 * the smooth-play offer, and NetSearchMenuViewModel for the current page. LiveData observers turn
 * counts, toast messages and smooth-play statuses back into dialogs, toasts and tips. Two report
 * flags are reset on each page change, and a pending tips-close runnable and the resume timestamp
 * are shared across callbacks and lifecycle methods. Most lifecycle overrides pass any Throwable
 * to GaeaExceptionCatcher instead of letting it escape.
 */
package com.cyviren.compass.network.search.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.sniffer.ISnifferLogListener
import com.jaldevel.drive.sniffer.Sniffer
import com.jaldevel.drive.sniffer.SnifferCallBack
import com.jaldevel.drive.sniffer.js.media.JsSnifferWarnApiModel
import com.jaldevel.drive.sniffer.js.media.JsClickApiModel
import com.jaldevel.drive.sniffer.js.media.JsSnifferApiResult
import com.jaldevel.drive.sniffer.model.Page
import com.jaldevel.drive.sniffer.model.SniffResult
import com.jaldevel.drive.sniffer.cache.NetResourceCache
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.widget.invisible
import com.torsavio.united.widget.remove
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.view.showAddRestAdDialog
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.business.widget.roundview.RoundConstraintLayout
import com.cyviren.compass.business.widget.roundview.RoundFrameLayout
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.files.ui.cloudfile.SearchActivity
import com.cyviren.compass.network.search.initSniffer
import com.cyviren.compass.network.search.sniffer.buildDeviceInfo
import com.cyviren.compass.network.search.sniffer.getUrlHost
import com.cyviren.compass.network.search.ui.dialog.NetSearchMenuDialogFragment
import com.cyviren.compass.network.search.ui.viewmodel.NetSearchViewModel
import com.cyviren.compass.network.search.ui.viewmodel.SmoothPlayViewModel
import com.cyviren.compass.network.search.ui.viewmodel.VideoDownloadStatistics
import com.cyviren.compass.network.search.viewmodel.NetSearchMenuViewModel
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.statistics.UserFeatureReporter
import com.cyviren.compass.ui.RedRemindButton
import com.cyviren.compass.ui.guide.TelegramGroupJoinGuideHelper
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.scene2.NoSpaceGuideStrategy
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery
import app.search.launch.SearchLauncher
import org.json.JSONObject
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.net.URLEncoder

@Tag("Detector")
class NetSearchActivity: BaseActivity(){

    /**
     * Pending auto-close of the smooth-play tip, posted on mainHandler with a 6000 ms delay.
     * closeTips removes it, so closing by hand cancels the timer. The runnable clears this field
     * before it calls closeTips.
     */
    private var delayCloseTipsRunnable: Runnable? = null
    /**
     * Makes sure smooth_playback_start is logged at most once per page. onPageChanged resets it to
     * false.
     */
    private var haveReportStartSniffer = false
    /**
     * Makes sure smooth_playback_result is logged at most once per page. onPageChanged resets it
     * together with the start flag.
     */
    private var haveReportSnifferComplete = false
    /**
     * Main-thread handler: what == 1 opens the resource list as JS-parsed and what == 2 opens the
     * shield dialog. It also carries the tips-close runnable, so removeCallbacksAndMessages(null)
     * clears both kinds of pending work at once.
     */
    private val mainHandler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            when(msg.what){
                1 -> {
                    showListDialog(true)
                }
                2 -> {
                    showShieldDialog()
                }
            }
        }
    }
    /**
     * Search keyword. getExtra sets it to "" when the extra is missing, and loadUrl encodes it
     * after the Google query prefix.
     */
    private var keyWord: String? = ""
    /**
     * Target URL. It holds GOOGLE_URL whenever the caller gave none or gave the bare Google home
     * page.
     */
    private var keyUrl:String = GOOGLE_URL
    /**
     * Time of the last onResume in milliseconds. A value of 0 means no resume yet, and
     * statisticTime then reports nothing.
     */
    private var startTime:Long = 0L
    /**
     * One Sniffer per activity, bound to the WebView in initWebView. Its currentPage is read by
     * almost every callback.
     */
    private val sniffer = Sniffer()

    /**
     * Created on first access. Throws IllegalStateException if the application is not a
     * BaseApplication, because the factory needs one. ViewModelProvider scopes the instance to
     * this activity, so repeated access returns the same view model.
     */
    private val vm by lazy {
        val app = this.application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(app)).get(NetSearchViewModel::class.java)
    }

    /**
     * Same lazy, activity-scoped pattern as vm, for the smooth-play state.
     */
    private val vmSmooth by lazy {
        val app = this.application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(app)).get(SmoothPlayViewModel::class.java)
    }

    /**
     * Same lazy, activity-scoped pattern as vm, for the menu that tracks the current page URL and
     * title.
     */
    private val vmMenu by lazy {
        val app = this.application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(app)).get(NetSearchMenuViewModel::class.java)
    }

    /**
     * One-shot request to open the resource list by itself. The stateCount observer sets it back
     * to false after the first automatic click.
     */
    private var keyAutoOpen = false

    companion object{
        private const val EXTRA_KEY_WORD = "key_word"
        private const val EXTRA_KEY_URL = "key_url"
        private const val EXTRA_KEY_AUTO_SHOW_RESULT = "key_auto_show_result"
        private const val GOOGLE_URL = "https://www.google.com/search?q="
        /**
         * Opens the activity with the keyword, URL and auto-open flag as extras. getExtra later
         * maps a missing URL or the bare Google home URL to GOOGLE_URL.
         */
        fun start(
            context: Context,
            keyWord: String,
            keyUrl: String? = GOOGLE_URL,
            autoShowResult : Boolean = false
        ){
            context.startActivity(Intent {
                EXTRA_KEY_WORD - keyWord
                EXTRA_KEY_URL - keyUrl
                EXTRA_KEY_AUTO_SHOW_RESULT - autoShowResult
            }.setClass(context, NetSearchActivity::class.java))
        }

        /**
         * Installs a callback on SearchActivity that sends its web-page requests to
         * SearchLauncher.startSearch, with an empty keyword and the given URL.
         */
        fun registerWebPageOpener() {
            SearchActivity.setOnStartWepPage { activity, url ->
                SearchLauncher.startSearch(activity, "", url, false)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_net_search
    }

    /**
     * The order matters: getExtra fills keyUrl before loadUrl and the show event read it, and
     * initWebView binds the sniffer and its callbacks before loadUrl starts the first page.
     * Observers and listeners are in place before any result can arrive.
     */
    override fun initView() {
        findViewById<TextView>(R.id.titleTv)?.setBackgroundResource(R.drawable.bg_dn_search_background_round_rect_has_border)
        initSniffer()
        getExtra()
        initWebView()
        observe()
        setListener()
        loadUrl()
        // Reports the custom URL, or "google.com" when the default search URL is used.
        StatisticsReporter.reportEventWithValues("network_search_show", keyUrl.takeIf { it != GOOGLE_URL }  ?: "google.com")
        UserFeatureReporter("user_feature_net_search").logAll()
    }

    private fun getExtra() {
        keyWord = intent.getStringExtra(EXTRA_KEY_WORD) ?: ""
        keyUrl = intent.getStringExtra(EXTRA_KEY_URL)?.takeIf { !it.equals("https://www.google.com", true) } ?: GOOGLE_URL
        keyAutoOpen = intent.getBooleanExtra(EXTRA_KEY_AUTO_SHOW_RESULT,false)
    }

    private fun initWebView() {
        sniffer.bindWebView(findViewById<WebView>(R.id.webView))
        sniffer.setSnifferCallBack(object : SnifferCallBack {
            // Empties the container before adding the view, so only one sniffer-supplied view
            // fills it at a time.
            override fun onShowView(view: View) {
                findViewById<FrameLayout>(R.id.webViewVideoContainer).removeAllViews()
                findViewById<FrameLayout>(R.id.webViewVideoContainer).show()
                findViewById<FrameLayout>(R.id.webViewVideoContainer).addView(
                    view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }

            // For new data, it first logs the channel name or "null", the shield flag ("0" when
            // shielded, "1" otherwise or with no page) and the outcome ("1" on success). It then
            // needs a current page. Successes are routed by type "image" or "video", other types
            // are ignored, and failures go to handleError.
            override fun onResultLoaded(data: Result<SniffResult>, isNewData: Boolean) {
                "isNewData: $isNewData".d("onSniffResource")
                if (isNewData) {
                    StatisticsReporter.logEventWithValues("video_downloader_parse_2",
                        sniffer.currentPage?.channelName?.takeIf {
                            it.isNotBlank()
                        } ?: "null",
                        sniffer.currentPage?.let{page->
                            if (page.isShield) "0" else "1"
                        } ?: "1",
                        when (data) {
                            is Result.Success -> "1"
                            else -> "0"
                        })
                }
                val page = sniffer.currentPage ?: return
                when (data) {
                    is Result.Success ->
                        when (data.data?.type) {
                            "image" ->
                                vm.onImagesResult(page, data, isNewData)

                            "video" ->
                                vm.onVideoResult(page, data, isNewData)
                        }
                    else -> vm.handleError(page, data)
                }
            }

            // Runs on each new page. It hands the page to both view models, resets the
            // once-per-page report flags, and shows the URL host in the title, falling back to a
            // string resource when the host is missing or blank.
            override fun onPageChanged(page: Page?) {
                super.onPageChanged(page)
                vm.setPage(page)
                vmSmooth.onPageLoaded(page)
                haveReportStartSniffer = false
                haveReportSnifferComplete = false
                findViewById<TextView>(R.id.titleTv).text = page?.url
                    ?.let { it.getUrlHost() }?.takeIf { it.isNotBlank() }
                    ?: getString(2132280599)

                // The floating resource button is hidden while smooth play is available. Otherwise
                // it shows only for a page that is neither shielded nor flagged usJsDetect, and
                // the smooth-play container is hidden.
                if (vmSmooth.isSmoothPlayable()) {
                    findViewById<ImageView>(R.id.floatImg).show(false)
                } else {
                    page?.let {
                        findViewById<ImageView>(R.id.floatImg).show(!(it.isShield || it.usJsDetect))
                    } ?: findViewById<ImageView>(R.id.floatImg).show(false)

                    findViewById<ConstraintLayout>(R.id.flSmoothPlayContainer).show(false)

                    showNetSearchGuide(this@NetSearchActivity, false)
                }
                // Resets the float icon to the idle drawable. onResultUpdated switches it once
                // resources are detected on this page.
                findViewById<ImageView>(R.id.floatImg).setImageResource(R.drawable.ic_net_resource_float_enable_button)

                // A page change can alter the history, so the back and forward buttons are
                // recomputed.
                updateBottomButtonState()
            }

            override fun onViewHidden(view: View) {
                findViewById<FrameLayout>(R.id.webViewVideoContainer).run {
                    removeAllViews()
                    remove()
                }
            }

            // Logs the smooth-playback start once per page. This happens only after the view model
            // has a page URL and smooth play is available.
            override fun onUrlChanged(url: String?) {
                super.onUrlChanged(url)
                if (!haveReportStartSniffer && !vm.page?.url.isNullOrEmpty() && vmSmooth.isSmoothPlayable()){
                    haveReportStartSniffer = true
                    EventTraceReporter.logActionWithScope("smooth_playback_start"){
                        to("origin_url",vmSmooth.getEncodedOriginUrl())
                    }
                }
            }

            // Only successful updates count. They switch the float icon to its active drawable and
            // tell vm about the detected resources. The raw result goes to vmSmooth only while
            // smooth play is available.
            override fun onResultUpdated(data: Result<SniffResult>, isNewData: Boolean) {
                if (data !is Result.Success) return
                findViewById<ImageView>(R.id.floatImg).setImageResource(R.drawable.ic_net_resource_float_button)

                val page = sniffer.currentPage?:return
                vm.onResourcesDetected(page, isNewData)
                if (vmSmooth.isSmoothPlayable()){
                    vmSmooth.onSniffResult(page,data.data)
                }
            }

            // The title string is treated as a JSON payload. After logging the click event, a
            // shielded page gets the shield dialog and the method returns before the debug log.
            // Otherwise a non-null title is loaded into vm, the list opens as JS-parsed, and the
            // request start is marked. With no current page, only the logs run.
            override fun onTitleChanged(title:String?) {
                super.onTitleChanged(title)
                StatisticsReporter.logEventWithValues(
                    "videodownload_bt_click_2",
                    sniffer.currentPage?.channelName?.takeIf {
                        it.isNotBlank()
                    } ?: "null",
                    sniffer.currentPage?.let{page->
                        if (page.isShield) "0" else "1"
                    } ?: "1"
                )

                sniffer.currentPage?.let {
                    if (it.isShield) {
                        showShieldDialog()
                        return
                    }
                    title?.let { json ->
                        vm.loadJson(json)
                        showListDialog(true)
                        VideoDownloadStatistics.reportDownloadClick(it.channelName, json)
                        vm.markRequestStart()
                    }
                }
                title.toString().d("onStartJsParse")
            }

            // Passes the WebView title and URL (falling back to originalUrl) to the menu view
            // model when both are non-null. At 100 the progress bar is hidden and the URL is sent
            // again with an empty title allowed, so a finished page can report twice.
            override fun onProgressChanged(newProgress: Int) {
                super.onProgressChanged(newProgress)
                val pageTitle = findViewById<WebView>(R.id.webView)?.title
                val pageUrl =findViewById<WebView>(R.id.webView)?.url ?: findViewById<WebView>(R.id.webView)?.originalUrl
                if (pageUrl != null && pageTitle != null) vmMenu.onWebPageChange(pageUrl, pageTitle)

                findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                if (newProgress >= 100) {
                    findViewById<ProgressBar>(R.id.progressBar).invisible()
                    if (pageUrl != null) vmMenu.onWebPageChange(pageUrl, pageTitle.orEmpty())
                } else {
                    findViewById<ProgressBar>(R.id.progressBar).show()
                }
                updateBottomButtonState()
            }

            // Forwards the sniffer's own statistics, with each null parameter replaced by the text
            // "null".
            override fun onStatisticsReported(eventName: String?, param1: String?, param2: String?) {
                super.onStatisticsReported(eventName, param1, param2)
                StatisticsReporter.logEventWithValues(
                    "video_downloader_mark",
                    eventName ?: "null",
                    param1 ?: "null",
                    param2 ?: "null"
                )
            }
        })
        // Gives the WebView focus so the loaded page receives key input.
        findViewById<WebView?>(R.id.webView)?.run {
            requestFocus()
            this@NetSearchActivity.findViewById<WebView?>(R.id.webView)?.requestFocus()
        }
        // Back and forward act only when the WebView history allows it. updateBottomButtonState
        // greys out the buttons otherwise.
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
            if (findViewById<WebView>(R.id.webView).canGoBack()) findViewById<WebView>(R.id.webView).goBack()
        }
        findViewById<ImageView>(R.id.ivRight).setOnClickListener {
            if (findViewById<WebView>(R.id.webView).canGoForward()) findViewById<WebView>(R.id.webView).goForward()
        }
        findViewById<ImageView>(R.id.ivRight).rotation = 180f
        findViewById<ImageView>(R.id.ivRefresh).setOnClickListener {
            findViewById<WebView>(R.id.webView).reload()
        }

        findViewById<ImageView?>(R.id.ivMenu)?.setOnClickListener {
            showMenu()
        }
        // Sets the initial button state before any page has loaded, when both directions are
        // unavailable.
        updateBottomButtonState()

        findViewById<ImageView>(R.id.ivSmoothFloatIcon).setOnClickListener { clickSmoothFloatIcon() }
        findViewById<ImageView>(R.id.close_iv).setOnClickListener { closeTips() }

        findViewById<RoundFrameLayout>(R.id.btSmoothPlay).setOnClickListener { clickSmoothFloatIcon() }
        // Sent as the referrer in the smooth_playback_bt_click trace from clickSmoothFloatIcon.
        vmSmooth.referrer = "normal"

        findViewById<WebView>(R.id.webView).setBackgroundColor(Color.TRANSPARENT)

        logListener()
    }

    private fun loadUrl(){
        findViewById<WebView?>(R.id.webView)?.requestFocus()
        findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val url = if (keyUrl.isEmpty() || GOOGLE_URL.contains(keyUrl))
            GOOGLE_URL + URLEncoder.encode(keyWord.orEmpty(), "UTF-8") else keyUrl
        findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    /**
     * Sends the sniffer's JS log events to statistics. Each event copy gets a percent-encoded
     * refer, is serialised with Gson, and is logged with device info built from the WebView's
     * current user agent, or "" when none is built.
     */
    private fun logListener(){
        // Reads the user agent on each event rather than once, so every log uses the settings
        // current at that moment.
        fun userAgentString() = findViewById<WebView>(R.id.webView).settings.userAgentString
        sniffer.logListener = (object : ISnifferLogListener {
            override fun onJsEventReceived(data: JsClickApiModel) {
                val dataCopy = data.copy(refer = Uri.encode(data.refer))
                val dataJson = Gson().toJson(dataCopy)
                val appInfo = buildDeviceInfo(this@NetSearchActivity, userAgentString())?.toString()
                    ?: ""
                StatisticsReporter.reportEventWithValues(
                    "videodownload_log_js_click",
                    sniffer.currentPage?.channelName.orEmpty(),
                    appInfo,
                    dataJson,
                    sniffer.currentPage?.let{page->
                        if (page.isShield) "0" else "1"
                    } ?: "1",
                    data.requestId
                )
                dataJson.d("logH5ButtonClicked-dataJson")
                appInfo.d("logH5ButtonClicked-appInfo")
            }

            override fun onJsResultReceived(data: JsSnifferWarnApiModel) {
                val dataCopy = data.copy(refer = Uri.encode(data.refer))
                val dataJson = Gson().toJson(dataCopy)
                val appInfo = buildDeviceInfo(this@NetSearchActivity, userAgentString())?.toString()
                    ?: ""
                StatisticsReporter.reportEventWithValues(
                    "videodownload_log_js_warn",
                    sniffer.currentPage?.channelName.orEmpty(),
                    data.code.toString(),
                    appInfo,
                    dataJson,
                    sniffer.currentPage?.let{page->
                        if (page.isShield) "0" else "1"
                    } ?: "1",
                    data.requestId
                )
                dataJson.d("logJsWarn-dataJson")
                appInfo.d("logJsWarn-appInfo")
            }

            // Error events carry only the code, parameter and channel. No device info or JSON is
            // added.
            override fun onJsErrorReceived(errorCode: Int, param: String) {
                val channelName = sniffer.currentPage?.channelName.orEmpty()
                StatisticsReporter.reportEventWithValues(
                    "videodownload_error_log",
                    errorCode.toString(),
                    param,
                    channelName
                )
            }

            override fun onJsStatusReceived(data: JsSnifferApiResult) {
                // The video list is left out of the logged copy
                val dataCopy = data.copy(refer = Uri.encode(data.refer), video = null)
                val dataJson = Gson().toJson(dataCopy)
                val appInfo = buildDeviceInfo(this@NetSearchActivity, userAgentString())?.toString()
                    ?: ""
                StatisticsReporter.reportEventWithValues(
                    "videodownload_log_js_get_video",
                    sniffer.currentPage?.channelName.orEmpty(),
                    data.code.toString(),
                    appInfo,
                    dataJson,
                    sniffer.currentPage?.let{page->
                        if (page.isShield) "0" else "1"
                    } ?: "1",
                    data.requestId
                )
                dataJson.d("logGetVideoByJs-dataJson")
                appInfo.d("logGetVideoByJs-appInfo")
            }
        })
    }

    /**
     * Wires the save and result LiveData. Auto-save is turned on before the observers, so the
     * counts reflect saves that happen without a user tap.
     */
    private fun observe() {
        vm.setAutoSave(true)
        vm.stateCount.observe(getLifecycleOwner()) {count->
            if (count != null && count == 1 && keyAutoOpen) {
                keyAutoOpen = false
                findViewById<ImageView>(R.id.floatImg).performClick()
                StatisticsReporter.logView("google_search_sniff_resource_auto_show")
            }
        }
        // Each save count updates the red indicator on the transfer button and triggers the
        // offline-download check.
        vm.saveCount.observe(getLifecycleOwner()) {
            findViewById<RedRemindButton>(R.id.rbTransBtn).showIndicator(0L, it)
            vmSmooth.checkOfflineDownload(applicationContext)
        }
        vm.toastMessage.observe(getLifecycleOwner()) { message ->
            message ?: return@observe
            // A negative code means nothing to show. Code 0 is a plain toast followed by a state
            // reset, and any positive code goes through the ad-or-toast path, which resets the
            // state itself.
            if (message.first >= 0) {
                if (message.first == 0) {
                    ToastUtils.show(message.second)
                    vm.resetSaveState()
                }else{
                    showAdOrToast(message.second)
                }
            }
        }

        vm.savedCount.observe(getLifecycleOwner()){
            val context=context?:return@observe
            // A positive saved count is formatted into a string resource and shown through the
            // ad-or-toast path.
            if (it>0){
                showAdOrToast(context.getString(2132281084, it))
            }
        }

        observeSmoothPlay()
    }

    /**
     * Status 0 hides the smooth-play container and drops all pending handler work, including the
     * tip auto-close. Status 1 logs the result once per page and shows the container. Status 3
     * reports a successful play. Every status is ignored while smooth play is unavailable.
     */
    private fun observeSmoothPlay(){
        vmSmooth.smoothResultLiveData.observe(getLifecycleOwner()) {
            when(it.status){
                0 -> {
                    if (!vmSmooth.isSmoothPlayable()) return@observe
                    mainHandler.removeCallbacksAndMessages(null)
                    findViewById<ConstraintLayout>(R.id.flSmoothPlayContainer).visibility = View.GONE
                }
                1 -> {
                    if (!vmSmooth.isSmoothPlayable()) return@observe
                    if (!haveReportSnifferComplete){
                        haveReportSnifferComplete = true
                        EventTraceReporter.logActionWithScope("smooth_playback_result"){
                            to("origin_url",vmSmooth.getEncodedOriginUrl())
                            to("resource_url",vmSmooth.getEncodedResourceUrl())
                        }
                    }
                    findViewById<ConstraintLayout>(R.id.flSmoothPlayContainer).visibility = View.VISIBLE
                    // The tip appears only the first time smooth play starts.
                    // setSmoothPlaying(true) prevents it from showing again on later status-1
                    // updates.
                    if (!vmSmooth.isSmoothPlaying()){
                        vmSmooth.setSmoothPlaying(true)
                        showTips()
                        delayCloseTipsRunnable = Runnable {
                            delayCloseTipsRunnable = null
                            closeTips()
                        }
                        mainHandler.postDelayed(delayCloseTipsRunnable!!, 6000)
                    }
                }
                3 -> {
                    if (!vmSmooth.isSmoothPlayable()) return@observe
                    vmSmooth.reportSmoothPlayNowSuccess()
                }
                else -> {}
            }
        }
    }

    /**
     * Failures during creation, the group-join guide or the ad toggle are passed to the exception
     * handler instead of crashing the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            TelegramGroupJoinGuideHelper(this).showIfNeeded(supportFragmentManager)
            AdManager.videoDownloaderAddTaskDialogAd.setVisible(false)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Clearing the handler after destroying the WebView stops a pending tip close from touching
     * views of a destroyed activity. The resource cache is cleared too.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            findViewById<WebView>(R.id.webView).destroy()
            mainHandler.removeCallbacksAndMessages(null)
            NetResourceCache.clearAll()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            findViewById<WebView>(R.id.webView).onResume()
            // Starts the dwell-time window that statisticTime closes in onPause.
            startTime = System.currentTimeMillis()
            vmMenu.requestMenuUpdate()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPause() {
        try {
            super.onPause()
            findViewById<WebView>(R.id.webView).onPause()
            statisticTime()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Reuses this activity for a new launch. setIntent comes first so getExtra reads the new
     * extras, including the auto-open flag. The URL then loads in the same WebView, and its
     * history is kept.
     */
    override fun onNewIntent(intent: Intent?) {
        try {
            super.onNewIntent(intent)
            if (intent == null) return
            setIntent(intent)
            getExtra()
            loadUrl()
            StatisticsReporter.reportEventWithValues("network_search_show", keyUrl.takeIf { it != GOOGLE_URL }  ?: "google.com")
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun setListener(){
        // Opens the list as not JS-parsed, so an empty result shows the no-video dialog instead.
        // The click counts as a resource click (channel, or "others" when there is no page) unless
        // the state count is exactly 0.
        findViewById<ImageView>(R.id.floatImg).setOnClickListener {
            showListDialog(false)
            val count=vm.stateCount.value
            if(count==null||count!=0){
                val channelName=sniffer.currentPage?.channelName ?: "others"
                StatisticsReporter.logEventWithValues("network_search_resource_float_click",channelName)
            }else{
                StatisticsReporter.logView("network_search_no_resource_float_click")
            }
        }
        // The loading kill is reported before finishing so smooth-play statistics see the exit.
        findViewById<ImageView>(R.id.leftButton).setOnClickListener {
            vmSmooth.reportLoadingKill()
            finish()
        }

        findViewById<RedRemindButton>(R.id.rbTransBtn).setOnClickListener {
            DriveContext.openTransferListTabActivity(this, 2)
        }
        // Opens the resource search route with no transition animation between the screens.
        findViewById<TextView>(R.id.titleTv).setOnClickListener {
            DriveContext.openRouter(it.context, "moder://resources/search?param_jump_from=extra_from_web_search&darkmode=false")
            overridePendingTransition(0, 0)
        }
    }

    /**
     * If the ad dialog is not shown, the task name appears as a plain toast. The ad dialog's
     * action opens transfer tab 0 when cloud files are downloading, and tab 2 otherwise. In every
     * case the list dialog is dismissed by its tag and the save state is reset.
     */
    private fun showAdOrToast(taskName: String) {
        if (!showAddRestAdDialog(taskName, AdManager.videoDownloaderAddTaskDialogAd) {
                val files = DownloadCloudFilesQuery(Account.instance.secretKey).downloadingCloudFiles
                if (files.isNotEmpty()) {
                    DriveContext.openTransferListTabActivity(this, 0)
                } else {
                    DriveContext.openTransferListTabActivity(
                        this,
                        2
                    )
                }
            }) {
            ToastUtils.show(taskName)
        }
        val fragment = supportFragmentManager.findFragmentByTag("NetSearchDialogFragment") as? DialogFragment
        fragment?.dismissAllowingStateLoss()
        vm.resetSaveState()
    }

    /**
     * The tag check prevents a second copy of the list, or of the shield dialog shown under the
     * same tag. For a user-opened list with no items, the no-video dialog is shown instead.
     * showNow adds the fragment at once, so the next tag lookup finds it.
     */
    private fun showListDialog(isJsParsed: Boolean,links: String?= null){
        if (supportFragmentManager.findFragmentByTag("NetSearchDialogFragment") != null) return
        if (!isJsParsed){
            val currentState=vm.results.value
            if(currentState?.data?.items.isNullOrEmpty()){
                DialogFragmentBuilder(R.layout.net_no_video_dialog, DialogFragmentBuilder.Theme.CENTER) { view, dialogFragment ->
                    view.findViewById<View>(R.id.ic_close).setOnClickListener { dialogFragment.dismiss() }
                    view.findViewById<View>(R.id.tv_sure).setOnClickListener { dialogFragment.dismiss() }
                }.show2(this, "NoVideoDialogFragment")
                return
            }
        }
        val fragment = NetSearchDialogFragment()
        val bundle = Bundle()
        bundle.putString("links", links)
        fragment.arguments = bundle
        fragment.showNow(supportFragmentManager,"NetSearchDialogFragment")
    }

    private fun showMenu(){
        NetSearchMenuDialogFragment.show(supportFragmentManager)
    }

    fun reParse(){}

    /**
     * Shown under the same tag as the resource list, so the list cannot open over it and
     * showAdOrToast's dismissal looks it up too.
     */
    private fun showShieldDialog(){
        DialogFragmentBuilder(
            R.layout.net_search_shield_dialog,
            DialogFragmentBuilder.Theme.CENTER
        ) { view, dialogFragment ->
            view.findViewById<View>(R.id.gotItTv).setOnClickListener {
                dialogFragment.dismiss()
            }
        }.show2(
            this,
            "NetSearchDialogFragment"
        )
    }

    /**
     * Enables or disables the back and forward buttons from the WebView history. Disabled buttons
     * get a grey tint, and a null tint restores the icon's own colours.
     */
    private fun updateBottomButtonState(){
        val color = resources.getColor(R.color.color_b4b6ba)
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<ImageView>(R.id.ivLeft).isEnabled = true
            findViewById<ImageView>(R.id.ivLeft).imageTintList = null
        } else {
            findViewById<ImageView>(R.id.ivLeft).isEnabled = false
            findViewById<ImageView>(R.id.ivLeft).imageTintList = ColorStateList.valueOf(color)
        }
        if (findViewById<WebView>(R.id.webView).canGoForward()) {
            findViewById<ImageView>(R.id.ivRight).isEnabled = true
            findViewById<ImageView>(R.id.ivRight).imageTintList = null
        } else {
            findViewById<ImageView>(R.id.ivRight).isEnabled = false
            findViewById<ImageView>(R.id.ivRight).imageTintList = ColorStateList.valueOf(color)
        }
    }

    /**
     * The pivots are set 100 ms after the group becomes visible, once the views have sizes. The
     * arrow pivots at its top centre, and the tips layout pivots at that same point in its own
     * coordinates, so closeTips shrinks both toward the arrow tip. For example, arrow left 200,
     * layout left 40 and arrow width 24 give layout pivotX 200 - 40 + 12 = 172.
     */
    private fun showTips(){
        findViewById<Group>(R.id.tips_views).visibility = View.VISIBLE
        findViewById<Group>(R.id.tips_views).postDelayed({
            val askArrow = findViewById<ImageView>(R.id.iv_tips_arrow)
            askArrow.pivotX = (askArrow.width / 2).toFloat()
            askArrow.pivotY = 0f

            val rootView = findViewById<RoundConstraintLayout>(R.id.tips_layout)
            rootView.pivotX = askArrow.left - rootView.left + askArrow.pivotX
            rootView.pivotY = askArrow.top - rootView.top + askArrow.pivotY
        }, 100)
    }

    /**
     * Cancels any pending auto-close, then runs a 500 ms animation that shrinks the tip and arrow
     * to zero while the smooth-play icon pulses to 1.2 and back. At the end the scales are
     * restored to 1 and the group is hidden, so the next showTips starts at full size.
     */
    private fun closeTips() {
        delayCloseTipsRunnable?.run { mainHandler.removeCallbacks(this) }
        delayCloseTipsRunnable = null
        val animator1 = ObjectAnimator.ofFloat(findViewById<RoundConstraintLayout>(R.id.tips_layout), "scaleX", 1f, 0f)
        val animator2 = ObjectAnimator.ofFloat(findViewById<RoundConstraintLayout>(R.id.tips_layout), "scaleY", 1f, 0f)
        val animator3 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_tips_arrow), "scaleX", 1f, 0f)
        val animator4 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_tips_arrow), "scaleY", 1f, 0f)
        val animator5 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivSmoothFloatIcon), "scaleX", 1f, 1.2f, 1f)
        val animator6 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivSmoothFloatIcon), "scaleY", 1f, 1.2f, 1f)
        val tipAnimatorSet = AnimatorSet().apply {
            duration = 500
            interpolator = AccelerateInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    resetTipsViews()
                    findViewById<Group>(R.id.tips_views).visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        tipAnimatorSet.play(animator1).with(animator2).with(animator3).with(animator4).with(animator5).with(animator6)
        tipAnimatorSet.start()
    }

    private fun resetTipsViews(){
        findViewById<ImageView>(R.id.iv_tips_arrow).scaleX = 1f
        findViewById<ImageView>(R.id.iv_tips_arrow).scaleY = 1f
        findViewById<RoundConstraintLayout>(R.id.tips_layout).scaleX = 1f
        findViewById<RoundConstraintLayout>(R.id.tips_layout).scaleY = 1f
    }

    /**
     * Closes the tip first so it does not stay over the dialog. It then logs the click with the
     * referrer and both encoded URLs, and opens the smooth-play dialog with the shared view model.
     */
    private fun clickSmoothFloatIcon(){
        closeTips()
        EventTraceReporter.logActionWithScope("smooth_playback_bt_click","","",vmSmooth.referrer) {
            to("origin_url",vmSmooth.getEncodedOriginUrl())
            to("resource_url",vmSmooth.getEncodedResourceUrl())
        }
        SmoothPlayDialogFragment.show(this@NetSearchActivity,vmSmooth)
    }

    /**
     * Reports whole seconds since the last resume. For example, 2500 ms is reported as "2", and
     * 800 ms truncates to 0 and is not reported at all.
     */
    private fun statisticTime(){
        if (startTime != 0L) {
            val during = System.currentTimeMillis() - startTime
            val duringSeconds = during / 1000
            if (duringSeconds > 0) StatisticsReporter.reportEventWithValues(
                "network_search_show_time", duringSeconds.toString()
            )
        }
    }

    /**
     * Back moves through the WebView history first. The loading kill is reported and the activity
     * closes only when no history is left.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            vmSmooth.reportLoadingKill()
            super.onBackPressed()
        }
    }

    /**
     * Only wraps the superclass call, so a failure there reaches the exception handler.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
    /**
     * Same wrapping as onPostCreate, for the post-resume step.
     */
    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Acts only while the activity is alive. The three listed codes open the no-space guide, and
     * any other code shows nothing here.
     */
    override fun showError(errorCode: Int, errorMessageHadFormatted: String?) {
        if (!isFinishing && !isDestroyed) {
            when(errorCode){
                -32, -10, 36009 -> {
                    NoSpaceGuideStrategy().showGuide(this)
                }
            }
        }
    }
}
