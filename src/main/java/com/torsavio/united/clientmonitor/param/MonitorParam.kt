package com.torsavio.united.clientmonitor.param

import com.torsavio.united.clientmonitor.monitor.config.BatteryMonitorConfig
import com.torsavio.united.clientmonitor.monitor.config.FdCountMonitorConfig
import com.torsavio.united.clientmonitor.monitor.config.LaunchMonitorConfig
import com.torsavio.united.clientmonitor.monitor.config.TemperatureMonitorConfig
import com.torsavio.united.clientmonitor.monitor.config.ThreadCountMonitorConfig

/**
 * The app's user agent, the report sink, and the monitors that are switched on (a null config
 * leaves that monitor off).
 */
data class MonitorParam(
    val ua: String,
    val report: IReport,
    val coldHotLaunchMonitor: LaunchMonitorConfig? = null,
    val batteryMonitor: BatteryMonitorConfig? = null,
    val temperatureMonitor: TemperatureMonitorConfig? = null,
    val threadCountMonitor: ThreadCountMonitorConfig? = null,
    val fdCountMonitor: FdCountMonitorConfig? = null,
) {
    companion object {
        /** Used until init: reports made before then are dropped. */
        fun createDefault() = MonitorParam("unknown", object : IReport {
            override fun report(op: String, param: List<Pair<String, Any>>) {}
            override fun reportWithCount(op: String, param: List<Pair<String, Any>>, count: Int) {}
        })
    }
}
