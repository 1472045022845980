/*
 * Decides, each time the whole app process returns to the foreground, whether to show an
 * interstitial from one of three ad sources, each built lazily and gated by its own flag in the
 * remote JSON config. Once registerLifecycleObserver or prepare has run, the process lifecycle
 * drives everything. onStop stamps the time the app left and calls forceShow on the sources.
 * onResume checks the skip flags, the time spent in background and today's show count before
 * calling tryShowAd. A successful show appends a timestamp to a comma-joined list in
 * ConfigManager3, which showTimesToday counts on later resumes.
 */
package com.cyviren.compass.ads.insert

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.clientmonitor.core.ClientMonitorEvent
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.international.ads.control.AdController
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.account.Account
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.AdNetworkIds
import com.cyviren.compass.ads.getInterstitialAdUnitList
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.statistics.StatisticsLogForMutilFields

/**
 * 热启动起屏广告场景
 *
 * 应用从后台回到前台时，按远端配置的优先级尝试展示广告。
 * 使用时调用 registerLifecycleObserver 注册到进程生命周期。
 */
@Tag("HotAppOpenInsertAdScene")
class HotAppOpenInsertAdScene : LifecycleObserver {
    /**
     * A parse exception, or a null result from Gson, falls back to a default AppOpenAdConfig, so
     * remoteConfig is never null; being lazy, it is read once per instance.
     */
    private val remoteConfig: AppOpenAdConfig by lazy {
        val appOpenAdConfig = try {
            val jsonStr = RemoteConfigHolder.ConfigStore.getString("hot_app_open_ad_config")
            Gson().fromJson(jsonStr, AppOpenAdConfig::class.java)
        } catch (e: Exception) {
            e.e()
            null
        }
        appOpenAdConfig ?: AppOpenAdConfig()
    }

    /**
     * All three sources share the "app_open_insert" placement name; the trailing lambda supplies
     * this source's on/off flag from remoteConfig.
     */
    private val maxInterstitialAdPlace by lazy {
        AdSourceFactory().createInterstitialAdSource(
            "app_open_insert",
            getInterstitialAdUnitList()
        ) {
            remoteConfig.isShowMaxInterstitialAd
        }
    }

    private val admobOpenAppAdPlace by lazy {
        AdSourceFactory().createInterstitialAdSource(
            "app_open_insert",
            listOf(AdNetworkIds.admob())
        ) {
            remoteConfig.isShowAdmobOpenAppAd
        }
    }

    private val pangleOpenAppAdPlace by lazy {
        AdSourceFactory().createInterstitialAdSource(
            "app_open_insert",
            listOf(AdNetworkIds.pangle())
        ) {
            remoteConfig.isShowPangleOpenAppAd
        }
    }

    /** 允许显示广告条件 */
    fun canShowAd(): Boolean {
        // 屏蔽所有关闭广告
        if (AdManager.instance.config.value?.blockAdClose == true) {
            return false
        }
        // True when any one of the three sources reports isAvailable; the blocking flag above
        // overrides them all.
        return maxInterstitialAdPlace.isAvailable() ||
                admobOpenAppAdPlace?.isAvailable() == true ||
                pangleOpenAppAdPlace.isAvailable()
    }

    /** 注册生命周期监听 */
    fun registerLifecycleObserver() {
        val owner = ProcessLifecycleOwner.get()
        owner.lifecycle.addObserver(this)
    }

    /**
     * What the main screen calls at start: registers the scene with the process lifecycle (a
     * second call changes nothing, the lifecycle keeps one registration per observer).
     */
    fun prepare() = registerLifecycleObserver()

