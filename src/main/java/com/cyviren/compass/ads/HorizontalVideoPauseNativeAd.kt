/*
 * Each call builds a native presenter for the horizontal video pause placement with the
 * video-pause layout. It combines a remote switch with newbie launch protection.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.remoteconfig.LaunchTimesConfig

internal object HorizontalVideoPauseNativeAd : () -> MonitoredAdPresenter {

    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "resource_horizontal_video_pause_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_max_video_pause_native),
        ) {
            // The check short-circuits like HomeCardAd but reads videoPauseAdProtectTimes instead.
            // The key has no switch_ prefix, so search for it by this exact name.
            RemoteConfigHolder.instance.getBoolean("resource_horizontal_video_pause_ad") &&
                    !LaunchTimesConfig.isLaunchCountAtMost(
                        AdManager.instance.adNewbieProtectConfig.videoPauseAdProtectTimes,
                    )
        }
    }

}
