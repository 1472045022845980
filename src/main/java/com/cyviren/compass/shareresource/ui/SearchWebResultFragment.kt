/*
 * Hosts a WebView that shows web search results for the query held by a shared SearchViewModel,
 * and extends the page with a JavaScript bridge. When the page state turns to Searching, loadUrl
 * builds the results URL from a remote template. Once WebChromeClient reports 100% progress,
 * checkExecuteJs injects the script from SearchWebTabViewModel and checkInsertEl passes its result
 * list to the page. The page calls back through JsBridge, registered as window.Android, for
 * playback links, episode counts, search, guidance and event tracing. Navigations that match no
 * configured regex leave the WebView for NetSearchActivity, and smooth playback opens
 * SmoothPlayDialogFragment through SmoothPlayViewModel.
 */
package com.cyviren.compass.shareresource.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.sniffer.model.Page
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.widget.goneView
import com.torsavio.united.widget.visibleView
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.extension.VMStore
import com.cyviren.compass.extension.VMStoreRegistry
import com.cyviren.compass.lib_business_share_resource.bindings.SearchWebResultBinding
import com.cyviren.compass.network.request.StorageValue
import com.cyviren.compass.network.search.ui.NetSearchActivity
import com.cyviren.compass.network.search.ui.SmoothPlayDialogFragment
import com.cyviren.compass.network.search.ui.result.SmoothResultUiState
import com.cyviren.compass.network.search.ui.viewmodel.SmoothPlayViewModel
import com.cyviren.compass.shareresource.domain.usecase.GetSerialListUseCase
import com.cyviren.compass.shareresource.ui.search.state.SearchPageState
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel
import com.cyviren.compass.shareresource.viewmodel.SearchWebTabViewModel
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.video.path.WebVideoPathUtil
import com.cyviren.compass.viewmodel.AppViewModelFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONObject

import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem

class SearchWebResultFragment : AbsShareResourceFeedFragment() {
    /**
     * Replaced on each onCreateView and always read through ?., so calls made before the view
     * exists or from late callbacks do nothing.
     */
    private var binding: SearchWebResultBinding? = null

