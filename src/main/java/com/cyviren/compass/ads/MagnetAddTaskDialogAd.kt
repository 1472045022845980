/*
 * Each call builds a native presenter for the magnet task save dialog with the 250h layout.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.util.DeviceUtil

internal object MagnetAddTaskDialogAd : () -> MonitoredAdPresenter {

    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "magnet_task_save_dialog_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_max_manual_native_250h),
        ) {
            // The condition passes a config key name to DeviceUtil, which makes the decision.
            // Other placements read a remote boolean directly instead.
            DeviceUtil.isAdSwitchOn("magnet_task_add_ad_config")
        }
    }

}
