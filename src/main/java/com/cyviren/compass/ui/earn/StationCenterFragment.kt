/*
 * Shows the earn page in a WebView inside a pull-to-refresh layout and exposes a JavaScript bridge
 * named "Android". The page uses the bridge to report that it has loaded, open share details,
 * share a file, send event traces and show or hide the main tabs. initView builds the WebView with
 * EarnWebViewClient and cookie syncing, then places the built web fragment into flWebContainer
 * with the station-center URL. Two flags gate the page's onEarnTabSelected() call: it fires once
 * both tab selection and onPageLoadFinish have happened, whichever comes last. Bridge calls arrive
 * off the main thread, so anything touching views or starting activities is posted to mainHandler
 * first.
 */
package com.cyviren.compass.ui.earn

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import com.valnetec.drive.R
import com.torsavio.united.core.util.mainthread.mainHandler
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper
import com.cyviren.compass.business.widget.webview.CookieSyncer
import com.cyviren.compass.business.widget.webview.WebViewBuilder
import com.cyviren.compass.business.widget.webview.client.ProgressChromeClient
import com.cyviren.compass.business.widget.webview.hybrid.DefaultUrlLoader
import com.cyviren.compass.business.widget.webview.hybrid.HybridActionManager
import com.cyviren.compass.module.sharelink.ChainVerifyActivity
import com.cyviren.compass.sharelink.ShareLinkParser
import com.cyviren.compass.sharelink.component.createFileShareController
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.appid.AppIdDeviceInfoAction
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.share.ShareOption
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.util.StatusBarUtils
import com.cyviren.compass.util.sharechain.ShareChainGuide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.cyviren.compass.statistics.EventTraceParamsWrapper
import org.json.JSONObject


/** The params of an event that a page sends as a JSON object: each key with its value's text. */
private fun EventTraceParamsWrapper.applyExtraJson(extraJson: String?) {
    // A null or blank string adds no params.
    if (extraJson.isNullOrBlank()) return
    // Malformed text makes JSONObject throw; both callers wrap this in runCatching, so the
    // exception does not reach the bridge thread.
    val json = JSONObject(extraJson)
    // Every value is stored as text: {"a":1,"b":true,"c":null} gives a="1", b="true", c="null",
    // and a nested object becomes its JSON text.
    json.keys().forEach { key -> paramsMap[key] = json.opt(key)?.toString().orEmpty() }
}

class StationCenterFragment : BaseFragment() {

    // tab是否选中过
    private var haveTabSelected = false

    // webView是否加载完成，加载完成开始JS交互
    private var haveWebViewLoadFinished = false

