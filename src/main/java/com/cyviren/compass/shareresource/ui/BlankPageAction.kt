/*
 * Logs a view event for the empty search result page, attaching the page URL as the query
 * parameter through BlankPageQueryLambda.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.statistics.EventTraceReporter

internal class BlankPageAction(private val url: String) {
    operator fun invoke() {
        EventTraceReporter.logViewWithScope(
            key = "internet_search_null_page_show",
            page = "", module = "", source = "", block = BlankPageQueryLambda(url)
        )
    }
}
