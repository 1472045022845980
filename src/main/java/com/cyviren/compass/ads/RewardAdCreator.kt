/*
 * Builds a mediator reward ad source from the shared reward unit list; each call creates a new
 * factory and a new source.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdSourceFactory
import com.torsavio.united.international.ads.mediator.MediatorRewardAdSource

internal object RewardAdCreator : () -> MediatorRewardAdSource {
    override fun invoke(): MediatorRewardAdSource {
        return AdSourceFactory().createMediatorRewardSource(getRewardAdUnitList())
    }
}
