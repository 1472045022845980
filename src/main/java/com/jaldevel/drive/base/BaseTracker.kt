package com.jaldevel.drive.base

import com.jaldevel.drive.statistics.StatisticsLogger

/**
 * Tracks where the user came into the app from, and the events of that visit: each event is
 * logged with the current entrance.
 */
object BaseTracker {

    @Volatile
    private var entrance: String = ""

    @JvmStatic
    fun setEntrance(from: String) {
        entrance = from
    }

    @JvmStatic
    fun track(event: String) {
        StatisticsLogger.logEvent(event, "entrance=$entrance")
    }

    @JvmStatic
    fun trackEvent(event: String) = track(event)
}
