/*
 * Runs the account web pages (login, register, email binding and switch account) inside a web view
 * fragment and reacts to what those pages report back. When the fragment says its web view exists,
 * getMD5List asks the IAccount service for a list of strings. A non-empty list goes into
 * ResourceWebViewClient, and the URL from getWebUrl is then loaded through JsBridge;
 * renderOfflinePkg loads the same URL through OfflinePackageWebViewClient with cache-first
 * settings. The page calls back through the "user", "webview" and "config" actions from
 * getActionManager: onLogin and onBindEmailResult may close the screen, setCurrentPageName
 * switches the title style, and onPageLoadComplete hides the loading animation and reports
 * timings. The entry mode read from FROM_TYPE is shared state that decides the URL, the back
 * button, the header avatar and which results finish the activity.
 */
package com.jaldevel.drive.login.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer

import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager2
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.business.domain.BanCodeFormatter
import com.jaldevel.drive.business.widget.dialog.MessageDialogs
import com.jaldevel.drive.business.widget.webview.BaseWebViewFragment
import com.jaldevel.drive.business.widget.webview.CookiesSyncer
import com.jaldevel.drive.business.widget.webview.WebViewFragmentBuilder
import com.jaldevel.drive.business.widget.webview.WebViewLoadCallback
import com.jaldevel.drive.business.widget.webview.client.ChromeClient
import com.jaldevel.drive.business.widget.webview.hybrid.ActionManagerBuilder
import com.jaldevel.drive.business.widget.webview.hybrid.IActionManager
import com.jaldevel.drive.business.widget.webview.hybrid.IWebViewStatistics
import com.jaldevel.drive.business.widget.webview.hybrid.JsBridge
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2
import com.jaldevel.drive.log.LogReporter
import com.jaldevel.drive.login.IAccount
import com.jaldevel.drive.login.OfflinePackageWebViewClient
import com.jaldevel.drive.login.ResourceWebViewClient
import com.jaldevel.drive.login.helper.LoginHelper
import com.jaldevel.drive.login.action.ConfigAction
import com.jaldevel.drive.login.action.UserAction
import com.jaldevel.drive.login.action.WebViewAction
import com.jaldevel.drive.login.model.getWrapInstallFrom
import com.jaldevel.drive.login.stat.LoginStat
import com.jaldevel.drive.login.update.AccountVersionUpdater
import com.jaldevel.drive.monitor.performance.PerformanceMonitor
import com.jaldevel.drive.network.request.SimpleResultReceiver
import com.jaldevel.drive.statistics.EventTracker
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.stats.StatisticsType
import com.jaldevel.drive.stats.StatsManager
import com.jaldevel.drive.ui.dialog.CommonDialog
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView
import com.jaldevel.drive.ui.manager.DialogCtrListener
import com.jaldevel.drive.ui.webview.hybrid.param.HybridUrlParam
import com.jaldevel.drive.ui.widget.roundedimageview.RoundedImageView
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2
import com.jaldevel.drive.util.DisplayUtils
import com.jaldevel.drive.util.ScreenShotListenManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.united.clientmonitor.core.ClientMonitorReporter
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.core.util.UrlUtils
import com.torsavio.united.widget.ViewVisibilityUtils

import java.lang.ref.WeakReference
import java.net.URLEncoder

import rubik.generate.context.jaldevel_com_jaldevel_drive_vip.VipContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("AccountWebViewActivity")
class AccountWebViewActivity : BaseActivity() {

    /**
     * Milliseconds recorded in onCreate; -1 means no pending measurement, and onPageLoadComplete
     * resets it to -1 after reporting once.
     */
    private var startActivityTime = -1L
    /**
     * Lazy because the intent is only readable once the activity is attached; a missing FROM_TYPE
     * extra falls back to FROM_TYPE_LOGIN, so an intent built without createIntent behaves as a
     * plain login.
     */
    private val currentFromType by lazy {
        intent.getIntExtra(FROM_TYPE, FROM_TYPE_LOGIN)
    }
    /**
     * Stops this activity instance from asking twice, since onResume runs again after the system
     * permission dialog closes.
     */
    private var requestNotificationHasShow = false

    /**
     * Listening starts in onResume and stops in onStop, so screenshots are only watched between
     * those two calls.
     */
    private val mShotListenManager: ScreenShotListenManager by lazy {
        ScreenShotListenManager.newInstance(applicationContext)
    }

