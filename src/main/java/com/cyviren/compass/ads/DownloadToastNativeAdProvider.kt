package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object DownloadToastNativeAdProvider : () -> MonitoredAdPresenter {
    /**
     * Builds a new source per call under its own dtag, using shared nativeManualAdUnitList and the
     * 250h layout, gated by DownloadToastSwitch.
     */
    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            dtag = "download_toast_native",
            adUnitIds = nativeManualAdUnitList,
            viewBinder = R.layout.layout_max_manual_native_250h.createOptionsBinder(),
            enableCreateAdUnit = DownloadToastSwitch
        )
    }
}
