/*
 * Reports a click trace for the series item captured at construction, passing the trace parameters
 * and that item to ShareResourceEventTrace.
 */
package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.jaldevel.drive.statistics.EventTraceParamsWrapper

private class SeriesItemClickTrace(
    private val seriesItem: ShareResourceDataItem
) : Function1<EventTraceParamsWrapper, Unit> {

    override fun invoke(clickEventTrace: EventTraceParamsWrapper) {
        ShareResourceEventTrace.reportClickTrace(clickEventTrace, seriesItem)
    }
}
