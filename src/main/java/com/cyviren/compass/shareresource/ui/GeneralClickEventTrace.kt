/*
 * Logs a click event with the caller's page, module and search word, and adds the JSON entries as
 * string parameters.
 */
package com.cyviren.compass.shareresource.ui

import com.google.gson.JsonParser
import com.cyviren.compass.statistics.EventTraceReporter

suspend internal fun generalClickEventTrace(
    eventType: String,
    pageName: String,
    channelName: String,
    currentSearchWord: String,
    json: String,
) {
    EventTraceReporter.logActionWithScope(
        key = eventType,
        page = pageName,
        module = channelName,
        source = currentSearchWord,
    ) {
        // Bad JSON adds nothing, and an unreadable value skips only its own key, so the event is
        // still logged.
        runCatching {
            val obj = JsonParser.parseString(json).asJsonObject
            for (key in obj.keySet()) {
                runCatching { this.to(key, obj[key].asString) }
            }
        }
    }
}
