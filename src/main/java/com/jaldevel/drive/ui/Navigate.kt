/*
 * Runs the launch screen: it waits for ad SDK setup, shows a splash image, passes the user through
 * the privacy step, and then sends them to login or to the main screen. onCreate preloads ads once
 * the SDK reports ready, and onPostResume waits 100 ms before starting the routing chain.
 * Logged-in users go through enterMainActivity, which may show an operations dialog or a
 * cold-start ad with a countdown before skipAdFunction opens the main screen. The flags
 * isShowingAd and isInvokeSkipAdFunction are shared by the ad callbacks, the timeout and the
 * countdown, so these paths do not start the main screen more than once.
 */
package com.jaldevel.drive.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.AppStartup
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.PrivacyGuard
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.ads.AdManager
import com.jaldevel.drive.ads.insert.ColdAdConfig
import com.jaldevel.drive.base.BaseInitializer
import com.jaldevel.drive.base.BaseTracker
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.base.utils.VersionUtils
import com.jaldevel.drive.business.widget.common.HtmlImageGetter
import com.jaldevel.drive.cloudfile.CloudFileService
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.factory.ViewModelFactories
import com.jaldevel.drive.kernel.android.util.ClockUtils
import com.jaldevel.drive.kernel.android.util.HandlerUtils
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.config.ConfigFlags
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.util.TimeUtils
import com.jaldevel.drive.login.ui.activity.AccountWebViewActivity
import com.jaldevel.drive.login.ui.activity.ResourceWebViewActivity
import com.jaldevel.drive.login.ui.viewmodel.LoginViewModel
import com.jaldevel.drive.main.MainLauncher
import com.jaldevel.drive.monitor.ColdStartMonitor
import com.jaldevel.drive.monitor.StartupMonitor
import com.jaldevel.drive.shareresource.prefetch.PreFetchManager
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields
import com.jaldevel.drive.statistics.EventTracker
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.statistics.activation.ActivationStatistics
import com.jaldevel.drive.util.SessionConfig
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.ui.VipWebActivity
import com.jaldevel.drive.wap.WapRouter
import com.jaldevel.drive.wap.launch.WapControlService
import com.torsavio.united.core.os.livedata.observeWith
import com.torsavio.united.core.os.livedata.safeRemoveObserver
import com.torsavio.united.widget.ViewVisibilityUtils

/**
 * app入口
 */
class Navigate : BaseActivity() {

    /**
     * Makes the delayed startup work in onPostResume run only once for each instance, even though
     * onPostResume fires on every resume.
     */
    private var isOnResumeInitInvoke = false
    /**
     * Set by skipAdFunction. The countdown, the ad dismiss callback and the ad click handler check
     * it so they do not call skipAdFunction again once the main screen has been started.
     */
    private var isInvokeSkipAdFunction = false // 是否显示完广告
    /**
     * Set when insertManager.show reports success, or by the timeout. After that, reallyShow
     * returns at once, so the ad cannot be shown twice.
     */
    private var isShowingAd = false // 是否正在展示广告
    /**
     * Read once when the activity object is built and defaults to 0. intoAppView uses the value 0
     * as one condition for the fresh-install path.
     */
    private val launchAppTimes = ConfigStore2.getInstance().getInt("launch_app_times", 0)

    /**
     * Resolved on first use and may be null. Every caller uses a safe call, so a missing service
     * just falls through to the normal main-screen launch.
     */
    private val mWapControlManager: WapControlService? by lazy {
        getService1("wap_control_service") as WapControlService?
    }

    /**
     * Kept in a lazy field so that onCreate, onCreateInit and onDestroy all add and remove the
     * same observer instance. A false value is ignored.
     */
    private val adSdkInitMethodCompleteObserver: Observer<Boolean> by lazy {
        Observer<Boolean> { isInited ->
            if (isInited) {
                onCreateInit()
            }
        }
    }

    private var countDownTimer: CountDownTimer? = null

