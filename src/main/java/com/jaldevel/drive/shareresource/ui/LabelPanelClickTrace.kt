package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.jaldevel.drive.statistics.EventTraceParamsWrapper

/**
 * Without resource data there is nothing to attach the click to, so the trace is dropped.
 */
private class LabelPanelClickTrace(
    private val fragment: DetailContentFragment
) : Function1<EventTraceParamsWrapper, Unit> {

    override fun invoke(clickEventTrace: EventTraceParamsWrapper) {
        val data = fragment.resourceData ?: return
        ShareResourceEventTrace.reportClickTrace(clickEventTrace, data)
    }
}
