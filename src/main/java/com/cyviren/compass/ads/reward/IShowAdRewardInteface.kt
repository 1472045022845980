package com.cyviren.compass.ads.reward

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.torsavio.united.international.ads.presenter.reward.RewardAdPresenter

/**
 * Shared contract for reward ads: the presenter, whether the reward is currently granted, and a
 * way to show the ad. Status strings are reported through statusLive.
 */
interface IShowAdRewardInteface {
    val adPlace: RewardAdPresenter
    fun isAvailable(): Boolean
    fun showAd(activity: FragmentActivity, statusLive: MutableLiveData<String>)
}