    /**
     * Every lifecycle override here catches Throwable and passes it to GaeaExceptionCatcher, so a
     * startup failure is reported instead of crashing the launcher screen.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        try {
            ColdStartMonitor.onCreateStart()
            super.onCreate(savedInstanceState)

            setNavigate(true)

            BaseInitializer.init()

            // Starts the shared-resource prefetch early, but only for a logged-in user whose
            // session state is not ready yet.
            if (!SessionConfig.sessionState.isReady() && AccountManager.session.isLoggedIn()) {
                // prefetch share resource data
                PreFetchManager.getInstance().start(null)
            }

            // observeForever is not tied to the lifecycle. It stays registered until onCreateInit
            // or onDestroy removes it, and it only does work once the state turns true.
            if (AdManager.instance.sdkInitState.value == true) {
                // If the SDK is already initialised, the ad preparation runs synchronously.
                // Otherwise it waits for the LiveData to turn true.
                onCreateInit()
            } else {
                AdManager.instance.sdkInitState.observeForever(adSdkInitMethodCompleteObserver)
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Removes the forever-observer first, so later true emissions do not repeat the preload.
     */
    private fun onCreateInit() {
        AdManager.instance.sdkInitState.safeRemoveObserver(adSdkInitMethodCompleteObserver)
        if (AdManager.instance.preloadState.value == true) {
            // The splash manager is allowed only when preloading has already finished at this
            // moment. It is not re-checked later.
            AdManager.instance.splashManager.isAllowed = true
        }

        if (!VipManager.isVip() && AccountManager.session.isLoggedIn()) {
            // Interstitial preloading is skipped for VIP users and for users who are not logged
            // in.
            AdManager.instance.insertManager.preload(this)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
            if (isOnResumeInitInvoke) return
            isOnResumeInitInvoke = true

            ColdStartMonitor.onResumeStart()

            // The 100 ms delay lets the first frame of the launcher layout draw before the
            // first-frame mark and the routing work run.
            HandlerUtils.getMainHandler().postDelayed({
                ColdStartMonitor.onFirstFrame()
                afterInflaterInit()
                AppStartup.onStartupFinished()
            }, 100)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    /**
     * Called once from the delayed post in onPostResume. All the routing runs inside the privacy
     * callback, so nothing leaves this screen until PrivacyGuard allows it.
     */
    private fun afterInflaterInit() {
        DebugLog.d(TAG, "navigate first frame layout finish")
        // The getter may itself route and finish the activity, which is why the method simply
        // returns here.
        if (!isCurrentTaskRoot) {
            return // already finished in background
        }

        // 隐私过后的逻辑
        PrivacyGuard.runAfterPrivacy(this) {
            if (VersionUtils.isFreshInstall()) {
                BaseApplication.sLaunchCount = 0 // 0代表新安装
            } else if (VersionUtils.isUpgraded()) {
                BaseApplication.sLaunchCount = 1 // 1代表升级安装
            } else {
                BaseApplication.sLaunchCount = 2 // 2代表普通启动
            }

            // If the app view is not ready, the screen closes without routing or reporting
            // activation.
            if (!ConfigFlags.isAppViewReady) {
                finish()
                return@runAfterPrivacy
            }

            readyToAppView()
        }
    }

    /**
     * If the agree button was already recorded, it routes straight away. Otherwise it shows the
     * agreement through LoginViewModel, where accepting routes on and declining closes this
     * screen.
     */
    private fun showAgreementDialog() {
        if (ConfigStore2.getInstance().getBoolean("privacy_dialog_agree_btn_clicked", false)) {
            readyToAppView()
            return
        }

        val application = application
        // check throws IllegalStateException if the application is not a BaseApplication, because
        // the view-model factory is built from it.
        check(application is BaseApplication) {
            "curApplication($application) is not BaseApplication"
        }

        val loginViewModel = ViewModelProvider(
            this@Navigate,
            ViewModelFactories.viewModelFactoryProvider.create(application)
        ).get(LoginViewModel::class.java)

        loginViewModel.showAgreement(
            this@Navigate,
            {
                readyToAppView()
            },
            {
                finish()
            }
        )
    }

    /**
     * Routing is started before the activation and launch reports are sent.
     */
    private fun readyToAppView() {
        intoAppView()
        ActivationStatistics.reportActivation(applicationContext)
        ActivationStatistics.reportLaunch(applicationContext)
    }

    /**
     * @return true表示首次进入当前任务(task)
     */
    private val isCurrentTaskRoot: Boolean
        get() {
            // This getter has side effects. If the activity is not the task root and was started
            // by a MAIN/LAUNCHER intent, it routes any deep link, finishes and returns false.
            // Every other case returns true.
            if (isTaskRoot) {
                return true
            }

            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN == action
                ) {
                    checkRouter()
                    finish()
                    return false
                }
            }
            return true
        }

