package com.torsavio.united.clientmonitor.core

import android.content.Context

/**
 * Measures the gap between a start value and an end value (usually two timestamps, e.g. a page's
 * creation and its first show) and reports it once per start, as m_start_value, m_end_value and
 * m_gap_value under the identify name. A gap below 0 or above [timeout] is dropped.
 *
 * @param identifySuffix appended to the identify name when given
 */
open class PageDurationMonitor(
    private val context: Context,
    op: String,
    identify: String,
    identifySuffix: String? = null,
    private val timeout: Long = DEFAULT_TIMEOUT
) {
    constructor(context: Context, op: String, identify: String, maxDuration: Long) :
        this(context, op, identify, null, maxDuration)

    constructor(context: Context, op: String, identify: String, timeoutMillis: Long, identifySuffix: String? = null) :
        this(context, op, identify, identifySuffix, timeoutMillis)

    private val monitor = BaseMonitor(op)
    private val identifyName = if (identifySuffix == null) identify else "${identify}_$identifySuffix"

    private var started = false
    private var startValue = 0L
    private var startTime = 0L

    fun start(value: Long) {
        started = true
        startValue = value
        startTime = System.currentTimeMillis()
    }

    fun markStart(value: Long) = start(value)

    fun recordStartTime(value: Long) = start(value)

    fun onPageStart(value: Long) = start(value)

    /** Reports the gap from the last start to [value]; an end without a start does nothing. */
    fun end(value: Long) {
        if (!started) return
        started = false
        val gap = value - startValue
        if (gap < 0 || gap > timeout) return
        val endTime = System.currentTimeMillis()
        monitor.report(
            context, listOf(
                "m_start_time" to startTime,
                "m_end_time" to endTime,
                "m_gap_time" to endTime - startTime,
                "m_start_value" to startValue,
                "m_end_value" to value,
                "m_gap_value" to gap,
                "m_identify" to identifyName
            )
        )
    }

    fun end(value: Int) = end(value.toLong())

    fun stop(value: Long) = end(value)

    fun markEnd(value: Long) = end(value)

    fun markLoaded(value: Long) = end(value)

    fun recordEndTime(value: Long) = end(value)

    fun recordShowTime(value: Long) = end(value)

    fun onPageEnd(value: Long) = end(value)

    companion object {
        const val DEFAULT_TIMEOUT = 60_000L
    }
}

/** The same monitor under the name some pages use. */
class ViewPageMonitor @JvmOverloads constructor(
    context: Context,
    op: String,
    identify: String,
    identifySuffix: String? = null,
    timeout: Long = DEFAULT_TIMEOUT
) : PageDurationMonitor(context, op, identify, identifySuffix, timeout)
