@file:JvmName("MaxNativeAdKt")

package com.torsavio.united.international.ads.adsource.nativead

import com.torsavio.united.international.ads.pool.AdFrequencyLimiter

/**
 * One limiter shared by every MaxNativeAd instance.
 */
internal val maxNativeAdFrequency by lazy { AdFrequencyLimiter() }

/**
 * ecpm2 returns this until a revenue callback arrives.
 */
internal var defaultRevenue: Double = Double.Companion.MAX_VALUE
