/*
 * Reports a click trace for the liked item captured at construction, forwarding the trace
 * parameters and that item to ShareResourceEventTrace unchanged.
 */
package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.jaldevel.drive.statistics.EventTraceParamsWrapper

private class LikeClickTrace(
    private val likedItem: ShareResourceDataItem
) : Function1<EventTraceParamsWrapper, Unit> {

    override fun invoke(clickEventTrace: EventTraceParamsWrapper) {
        ShareResourceEventTrace.reportClickTrace(clickEventTrace, likedItem)
    }
}
