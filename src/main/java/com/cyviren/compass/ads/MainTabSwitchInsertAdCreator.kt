/*
 * Builds the interstitial ad source for the main tab click placement from the shared interstitial
 * unit list, handing the factory MainTabSwitchInsertAdSwitch as its gate.
 */
package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdSourceFactory
import com.torsavio.united.international.ads.control.AdController

internal object MainTabSwitchInsertAdCreator : () -> AdController {
    override fun invoke(): AdController {
        return AdSourceFactory().createInterstitialAdSource(
            "main_tab_click_insert",
            getInterstitialAdUnitList(),
            MainTabSwitchInsertAdSwitch
        )
    }
}
