@file:JvmName("MaxNativeAdKt")

package com.torsavio.united.international.ads.adsource.nativead

import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.torsavio.united.international.ads.pool.AdFrequencyLimiter
import com.valnetec.drive.R

/**
 * One limiter shared by every MaxNativeAd instance.
 */
internal val maxNativeAdFrequency by lazy { AdFrequencyLimiter() }

/**
 * ecpm2 returns this until a revenue callback arrives.
 */
internal var defaultRevenue: Double = Double.Companion.MAX_VALUE

/**
 * Binds a MAX native ad into the built-in medium native layout when the caller gives no binder.
 */
internal val defaultBinder: MaxNativeAdViewBinder by lazy {
    MaxNativeAdViewBinder.Builder(R.layout.ad_native_medium)
        .setTitleTextViewId(R.id.ad_native_title)
        .setBodyTextViewId(R.id.ad_native_desc)
        .setIconImageViewId(R.id.ad_native_image)
        .setCallToActionButtonId(R.id.ad_native_cta)
        .build()
}
