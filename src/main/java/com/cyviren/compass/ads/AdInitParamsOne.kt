/*
 * Supplies the fixed count 1 on every call; no config is read.
 */
package com.cyviren.compass.ads

/**
 * 获取AdInitParams的maxAdCountPerDayFetcher
 *
 */

object AdInitParamsOne : () -> Int {
    override fun invoke(): Int {
        return 1
    }
}
