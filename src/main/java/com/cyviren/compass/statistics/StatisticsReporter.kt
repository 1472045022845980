package com.cyviren.compass.statistics

import android.os.Bundle
import android.util.Log

/**
 * The app's statistics reporter. Callers name an event key and pass its values as separate
 * arguments, as an array, or as a Bundle. The statistics server can't be reached from here, so each
 * event is recorded locally: one log line under [TAG], "key" then the values, "|"-separated.
 * The many entry points are the names the callers use; they all record the same way.
 */
object StatisticsReporter {
    const val TAG = "StatisticsReporter"

    /** Turns an event into its log line: nested arrays and Bundles are flattened, a null value stays "". */
    @JvmStatic
    fun format(key: String, values: Array<out Any?>): String {
        val out = StringBuilder(key)
        fun add(value: Any?) {
            when (value) {
                is Array<*> -> value.forEach { add(it) }
                is Collection<*> -> value.forEach { add(it) }
                is Bundle -> value.keySet().sorted().forEach { add("$it=${value.get(it)}") }
                else -> out.append('|').append(value?.toString().orEmpty())
            }
        }
        values.forEach { add(it) }
        return out.toString()
    }

    @JvmStatic
    fun reportEvent(key: String, vararg values: Any?) {
        Log.i(TAG, format(key, values))
    }

    @JvmStatic
    fun reportValueEvent(event: String, value: String?) = reportEvent(event, value)

    /** Writes out the pending counts of every statistics channel (the periodic statistics alarm). */
    @JvmStatic
    fun reportStatistics() = com.cyviren.compass.stats.StatsManager.getInstance().flushAll()

    @JvmStatic
    fun report(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportClick(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportShow(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportShowEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportEventWithValue(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportEventWithValues(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportClickEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportPageView(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportShowWithParams(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun countEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logClick(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logActive(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logCount(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportAction(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportEventWithParams(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportPageEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logAction(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportDisplayEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportClickWithParams(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportWithValue(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportSimpleEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportEventValue(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportStatisticsWithPageAndFromPage(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportPageShow(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportActionEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportWithParams(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logEventWithValues(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logEventWithParams(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logShow(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportStatus(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportClickWithValue(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportShowWithValue(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportCount(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportValue(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportPage(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logViewEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportResult(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportViewEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logView(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportUserAction(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportGuideEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportWithExtras(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportTabPageView(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportClickAction(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logMultiFieldEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportAferflyer(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun commonEventReport(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logEventWithArgs(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportLaunch(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportEnter(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportProduct(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportDisplay(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportView(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportExtraEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportDuration(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportSaveEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportStatisticsWithParams(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportEventNow(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportFailure(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportWithBundle(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportImpression(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportSingle(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logMultiFieldValue(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logEventWithValue(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logDuration(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportLocalPushEvent(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportError(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportEventWithExtra(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun logPageView(key: String, vararg values: Any?) = reportEvent(key, *values)

    @JvmStatic
    fun reportFrom(key: String, vararg values: Any?) = reportEvent(key, *values)
}
