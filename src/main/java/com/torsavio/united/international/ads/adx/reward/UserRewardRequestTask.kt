/*
 * Runs as an AdxRunnable that sends one reward callback through getUserReward and logs the result
 * under the MARS_AD_LOG tag. It invokes callback only when the request returns without throwing;
 * failures are logged and then dropped.
 */
package com.torsavio.united.international.ads.adx.reward

import com.torsavio.kotlin.extension.d
import com.torsavio.united.international.ads.adx.AdxRunnable
import com.torsavio.united.international.ads.adx.server.getUserReward

internal class UserRewardRequestTask(
    private val adUnitId: String,
    private val transactionId: String,
    private val placement: String,
    private val customData: String,
    private val callback: () -> Unit
) : AdxRunnable() {

    override fun run() {
        runCatching {
            getUserReward(adUnitId, transactionId, placement, customData)
        }.onSuccess {
            d("AdxUserRewardRequestTask onSuccess: $it", "MARS_AD_LOG")
            // This runs even when getUserReward returns null, because only a thrown exception goes
            // to onFailure.
            callback()
        }.onFailure {
            d("AdxUserRewardRequestTask onFailure: ${it.message}", "MARS_AD_LOG")
        }
    }
}
