/*
 * Runs the app's launch screen: it waits for the ad setup, then decides whether the user goes to
 * the main screen, a login web page or an ad first. Once the screen is first resumed, a delayed
 * task checks whether the screen is the task root and then sets up the app. A user with a valid
 * session goes to enterMainActivity, which may show an operation dialog or a cold-open ad with a
 * skip countdown. A user without a session goes to a web page, and a successful result comes back
 * through onActivityResult. Every path ends in skipAdFunction, and the isInvokeSkipAdFunction flag
 * guards most calls so the main screen is entered only once.
 */
package com.cyviren.compass.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.config.MmkvStorage
import com.jaldevel.drive.kernel.system.MainThreadHandler
import com.jaldevel.drive.kernel.system.TimeProvider
import com.jaldevel.drive.kernel.debug.config.DebugConfig
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.recordStartup
import com.cyviren.compass.account.Account
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.insert.ColdAppOpenAdConfig
import com.cyviren.compass.base.EventTracker
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.base.initShareResourcesModule
import com.cyviren.compass.base.utils.ApkInstallUtils
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.checkAppInit
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.initialize.NavigateResumedBarrier
import com.cyviren.compass.launch.DeeplinkLauncher
import com.cyviren.compass.login.ui.activity.AccountWebViewActivity
import com.cyviren.compass.login.ui.activity.ResourceWebViewActivity
import com.cyviren.compass.login.ui.viewmodel.PrivacyAgreementViewModel
import com.cyviren.compass.main.MainEntryChecker
import com.cyviren.compass.monitor.HomeLaunchTimer
import com.cyviren.compass.monitor.StartupMonitor
import com.cyviren.compass.redpoint.BadgeManager
import com.cyviren.compass.shareresource.prefetch.HomeSlideDataManager
import com.cyviren.compass.shareresource.ui.BanAdultChoiceDialog
import com.cyviren.compass.business.widget.common.text.HtmlTagHandler
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.statistics.UserFeatureReporter
import com.cyviren.compass.statistics.reportEvent
import com.cyviren.compass.statistics.reporting.StatisticsFileUpload
import com.cyviren.compass.util.ChannelManager
import com.cyviren.compass.viewmodel.BusinessViewModelFactory
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.ui.VipWebActivity
import com.cyviren.compass.wap.launch.IntentDispatcher
import service.cloud.file.cache.CloudFileCacheService

class Navigate : BaseActivity() {
    /**
     * Set by reallyShow from the ad's return value, and by the timeout in showColdAd; once true,
     * later calls to reallyShow do nothing.
     */
    private var isShowingAd = false

    /**
     * Read once when the activity is built and defaults to 0; intoAppView treats 0 as a first
     * launch.
     */
    private val launchAppTimes =
        ConfigManager2.getInstance().getInt("launch_app_times", 0)

    /**
     * Looked up on first use and may be null, so every use goes through a safe call.
     */
    private val mWapControlManager: IntentDispatcher? by lazy {
        getService1("wap_control_service") as IntentDispatcher?
    }

    /**
     * Lazy so that onCreate, onCreateInit and onDestroy all register or remove this same instance;
     * a false value is ignored.
     */
    private val adSdkInitMethodCompleteObserver: Observer<Boolean> by lazy {
        Observer {
            if (it) {
                onCreateInit()
            }
        }
    }

    // 原生广告被点击后直接进入主页
    private val onAdClickForNativeAd: () -> Unit = {
        cancelCountDown()
        if (!isInvokeSkipAdFunction) {
            skipAdFunction()
        }
        StartupMonitor.navigateAdShow()
    }

    /**
     * Makes the one-time setup in onPostResume run only on the first resume of this instance.
     */
    private var isOnResumeInitInvoke = false

    // 倒计时
    private var countDownTimer: CountDownTimer? = null
    // 通过点击调用的skipAdFunction()，避免多次调用
    private var isInvokeSkipAdFunction = false

    override fun getLayoutId(): Int = R.layout.welcome