    /**
     * Touching each lazy property here creates any source that has not been built yet before
     * setting its enabled state.
     */
    fun setRequestEnabled(enabled: Boolean) {
        maxInterstitialAdPlace.setEnabled(enabled)
        admobOpenAppAdPlace?.setEnabled(enabled)
        pangleOpenAppAdPlace.setEnabled(enabled)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        "onDestroy AppHotOpenAd".d("MARS_AD_LOG")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        "onPause AppHotOpenAd".d("MARS_AD_LOG")
        // onStop follows pause when the app really leaves the foreground and sets this again, so
        // only a resume that had no onStop before it finds 0 and shows nothing.
        lastStopTimeMillis = 0L
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        "onResume AppHotOpenAd".d("MARS_AD_LOG")
        // The flag is used up by exactly one resume, even one that would not have shown an ad
        // anyway.
        if (skipNextResume) {
            skipNextResume = false
            return
        }
        if (skipCondition?.invoke() == true) {
            return
        }
        // Example: with a limit of 30 seconds, a background gap of 45 000 ms passes (45 000 >= 30
        // 000) and the daily cap is checked next; a gap of 20 000 ms ends here.
        if (lastStopTimeMillis > 0L && System.currentTimeMillis() - lastStopTimeMillis >= startTimeLimitSeconds * 1000L) {
            // showTimesToday re-reads and re-parses the stored list on every call; with a daily
            // limit of 3, three of today's timestamps already stop the ad.
            if (showTimesToday >= startTimesLimitDaily) {
                return
            }
            // Only a shown ad is recorded, so failed attempts do not use up the daily quota.
            if (tryShowAd()) {
                recordStartupTimes()
            }
        }
    }

