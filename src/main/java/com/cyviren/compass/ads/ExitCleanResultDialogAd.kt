/*
 * Each call builds a new native ad presenter for the exit-clean-result dialog, using the manual
 * native unit list and a 250h layout.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.config.RemoteConfigHolder

internal object ExitCleanResultDialogAd : () -> MonitoredAdPresenter {

    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "ad_placement_exit_clean_result_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_max_manual_native_250h),
        ) {
            // The switch is read inside the lambda, so its current remote value is used each time
            // the condition runs.
            RemoteConfigHolder.instance.getBoolean("switch_exit_clean_result_dialog_ad")
        }
    }

}
