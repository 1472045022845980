/*
 * Hosts the account H5 pages in a WebView fragment and turns what those pages report into screen
 * changes and results. The fragment's URL loader callback picks one of two loads: getMD5List loads
 * from the network and checks the page with Md5VerifyWebViewClient, and renderOfflinePkg uses
 * OfflineLoginWebViewClient. Both build a HybridActionManager whose "user", "webview" and "config"
 * actions call onLogin or onBindEmailResult, onPageLoadComplete and setCurrentPageName.
 * currentFromType is read once from the intent and decides the URL, the title bar layout and which
 * results close the screen. Timestamps taken in onCreate and at each load start become duration
 * reports when the first page completes.
 */
package com.cyviren.compass.login.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import com.valnetec.drive.R
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.config.ServerConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.united.clientmonitor.core.DurationMonitor
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.core.util.UrlUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.LoginController
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.base.utils.StatusBarUtils as BaseStatusBarUtils
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.widget.dialog.showContentDialog
import com.cyviren.compass.business.widget.webview.CookieSyncer
import com.cyviren.compass.business.widget.webview.IUrlLoadable
import com.cyviren.compass.business.widget.webview.WebViewBuilder
import com.cyviren.compass.business.widget.webview.client.ProgressChromeClient
import com.cyviren.compass.business.widget.webview.hybrid.DefaultUrlLoader
import com.cyviren.compass.business.widget.webview.hybrid.HybridActionManager
import com.cyviren.compass.business.widget.webview.hybrid.IActionManager
import com.cyviren.compass.business.widget.webview.hybrid.IWebViewStatistics
import com.cyviren.compass.log.AppLogger
import com.cyviren.compass.login.IAccount
import com.cyviren.compass.login.OfflineLoginWebViewClient
import com.cyviren.compass.login.Md5VerifyWebViewClient
import com.cyviren.compass.login.model.MD5MapItem
import com.cyviren.compass.login.action.PageFromAction
import com.cyviren.compass.login.action.UserAction
import com.cyviren.compass.login.action.WebViewEventAction
import com.cyviren.compass.login.keyboard.SoftKeyboardResizer
import com.cyviren.compass.login.model.getWrapInstallFrom
import com.cyviren.compass.login.stat.LoginStat
import com.cyviren.compass.login.update.AccountVersionUpdater
import com.cyviren.compass.monitor.performance.Performance
import com.cyviren.compass.network.request.SimpleResultReceiver
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.statistics.UserFeatureReporter
import com.cyviren.compass.stats.StatsManager
import com.cyviren.compass.stats.StatisticsType
import com.cyviren.compass.ui.dialog.CommonDialog
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.ui.webview.bridge.model.BridgeMessage
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.util.ScreenShotListenManager
import com.cyviren.compass.util.StatusBarUtils
import rubik.generate.context.jaldevel_com_jaldevel_drive_vip.VipContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.lang.ref.WeakReference
import java.net.URLEncoder

/**
 * <p>账号 H5 页面</p>
 * <p>
 * 1. 登录、注册
 * 2. 绑定邮箱
 * 3. 切换账号
 * 4. 资源页、链上信息页进入的登录
 */
@Tag("AccountWebViewActivity")
class AccountWebViewActivity : BaseActivity() {

