/*
 * Creates the presenter for the download list placement "download_list_banner", using manual
 * native units and the small native layout.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory

/**
 * 获取下载列表广告的provider
 *
 */
object DownloadListNativeAdProvider : () -> MonitoredAdPresenter {
    override fun invoke(): MonitoredAdPresenter {
        // DownloadListSwitch is passed uninvoked, so remote flag changes apply whenever it is
        // later checked, not only at creation.
        return AdSourceFactory().createNativeAdSource(
            "download_list_banner",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_novel_chapter_native_small),
            DownloadListSwitch
        )
    }
}
