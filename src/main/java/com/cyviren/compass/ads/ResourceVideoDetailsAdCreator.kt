package com.cyviren.compass.ads

import com.torsavio.united.international.ads.slot.AdSlot2
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object ResourceVideoDetailsAdCreator : () -> AdSlot2 {
    override fun invoke(): AdSlot2 {
        // Banner source for the resource details placement, gated by
        // ResourceVideoDetailsAdCondition.
        return AdSourceFactory().createBannerAdSource(
            "resource_details_banner",
            getBannerAdUnitList(),
            ResourceVideoDetailsAdCondition
        )
    }
}
