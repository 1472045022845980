package com.torsavio.united.clientmonitor.core

import android.content.Context

/** Reports a duration in milliseconds that the caller has measured (m_value); negative ones are dropped. */
class DurationMonitor(op: String) {
    private val monitor = BaseMonitor(op)

    fun report(context: Context, duration: Long) {
        if (duration < 0) return
        monitor.report(context, listOf("m_value" to duration))
    }

    fun record(context: Context, duration: Long) = report(context, duration)
}
