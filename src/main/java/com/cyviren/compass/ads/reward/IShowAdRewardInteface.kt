package com.cyviren.compass.ads.reward

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.torsavio.united.international.ads.presenter.reward.RewardAdPresenter
import com.cyviren.compass.ActivityLifecycleManager

/**
 * Shared contract for reward ads: the presenter, whether the reward is currently granted, and a
 * way to show the ad. Status strings are reported through statusLive.
 */
interface IShowAdRewardInteface {
    val adPlace: RewardAdPresenter
    fun isAvailable(): Boolean
    fun showAd(activity: FragmentActivity, statusLive: MutableLiveData<String>)

    /** The presenter that loads this placement's ads ([adPlace]). */
    val adLoader: RewardAdPresenter get() = adPlace

    /** The presenter whose switch says whether this placement is on ([adPlace]). */
    val adConfig: RewardAdPresenter get() = adPlace

    /** Whether the reward was earned ([isAvailable]). */
    fun isRewardUnlocked(): Boolean = isAvailable()

    /** Loads the ad on the screen on top, as a reward ad loads on an activity; none, no load. */
    fun load() {
        ActivityLifecycleManager.getTopActivity()?.let { adPlace.loadAd(it) }
    }
}
