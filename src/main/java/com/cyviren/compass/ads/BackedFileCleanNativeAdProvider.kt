/*
 * Builds a native ad presenter for the backed-up file cleaning placement, drawing on the manual
 * native unit list and rendering with the small native layout.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object BackedFileCleanNativeAdProvider : () -> MonitoredAdPresenter {
    override fun invoke(): MonitoredAdPresenter {
        // Each call makes a new factory and presenter; BackedFileCleanSwitch is passed uninvoked,
        // so its flag is read later rather than here.
        return AdSourceFactory().createNativeAdSource(
            "ad_clean_backed_up_file_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_novel_chapter_native_small),
            BackedFileCleanSwitch
        )
    }
}
