/*
 * Creates the banner ad source for the user center placement from the shared banner unit list,
 * with UserCenterBannerAdCondition as its gate.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.slot.AdSlot
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object UserCenterBannerAdCreator : () -> AdSlot {
    override fun invoke(): AdSlot {
        return AdSourceFactory().createBannerAdSource(
            "user_center_banner",
            getBannerAdUnitList(),
            UserCenterBannerAdCondition
        )
    }
}
