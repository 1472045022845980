/*
 * Creates the native ad presenter for the exit app dialog, using manual native units and the 250h
 * manual native layout.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory

object ExitAppDialogAdProvider : () -> MonitoredAdPresenter {

    override fun invoke(): MonitoredAdPresenter {
        // Each call builds a new presenter; ExitAppDialogSwitch is passed uninvoked and also
        // applies the newbie launch protection.
        return AdSourceFactory().createNativeAdSource(
            "exit_app_dialog_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_max_manual_native_250h),
            ExitAppDialogSwitch
        )
    }
}
