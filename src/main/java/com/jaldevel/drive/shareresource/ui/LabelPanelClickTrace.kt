/*
 * Reports a click trace for the resource shown in the detail fragment, passing the trace
 * parameters and the fragment's current resource data to ShareResourceEventTrace.
 */
package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.cyviren.compass.statistics.EventTraceParamsWrapper
import com.cyviren.compass.shareresource.ui.DetailContentFragment

private class LabelPanelClickTrace(
    private val fragment: DetailContentFragment
) : Function1<EventTraceParamsWrapper, Unit> {

    override fun invoke(clickEventTrace: EventTraceParamsWrapper) {
        // With no resource data loaded yet, the click is dropped and nothing is reported.
        val data = fragment.resourceData ?: return
        ShareResourceEventTrace.reportClickTrace(clickEventTrace, data)
    }
}
