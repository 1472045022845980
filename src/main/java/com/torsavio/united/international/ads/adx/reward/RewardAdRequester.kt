/*
 * Wraps each request for one ad unit in a new AdxRewardRequestTask and hands it to AdxManager's
 * shared request executor, returning without waiting.
 */
package com.torsavio.united.international.ads.adx.reward

import com.torsavio.united.international.ads.adx.AdxLoadListener
import com.torsavio.united.international.ads.adx.AdxManager

class RewardAdRequester(private val adUnitId: String) {
    fun requestAd(listener: AdxLoadListener?) {
        val task = AdxRewardRequestTask(
            adUnitId,
            listener
        )
        AdxManager.requestExecutor.execute(task)
    }
}
