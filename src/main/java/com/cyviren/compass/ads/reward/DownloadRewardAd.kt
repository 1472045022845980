/*
 * Runs the download speed-up reward: a guide dialog offers a rewarded video, and when the user
 * earns the reward a success dialog is shown on the main thread. Each DownloadRewardListener ties
 * one ad showing to the dialog it should close, the LiveData that receives status strings and the
 * callback handed on to the success dialog. Whether the reward is active depends only on
 * rewardExpireTime compared with TimeProvider's current time. resetReward clears that time and
 * writes false for Key.VIP_TRY to P2P.
 */
package com.cyviren.compass.ads.reward

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.telravo.library.Key
import com.telravo.library.P2P
import com.jaldevel.drive.kernel.system.TimeProvider
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.international.ads.adsource.reward.OnRewardShowListener
import com.torsavio.united.international.ads.presenter.reward.RewardAdPresenter
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.R
import com.cyviren.compass.ads.view.RewardDialog

@Tag("DownloadRewardAd")
class DownloadRewardAd(val rewardAdPlace: RewardAdPresenter) : IShowAdRewardInteface {
    // The reward stays active while the current time is before this value
    var rewardExpireTime = 0L
        private set

    override fun isAvailable(): Boolean {
        // Strictly before: at the expiry time itself the reward is already over.
        return TimeProvider.currentTime() < rewardExpireTime
    }

    /** Whether the reward is active ([isAvailable]), under the name the download scene reads. */
    fun isRewarded(): Boolean = isAvailable()

    fun resetReward() {
        // With the expiry at 0, isAvailable is false for any current time of 0 or more.
        rewardExpireTime = 0L
        P2P.getInstance().setParameter(Key.VIP_TRY, "false")
        "MARS_AD_LOG DownloadRewardAd resetReward".d()
    }

    /** The logout's name for [resetReward]. */
    fun clear() = resetReward()

    override val adPlace: RewardAdPresenter
        get() = rewardAdPlace

    /** Whether the reward's countdown can show: the reward is active ([isAvailable]). */
    fun canShow(): Boolean = isAvailable()

    private fun buildRewardListener(
        fragment: DialogFragment?,
        data: MutableLiveData<String>?,
        function: () -> Unit,
    ): OnRewardShowListener {
        return DownloadRewardListener(
            data = data,
            fragment = fragment,
            ad = this,
            function = function,
        )
    }

    private fun showRewardSuccess(function: () -> Unit) {
        // The success dialog goes on whatever activity is on top; if that is not a
        // FragmentActivity, nothing is shown and function is not passed on.
        val activity = ActivityLifecycleManager.getTopActivity() as? FragmentActivity ?: return
        // Posting to the main handler puts the dialog on the main thread, whichever thread the
        // listener callback came from.
        MainHandlerHolder.mainHandler().post {
            displayRewardSuccessDialog(activity, function)
        }
    }

    private fun displayRewardSuccessDialog(
        activity: FragmentActivity,
        function: () -> Unit,
    ) {
        RewardDialog().showRewardSuccessDialog(
            activity,
            "reward_download_speed_up",
            R.string.reward_success_title,
            function,
        )
    }

    override fun showAd(ac: FragmentActivity, statusLive: MutableLiveData<String>) {
        rewardAdPlace.showRewarded(
            ac,
            buildRewardListener(null, statusLive) {},
            ""
        )
    }

    fun showRewardGuide(activity: FragmentActivity, onAcceptReward: () -> Unit) {
        // The guide dialog goes on the top activity rather than the one passed in; with no
        // FragmentActivity on top, nothing happens.
        val activity = ActivityLifecycleManager.getTopActivity() as? FragmentActivity ?: return
        RewardDialog().showGuideDialog(
            activity,
            R.string.reward_speed_up_guide_dialog_title,
            "reward_download_speed_up",
        ) {
            // The guide dialog hands itself in as it, so the listener can dismiss it once the ad
            // shows or fails; if no ad is ready, a toast appears instead.
            if (rewardAdPlace.showIfAvailable()) {
                rewardAdPlace.showRewarded(
                    activity,
                    buildRewardListener(
                        fragment = it,
                        data = null,
                        function = onAcceptReward,
                    ),
                    ""
                )
            } else {
                ToastUtils.showToast(R.string.ad_not_available_toast)
            }
        }
    }

    /** The download list's name for [showRewardGuide]. */
    fun show(activity: FragmentActivity, onAcceptReward: () -> Unit) = showRewardGuide(activity, onAcceptReward)

    private class DownloadRewardListener(
        private val data: MutableLiveData<String>?,
        private val fragment: DialogFragment?,
        private val ad: DownloadRewardAd,
        private val function: () -> Unit,
    ) : OnRewardShowListener {
        override fun onAdShown() {
            // dismissAllowingStateLoss lets the guide close even after the activity has saved its
            // state.
            fragment?.dismissAllowingStateLoss()
            data?.postValue("Show")
        }

        override fun onShowFailed() {
            ToastUtils.showToast(R.string.ad_not_available_toast)
            fragment?.dismissAllowingStateLoss()
            data?.postValue("Failed")
        }

        override fun onAdClosed() {
        }

        override fun onAdClicked() {
            data?.postValue("Click")
        }

        override fun onRewardEarned() {
            ad.showRewardSuccess(function)
            data?.postValue("Rewarded")
        }
    }
}
