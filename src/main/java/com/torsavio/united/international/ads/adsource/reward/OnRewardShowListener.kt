/*
 * Callbacks a caller receives about one show of a rewarded ad.
 */
package com.torsavio.united.international.ads.adsource.reward

interface OnRewardShowListener {
    fun onAdShown()
    fun onShowFailed()
    fun onAdClosed()
    fun onRewardEarned()
    fun onAdClicked()
}
