/*
 * Shared base for monitors that send reports under a fixed operation name. report builds the
 * common fields, appends the caller's extras, and then, when logging is on and the SDK is above M,
 * checks the joined text against the three patterns in BaseMonitorKt. A mismatch throws
 * DevelopException; otherwise the data goes to the current IReport with a count, with a delay, or
 * immediately.
 */
package com.torsavio.united.clientmonitor.core

import android.content.Context
import android.os.Build
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.clientmonitor.MonitorManager
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.os.AppVersion

@Tag("BaseMonitor")
internal open class BaseMonitor(val op: String) {

    /**
     * Builds text such as "op=x@#uid=1@#ua=..." joining each pair as key=value with "@#", so the
     * field order must match what the patterns expect.
     */
    private fun checkRegex(operation: String, transferData: List<Pair<String, Any>>) {
        if (!Logger.enable || Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) return
        val awaitCheck = "op=$operation@#${transferData.joinToString("@#") { "${it.first}=${it.second}" }}"
        when {
            // known report formats pass
            gapValueRegex.matches(awaitCheck) -> {
            }
            valueRegex.matches(awaitCheck) -> {
            }
            errorRegex.matches(awaitCheck) -> {
            }
            else -> {
                throw DevelopException("BaseMonitor check failed data=$awaitCheck")
            }
        }
    }

    /**
     * The order of these pairs is fixed, because every pattern expects uid, ua, membership,
     * uaType, uaVersion, report time, model and system version in exactly this sequence.
     */
    private fun Context.commonReportData(): MutableList<Pair<String, Any>> {
        return mutableListOf<Pair<String, Any>>(
            "uid" to MonitorManager.accountParamValue.uid,
            "ua" to MonitorManager.monitorParamValue.ua,
            "membership" to MonitorManager.accountParamValue.membership,
            "uaType" to "android",
            "uaVersion" to (AppVersion.get(this) ?: "unknown"),
            "m_report_time" to System.currentTimeMillis().toString(),
            "m_device_model" to Build.MODEL,
            "m_system_version" to Build.VERSION.RELEASE
        )
    }

    /**
     * The count check comes first: count=3 with delay=500 calls reportWithCount, while count=1
     * with delay null or not above zero reports immediately.
     */
    fun report(context: Context, extra: List<Pair<String, Any>>, delay: Int? = null, count: Int = 1) {
        val data = context.commonReportData().apply {
            addAll(extra)
        }
        checkRegex(op, data)
        when {
            // One report that stands for count occurrences.
            count != 1 -> {
                MonitorManager.report.reportWithCount(op, data, count)
            }
            delay != null && delay > 0 -> {
                MonitorManager.report.reportWithDelay(op, data, delay)
            }
            else -> {
                MonitorManager.report.reportImmediately(op, data)
            }
        }
    }
}
