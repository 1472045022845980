/*
 * Sets up the client monitor library. initMonitor builds report names for launch, battery,
 * temperature, thread-count and fd-count monitoring, and bundles them with the user agent and a
 * ReportImpl into a MonitorParam. It then starts MonitorManager with account data. refreshMonitor
 * passes MonitorManager only a new AccountParam through setAccountParam. Both calls re-run the
 * device performance check, store its result in the shared volatile flag through the initialized
 * property, and derive the account frequency scale from it.
 */
package com.cyviren.compass.monitor

import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.config.AppConstants
import com.cyviren.compass.account.Account
import com.cyviren.compass.monitor.performance.DevicePerformanceChecker
import com.torsavio.united.clientmonitor.MonitorManager
import com.torsavio.united.clientmonitor.monitor.config.BatteryMonitorConfig
import com.torsavio.united.clientmonitor.monitor.config.FdCountMonitorConfig
import com.torsavio.united.clientmonitor.monitor.config.LaunchMonitorConfig
import com.torsavio.united.clientmonitor.monitor.config.TemperatureMonitorConfig
import com.torsavio.united.clientmonitor.monitor.config.ThreadCountMonitorConfig
import com.torsavio.united.clientmonitor.param.AccountParam
import com.torsavio.united.clientmonitor.param.MonitorParam
import java.util.concurrent.Executors

/** Callers reach the two functions below as MonitorSetup.initMonitor / MonitorSetup.refreshMonitor. */
object MonitorSetup {

/** Whether the last monitor (re)init counted this device as low performance. */
@Volatile
private var lowPerformanceDevice = false

/**
 * Reading or writing initialized on any Application touches the single object-wide flag, so every
 * Application receiver sees the same value.
 */
var android.app.Application.initialized: Boolean
    get() = lowPerformanceDevice
    set(value) {
        lowPerformanceDevice = value
    }

/**
 * 初始化monitor监控
 */
@JvmStatic
fun initMonitor(debugMode: Boolean) {
    // The token may be null or blank here; such a token is sent as "unknown" in the AccountParam
    // below.
    val token = Account.instance.accessToken
    val appConstants = AppConstants.userAgent
    // Every monitor report goes through ReportImpl, so its op gets the "synetor_" prefix.
    val reportImpl = ReportImpl(BaseShellApplication.getContext())
    // 冷启动监控配置
    val coldMonitorReportName = "cold_launch_monitor_v2"
    // 热启动监控配置
    val hotMonitorReportName = "hot_launch_monitor_v2"
    val coldHotLaunchMonitor = LaunchMonitorConfig(coldMonitorReportName, hotMonitorReportName)
    // Battery and temperature each get separate names for cold launch, hot launch and first use
    // after a cold launch; temperature adds two brand-specific variants.
    val reportMonitor = BatteryMonitorConfig(
        reportName = "battery_monitor_cold_v2",
        hotReportName = "battery_monitor_hot_v2",
        coldFirstReportName = "battery_monitor_cold_first_use_v2"
    )
    val temperatureMonitor = TemperatureMonitorConfig(
        reportName = "temperature_monitor_cold_v2",
        hotReportName = "temperature_monitor_hot_v2",
        coldFirstReportName = "temperature_monitor_cold_first_use_v2",
        customBrandReportName = "temperature_monitor_brand_cold_v2",
        customCFUReportName = "temperature_monitor_brand_cold_first_use_v2"
    )
    // 线程数量总和监控
    val threadCountReportName = "thread_count_monitor_max"
    val threadCountMonitorConfig = ThreadCountMonitorConfig(threadCountReportName)
    // fd总数监控
    val fdMonitorReportName = "fd_count_monitor_max"
    val fdCountMonitorConfig = FdCountMonitorConfig(fdMonitorReportName)

    val monitorParam = MonitorParam(
        appConstants,
        reportImpl,
        coldHotLaunchMonitor = coldHotLaunchMonitor,
        batteryMonitor = reportMonitor,
        temperatureMonitor = temperatureMonitor,
        threadCountMonitor = threadCountMonitorConfig,
        fdCountMonitor = fdCountMonitorConfig,
    )

    // 低性能设备降低账号维度的上报频率
    val isLowPerformanceDevice = DevicePerformanceChecker.isLowPerformanceDevice(BaseShellApplication.getContext())
    // The same check result that is stored here also chooses the frequency scale passed below.
    BaseShellApplication.getContext().initialized = isLowPerformanceDevice
    // Example: a null token on a low-performance device gives AccountParam("unknown",
    // accountFrequencyScale = 60), while a non-blank token on another device is passed as is with
    // 100. Each call creates a new cached thread pool for the library.
    MonitorManager.init(
        BaseShellApplication.getContext(),
        monitorParam,
        AccountParam(
            if (token.isNullOrBlank()) "unknown" else token,
            accountFrequencyScale = if (isLowPerformanceDevice) 60 else 100
        ),
        Executors.newCachedThreadPool()
    )
}

/**
 * 刷新monitor
 */
@JvmStatic
fun refreshMonitor(token: String?, debugMode: Boolean) {
    // 低性能设备降低账号维度的上报频率
    val isLowPerformanceDevice = DevicePerformanceChecker.isLowPerformanceDevice(BaseShellApplication.getContext())
    BaseShellApplication.getContext().initialized = isLowPerformanceDevice
    // Only the account parameter is passed here, using the same token fallback and 60/100 scale
    // rule as initMonitor.
    MonitorManager.setAccountParam(
        AccountParam(
            if (token.isNullOrBlank()) "unknown" else token,
            accountFrequencyScale = if (isLowPerformanceDevice) 60 else 100
        )
    )
}
}
