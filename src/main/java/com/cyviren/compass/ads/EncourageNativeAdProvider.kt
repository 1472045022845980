/*
 * Creates the native presenter for the encourage placement, using manual native units and the
 * small native layout, anew on each call.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory

/**
 * 获取新福袋原生广告的provider
 */
object EncourageNativeAdProvider : () -> MonitoredAdPresenter {

    override fun invoke(): MonitoredAdPresenter {
        // EncourageNativeAdSwitch gates this presenter; the object is passed rather than its
        // current value, so later flag changes count.
        return AdSourceFactory().createNativeAdSource(
            "ad_placement_encourage_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_novel_chapter_native_small),
            EncourageNativeAdSwitch
        )
    }
}
