package com.torsavio.united.clientmonitor.monitor.config

/** Report names of the cold and the hot launch duration. */
data class LaunchMonitorConfig(val coldReportName: String, val hotReportName: String)

/** Report names of the battery drop during a foreground session, by kind of start. */
data class BatteryMonitorConfig(
    val reportName: String,
    val hotReportName: String,
    val coldFirstReportName: String
)

/**
 * Report names of the battery temperature at the end of a foreground session, by kind of start;
 * the brand names are used on the phone brands PhoneBrand knows.
 */
data class TemperatureMonitorConfig(
    val reportName: String,
    val hotReportName: String,
    val coldFirstReportName: String,
    val customBrandReportName: String,
    val customCFUReportName: String
)

/** Report name of the largest thread count seen during a foreground session. */
data class ThreadCountMonitorConfig(val reportName: String)

/** Report name of the largest open file count seen during a foreground session. */
data class FdCountMonitorConfig(val reportName: String)
