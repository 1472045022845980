/*
 * Creates the native ad presenter for the download toast, using manual native units and the 250h
 * manual native layout.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object DownloadToastNativeAdProvider : () -> MonitoredAdPresenter {
    override fun invoke(): MonitoredAdPresenter {
        // A new presenter comes from each call; DownloadToastSwitch is passed uninvoked, so its
        // flag is checked later rather than here.
        return AdSourceFactory().createNativeAdSource(
            "download_toast_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_max_manual_native_250h),
            DownloadToastSwitch
        )
    }
}
