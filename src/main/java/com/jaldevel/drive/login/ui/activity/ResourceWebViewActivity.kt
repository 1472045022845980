/*
 * Hosts a web fragment that shows the resource plaza page, with the loading animation and an error
 * view around it, and turns what the page reports into title updates, a login prompt and a route
 * back to the main screen. When the fragment reports the page is ready, a config flag picks one of
 * two paths. The online path checks login state and passes the returned list to a
 * ResourceWebViewClient. The offline path installs an OfflinePackageWebViewClient. Both clients
 * get the same actionManager, whose "webview" and "config" actions call back into this activity
 * and set the shared action, resourceId and currentPageName fields that onActivityResult later
 * reads.
 */
package com.jaldevel.drive.login.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.base.imageloader.loadImage
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.business.core.BanCodeFormatter
import com.jaldevel.drive.business.widget.webview.BaseWebViewClientCallback
import com.jaldevel.drive.business.widget.webview.CookiesSyncer
import com.jaldevel.drive.business.widget.webview.WebViewFragmentBuilder
import com.jaldevel.drive.business.widget.webview.client.ChromeClient
import com.jaldevel.drive.business.widget.webview.hybrid.ActionManagerBuilder
import com.jaldevel.drive.business.widget.webview.hybrid.IActionManager
import com.jaldevel.drive.business.widget.webview.hybrid.JsBridge
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.common.component.IBaseActivityCallback
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.config.AppConfigStore
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2
import com.jaldevel.drive.login.IAccount
import com.jaldevel.drive.login.OfflinePackageWebViewClient
import com.jaldevel.drive.login.ResourceWebViewClient
import com.jaldevel.drive.login.util.LoginHelper
import com.jaldevel.drive.login.action.ConfigAction
import com.jaldevel.drive.login.action.WebViewAction
import com.jaldevel.drive.login.model.ResourceUndertakingType
import com.jaldevel.drive.network.request.SimpleResultReceiver
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.webview.hybrid.param.HybridUrlParam
import com.jaldevel.drive.ui.widget.CircleImageView
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.core.util.UrlUtils
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import org.json.JSONObject
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class ResourceWebViewActivity : BaseActivity() {

    /**
     * Starts from the stored "apps_flayer_ad_set" value; setJSONString replaces it and writes it
     * back when the page reports action 3, and webUrl puts it in the query.
     */
    private var resourceId: String? =
        ConfigStore2.getStore().getString("apps_flayer_ad_set")

    /**
     * Only setCurrentPageName writes this; no shown code reads it.
     */
    private var currentPageName = "resource"

    /**
     * Holds the last action code reported by the page. It stays -1 until setJSONString runs, so a
     * login result before then goes to the else branch of onActivityResult.
     */
    private var action = -1

    companion object {
        private const val REQUEST_CODE_LOGIN_FOR_RESULT = 1001
    }

    /**
     * Built lazily so the same fragment instance is attached by initFragment and then reused by
     * the later load, error and reload paths.
     */
    private val fragment by lazy {
        WebViewFragmentBuilder()
            .setCallback(object : BaseWebViewClientCallback() {
                override fun onPageReady(activity: Activity) {
                    // The flag is read each time the page becomes ready, so the choice between the
                    // online and offline paths follows the current config.
                    if (AppConfigStore.instance.getBoolean("is_login_load_online")) {
                        getMD5List()
                    } else {
                        renderOfflinePkg()
                    }
                }
            })
            .setChromeClient(ChromeClient())
            .build()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_resource_webview_layout
    }

    /**
     * Setup and the show event sit inside one try, so a throw in any step goes to
     * GaeaExceptionCatcher and skips the steps after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            ActivityUtils.setupActivity(this)
            super.onCreate(savedInstanceState)
            LoginHelper.setupLogin(this)
            StatisticsLogger.logEvent(
                "resource_undertaking_show", ResourceUndertakingType.RESOURCE_CIRCLE.typeName
            )
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun initView() {
        initTitle()
        initFragment()
        // Only sets safe mode here; getMD5List and the error paths show and hide this same view by
        // id.
        findViewById<DynamicHostLottieView>(R.id.image_loading).apply {
            setSafeMode(true)
        }
    }

    /**
     * A getter, not a stored value, so each read builds a new manager. The online and offline
     * clients therefore each get their own, wired to the same four callbacks of this activity.
     */
    private val actionManager: IActionManager
        get() = ActionManagerBuilder()
            .addAction("webview", WebViewAction(
                ::onPageLoadComplete, ::updateTitle
            ))
            .addAction("config", ConfigAction(
                ::setCurrentPageName, ::setJSONString
            ))

    /**
     * Online load path, also used as the retry action of the empty view. It hides the error view,
     * stops early offline, shows the loading animation, then waits on the login-state result
     * before attaching a client and the URL.
     */
    fun getMD5List() {

        // Empty View消失
        fragment.emptyView?.apply { hide() }

        // 网络未连接的时候 显示无网络的页面
        if (!NetworkUtils.isConnectedToAnyNetwork(this)) {
            // Showing the error view also hides the loading animation and sets retry to call this
            // method again.
            showEmptyView()
            return
        }

        // 以下显示h5页面
        val homePreload = findViewById<DynamicHostLottieView>(R.id.image_loading)
        homePreload.show()

        // The receiver's LiveData is observed with this activity as owner, so the result is
        // delivered only while the activity is active. If no IAccount service is found, nothing is
        // posted and the page stays on the loading animation.
        val receiver = SimpleResultReceiver<List<*>>()
        val callback: IBaseActivityCallback? = ComponentHolder.getInstance().getBaseActivityCallback()
        val iAccount: IAccount? = callback?.getService(IAccount::class.java.name)
        iAccount?.checkLoginState(receiver)
        receiver.asLiveData().observe(this, Observer {
            val result = it.data as List<*>?
            if (!result.isNullOrEmpty()) {
                JsBridge(CookiesSyncer(applicationContext)).run {
                    val client = ResourceWebViewClient(
                        this@ResourceWebViewActivity,
                        actionManager, null,
                        result,
                        ::onH5ContentVerifyFailed
                    )
                    // This throw is reached only when logging is enabled; otherwise a missing
                    // webView makes the following safe calls do nothing.
                    if (Logger.enable && fragment.webView == null) {
                        throw DevelopException("fragment.webView can not be null")
                    }
                    fragment.webView?.webViewClient = client

                    fragment.webView?.settings?.apply {

                        /** 拦截图片加载*/
                        blockNetworkImage = false

                        /** 禁止https页面中加载http的内容*/
                        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                    }

                    /** 隐藏加载动画*/
                    findViewById<DynamicHostLottieView>(R.id.image_loading).hide()

                    // The client and settings are set before the URL is bound, so the first
                    // request already goes through the new client.
                    bindFragment(fragment, webUrl)
                }
            } else {
                showEmptyView()
            }
        })
    }

    /**
     * Error state for the online path: retry reruns the full login-state check, unlike
     * onH5ContentVerifyFailed, whose retry only reloads the web view.
     */
    private fun showEmptyView() {
        fragment.emptyView?.apply {
            setLoadError(R.string.error_info)
            setRefreshVisibility(View.VISIBLE)
            setRefreshListener { getMD5List() }
            show()
        }

        // hide Lottie progress Bar
        findViewById<DynamicHostLottieView>(R.id.image_loading).hide()
    }

    /**
     * Offline path: it sets cache-first loading, so cached content is used when present. It sets
     * no loading animation and does not check the network.
     */
    fun renderOfflinePkg() {
        fragment.webView?.settings?.apply {
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            blockNetworkImage = false
            /*禁止https页面中加载http的内容*/
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        fragment.emptyView?.apply { hide() }

        JsBridge(CookiesSyncer(applicationContext)).run {
            val client = OfflinePackageWebViewClient(
                this@ResourceWebViewActivity, null,
                actionManager, ::onH5ContentVerifyFailed, null
            )
            if (Logger.enable && fragment.webView == null) {
                throw DevelopException("fragment.webView can not be null")
            }
            fragment.webView?.webViewClient = client
            bindFragment(fragment, webUrl)
        }
    }

    /**
     * Recomputed on every read, so a resourceId changed by setJSONString goes into the next bind
     * or reload. A null id is written as the text null, for example resource_id=null.
     */
    private val webUrl: String
        get() {
            return BanCodeFormatter.instance.baseUrl +
                UrlUtils.buildUrl("/wap/hylogin/resourcePlaza", "resource_id=$resourceId")
        }

    /**
     * Passed to both web view clients as their failure callback. It logs an event, stops the
     * current load and shows an error view whose retry reloads the same page.
     */
    fun onH5ContentVerifyFailed() {
        StatisticsLogger.logEventWithArgs("account_activity_login_verify_failed")

        // stop web view load
        fragment.webView?.stopLoading()

        // config empty layout UI
        fragment.emptyView?.apply {
            setLoadError(R.string.error_toast)
            setRefreshVisibility(View.VISIBLE)
            setRefreshListener { fragment.webView?.reload() }
            show()
        }

        // hide progress Bar
        findViewById<DynamicHostLottieView>(R.id.image_loading).hide()
    }

    /**
     * Called through the "webview" action; the param is not used, since the page finishing only
     * ends the loading animation.
     */
    fun onPageLoadComplete(param: HybridUrlParam?) {
        /*hide Lottie progress Bar*/
        findViewById<DynamicHostLottieView>(R.id.image_loading).hide()
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.tv_title_right).setOnClickListener {
            enterAccountWebView()
            StatisticsLogger.logClickEvent("wap_resource_plaza_page_native_login_click")
        }
    }

    /**
     * Mode 4 is passed to AccountWebViewActivity as it stands; request code 1001 is what
     * onActivityResult receives back.
     */
    private fun enterAccountWebView() {
        startActivityForResult(
            AccountWebViewActivity.createIntent(
                this, 4
            ),
            REQUEST_CODE_LOGIN_FOR_RESULT
        )
    }

    /**
     * Only RESULT_OK acts. Any other result leaves this screen open, and the request code is not
     * checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (Activity.RESULT_OK == resultCode) {
                // The case is chosen by the last action from the page. For example, action 2 opens
                // "action/resource" and stores 2; 4 opens "action/shortcut/resource" without
                // storing; -1 just switches to the home tab.
                when (action) {
                    0, 1, 2, 3 -> {
                        DriveContext.switchMainAction(
                            this,
                            "TAB_HOME_CARD",
                            "action/resource"
                        )
                        AppConfig.getStore().putInt("share_resource_detail_operate", action)
                    }
                    4 -> {
                        DriveContext.switchMainAction(
                            this,
                            "TAB_HOME_CARD",
                            "action/shortcut/resource"
                        )
                    }

                    5 -> {
                        DriveContext.switchMainAction(
                            this,
                            "TAB_HOME_CARD",
                            "action/resource"
                        )
                        AppConfig.getStore().putInt("share_resource_detail_operate", action)
                    }
                    else -> {
                        DriveContext.switchMainTab(
                            this,
                            "TAB_HOME_CARD"
                        )
                    }
                }

                // This activity closes after any successful result, whichever branch ran.
                finish()
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * JSONObject.optString returns an empty string for a missing key, so with non-null data both
     * checks pass. A missing name clears the title, and a missing head_url passes an empty string
     * to loadImage.
     */
    fun updateTitle(data: JSONObject?) {
        val name = data?.optString("name")
        if (name != null) {
            findViewById<TextView>(R.id.tv_title).apply { text = name }
        }
        val cover = data?.optString("head_url")
        if (cover != null) {
            val circleImageView = findViewById<CircleImageView>(R.id.iv_avatar)
            circleImageView.loadImage(cover)
        }
    }

    fun setCurrentPageName(pageName: String?) {
        if (pageName != null) {
            currentPageName = pageName
        }
    }

    fun setJSONString(data: JSONObject?) {
        // optInt gives 0 for a missing key, and null data gives 0 through the elvis, so both cases
        // take the else branch and open the login screen.
        action = data?.optInt("action") ?: 0
        // Action 3 only stores the new resource id and does not start login; every other code
        // opens the login screen and is kept in action for onActivityResult.
        if (action == 3) {
            resourceId = data?.optString("resourceId")
            ConfigStore2.getStore().putString(
                "apps_flayer_ad_set", resourceId
            )
        } else {
            enterAccountWebView()
        }
    }

    /**
     * The arguments are left empty. Assigning them can throw if the fragment is already added, and
     * that error is only logged so that adding can go on.
     */
    private fun initFragment() {
        val args = Bundle()
        try {
            fragment.arguments = args
        } catch (e: Exception) {
            e.e()
        }
        // The fragment is added under a fixed tag into fragment_container; its onPageReady
        // callback then starts one of the two load paths.
        FragmentUtils.addFragment(this, fragment, R.id.fragment_container,
            "BaseWebViewFragment"
        )
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    /**
     * Post-create and post-resume errors are passed to the same catcher as in onCreate, so they do
     * not end the activity.
     */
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
}
