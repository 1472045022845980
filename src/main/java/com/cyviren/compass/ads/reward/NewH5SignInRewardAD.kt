/*
 * Follows the same flow as the H5 sign-in reward but with its own listener. The rewarded video
 * reports Show, Failed, Click or Rewarded to the caller's LiveData. Earning the reward calls
 * markRewarded, which turns isAvailable true for the rest of this instance's life.
 */
package com.cyviren.compass.ads.reward

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.international.ads.adsource.reward.OnRewardShowListener
import com.torsavio.united.international.ads.presenter.reward.RewardAdPresenter
import com.cyviren.compass.R

class NewH5SignInRewardAD(
    private val rewardOldAd: RewardAdPresenter,
    placement: String,
) : IShowAdRewardInteface {

    override fun isAvailable(): Boolean = rewardGranted

    private var rewardGranted = false

    override val adPlace: RewardAdPresenter
        get() = rewardOldAd

    private fun createListener(
        data: MutableLiveData<String>,
        function: () -> Unit,
    ): OnRewardShowListener {
        return NewH5SignInRewardListener(data = data, function = function)
    }

    /**
     * A fresh listener is built on each call, holding that call's statusLive, so several showings
     * report to their own LiveData.
     */
    override fun showAd(activity: FragmentActivity, statusLive: MutableLiveData<String>) {
        rewardOldAd.showRewarded(
            activity,
            createListener(
                data = statusLive,
                function = { markRewarded(activity) },
            ),
            ""
        )
    }

    fun markRewarded(activity: FragmentActivity) {
        rewardGranted = true
    }

    private class NewH5SignInRewardListener(
        private val data: MutableLiveData<String>,
        private val function: () -> Unit,
    ) : OnRewardShowListener {
        override fun onAdShown() {
            data.postValue("Show")
        }

        override fun onShowFailed() {
            ToastUtils.showToast(R.string.ad_not_available_toast)
            data.postValue("Failed")
        }

        /**
         * Closing the ad posts no status, so observers keep whatever value was posted last.
         */
        override fun onAdClosed() { }

        override fun onAdClicked() {
            data.postValue("Click")
        }

        override fun onRewardEarned() {
            // markRewarded runs first, so by the time observers get "Rewarded" the flag is already
            // set.
            function()
            data.postValue("Rewarded")
        }
    }
}
