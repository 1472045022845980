/*
 * Parameter block for an operation report that adds the trace id, the operation type, and two
 * elapsed times, one from the fragment's load success and one from the last search.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.shareresource.util.AggregatedSearchReportUtil
import com.cyviren.compass.statistics.EventTraceParamsWrapper

internal class ReportOperationLambda(
    private val operationType: Int,
    private val self: SearchWebResultFragment
) : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(traceParams: EventTraceParamsWrapper) {
        traceParams.to("traceId", AggregatedSearchReportUtil.traceId)
        traceParams.to("operationType", operationType)
        // Example: a load at 2000 and a current time of 2600 give a duration1 of 600.
        traceParams.to("duration1", System.currentTimeMillis() - self.loadSuccessTime)
        traceParams.to("duration2", System.currentTimeMillis() - AggregatedSearchReportUtil.lastSearchTime)
    }
}
