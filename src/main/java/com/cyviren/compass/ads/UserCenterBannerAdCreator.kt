package com.cyviren.compass.ads

import com.torsavio.united.international.ads.slot.AdSlot2
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object UserCenterBannerAdCreator : () -> AdSlot2 {
    override fun invoke(): AdSlot2 {
        // Banner source for the user center placement, gated by UserCenterBannerAdCondition.
        return AdSourceFactory().createBannerAdSource(
            "user_center_banner",
            getBannerAdUnitList(),
            UserCenterBannerAdCondition
        )
    }
}
