package com.cyviren.compass.statistics

import com.cyviren.compass.stats.StatsManager

/**
 * Account-related statistics hooks. A login starts a fresh statistics session for the new account
 * and records the login event.
 */
object StatisticsManager {
    const val EVENT_ACCOUNT_LOGIN = "account_login"

    @JvmStatic
    fun onAccountLogin() {
        StatsManager.reset()
        StatisticsReporter.reportEvent(EVENT_ACCOUNT_LOGIN)
    }
}