    private var lastStopTimeMillis = 0L
    private var skipNextResume = false
    private var skipCondition: (() -> Boolean)? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        "onStop AppHotOpenAd".d("MARS_AD_LOG")
        lastStopTimeMillis = System.currentTimeMillis()
        // 进入后台时，释放广告位资源
        releaseAds()
    }

    /** 设置下一次resume时是否跳过检测 */
    fun setSkipNextResume(skip: Boolean) {
        skipNextResume = skip
    }

    fun setSkipCondition(condition: (() -> Boolean)?) {
        skipCondition = condition
    }

    /**
     * 热启动展示起屏广告次数，存储 key = "hot_ad_show_times_today"。
     * value = "1577949837532,1577949837533,1577949837534" 字符串，只统计其中属于当天的时间点。
     */
    private val showTimesToday: Int
        get() {
            // The stored value holds epoch-millis pieces joined by commas; pieces that do not
            // parse as Long, and timestamps from other days, are ignored.
            val jointStartupTimes = ConfigManager3.getInstance().getString("hot_ad_show_times_today")
            // startupTime 表示启动时间点，sameDayStartupTimes 表示启动时间点是当前日期
            val sameDayStartupTimes = mutableListOf<String>()
            jointStartupTimes.split(",").forEach { startupTime ->
                val sameDay = startupTime.toLongOrNull()
                if (sameDay != null && TimeUtils.isSameDay(sameDay)) {
                     sameDayStartupTimes.add(startupTime)
                }
            }
            // Example: "t1,t2,t3" where t1 is from yesterday yields 2.
            return sameDayStartupTimes.size
        }

    /**
     * 热启动间隔时间
     *
     * 应用进入后台到再次回到前台的时间间隔（单位：秒）。
     * 如果间隔时间大于等于该值，则可以展示广告；否则，不可以展示广告。
     */
    private val startTimeLimitSeconds: Long
        get() = RemoteConfigHolder.ConfigStore.getLong("ad_hot_start_time_limit_seconds")

    /**
     * 热启动展示次数限制（天维度）
     *
     * 当天展示次数达到该值后，不再展示广告。
     */
    private val startTimesLimitDaily: Long
        get() = RemoteConfigHolder.ConfigStore.getLong("ad_hot_start_times_limit_daily")

    /**
     * 尝试展示广告
     *
     * return true: 表示已经展示广告；否则，没有展示广告。
     */
    private fun tryShowAd(): Boolean {
        // The block flag and availability are checked before the login check and before any event
        // is logged.
        if (canShowAd().not()) {
            return false
        }

        if (!Account.hasValidSession()) {
            StatisticsLogForMutilFields.getInstance()
                .logEvent("hot_ad_monitor_except_not_show",
                    "not login")
            return false
        }

        // Logged only after availability and login pass, so this event counts real attempts.
        StatisticsLogForMutilFields.getInstance()
            .logEvent("hot_ad_monitor_except_show")

        // Null entries are dropped; a null or empty list falls back to defaultPrioritySort.
        val sorts = remoteConfig.prioritySort?.filterNotNull()?.takeIf {
            it.isEmpty().not()
        } ?: AppOpenAdConfig.defaultPrioritySort()

        // The first source whose showAd() is true ends the loop, and its showAdIfAvailable result
        // is returned even when false, without trying lower-priority sources.
        for (className in sorts) {
            // 跳过 MAX_NATIVE
            if (className == "MAX_NATIVE") continue
            // 获取对应广告位
            val adPlace = getAdPlaceByName(className)
            // 检查该广告位是否可展示
            if (adPlace?.showAd() == true) {
                // 如果可展示，展示并返回结果
                val isShow = adPlace.showAdIfAvailable("app_open_insert", null)
                if (isShow) {
                    ClientMonitorEvent("monitor_hot_open_ad_rate").report(BaseShellApplication.getContext())
                }
                return isShow
            }
        }
        // Reached only when no listed source reported showAd() true; the Max interstitial is then
        // tried as a last resort.
        val isShow = maxInterstitialAdPlace.showAdIfAvailable("app_open_insert", null)
        if (isShow) {
            ClientMonitorEvent("monitor_hot_open_ad_rate").report(BaseShellApplication.getContext())
        }
        return isShow
    }

    private fun getAdPlaceByName(name: String): AdController? {
        // Unknown names map to the Max source; when Logger.enable is set, the also block throws a
        // DevelopException instead.
        return when (name) {
            "MAX_INTERSTITIAL" -> maxInterstitialAdPlace
            "ADMOB_OPEN_APP" -> admobOpenAppAdPlace
            "PANGLE_OPEN_APP" -> pangleOpenAppAdPlace
            else -> maxInterstitialAdPlace.also {
                if (Logger.enable) {
                    throw DevelopException("ColdAppOpenInsertAdScene InterstitialAdPlace === null")
                }
            }
        }
    }

    /**
     * 释放全部的广告位
     */
    private fun releaseAds() {
        // forceShow runs on the Max source only once its SDK reports initialized, and on the Admob
        // source only when AdSdkInitializer.isInitialized; the Pangle source is not touched.
        if (AdSdkInitializer.isMaxInitialized()) {
            maxInterstitialAdPlace.forceShow()
        }
        if (AdSdkInitializer.isInitialized()) {
            admobOpenAppAdPlace?.forceShow()
        }
    }

    /** 记录启动广告次数 */
    private fun recordStartupTimes() {
        // The list is rebuilt keeping only today's entries, so older days are dropped on each
        // write; then the current time is appended.
        val jointStartupTimes = ConfigManager3.getInstance().getString("hot_ad_show_times_today")
        // 输出示例："1577949837532,1577949837533,1577949837534" //
        val sameDayStartupTimes = mutableListOf<String>()
        jointStartupTimes.split(",").forEach { startupTime ->
            val sameDay = startupTime.toLongOrNull()
            if (sameDay != null && TimeUtils.isSameDay(sameDay)) {
                sameDayStartupTimes.add(startupTime)
            }
        }
        // Example: stored "t1,t2" with t1 from yesterday becomes "t2,now".
        val startupTimes = sameDayStartupTimes + System.currentTimeMillis().toString()
        // The current time is always appended, so reduce never receives an empty list.
        val newStartupTimes = startupTimes.reduce { acc, startupTime ->
            "$acc,$startupTime"
        }
        ConfigManager3.getInstance().putString("hot_ad_show_times_today", newStartupTimes)
        "${startupTimes.size} $newStartupTimes".d("startup times")
    }
}