    /**
     * Null until initView runs, and stays null when the activity was gone then, so every use goes
     * through ?. and silently does nothing.
     */
    private var webView: EarnTabScrollWebView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in the base field because expandFragment later changes this root view's margins.
        mLayoutView = inflater.inflate(R.layout.fragment_station_center, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    /**
     * 下拉刷新的头部
     */
    private fun initPullRefreshView() {
        // Inflated with no parent because RefreshHeaderWrapper hosts it; loadingLottie is captured
        // for the refresh listener below.
        val lottieView = LayoutInflater.from(context).inflate(R.layout.loading_lottie, null)
        val loadingLottie = lottieView.findViewById<DynamicHostLottieView>(R.id.loading_lottie)
        requireView().findViewById<SmartRefreshLayout>(R.id.earnRefresh)
            .setRefreshHeader(RefreshHeaderWrapper(lottieView))
        requireView().findViewById<SmartRefreshLayout>(R.id.earnRefresh).apply {
            setOnRefreshListener {
                // 打开加载动画
                loadingLottie.playAnimation()
                // 延迟 1000ms 关闭刷新状态和加载动画
                mainHandler.postDelayed({
                    // Looked up again through view? because the fragment's view may be gone when
                    // this runs a second later.
                    view?.findViewById<SmartRefreshLayout>(R.id.earnRefresh)?.finishRefresh()
                    loadingLottie?.cancelAnimation()
                }, 1000L)
                // The reload starts at once, while the header closes after a fixed 1000 ms whether
                // or not the page has finished loading.
                webView?.reload()

            }
        }
    }

    private fun initView() {
        // With no activity attached nothing is built; inside, this@run is the FragmentActivity
        // that the client, cookie syncer and action get.
        activity?.run {
            initPullRefreshView()
            // Created before the builder so setWebView below hands this same instance, and later
            // calls on webView reach the displayed view.
            webView = EarnTabScrollWebView(this)
            val cookieSyncer = CookieSyncer(this)
            val builder = WebViewBuilder().apply {
                setKeepAlive(false)
                val actionManager = HybridActionManager()
                actionManager.registerAction("WPJS_nd_bundle", AppIdDeviceInfoAction { this@run })
                setWebViewClient(EarnWebViewClient(this@run, cookieSyncer, actionManager))
                setChromeClient(ProgressChromeClient())
                // Qualified because inside apply the receiver is the WebViewBuilder.
                setWebView(this@StationCenterFragment.webView)
                setUrlLoader(DefaultUrlLoader(cookieSyncer))
            }.build()
            // Handed to the built fragment under the "extra_url" argument.
            val url = EarnUrlProvider.getInstance().getStationCenterUrl()
            builder.setFragmentArguments(Bundle().apply {
                putString("extra_url", url)
            })

            // commitAllowingStateLoss lets the transaction go through even after the activity has
            // saved its state, at the cost of it not being restored.
            supportFragmentManager.beginTransaction().replace(R.id.flWebContainer, builder)
                .commitAllowingStateLoss()

            // Needed for the javascript: call in onEarnTabSelected and for the bridge below.
            webView?.settings?.javaScriptEnabled = true
            // 透明背景
            webView?.setBackgroundColor(Color.TRANSPARENT)
            // The name "Android" is what the page reaches as window.Android.
            webView?.addJavascriptInterface(JsBridge(), "Android")
            webView?.setOnScrollListener(object : EarnTabScrollWebView.IScrollListener {
                // Pull-to-refresh is enabled only while the page is scrolled to its top, so
                // dragging down inside a scrolled page scrolls it instead of refreshing.
                override fun onScrollTopChanged(scrollTop: Boolean) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.earnRefresh)
                        .setEnableRefresh(scrollTop)
                }
            })
        }

    }

    /**
     * expand=true sets the bottom margin to 0 so the page fills the space of hidden tabs; false
     * restores a margin of main_tab_background_height. It does nothing when the root view is
     * missing or lacks margin params, and reassigning layoutParams triggers the relayout.
     */
    fun expandFragment(expand: Boolean) {
        // 获取mLayoutView的布局参数
        val layoutParams = mLayoutView?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // 设置bottomMargin
        layoutParams.bottomMargin = if (expand) {
            0
        } else {
            context?.resources?.getDimension(R.dimen.main_tab_background_height)?.toInt() ?: 0
        }
        mLayoutView?.layoutParams = layoutParams
    }


    fun onEarnTabSelected() {
        // A null context means the fragment is detached, so the selection is not recorded.
        if (context == null) {
            return
        }
        // Recorded before the load check so onPageLoadFinish can replay the call once the page is
        // ready.
        haveTabSelected = true
        if (!haveWebViewLoadFinished) { // 加载完成后再调用事件
            return
        }
        // Calls the page's global onEarnTabSelected function; it runs again on each later
        // selection.
        webView?.loadUrl("javascript:onEarnTabSelected()")
    }

    override fun onBackKeyPressed(): Boolean {
        // Back steps through the WebView's own history first and only falls back to the base
        // handling when it is empty.
        return if (webView?.canGoBack() == true) {
            webView?.goBack()
            true
        } else {
            super.onBackKeyPressed()
        }
    }

    @Keep
    inner class JsBridge {

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        fun isInNative(): String {
            // Lets the page detect that it runs inside the app.
            return "1"
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        fun onPageLoadFinish() {
            // Posted because bridge calls arrive on a WebView thread; the flag makes repeated load
            // reports no-ops, and a tab selected earlier is replayed here.
            mainHandler.post {
                // h5加载完成，第一时间触发点击事件
                if (!haveWebViewLoadFinished) {
                    haveWebViewLoadFinished = true
                    if (haveTabSelected) {
                        onEarnTabSelected()
                    }
                }
            }
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        fun getEarnStatusBarHeight(): Int {
            return StatusBarUtils.getStatusBarHeight(this@StationCenterFragment.context)
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        fun openShareDetail(url: String?) {
            if (url == null) {
                return
            }
            // Used as [link, password]: element 0 is the link, element 1, when present, the
            // password.
            val strArray = ShareChainGuide.parseLinkAndPassword(url) ?: return
            if (strArray.isEmpty()) {
                return
            }
            val shareDetailUrlList = ShareLinkParser.parse(strArray[0]) ?: return
            if (shareDetailUrlList.isEmpty()) {
                return
            }
            // Whatever validatePassword returns, possibly null, decides between the passwordless
            // and password paths in gotoShareDetail.
            val shareLinkWithPassword = if (strArray.size >= 2) {
                val password = ShareChainGuide.validatePassword(strArray[1])
                password
            } else {
                null
            }
            var shortLink: String? = null
            var shareId: String? = null
            var shareUk: String? = null
            // The parsed list's size picks the fields: 1 uses element 0 as short link, 2 uses
            // element 1, 3 uses elements 1 and 2 as id and uk; any other size leaves all three
            // null.
            when (shareDetailUrlList.size) {
                1 -> shortLink = shareDetailUrlList[0]
                2 -> shortLink = shareDetailUrlList[1]
                3 -> {
                    shareId = shareDetailUrlList[1]
                    shareUk = shareDetailUrlList[2]
                }
            }
            // 切回主线程跳转
            mainHandler.post {
                // Starting an activity must happen on the main thread, hence the post.
                gotoShareDetail(
                    shareLinkWithPassword,
                    shortLink,
                    shareId,
                    shareUk
                )
            }
        }

        /**
         *  处理文件分享
         */
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        fun shareSource(shareUrl: String?) {
            if (shareUrl == null) {
                return
            }
            // Captured on the bridge thread; a detached fragment drops the request.
            val activity = activity ?: return
            mainHandler.post {
                ShareOption.Builder(activity).apply {
                    // The page sends the URL percent-encoded; Uri.decode turns "a%20b" into "a b".
                    setSourceUrl(Uri.decode(shareUrl))
                    setNeedPassword(false)
                }.run {
                    createFileShareController(activity, build()).start()
                }
            }
        }

        /**
         * 监听埋点查看事件
         * 调用方式，H5 通过window.Android.viewEventTrace 直接向客户端发送埋点
         * @param eventName 埋点名称
         * @param extraJson 埋点扩展参数
         */
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        fun viewEventTrace(eventName: String, extraJson: String?) =
            lifecycleScope.launch(Dispatchers.Main) {
                // lifecycleScope ties the job to the fragment, so a trace sent after destruction
                // is dropped; a blank name is ignored.
                if (eventName.isBlank()) return@launch
                // Swallows any failure from the reporter or from parsing extraJson.
                runCatching {
                    EventTraceReporter.logViewWithScope(eventName) {
                        this.applyExtraJson(extraJson)
                    }
                }
            }

        /**
         * 监听点击事件
         * 调用方式，H5 通过window.Android.clickEventTrace 直接向客户端发送埋点
         * @param eventName 埋点名称
         * @param extraJson 埋点扩展参数
         */
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        fun clickEventTrace(eventName: String, extraJson: String?) =
            lifecycleScope.launch(Dispatchers.Main) {
                // Same rules as viewEventTrace, but the trace is logged as an action.
                if (eventName.isBlank()) return@launch
                runCatching {
                    EventTraceReporter.logActionWithScope(eventName) {
                        this.applyExtraJson(extraJson)
                    }
                }
            }

        /**
         * 处理底座展示、收起事件
         */
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        fun showBottomTab(show: String?) {
            if (show == null) {
                return
            }
            // 当前页面不是主页当前展示的Fragment，不处理
            if ((activity as? MainActivity)?.currentFragment != this@StationCenterFragment) {
                return
            }
            mainHandler.post {
                // 显示或隐藏首页Tab
                val activity = this@StationCenterFragment.activity as? MainActivity
                // Only the exact text "1" shows the tabs; any other value hides them and expands
                // the page.
                if (show == "1") {
                    activity?.showTabs()
                    expandFragment(false)
                } else {
                    activity?.hideTabs()
                    expandFragment(true)
                }
            }
        }

        private fun gotoShareDetail(
            shareLinkWithPassword: String?,
            shareShortLink: String?,
            shareId: String?,
            shareUk: String?
        ) {
            // Without a password the short link is used when present, otherwise id and uk, and the
            // click statistic is logged; only this path logs it.
            if (shareLinkWithPassword == null) {
                if (!TextUtils.isEmpty(shareShortLink)) {
                    ChainVerifyActivity.startActivity(
                        this@StationCenterFragment.activity,
                        shareShortLink,
                        "chain_from_outside",
                        null,
                        null
                    )
                } else {
                    ChainVerifyActivity.startActivity(
                        this@StationCenterFragment.activity,
                        shareId,
                        shareUk,
                        "chain_from_outside",
                        null,
                        null
                    )
                }
                StatisticsLogForMutilFields.getInstance().update("public_share_chain_dialog_click_immediately_view")
                return
            }
            // With a password the same choice applies, passing the password as the fourth
            // argument.
            if (!TextUtils.isEmpty(shareShortLink)) {
                ChainVerifyActivity.startActivity(
                    this@StationCenterFragment.activity,
                    shareShortLink,
                    "chain_from_outside",
                    shareLinkWithPassword,
                    null
                )
                return
            }
            ChainVerifyActivity.startActivity(
                this@StationCenterFragment.activity,
                shareId,
                shareUk,
                "chain_from_outside",
                shareLinkWithPassword,
                null
            )
        }
    }
}
