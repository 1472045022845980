package com.torsavio.united.clientmonitor.core

import android.content.Context

/**
 * An event monitor: each report says that [op] happened (m_value=1, or the given value) or failed
 * with an error number (m_value=0 and errno).
 */
class ClientMonitorEvent(op: String) {
    private val monitor = BaseMonitor(op)

    @JvmOverloads
    fun report(context: Context, value: Int = 1) {
        monitor.report(context, listOf("m_value" to value))
    }

    fun send(context: Context) = report(context)

    fun reportEvent(context: Context) = report(context)

    /** Reports [count] successes at once; nothing when count is not positive. */
    @JvmOverloads
    fun reportSuccess(context: Context, count: Int = 1) {
        if (count <= 0) return
        monitor.report(context, listOf("m_value" to 1), count = count)
    }

    fun reportFailure(context: Context, errno: Int) = reportErrorCount(context, errno, 1)

    fun reportError(context: Context, errno: Int) = reportErrorCount(context, errno, 1)

    /** Reports [count] failures with [errno] at once; nothing when count is not positive. */
    fun reportErrorCount(context: Context, errno: Int, count: Int) {
        if (count <= 0) return
        monitor.report(context, listOf("m_value" to 0, "errno" to errno), count = count)
    }
}
