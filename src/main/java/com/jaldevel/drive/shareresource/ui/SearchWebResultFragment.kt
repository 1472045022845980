/*
 * Shows web search results for the shared query in a WebView, runs a page script on them and, on
 * the first results page, inserts recommended videos. Three asynchronous sources feed this: the
 * page's load progress, the script download (with a bundled raw fallback) and the
 * recommended-video LiveData. Each one sets its flag and then calls checkExecuteJs and/or
 * checkInsertEl. Those methods act only once every precondition holds, so the order in which the
 * sources finish does not matter. A JsBridge exposed to the page as "Android" lets page script
 * fetch more data and fire tracking or a smooth-play dialog; asynchronous answers come back by
 * evaluating a named JavaScript callback. Links leaving the bing.com domain open in
 * NetSearchActivity, and main-frame load errors swap the WebView for a retry view.
 */
package com.jaldevel.drive.shareresource.ui

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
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

import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.config.FirebaseConfigHolder
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.extension.ViewModelStoreHolder
import com.jaldevel.drive.extension.ViewModelStoreRegistry
import com.jaldevel.drive.lib_business_share_resource.R
import com.jaldevel.drive.lib_business_share_resource.databinding.ShareResourceBinding
import com.jaldevel.drive.network.request.RequestHolder
import com.jaldevel.drive.network.search.ui.NetSearchActivity
import com.jaldevel.drive.network.search.ui.SmoothPlayDialogFragment
import com.jaldevel.drive.network.search.ui.model.PlayRequest
import com.jaldevel.drive.network.search.ui.viewmodel.SmoothPlayViewModel
import com.jaldevel.drive.shareresource.domain.job.server.RetryInterceptor
import com.jaldevel.drive.shareresource.domain.usecase.GetSerialListUseCase
import com.jaldevel.drive.shareresource.domain.usecase.SearchRecommendSiteVideosUseCase
import com.jaldevel.drive.shareresource.domain.usecase.VideoPlayDirectLinkUseCase
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.trace
import com.jaldevel.drive.shareresource.viewmodel.SearchViewModel
import com.jaldevel.drive.sniffer.model.Page
import com.jaldevel.drive.statistics.clickEventTrace
import com.jaldevel.drive.statistics.viewEventTrace
import com.jaldevel.drive.transfer.TransferPaths
import com.google.gson.Gson
import com.torsavio.united.core.util.handler.MainThreadHandler
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import kotlinx.coroutines.ai
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * 搜索网页结果页面
 */
class SearchWebResultFragment : AbsShareResourceFeedFragment() {
    // 按key共享的ViewModelStore，不存在时创建并登记
    private val pageVm: SearchViewModel by run {
        // The `run` block executes when the fragment is constructed, not on first access; only
        // ViewModelLazy defers creating the model. The store holder is looked up in
        // ViewModelStoreRegistry by SearchViewModel.shareKey(), and the first caller creates and
        // registers it, so every user of that key gets the same SearchViewModel and its query.
        val key = SearchViewModel.shareKey()
        val storeHolder = if (ViewModelStoreRegistry.holders().keys.contains(key)) {
            ViewModelStoreRegistry.holders()[key]!!
        } else {
            ViewModelStoreHolder().also { ViewModelStoreRegistry.holders()[key] = it }
        }
        storeHolder.attach(this)
        ViewModelLazy(
            SearchViewModel::class,
            { storeHolder.viewModelStore },
            { ViewModelProvider.NewInstanceFactory() }
        )
    }
    private val searchText: String by lazy {
        // Every match of searchTextRegex in the query is replaced with "+". The result is computed
        // once on first use, so later changes to pageVm.query do not reach the URL, the video
        // requests or the tracking done here.
        SearchUrls.searchTextRegex().replace(pageVm.query, "+")
    }
    /**
     * Replaced on each onCreateView; all uses go through `?.` so calls made before inflation are
     * no-ops.
     */
    private var binding: ShareResourceBinding? = null
    /**
     * Last URL seen by shouldOverrideUrlLoading; isBingPage prefers it over the WebView's current
     * URL.
     */
    private var url: String? = null

    /**
     * 首次加载网页的时候需要处理以下的事情：
     * 1. 获取网页需要执行的js代码，该代码运行在加载的网页上。
     * 2. 获取推荐的网站的一些视频的信息
     * 3. 等网页加载完成时，插入推荐视频的html代码。
     *
     * 因此，需要以下三个参数：
     * 其一：isPageLoadComplete
     * 其二：isJsLoaded
     * 其三：isFetchVideosInfoComplete
     *
     * 当isPageLoadComplete、isJsLoaded、isFetchVideosInfoComplete都为true时，
     * 插入视频信息的代码才执行。
     */