    /**
     * FROM_TYPE_* values name the caller's entry point and travel in the FROM_TYPE extra. 2 is not
     * defined. Any value not listed here falls into the else branches: the login page URL, a
     * hidden back button, and no login result handling.
     */
    companion object {
        private const val REQUEST_CODE_NOTIFICATION = 2000
        const val FROM_TYPE_LOGIN = 0
        const val FROM_TYPE_BIND_EMAIL = 1
        const val FROM_TYPE_SWITCH_ACCOUNT = 3
        const val FROM_TYPE_RESOURCE_WEBVIEW = 4
        const val FROM_TYPE_CHAIN_INFO = 5

        private const val FROM_TYPE = "FROM_TYPE"

        /**
         * Page names reported by the H5 "config" action. These three keep the transparent title
         * over the page; any other name, including null, switches to the white title bar.
         */
        private const val PAGE_REGISTER = "wap_register"
        private const val PAGE_LOGIN = "wap_login"
        private const val PAGE_HOME = "wap_home"

        // 切换账号使用
        private const val ACCOUNT_SWITCH_LOGIN_PHONE = "account_switch_login_phone"
        /**
         * Read only by getWebUrl. When ACCOUNT_SWITCH_LOGIN_TYPE is absent it reads as -1, and
         * then none of these four extras are appended to the page URL.
         */
        private const val ACCOUNT_SWITCH_LOGIN_AREA_CODE = "account_switch_login_area_code"
        private const val ACCOUNT_SWITCH_LOGIN_TYPE = "account_switch_login_type"
        private const val ACCOUNT_SWITCH_LOGIN_CREDENTIAL = "account_switch_login_credential"

        /**
         * isFromDelete is stored as "delete_account". initView reads it to show the
         * account-deleted notice once the screen opens.
         */
        fun createIntent(activity: Activity, fromType: Int, isFromDelete: Boolean = false): Intent {
            return Intent(activity, AccountWebViewActivity::class.java)
                .putExtra(FROM_TYPE, fromType)
                .putExtra("delete_account", isFromDelete)
        }

        /** The same intent under the name the backup settings screen calls. */
        fun getLoginIntent(activity: Activity, fromType: Int, isFromDelete: Boolean): Intent =
            createIntent(activity, fromType, isFromDelete)
    }

    /**
     * Lazy so the extra is read after the activity has its intent. A missing extra gives 0, which
     * is the same as FROM_TYPE_LOGIN.
     */
    private val currentFromType by lazy { intent.getIntExtra(FROM_TYPE, 0) }

    /**
     * Set just before the notification permission request. onResume runs again when the system
     * dialog closes, and this flag stops the same instance from asking twice before the persisted
     * flag is written.
     */
    private var requestNotificationHasShow = false