    override fun needSetStatusBar(): Boolean = false

    /**
     * Loads the guide image into the header background when the layout is set up.
     */
    override fun initView() {
        GlideImageLoader.getInstance().loadImageSimple(
            VipOpenAppGuideImage.getImagePath(),
            findViewById<ImageView>(R.id.img_header_bg)
        )
    }

    /**
     * Called from the delayed task in onPostResume, so the layout is already on screen when setup
     * starts.
     */
    private fun afterInflaterInit() {
        if (!isCurrentTaskRoot()) {
            return
        }

        // BaseApplication.flag becomes 0, 1 or 2 depending on which platform check in
        // ApkInstallUtils passes first.
        checkAppInit(this) {
            if (ApkInstallUtils.isPlatformA()) {
                BaseApplication.flag = 0
            } else if (ApkInstallUtils.isPlatformB()) {
                BaseApplication.flag = 1
            } else {
                BaseApplication.flag = 2
            }
            // Without the storage layer the later config reads cannot work, so the screen closes
            // instead of going on.
            if (MmkvStorage.isInitialized) {
                readyToAppView()
            } else {
                finish()
            }
        }
    }

    private fun readyToAppView() {
        // Navigation starts before the statistics uploads are triggered.
        intoAppView()

        // 尝试上传日志
        StatisticsFileUpload.uploadFiles(applicationContext)
        StatisticsFileUpload.uploadLogs(applicationContext)
    }

    /**
     * 根据登录状态进入对应页面
     */
    private fun intoAppView() {
        // With a valid session the home card ad is turned on, and the logout flag from the
        // launching intent is passed on as the flag argument of enterMainActivity.
        if (Account.hasValidSession()) {
            AdManager.homeCardAd.setEnabled(true)

            val isFromLogout = intent.getBooleanExtra(PARAM_IS_FROM_LOGOUT, false)
            enterMainActivity(isFromLogout)

            StatisticsLogForMutilFields.getInstance().log("navigate_view_pv_after_login_v2")

        } else {
            try {
                // The stored first-launch time is in seconds and is multiplied by 1000 below to
                // compare it with milliseconds.
                val firstLaunchTime =
                    ConfigManager2.getInstance().getLong("first_launch_time")
                val firstLaunchTimeDiff =
                    System.currentTimeMillis() - firstLaunchTime * 1000
                // Example: if launchAppTimes is 0 and the first launch was 30 minutes ago, the
                // difference of 1,800,000 ms is under 3,600,000, so the configured link decides
                // the page; an hour or more, or any earlier launch, leads to the account page.
                if (launchAppTimes == 0 && firstLaunchTimeDiff < 60 * 60 * 1000) {
                    val linkStr =
                        ConfigManager2.getInstance().getString("apps_flayer_ad_set")
                    if (linkStr.isNotBlank()) {
                        val intent = Intent(
                            this@Navigate,
                            ResourceWebViewActivity::class.java
                        )
                        startActivity(intent)
                        finish()
                    } else {
                        intoAccountWebViewActivity()
                    }
                } else {
                    intoAccountWebViewActivity()
                }
            } catch (e: Exception) {
                // Any exception from the config reads or startActivity is caught here, so the
                // pre-login page view below is still logged.
                e.message
            }
            StatisticsLogForMutilFields.getInstance().log("navigate_view_pv_before_login")
        }
    }

    /**
     * Sends message 5017 with the flag: true when the operation dialog opens and false after the
     * main screen is entered.
     */
    @Suppress("DEPRECATION")
    private fun eventAudioCircle(isHide: Boolean) {
        val params = Bundle().apply {
            this.putBoolean("message_extra_data", isHide)
        }
        MessageDispatcher.ActionTracker.dispatch(5017, 0, 0, params)
    }

