package com.cyviren.compass.ads.reward

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.international.ads.presenter.reward.RewardAdPresenter
import com.torsavio.united.international.ads.adsource.reward.OnRewardShowListener
import com.cyviren.compass.ads.VideoPlaybackConfig

@Tag("VideoSpeedUpRewardAd")
class VideoSpeedUpRewardAd(
    private val rewardOldAd: RewardAdPresenter,
    private val placement: String
) : IShowAdRewardInteface {

    override val adPlace: RewardAdPresenter
        get() = rewardOldAd

    private var shown = false

    override fun showAd(activity: FragmentActivity, statusListener: MutableLiveData<String>) {
        // The reward callback fires only from onRewardEarned, so a failed or skipped ad never
        // marks this placement as shown.
        rewardOldAd.showRewarded(activity, createListener(statusListener) {
            onAdShown(activity)
        }, "")
    }

    // Called once the user has earned the reward
    fun onAdShown(activity: FragmentActivity) {
        shown = true
        VideoPlaybackConfig.recordRewardVideoCount(placement)
    }

    /**
     * True only after a reward was earned, and stays true until resetShown is called.
     */
    override fun isAvailable(): Boolean = shown

    private fun createListener(
        statusListener: MutableLiveData<String>,
        onReward: () -> Unit
    ): OnRewardShowListener = RewardListener(statusListener, onReward)

    /** Whether the reward was earned ([isAvailable]), under the name the speed-up presenter reads. */
    fun isRewarded(): Boolean = isAvailable()

    /** The name the player screens call [resetShown] by. */
    fun resetRewardState() = resetShown()

    fun resetShown() {
        shown = false
    }

    fun getPresenter(): RewardAdPresenter = rewardOldAd

    /** A reward earned before stays until refresh, which lets the next play ask for the ad again. */
    fun needsRefresh(): Boolean = shown

    fun refresh() = resetShown()

    val rewardAd: RewardAdPresenter get() = rewardOldAd

    /** The daily limit of this placement's reward ads ([VideoPlaybackConfig.videoSpeedUp] a day). */
    val rewardConfig: RewardConfig get() = RewardConfig()

    inner class RewardConfig {
        /** Whether the ad may still be shown today. */
        fun canShow(): Boolean =
            VideoPlaybackConfig.getRewardVideoCount(placement) < VideoPlaybackConfig.getDefault().videoSpeedUp
    }

    private class RewardListener(
        private val statusListener: MutableLiveData<String>,
        private val onReward: () -> Unit
    ) : OnRewardShowListener {

        override fun onAdClosed() { }

        override fun onRewardEarned() {
            // Runs before the status is posted, so an observer reacting to "Rewarded" already sees
            // isAvailable as true.
            onReward()
            statusListener.postValue("Rewarded")
        }

        override fun onAdShown() { statusListener.postValue("Show") }

        override fun onShowFailed() {
            ToastUtils.showToast(R.string.ad_show_failed)
            statusListener.postValue("Failed")
        }

        override fun onAdClicked() { statusListener.postValue("Click") }
    }
}