    private var isPageLoadComplete = false
    /**
     * isJsLoaded is set only after checkExecuteJs has been given the script, so the insertion step
     * never runs before the script had its chance to be injected for a completed page.
     */
    private var isJsLoaded = false
    /**
     * Interpolated verbatim into a JavaScript assignment in checkInsertEl, so it must be a valid
     * JS expression.
     */
    private var videosInfo = ""
    private var isFetchVideosInfoComplete = false
    private var jsCode = ""
    /**
     * isVideoElInserted and isJsCodeInjected are one-shot guards per load; both are reset whenever
     * progress reaches 100.
     */
    private var isVideoElInserted: Boolean = false
    private var isJsCodeInjected: Boolean = false

    /**
     * 网页加载出错时为true，在onPageStarted()时重置为false
     */
    private var hasNetErr: Boolean = false

    /**
     * Throws IllegalStateException if the fragment has no activity or the application is not a
     * BaseApplication, so first access must happen while attached; the model is scoped to this
     * fragment.
     */
    private val vmSmooth: SmoothPlayViewModel by lazy {
        val application = activity?.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(this, ViewModelFactories.provide(application))
            .get(SmoothPlayViewModel::class.java)
    }

    private val webChromeClient = object : WebChromeClient() {
        // Remembers the last reported value so repeated reports of the same progress, including a
        // second 100, are ignored.
        private var progress = 0
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (progress == newProgress) return
            // Reaching 100 clears both one-shot guards, so a newly loaded page (for example a
            // later results page) gets the script again; insertion is then still filtered by
            // isFirstPage.
            if (newProgress == 100) {
                isPageLoadComplete = true
                isJsCodeInjected = false
                isVideoElInserted = false
                checkExecuteJs()
                checkInsertEl()
            }
            progress = newProgress
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // The target URL is stored before deciding, so the isBingPage call below tests where
            // the link goes rather than the current page.
            val url = request?.url?.toString() ?: return super.shouldOverrideUrlLoading(view, request)
            this@SearchWebResultFragment.url = url
            view ?: return super.shouldOverrideUrlLoading(view, request)
            // Off-domain links open in NetSearchActivity, and returning true stops this WebView
            // from navigating; bing.com links load in place.
            if (!isBingPage()) {
                NetSearchActivity.start(view.context, "", url)
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Clearing isPageLoadComplete makes both check methods wait for this new load, and
            // clearing hasNetErr lets their delayed hide of the empty view run again.
            super.onPageStarted(view, url, favicon)
            url?.let { vmSmooth.loadPage(Page(url = it)) }
            hasNetErr = false
            isPageLoadComplete = false
            initLoading()
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            super.onReceivedSslError(view, handler, error)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // Subresource failures are ignored; a null request counts as a main-frame error.
            if (request?.isForMainFrame == false) return
            showNetError()
        }

        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            // Returning true keeps the app process alive after the renderer dies; the WebView is
            // detached from its parent and destroyed.
            super.onRenderProcessGone(view, detail)
            (view?.parent as? ViewGroup)?.removeView(view)
            view?.destroy()
            return true
        }
    }

    /**
     * Shared Runnable instance so showNetError can cancel a pending show with removeCallbacks.
     */
    private val webViewShow = Runnable {
        binding?.searchWebView?.show()
    }

    private fun showNetError() {
        // While hasNetErr is true, the 1-second delayed hides in checkExecuteJs and checkInsertEl
        // leave the error view visible.
        hasNetErr = true

        with(binding?.emptyView) {
            this?.setEmptyImage(R.drawable.pic_tips_empty)
            this?.setEmptyText(R.string.base_network_exception)
            this?.setRefreshText(R.string.retry)
            this?.setRefreshVisibility(View.VISIBLE)
            // Retry reloads the page, downloads the script again, hides the error view and reveals
            // the WebView one second later.
            this?.setRefreshListener {
                binding?.searchWebView?.reload()
                fetchJsCode()
                binding?.emptyView?.hide()
                binding?.searchWebView?.postDelayed(webViewShow, 1000)
            }
        }
        // Cancels a show still pending from an earlier retry, so the WebView does not reappear
        // over this error.
        binding?.searchWebView?.removeCallbacks(webViewShow)
        binding?.emptyView?.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns no view when there is no container. Any WebView from a previous inflation is
        // destroyed before the binding is replaced.
        val ctx = container?.context ?: return null
        binding?.searchWebView?.destroy()
        binding = ShareResourceBinding.inflate(LayoutInflater.from(ctx), container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading state first, then WebView setup (which starts the page load), then the two
        // asynchronous fetches whose results meet in the check methods.
        initLoading()
        initView()
        fetchJsCode()
        fetchVideosInfo()
        pageVm.fetchInitial()
    }

    private fun initLoading() {
        binding?.emptyView?.setEmptyText(R.string.loading)
        binding?.emptyView?.setEmptyTextSize(14f)
        binding?.emptyView?.setEmptyTextColor(resources.getColor(R.color.text_5))
        binding?.emptyView?.setLoading(R.string.loading)
    }

    private fun initView() {
        binding?.searchWebView?.run {
            // Transparent background, so the fragment's own background shows through while the
            // page is blank.
            setBackgroundColor(0x00000000)
            ViewCompat.setNestedScrollingEnabled(this, true)
            settings.run {
                javaScriptEnabled = true
                mediaPlaybackRequiresUserGesture = true
                cacheMode = WebSettings.LOAD_DEFAULT
                domStorageEnabled = true
            }
            // Page script reaches the bridge as window.Android; checkInsertEl also stores
            // window.Android.videoListData on that object.
            addJavascriptInterface(JsBridge(), "Android")
            webChromeClient = this@SearchWebResultFragment.webChromeClient
            webViewClient = this@SearchWebResultFragment.webViewClient
            loadUrl()
        }
    }

    private fun loadUrl() {
        binding?.searchWebView?.run {
            // The remote config template has its "<<searchText>>" placeholder replaced, matching
            // case exactly. If the result is not a valid URL according to URLUtil, the string
            // resource formatted with searchText is used instead.
            val textFormat = FirebaseConfigHolder.RemoteConfigHolder
                .getString("search_web_url")
            val url = textFormat.replace("<<searchText>>", searchText, false)
            val searchUrl = if (URLUtil.isValidUrl(url)) {
                url
            } else {
                context.getString(R.string.search_web_url, searchText)
            }
            loadUrl(searchUrl)
        }
    }

    private fun readTextFromInputStream(inputStream: InputStream): String {
        // `use` closes the stream on both paths. Lines are rejoined with "\n", so any trailing
        // newline is dropped. Any read failure is rethrown as RuntimeException without the
        // original cause.
        return inputStream.use { stream ->
            try {
                val reader = BufferedReader(InputStreamReader(stream, "utf-8"))
                reader.readLines().joinToString(separator = "\n")
            } catch (e: Exception) {
                throw RuntimeException("Can't parse HTML file.")
            }
        }
    }

    private fun fetchJsCode() {
        try {
            // A copy of the shared client with RetryInterceptor added, so retries affect only this
            // download.
            val okHttpClient = RequestHolder.okHttpClient().newBuilder()
                .addInterceptor(RetryInterceptor())
                .build()

            val request = Request.Builder()
                .url(SearchUrls.searchUrl())
                .build()

            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // 读取raw资源中的js代码并执行
                    MainThreadHandler.getHandler().post {
                        context?.resources?.openRawResource(R.raw.search_js)?.let {
                            jsCode = readTextFromInputStream(it)
                            checkExecuteJs()
                            isJsLoaded = true
                            checkInsertEl()
                        }
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    if (!response.isSuccessful) {
                        response.close()
                        // A non-2xx response is closed and routed through the same raw-resource
                        // fallback as a transport failure.
                        onFailure(call, IOException("HTTP ${response.code}"))
                        return
                    }
                    val body = response.body?.string()
                    // A null body becomes an empty string, which checkExecuteJs skips as blank.
                    val jsCode = body ?: ""
                    // 执行最新的js代码
                    MainThreadHandler.getHandler().post {
                        this@SearchWebResultFragment.jsCode = jsCode
                        checkExecuteJs()
                        isJsLoaded = true
                        checkInsertEl()
                    }
                }
            })
        } catch (t: Throwable) {
            // Exceptions thrown while building the client or request also fall back to the bundled
            // script.
            MainThreadHandler.getHandler().post {
                // 读取raw资源中的js代码并执行
                context?.resources?.openRawResource(R.raw.search_js)?.let {
                    jsCode = readTextFromInputStream(it)
                    checkExecuteJs()
                    isJsLoaded = true
                    checkInsertEl()
                }
            }
        }
    }

    private fun fetchVideosInfo() {
        // First page of 50 recommended videos for the query. Each emission overwrites videosInfo,
        // but insertion happens only once per page load.
        SearchRecommendSiteVideosUseCase(searchText, 1, 50)
            .action()
            .observe(viewLifecycleOwner) {
                videosInfo = it
                isFetchVideosInfoComplete = true
                checkInsertEl()
            }
    }

    private fun checkExecuteJs() {
        // The guard is set before evaluation, so the progress callback and the script callbacks
        // cannot inject twice. The WebView URL is only checked for presence.
        if (isJsCodeInjected) return
        if (jsCode.isBlank()) return
        val url = binding?.searchWebView?.url ?: return
        if (!isPageLoadComplete) return
        isJsCodeInjected = true
        executeJs(jsCode)
        // Called right after the script, in the same page load.
        val method =
            "window.deletedLogo()"
        executeJs(
            method
        )
        // After one second the loading view is hidden unless an error occurred; on bing pages the
        // WebView is scrolled back to the top.
        MainThreadHandler.getHandler().postDelayed({
            if (!hasNetErr) binding?.emptyView?.hide()

            // 必应网页, 如上移了
            if (isBingPage()) binding?.searchWebView?.scrollTo(0, 0)
        }, 1000)
    }

    private fun checkInsertEl() {
        // Needs a completed page, a loaded script and video data, runs once per load and only on
        // the first results page. The data is assigned before insertContent is called so the page
        // can read it.
        if (!isPageLoadComplete || !isJsLoaded || !isFetchVideosInfoComplete) return
        if (isVideoElInserted) return
        if (!isFirstPage()) return
        isVideoElInserted = true
        executeJs("window.Android.videoListData = $videosInfo")
        executeJs("window.insertContent()")
        MainThreadHandler.getHandler().postDelayed({
            if (!hasNetErr) binding?.emptyView?.hide()
            // 必应网页, 如上移了
            if (isBingPage()) binding?.searchWebView?.scrollTo(0, 0)
        }, 1000)
    }

    private fun isBingPage(): Boolean {
        val nonNullUrl = url ?: binding?.searchWebView?.url ?: return true
        if (nonNullUrl.isBlank()) {
            return true
        }
        val domain = nonNullUrl.removePrefix("https://").removePrefix("http://").split("/").getOrNull(0)
        return domain == null || domain == "bing.com" || domain.endsWith(".bing.com")
    }

    private fun executeJs(method: String, callback: ((String) -> Unit)? = null) {
        // Does nothing when the view is gone; the optional callback receives the evaluation result
        // string.
        binding?.searchWebView?.evaluateJavascript(method) {
            callback?.invoke(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.searchWebView?.destroy()
        binding?.searchWebView?.removeAllViews()
    }

    /**
     * 流畅播放的dialog
     */
    private fun showSmoothPlayDialog(videoDetailJson: String) {
        // Stops silently when the JSON does not parse. The request is stored in vmSmooth before
        // the dialog opens so the dialog can read it from the shared model.
        val bean = vmSmooth.parseVideoDetail(videoDetailJson) ?: return

        vmSmooth.setPlayRequest(
            PlayRequest(
                jumpFrom = 1,
                type = 2,
                shareResDataItem = bean
            )
        )

        // The entrance, tracking and dialog all run only while an activity is attached.
        activity?.also {
            vmSmooth.setEntrance("bing")
            clickEventTrace("smooth_playback_bt_click", channel2 = "bing") {
                to("origin_url", vmSmooth.getOriginUrl())
            }
            SmoothPlayDialogFragment.show(it, vmSmooth)
        }

    }

    private fun isFirstPage(): Boolean {
        val url = binding?.searchWebView?.url ?: return true
        // Takes the first "&"-separated piece containing "first=". Example: "…&first=11" gives 11,
        // and 11/10+1 = 2, so false; "first=1" through "first=9" give page 1. A missing,
        // non-numeric or non-leading "first=" piece counts as the first page.
        val params = url.split("&")
        val pageArg = params.firstOrNull {
            it.contains("first=")
        } ?: return true
        val firstVal = pageArg.removePrefix("first=").toIntOrNull()
        return firstVal == null || (firstVal / 10 + 1) == 1
    }

    override fun onBackKeyPressed(): Boolean {
        // Back walks the WebView history before falling through to the default handling.
        if (binding?.searchWebView?.canGoBack() == true) {
            binding?.searchWebView?.goBack()
            return true
        }
        return super.onBackKeyPressed()
    }

    /**
     * Methods are called from page script. Asynchronous ones launch on lifecycleScope and answer
     * by evaluating `callbackMethodName('value')`, with the value placed between single quotes
     * as-is.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun fetchRecommendSiteVideos(
            page: String,
            pageSize: String,
            callbackMethodName: String
        ) = lifecycleScope.launch(ai.bnU()) {
            // A non-numeric page or size, or a blank callback name, ends silently with no
            // callback.
            val curPage = page.toIntOrNull() ?: return@launch
            val curPageSize = pageSize.toIntOrNull() ?: return@launch
            if (callbackMethodName.isBlank()) return@launch
            SearchRecommendSiteVideosUseCase(searchText, curPage, curPageSize)
                .action()
                .observe(viewLifecycleOwner) {
                    executeJs(callbackMethodName + "('$it')")
                }
        }

        @JavascriptInterface
        fun fetchEpisodesDetail(
            shareId: String,
            maxCount: String,
            uk: String,
            path: String,
            callbackMethodName: String
        ) = lifecycleScope.launch(ai.bnU()) {
            val appContext = context ?: return@launch
            // shareId and uk must parse as Long and maxCount as Int. A null action() result means
            // no callback; the callback receives the original shareId string and the data as JSON.
            val curShareId = shareId.toLongOrNull() ?: return@launch
            val curMax = maxCount.toIntOrNull() ?: return@launch
            val curUk = uk.toLongOrNull() ?: return@launch
            if (callbackMethodName.isBlank()) return@launch
            GetSerialListUseCase(appContext, curShareId, curMax, curUk, path)
                .action()
                ?.observe(viewLifecycleOwner) {
                    executeJs(
                        callbackMethodName + "('$shareId','${Gson().toJson(it.data)}')"
                    )
                }
        }

        @JavascriptInterface
        fun fetchM3u8Url(
            path: String,
            uk: String,
            shareId: String,
            fsId: String
        ): String {
            // Synchronous: the play path is returned directly to the calling script.
            return TransferPaths.VideoPathBuilder.getWebVideoPlayPath(path, uk, shareId, fsId)
        }

        @JavascriptInterface
        fun getInsertPosition(): String {
            // The remote config number is returned as a decimal string.
            return FirebaseConfigHolder.RemoteConfigHolder
                .getLong("full_net_search_position")
                .toString()
        }

        @JavascriptInterface
        fun fetchDirectLink(
            path: String,
            uk: String,
            shareId: String,
            fsId: String,
            callbackMethodName: String
        ) = lifecycleScope.launch(ai.bnU()) {
            // Inputs are passed through unchecked; each emission triggers the callback.
            VideoPlayDirectLinkUseCase(path, uk, shareId, fsId)
                .action()
                .observe(viewLifecycleOwner) {
                    executeJs(callbackMethodName + "('$it')")
                }
        }

        @JavascriptInterface
        fun smoothPlay(videoDetailJson: String): Boolean {
            // Returns whether the post was queued, not whether a dialog appeared. The dialog opens
            // only for non-empty JSON when vmSmooth.canPlaySmooth() is true.
            return MainThreadHandler.getHandler().post {
                if (!(videoDetailJson.isEmpty() || !vmSmooth.canPlaySmooth())) {
                    showSmoothPlayDialog(videoDetailJson)
                }
            }
        }

        @JavascriptInterface
        fun viewEventTrace(
            eventName: String,
            videoDetailJson: String
        ) = lifecycleScope.launch(ai.bnU()) {
            // Blank event names and JSON that fails to parse or yields null are dropped without
            // tracking.
            if (eventName.isBlank()) return@launch
            val bean = runCatching {
                Gson().fromJson(videoDetailJson, ShareResourceDataItem::class.java)
            }.getOrNull() ?: return@launch
            viewEventTrace(
                eventName, "search_result", "coco", searchText
            ) {
                trace(bean)
            }
        }

        @JavascriptInterface
        fun clickEventTrace(
            eventName: String,
            videoDetailJson: String
        ) = lifecycleScope.launch(ai.bnU()) {
            // Same filtering as viewEventTrace, but records a click event.
            if (eventName.isBlank()) return@launch
            val bean = runCatching {
                Gson().fromJson(videoDetailJson, ShareResourceDataItem::class.java)
            }.getOrNull() ?: return@launch
            clickEventTrace(
                eventName, "search_result", "coco", searchText
            ) {
                trace(bean)
            }
        }

        @JavascriptInterface
        fun getI18n(textName: String): String {
            // Resolves a string resource by name. An unknown name gives id 0, whose getString
            // failure is caught, so unknown names and a missing context both return "".
            val ctx = context ?: return ""
            return runCatching {
                val stringId = ctx.resources.getIdentifier(textName, "string", ctx.packageName)
                return@runCatching ctx.getString(stringId)
            }.getOrElse { "" }
        }

        @JavascriptInterface
        fun search(searchText: String) = lifecycleScope.launch(ai.bnU()) {
            // Only forwards the query to the shared view model; this fragment's lazily fixed
            // searchText keeps its original value.
            pageVm.search(searchText)
        }
    }
}