    private var currentPageName = "login"
    /**
     * Gets a weak reference to this activity and a lifecycle observer in initView, and receives
     * request results from onActivityResult.
     */
    private val googlePlayUpdater by lazy { AccountVersionUpdater.create() }
    /**
     * Built on first access in initFragment. Its created callback is what starts getMD5List, so
     * the page URL is never loaded before the web view exists, and a received error stops
     * loginStat timing.
     */
    private val fragment: BaseWebViewFragment by lazy {
        WebViewFragmentBuilder()
            .setCallback(object : WebViewLoadCallback {
                override fun onWebViewCreated() {
                    getMD5List()
                }
            })
            .setChromeClient(ChromeClient())
            .setStatistics(object : IWebViewStatistics {
                override fun onReceivedError(url: String?) {
                    loginStat.stop()
                }
            })
            .build()
    }
    /**
     * Also handed to OfflinePackageWebViewClient in renderOfflinePkg, so timing started there is
     * stopped here on errors or verify failures.
     */
    internal val loginStat by lazy { LoginStat() }

    /**
     * onTitleChanged treats any http URL that does not start with this prefix as a deeper page
     * that needs a back button.
     */
    private val firstPageUrl1 = BanCodeFormatter.getWapDomain() + "/wap/hylogin/login"

