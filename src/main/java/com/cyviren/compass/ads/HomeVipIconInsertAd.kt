/*
 * Each call creates an interstitial controller for the home VIP icon placement from the shared
 * interstitial unit list.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.control.AdController
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.util.DeviceUtil

internal object HomeVipIconInsertAd : () -> AdController {
    override fun invoke(): AdController {
        return AdSourceFactory().createInterstitialAdSource(
            "home_vip_icon_insert",
            getInterstitialAdUnitList(),
        ) {
            // The enable rule lives in DeviceUtil rather than here.
            DeviceUtil.isHomeVipIconInsertAdEnabled()
        }
    }
}
