/*
 * Picks the ad unit lists for each ad format from a remote SDK-type switch. It also builds the
 * native view binders, reads the preload cache config from remote JSON, and limits how often
 * backup ads may show each day. Each unit list is a lazy value, so getAdSdkType is read when that
 * list is first used, and the chosen list then stays fixed for the process. The public getters
 * return these cached lists, and several getters share the one interstitial list.
 */
package com.cyviren.compass.ads

import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.TimeUtil
import com.google.gson.Gson
import com.torsavio.united.international.ads.init.AdCacheConfig
import com.torsavio.united.international.ads.init.AdUnitWrapper
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.util.DeviceUtil

/**
 * Banner units ignore the SDK type and always hold exactly one unit.
 */
private val bannerAdUnits: List<AdUnitWrapper> by lazy {
    listOf(
        AdNetworkIds.bannerAdUnit(),
    )
}

// Ad SDK type 1: backup units only, 2: primary unit followed by backup unit, otherwise: primary unit only
private val interstitialAdUnits: List<AdUnitWrapper> by lazy {
    // Evaluated once, on first access, so a later change to key_ad_sdk_type is not seen until the
    // process restarts; where both units are listed, the primary comes before the backup.
    when (getAdSdkType()) {
        1L -> listOf(
            AdNetworkIds.backupInterstitialAdUnit()
        )

        2L -> listOf(
            AdNetworkIds.interstitialAdUnit(),
            AdNetworkIds.backupInterstitialAdUnit()
        )

        else -> listOf(
            AdNetworkIds.interstitialAdUnit()
        )
    }
}
private val nativeBannerSmallAdUnits: List<AdUnitWrapper> by lazy {
    when (getAdSdkType()) {
        1L -> listOf(
            AdNetworkIds.backupNativeBannerAdUnit()
        )

        2L -> listOf(
            AdNetworkIds.nativeBannerAdUnit(),
            AdNetworkIds.backupNativeBannerAdUnit()
        )

        else -> listOf(
            AdNetworkIds.nativeBannerAdUnit()
        )
    }
}
private val nativeSmallAdUnits: List<AdUnitWrapper> by lazy {
    when (getAdSdkType()) {
        1L -> listOf(
            AdNetworkIds.backupNativeSmallAdUnit(),
        )

        2L -> listOf(
            AdNetworkIds.nativeSmallAdUnit(),
            AdNetworkIds.backupNativeSmallAdUnit(),
        )

        else -> listOf(
            AdNetworkIds.nativeSmallAdUnit(),
        )
    }
}
private val nativeMediumAdUnits: List<AdUnitWrapper> by lazy {
    when (getAdSdkType()) {
        1L -> listOf(
            AdNetworkIds.backupNativeMediumAdUnit()
        )

        2L -> listOf(
            AdNetworkIds.nativeMediumAdUnit(),
            AdNetworkIds.backupNativeMediumAdUnit()
        )

        else -> listOf(
            AdNetworkIds.nativeMediumAdUnit()
        )
    }
}
private val nativeManualAdUnits: List<AdUnitWrapper> by lazy {
    when (getAdSdkType()) {
        1L -> listOf(
            AdNetworkIds.backupNativeManualAdUnit()
        )

        2L -> listOf(
            AdNetworkIds.nativeBannerAdUnit(),
            AdNetworkIds.backupNativeManualAdUnit()
        )

        else -> listOf(
            AdNetworkIds.nativeBannerAdUnit()
        )
    }
}
private val rewardAdUnits: List<AdUnitWrapper> by lazy {
    when (getAdSdkType()) {
        1L -> listOf(
            AdNetworkIds.backupRewardAdUnit()
        )

        2L -> listOf(
            AdNetworkIds.rewardAdUnit(),
            AdNetworkIds.backupRewardAdUnit()
        )

        else -> listOf(
            AdNetworkIds.rewardAdUnit()
        )
    }
}

/**
 * cold open interstitial
 */
private val interstitialColdOpenAdUnits: List<AdUnitWrapper> by lazy {
    when (getAdSdkType()) {
        1L -> listOf(
            AdNetworkIds.backupInterstitialAdUnit()
        )

        2L -> listOf(
            AdNetworkIds.coldOpenInterstitialAdUnit(),
            AdNetworkIds.backupInterstitialAdUnit()
        )

        else -> listOf(
            AdNetworkIds.coldOpenInterstitialAdUnit()
        )
    }
}

// 预加载缓存配置默认值
private val defaultCacheConfig = AdCacheConfig(
    null,
    null,
    500L,
    100L,
    null,
    50L,
    30L,
    50L,
    null,
    5000L,
    5000L,
    5000L,
    false,
    20000L,
    20000L,
    true,
    15000L,
    10
)

/**
 * Binds the ad's title, body, advertiser, media and icon to the given layout's views, and
 * registers R.id.ad_parent as the call-to-action view; no ad options view is bound.
 */
