package com.cyviren.compass.statistics

import com.appsflyer.AppsFlyerLib
import com.cyviren.compass.BaseApplication

/**
 * An event key that a web page asks the app to log on every channel it reports to: the app's own
 * statistics and AppsFlyer.
 */
class SelectableItem(private val key: String) {

    fun logAll() {
        StatisticsReporter.reportEvent(key)
        AppsFlyerLib.getInstance().logEvent(BaseApplication.getInstance(), key, null)
    }
}
