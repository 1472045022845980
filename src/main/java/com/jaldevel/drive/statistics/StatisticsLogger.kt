package com.jaldevel.drive.statistics

import android.util.Log
import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * The app's event log: each event is an id with its values, written to the device log under the
 * tag "StatisticsLogger". The app has no analytics service to send them to.
 */
object StatisticsLogger {

    private const val TAG = "StatisticsLogger"

    @JvmStatic
    fun logEvent(key: String, vararg values: Any?) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, format(key, values.map { it?.toString() }))
        }
    }

    @JvmStatic
    fun log(key: String, vararg values: Any?) = logEvent(key, *values)

    @JvmStatic
    fun logClickEvent(key: String, vararg values: Any?) = logEvent(key, *values)

    @JvmStatic
    fun logPageEvent(key: String, vararg values: Any?) = logEvent(key, *values)

    @JvmStatic
    fun logValue(key: String, vararg values: Any?) = logEvent(key, *values)

    @JvmStatic
    fun logEventWithParams(key: String, params: Array<out String>) = logEvent(key, *params)

    @JvmStatic
    fun report(key: String, vararg values: Any?) = logEvent(key, *values)

    @JvmStatic
    fun reportClick(key: String, vararg values: Any?) = logEvent(key, *values)

    @JvmStatic
    fun reportEvent(key: String, vararg values: Any?) = logEvent(key, *values)

    @JvmStatic
    fun reportEventWithReason(key: String, reason: String) = logEvent(key, reason)

    /** "key value1,value2"; a null value is written as "null". */
    @JvmStatic
    fun format(key: String, values: List<String?>): String =
        if (values.isEmpty()) key else key + " " + values.joinToString(",")

    @JvmStatic
    fun clickEventTrace(
        event: String,
        page: String,
        source: String,
        position: String,
        block: EventTraceParamsWrapper.() -> Unit = {}
    ) = com.jaldevel.drive.statistics.clickEventTrace(event, page, source, position, block)

    @JvmStatic
    fun logEventWithParams(
        event: String,
        page: String,
        source: String,
        position: String,
        block: (EventTraceParamsWrapper) -> Unit
    ) = com.jaldevel.drive.statistics.clickEventTrace(event, page, source, position, block)
}

fun logEvent(key: String, vararg values: Any?) = StatisticsLogger.logEvent(key, *values)

/**
 * Logs a click of [event] on [page] from [source] at [position], with the named values that
 * [block] puts into its [EventTraceParamsWrapper].
 */
fun clickEventTrace(
    event: String,
    page: String,
    source: String,
    position: String,
    block: EventTraceParamsWrapper.() -> Unit = {}
) {
    val params = EventTraceParamsWrapper().apply(block).paramsMap
    StatisticsLogger.logEvent(
        event,
        "page=$page",
        "source=$source",
        "position=$position",
        *params.entries.sortedBy { it.key }.map { "${it.key}=${it.value}" }.toTypedArray()
    )
}
