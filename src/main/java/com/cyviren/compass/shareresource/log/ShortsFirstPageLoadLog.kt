/*
 * Measures the time from a marked load start to the first Shorts playback and reports it once per
 * process as a trace event.
 */
package com.cyviren.compass.shareresource.log

import com.cyviren.compass.statistics.EventTraceReporter

object ShortsFirstPageLoadLog {
    private var startNs = -1L
    private var reported = false

    fun hasLogged(): Boolean = reported

    fun markLoadStart(isStart: Boolean) {
        // -1 means no start is marked, and onFirstPlayed ignores any start at or below zero.
        startNs = if (isStart) System.nanoTime() else -1L
    }

    fun onFirstPlayed() {
        if (reported) return
        if (startNs <= 0L) return
        val value = System.nanoTime() - startNs
        if (value <= 0L) return

        EventTraceReporter.viewEventTrace(
            "first_play_shorts_loading_time",
            events = {
                to("value", value)
            }
        )
        // Set only after a report, so early calls without a start still allow a later report.
        reported = true
    }
}
