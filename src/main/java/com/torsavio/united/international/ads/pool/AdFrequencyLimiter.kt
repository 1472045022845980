/*
 * Throttles repeated requests per ad unit id with a configured interval, tracking an in-memory
 * call count and a last stored time for each unit.
 */
package com.torsavio.united.international.ads.pool

import com.torsavio.united.international.ads.init.AdSdkInitializer

/**
 * 广告频控
 */
internal class AdFrequencyLimiter {
    private val unitCallCounts = mutableMapOf<String, Int>()
    private val lastShownTimes = mutableMapOf<String, Long>()

    fun isFrequencyCapped(unitId: String): Boolean {
        // A missing config or interval means the unit is never capped.
        val interval = AdSdkInitializer.params?.nativeAdCacheConfig?.invoke()?.maxNativeAdUnitFrequencyMillis ?: return false
        if (interval < 0) return false

        val count = unitCallCounts[unitId] ?: 0
        if (count < 1) {
            unitCallCounts[unitId] = count + 1
            return false
        }

        val last = lastShownTimes[unitId] ?: 0L
        return if (System.currentTimeMillis() - last < interval) {
            true
        } else {
            // A time is stored only at counts divisible by 10, so counts 1 to 9 pass and count 10
            // starts the capped window.
            if (count % 10 == 0) {
                lastShownTimes[unitId] = System.currentTimeMillis()
                unitCallCounts[unitId] = count + 1
                false
            } else {
                unitCallCounts[unitId] = count + 1
                false
            }
        }
    }
}
