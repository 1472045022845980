/*
 * Parameter block that adds the shared search trace id and the time since the last search, both
 * read from AggregatedSearchReportUtil when invoked.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.shareresource.util.AggregatedSearchReportUtil
import com.cyviren.compass.statistics.EventTraceParamsWrapper

internal object CheckExecuteJsLambda : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(traceParams: EventTraceParamsWrapper) {
        traceParams.to("traceId", AggregatedSearchReportUtil.traceId)
        // Example: a last search at 1000 and a current time of 1450 give a duration of 450.
        traceParams.to("duration", System.currentTimeMillis() - AggregatedSearchReportUtil.lastSearchTime)
    }
}
