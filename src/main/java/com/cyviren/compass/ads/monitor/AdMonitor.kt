/*
 * Turns ad SDK callbacks into analytics events by overriding the hooks of AdStatisticsBase and
 * sending each one to the multi-field statistics logger, UserFeatureReporter and, for revenue,
 * Firebase Analytics. The single listener instance is exposed through AdMonitor, so its three
 * in-memory flags last for the whole process. Click counts and daily revenue are instead persisted
 * in ConfigManager3 and ConfigManager2, so they survive restarts. The event name each hook reports
 * comes from the code below, not from the hook's name.
 */
package com.cyviren.compass.ads.monitor

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.system.TimeProvider
import com.jaldevel.drive.kernel.util.TimeUtil
import com.google.firebase.analytics.FirebaseAnalytics
import com.torsavio.united.international.ads.adx.model.AdxDspName
import com.torsavio.united.international.ads.statistics.AdStatisticsBase
import com.torsavio.united.international.ads.statistics.AdStatisticsEvent
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.ads.adSdkType
import com.cyviren.compass.monitor.performance.Performance
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.statistics.UserFeatureReporter

/**
 * Holds the one listener created when the object is first used; every caller that registers it
 * shares the same flags.
 */
object AdMonitor {
    val listener: AdStatisticsBase = AdMonitorListener()
}

private class AdMonitorListener : AdStatisticsBase() {

    /**
     * Never reset once set, so "ad_monitor_load_success_first" is reported at most once per
     * process.
     */
    private var isFirstAdLoadSuccess = false

    /**
     * Together with coldOpenShown, lets "app_cold_open_insert" be reported at most once per
     * process for each of failure and expected display.
     */
    private var coldOpenFailed = false

    private var coldOpenShown = false

    /**
     * Reports every call as "ad_monitor_click" and to UserFeatureReporter; only app-open and
     * interstitial types then feed the persisted click counter, and only within 24 hours of the
     * stored first launch time.
     */
    override fun onAdLoadStart(adOtherParams: AdStatisticsEvent) {
        val net = adOtherParams.networkName.orEmpty()
        val adType = adOtherParams.adType

        val placement = adOtherParams.placement.orEmpty()
        // DIRECT_AD events also carry detail and extra; every other network is reported with only
        // net, type and placement.
        if (AdxDspName.DIRECT_AD.networkName == net) {
            StatisticsLogForMutilFields.getInstance().reportWithDetail(
                "ad_monitor_click",
                net,
                adType,
                placement,
                adOtherParams.detail,
                adOtherParams.extra
            )
        } else {
            StatisticsLogForMutilFields.getInstance()
                .report("ad_monitor_click", net, adType, placement)
        }
        UserFeatureReporter(
            "user_feature_ad_click",
            net,
            adType,
            placement
        ).logAll()

        // If the key was never stored, the default 0 makes interval equal to the raw current time
        // value.
        val firstLauncherTime =
            ConfigManager3.getInstance().getLong("first_launcher_time_login", 0L)
        val currentTime = TimeProvider.getCurrentTime()
        val interval = currentTime - firstLauncherTime
        // 首次启动24小时内，只统计开屏和插屏广告的点击次数
        if (interval < 60 * 60 * 1000 * 24) {
            // The match ignores case, so "appopen" or "INTERSTITIAL" also count; every other type
            // returns before the counter is touched.
            if (!adType.contains("AppOpen", true) && !adType.contains("Interstitial", true)) {
                return
            }
            // Read-increment-write with no lock and never reset here. For example, a stored 2
            // becomes 3 and fires the "insert_3" event, while later clicks (4, 5, …) fire neither
            // special event.
            val times =
                ConfigManager3.getInstance()
                    .getLong("key_ad_click_times", 0L) + 1
            ConfigManager3.getInstance().putLong("key_ad_click_times", times)
            if (times == 2L) {
                UserFeatureReporter(
                    "user_feature_ad_click_insert_2",
                    net,
                    adType,
                    placement
                ).logToAppsFlyer()
            } else if (times == 3L) {
                UserFeatureReporter(
                    "user_feature_ad_click_insert_3",
                    net,
                    adType,
                    placement
                ).logToAppsFlyer()
            }
        }
    }

    override fun onSdkInit() {
    }

    /**
     * The duration is sent before the sdk name, turned into its decimal string.
     */
    override fun reportTiming(sdk: String, timeMillis: Long) {
        StatisticsLogForMutilFields.getInstance().report(
            "ad_monitor_sdk_init_success",
            timeMillis.toString(),
            sdk
        )
    }