    /**
     * Any throwable from the super call goes to GaeaExceptionCatcher instead of crashing the
     * launch.
     */
    @Suppress("DEPRECATION")
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    /**
     * Each step is in one try block, so a throwable stops the remaining steps and is passed to
     * GaeaExceptionCatcher.
     */
    @Suppress("DEPRECATION")
    public override fun onCreate(savedInstanceState: Bundle?) {
        try {
            StartupMonitor.startNavigate()
            super.onCreate(savedInstanceState)
            setNavigate(true)
            initShareResourcesModule()

            // 提前加载首页横滑数据
            if (!ChannelManager.getInstance().isChannelEnabled() &&
                Account.hasValidSession()
            ) {
                // The home slide data is prefetched only for a user with a session when the
                // channel check is off.
                HomeSlideDataManager.getInstance().addCallback(null)
            }

            // 广告初始化未完成需等待后续启动闪屏
            if (AdManager.initDone.value == true) {
                // If setup is already done, the ad work runs at once; otherwise the observer calls
                // it when initDone becomes true.
                onCreateInit()
            } else {
                // The same lazy observer instance is registered, so onCreateInit runs once initDone
                // becomes true; it removes the observer, and onDestroy does if it never ran.
                AdManager.initDone.observeForever(adSdkInitMethodCompleteObserver)
            }

            // 预加载“分享后禁止成人内容访问对话框”上的图片
            GlideImageLoader.getInstance().preloadImage(
                BanAdultChoiceDialog.urlIconChoiceType1, null
            )
            GlideImageLoader.getInstance().preloadImage(
                BanAdultChoiceDialog.urlIconChoiceType2, null
            )

            BadgeManager.hideBadge()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    /**
     * AdSdk初始化结束回调
     */
    @Suppress("DEPRECATION")
    private fun onCreateInit() {
        // Removing the observer first keeps later true values of initDone from running this again.
        AdManager.initDone.removeObserver(adSdkInitMethodCompleteObserver)
        // 原生广告
        if (AdManager.flag.value == true) {
            // The native share ad is turned on only when AdManager.flag holds true; a null or
            // false value leaves it unchanged.
            AdManager.shareLinkNativeAd.setEnabled(true)
        }
        // 热插广告
        if (!VipInfoManager.isVip() && Account.hasValidSession()) {
            // The cold-open ad starts loading here only for a non-VIP user with a session, so
            // enterMainActivity can later find it ready.
            val adId = AdManager.coldAppOpenAd
            adId.loadAd(this)
        }
    }

    /**
     * The countdown is cancelled so onFinish cannot enter the main screen after the activity is
     * gone.
     */
    override fun onDestroy() {
        try {
            cancelCountDown()
            // Removing the observer also covers the case where initDone never became true;
            // removing an observer that is not registered does nothing in LiveData.
            AdManager.initDone.removeObserver(adSdkInitMethodCompleteObserver)

            // 清空DebugConfig
            DebugConfig.reset()
            super.onDestroy()
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    /**
     * 判断是否需要拦截用户进入主页
     */
    private fun enterMainActivity(isFromLogin: Boolean) {
        // Nothing is shown if the activity is finishing or destroyed; only a statistics entry is
        // logged.
        if (!isFinishing && !isDestroying() && !isDestroyed) {
            // The flag argument is passed from intoAppView as the logout extra and from
            // onActivityResult as true; if the checker intercepts, the user goes straight on
            // through skipAdFunction.
            val mainEntryChecker = MainEntryChecker()
            val shouldIntercept =
                mainEntryChecker.shouldInterceptEntry(this, isFromLogin, mWapControlManager)

            if (shouldIntercept) {
                skipAdFunction()
                return
            }

            // 如果无法拦截用户，则直接进入主页
            val connect = NetworkUtils.isNetworkAvailable(applicationContext)

            // The same cold-open feature event is reported either way, with an extra reason when
            // there is no network.
            if (connect) {
                UserFeatureReporter("user_feature_app_cold_open").logAll()
            } else {
                UserFeatureReporter(
                    "user_feature_app_cold_open",
                    "no connect network"
                ).logAll()
            }

            // Passing false means only an operation config with adLevel above 1 opens the dialog,
            // which then handles navigation itself.
            if (showOpBusiness(false)) {
                StatisticsLogForMutilFields.getInstance().log(
                        "cold_ad_monitor_not_except_show",
                        "showOpBusiness"
                    )
            } else {
                when {
                    // With no cold ad loaded, the user goes straight to the main screen.
                    AdManager.coldAppOpenAd.hasAdToShow() -> {
                        showColdAd()
                    }

                    else -> {
                        StatisticsLogForMutilFields.getInstance().log(
                                "cold_ad_monitor_not_except_show",
                                "adSWitch=false"
                            )
                        skipAdFunction()
                    }
                }
            }
        } else {
            StatisticsLogForMutilFields.getInstance().log(
                "cold_ad_monitor_not_except_show",
                "isDestroyed"
            )
        }
    }


    /**
     * Both flags are reset so that a new show attempt and its skip guard start fresh.
     */
    private fun showColdAd() {
        isShowingAd = false
        isInvokeSkipAdFunction = false
        StatisticsLogForMutilFields.getInstance().log(
                "cold_ad_monitor_except_show",
                NetworkUtils.isNetworkAvailable(applicationContext).toString()
            )

        // Tied to this activity's lifecycle; if loading succeeds while waiting, the ad is shown at
        // once.
        LiveDataUtils.observe(
            AdManager.coldAppOpenAd.loadingSuccess,
            this
        ) { input ->
            if (input == true) {
                reallyShow()
            }
        }

       // After the configured maximum wait the show is tried once more; if it still fails,
       // isShowingAd is set to true so a late load cannot show the ad, and the user goes to the
       // main screen.
       MainThreadHandler.getHandler().postDelayed({
            reallyShow()
            if (!isShowingAd) {
                isShowingAd = true
                StatisticsLogForMutilFields.getInstance().log("cold_ad_monitor_show_failed")
                skipAdFunction()
            }
        }, ColdAppOpenAdConfig.getColdAppOpenAdWaitingMaxDuration())
    }

    /**
     * Shows the cold ad at most once; showColdAd calls this from both the load observer and the
     * timeout.
     */
    private fun reallyShow() {
        if (isShowingAd) {
            return
        }
        val scene = AdManager.coldAppOpenAd
        // The ad's callbacks handle the next steps: a real native show reveals the ad container
        // and starts the countdown, exposure runs onAdClickForNativeAd, and closing an insert
        // enters the main screen unless that already happened.
        isShowingAd = scene.showAd(
            activity = this,
            parentLayout = findViewById(R.id.fm_native_ad),
            onRealShowNative = {
                // 设置状态栏为浸透状态
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

                // 显示容器布局并开始倒计时
                ViewUtils.setVisible(findViewById(R.id.fm_native_ad), true)
                ViewUtils.setVisible(findViewById(R.id.tv_skip), true)
                findViewById<TextView>(R.id.tv_skip).text =
                    getString(R.string.fs_cloudp0_reward_skip, "5")

                startCountDown()
            },
            onAdExposureVirtual = onAdClickForNativeAd,
            onInsertShowClosed = {
                StartupMonitor.navigateAdShow()
                if (!isInvokeSkipAdFunction) {
                    skipAdFunction()
                }
                StatisticsLogForMutilFields.getInstance().log("cold_ad_monitor_show_hidden_to_main_view")
            }
        )
        // Success is recorded only when showAd reported the ad as shown.
        if (isShowingAd) {
            StartupMonitor.navigateAdStart()
            StatisticsLogForMutilFields.getInstance().log("cold_ad_monitor_show_success")
        }
    }

    /**
     * If the user already agreed, the agreement step is skipped; otherwise agreeing continues to
     * readyToAppView and the other choice closes the screen.
     */
    private fun showAgreementDialog() {
        if (ConfigManager2.getInstance().getBoolean("privacy_dialog_agree_btn_clicked", false)) {
            readyToAppView()
        } else {
            val app = application
            // The view model factory needs a BaseApplication, so any other Application type stops
            // here with an exception.
            if (app !is BaseApplication) {
                throw IllegalStateException("curApplication($app) is not BaseApplication")
            }
            ViewModelProvider(this, BusinessViewModelFactory.getInstance(app))
                .get(PrivacyAgreementViewModel::class.java)
                .showAgreementDialog(this, { readyToAppView() }, { finish() })
        }
    }

    /**
     * Shows the VIP guide with the skip label and starts the same countdown used for ads.
     */
    private fun showVipGuide() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // 显示跳过倒计时
        ViewUtils.setVisible(findViewById(R.id.tv_skip), true)

        // 显示引导及图片
        ViewUtils.setVisible(findViewById(R.id.layout_vip_guide), true)
        // Tapping the guide cancels the countdown so it cannot jump to the main screen while the
        // VIP page is open; onActivityResult then goes on for this request code whatever the
        // result.
        findViewById<ConstraintLayout>(R.id.layout_vip_guide).setOnClickListener {
            cancelCountDown()
            val intent =
                VipWebActivity.createIntent(this, 27)
            startActivityForResult(intent, REQUEST_CODE_CLICK_VIP_GUIDE)
            // 点击去领取
            StatisticsLogForMutilFields.getInstance().log("cold_ad_monitor_vip_guide_click")
        }
        // The guide text is HTML and is parsed with HtmlTagHandler for its custom tags.
        findViewById<TextView>(R.id.tv_vip_guide_content).text =
            Html.fromHtml(
                getString(R.string.fs_cloudp_open_vip_guide_upload_speed),
                null,
                HtmlTagHandler(this)
            )
        startCountDown()
        StatisticsLogForMutilFields.getInstance().log("cold_ad_monitor_vip_guide_show_success")
    }

    /**
     * Returns true only when the dialog is shown; the caller then leaves navigation to the
     * dialog's goto callback.
     */
    private fun showOpBusiness(isShowLowLevel: Boolean): Boolean {
        val currentConfig = OpBusinessDialogFragment.loadConfig()
        if (currentConfig?.adLevel != null) {
            val adLevel = currentConfig.adLevel ?: return false

            // Example: adLevel 1 shows the dialog only when isShowLowLevel is true, while adLevel
            // 2 shows it in both cases; enterMainActivity passes false.
            val show = if (isShowLowLevel) adLevel >= 1 else adLevel > 1

            if (show) {
                // The dialog's goto action enters the main screen, and the message is sent before
                // the dialog is shown.
                OpBusinessDialogFragment(
                    this,
                    currentConfig
                ).apply {
                    gotoCallback = {
                        skipAdFunction()
                    }
                }
                    .also {
                        eventAudioCircle(true)
                    }.show(this)
                StatisticsLogForMutilFields.getInstance().log(
                        "cold_ad_monitor_not_except_show",
                        "configAdLevel=${currentConfig.adLevel}"
                    )
                return true
            }
        }
        return false
    }

    // 启动计时器，点击跳过广告，或者计时器结束调用
    private fun startCountDown() {
        // 倒计时6秒，结束时进入主页
        val countTime = 6L * 1000
        // Ticks every 1000 ms for 6000 ms in total; a previous timer is not cancelled here, so
        // callers cancel first when needed.
        countDownTimer = object : CountDownTimer(countTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so 4,980 ms left shows as "4".
                if (millisUntilFinished > 0) {

                    findViewById<TextView>(R.id.tv_skip).text = getString(
                        R.string.fs_cloudp0_reward_skip,
                        (millisUntilFinished / 1000).toString()
                    )
                }
            }

            // If neither the skip button nor an ad callback has entered the main screen, the
            // timer's end does.
            override fun onFinish() {
                cancelCountDown()
                if (!isInvokeSkipAdFunction) {
                    skipAdFunction()
                }
            }
        }
        countDownTimer?.start()

        // 点击跳过
        findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            cancelCountDown()
            if (!isInvokeSkipAdFunction) {
                skipAdFunction()
            }
        }
    }

    /**
     * 取消计时器
     */
    private fun cancelCountDown() {
        // Setting the field to null lets repeated calls, from onDestroy and the skip paths, do
        // nothing.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * 回到主页
     */
    private fun skipAdFunction() {
        // Callers check this flag before calling, but this method does not check it itself, so a
        // direct call always navigates.
        isInvokeSkipAdFunction = true
        realEnterMainActivity()
        eventAudioCircle(false)
    }

    /**
     * 进入主页
     */
    private fun realEnterMainActivity() {
        // This is the activity's own intent, so the "from" extra added here also reaches
        // MainActivity through the extras copied in startMainActivity.
        val intent = intent
        intent.putExtra("from", 2)
        // An intent the dispatcher accepts is handed to it; any other intent counts as an icon
        // launch and opens MainActivity.
        if (mWapControlManager?.isLaunchIntent(intent) == true) {
            mWapControlManager?.dispatch(this, intent);
        } else {
            reportEvent("launch_from_click_icon")
            EventTracker.track("launch_from_click_icon")
            reportEvent("launch_app_from_launcher")
            val fileService =
                getService1("cloud_file_service") as CloudFileCacheService?
            fileService?.refresh()
            startMainActivity()
        }
        // The screen closes without a transition animation, and finish also reports the end to
        // StartupMonitor.
        overridePendingTransition(0, 0)
        finish()

        // 展示激励广告
        val h5SignInRewardAd = AdManager.h5SignInRewardAd
        // After finish, the reward ad is shown only if its ad place reports it is available.
        if (h5SignInRewardAd.adPlace.isAvailable()) {
            h5SignInRewardAd.adPlace.show(this)
        }
        // 留存用户统计
        val loginTime =
            ConfigManager3.getInstance().getLong("first_launcher_time_login", 0)
        // The first call stores the time; after that, each call reports the two-day event once
        // TimeUtil says two days have passed, because the stored time is never updated.
        if (loginTime == 0L) {
            ConfigManager3.getInstance()
                .putLong("first_launcher_time_login", TimeProvider.currentTime())
        } else if (TimeUtil.isTwoDaysPassed(loginTime)) {
            UserFeatureReporter("user_feature_the_2day_alive").logAll()
        }
    }

    /**
     * 启动主界面
     */
    private fun startMainActivity() {
        // All extras of the launching intent are copied, so deep-link data reaches the main
        // screen.
        val intent = Intent(applicationContext, MainActivity::class.java)
        this.intent?.extras?.let { safeExtras ->
            intent.putExtras(safeExtras)
        }

        startActivity(intent)
        // The home launch timer starts right after the main screen is requested.
        HomeLaunchTimer.start()
    }

    /**
     * Every path that closes this screen, including the task-root check, reports the end of the
     * launch screen.
     */
    override fun finish() {
        super.finish()
        StartupMonitor.navigateEndShowReal()
    }

    /**
     * The back key is consumed without calling super, so the default back handling that would
     * close the screen is not triggered; other keys behave as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 屏蔽返回键
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The "delete_account" extra, false by default, is passed on so the account page can open the
     * deletion flow at once.
     */
    private fun intoAccountWebViewActivity() {
        val needDirectDelete = intent.getBooleanExtra("delete_account", false)
        startActivityForResult(
            AccountWebViewActivity.createIntent(this, 0, needDirectDelete),
            REQUEST_LOGIN
        )
    }

    /**
     * The setup is posted with a 100 ms delay after the first resume so it runs after the first
     * frame; later resumes return early.
     */
    override fun onPostResume() {
        try {
            super.onPostResume()
            if (isOnResumeInitInvoke) {
                return
            }
            isOnResumeInitInvoke = true
            StartupMonitor.endNavigateAd()
            // NavigateResumedBarrier is released only after setup and recordStartup have run.
            MainThreadHandler.getHandler().postDelayed({
                StartupMonitor.startNavigateIdle()
                afterInflaterInit()
                recordStartup()
                NavigateResumedBarrier.release()
            }, 100)
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    companion object {
        private const val TAG = "Navigate"

        /**
         * Extra key read by intoAppView to tell whether the launch came from a logout.
         */
        const val PARAM_IS_FROM_LOGOUT = "PARAM_IS_FROM_LOGOUT"

        /**
         * Request code for the VIP guide page; onActivityResult checks it first.
         */
        private const val REQUEST_CODE_CLICK_VIP_GUIDE = 1020

        private const val EXTRA_IS_FROM_BT_DOWNLOAD = "EXTRA_IS_FROM_BT_DOWNLOAD"
        /**
         * Request code for the account web page; onActivityResult does not check it and acts on
         * the result code alone.
         */
        const val REQUEST_LOGIN = 2
        /**
         * 使用相应的intent构造并启动Navigate
         * @param context 用于启动Navigate的Context
         */
        fun launch(context: Context, intent: Intent? = null) {
            // Only the extras of the given intent are copied, not its action or data; NEW_TASK
            // lets callers that are not activities start this screen.
            val targetIntent = Intent(context, Navigate::class.java)

            intent?.let { sourceIntent ->
                targetIntent.putExtras(sourceIntent)
            }
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(targetIntent)
        }

        /** Back to the home screen: the main screen comes to the top and the screens above it close. */
        @JvmStatic
        fun navigateHome(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Starting an activity from a context that is not an activity needs NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Starts this screen with a flag extra and the given data URI, which may be null.
         */
        @JvmStatic
        fun startFromBTDownloadActivity(activity: Activity, uri: Uri?) {
            activity.startActivity(Intent(activity, Navigate::class.java)
                .putExtra(EXTRA_IS_FROM_BT_DOWNLOAD, true)
                .setData(
                    uri
                ))
        }

    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)

            val logString = "onActivityResult:$requestCode,$resultCode"

            // The VIP guide page always leads to the main screen, whatever its result.
            if (requestCode == REQUEST_CODE_CLICK_VIP_GUIDE) {
                skipAdFunction()
                return
            }
            // Any other request with RESULT_OK, such as a finished login, enters the main flow
            // with true; any other result closes the screen.
            if (RESULT_OK == resultCode) {
                enterMainActivity(true)
            } else {
                finish()
            }
        } catch (t: Throwable) {
            GaeaExceptionCatcher.handler(t)
        }
    }

    /**
     * 检测外部唤起路由跳转
     */
    private fun checkRouter() {
        // Looks for a link in this order: the "jumplink" extra, then the "url" extra, then the
        // intent's data URI; when none is present, no link is opened.
        val bundle = intent.extras
        var protocol = bundle?.getString("jumplink") ?: ""
        if (TextUtils.isEmpty(protocol)) {
            protocol = bundle?.getString("url") ?: ""
        }
        if (TextUtils.isEmpty(protocol)) {
            val data = intent.data ?: Uri.parse("")
            protocol = data.toString()
        }

        if (!TextUtils.isEmpty(protocol)) {
            DeeplinkLauncher().launchUri(Uri.parse(protocol), this)
        }
    }

    /**
     * Returns false and closes this instance when it is not the task root but was started with a
     * launcher MAIN intent, after first passing any link to checkRouter; in every other case setup
     * goes on.
     */
    private fun isCurrentTaskRoot(): Boolean {
        if (!isTaskRoot) {
            val currIntent = this.intent

            if (currIntent != null) {
                val action = currIntent.action

                if (currIntent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    Intent.ACTION_MAIN == action
                ) {
                    // 如果不是在Activity任务栈底部，同时存在于Launcher的分类中，
                    // 同时该Intent为MAIN状态的Intent，
                    // 此时应该销毁本实例
                    checkRouter()
                    finish()

                    return false
                }
            }
        }
        return true
    }
}
