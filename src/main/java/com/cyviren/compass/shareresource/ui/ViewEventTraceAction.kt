/*
 * Logs a view event for a shared resource item on the search result page, keyed by page type and
 * with the fragment's search text as its source.
 */
package com.cyviren.compass.shareresource.ui

import com.google.gson.Gson
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.statistics.EventTraceReporter

internal class ViewEventTraceAction(
    private val pageType: String,
    private val self: SearchWebResultFragment,
    private val data: String
) {
    operator fun invoke() {
        // A blank page type logs nothing, and so does data that Gson cannot parse into an item.
        if (pageType.isBlank()) return
        val shareResourceDataItem = runCatching {
            Gson().fromJson(data, ShareResourceDataItem::class.java)
        }.getOrNull() ?: return
        EventTraceReporter.logViewWithScope(
            key = pageType,
            page = "search_result",
            module = "coco",
            source = self.searchText,
            block = ViewItemParamsLambda(shareResourceDataItem)
        )
    }
}