internal fun createIconBinder(layoutId: Int): MaxNativeAdViewBinder {
    return MaxNativeAdViewBinder.Builder(layoutId)
        .setTitleTextViewId(R.id.title_text_view)
        .setBodyTextViewId(R.id.body_text_view)
        .setAdvertiserTextViewId(R.id.advertiser_textView)
        .setMediaContentViewGroupId(R.id.media_view_container)
        .setIconImageViewId(R.id.icon_image_view)
        .setCallToActionButtonId(R.id.ad_parent)
        .build()
}

/**
 * Same mapping as createIconBinder but with no icon view; it binds the ad options group instead
 * and uses R.id.cta_button as the call-to-action.
 */
fun createOptionsBinder(layoutId: Int): MaxNativeAdViewBinder {
    return MaxNativeAdViewBinder.Builder(layoutId)
        .setTitleTextViewId(R.id.title_text_view)
        .setBodyTextViewId(R.id.body_text_view)
        .setAdvertiserTextViewId(R.id.advertiser_textView)
        .setMediaContentViewGroupId(R.id.media_view_container)
        .setOptionsContentViewGroupId(R.id.ad_options_view)
        .setCallToActionButtonId(R.id.cta_button)
        .build()
}

/**
 * Parses the remote JSON into AdCacheConfig on every call, with a new Gson and no caching. An
 * empty string, a null parse result or any thrown error, such as malformed JSON, all fall back to
 * defaultCacheConfig. Fields absent from the JSON are not merged with the defaults.
 */
fun getAdCacheConfig(): AdCacheConfig {
    return try {
        val jsonStr = RemoteConfigHolder.ConfigStore.getString("ad_pool_cache_config_key")
        if (jsonStr.isEmpty()) return defaultCacheConfig
        val gson = Gson()
        gson.fromJson(jsonStr, AdCacheConfig::class.java) ?: defaultCacheConfig
    } catch (e: Throwable) {
        defaultCacheConfig
    }
}
/**
 * Raw remote value that selects the unit lists above; only 1 and 2 change the choice, and every
 * other value picks the primary unit alone.
 */
fun getAdSdkType():Long{
    return RemoteConfigHolder.ConfigStore.getLong("key_ad_sdk_type")
}
internal fun getBannerAdUnitList(): List<AdUnitWrapper> {
    return bannerAdUnits
}
fun getInterstitialAdUnitList(): List<AdUnitWrapper> {
    return interstitialAdUnits
}
fun getNativeBannerSmallAdUnitList(): List<AdUnitWrapper> {
    return nativeBannerSmallAdUnits
}
fun getNativeManualAdUnitList(): List<AdUnitWrapper> {
    return nativeManualAdUnits
}
internal fun getRewardAdUnitList(): List<AdUnitWrapper> {
    return rewardAdUnits
}
fun getInterstitialColdOpenAdUnitList(): List<AdUnitWrapper> {
    return interstitialColdOpenAdUnits
}

/** The units of the full-screen insert places; the image preview place reads them as the AppLovin list. */
fun getCommonInsertAdUnitList(): List<AdUnitWrapper> {
    return interstitialAdUnits
}
/**
 * Returns the same list object as getInterstitialAdUnitList and getCommonInsertAdUnitList.
 */
fun getAppLovinInterstitialAdUnitList(): List<AdUnitWrapper> {
    return interstitialAdUnits
}

/**
 * The remote switch of the full-screen insert places. No remote key gates them, so they follow
 * only the user switch that setEnabled sets.
 */
fun getInterstitialAdFullScreenAd(): () -> Boolean = { true }

/**
 * Allows a backup ad only when fewer than the daily maximum have been shown today and more than
 * the configured interval has passed since the stored show time. Reading the count has a side
 * effect: it resets the stored count to 0 when the show time falls on another day. This method
 * does not record a show itself.
 */
fun shouldShowBackupAd(): Boolean {
    val showTime = ConfigManager3.getInstance().getLong("key_backup_ad_show_time")
    val currentTime = System.currentTimeMillis()
    var isSameDay = TimeUtil.isSameDay(showTime, currentTime)
   
    if (!isSameDay) {
        // Reset before the read below, so a new day starts at 0; e.g. with a maximum of 3, a count
        // of 3 left from yesterday no longer blocks today.
        ConfigManager3.getInstance().putInt("key_backup_ad_show_count", 0)
    }
    val showCount = ConfigManager3.getInstance().getInt("key_backup_ad_show_count")
   
    // Both conditions are always evaluated because this is a non-short-circuit and. The interval
    // check uses the raw millisecond difference, so a show time in the future gives a negative
    // value and fails.
    return (showCount < DeviceUtil.getBackupAdMaxShowCount()) and (currentTime - showTime > DeviceUtil.getBackupAdShowInterval())
}
