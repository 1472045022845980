/*
 * Creates the banner ad source for the resource details placement from the shared banner unit
 * list, with ResourceVideoDetailsAdCondition as its condition.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.slot.AdSlot
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object ResourceVideoDetailsAdCreator : () -> AdSlot {
    override fun invoke(): AdSlot {
        return AdSourceFactory().createBannerAdSource(
            "resource_details_banner",
            getBannerAdUnitList(),
            ResourceVideoDetailsAdCondition
        )
    }
}