    override fun onUserIdSet(sdk: String) {
        StatisticsLogForMutilFields.getInstance().report("ad_monitor_sdk_init_start", sdk)
    }

    override fun onAdLoaded(adOtherParams: AdStatisticsEvent) {
    }

    /**
     * Calls super first, then logs an AD_IMPRESSION to Firebase and adds any positive revenue to a
     * running total for the current day.
     */
    @SuppressLint("MissingPermission")
    override fun reportAdRevenue(
        platform: String,
        adUnitName: String,
        adFormat: String,
        adSource: String,
        adOtherParams: AdStatisticsEvent
    ) {
        super.reportAdRevenue(platform, adUnitName, adFormat, adSource, adOtherParams)
        // A missing price becomes 0.0, so the Firebase event is still logged with value 0 but the
        // daily total below is skipped.
        val revenue = adOtherParams.price ?: 0.0
        FirebaseAnalytics.getInstance(BaseApplication.getInstance())
            .logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, Bundle().apply {
                putString(FirebaseAnalytics.Param.AD_PLATFORM, platform)
                putString(FirebaseAnalytics.Param.AD_SOURCE, adSource)
                putString(FirebaseAnalytics.Param.AD_FORMAT, adFormat)
                putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnitName)
                putString(FirebaseAnalytics.Param.CURRENCY, "USD")
                putDouble(FirebaseAnalytics.Param.VALUE, revenue)
            })

        if (revenue > 0.0) {
            // 计算一天内的总收入
            val realTimeDayTime =
                TimeUtil.formatTime(TimeProvider.getCurrentTime(), TimeUtil.dayFormat())
            val lastEdTime =
                ConfigManager2.getInstance()
                    .getString("ad_total_revenue_every_day_date")
            var lastRevenue = 0.0
            // On the same day the stored string is parsed; text that cannot be parsed counts as
            // 0.0.
            if (realTimeDayTime == lastEdTime) {
                lastRevenue = ConfigManager2.getInstance()
                    .getString("ad_total_revenue_every_day")
                    .toDoubleOrNull() ?: 0.0
            } else {
                // On a new day only the date is replaced; lastRevenue stays 0.0, so the total
                // restarts from this event.
                ConfigManager2.getInstance()
                    .putString(
                        "ad_total_revenue_every_day_date",
                        realTimeDayTime
                    )
            }
            // Example: a stored "0.02" on the same day plus a revenue of 0.01 gives about 0.03
            // (Double arithmetic), saved back as a string.
            val totalRevenue = lastRevenue + revenue
            ConfigManager2.getInstance()
                .putString("ad_total_revenue_every_day", totalRevenue.toString())
            // A threshold of zero or less turns the check off.
            val adlimit =
                RemoteConfigHolder.getDouble("ad_impression_one_day_revenue_threshold")
            if (adlimit > 0.0) {
                // No flag guards this, so once the total passes the threshold, every later
                // positive-revenue event that day reports again.
                if (totalRevenue > adlimit) {
                    UserFeatureReporter(
                        "user_feature_one_day_ad_revenue_threshold"
                    ).logToAppsFlyer()
                }
            }
        }
    }

    override fun onAdDismissed(adOtherParams: AdStatisticsEvent) {
    }

    override fun onLoadFailed(errorCode: Int) {
    }

    /**
     * Logs to logcat at error level and reports "ad_monitor_load_failed" with type, placement and
     * currency, in that order.
     */
    override fun onAdClosed(adOtherParams: AdStatisticsEvent) {
        val net = adOtherParams.networkName.orEmpty()
        val adType = adOtherParams.adType

        Log.e(
            "aft",
            "广告加载失败，场景=${adOtherParams.placement}，类型=${adType}，网络为：${net}"
        )
        StatisticsLogForMutilFields.getInstance()
            .report(
                "ad_monitor_load_failed",
                adOtherParams.adType,
                adOtherParams.placement,
                adOtherParams.currency
            )
    }

    /**
     * Reports "ad_monitor_load_start" with the ad unit id as the last field.
     */
    override fun onAdRewarded(adOtherParams: AdStatisticsEvent) {
        // 开始拉取广告
        val net = adOtherParams.networkName.orEmpty()
        val adType = adOtherParams.adType

        Log.e(
            "aft",
            "广告开始加载，场景=${adOtherParams.placement}，类型=${adType}，网络为：${net}"
        )
        StatisticsLogForMutilFields.getInstance()
            .report(
                "ad_monitor_load_start",
                adOtherParams.adType,
                adOtherParams.placement,
                adOtherParams.adUnitId
            )
    }

    /**
     * Always reports "ad_monitor_load_success" and the Firebase user feature; the first call in
     * the process also sends the app's live time from Performance.
     */
    override fun onAdImpression(adOtherParams: AdStatisticsEvent) {
        // 广告获取成功
        val net = adOtherParams.networkName.orEmpty()
        val adType = adOtherParams.adType

        val placement = adOtherParams.placement.orEmpty()

        Log.e(
            "aft",
            "广告加载成功，场景=${adOtherParams.placement}，类型=${adType}，网络为：${net}"
        )
        // Not synchronized, so calls from several threads at once could each see false.
        if (!isFirstAdLoadSuccess) {
            isFirstAdLoadSuccess = true
            StatisticsLogForMutilFields.getInstance().report(
                "ad_monitor_load_success_first",
                net,
                adType,
                placement,
                adOtherParams.duration.toString(),
                Performance.appLiveTime.toString()
            )
        }
        // A null priceMicros or adUnitId is sent as an empty string.
        StatisticsLogForMutilFields.getInstance().report(
            "ad_monitor_load_success",
            net,
            adType,
            placement,
            adOtherParams.duration.toString(),
            adOtherParams.priceMicros?.toString().orEmpty(),
            adOtherParams.adUnitId.orEmpty()
        )
        UserFeatureReporter(
            "user_feature_ad_load_success",
            net,
            adType,
            placement
        ).logToFirebase()
    }

    override fun onAdPaid(adOtherParams: AdStatisticsEvent) {}

    /**
     * Reports "ad_monitor_display_failed" with network, type, placement and currency.
     */
    override fun onAdShown(adOtherParams: AdStatisticsEvent) {
        StatisticsLogForMutilFields.getInstance().report(
            "ad_monitor_display_failed",
            adOtherParams.networkName.orEmpty(),
            adOtherParams.adType,
            adOtherParams.placement,
            adOtherParams.currency
        )
    }

    /**
     * Both branches report "ad_monitor_display_success"; DIRECT_AD adds detail and extra, and
     * other networks add the price in micros instead.
     */
    override fun onAdClicked(adOtherParams: AdStatisticsEvent) {
        if (AdxDspName.DIRECT_AD.networkName == adOtherParams.networkName) {
            StatisticsLogForMutilFields.getInstance().report(
                "ad_monitor_display_success",
                adOtherParams.networkName,
                adOtherParams.adType,
                adOtherParams.placement,
                adOtherParams.adUnitId,
                adOtherParams.detail,
                adOtherParams.extra
            )
        } else {
            StatisticsLogForMutilFields.getInstance().report(
                "ad_monitor_display_success",
                adOtherParams.networkName,
                adOtherParams.adType,
                adOtherParams.placement,
                adOtherParams.priceMicros?.toString().orEmpty(),
                adOtherParams.adUnitId
            )
        }
    }

    override fun reportDuration(placement: String, durationMillis: Long) {
    }

    /**
     * super runs before the cold-open check, so it is called even when the report is skipped.
     */
    override fun reportDisplayExpect(placement: String) {
        super.reportDisplayExpect(placement)
        // Only the cold-open placement is deduplicated; every other placement is reported on each
        // call.
        if (placement == "app_cold_open_insert") {
            if (coldOpenShown) {
                return
            }
            coldOpenShown = true
        }
        StatisticsLogForMutilFields.getInstance().report("ad_monitor_expect_show", placement)
    }

    /**
     * Only the first "app_cold_open_insert" failure reaches statistics; its later errMsg values
     * are dropped.
     */
    override fun reportAdFailure(adType: String, placement: String, errMsg: String) {
        if (placement == "app_cold_open_insert") {
            if (coldOpenFailed) {
                return
            }
            coldOpenFailed = true
        }
        StatisticsLogForMutilFields.getInstance()
            .report("ad_monitor_expect_show_failed", adType, placement, errMsg)
    }

    /**
     * Reports every call as "ad_monitor_invoke_show" without deduplication.
     */
    override fun reportAdRequest(adType: String, placement: String) {
        StatisticsLogForMutilFields.getInstance().report("ad_monitor_invoke_show", adType, placement)
    }

    /**
     * Reports "max_fallback_to_adx" only when adSdkType equals 2; for other values the change is
     * not recorded.
     */
    override fun onPlacementChange(type: String) {
        if (adSdkType == 2L) {
            StatisticsLogForMutilFields.getInstance().report("max_fallback_to_adx", type)
        }
    }
}
