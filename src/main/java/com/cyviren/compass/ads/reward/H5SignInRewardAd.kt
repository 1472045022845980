/*
 * Shows a rewarded video for the H5 sign-in and remembers whether the reward was earned. showAd
 * attaches a listener that posts status strings to the caller's LiveData and, on reward, calls
 * markRewarded, after which isAvailable returns true. The flag starts false and nothing in this
 * class sets it back.
 */
package com.cyviren.compass.ads.reward

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.international.ads.adsource.reward.OnRewardShowListener
import com.torsavio.united.international.ads.presenter.reward.RewardAdPresenter
import com.cyviren.compass.R

@Tag("H5SignInRewardAd")
class H5SignInRewardAd(
    private val rewardOldAd: RewardAdPresenter,
) : IShowAdRewardInteface {

    override fun isAvailable(): Boolean = rewardGranted

    private var rewardGranted = false

    override val adPlace: RewardAdPresenter
        get() = rewardOldAd

    private fun createListener(
        data: MutableLiveData<String>,
        function: () -> Unit,
    ): OnRewardShowListener {
        return H5SignInRewardListener(data = data, function = function)
    }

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

    private class H5SignInRewardListener(
        private val data: MutableLiveData<String>,
        private val function: () -> Unit,
    ) : OnRewardShowListener {
        override fun onAdShown() {
            data.postValue("Show")
        }

        override fun onShowFailed() {
            // A failed show posts "Failed" after a toast; onAdClosed posts nothing, so closing an
            // ad leaves the last posted status in place.
            ToastUtils.showToast(R.string.ad_not_available_toast)
            data.postValue("Failed")
        }

        override fun onAdClosed() {
        }

        override fun onAdClicked() {
            data.postValue("Click")
        }

        override fun onRewardEarned() {
            // The callback runs before "Rewarded" is posted, so an observer reacting to that
            // status already sees isAvailable as true.
            function()
            data.postValue("Rewarded")
        }
    }
}
