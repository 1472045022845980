/*
 * Reports a page's start time through StatisticsReporter. On end it reports the start time again
 * along with the elapsed milliseconds. startTime is the only state, and a value of 0 means the
 * tracker is not running.
 */
package com.cyviren.compass.statistics

import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e

@Tag("PageDurationStatistics")
class PageDurationTracker(
    private val pageTag: String,
    private val startKey: String,
    private val endKey: String,
    private val extraInfo: String = ""
) {
    private var startTime: Long = 0L

    fun end() {
        // Calling end without a prior start, or calling it twice, reports nothing.
        if (startTime == 0L) return
        StatisticsReporter.reportEvent(
            endKey, pageTag, startTime.toString(), (System.currentTimeMillis() - startTime).toString(), extraInfo
        )

        "$this end: ".e()

        startTime = 0L
    }

    fun start() {
        startTime = System.currentTimeMillis()
        StatisticsReporter.reportEvent(startKey, pageTag, startTime.toString())
        "$this start".e()
    }
}
