/*
 * Each call builds a native presenter for the recent-feeds placement. It uses the same small
 * chapter layout as HomeCardAd.
 */
package com.cyviren.compass.ads

import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.config.RemoteConfigHolder

internal object HomeRecentlyCardAd : () -> MonitoredAdPresenter {

    override fun invoke(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "recent_feeds_native",
            getNativeManualAdUnitList(),
            createOptionsBinder(R.layout.layout_novel_chapter_native_small),
        ) {
            // This is a single remote boolean with no launch-count protection, unlike HomeCardAd.
            RemoteConfigHolder.instance.getBoolean("switch_recent_feeds_native_ad")
        }
    }

}
