package com.jaldevel.drive.statistics

/**
 * Single events of the modules, written to the app's event log ([StatisticsLogger]).
 */
object JaldevelStatisticsLog {

    @JvmStatic
    fun logEvent(key: String, vararg values: String?) = StatisticsLogger.logEvent(key, *values)

    @JvmStatic
    fun countEvent(key: String, vararg values: String?) = StatisticsLogger.logEvent(key, *values)

    @JvmStatic
    fun reportEvent(key: String, vararg values: String?) = StatisticsLogger.logEvent(key, *values)
}
