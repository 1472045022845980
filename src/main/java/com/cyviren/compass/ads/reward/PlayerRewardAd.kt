package com.cyviren.compass.ads.reward

import android.app.Activity
import com.torsavio.united.international.ads.presenter.reward.RewardAdPresenter

/**
 * A reward ad that a player preloads when it opens: its [loader] loads through the placement's
 * presenter, which loads nothing while the placement is off.
 */
class PlayerRewardAd(private val presenter: RewardAdPresenter) {

    val loader = Loader()

    inner class Loader {
        /** Whether the placement is on, so that loading may start. */
        fun canLoad(): Boolean = presenter.isAvailable()

        fun load(activity: Activity, onLoaded: ((Boolean) -> Unit)?) = presenter.loadAd(activity, onLoaded)
    }

    fun hasCache(): Boolean = presenter.hasReadyAd()

    fun clearCache() = presenter.clearCache()
}
