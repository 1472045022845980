/*
 * Hosts a web page in a fragment and, when the fragment attaches, loads it either online behind an
 * MD5 allow-list check or from the offline package. The page calls back through a hybrid action
 * manager: "webview" messages hide the loading image and fill the title and avatar, while "config"
 * messages record an action code and then either store a resource id or open the account screen.
 * That screen is started for a result, and on RESULT_OK the stored code picks which home tab
 * action to switch to before the activity finishes. The lifecycle overrides run their work inside
 * runCatching and pass any failure to GaeaExceptionCatcher.
 */
package com.cyviren.compass.login.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import com.valnetec.drive.R
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.config.ServerConfig
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.core.util.UrlUtils
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.base.imageloader.loadImage
import com.cyviren.compass.base.utils.StatusBarUtils
import com.cyviren.compass.business.paths.FeHostConfig
import com.cyviren.compass.business.widget.webview.CookieSyncer
import com.cyviren.compass.business.widget.webview.WebViewBuilder
import com.cyviren.compass.business.widget.webview.WebViewLifecycle
import com.cyviren.compass.business.widget.webview.client.ProgressChromeClient
import com.cyviren.compass.business.widget.webview.hybrid.DefaultUrlLoader
import com.cyviren.compass.business.widget.webview.hybrid.HybridActionManager
import com.cyviren.compass.business.widget.webview.hybrid.IActionManager
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.login.IAccount
import com.cyviren.compass.login.OfflineLoginWebViewClient
import com.cyviren.compass.login.action.PageFromAction
import com.cyviren.compass.login.action.WebViewEventAction
import com.cyviren.compass.login.keyboard.SoftKeyboardResizer
import com.cyviren.compass.login.model.ResourceUndertakingType
import com.cyviren.compass.login.Md5VerifyWebViewClient
import com.cyviren.compass.login.model.MD5MapItem
import com.cyviren.compass.network.request.SimpleResultReceiver
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.webview.hybrid.param.BridgeMessage
import kotlinx.android.synthetic.main.activity_resource_webview.*
import org.json.JSONObject
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class ResourceWebViewActivity : BaseActivity() {

    /**
     * Read from ConfigManager2 under "apps_flayer_ad_set". setJSONString writes it back under the
     * same key when the action is 3, and webUrl reads this field on every access.
     */
    private var resourceId: String? = ConfigManager2.getConfig().getString("apps_flayer_ad_set")

    private var currentPageName = "resource"

    /**
     * Stays -1 until a "config" message arrives. -1, and any code outside 0..5, falls to the else
     * branch of onActivityResult, which switches to the home tab with no action.
     */
    private var action = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_resource_webview
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    /**
     * Built on first access, which happens in initFragment. On attach, ServerConfig
     * "is_login_load_online" picks the path: true fetches the MD5 list and verifies online
     * content, false renders the offline package.
     */
    private val fragment by lazy {
        WebViewBuilder().apply {
            setLifecycle(object : WebViewLifecycle() {
                override fun onAttach(activity: Activity?) {
                    if (ServerConfig.instance.getBoolean("is_login_load_online")) {
                        getMD5List()
                    } else {
                        renderOfflinePkg()
                    }
                }
            })
            setChromeClient(ProgressChromeClient())
        }.build()
    }

    /**
     * Each read builds and registers a new HybridActionManager, so each web view client created
     * below gets its own instance.
     */
    private val actionManager: IActionManager
        get() {
            val hybridActionManager = HybridActionManager()
            hybridActionManager.registerAction("webview", WebViewEventAction(
                { bridgeMessage -> onPageLoadComplete(bridgeMessage) },
                { message -> updateTitle(message) }
            ))
            hybridActionManager.registerAction("config",
                PageFromAction(
                    { pageName -> setCurrentPageName(pageName) },
                    { message -> setJSONString(message) }))
            return hybridActionManager
        }

    /**
     * Recomputed on each read, so a resourceId stored by setJSONString is used by any later load.
     * For example, with resourceId "abc" the query is resource_id=abc.
     */
    private val webUrl
        get() = FeHostConfig.getHostUrl() + UrlUtils.buildUrl(
            "/wap/hylogin/resourcePlaza",
            "resource_id=$resourceId"
        )

    override fun initView() {
        initTitle()
        // Adding the fragment leads to its onAttach callback, which starts loading. Both loading
        // paths use the fragment's webView and emptyView.
        initFragment()
        image_loading.setSafeMode(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Status bar setup runs before super.onCreate. Any exception from these steps, including
        // one from super.onCreate, goes to GaeaExceptionCatcher instead of propagating.
        kotlin.runCatching {
            StatusBarUtils.setupStatusBar(this)
            super.onCreate(savedInstanceState)
            SoftKeyboardResizer.attachTo(this)
            StatisticsReporter.reportShow(
                "resource_undertaking_show",
                ResourceUndertakingType.RESOURCE_CIRCLE.typeName
            )
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        kotlin.runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPostResume() {
        kotlin.runCatching {
            super.onPostResume()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        kotlin.runCatching {
            super.onActivityResult(requestCode, resultCode, data)
            // Only RESULT_OK acts, and requestCode is not checked. Any other result leaves this
            // activity open.
            if (Activity.RESULT_OK == resultCode) {
                // Codes 0–3 and 5 switch to "action/resource" and persist the code under
                // "share_resource_detail_operate". Code 4 switches to the shortcut action and
                // persists nothing.
                when (action) {
                    0, 1, 2, 3 -> {
                        DriveContext.switchMainAction(this, "TAB_HOME_CARD", "action/resource")
                        ConfigManager3.getConfig().putInt("share_resource_detail_operate", action)
                    }

                    4 -> {
                        DriveContext.switchMainAction(this, "TAB_HOME_CARD", "action/shortcut/resource")
                    }

                    5 -> {
                        DriveContext.switchMainAction(this, "TAB_HOME_CARD", "action/resource")
                        ConfigManager3.getConfig().putInt("share_resource_detail_operate", action)
                    }

                    else -> {
                        DriveContext.switchMainTab(this, "TAB_HOME_CARD")
                    }
                }
                // Finishes for every action code, but only after the tab switch.
                finish()
            }
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    private fun enterAccountWebView() {
        // Used by both the login button and setJSONString. Its result comes back through
        // onActivityResult.
        startActivityForResult(
            AccountWebViewActivity.createIntent(
                this, 4
            ), 1001
        )
    }

    private fun initFragment() {
        val argument = Bundle()

        // A failure while setting the arguments is only logged, and the fragment is still added
        // below.
        try {
            fragment.arguments = argument
        } catch (exception: Exception) {
            exception.e()
        }

        FragmentUtils.addFragmentWithTag(
            this, fragment, R.id.fl_container,
            "BaseWebViewFragment"
        )
    }

    private fun initTitle() {
        tv_login.setOnClickListener {
            enterAccountWebView()
            StatisticsReporter.reportClick(
                "wap_resource_plaza_page_native_login_click"
            )
        }
    }

    /**
     * Passed as the failure callback to both web view clients. It stops the current load, shows
     * the error view, and leaves the loading image hidden. Refresh reloads the web view without
     * fetching the MD5 list again.
     */
    private fun onH5ContentVerifyFailed() {
        StatisticsReporter.reportError("account_activity_login_verify_failed")
        fragment?.webView?.stopLoading()
        fragment?.emptyView?.let {
            it.setLoadError(2132280773)
            it.setRefreshVisibility(View.VISIBLE)
            it.setRefreshListener { _ ->
                fragment?.webView?.reload()
            }
            it.show()
        }

        image_loading.hide()
    }

    private fun onPageLoadComplete(bridgeMessage: BridgeMessage?) {
        image_loading.hide()
    }

    private fun renderOfflinePkg() {
        fragment?.webView?.settings?.apply {
            // Uses cached content when present, even if stale, and goes to the network only when
            // nothing is cached.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

            blockNetworkImage = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        fragment?.emptyView?.hide()

        val urlLoader = DefaultUrlLoader(CookieSyncer(applicationContext))
        // Built with the same actionManager registrations and failure callback as the online path.
        val webViewClient = OfflineLoginWebViewClient(
            this, null, actionManager,
            { onH5ContentVerifyFailed() }, null
        )

        // Only fails loudly while debug logging is enabled
        if (Logger.enable && fragment.webView == null) {
            throw DevelopException("fragment.webView can not be null")
        }
        // The client is attached before loadUrl so that the first request already goes through it.
        fragment.webView?.webViewClient = webViewClient
        urlLoader.loadUrl(fragment, webUrl)

    }

    /**
     * The empty view is hidden first so that a retry from showEmptyView starts from a clean state.
     * Without network, it goes straight to the retryable empty view.
     */
    private fun getMD5List() {
        fragment?.emptyView?.hide()
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showEmptyView()
            return
        }
        image_loading.show()
        val md5Receiver = SimpleResultReceiver<List<MD5MapItem>>()
        (ComponentManager.getInstance().activityCallback?.getComponent(
            IAccount::class.java.name
        ) as IAccount?)?.startLoginReceiver(md5Receiver)
        // The observer is bound to this activity's lifecycle, so results that arrive after
        // destruction are not delivered.
        md5Receiver.asLiveData().observe(this) { resultData ->
            val allowMd5List = resultData.data
            // A null or empty allow-list is treated the same as having no network: the retryable
            // empty view is shown and nothing is loaded.
            if (!allowMd5List.isNullOrEmpty()) {
                val urlLoader = DefaultUrlLoader(CookieSyncer(applicationContext))
                val webViewClient = Md5VerifyWebViewClient(
                    this, actionManager, null, allowMd5List
                ) {
                    onH5ContentVerifyFailed()
                }

                // Only fails loudly while debug logging is enabled
                if (Logger.enable && fragment.webView == null) {
                    throw DevelopException("fragment.webView can not be null")
                }
                // The online path leaves cacheMode unchanged. Only image blocking and the
                // mixed-content rule are set, matching the offline path.
                fragment.webView?.webViewClient = webViewClient
                fragment?.webView?.settings?.apply {
                    blockNetworkImage = false
                    mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }

                image_loading.hide()
                urlLoader.loadUrl(fragment, webUrl)
            } else {
                showEmptyView()
            }
        }
    }

    private fun setCurrentPageName(pageName: String?) {
        // A null page name keeps the previous value, which starts as "resource".
        pageName?.let {
            currentPageName = pageName
        }
    }

    private fun setJSONString(action: JSONObject?) {
        // A null message, or a missing "action" key, gives 0. That value is not 3, so the account
        // screen opens.
        val jsonAction = action?.optInt("action") ?: 0
        this.action = jsonAction
        // Code 3 stores the resource id and stays on this page. Every other code records the
        // action and opens the account screen, whose result is handled in onActivityResult.
        if (jsonAction == 3) {
            resourceId = action?.optString("resourceId")
            ConfigManager2.getConfig().putString(
                "apps_flayer_ad_set",
                resourceId
            )
        } else {
            enterAccountWebView()
        }
    }

    private fun updateTitle(message: JSONObject?) {
        // optString returns "" for a missing key and not null, so the title is then set to an
        // empty string.
        message?.optString("name")?.let { name ->
            tv_title.setText(name)
        }

        // The same holds here: a missing "head_url" passes "" to loadImage.
        message?.optString("head_url")?.let {
            iv_avatar.loadImage(it)
        }
    }

    private fun showEmptyView() {
        fragment?.emptyView?.let {
            it.setLoadError(2132281072)
            it.setRefreshVisibility(View.VISIBLE)
            // Retry runs the whole MD5 flow again, including the network check.
            it.setRefreshListener { _ -> getMD5List() }
            it.show()
        }
        image_loading.hide()
    }
}
