package com.torsavio.united.clientmonitor.core

import android.content.Context

/** Reports one measured value of [op] (m_value). */
class ClientMonitorValue(op: String) {
    private val monitor = BaseMonitor(op)

    fun reportValue(context: Context, value: Long) {
        monitor.report(context, listOf("m_value" to value))
    }
}