    override fun getLayoutId(): Int {
        return R.layout.activity_account_webview
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    //截屏监听相关变量
    private val mShotListenManager: ScreenShotListenManager by lazy {
        ScreenShotListenManager.newInstance(applicationContext)
    }

    /**
     * Last page name reported by the "config" action; goFeedbackPage passes it on. It starts as
     * "login", and a null name never overwrites it.
     */
    private var currentPageName: String = "login"

    private val googlePlayUpdater: AccountVersionUpdater by lazy {
        createGooglePlayUpdater()
    }

    /**
     * Epoch millis of onCreate and of the latest URL load start. -1 means not timed.
     * onPageLoadComplete resets both to -1 after reporting, so only the first completion after a
     * timed start produces durations.
     */
    private var startActivityTime: Long = -1L
    private var startUrlLoadingTime: Long = -1L

    /**
     * Built once. The URL loader callback is how the fragment asks this activity to start loading
     * a page, and the statistics callback counts reloads. The other methods reach the WebView and
     * the error view through this fragment.
     */
    private val fragment by lazy {
        WebViewBuilder().apply {
            setUrlLoader(urlCallback(this@AccountWebViewActivity))
            setChromeClient(ProgressChromeClient())
            setStatistics(statisticsCallback(this@AccountWebViewActivity))
        }.build()
    }

    val loginStat: LoginStat by lazy {
        createLoginStat()
    }

    /**
     * Prefix of the first login page. onTitleChanged treats any http URL that does not start with
     * it as a page the user has moved on to.
     */
    private val firstPageUrl = AppConfig.FeHostConfig.getHost() + "/wap/hylogin/login"

    private fun createGooglePlayUpdater(): AccountVersionUpdater = AccountVersionUpdater.instance

    private fun createLoginStat(): LoginStat = LoginStat()

    /**
     * What the WebView fragment calls to load its page: the login page from the network after the
     * MD5 list check when the server says so ("is_login_load_online"), else the offline package.
     */
    private fun urlCallback(activity: AccountWebViewActivity): IUrlLoadable = IUrlLoadable { _, _ ->
        if (ServerConfig.instance.getBoolean("is_login_load_online")) {
            activity.getMD5List()
        } else {
            activity.renderOfflinePkg()
        }
    }

    /** Counts the reloads the user asks for from the error view. */
    private fun statisticsCallback(activity: AccountWebViewActivity): IWebViewStatistics = object : IWebViewStatistics {
        override fun reportStatistics() {
            StatisticsReporter.reportEventWithValue("account_activity_h5_reload", activity.currentFromType.toString())
        }
    }

    /**
     * Each factory wraps an activity method as a lambda for the actions and WebView clients, so
     * those classes call back without depending on this activity type. The private onTitleChanged
     * is reached only through offlineLoginCallback and a method reference.
     */
    private fun loginCallback(activity: AccountWebViewActivity): (Boolean) -> Unit = { activity.onLogin(it) }

    private fun bindEmailCallback(activity: AccountWebViewActivity): (Boolean) -> Unit = { activity.onBindEmailResult(it) }

    private fun webViewCallback(activity: AccountWebViewActivity): (BridgeMessage) -> Unit = { activity.onPageLoadComplete(it) }

    private fun pageFromCallback(activity: AccountWebViewActivity): (String?) -> Unit = { activity.setCurrentPageName(it) }

    private fun offlineLoginCallback(activity: AccountWebViewActivity): (String, String) -> Unit =
        { url, title -> activity.onTitleChanged(url, title) }

    private fun offlineVerifyCallback(activity: AccountWebViewActivity): () -> Unit = { activity.onH5ContentVerifyFailed() }

    /** The account-deleted notice only needs to be closed. */
    private fun loginOffSuccessCallback(): () -> Unit = {}

    /**
     * Built fresh on each load, so each WebViewClient gets its own manager. isHandleLoginResult is
     * true for every defined entry type except email binding, which finishes through
     * onBindEmailResult instead.
     */
    private fun getActionManager(): IActionManager {
        return HybridActionManager().apply {
            registerAction(
                "user", UserAction(
                    this@AccountWebViewActivity,
                    onLogin = loginCallback(this@AccountWebViewActivity),
                    onBindEmailResult = bindEmailCallback(this@AccountWebViewActivity),
                    isHandleLoginResult = currentFromType == FROM_TYPE_LOGIN
                            || currentFromType == FROM_TYPE_SWITCH_ACCOUNT
                            || currentFromType == FROM_TYPE_RESOURCE_WEBVIEW
                            || currentFromType == FROM_TYPE_CHAIN_INFO
                )
            )
            registerAction(
                "webview",
                WebViewEventAction(webViewCallback(this@AccountWebViewActivity))
            )
            registerAction(
                "config",
                PageFromAction(pageFromCallback(this@AccountWebViewActivity))
            )
        }
    }

    /**
     * If an account service is registered, its logout runs first, so the page opens logged out. A
     * new log id is taken before any URL is built, so getWebUrl sends it to the page. mTitleBar is
     * created in initTitle before the fragment exists, because page callbacks later change it.
     */
    override fun initView() {
        (ComponentManager.getInstance().getActivityCallback()
            ?.getService(IAccount::class.java.name) as IAccount?)?.logout()
        AppLogger.refreshLogId()
        initTitle()
        initFragment()
        findViewById<DynamicHostLottieView>(R.id.image_loading).setSafeMode(true)
        observeAppsFlayerAdSet()
        mShotListenManager.startListen(mShotListenManager.getScreenShotListener())
        // The entry type is sent as the event value, so every entry is counted, and plain login
        // also counts a page view.
        StatisticsReporter.reportEventWithValue("enter_account_activity", currentFromType.toString())
        if (currentFromType == FROM_TYPE_LOGIN) {
            StatisticsReporter.reportEvent("login_view_pv")
        }
        // The updater gets only a weak reference to this activity and is tied to its lifecycle
        // through bindLifecycle.
        googlePlayUpdater.setActivityRef(WeakReference(this))
        googlePlayUpdater.bindLifecycle(this)
        AppLogger.logEvent("login_event_page_show")

        // Only callers that passed isFromDelete = true see the account-deleted notice. Closing it
        // does nothing else.
        intent?.run {
            val isFromDeleteSuccess = getBooleanExtra("delete_account", false)
            if (isFromDeleteSuccess) {
                showContentDialog(
                    getString(R.string.login_off_success), this@AccountWebViewActivity, loginOffSuccessCallback()
                )
            }
        }
    }

    /**
     * Back first steps through the WebView history. Only when the fragment reports nothing to go
     * back to is a cancel logged and the activity closed.
     */
    override fun onBackPressed() {
        if (fragment?.goBack() == true) {
            return
        }
        AppLogger.logEvent("login_event_cancel")
        super.onBackPressed()
    }

    /**
     * Setting arguments can throw once the fragment's state has been saved, so the error is only
     * logged and the fragment is still added under the tag "BaseWebViewFragment".
     */
    private fun initFragment() {
        val bundle = Bundle()
        try {
            fragment.arguments = bundle
        } catch (e: Exception) {
            e.e()
        }
        FragmentUtils.addFragmentWithTag(this, fragment, R.id.fl_container, "BaseWebViewFragment")
    }

    private fun initTitle() {
        mTitleBar = GeneralTitleBar(this)
        mTitleBar.setTopTitleBarClickListener(object : ICommonTitleBarClickListener {
            override fun onBackButtonClicked() {
                onBackPressed()
            }

            override fun onRightButtonClicked(view: View?) {
            }
        })
        setTransparentTitle()
        // Resource, chain-info and account-switch entries can always go back. Plain login, email
        // binding and undefined types start with back hidden, and onTitleChanged may show it
        // later.
        when (currentFromType) {
            FROM_TYPE_RESOURCE_WEBVIEW, FROM_TYPE_CHAIN_INFO -> {
                mTitleBar.setBackVisible(true)
            }
            FROM_TYPE_SWITCH_ACCOUNT -> {
                mTitleBar.setBackVisible(true)

                // Fills the header image and the text next to it for account switching.
                // setUpImgHeadAndNickNameUI shows these views only for this entry type.
                findViewById<TextView>(R.id.tvUserNickName).text = Account.instance.getUserId()
                ImageLoader.getInstance()
                    .displayImage(
                        Account.instance.getEmail(),
                        R.drawable.default_user_head_icon,
                        findViewById<RoundedImageView>(R.id.imgHeader)
                    )
            }

            else -> {
                mTitleBar.setBackVisible(false)
            }
        }
    }

    /**
     * The notification request code only marks the prompt as done. Every other result goes to
     * LoginController and then to the updater's progress handling. super runs last in both cases.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_NOTIFICATION) {
            setHasRequestNotificationPermission()
        } else {
            LoginController.getInstance().onActivityResult(requestCode, resultCode, data)
            googlePlayUpdater.updateProgress(requestCode, resultCode)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The prompt is marked as done whether or not it was granted, so
        // tryRequestNotificationPermission returns false from then on, across launches.
        if (requestCode == REQUEST_CODE_NOTIFICATION) {
            setHasRequestNotificationPermission()
        }
    }


    /**
     *  登录成功回调
     */
    fun onLogin(success: Boolean) {
        // Only login, resource and chain-info entries close on success, and they return RESULT_OK.
        // Account switching still routes results here through isHandleLoginResult but stays open.
        // A failed login does nothing.
        val needStartAdActivity = (currentFromType == FROM_TYPE_LOGIN
                || currentFromType == FROM_TYPE_RESOURCE_WEBVIEW
                || currentFromType == FROM_TYPE_CHAIN_INFO) && success

        if (needStartAdActivity) {
            StatisticsReporter.reportEvent("account_activity_login_success")
            // 发送登陆成功事件
            UserFeatureReporter("af_login").logAll()

            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Called when the page content fails the check. It stops loading, resets the login timing,
     * hides the spinner and shows the error view. Retry reloads the same WebView page and does not
     * refetch the MD5 list.
     */
    fun onH5ContentVerifyFailed() {
        StatisticsReporter.reportEvent("account_activity_login_verify_failed")
        loginStat.reset()
        fragment?.webView?.stopLoading()
        fragment?.emptyView?.setLoadError(2132280773)
        fragment?.emptyView?.setRefreshVisibility(View.VISIBLE)
        fragment?.emptyView?.setRefreshListener {
            fragment?.webView?.reload()
        }
        fragment?.emptyView?.let { ViewUtils.show(it) }
        findViewById<DynamicHostLottieView>(R.id.image_loading).let { ViewUtils.gone(it) }
    }

    /**
     * Only the email-binding entry closes on this result, and it closes whatever the state is.
     */
    fun onBindEmailResult(state: Boolean) {
        if (currentFromType == FROM_TYPE_BIND_EMAIL) {
            finish()
        }
    }

    /**
     * Offline path. The WebView prefers cached content, any earlier error view is hidden,
     * OfflineLoginWebViewClient is installed, then login timing starts and getWebUrl() loads. In
     * logging builds a missing WebView throws DevelopException; otherwise the client is simply not
     * set and the load is still attempted.
     */
    fun renderOfflinePkg() {
        fragment?.webView?.apply {
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        fragment?.emptyView?.let { ViewUtils.gone(it) }

        val urlLoader = DefaultUrlLoader(CookieSyncer(applicationContext))
        val pageClient = OfflineLoginWebViewClient(
            this,
            offlineLoginCallback(this),
            getActionManager(),
            offlineVerifyCallback(this),
            loginStat
        )
        if (Logger.enable && fragment.webView == null) {
            throw DevelopException("fragment.webView can not be null")
        }
        fragment.webView?.webViewClient = pageClient
        loginStat.start()
        startUrlLoadingTime = System.currentTimeMillis()
        urlLoader.loadUrl(fragment, getWebUrl())
    }

    /**
     * Picks the page by entry type: email binding gets bindemail, account switching with login
     * type 10 or 11 gets register, and everything else gets login. For example,
     * FROM_TYPE_SWITCH_ACCOUNT with type 10 yields host + appendParams("/wap/hylogin/register",
     * "logId=…&wapFrom=…&loginType=10&loginCredential=…&phoneNumber=…&areaCode=…").
     */
    private fun getWebUrl(): String {
        val type = intent.getIntExtra(ACCOUNT_SWITCH_LOGIN_TYPE, -1)
        val page = if (currentFromType == FROM_TYPE_BIND_EMAIL) {
            "/wap/hylogin/bindemail"
        } else if (currentFromType == FROM_TYPE_SWITCH_ACCOUNT &&
            (type == 10 || type == 11)
        ) {
            "/wap/hylogin/register"
        } else {
            "/wap/hylogin/login"
        }

        val wrapInstallFrom = getWrapInstallFrom()
        val loginCredential = intent.getStringExtra(ACCOUNT_SWITCH_LOGIN_CREDENTIAL).orEmpty()
        val loginPhone = intent.getStringExtra(ACCOUNT_SWITCH_LOGIN_PHONE).orEmpty()
        val loginAreaCode = intent.getStringExtra(ACCOUNT_SWITCH_LOGIN_AREA_CODE).orEmpty()

        // Any login type other than -1 adds the type plus the URL-encoded credential, phone and
        // area code, and missing strings become empty values. The one-argument URLEncoder.encode
        // uses the platform default charset.
        if (type != -1) {
            return AppConfig.FeHostConfig.getHost() + UrlUtils.appendParams(
                page,
                "logId=" + AppLogger.getLogId() + "&wapFrom=" + wrapInstallFrom +
                        "&loginType=$type&loginCredential=" + URLEncoder.encode(loginCredential) +
                        "&phoneNumber=" + URLEncoder.encode(loginPhone) +
                        "&areaCode=" + URLEncoder.encode(loginAreaCode),
            )
        } else {
            return AppConfig.FeHostConfig.getHost() + UrlUtils.appendParams(
                page,
                "logId=" + AppLogger.getLogId() + "&wapFrom=" + wrapInstallFrom
            )
        }
    }

    /**
     * The start time is taken before super.onCreate, so the setup that super triggers counts
     * toward the activity loading duration. The status bar is prepared before super runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        startActivityTime = System.currentTimeMillis()
        BaseStatusBarUtils.prepareStatusBar(this)
        super.onCreate(savedInstanceState)
        SoftKeyboardResizer.attachTo(this)
    }

    override fun onDestroy() {
        // Re-enables the hot-start ad that onResume suppresses while this screen is showing.
        VipContext.hotOpenAdIgnoreNextOne(false)
        /**
         * 未登录状态下退出时上报
         */
        if (!Account.instance.hasValidSession() && !Account.instance.isLoggedOut()){
            StatisticsReporter.reportEvent("on_not_login_quit")
            StatsManager.getInstance().getReporter(StatisticsType.NEW).upload()
        }
        super.onDestroy()
    }

    override fun onResume() {
        VipContext.hotOpenAdIgnoreNextOne(true)
        mShotListenManager.resumeListen()
        super.onResume()

        // A login entry that already has a valid session on resume returns RESULT_OK and finishes.
        // The permission check below still runs in that same pass.
        if (currentFromType == FROM_TYPE_LOGIN && Account.instance.hasValidSession()) {
            setResult(Activity.RESULT_OK)
            finish()
        }

        // Android 13才需要
        if (tryRequestNotificationPermission()) {
            requestNotificationHasShow = true
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE_NOTIFICATION)
        }
    }

    override fun onStop() {
        mShotListenManager.stopListen()
        super.onStop()
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onPostCreate(arg0: Bundle?) {
        super.onPostCreate(arg0)
    }

    @Suppress("deprecation", "override_deprecation")
    override fun onPostResume() {
        super.onPostResume()
    }

    /**
     * Called by the "webview" action. The spinner is hidden and a cold launch is reported on every
     * call, but durations only while their start times are set. Example: onCreate at 1000 and
     * completion at 4200 gives 3200, which goes out as an event and, being within 1..8000 ms, also
     * to DurationMonitor. A duration of 9000 would be sent only as an event.
     */
    fun onPageLoadComplete(extraParams: BridgeMessage?) {
        findViewById<DynamicHostLottieView>(R.id.image_loading).let { ViewUtils.gone(it) }

        Performance.reportColdLaunch()

        if (startActivityTime > 0L) {
            val duration = System.currentTimeMillis() - startActivityTime
            StatisticsReporter.reportEventWithValue("login_activity_loading_duration", duration.toString())
            if (duration in 1..8000) {
                DurationMonitor("monitor_login_activity_loading_duration_v2").report(context, duration)
            }
        }

        if (startUrlLoadingTime > 0L) {
            val duration = System.currentTimeMillis() - startUrlLoadingTime
            StatisticsReporter.reportEventWithValue("login_url_loading_duration", duration.toString())
            if (duration in 1..8000) {
                DurationMonitor("monitor_login_url_loading_duration_v2").report(context, duration)
            }
        }
        startActivityTime = -1L
        startUrlLoadingTime = -1L

        AppLogger.logEvent("login_event_page_show_success")
        if (currentFromType == FROM_TYPE_LOGIN) {
            StatisticsReporter.reportEvent("account_activity_h5_load_success")
        }
        // Without bridge params nothing more happens. Otherwise the params are parsed with Gson
        // into LoginStat.ExtraParams, and the page-load stat is reported only when firstTime is
        // true. Any parse error, or a null result, is swallowed by the catch.
        extraParams ?: return

        try {
            val type = extraParams.let {
                object : TypeToken<LoginStat.ExtraParams>() {}.type
            }
            val entity = Gson().fromJson<LoginStat.ExtraParams>(extraParams.params, type)
            if (entity.firstTime) {
                loginStat.reportPageLoadComplete()
            }
        } catch (e: Throwable) {
        }
    }


    /**
     * title变化回调
     */
    private fun onTitleChanged(url: String, title: String) {
        // The middle title is always blank. Entries other than login keep back visible. For login,
        // an http page outside the first login page shows back, and on the first page or on
        // non-http URLs the button follows the WebView's own history.
        mTitleBar.setMiddleTitle("")
        if (currentFromType != FROM_TYPE_LOGIN) {
            mTitleBar.setBackVisible(true)
            return
        }

        if (url.startsWith("http") && !url.startsWith(firstPageUrl)) {
            mTitleBar.setBackVisible(true)
            return
        }
        mTitleBar.setBackVisible(fragment?.webView?.canGoBack() == true)
    }

    private fun goFeedbackPage() {
        DriveContext.startActivityCommonWebView(
            this, AppConfig.getHelpCenterHost() + "/wap/hyhelpcenter", null, currentPageName, true, true
        )
        StatisticsReporter.reportAction("login_and_sign_page_feedback_entrance_action")
    }

    /**
     * A null name leaves currentPageName unchanged but still falls to the else branch, so it
     * switches the screen to the white title bar.
     */
    fun setCurrentPageName(pageName: String?) {
        if (pageName != null) {
            currentPageName = pageName
        }
        when (pageName) {
            PAGE_REGISTER, PAGE_LOGIN, PAGE_HOME -> setTransparentTitle()
            else -> setCommonTitle()
        }
    }

    /**
     * White title bar: dark right-button text, an uncoloured back icon, and the WebView container
     * moved below the title view. setTransparentTitle does the exact inverse. -1 is
     * ConstraintLayout's UNSET and clears the old constraint.
     */
    private fun setCommonTitle() {
        BaseStatusBarUtils.setStatusBarWhite(this)
        mTitleBar.getRootViewGroup()?.setBackgroundColor(resources.getColor(R.color.white))
        (mTitleBar.getRightButton() as? Button)?.setTextColor(resources.getColor(R.color.color_333333))
        mTitleBar.getBackImageView()?.colorFilter = null
        findViewById<View>(R.id.view_titlebar).setBackgroundColor(resources.getColor(R.color.white))
        findViewById<View>(R.id.view_titlebar).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0)
        setUpImgHeadAndNickNameUI()

        (findViewById<FrameLayout>(R.id.fl_container).layoutParams as? ConstraintLayout.LayoutParams)?.run {
            topToTop = -1
            topToBottom = R.id.view_titlebar
            findViewById<FrameLayout>(R.id.fl_container).layoutParams = this
        }
    }

    /**
     * Transparent title over the page: the back icon is tinted white with SRC_ATOP, and the
     * container is pinned to the top of the root container, so the page draws behind the status
     * bar and the title.
     */
    private fun setTransparentTitle() {
        BaseStatusBarUtils.setStatusBarTransparent(this)
        mTitleBar.getRootViewGroup()
            ?.setBackgroundColor(resources.getColor(R.color.transparent))
        (mTitleBar.getRightButton() as? Button)?.setTextColor(resources.getColor(R.color.white))
        mTitleBar.getBackImageView()?.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        findViewById<View>(R.id.view_titlebar)
            .setBackgroundColor(resources.getColor(R.color.transparent))
        findViewById<View>(R.id.view_titlebar).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0)
        setUpImgHeadAndNickNameUI()

        (findViewById<FrameLayout>(R.id.fl_container).layoutParams as? ConstraintLayout.LayoutParams)?.run {
            topToTop = R.id.container
            topToBottom = -1
            findViewById<FrameLayout>(R.id.fl_container).layoutParams = this
        }
    }

    /**
     * Outside account switching, the header image and text are hidden. Otherwise both are centred
     * vertically on the title view, pushed down by the status bar height, and kept clear of the
     * right button by its measured width. That width is 0 if the button has not been measured yet.
     */
    private fun setUpImgHeadAndNickNameUI() {
        if (currentFromType != FROM_TYPE_SWITCH_ACCOUNT) {
            findViewById<RoundedImageView>(R.id.imgHeader).let { ViewUtils.gone(it) }
            findViewById<TextView>(R.id.tvUserNickName).let { ViewUtils.gone(it) }
            return
        }

        val rightMargin = mTitleBar.getRightButton().measuredWidth

        val topMargin = StatusBarUtils.getStatusBarHeight(this)

        (findViewById<RoundedImageView>(R.id.imgHeader).layoutParams as? ConstraintLayout.LayoutParams)?.run {
            topToTop = R.id.view_titlebar
            this.topMargin = topMargin
            this.rightMargin = rightMargin
            bottomToBottom = R.id.view_titlebar
            findViewById<RoundedImageView>(R.id.imgHeader).layoutParams = this
        }


        (findViewById<TextView>(R.id.tvUserNickName).layoutParams as? ConstraintLayout.LayoutParams)?.run {
            topToTop = R.id.view_titlebar
            this.topMargin = topMargin
            this.rightMargin = rightMargin
            bottomToBottom = R.id.view_titlebar
            findViewById<TextView>(R.id.tvUserNickName).layoutParams = this
        }

        findViewById<RoundedImageView>(R.id.imgHeader).let { ViewUtils.show(it) }
        findViewById<TextView>(R.id.tvUserNickName).let { ViewUtils.show(it) }
    }

    /**
     * Online path. With no connection it shows an error view whose retry calls this method again.
     * Otherwise it shows the spinner and asks the account service for the MD5 list, and the
     * observer is tied to this activity's lifecycle. A null or empty list shows the same retryable
     * error. A non-empty list installs Md5VerifyWebViewClient with that list and loads
     * getWebUrl().
     */
    fun getMD5List() {
        fragment?.emptyView?.let { ViewUtils.gone(it) }
        if (!NetworkUtils.isConnected(this)) {
            findViewById<DynamicHostLottieView>(R.id.image_loading).let { ViewUtils.gone(it) }
            fragment?.emptyView?.setLoadError(R.string.h5_loading_error_msg)
            fragment?.emptyView?.setRefreshVisibility(View.VISIBLE)
            fragment?.emptyView?.setRefreshListener {
                getMD5List()
            }
            fragment?.emptyView?.let { ViewUtils.show(it) }
            return
        }
        findViewById<DynamicHostLottieView>(R.id.image_loading).let { ViewUtils.show(it) }
        val receiver = SimpleResultReceiver<Any?>()
        (ComponentManager.getInstance().getActivityCallback()
            ?.getService(IAccount::class.java.name) as IAccount?)?.startLoginReceiver(receiver)
        receiver.asLiveData().observe(this) {
            @Suppress("UNCHECKED_CAST")
            val list = it.data as List<MD5MapItem>?
            if (list.isNullOrEmpty()) {
                fragment?.emptyView?.setLoadError(R.string.h5_loading_error_msg)
                fragment?.emptyView?.setRefreshVisibility(View.VISIBLE)
                fragment?.emptyView?.setRefreshListener {
                    getMD5List()
                }
                fragment?.emptyView?.let { ViewUtils.show(it) }
                findViewById<DynamicHostLottieView>(R.id.image_loading).let { ViewUtils.gone(it) }
            } else {
                val urlLoader = DefaultUrlLoader(CookieSyncer(applicationContext))
                val pageClient = Md5VerifyWebViewClient(
                    this,
                    getActionManager(),
                    ::onTitleChanged,
                    list,
                    ::onH5ContentVerifyFailed
                )
                if (Logger.enable && fragment.webView == null) {
                    throw DevelopException("fragment.webView can not be null")
                }
                fragment.webView?.webViewClient = pageClient
                AppLogger.logEvent("login_event_load_url")
                // Email binding hides the spinner at once and is not timed. Other entries record
                // the URL load start so onPageLoadComplete can report its duration.
                if (FROM_TYPE_BIND_EMAIL == currentFromType) {
                    findViewById<DynamicHostLottieView>(R.id.image_loading).let { ViewUtils.gone(it) }
                    urlLoader.loadUrl(fragment, getWebUrl())
                } else {
                    startUrlLoadingTime = System.currentTimeMillis()
                    urlLoader.loadUrl(fragment, getWebUrl())
                }
            }
        }
    }

    /**
     * Persisted flag written by onActivityResult and onRequestPermissionsResult. Once it is true,
     * the notification prompt is not offered again.
     */
    private fun hasRequestedNotificationPermission(): Boolean {
        return ConfigManager2.getInstance().getBoolean("has_request_notification_permission", false)
    }

    private fun setHasRequestNotificationPermission() {
        ConfigManager2.getInstance().putBoolean("has_request_notification_permission", true)
    }

    /**
     * All four must hold: not yet asked in this instance, never recorded as asked, API 33 or newer
     * (where POST_NOTIFICATIONS is a runtime permission), and notifications currently disabled.
     */
    private fun tryRequestNotificationPermission() : Boolean {
        return !requestNotificationHasShow
                && !hasRequestedNotificationPermission()
                && Build.VERSION.SDK_INT >= 33
                && !NotificationManagerCompat.from(this).areNotificationsEnabled()

    }

    /**
     * 监听 AppsFlyer  adset id，弹出资源观看弹窗
     */
    private fun observeAppsFlayerAdSet() {
        // Watches the shared login LiveData only when the stored first_launcher_time_login is
        // still 0 and the entry is not the resource page. A non-blank value shows the resource
        // dialog. Every value, blank or not, is followed by setLoginLiveData(null).
        val f = ConfigManager3.getInstance().getLong("first_launcher_time_login", 0L)
        if (f == 0L && currentFromType != FROM_TYPE_RESOURCE_WEBVIEW) {
            //如果是第一次，监听AF回调
            LoginLiveDataHolder.getLoginLiveData()?.observe(this) {
                if (it.isNotBlank()) {
                    showWatchResourceDialog()
                }
                LoginLiveDataHolder.setLoginLiveData(null)
            }
        }
    }

    /**
     * 展示观看资源弹窗
     */
    private fun showWatchResourceDialog() {
        // Confirm opens ResourceWebViewActivity and closes this screen; cancel only dismisses the
        // dialog. The listener is set before show(), so both buttons are wired when the dialog
        // appears.
        val dialog = CommonDialog()
        val showDialog = dialog.showConfirmDialogFromResIds(
            this, R.string.watch_resource, R.string.watch_resource_desc,
            2132279655, 2132279942
        )
        dialog.setDialogCtrListener(object : DialogCtrListener {
            override fun onOkBtnClick() {
                startActivity(Intent(this@AccountWebViewActivity, ResourceWebViewActivity::class.java))
                finish()
            }

            override fun onCancelBtnClick() {
                showDialog.dismiss()
            }
        })
        showDialog.show()
    }


}
