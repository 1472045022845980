/*
 * Logs a search-result click event built from a JSON item, and resource clicks are also reported
 * to the fragment.
 */
package com.cyviren.compass.shareresource.ui

import com.google.gson.Gson
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.statistics.EventTraceReporter

suspend internal fun clickEventTrace(
    eventType: String,
    fragment: SearchWebResultFragment,
    json: String,
) {
    // Blank event types are dropped before anything is reported.
    if (eventType.isBlank()) return
    if (eventType == "resource_click") fragment.reportOperation(3)
    // If parsing fails or gives a null item, the call ends without logging.
    val item = runCatching {
        Gson().fromJson(json, ShareResourceDataItem::class.java)
    }.getOrNull() ?: return
    EventTraceReporter.logActionWithScope(
        key = eventType,
        page = "search_result",
        module = "coco",
        source = fragment.searchText,
    ) {
        ShareResourceUtils.fillTraceParams(this, item)
    }
}