    /**
     * Looks for a link in this order: the "jumplink" extra, then the "url" extra, then the
     * intent's data URI. Only a non-empty result is passed to WapRouter.
     */
    private fun checkRouter() {
        val bundle = intent.extras
        var jumpLink = bundle?.getString("jumplink") ?: ""
        if (TextUtils.isEmpty(jumpLink)) {
            jumpLink = bundle?.getString("url") ?: ""
        }

        if (TextUtils.isEmpty(jumpLink)) {
            jumpLink = (intent.data ?: Uri.parse("")).toString()
        }
        if (!TextUtils.isEmpty(jumpLink)) {
            WapRouter().route(Uri.parse(jumpLink), this)
        }
    }

    /**
     * Not logged in: the ResourceWebViewActivity path is taken only on a launch with a stored
     * count of 0, within one hour of the first launch, and with a non-blank ad-set string. Every
     * other case opens the account page for a result. Logged in: the main-screen ad is allowed and
     * enterMainActivity runs.
     */
    private fun intoAppView() {
        if (!AccountManager.session.isLoggedIn()) {
            try {
                // first_launch_time is stored in seconds, so it is multiplied by 1000. Example: if
                // it was stored 1800 s ago, the difference is 1,800,000 ms, which is below
                // 3,600,000 ms, so the branch is taken.
                if (launchAppTimes == 0 && System.currentTimeMillis() - ConfigStore2.getInstance()
                        .getLong("first_launch_time") * 1000 < DateUtils.HOUR_IN_MILLIS
                ) {
                    val appsFlyerSet = ConfigStore2.getInstance().getString("apps_flayer_ad_set")
                    if (appsFlyerSet.isBlank()) {
                        intoAccountWebViewActivity()
                    } else {
                        val webIntent = Intent(this, ResourceWebViewActivity::class.java)
                        startActivity(webIntent)
                        // Only this branch finishes the screen. The account page is started for a
                        // result, so this screen stays alive to receive REQUEST_LOGIN in
                        // onActivityResult.
                        finish()
                    }
                } else {
                    intoAccountWebViewActivity()
                }
            } catch (ex: Exception) {
                // A failure while reading the config or starting the activity is only logged, and
                // the page-view event below is still sent.
                DebugLog.e(TAG, ex.message, ex)
            }

            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("navigate_view_pv_before_login")
        } else {
            AdManager.instance.mainManager.isAllowed = true

            val isFromLoginActivity = intent.getBooleanExtra(PARAM_IS_FROM_LOGOUT, false)
            enterMainActivity(isFromLoginActivity)

            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("navigate_view_pv_after_login_v2")
        }
    }

    /**
     * The 0 argument and the "delete_account" flag from the launch intent are passed through to
     * AccountWebViewActivity.newIntent unchanged.
     */
    private fun intoAccountWebViewActivity() {
        val accountWebIntent = AccountWebViewActivity.newIntent(
            this@Navigate,
            0,
            intent.getBooleanExtra("delete_account", false)
        )
        startActivityForResult(accountWebIntent, REQUEST_LOGIN)
    }

    /**
     * Sends message 5017 through PerformanceTracker, with isHide stored under
     * "message_extra_data". It is called with true when the operations dialog opens and with false
     * after skipAdFunction.
     */
    private fun eventAudioCircle(isHide: Boolean) {
        val message = Bundle()
        message.putBoolean("message_extra_data", isHide)

        PerformanceTracker.sendMessage(
            5017,
            0, 0, message
        )
    }

