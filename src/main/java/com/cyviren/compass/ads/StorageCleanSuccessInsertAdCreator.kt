/*
 * Builds the interstitial ad source for the storage clean insert placement from the shared
 * interstitial unit list, with StorageCleanSuccessInsertAdCondition as its gate.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdSourceFactory
import com.torsavio.united.international.ads.control.AdController

internal object StorageCleanSuccessInsertAdCreator : () -> AdController {
    override fun invoke(): AdController {
        return AdSourceFactory().createInterstitialAdSource(
            "storage_clean_insert",
            getInterstitialAdUnitList(),
            StorageCleanSuccessInsertAdCondition
        )
    }

}
