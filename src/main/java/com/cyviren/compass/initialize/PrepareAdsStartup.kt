/*
 * Initializes the ad SDK after FirebaseStartup. It runs on the main thread, and the main thread
 * waits for it. initAds picks the thread from a remote boolean. initAdSdk initializes AdManager,
 * turns ads on and sets a skip condition for the hot app-open ad. That condition checks the
 * current top activity each time it runs.
 */
package com.cyviren.compass.initialize

import android.content.Context
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.main.AppOpenAdChecker
import com.rousetime.startup.AndroidStartup
import com.rousetime.startup.Startup
import com.rousetime.startup.annotation.MultipleProcess

/**
 * 广告初始化：按远程配置 init_ad_sdk_async 在独立线程或当前线程执行
 */
@MultipleProcess("")
object PrepareAdsStartup : AndroidStartup<Unit>() {

    override fun create(context: Context) {
        initAds(context)
    }

    override fun dependencies(): List<Class<out Startup<*>>> =
        listOf(FirebaseStartup::class.java)

    override fun callCreateOnMainThread() = true

    override fun waitOnMainThread() = true

    fun initAds(context: Context) {
        val initAdTask = Runnable { initAdSdk(context) }
        val runInBackground: Boolean =
            RemoteConfigHolder.ConfigStore.getBoolean("init_ad_sdk_async")
        if (runInBackground) {
            // On this path the main thread's wait covers only starting the thread. The ad SDK may
            // still be initializing after this startup completes.
            val prepareAdsThread =
                Thread(initAdTask)
            // The call site is registered with GaeaExceptionCatcher before the thread starts.
            GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.initialize.PrepareAdsStartup#create#46")
            prepareAdsThread.start()
        } else {
            // On the inline path the main thread is blocked until AdManager is initialized.
            initAdTask.run()
        }
    }

    private fun initAdSdk(context: Context) {
        AdManager.init(context)
        AdManager.updateAdEnabled(true)
        // 热启动广告门控
        AdManager.hotAppOpenAd.setSkipCondition {
            // The lambda returns true to skip. A null top activity, or one that is not a
            // BaseActivity, gives canShow false and so skips the ad. Otherwise AppOpenAdChecker
            // decides.
            val activity = ActivityLifecycleManager.getTopActivity()
            val baseActivity: BaseActivity? = activity.takeIf {
                it is BaseActivity
            } as? BaseActivity
            val canShow = baseActivity?.let {
                AppOpenAdChecker().canShow(
                    it
                )
            } ?: false
            !canShow
        }
    }
}
