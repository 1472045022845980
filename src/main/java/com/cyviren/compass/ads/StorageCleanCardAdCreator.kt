/*
 * Creates the native ad source for the storage clean card placement from the shared manual native
 * unit list, with a small chapter layout binder and StorageCleanCardAdCondition as its gate.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object StorageCleanCardAdCreator : () -> MonitoredAdPresenter {
    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "storage_clean_native",
            getNativeManualAdUnitList(), createOptionsBinder(R.layout.layout_novel_chapter_native_small), StorageCleanCardAdCondition
        )
    }
}
