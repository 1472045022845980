/*
 * Holds remotely supplied settings for ad retry, load limits, native caching and banner refresh,
 * read from JSON through Gson using the snake_case key in each SerializedName. The same object can
 * be passed between Android components, because Parcelize generates its Parcelable code from the
 * constructor properties.
 */
package com.torsavio.united.international.ads.init

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every parameter has a default, so on the JVM Kotlin also emits a no-argument constructor; when
 * Gson uses it, keys missing from the JSON keep these defaults, for example 20,000 ms between
 * banner refreshes. A key sent with a null value still replaces its default, and most fields are
 * nullable, so callers must supply their own fallback.
 */
@Parcelize
data class AdCacheConfig(
    @SerializedName("max_retry_interval") val maxRetryInterval: Int? = null,
    @SerializedName("adx_retry_interval") val adxRetryInterval: Long? = null,
    @SerializedName("max_native_ad_load_success_limit") val maxNativeAdLoadSuccessLimit: Long? = null,
    @SerializedName("max_native_ad_load_failed_limit") val maxNativeAdLoadFailedLimit: Long? = null,
    @SerializedName("adx_native_ad_load_success_limit") val adxNativeAdLoadSuccessLimit: Long? = null,
    @SerializedName("adx_native_ad_load_failed_limit") val adxNativeAdLoadFailedLimit: Long? = null,
    @SerializedName("adx_banner_refresh_success_limit") val adxBannerRefreshSuccessLimit: Long? = 30,
    @SerializedName("adx_banner_refresh_failed_limit") val adxBannerRefreshFailedLimit: Long? = 50,
    @SerializedName("native_cache_pool_size") val nativeCachePoolSize: Map<String, Int>? = null,
    @SerializedName("native_ad_auto_refresh_millis") val nativeAdAutoRefreshMillis: Long? = 5_000L, //native默认5s刷新
    @SerializedName("max_auto_refresh_show_interval_millis") val maxAutoRefreshShowIntervalMillis: Long? = 5_000L,
    @SerializedName("adx_auto_refresh_show_interval_millis") val adxAutoRefreshShowIntervalMillis: Long? = 5_000L,
    @SerializedName("background_adx_load_switch") val backgroundAdxLoadSwitch: Boolean = false, //是否开启adx后台加载
    @SerializedName("adx_banner_refresh_success_interval_millis") val adxBannerRefreshSuccessIntervalMillis: Long? = 20_000L, //成功刷新间隔时长
    @SerializedName("adx_banner_refresh_failed_interval_millis") val adxBannerRefreshFailedIntervalMillis: Long? = 20_000L, //失败刷新间隔时长
    @SerializedName("adx_banner_refresh_switch") val adxBannerRefreshSwitch: Boolean? = true, //是否开启adx banner轮询
    @SerializedName("max_native_ad_unit_frequency_millis") val maxNativeAdUnitFrequencyMillis: Long? = null,
    @SerializedName("adx_native_banner_bidding_win_ratio") val adxNativeBannerBiddingWinRatio: Int? = null, //adx native banner 比价胜出比例
) : Parcelable
