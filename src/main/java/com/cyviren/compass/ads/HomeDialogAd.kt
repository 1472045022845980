/*
 * Each call builds a native presenter for the home dialog placement with the 250h layout.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.config.RemoteConfigHolder

internal object HomeDialogAd : () -> MonitoredAdPresenter {

    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "home_dialog_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_max_manual_native_250h),
        ) {
            // This placement is gated by the gift-box switch key, not by a key named after the
            // home dialog, so it follows that key.
            RemoteConfigHolder.instance.getBoolean("switch_homepage_ad_after_gift_box")
        }
    }

}
