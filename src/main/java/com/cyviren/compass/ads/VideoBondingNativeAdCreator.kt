/*
 * Creates the native ad source for the video bonding placement from the shared manual native unit
 * list, with a binder for the video pause native layout and VideoBondingNativeAdCondition as its
 * gate.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object VideoBondingNativeAdCreator : () -> MonitoredAdPresenter {
    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "video_bonding_manual_native", getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_max_video_pause_native),
            VideoBondingNativeAdCondition
        )
    }
}
