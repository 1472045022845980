/*
 * Builds, on each invoke, the native ad that fills the shorts feed from a fixed placement name,
 * the manual native unit list and an icon binder on the shorts layout.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.util.DeviceUtil

object YoutubeShortsFillAdProvider : () -> MonitoredAdPresenter {
    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "ad_youtube_shorts_fill_native",
            getNativeManualAdUnitList(),
            createIconBinder(R.layout.layout_max_youtube_shorts_native),
            {
                // The placement's condition is this device-level flag, looked up by its config
                // key.
                DeviceUtil.isAdConfigEnabled("youtube_shorts_fill_ad_config")
            }
        )
    }
}