    companion object {
        /**
         * Entry modes stored in the FROM_TYPE extra; they decide the start URL, the back button,
         * the header avatar and which web results close the screen.
         */
        const val FROM_TYPE_LOGIN = 0
        const val FROM_TYPE_BIND_EMAIL = 1
        const val FROM_TYPE_SWITCH_ACCOUNT = 3
        const val FROM_TYPE_RESOURCE_WEBVIEW = 4  // 从资源webview页面进入
        const val FROM_TYPE_CHAIN_INFO = 5

        /**
         * Page names reported by the "webview" action; these three keep the transparent title bar,
         * and any other name switches to the white one.
         */
        private const val PAGE_LOGIN = "wap_login"
        private const val PAGE_HOME = "wap_home"
        private const val PAGE_REGISTER = "wap_register" // 注册页

        /**
         * Used by the permission request and checked in both result callbacks, which persist the
         * asked flag.
         */
        private const val REQUEST_CODE_NOTIFICATION = 2000
        private const val FROM_TYPE = "FROM_TYPE"

        /**
         * Optional switch-account extras read in getWebUrl; createIntent does not set them.
         */
        private const val ACCOUNT_SWITCH_LOGIN_TYPE = "account_switch_login_type"
        private const val ACCOUNT_SWITCH_LOGIN_CREDENTIAL = "account_switch_login_credential"
        private const val ACCOUNT_SWITCH_LOGIN_PHONE = "account_switch_login_phone"

        private const val ACCOUNT_SWITCH_LOGIN_AREA_CODE = "account_switch_login_area_code"

        /**
         * The "delete_account" flag makes initView show the account-removed message when the
         * screen opens.
         */
        fun createIntent(activity: Activity, fromType: Int, isFromDelete: Boolean = false): Intent {
            return Intent(activity, AccountWebViewActivity::class.java)
                .putExtra(FROM_TYPE, fromType)
                .putExtra("delete_account", isFromDelete)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.account_webview_activity
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Recorded before super.onCreate, so the load duration reported in onPageLoadComplete also
        // includes everything super.onCreate does.
        startActivityTime = System.currentTimeMillis()
        ActivityUtils.initWindowStyle(this)

        super.onCreate(savedInstanceState)
        LoginHelper.onActivityCreate(this)
    }

    override fun initView() {
        // The current account service is logged out before anything else, so the page starts
        // without the previous session when that service is available.
        val account = ComponentHolder.getInstance().getActivityCallback()
            ?.getService(IAccount::class.java.name) as IAccount?
        account?.logout()

        // A fresh log id is made before the fragment is added, because getWebUrl puts
        // LogReporter.getLogId() into the page URL.
        LogReporter.generateLogId()
        initTitle()
        initFragment()
        findViewById<DynamicHostLottieView>(R.id.image_loading).setSafeMode(true)
        observeAppsFlayerAdSet()
        mShotListenManager.setListener(mShotListenManager.getDefaultListener())

        // 统计从哪个页面进入登录页
        StatisticsLogger.logEventWithValue("enter_account_activity", currentFromType.toString())

        // Only the plain login entry counts as a login page view.
        if (this.currentFromType == FROM_TYPE_LOGIN) {
            StatisticsLogger.logEvent("login_view_pv")
        }

        googlePlayUpdater.setActivityRef(WeakReference(this))
        googlePlayUpdater.observeLifecycle(this)
        LogReporter.logEvent("login_event_page_show")
        // 显示删除提示
        intent?.let {
            if (it.getBooleanExtra("delete_account", false)) {
                val tips = getString(R.string.login_off_success)
                MessageDialogs.showMessage(tips, this) { }
            }
        }
    }

    /**
     * The watch-resource offer appears only on a fresh install, while the
     * "first_launcher_time_login" preference is still 0, and never when the user came from the
     * resource web view.
     */
    private fun observeAppsFlayerAdSet() {
        // 首次新安装激活的时候，才会显示
        if (AppConfig.getPreferences().getLong(
                "first_launcher_time_login",
                0L
            ) != 0L || currentFromType == FROM_TYPE_RESOURCE_WEBVIEW
        ) {
            return
        }
        // The value is cleared after every delivery, so a set value shows the dialog once and is
        // not replayed to a later observer.
        ContentAuthority.adSetLiveData()?.observe(this, Observer {
            if (it.isNotBlank()) {
                showWatchResourceDialog()
            }
            ContentAuthority.setAdSetValue(null)
        })
    }

    /**
     * OK opens ResourceWebViewActivity and finishes the login screen; Cancel only dismisses the
     * dialog and leaves the login page open.
     */
    private fun showWatchResourceDialog() {
        val dialog = CommonDialog()
        val alertDialog = dialog.createDialog(
            this,
            R.string.watch_single_movie_text,
            R.string.cancel,
            R.string.watch_single_movie_now,
            R.string.watch_single_movie_title
        )
        dialog.setListener(object : DialogCtrListener {
            override fun onOkBtnClick() {
                val intent = Intent(this@AccountWebViewActivity, ResourceWebViewActivity::class.java)
                startActivity(intent)
                this@AccountWebViewActivity.finish()
            }

            override fun onCancelBtnClick() {
                alertDialog.dismiss()
            }
        })
        alertDialog.show()
    }

    @SuppressLint("InlinedApi")
    override fun onResume() {
        // Set while this screen is shown and reset in onDestroy.
        VipContext.hotOpenAdIgnoreNextOne(true)
        mShotListenManager.startListening()
        super.onResume()
        // A login-mode screen that returns to the foreground after a session already exists closes
        // itself with RESULT_OK.
        if (this.currentFromType == FROM_TYPE_LOGIN && AccountSession.isLogin()) {
            setResult(RESULT_OK)
            finish()
        }
        // The in-memory flag is set before requesting, so the extra onResume after the system
        // dialog does not request again.
        if (tryRequestNotificationPermission()) {
            requestNotificationHasShow = true
            requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), REQUEST_CODE_NOTIFICATION)
        }
    }

    private var startUrlLoadingTime = -1L

    /**
     * 打开app ,启动 登录页面  必须弹系统弹窗 获取通知权限
     */
    private fun tryRequestNotificationPermission(): Boolean {
        // All four conditions must hold: not asked in this instance, no stored flag, Android 13
        // (TIRAMISU) or later where POST_NOTIFICATIONS is a runtime permission, and notifications
        // currently off. Example: on Android 12 the third check fails and nothing is requested.
        return !requestNotificationHasShow &&
                !hasRequestedNotificationPermission() &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !NotificationManagerCompat.from(this).areNotificationsEnabled()
    }

    private fun hasRequestedNotificationPermission(): Boolean {
        // Persisted across launches and written only from the result callbacks, so a request whose
        // result never arrives leaves it false.
        return ConfigStore2.getInstance().getBoolean("has_request_notification_permission", false)
    }

    private fun setHasRequestNotificationPermission() {
        ConfigStore2.getInstance().putBoolean("has_request_notification_permission", true)
    }

    override fun onStop() {
        mShotListenManager.stopListening()
        super.onStop()
    }

    /**
     * 获取H5资源的MD5列表，获取成功后加载H5页面
     */
    internal fun getMD5List() {
        // Any earlier error view is hidden first, because this method is also the retry action of
        // that view.
        fragment.getEmptyView()?.let {
            ViewVisibilityUtils.hide(it)
        }
        // When offline, no request is made: the loading animation gives way to a network error
        // with a retry button that calls this method again.
        if (!NetworkUtils.isConnectedToAnyNetwork(this)) {
            val loadingView = findViewById<DynamicHostLottieView>(R.id.image_loading)
            ViewVisibilityUtils.hide(loadingView)
            fragment.getEmptyView()?.setLoadError(R.string.network_exception_message)
            fragment.getEmptyView()?.setRefreshVisibility(View.VISIBLE)
            fragment.getEmptyView()?.setRefreshListener {
                getMD5List()
            }
            fragment.getEmptyView()?.let {
                ViewVisibilityUtils.show(it)
            }
        } else {
            val loadingView = findViewById<DynamicHostLottieView>(R.id.image_loading)
            ViewVisibilityUtils.show(loadingView)

            // Each attempt makes a new receiver and observes it with this activity as lifecycle
            // owner; the IAccount service fills it with the list handed to ResourceWebViewClient.
            val receiver = SimpleResultReceiver<List<String>>()
            (ComponentHolder.getInstance().getActivityCallback()
                ?.getService(IAccount::class.java.name) as IAccount?)?.checkLoginState(receiver)
            receiver.asLiveData().observe(this) {
                val list = it.data
                // A null or empty list is handled like a network failure: error message, retry
                // button and hidden loading animation.
                if (list.isNullOrEmpty()) {
                    fragment.getEmptyView()?.setLoadError(R.string.network_exception_message)
                    fragment.getEmptyView()?.setRefreshVisibility(View.VISIBLE)
                    fragment.getEmptyView()?.setRefreshListener {
                        getMD5List()
                    }
                    fragment.getEmptyView()?.let {
                        ViewVisibilityUtils.show(it)
                    }
                    val loadingView = findViewById<DynamicHostLottieView>(R.id.image_loading)
                    ViewVisibilityUtils.hide(loadingView)
                } else {
                    val jsBridge = JsBridge(CookiesSyncer(applicationContext))
                    // The client is installed before the load, so the first request already passes
                    // through it with the list, the hybrid actions and both callbacks.
                    val urlProvider = ResourceWebViewClient(
                        this,
                        getActionManager(),
                        onTitleChanged = this::onTitleChanged,
                        list,
                        contentVerifyFailedCallback = this::onH5ContentVerifyFailed
                    )
                    // When logging is enabled, a missing web view fails fast with
                    // DevelopException; otherwise the null-safe call below just skips installing
                    // the client.
                    if (Logger.enable && fragment.getWebView() == null) {
                        throw DevelopException("fragment.webView can not be null")
                    }
                    fragment.getWebView()?.webViewClient = urlProvider

                    LogReporter.logEvent("login_event_load_url")
                    // The email-binding page hides the loading animation at once and records no
                    // URL start time here, so onPageLoadComplete reports no URL duration for it;
                    // the other modes keep the animation until the page reports completion.
                    if (currentFromType == FROM_TYPE_BIND_EMAIL) {
                        val loadingView = findViewById<DynamicHostLottieView>(R.id.image_loading)
                        ViewVisibilityUtils.hide(loadingView)
                        jsBridge.load(fragment, getWebUrl())
                    } else {
                        startUrlLoadingTime = System.currentTimeMillis()
                        jsBridge.load(fragment, getWebUrl())
                    }
                }
            }
        }
    }

    /**
     * Loads the same URL as getMD5List, but through OfflinePackageWebViewClient and without
     * fetching the list first.
     */
    internal fun renderOfflinePkg() {
        // LOAD_CACHE_ELSE_NETWORK uses cached resources even when they have expired and goes to
        // the network only when nothing is cached.
        fragment.getWebView()?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        fragment.getEmptyView()?.let {
            ViewVisibilityUtils.hide(it)
        }

        val jsBridge = JsBridge(CookiesSyncer(applicationContext))
        val urlProvider = OfflinePackageWebViewClient(
            this,
            onTitleChanged = this::onTitleChanged,
            getActionManager(),
            contentVerifyFailedCallback = this::onH5ContentVerifyFailed,
            loginStat
        )
        if (Logger.enable && fragment.getWebView() == null) {
            throw DevelopException("fragment.webView can not be null")
        }
        fragment.getWebView()?.webViewClient = urlProvider
        // prepare() runs before the load so the timing covers the whole offline page load.
        loginStat.prepare()
        startUrlLoadingTime = System.currentTimeMillis()
        jsBridge.load(fragment, getWebUrl())
    }

    /**
     * Picks the path by entry mode and then adds the query. Example: FROM_TYPE_SWITCH_ACCOUNT with
     * loginType 11 gives the register path, and the same mode with loginType 2 gives the login
     * path; FROM_TYPE_BIND_EMAIL gives the bind-email path whatever loginType is.
     */
    private fun getWebUrl(): String {
        // -1 means the extra is absent and selects the short query with only logId and wapFrom.
        val loginType = intent.getIntExtra(ACCOUNT_SWITCH_LOGIN_TYPE, -1)
        val extraUrl = when {
            currentFromType == FROM_TYPE_BIND_EMAIL -> {
                "/wap/hylogin/bindemail"
            }

            currentFromType == FROM_TYPE_SWITCH_ACCOUNT && (loginType == 10 || loginType == 11) -> {
                "/wap/hylogin/register"
            }

            else -> {
                "/wap/hylogin/login"
            }
        }

        val wrapInstallFrom = getWrapInstallFrom()
        val accountSwitchLoginCredential = intent.getStringExtra(ACCOUNT_SWITCH_LOGIN_CREDENTIAL) ?: ""
        val accountSwitchLoginPhone = intent.getStringExtra(ACCOUNT_SWITCH_LOGIN_PHONE) ?: ""
        val accountSwitchLoginAreaCode = intent.getStringExtra(ACCOUNT_SWITCH_LOGIN_AREA_CODE) ?: ""

        // Credential, phone and area code are URL-encoded, e.g. "a b&c" becomes "a+b%26c", using the
        // platform default charset of the one-argument URLEncoder.encode. Missing extras become
        // empty values.
        return if (loginType != -1) {
            // When a login type is present, all six parameters are sent, also on the login and
            // bind-email paths and not only on the register path.
            BanCodeFormatter.getWapDomain() + UrlUtils.appendParams(
                extraUrl,
                "logId=${LogReporter.getLogId()}" +
                        "&wapFrom=${wrapInstallFrom}" +
                        "&loginType=${loginType}" +
                        "&loginCredential=${URLEncoder.encode(accountSwitchLoginCredential)}" +
                        "&phoneNumber=${URLEncoder.encode(accountSwitchLoginPhone)}" +
                        "&areaCode=${URLEncoder.encode(accountSwitchLoginAreaCode)}"
            )
        } else {
            BanCodeFormatter.getWapDomain() + UrlUtils.appendParams(
                extraUrl,
                "logId=${LogReporter.getLogId()}&wapFrom=$wrapInstallFrom"
            )
        }
    }

    /**
     * Called by either web view client when page content fails verification: timing stops, loading
     * is aborted and the user is asked to update. Retry reloads the current page rather than
     * fetching the list again through getMD5List.
     */
    internal fun onH5ContentVerifyFailed() {
        StatisticsLogger.logEvent("account_activity_login_verify_failed")
        loginStat.stop()
        fragment.getWebView()?.stopLoading()

        fragment.getEmptyView()?.setLoadError(R.string.pls_update_to_new_version)
        fragment.getEmptyView()?.setRefreshVisibility(View.VISIBLE)
        fragment.getEmptyView()?.setRefreshListener {
            fragment.getWebView()?.reload()
        }
        fragment.getEmptyView()?.let {
            ViewVisibilityUtils.show(it)
        }

        val loadingView = findViewById<DynamicHostLottieView>(R.id.image_loading)
        ViewVisibilityUtils.hide(loadingView)
    }

    private fun initFragment() {
        val argument = Bundle()

        // Fragment.setArguments throws IllegalStateException once the fragment's state has been
        // saved; the error is only logged and the fragment is still added.
        try {
            fragment.arguments = argument
        } catch (e: Exception) {
            e(e)
        }
        FragmentUtils.addFragment(
            this,
            fragment,
            R.id.fl_fragment_container,
            "BaseWebViewFragment"
        )
    }

    private fun initTitle() {
        // mTitleBar is replaced here, and every title helper below relies on it, so it must be set
        // before setTransparentTitle, setCommonTitle or onTitleChanged run.
        mTitleBar = TitleBar2(this).apply {
            setClickListener(object : ICommonTitleBarClickListener {
                override fun onRightButtonClicked(v: View?) {
                }

                override fun onBackButtonClicked() {
                    onBackPressed()
                }
            })
        }

        // set titlebar
        setTransparentTitle()
        // The back button shows for switch account (together with the current user's name and
        // avatar), resource web view and chain-info entries. It is hidden for plain login, email
        // binding and any unknown mode.
        if (currentFromType == FROM_TYPE_SWITCH_ACCOUNT) {
            mTitleBar.setBackVisible(true)
            findViewById<TextView>(R.id.tvUserNickName).text = AccountSession.displayName
            ImageLoader.getInstance().displayImage(
                AccountSession.getAvatarUrl(),
                R.drawable.default_user_head_icon,
                findViewById<RoundedImageView>(R.id.imgHeader)
            )
        } else if (currentFromType != FROM_TYPE_RESOURCE_WEBVIEW &&
            currentFromType != FROM_TYPE_CHAIN_INFO
        ) {
            mTitleBar.setBackVisible(false)
        } else {
            mTitleBar.setBackVisible(true)
        }
    }

    // 切换头部的页面背景为透明
    private fun setTransparentTitle() {
        // In the transparent style the fragment container is pinned to the top of the back button
        // region, so the web page draws under the title bar, and the title area gets
        // status-bar-height top padding.
        ActivityUtils.setTransparentStatusBar(this)
        mTitleBar.rootView?.setBackgroundColor(resources.getColor(R.color.commom_transparent))
        (mTitleBar.rightButton as? Button)?.setTextColor(resources.getColor(R.color.common_white))
        mTitleBar.backIcon?.setColorFilter(Color.WHITE)
        findViewById<View>(R.id.login_container_title).setBackgroundColor(
            resources.getColor(R.color.commom_transparent)
        )
        findViewById<View>(R.id.login_container_title).setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0)
        setUpImgHeadAndNickNameUI()
        val buttomlayoutParams = findViewById<FrameLayout>(R.id.fl_fragment_container).layoutParams
        if (buttomlayoutParams is ConstraintLayout.LayoutParams) {
            // -1 is ConstraintLayout's UNSET; clearing topToBottom keeps the container from also
            // being placed below the title, and reassigning layoutParams applies the change.
            buttomlayoutParams.topToTop = R.id.region_title_back_button
            buttomlayoutParams.topToBottom = -1
            findViewById<FrameLayout>(R.id.fl_fragment_container).layoutParams = buttomlayoutParams
        }
    }

    // 切换头部的页面背景为白色
    private fun setCommonTitle() {
        // The white style uses the opposite constraint: the container starts below
        // login_container_title, so the page and the title do not overlap.
        ActivityUtils.setLightStatusBar(this)
        mTitleBar.rootView?.setBackgroundColor(resources.getColor(R.color.common_white))
        (mTitleBar.rightButton as? Button)?.setTextColor(resources.getColor(R.color.blue))
        // Clearing the filter restores the back icon's own colors after the white tint from
        // setTransparentTitle.
        mTitleBar.backIcon?.colorFilter = null
        findViewById<View>(R.id.login_container_title).setBackgroundColor(
            resources.getColor(R.color.common_white)
        )
        findViewById<View>(R.id.login_container_title).setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0)
        setUpImgHeadAndNickNameUI()
        val buttomlayoutParams = findViewById<FrameLayout>(R.id.fl_fragment_container).layoutParams
        if (buttomlayoutParams is ConstraintLayout.LayoutParams) {
            buttomlayoutParams.topToTop = -1
            buttomlayoutParams.topToBottom = R.id.login_container_title
            findViewById<FrameLayout>(R.id.fl_fragment_container).layoutParams = buttomlayoutParams
        }
    }

    /**
     * Called by both title styles, so the avatar and nickname follow every restyle; outside
     * switch-account mode both are hidden and no layout is touched.
     */
    private fun setUpImgHeadAndNickNameUI() {
        if (currentFromType != FROM_TYPE_SWITCH_ACCOUNT) {
            ViewVisibilityUtils.hide(findViewById(R.id.imgHeader))
            ViewVisibilityUtils.hide(findViewById(R.id.tvUserNickName))
            return
        }

        val rightbutton = mTitleBar.rightButton

        // measuredWidth reads 0 until the right button has been measured, so the right margin
        // depends on when this runs.
        val rightWidth = rightbutton.measuredWidth
        val paddingTop = DisplayUtils.getStatusBarHeight(this)

        // Avatar and nickname are centred in the title area by constraining their top and bottom
        // to it, pushed below the status bar by its height, and kept clear of the right button by
        // its width.
        val titleImglayoutParams = findViewById<RoundedImageView>(R.id.imgHeader).layoutParams
        if (titleImglayoutParams is ConstraintLayout.LayoutParams) {
            titleImglayoutParams.topToTop = R.id.login_container_title

            titleImglayoutParams.topMargin = paddingTop
            titleImglayoutParams.rightMargin = rightWidth

            titleImglayoutParams.bottomToBottom = R.id.login_container_title

            findViewById<RoundedImageView>(R.id.imgHeader).layoutParams = titleImglayoutParams
        }

        val titleNamelayoutParams = findViewById<TextView>(R.id.tvUserNickName).layoutParams
        if (titleNamelayoutParams is ConstraintLayout.LayoutParams) {
            titleNamelayoutParams.topToTop = R.id.login_container_title

            titleNamelayoutParams.topMargin = paddingTop
            titleNamelayoutParams.rightMargin = rightWidth

            titleNamelayoutParams.bottomToBottom = R.id.login_container_title

            findViewById<TextView>(R.id.tvUserNickName).layoutParams = titleNamelayoutParams
        }

        ViewVisibilityUtils.show(findViewById(R.id.imgHeader))
        ViewVisibilityUtils.show(findViewById(R.id.tvUserNickName))
    }

    private fun goFeedbackPage() {
        // Passes currentPageName, the last name reported through the "webview" action, along with
        // the help center URL.
        DriveContext.startActivityCommonWebView(
            this,
            "${BanCodeFormatter.getHelpCenterDomain()}/wap/hyhelpcenter",
            null,
            currentPageName,
            true,
            true
        )
        StatisticsLogger.logClick("login_and_sign_page_feedback_entrance_action")
    }

    private fun getActionManager(): IActionManager {
        // A new manager is built on each call. Email binding and any unknown mode are the only
        // entries that are not login-logic targets.
        return ActionManagerBuilder()
            .addAction(
                "user",
                UserAction(
                    this,
                    this::onLogin,
                    this::onBindEmailResult,
                    isLoginLogicTarget = currentFromType == FROM_TYPE_LOGIN ||
                            currentFromType == FROM_TYPE_SWITCH_ACCOUNT ||
                            currentFromType == FROM_TYPE_RESOURCE_WEBVIEW ||
                            currentFromType == FROM_TYPE_CHAIN_INFO
                )
            )
            .addAction("webview", WebViewAction(this::setCurrentPageName))
            .addAction("config", ConfigAction(this::onPageLoadComplete))
    }

    internal fun setCurrentPageName(pageName: String?) {
        // A null name keeps the previous currentPageName but still falls to the else branch below
        // and applies the white title.
        pageName?.let { currentPageName = pageName }

        when (pageName) {
            PAGE_LOGIN,
            PAGE_REGISTER,
            PAGE_HOME,
            -> {
                setTransparentTitle()
            }

            else -> {
                setCommonTitle()
            }
        }
    }

    internal fun onBindEmailResult(success: Boolean) {
        // The success flag is not checked: in email-binding mode any result closes the screen, and
        // in other modes nothing happens.
        if (currentFromType == FROM_TYPE_BIND_EMAIL) {
            finish()
        }
    }

    internal fun onPageLoadComplete(hybridUrlParam: HybridUrlParam?) {
        // Invoked through the "config" action when the page reports it has loaded.
        val loadingView = findViewById<DynamicHostLottieView>(R.id.image_loading)
        ViewVisibilityUtils.hide(loadingView)

        PerformanceMonitor.onLoginPageLoaded()
        if (startActivityTime > 0) {
            // Example: a start at 1000 ms and completion at 3500 ms gives 2500, which is logged
            // and also sent to the client monitor; 9500 would only be logged, because monitor
            // reports are limited to 1..8000 ms.
            val onLoadingInOneActLive = System.currentTimeMillis() - startActivityTime
            StatisticsLogger.logEventWithValue(
                "login_activity_loading_duration",
                onLoadingInOneActLive.toString()
            )
            if (onLoadingInOneActLive in 1..8000) {
                ClientMonitorReporter("monitor_login_activity_loading_duration_v2")
                    .report(context, onLoadingInOneActLive)
            }
        }
        if (startUrlLoadingTime > 0) {
            val urlLoadingDuration = System.currentTimeMillis() - startUrlLoadingTime
            StatisticsLogger.logEventWithValue("login_url_loading_duration", urlLoadingDuration.toString())
            if (urlLoadingDuration in 1..8000) {
                ClientMonitorReporter("monitor_login_url_loading_duration_v2").report(context, urlLoadingDuration)
            }
        }
        // Both marks are reset so that a later completion report sends no durations again.
        startActivityTime = -1L
        startUrlLoadingTime = -1L

        LogReporter.logEvent("login_event_page_show_success")
        if (currentFromType == FROM_TYPE_LOGIN) {
            StatisticsLogger.logEvent("account_activity_h5_load_success")
        }

        hybridUrlParam?.let {
            // mParams is parsed as JSON into LoginStat.ExtraParams; runCatching swallows malformed
            // or missing JSON, and only firstTime true triggers the first-load check.
            runCatching {
                val extraParams = Gson().fromJson<LoginStat.ExtraParams>(
                    it.mParams,
                    object : TypeToken<LoginStat.ExtraParams>() {}.type
                )
                if (extraParams.firstTime) {
                    loginStat.checkPageLoadCompleteDuration()
                }
            }
        }
    }

    /**
     * Only a successful login closes the screen. Switch-account and email-binding entries never
     * close from here.
     */
    internal fun onLogin(loginSuccess: Boolean) {
        if ((currentFromType == FROM_TYPE_LOGIN ||
            currentFromType == FROM_TYPE_RESOURCE_WEBVIEW ||
            currentFromType == FROM_TYPE_CHAIN_INFO) && loginSuccess
        ) {
            StatisticsLogger.logEvent("account_activity_login_success")
            EventTracker("af_login").report()
            // RESULT_OK tells the caller that a login happened; leaving by back keeps the default
            // canceled result.
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun onTitleChanged(url: String, title: String) {
        // The title text is cleared on every change; only back button visibility is decided here.
        mTitleBar.setTitle("")

        when (currentFromType) {
            FROM_TYPE_LOGIN -> {
                // In login mode, an http or https page outside the login page always shows back.
                // The login page itself, or any non-http URL, shows back only when the web history
                // can go back.
                if (url.startsWith("http") && !url.startsWith(firstPageUrl1)) {
                    mTitleBar.setBackVisible(true)
                    return
                }
                mTitleBar.setBackVisible(fragment.getWebView()?.canGoBack() ?: false)
            }

            else -> mTitleBar.setBackVisible(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The same request code reaches both this method and onRequestPermissionsResult; either
        // way the stored flag is set, whether or not permission was granted.
        if (requestCode == REQUEST_CODE_NOTIFICATION) {
            // 设置通知权限弹窗 输入状态
            setHasRequestNotificationPermission()
        } else {
            // Other results go to the account manager first and then to the update flow.
            AccountManager2.getInstance().onActivityResult(requestCode, resultCode, data)

            // google play更新流程的处理
            googlePlayUpdater.updateProgress(requestCode, resultCode)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The flag is stored regardless of grantResults, so a denial is not asked again from this
        // screen.
        if (requestCode == REQUEST_CODE_NOTIFICATION) {
            setHasRequestNotificationPermission()
        }
    }

    override fun onBackPressed() {
        // goBack returning true means the web view used the press for its own history; only
        // otherwise is a cancel logged and the activity closed by default handling.
        fragment.goBack().let {
            if (it) {
                return
            }
        }

        LogReporter.logEvent("login_event_cancel")
        super.onBackPressed()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    override fun onDestroy() {
        // Undoes the flag set in onResume.
        VipContext.hotOpenAdIgnoreNextOne(false)
        // Leaving without a real or a guest session logs an exit event and sends statistics of
        // type NEW.
        if (!AccountSession.isLogin() && !AccountSession.isGuestLogin()) {
            StatisticsLogger.logEvent("on_not_login_quit")
            StatsManager.getInstance().setType(StatisticsType.NEW).send()
        }
        super.onDestroy()
    }
}
