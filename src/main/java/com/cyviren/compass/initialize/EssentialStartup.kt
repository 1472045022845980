/*
 * Runs the app's one-time core setup as a startup task. It waits for CommonBaseStartup, runs on a
 * worker thread, and the main thread blocks until it finishes. initApp returns early if the
 * application's initialized2 flag is already set. Otherwise it registers components, channel,
 * monitors, services, VIP state, an app-status listener, the block monitor and deep links, and
 * sets the flag last. The status listener reports background and foreground switches to
 * DaemonManager. On each foreground switch it waits 800 ms, then reads the clipboard and runs the
 * share-chain check, putting the check off while certain screens are on top.
 */
package com.cyviren.compass.initialize

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.applovin.adview.AppLovinFullscreenActivity
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.config.debug.DebugConfig
import com.jaldevel.drive.kernel.system.clipboard.ClipboardContentHandler
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.google.gson.Gson
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.os.network.NetworkUtil
import com.torsavio.united.jkeng.daemon.DaemonManager
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.AppComponentProvider
import com.jaldevel.drive.kernel.config.AppConstants
import com.cyviren.compass.AppServiceHelper
import com.cyviren.compass.AppStatusManager
import com.cyviren.compass.JaldevelApplication
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.home.domain.model.WapShareInstallTracker
import com.cyviren.compass.lifecycle.LanguageLifecycleCallbacks
import com.cyviren.compass.login.ui.activity.AccountWebViewActivity
import com.cyviren.compass.monitor.MonitorSetup
import com.cyviren.compass.monitor.block.BlockMonitor
import com.cyviren.compass.monitor.block.BlockMonitorConfig
import com.cyviren.compass.shareresource.meta.applinks.MetaDeepLink
import com.cyviren.compass.ui.Navigate
import com.cyviren.compass.util.ChannelManager
import com.cyviren.compass.util.sharechain.ChainDialog
import com.cyviren.compass.util.sharechain.ShareChainGuide
import com.cyviren.compass.vip.VipInfoManager
import com.rousetime.startup.AndroidStartup
import com.rousetime.startup.Startup
import com.rousetime.startup.annotation.MultipleProcess
import com.rousetime.startup.annotation.ThreadPriority
import perf.monitor.android.core.task.impl.TaskMonitor

/**
 * 核心初始化：只执行一次，完成后置位 application 的初始化标记。
 */
@MultipleProcess("")
@ThreadPriority(priority = -2)
object EssentialStartup : AndroidStartup<Unit>() {

    /**
     * initApp works on JaldevelApplication.getInstance() rather than on the context passed in.
     */
    override fun create(context: Context) {
        initApp(context)
    }

    override fun dependencies(): List<Class<out Startup<*>>> =
        listOf(CommonBaseStartup::class.java)

    override fun callCreateOnMainThread() = false

    override fun waitOnMainThread() = true

    fun initApp(context: Context) {
        val application = JaldevelApplication.getInstance()
        // initialized2 is set only at the end of this method, so a run that throws partway leaves
        // it false and a later call repeats the whole sequence.
        if (application.initialized2.get()) return

        // init ComponentManager
        ComponentManager.getInstance().register(AppComponentProvider())

        // init channel
        val channelNo = AppConstants.getChannelNo()
        // The channel number comes from AppConstants, not from the context or the application.
        ChannelManager.init(application, channelNo)

        // init monitor
        MonitorSetup.initMonitor(VipInfoManager.isVip())

        // 注册服务接口
        AppServiceHelper.registerServices()

        // 启动后台调度服务
        AppServiceHelper.startSchedulerService(application)
        AppServiceHelper.startBackupObserver(application)

        // init GlideImageLoader
        GlideImageLoader.getInstance().setPreloadEnabled(NetworkUtil.isWifi(application))

        // init DeviceInfoUtils
        DeviceInfoUtils.init(application)

        // 初始化性能监控
        initPerfMonitor()

        // 语言生命周期
        application.registerActivityLifecycleCallbacks(LanguageLifecycleCallbacks())

        // init vip
        VipInfoManager.init(application)

        // AppStatus 监听
        AppStatusManager.getInstance().addListener(createStatusListener())
        // startBlockMonitor creates nothing below Android 7.0, and nothing when the remote config
        // string is blank or does not parse.
        startBlockMonitor()
        MetaDeepLink.init(application)

        // compareAndSet only turns false into true, so it changes nothing if the flag is already
        // set.
        application.initialized2.compareAndSet(false, true)
    }

