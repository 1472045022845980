/*
 * Each call builds a native presenter for the home card with the small chapter layout. It is gated
 * by a remote switch plus newbie launch protection.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.remoteconfig.LaunchTimesConfig

internal object HomeCardAd : () -> MonitoredAdPresenter {

    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "home_card_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_novel_chapter_native_small),
        ) {
            // The && short-circuits, so homeCardAdProtectTimes is read only when the switch is on.
            // A true isLaunchCountAtMost result blocks the ad.
            RemoteConfigHolder.instance.getBoolean("switch_home_card_ad") &&
                    !LaunchTimesConfig.isLaunchCountAtMost(
                        AdManager.instance.adNewbieProtectConfig.homeCardAdProtectTimes
                    )
        }
    }

}