    /**
     * Marks the activity's own intent with "from" = 2 before routing. startMainActivity copies
     * this intent's extras, so MainActivity receives that marker too.
     */
    private fun realEnterMainActivity() {
        // 检查页面路由
        val intent = intent
        intent.putExtra("from", 2)

        // If the wap control service claims the intent, it launches the target instead of the main
        // screen. The launch-from-icon statistics are then not logged.
        if (mWapControlManager?.shouldHandle(intent) == true) {
            mWapControlManager?.launch(this, intent)
        } else {
            StatisticsLogger.logLaunchEvent("launch_from_click_icon")

            BaseTracker.trackEvent("launch_from_click_icon")

            StatisticsLogger.logLaunchEvent("launch_app_from_launcher")
            (getService1("cloud_file_service") as CloudFileService?)?.prepareForLaunch()

            startMainActivity()
        }
        // Switches off the transition animation before finishing, so the switch from the splash
        // screen has no animation.
        overridePendingTransition(0, 0)
        finish()

        // The native ad load is started after finish, using this activity as the context.
        if (AdManager.instance.nativeAdManager.isAvailable()) {
            AdManager.instance.nativeAdManager.loadAd(this)
        }

        val key = "first_launcher_time_login"
        val lastCaptureTime = AppConfig.getInstance().getLong(key, 0L)
        // The first call stores the current time, and the stored value is never updated here.
        // After that, every launch that comes two days or more after the stored time sends the
        // two-day-alive event.
        if (lastCaptureTime == 0L) {
            AppConfig.getInstance().putLong(key, ClockUtils.getTime())
        } else if (TimeUtils.isTwoDaysPassed(lastCaptureTime)) {
            EventTracker("user_feature_the_2day_alive").track()
        }
    }

    /**
     * Start [MainActivity]
     */
    private fun startMainActivity() {
        // All extras of the launch intent are copied, so deep-link data reaches MainActivity.
        val intent = Intent(applicationContext, MainActivity::class.java)
        val inn = getIntent()
        inn?.extras?.let {
            intent.putExtras(it)
        }

        startActivity(intent)
        StartupMonitor.start()
    }

    override fun onDestroy() {
        try {
            // Cancelling the timer stops its onFinish from calling skipAdFunction after the
            // activity is destroyed. Removing the forever-observer drops the LiveData's reference
            // to this activity.
            cancelCountDown()
            AdManager.instance.sdkInitState.safeRemoveObserver(adSdkInitMethodCompleteObserver)
            DebugLog.commitByFileSize()
            super.onDestroy()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            DebugLog.d(TAG, "onActivityResult:$requestCode,$resultCode")

            // The VIP guide result continues to the main screen whatever the result code. For any
            // other request, only RESULT_OK continues, and every other result closes the launcher.
            if (requestCode == REQUEST_CODE_CLICK_VIP_GUIDE) {
                skipAdFunction()
            } else if (Activity.RESULT_OK == resultCode) {
                enterMainActivity(true)
            } else {
                finish()
            }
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

    /**
     * Every finish path, including the internal ones, is recorded by ColdStartMonitor after the
     * base finish.
     */
    override fun finish() {
        super.finish()
        ColdStartMonitor.onFinish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_navigate_launcher
    }

    override fun initView() {
        // The splash picture comes from SplashImageSource and is loaded into the boot image view.
        val splashUrl = SplashImageSource.url()
        GlideImageLoader.instance().displayImage(
            splashUrl, findViewById<ImageView>(R.id.iv_boot_picture)
        )
    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed as unhandled without calling super, so the base class never
        // sees the back key-down on this screen.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The only path to realEnterMainActivity. The flag is set first, so callbacks that fire during
     * or after the launch see that skipping has already happened.
     */
    private fun skipAdFunction() {
        isInvokeSkipAdFunction = true
        realEnterMainActivity()
        eventAudioCircle(false)
    }

    /**
     * 进入主界面
     */
    private fun enterMainActivity(isFromLogin: Boolean) {
        // Routing is abandoned if the activity is already closing, because starting activities or
        // dialogs from it then has no use.
        if (isFinishing || isDestroying || isDestroyed) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                "cold_ad_monitor_not_except_show",
                "isDestroyed"
            )
            return
        }

        // If MainLauncher handles the route, the ad and dialog steps are skipped and the main
        // screen opens at once.
        if (MainLauncher().route(this, isFromLogin, mWapControlManager)) {
            skipAdFunction()
            return
        }

        // track
        if (NetworkUtils.isConnectedToAnyNetwork(applicationContext)) {
            EventTracker("user_feature_app_cold_open").track()
        } else {
            EventTracker("user_feature_app_cold_open", "no connect network").track()
        }

        // The only call here passes false, so only adLevel 2 or higher opens the operations
        // dialog. Its skip callback then continues to the main screen.
        if (showOpBusiness(false)) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                "cold_ad_monitor_not_except_show", "showOpBusiness"
            )
            return
        }

