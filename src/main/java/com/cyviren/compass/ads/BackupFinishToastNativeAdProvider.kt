/*
 * Creates the native ad presenter for the toast shown after a backup finishes, using manual native
 * units and the 250h manual native layout.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory

internal object BackupFinishToastNativeAdProvider : () -> MonitoredAdPresenter {
    override fun invoke(): MonitoredAdPresenter {
        // The switch object goes in uninvoked, so its remote flag is read later rather than at
        // creation.
        return AdSourceFactory().createNativeAdSource(
            "backup_finish_toast_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_max_manual_native_250h),
            BackupFinishToastSwitch
        )
    }
}
