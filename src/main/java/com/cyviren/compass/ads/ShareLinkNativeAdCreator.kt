/*
 * Creates the native ad source for the share link placement from the shared manual native unit
 * list, with a binder for the small chapter native layout and ShareLinkNativeAdCondition as its
 * gate.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object ShareLinkNativeAdCreator : () -> MonitoredAdPresenter {
    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "ad_placement_share_link_native",
            getNativeManualAdUnitList(), createOptionsBinder(R.layout.layout_novel_chapter_native_small), ShareLinkNativeAdCondition
        )
    }
}
