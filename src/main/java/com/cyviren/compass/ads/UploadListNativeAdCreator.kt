/*
 * Creates the native ad source for the upload list placement from the shared manual native unit
 * list, with a small chapter layout binder and UploadListNativeAdCondition as its gate.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object UploadListNativeAdCreator : () -> MonitoredAdPresenter {
    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "upload_list_banner",
            getNativeManualAdUnitList(), createOptionsBinder(R.layout.layout_novel_chapter_native_small), UploadListNativeAdCondition
        )
    }

}
