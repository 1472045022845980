package com.torsavio.united.clientmonitor.monitor

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Process
import android.os.SystemClock
import com.torsavio.united.clientmonitor.MonitorManager
import com.torsavio.united.clientmonitor.core.BaseMonitor
import com.torsavio.united.clientmonitor.core.ForegroundState
import com.torsavio.united.core.os.PhoneBrand
import java.io.File

/**
 * A monitor of the app's foreground sessions: it learns of every start and end of one through
 * [updateState].
 */
internal abstract class ForegroundMonitor {
    protected var state: ForegroundState? = null
        private set

    fun updateState(context: Context, state: ForegroundState) {
        val last = this.state
        this.state = state
        if (state.foreground) onForeground(context, state) else if (last?.foreground == true) onBackground(context, last)
    }

    protected open fun onForeground(context: Context, state: ForegroundState) {}

    /** [session] is the state the session started with. */
    protected open fun onBackground(context: Context, session: ForegroundState) {}

    protected fun pick(session: ForegroundState, cold: String, hot: String, coldFirst: String) = when {
        !session.isColdStart -> hot
        session.isFirstUseApp -> coldFirst
        else -> cold
    }
}

/** Keeps the session state; no report is configured for frames in MonitorParam. */
internal class FrameMonitor : ForegroundMonitor()

/** Keeps the session state; no report is configured for memory in MonitorParam. */
internal class MemoryMonitor : ForegroundMonitor()

/** Keeps the session state; no report is configured for network use in MonitorParam. */
internal class NetworkMonitor : ForegroundMonitor()

/**
 * Battery drop and temperature over a foreground session, and the largest thread and open file
 * counts seen at its start and end; each only when MonitorParam configures it.
 */
internal class ResourceMonitor : ForegroundMonitor() {
    private var startBattery = -1
    private var startAt = 0L
    private var maxThreads = 0
    private var maxFds = 0

    override fun onForeground(context: Context, state: ForegroundState) {
        startBattery = batteryIntent(context)?.let(::batteryLevel) ?: -1
        startAt = System.currentTimeMillis()
        maxThreads = threadCount()
        maxFds = fdCount()
    }

    override fun onBackground(context: Context, session: ForegroundState) {
        val param = MonitorManager.monitorParamValue
        val battery = batteryIntent(context)
        param.batteryMonitor?.let { config ->
            val end = battery?.let(::batteryLevel) ?: -1
            if (startBattery >= 0 && end in 0..startBattery) {
                val now = System.currentTimeMillis()
                BaseMonitor(pick(session, config.reportName, config.hotReportName, config.coldFirstReportName)).report(
                    context, listOf(
                        "m_start_time" to startAt, "m_end_time" to now, "m_gap_time" to now - startAt,
                        "m_start_value" to startBattery, "m_end_value" to end,
                        "m_gap_value" to startBattery - end, "m_identify" to "battery"
                    )
                )
            }
        }
        param.temperatureMonitor?.let { config ->
            // Tenths of a degree Celsius.
            val temperature = battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) ?: -1
            if (temperature >= 0) {
                val knownBrand = PhoneBrand.values().any { it != PhoneBrand.OTHER && Build.BRAND.equals(it.name, true) }
                val name = when {
                    knownBrand && session.isColdStart && session.isFirstUseApp -> config.customCFUReportName
                    knownBrand && session.isColdStart -> config.customBrandReportName
                    else -> pick(session, config.reportName, config.hotReportName, config.coldFirstReportName)
                }
                BaseMonitor(name).report(context, listOf("m_value" to temperature))
            }
        }
        maxThreads = maxOf(maxThreads, threadCount())
        maxFds = maxOf(maxFds, fdCount())
        param.threadCountMonitor?.let { BaseMonitor(it.reportName).report(context, listOf("m_value" to maxThreads)) }
        param.fdCountMonitor?.let { config ->
            if (maxFds > 0) BaseMonitor(config.reportName).report(context, listOf("m_value" to maxFds))
        }
    }

    private fun batteryIntent(context: Context): Intent? =
        runCatching { context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) }.getOrNull()

    private fun batteryLevel(intent: Intent): Int {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        return if (level < 0 || scale <= 0) -1 else level * 100 / scale
    }

    private fun threadCount(): Int =
        File("/proc/${Process.myPid()}/task").list()?.size ?: Thread.activeCount()

    private fun fdCount(): Int = File("/proc/${Process.myPid()}/fd").list()?.size ?: 0
}

/** The start and length of the app's foreground sessions. */
internal class SessionMonitor {
    private var startAt = -1L
    var isColdStart = false
        private set
    var isFirstUse = false
        private set

    fun start(context: Context, isColdStart: Boolean, isFirstUse: Boolean) {
        startAt = SystemClock.elapsedRealtime()
        this.isColdStart = isColdStart
        this.isFirstUse = isFirstUse
    }

    /** Length of the session that just ended in milliseconds, or -1 without a start. */
    fun end(context: Context): Long {
        val start = startAt
        startAt = -1L
        return if (start < 0) -1 else SystemClock.elapsedRealtime() - start
    }
}
