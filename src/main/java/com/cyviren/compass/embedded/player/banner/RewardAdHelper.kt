/*
 * Shows a rewarded ad and runs a refresh callback once the ad reports a reward. showRewardAd first
 * asks the ad place whether it can show; if not, it shows a no-ad toast, otherwise it hands showAd
 * a LiveData that onRewardResult watches.
 */
package com.cyviren.compass.embedded.player.banner

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.R
import com.cyviren.compass.ads.reward.IShowAdRewardInteface

fun showRewardAd(
    activity: FragmentActivity?,
    rewardAd: IShowAdRewardInteface,
    refreshRewardResult: () -> Unit
) {
    when {
        // Even with no ad available, show is still called when an activity is given.
        !rewardAd.adPlace.showIfAvailable() -> {
            activity?.let { rewardAd.adPlace.show(it) }
            ToastUtils.showToast(R.string.v5_no_ad_desc)
        }

        // Reached only when showIfAvailable returned true; if the activity is also null, nothing
        // happens.
        activity != null -> {
            val rewardResult = MutableLiveData<String>()
            // Observing with the activity as lifecycle owner ties the observer to that activity's
            // lifecycle; only the exact string "Rewarded" triggers the refresh, and any other
            // result is ignored.
            rewardResult.observe(activity) {
                onRewardResult(refreshRewardResult, it)
            }
            rewardAd.showAd(
                activity,
                rewardResult
            )
        }
    }
}

private fun onRewardResult(
    refreshRewardResult: () -> Unit,
    adResult: String
) {
    if (adResult == "Rewarded") {
        refreshRewardResult()
    }
}

/** The callers' name for the functions of this file. */
object RewardAdHelper {
    fun showRewardAd(
        activity: FragmentActivity?,
        rewardAd: IShowAdRewardInteface,
        refreshRewardResult: () -> Unit
    ) = com.cyviren.compass.embedded.player.banner.showRewardAd(activity, rewardAd, refreshRewardResult)
}
