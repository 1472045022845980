/*
 * Creates the native ad source for the downloader task save dialog from the shared manual native
 * unit list, with a binder for the 250h manual native layout and
 * VideoDownloaderAddTaskDialogAdCondition as its gate.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object VideoDownloaderAddTaskDialogAdCreator : () -> MonitoredAdPresenter {
    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "video_downloader_task_save_dialog_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_max_manual_native_250h),
            VideoDownloaderAddTaskDialogAdCondition
        )
    }

}
