/*
 * Builds, on each invoke, the native ad for the video-save dialog from a fixed placement name, the
 * manual native unit list and an options binder on a small layout.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.util.DeviceUtil

object VideoSaveSuccessDialogAdProvider : () -> MonitoredAdPresenter {
    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "video_downloader_task_save_dialog_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_novel_chapter_native_small),
            {
                // The factory receives this device-level flag lookup as its condition for the
                // placement.
                DeviceUtil.isAdConfigEnabled("video_save_ad_config")
            })
    }
}