        // A cold ad is shown only when the interstitial manager reports ready. Otherwise the app
        // goes straight to the main screen.
        if (!AdManager.instance.insertManager.isReady()) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                "cold_ad_monitor_not_except_show", "adSWitch=false"
            )
            skipAdFunction()
        } else {
            showColdAd()
        }
    }

    /**
     * With isShowLowLevel set, adLevel 1 is accepted as well. For example, adLevel 1 shows the
     * dialog only when isShowLowLevel is true, while adLevel 2 shows it in both cases. A null
     * opBusiness or a null adLevel returns false.
     */
    private fun showOpBusiness(isShowLowLevel: Boolean): Boolean {
        val openAppActivity = OpBusinessDialog.opBusiness
        if (openAppActivity != null) {
            val adLevel = openAppActivity.adLevel
            if (adLevel != null) {
                val acceptable = if (isShowLowLevel) {
                    adLevel >= 1
                } else {
                    adLevel > 1
                }
                if (acceptable) {
                    val opBusinessDialog = OpBusinessDialog(this, openAppActivity)
                    opBusinessDialog.setOnSkip {
                        skipAdFunction()
                    }
                    eventAudioCircle(true)
                    opBusinessDialog.show(this)
                    JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                        "cold_ad_monitor_not_except_show",
                        "configAdLevel=" + openAppActivity.adLevel
                    )
                    return true
                }
            }
        }
        return false
    }

    /**
     * 展示冷启动广告
     */
    private fun showColdAd() {
        // Both flags are reset so that this ad attempt starts from a clean state before the
        // observer and the timeout race.
        isShowingAd = false
        isInvokeSkipAdFunction = false

        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
            "cold_ad_monitor_except_show",
            NetworkUtils.isConnectedToAnyNetwork(applicationContext).toString()
        )
        // Tied to this activity's lifecycle. Each true result tries to show the ad, and reallyShow
        // ignores calls after the first success.
        AdManager.instance.insertManager.getColdAdResult().observeWith(this) {
            if (it == true) {
                reallyShow()
            }
        }

        // Timeout fallback: it makes one last attempt to show. If that fails, it marks isShowingAd
        // so that a later ready result cannot show the ad, then continues to the main screen.
        HandlerUtils.getMainHandler().postDelayed(
            {
                reallyShow()
                if (isShowingAd) return@postDelayed
                // 超时
                isShowingAd = true
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("cold_ad_monitor_show_failed")
                skipAdFunction()
            }, ColdAdConfig.getColdAdTimeout()
        )
    }

    /**
     * Shows the VIP guide with the skip countdown. Tapping the guide cancels the countdown and
     * opens the VIP page for REQUEST_CODE_CLICK_VIP_GUIDE, whose result always continues to the
     * main screen.
     */
    private fun showVipGuide() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        ViewVisibilityUtils.show(findViewById<TextView>(R.id.tv_skip))
        ViewVisibilityUtils.show(findViewById<ConstraintLayout>(R.id.layout_vip_guide))

        findViewById<ConstraintLayout>(R.id.layout_vip_guide).setOnClickListener {
            cancelCountDown()
            startActivityForResult(VipWebActivity.newIntent(this, 27), REQUEST_CODE_CLICK_VIP_GUIDE)
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("cold_ad_monitor_vip_guide_click")
        }

        findViewById<TextView>(R.id.tv_line_number)
            .text = Html.fromHtml(getString(R.string.cold_ad_vip_guide_line_number), null, HtmlImageGetter(this))

        startCountDown()

        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("cold_ad_monitor_vip_guide_show_success")
    }

    private fun startCountDown() {
        // A 6 s timer with 1 s ticks. The label shows whole seconds by integer division, for
        // example 5999 ms shows "5" and 1000 ms shows "1". onFinish and the skip button both
        // continue only if skipAdFunction has not run yet.
        countDownTimer = object : CountDownTimer(6000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (millisUntilFinished > 0) {
                    findViewById<TextView>(R.id.tv_skip).text = getString(R.string.cold_setting_count_down, (millisUntilFinished / 1000).toString())
                }
            }

            override fun onFinish() {
                cancelCountDown()
                if (!isInvokeSkipAdFunction) {
                    skipAdFunction()
                }
            }
        }.also { it.start() }

        findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            cancelCountDown()
            if (!isInvokeSkipAdFunction) {
                skipAdFunction()
            }
        }
    }

    /**
     * Safe to call repeatedly. Clearing the field means later calls do nothing.
     */
    private fun cancelCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * 开始展示广告
     */
    private fun reallyShow() {
        // The guard makes the observer path and the timeout path display the ad at most once.
        if (isShowingAd) {
            return
        }

        val insertAdManager = AdManager.instance.insertManager
        // show returns whether the ad was displayed. The first callback runs when the ad appears
        // and starts the skip countdown with the label set to "5" in advance. The last callback
        // runs when the ad is dismissed and continues to the main screen unless that has already
        // happened.
        isShowingAd = insertAdManager.show(
            this,
            findViewById<FrameLayout>(R.id.fm_native_ad),
            // 展示
            {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                ViewVisibilityUtils.show(findViewById<FrameLayout>(R.id.fm_native_ad))
                ViewVisibilityUtils.show(findViewById<TextView>(R.id.tv_skip))
                findViewById<TextView>(R.id.tv_skip).text = getString(
                    R.string.cold_setting_count_down, "5"
                )
                startCountDown()
            },
            onAdClickForNativeAd,
            // 结束
            {
                ColdStartMonitor.onAdDismissed()

                if (!isInvokeSkipAdFunction) {
                    skipAdFunction()
                }
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("cold_ad_monitor_show_hidden_to_main_view")
            }
        )
        if (isShowingAd) {
            ColdStartMonitor.onColdAdShown()
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("cold_ad_monitor_show_success")
        }
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    /**
     * Used for ad clicks. It stops the countdown so it cannot fire later, and continues to the
     * main screen only if that has not happened yet.
     */
    private val onAdClickForNativeAd: () -> Unit = {
        cancelCountDown()
        if (isInvokeSkipAdFunction.not()) {
            skipAdFunction()
        }
        ColdStartMonitor.onAdDismissed()
    }

    companion object {
        private const val TAG = "Navigate"
        private const val REQUEST_CODE_CLICK_VIP_GUIDE = 1020
        private const val EXTRA_IS_FROM_BT_DOWNLOAD = "EXTRA_IS_FROM_BT_DOWNLOAD"
        const val PARAM_IS_FROM_LOGOUT = "PARAM_IS_FROM_LOGOUT"
        const val REQUEST_LOGIN = 2

        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context. The extras from
         * outExtra are copied onto the launch intent.
         */
        fun launch(context: Context, outExtra: Intent? = null) {
            val launchIntent = Intent(context, Navigate::class.java)
            outExtra?.let { launchIntent.putExtras(it) }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(launchIntent)
        }

        @JvmStatic
        fun startFromBTDownloadActivity(activity: Activity, uri: Uri?) {
            activity.startActivity(
                Intent(activity, Navigate::class.java).putExtra(EXTRA_IS_FROM_BT_DOWNLOAD, true).setData(uri)
            )
        }
    }
}
