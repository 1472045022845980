package com.cyviren.compass.shareresource.ui

import com.google.gson.JsonParser
import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * Copies every entry of the JSON object into the trace params, reading each value as a string.
 * Malformed input is ignored.
 */
internal fun addViewJsonParams(
    wrapper: EventTraceParamsWrapper,
    json: String,
) {
    runCatching {
        val obj = JsonParser.parseString(json).asJsonObject
        for (key in obj.keySet()) {
            runCatching { wrapper.to(key, obj[key].asString) }
        }
    }
}
