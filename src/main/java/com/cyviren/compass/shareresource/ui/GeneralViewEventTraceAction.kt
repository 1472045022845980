package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.statistics.EventTraceParamsWrapper
import com.cyviren.compass.statistics.EventTraceReporter
import org.json.JSONObject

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

/**
 * Adds every key of a JSON object text to the event's params, each value as its text. Text that is
 * not a JSON object adds nothing.
 */
internal class GeneralViewJsonParams(private val json: String) : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(params: EventTraceParamsWrapper) {
        val obj = runCatching { JSONObject(json) }.getOrNull() ?: return
        obj.keys().forEach { key -> params.to(key, obj.opt(key)?.toString().orEmpty()) }
    }
}
