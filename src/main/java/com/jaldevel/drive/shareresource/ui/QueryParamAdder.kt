/*
 * Adds the query string captured at construction to a trace event under the key query. It does
 * this through a private extension that calls the wrapper's own to method.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * `EventTraceParamsWrapper.to("query", q)` 外提类：`query` 字段持有查询参数。
 */
internal class QueryParamAdder(
    private val query: String
) : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(trace: EventTraceParamsWrapper) {
        trace.addQueryParam()
    }

    private fun EventTraceParamsWrapper.addQueryParam() {
        to("query", query)
    }
}
