/*
 * Creates the native ad presenter for the dialog shown when a bt task is saved, with manual native
 * units and the 250h layout.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object BtAddTaskDialogAdProvider : () -> MonitoredAdPresenter {
    override fun invoke(): MonitoredAdPresenter {
        // Each call builds a new presenter, gated by BtAddTaskDialogSwitch, which asks
        // DeviceUtil.isAdConfigEnabled rather than RemoteConfigHolder.
        return AdSourceFactory().createNativeAdSource(
            "bt_task_save_dialog_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_max_manual_native_250h),
            BtAddTaskDialogSwitch
        )
    }
}