    /**
     * The run block executes while the fragment is constructed. It looks up the VMStore under
     * commonTag in VMStoreRegistry, creating and recording it on first use, so every holder using
     * the same key gets its SearchViewModel from that one store. ViewModelLazy resolves the
     * instance only on first read.
     */
    val pageVm: SearchViewModel by run {
        val key = SearchViewModel.commonTag
        val store = if (VMStoreRegistry.stores.keys.contains(key)) {
            VMStoreRegistry.stores[key]!!
        } else {
            VMStore().also { VMStoreRegistry.stores[key] = it }
        }
        store.register(this)
        ViewModelLazy(SearchViewModel::class, { store.viewModelStore }, { ViewModelProvider.NewInstanceFactory() })
    }
    /**
     * Same pattern as pageVm, keyed by SearchWebTabViewModel.TAG; this view model supplies the
     * injected script, the result list and the search-settled state.
     */
    private val vm: SearchWebTabViewModel by run {
        val key = SearchWebTabViewModel.TAG
        val store = if (VMStoreRegistry.stores.keys.contains(key)) {
            VMStoreRegistry.stores[key]!!
        } else {
            VMStore().also { VMStoreRegistry.stores[key] = it }
        }
        store.register(this)
        ViewModelLazy(SearchWebTabViewModel::class, { store.viewModelStore }, { ViewModelProvider.NewInstanceFactory() })
    }
    /**
     * Scoped to this fragment. The first access throws IllegalStateException when the activity is
     * gone or its application is not a BaseApplication, so it must only be read while attached.
     */
    private val vmSmooth: SmoothPlayViewModel by lazy {
        val curApplication = activity?.application
        if (curApplication is BaseApplication) {
            ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))[SmoothPlayViewModel::class.java]
        } else {
            throw IllegalStateException("curApplication(${curApplication}) is not BaseApplication")
        }
    }
    /**
     * Episode list from the last fetch, keyed by share id; showSmoothPlayDialog reuses it when the
     * next play request has the same share id.
     */
    var cacheEpisodePair: Pair<Long, List<CloudFile>?>? = null

    /**
     * Both flags make their event fire at most once per fragment instance, however many pages
     * load.
     */
    private var haveReportOperate = false
    private var haveReportResult = false
    /**
     * Epoch milliseconds of the first successful injection in checkExecuteJs; stays 0 until then.
     */
    var loadSuccessTime = 0L
    /**
     * 是否注入了js代码
     */
    private var isJsCodeInjected = false
    /**
     * 视频列表的数据是否已插入父页面元素
     */
    private var isVideoElInserted = false

    /**
     * 网页是否加载完成，用来判断webView是否需要整个reload
     */
    private var isPageLoadComplete = false

    /**
     * Set by initView and cleared when the renderer process dies; loadUrl does nothing while it is
     * false.
     */
    private var isWebViewInitialized = false

    /**
     * Last URL seen in shouldOverrideUrlLoading; getUrl prefers it over the WebView's current URL.
     */
    private var url: String? = null

    /**
     * Set by showNetError and cleared on each page start; the delayed tasks check it so they don't
     * hide the error view.
     */
    private var hasNetErr = false

    /**
     * Regexes from remote config, compiled on first use; a URL fully matching any of them stays
     * inside this WebView.
     */
    private val preventOpenIndividualPageUrlRegs by lazy {
        RemoteConfigHolder.getList("prevent_open_individual_page_url_regs", false).map { Regex(it) }
    }

    private val jsBridge by lazy {
        JsBridge()
    }

    private val webChromeClient = object : WebChromeClient() {
        // Last progress value handled. A repeat of the same value returns early, so a second 100
        // report for one load does not reset the flags and inject again.
        private var lastProgress = 0
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (lastProgress == newProgress) {
                return
            }
            // A finished load clears both injection flags, so each new document receives the
            // script and the result list again.
            if (newProgress == 100) {
                isPageLoadComplete = true
                isJsCodeInjected = false
                isVideoElInserted = false
                checkExecuteJs()
                checkInsertEl()
            }
            lastProgress = newProgress
        }
    }

    /**
     * Four gates must all pass: not yet injected for this load, a non-blank script, a WebView URL
     * and a finished page. It is called from both the progress callback and the script observer,
     * so whichever comes last performs the injection.
     */
    private fun checkExecuteJs() {
        if (isJsCodeInjected) {
            return
        }
        if (vm.jsCodeLiveData.value.isNullOrBlank()) {
            return
        }
        binding?.webView?.url ?: return
        if (!isPageLoadComplete) {
            return
        }
        // Set before evaluating, so re-entry from the other trigger cannot inject twice.
        isJsCodeInjected = true
        executeJs(vm.jsCodeLiveData.value ?: "")
        executeJs("window.deletedLogo()")
        // After one second the loading view is hidden unless a network error was shown. The scroll
        // to top runs only when the current URL matches a prevent regex, that is, when the page
        // stays in this WebView.
        MainHandlerHolder.getHandler().postDelayed({
            if (!hasNetErr) {
                binding?.emptyView?.goneView()
            }
            if (!shouldOpenIndividualPage()) {
                binding?.webView?.scrollTo(0, 0)
            }
        }, 1000)

        // Reported once per fragment, and only when no network error has been shown since the last
        // page start.
        if (!hasNetErr && !haveReportResult) {
            haveReportResult = true
            loadSuccessTime = System.currentTimeMillis()
            EventTraceReporter.eventTrace("aggregated_search_result", "search_result") { }
        }
    }

    /**
     * Inserts the result list only after the page has finished, the script exists and the search
     * is settled. Three triggers call it (progress 100, resultLiveData and jsCodeLiveData), and
     * the flag limits insertion to one per load.
     */
    private fun checkInsertEl() {
        if (!isPageLoadComplete) {
            return
        }
        if (!vm.hasJsCode()) {
            return
        }
        if (!vm.isSearchSettled()) {
            return
        }
        if (isVideoElInserted) {
            return
        }
        isVideoElInserted = true
        // The result value is interpolated as raw JavaScript, so it has to be a valid JS
        // expression; Android is the name the bridge is registered under in initView.
        executeJs("window.Android.videoListData = ${vm.resultLiveData.value ?: ""}")
        executeJs("window.insertContent()")
        MainHandlerHolder.getHandler().postDelayed({
            if (!hasNetErr) {
                binding?.emptyView?.goneView()
            }
            // Scrolls to top only when the first-entry guidance may still show and the page stays
            // in this WebView.
            if (jsBridge.checkShowFirstEntryGuidance() && !shouldOpenIndividualPage()) {
                binding?.webView?.scrollTo(0, 0)
            }
        }, 1000)
    }

    private inner class JsBridge {
        /**
         * 调用smoothPlay执行流畅播放
         * @return 是否成功投递到主线程
         */
        @Suppress("unused")
        @JavascriptInterface
        fun smoothPlay(videoDetailJson: String): Boolean {
            // Returns whether the task was queued, not whether playback started; on the main
            // thread, an empty JSON or a non-playable state does nothing.
            return MainHandlerHolder.getHandler().post {
                if (videoDetailJson.isNotEmpty() && vmSmooth.isSmoothPlayable()) {
                    // Operation type 2 is recorded only if no operation has been reported before;
                    // see reportOperation.
                    reportOperation(2)
                    showSmoothPlayDialog(videoDetailJson)
                }
            }
        }

        /**
         * 传递文本进行搜索
         */
        @Suppress("unused")
        @JavascriptInterface
        fun search(searchText: String): Job = lifecycleScope.launch(Dispatchers.Main) {
            if (searchText.isEmpty()) {
                return@launch
            }
            pageVm.search(searchText)
        }

        /**
         * 获取播放链接并回调给js
         */
        @Suppress("unused")
        @JavascriptInterface
        fun fetchDirectLink(
            path: String,
            uk: String,
            shareId: String,
            fsId: String,
            callbackMethodName: String
        ): Job = lifecycleScope.launch(Dispatchers.Main) {
            val link = WebVideoPathUtil.getWebVideoPlayPath(path, uk, shareId, fsId)
            // JSONObject.quote escapes the link into a JavaScript string literal. The callback
            // name is inserted as given, so it must name a function in the page.
            executeJs("$callbackMethodName(${JSONObject.quote(link)})")
        }

        /**
         * 获取m3u8播放链接
         */
        @Suppress("unused")
        @JavascriptInterface
        fun fetchM3u8Url(path: String, uk: String, shareId: String, fsId: String): String {
            // Runs synchronously on the bridge thread and returns the path directly.
            return WebVideoPathUtil.getWebVideoPlayPath(path, uk, shareId, fsId)
        }

        /**
         * 用于推荐
         */
        @Suppress("unused")
        @JavascriptInterface
        fun fetchRecommendSiteVideos(page: String, pageSize: String, callbackMethodName: String): Job =
            lifecycleScope.launch(Dispatchers.Main) {
                val videos = vm.fetchRecommendSiteVideos(page, pageSize)
                // The videos value is inserted unquoted, so it must already be
                // JavaScript-evaluable text such as a JSON array or object.
                executeJs("$callbackMethodName($videos)")
            }

        /**
         * 搜索页按钮点击事件埋点
         */
        @Suppress("unused")
        @JavascriptInterface
        fun clickEventTrace(eventName: String, videoDetailJson: String): Job = lifecycleScope.launch(Dispatchers.Main) {
            // When the JSON cannot be parsed, share_id is reported as an empty string; query is
            // the current normalized search text.
            val shareResourceData = vmSmooth.parseShareResourceData(videoDetailJson)
            EventTraceReporter.clickEventTrace(eventName, "search_result", "", "") {
                to("query", searchText)
                to("share_id", shareResourceData?.shareInfo?.shareId?.toString().orEmpty())
            }
        }

        /**
         * 通用点击事件埋点
         */
        @Suppress("unused")
        @JavascriptInterface
        fun generalClickEventTrace(eventName: String, page: String, module: String, source: String, other: String): Job =
            lifecycleScope.launch(Dispatchers.Main) {
                EventTraceReporter.clickEventTrace(eventName, page, module, source) {
                    to("other", other)
                }
            }

        /**
         * 搜索页按钮展示事件埋点
         */
        @Suppress("unused")
        @JavascriptInterface
        fun viewEventTrace(eventName: String, videoDetailJson: String): Job = lifecycleScope.launch(Dispatchers.Main) {
            // Same fields as clickEventTrace, but reported as a view event.
            val shareResourceData = vmSmooth.parseShareResourceData(videoDetailJson)
            EventTraceReporter.viewEventTrace(eventName, "search_result", "", "") {
                to("query", searchText)
                to("share_id", shareResourceData?.shareInfo?.shareId?.toString().orEmpty())
            }
        }

        /**
         * 通用按钮展示事件埋点
         */
        @Suppress("unused")
        @JavascriptInterface
        fun generalViewEventTrace(eventName: String, page: String, module: String, source: String, other: String): Job =
            lifecycleScope.launch(Dispatchers.Main) {
                EventTraceReporter.viewEventTrace(eventName, page, module, source) {
                    to("other", other)
                }
            }

        @Suppress("unused")
        @JavascriptInterface
        fun getUserId(): String {
            return Account.expireTime.toString()
        }

        /**
         * 获取剧集数据
         */
        @Suppress("unused")
        @JavascriptInterface
        fun fetchEpisodesDetail(
            shareId: String,
            maxCount: String,
            uk: String,
            path: String,
            callbackMethodName: String
        ): Job = lifecycleScope.launch(Dispatchers.Main) {
            // Returns without calling back when the fragment is detached or when shareId or uk is
            // not a whole number; an unparsable maxCount becomes 0.
            val context = context ?: return@launch
            val shareIdValue = shareId.toLongOrNull() ?: return@launch
            val ukValue = uk.toLongOrNull() ?: return@launch
            // The callback receives only the number of episodes, or 0 when the result or its list
            // is null; for example, a list of 12 files calls callbackMethodName(12).
            GetSerialListUseCase(context, shareIdValue, maxCount.toIntOrNull() ?: 0, ukValue, path)
                .action.invoke()?.observe(viewLifecycleOwner) { result ->
                    executeJs("$callbackMethodName(${result?.data?.list?.size ?: 0})")
                }
        }

        /**
         * 展示首次进入的新手指引
         */
        @Suppress("unused")
        @JavascriptInterface
        fun onShowFirstEntryGuidance(): Job = lifecycleScope.launch(Dispatchers.Main) {
            // Writing false goes through the StorageValue delegate, so checkShowFirstEntryGuidance
            // returns false from then on.
            isFirstEntry = false
            pageVm.updateMaskState(true)
        }

        @Suppress("unused")
        @JavascriptInterface
        fun onHideFirstEntryGuidance() {
            pageVm.updateMaskState(false)
        }

        @Suppress("unused")
        @JavascriptInterface
        fun checkShowFirstEntryGuidance(): Boolean {
            d("checkShowFirstEntryGuidance: get - isFirstEntry: $isFirstEntry", "搜索结果页_全网搜索")
            // True only when the guidance has not been shown yet and the remote switch
            // show_search_web_result_guidance is on.
            return isFirstEntry
                && RemoteConfigHolder.getBoolean("show_search_web_result_guidance")
        }

        @Suppress("unused")
        @JavascriptInterface
        fun getInsertPosition(): String {
            // The remote integer is returned as text.
            return RemoteConfigHolder.getInt("full_net_search_position").toString()
        }

        @Suppress("unused")
        @JavascriptInterface
        @SuppressLint("DiscouragedApi")
        fun getI18n(textName: String): String {
            val context = context ?: return ""
            return kotlin.runCatching {
                // getIdentifier returns 0 for an unknown name and getString then throws, which
                // runCatching turns into an empty string; a detached fragment also yields an empty
                // string.
                context.getString(context.resources.getIdentifier(textName, "string", context.packageName))
            }.getOrNull() ?: ""
        }

        /**
         * 白屏页面回调
         */
        @Suppress("unused")
        @JavascriptInterface
        fun onBlankPage(searchText: String): Job = lifecycleScope.launch(Dispatchers.Main) {
            // Uses the query passed by the page, which shadows the fragment's searchText.
            EventTraceReporter.viewEventTrace("blank_page_show", "search_result", "", "") {
                to("query", searchText)
            }
        }
    }

    /**
     * 搜索词
     */
    val searchText: String
        get() = pageVm.lastValidSearchText.replace(ShareWhitespaceRegex.getPattern(), "+")

    /**
     * Last URL passed to the WebView by loadUrl; an equal new URL is skipped. initView resets it
     * so the first load of a new view always runs.
     */
    private var lastUrl = ""
    private val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            if (url != null) {
                // The smooth-play view model is told about every page start, including pages later
                // routed out.
                vmSmooth.onPageLoaded(Page(url))
            }
            // A new load clears the error and page-complete flags and shows the loading view
            // again.
            hasNetErr = false
            isPageLoadComplete = false
            initLoading()
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?,
        ): Boolean {
            // The URL is stored before the routing decision, so later calls to
            // shouldOpenIndividualPage without an argument judge this latest navigation.
            val uri = request?.url?.toString() ?: return super.shouldOverrideUrlLoading(view, request)
            url = uri
            view ?: return super.shouldOverrideUrlLoading(view, request)

            // Returning true cancels the navigation in this WebView and opens NetSearchActivity
            // with the URL. For example, with an empty regex list every link is routed out,
            // because all() over no regexes is true.
            return if (shouldOpenIndividualPage()) {
                reportOperation(1)
                NetSearchActivity.start(view.context, "", uri)
                Log.e("搜索结果页_全网搜索", "route to individual page: url: $uri")
                true
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }

        @SuppressLint("WebViewClientOnReceivedSslError")
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // The error view appears only when the connectivity check returns false; a null
            // result, from a missing manager or no active network, leaves the page as is. This
            // callback can also fire for subresource failures, not just the main document.
            val hasNet = checkNetworkConnection()
            if (hasNet == false) {
                showNetError()
            }
        }

        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            // Returning true tells the system the app handled the renderer's death, so the app
            // process is not killed. The dead WebView is detached and destroyed, and
            // isWebViewInitialized is cleared so loadUrl stops using it.
            super.onRenderProcessGone(view, detail)
            (view?.parent as? ViewGroup)?.removeView(view)
            view?.destroy()
            isWebViewInitialized = false
            return true
        }
    }
    /**
     * Resolved once; if first read while detached it stays null, and checkNetworkConnection then
     * returns null.
     */
    private val connectivityManager: ConnectivityManager? by lazy {
        context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    @SuppressLint("MissingPermission")
    private fun checkNetworkConnection(): Boolean? {
        return connectivityManager?.activeNetworkInfo?.isConnected
    }

    fun executeJs(command: String, onResult: ((String) -> Unit)? = null) {
        // Wrapping the command in try/catch keeps runtime exceptions in injected code inside the
        // page. onResult receives the value evaluateJavascript reports, and nothing runs when the
        // WebView is gone.
        binding?.webView?.evaluateJavascript("try{ $command } catch(err) {}") {
            onResult?.invoke(it)
        }
    }

    private fun showSmoothPlayDialog(videoDetailJson: String) {
        // A JSON that the view model cannot parse ends the request silently.
        val data = vmSmooth.parseShareResourceData(videoDetailJson) ?: return

        // getEpisodeNum yields null for non-episode items, which go straight to playback without
        // an episode file.
        val episodeNum = getEpisodeNum(videoDetailJson)?.toIntOrNull()
        if (episodeNum != null) {
            // On a cache hit the episode file comes from the stored list by index, and an index
            // past the end sets a null file. For example, episodeNum 3 on a cached list of 2 files
            // sets null and still starts playback.
            if (cacheEpisodePair?.first == data.shareInfo.shareId) {
                vmSmooth.setEpisodeFile(cacheEpisodePair?.second?.getOrNull(episodeNum))
                startSmoothPlay(data)
            } else {
                // On a cache miss, playback starts only after the episode list arrives.
                fetchEpisodeDetail(data, episodeNum) { cloudFile ->
                    vmSmooth.setEpisodeFile(cloudFile)
                    startSmoothPlay(data)
                }
            }
        } else {
            startSmoothPlay(data)
        }
    }

    private fun fetchEpisodeDetail(item: ShareResourceDataItem, episodeNum: Int, callback: (CloudFile?) -> Unit) {
        // The maximum count is the item's tvCnt. The whole list is cached under the share id
        // before the callback; when the list is null the callback is not invoked and no dialog
        // opens.
        GetSerialListUseCase(
            context ?: return, item.shareInfo.shareId,
            item.resourceInfo.tvCnt, item.shareInfo.uk, item.shareInfo.path
        ).action.invoke()?.observe(viewLifecycleOwner) { result ->
            cacheEpisodePair = Pair(item.shareInfo.shareId, result.data?.list)
            result?.data?.list?.let {
                callback.invoke(it.getOrNull(episodeNum))
            }
        }
    }

    private fun getEpisodeNum(videoDetailJson: String): String? {
        return runCatching {
            // Only a string value counts: "episodeNum":"3" gives "3", a numeric 3 fails the cast
            // and gives null, and a missing key or malformed JSON is caught and gives null.
            JSONObject(videoDetailJson).get("episodeNum") as? String
        }.getOrNull()
    }

    private fun startSmoothPlay(item: ShareResourceDataItem) {
        // The result state is set before the activity check, so it changes even when the dialog
        // cannot be shown.
        vmSmooth.setSmoothResultState(SmoothResultUiState(1, 2, videoList = item))
        (activity as? FragmentActivity ?: return).also {
            vmSmooth.referrer = "bing"
            EventTraceReporter.clickEventTrace("smooth_playback_bt_click", source = "bing") {
                to("origin_url", vmSmooth.encodeOriginUrl())
            }
            // The dialog receives the same SmoothPlayViewModel instance that holds the episode
            // file and result state.
            SmoothPlayDialogFragment.show(it, vmSmooth)
        }
    }

    /**
     * 初始化一些mutableLiveData绑定的监听
     */
    private fun initObserver() {
        // Only the Searching state acts: it pushes the current query into the tab view model and
        // loads the matching URL. The other states are ignored.
        pageVm.pageState.observe(viewLifecycleOwner) { pageState ->
            context ?: BaseShellApplication.getInstance()
            when (pageState) {
                SearchPageState.Recommendation -> Unit

                SearchPageState.Searching -> {
                    vm.updateSearchText(searchText)
                    loadUrl()
                }

                SearchPageState.SearchResult -> Unit
                else -> Unit
            }
        }

        // A new result list or a new script each retries the injection, since either can arrive
        // before or after the page finishes.
        vm.resultLiveData.observe(viewLifecycleOwner) {
            checkInsertEl()
        }

        vm.jsCodeLiveData.observe(viewLifecycleOwner) {
            checkExecuteJs()
            checkInsertEl()
        }
    }

    private fun initSubscribe() {
        vmSmooth.smoothResultLiveData.observe(viewLifecycleOwner) { result ->
            if (result.status == 3) {
                vmSmooth.reportSmoothPlayNowSuccess()
            }
        }
    }

    /**
     * Puts the empty view into its loading state; called on view creation and at every page start.
     */
    private fun initLoading() {
        binding?.emptyView?.setEmptyText(R.string.loading)
        binding?.emptyView?.setEmptyTextSize(14f)
        binding?.emptyView?.setEmptyTextColor(resources.getColor(R.color.color_818999))
        binding?.emptyView?.setLoading(R.string.loading)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        // JavaScript must be enabled for both the injected script and the bridge. The flag is set
        // and lastUrl cleared before loadUrl, because loadUrl checks both.
        binding?.webView?.let {
            it.setBackgroundColor(Color.TRANSPARENT)
            with(it.settings) {
                javaScriptEnabled = true
                mediaPlaybackRequiresUserGesture = true
                cacheMode = WebSettings.LOAD_DEFAULT
                domStorageEnabled = true
            }
            it.addJavascriptInterface(jsBridge, "Android")
            it.webChromeClient = webChromeClient
            it.webViewClient = webViewClient
            isWebViewInitialized = true
            lastUrl = ""
            isPageLoadComplete = false
            loadUrl()
        }
    }

    /**
     * url中first参数 / 10 + 1 为1时表示第一页
     */
    private fun isFirstPage(): Boolean = binding?.webView?.url?.let { url ->
        url.split("&")
            .firstOrNull { it.contains("first=") }
            ?.removePrefix("first=")
            ?.toIntOrNull()
            ?.let { it / 10 + 1 == 1 }
            ?: true
    } ?: true

    /**
     * Builds the URL from the remote template with <<searchText>> replaced, and falls back to the
     * default_search_url string when the result is not a valid URL.
     */
    private fun loadUrl() {
        if (!isWebViewInitialized) {
            return
        }

        binding?.webView?.let {
            var webUrl =
                RemoteConfigHolder.getString("search_web_url").replace("<<searchText>>", searchText, false)

            if (!URLUtil.isValidUrl(webUrl)) {
                webUrl = it.context.getString(R.string.default_search_url, searchText)
            }
            // return@let leaves only the let block, so lastUrl stays unchanged.
            if (lastUrl == webUrl) {
                return@let
            }

            // On a finished page, location.replace navigates without adding a history entry, so
            // back does not return to the previous query. Otherwise the pending load is stopped
            // and the URL is loaded directly.
            if (isPageLoadComplete) {
                executeJs("window.location.replace(${JSONObject.quote(webUrl)})")
            } else {
                it.stopLoading()
                it.loadUrl(webUrl)
            }
            lastUrl = webUrl
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns no view when there is no container. A WebView left from an earlier view is
        // destroyed before the binding is replaced.
        val context = container?.context ?: return null
        binding?.webView?.destroy()
        binding = SearchWebResultBinding.inflate(LayoutInflater.from(context), container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.webView?.destroy()
        binding?.webView?.removeAllViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObserver()
        initLoading()
        // initView loads the first URL. The query is then pushed into the tab view model, and the
        // shared SearchViewModel is told the search started.
        initView()
        vm.updateSearchText(searchText)
        pageVm.triggerSearchStarted()

        initSubscribe()
    }

    /**
     * True when there is no URL or when no regex matches the trimmed URL as a whole. matches()
     * needs a full match, so a pattern that hits only part of the URL does not keep the page here.
     */
    private fun shouldOpenIndividualPage(url: String? = getUrl()): Boolean {
        val urlNotNull = url ?: return true
        return preventOpenIndividualPageUrlRegs.all { !it.matches(urlNotNull.trim()) }
    }

    private fun getUrl(): String? {
        return url ?: binding?.webView?.url
    }

    /**
     * Stored under is_search_web_result_guidance_showed with a default of true;
     * onShowFirstEntryGuidance sets it to false.
     */
    var isFirstEntry by StorageValue("is_search_web_result_guidance_showed", true)

    private fun showNetError() {
        // The flag keeps the delayed tasks in checkExecuteJs and checkInsertEl from hiding this
        // error view.
        hasNetErr = true
        binding?.emptyView?.setEmptyImage(R.drawable.ic_web_search_net_error)
        binding?.emptyView?.setEmptyText(R.string.load_error)
        binding?.emptyView?.setRefreshButtonText(R.string.retry)
        binding?.emptyView?.setRefreshVisibility(View.VISIBLE)
        // Retry reloads the page, which restarts the load cycle through onPageStarted, and shows
        // the WebView again after one second.
        binding?.emptyView?.setRefreshListener {
            binding?.webView?.reload()
            vm.updateSearchText(searchText)
            binding?.emptyView?.goneView()
            binding?.webView?.postDelayed(webViewShow, 1000)
        }
        // A pending show from an earlier retry is cancelled so it cannot run after this error.
        binding?.webView?.removeCallbacks(webViewShow)
        binding?.emptyView?.visibleView()

        EventTraceReporter.viewEventTrace("internet_search_failed_page_show", "search_result", "", "") {
            to("query", searchText)
        }
    }

    private val webViewShow = Runnable {
        binding?.webView?.visibleView()
    }

    fun reportOperation(operationType: Int) {
        // Only the first call is reported; for example, routing out (type 1) and then a smooth
        // play (type 2) records only type 1.
        if (haveReportOperate) return
        haveReportOperate = true
        EventTraceReporter.clickEventTrace("aggregated_search_operation", "search_result") {
            to("query", searchText)
            to("operation_type", operationType.toString())
        }
    }

    override fun onBackKeyPressed(): Boolean {
        // Back first walks the WebView's own history; the fragment's default handling runs only
        // when there is no history left.
        if (binding?.webView?.canGoBack() == true) {
            binding?.webView?.goBack()
            return true
        }
        return super.onBackKeyPressed()
    }
}