    /**
     * Each listener object carries its own pendingTopListener field, and that field lives as long
     * as AppStatusManager keeps the listener.
     */
    private fun createStatusListener() = object : AppStatusManager.AppStatusListener {
        override fun onBackground(activity: Activity) {
            // A background switch is reported to DaemonManager at once. A foreground switch is
            // reported only after the delayed clipboard and share-chain work in
            // handleActivityDelayed.
            DaemonManager.onAppFrontAndRearSwitching(false)
        }

        override fun onForeground(activity: Activity) {
            // After the 800 ms delay the passed activity may no longer be on top, so
            // handleActivityDelayed asks ActivityLifecycleManager for the current top activity
            // again.
            Handler(Looper.getMainLooper()).postDelayed({
                handleActivityDelayed(activity)
            }, 800L)
        }

        // This holds the listener that waits for the top activity to leave an excluded screen. Any
        // earlier listener is removed before a new one is stored, so repeated foreground switches
        // keep at most one waiting.
        private var pendingTopListener: ActivityLifecycleManager.TopActivityChangeListener? = null

        private fun handleActivityDelayed(activity: Activity) {
            // The clipboard is loaded through the activity first. Its text goes to
            // ClipboardContentHandler only when it is neither null nor empty.
            ClipboardUtils.loadClipboard(activity)
            if (!TextUtils.isEmpty(ClipboardUtils.getClipboardText())) {
                ClipboardContentHandler.handle(ClipboardUtils.getClipboardText())
            }
            val topActivity = ActivityLifecycleManager.getTopActivity()
            // While Navigate, AccountWebViewActivity or AppLovinFullscreenActivity is on top, the
            // share-chain check is put off.
            if (topActivity is Navigate || topActivity is AccountWebViewActivity
                || topActivity is AppLovinFullscreenActivity
            ) {
                // 等栈顶切换到其它页面后再检查
                pendingTopListener?.let { ActivityLifecycleManager.removeTopActivityChangeListener(it) }
                // The listener fires on the first change to a top activity that is not one of the
                // three excluded types. A null top activity also counts, since null is an instance
                // of none of them. It then removes itself and runs checkShareChain.
                ActivityLifecycleManager.addTopActivityChangeListener(object :
                    ActivityLifecycleManager.TopActivityChangeListener {
                    override fun onTopActivityChanged(activity: Activity?) {
                        if (activity !is Navigate && activity !is AccountWebViewActivity
                            && activity !is AppLovinFullscreenActivity
                        ) {
                            ActivityLifecycleManager.removeTopActivityChangeListener(this)
                            // The field is cleared only if it still points at this listener, so a
                            // newer waiting listener is not lost.
                            if (pendingTopListener === this) pendingTopListener = null
                            checkShareChain()
                        }
                    }
                }.also { pendingTopListener = it })
            } else if (!checkShareChain()) {
                // When checkShareChain reports that no guide was shown, a top activity that
                // implements the close listener gets onDialogClose(true).
                if (topActivity is ChainDialog.OnShareDialogShowThenCloseListener) {
                    topActivity.onDialogClose(true)
                }
            }
            // This runs after both branches, so putting off the share-chain check does not hold
            // back the daemon notification.
            DaemonManager.onAppFrontAndRearSwitching(true)
        }
    }

    private fun startBlockMonitor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        if (DebugConfig.isDebug()) {
            // Debug builds build a monitor from an empty config, release it and return without
            // reading remote config.
            BlockMonitor(BlockMonitorConfig(mutableMapOf())).release()
            return
        }
        val configStr = RemoteConfigHolder.ConfigStore.getString("key_block_monitor_config")
        if (configStr.isBlank()) return
        // Malformed JSON is logged through e() and ends the method. A null parse result, for
        // example from the text "null", also ends it.
        val blockMonitorConfig = runCatching {
            Gson().fromJson(configStr, BlockMonitorConfig::class.java)
        }.onFailure {
            it.e()
        }.getOrNull() ?: return
        BlockMonitor(blockMonitorConfig).start()
    }

    private fun initPerfMonitor() {
        // The started TaskMonitor is not kept anywhere in this file.
        val performanceConfig = TaskMonitor()
        performanceConfig.start()
    }

    private fun checkShareChain(): Boolean {
        // The launch is reported to WapShareInstallTracker on every call, whether or not the guide
        // was shown. Only the guide result is returned.
        val hasShownGuide = ShareChainGuide(null).checkAndHandleClipboard()
        WapShareInstallTracker().onAppLaunched()
        return hasShownGuide
    }
}
