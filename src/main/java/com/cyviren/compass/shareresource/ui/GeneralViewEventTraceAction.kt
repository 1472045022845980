package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.statistics.EventTraceReporter

internal class GeneralViewEventTraceAction(
    private val eventName: String,
    private val position: String,
    private val extraParam: String,
    private val value: String,
    private val jsonParam: String
) {
    /**
     * Passes the four strings unchanged; only jsonParam is wrapped in GeneralViewJsonParams.
     */
    operator fun invoke() {
        EventTraceReporter.logViewWithScope(eventName, position, extraParam, value, GeneralViewJsonParams(jsonParam))
    }
}
