/*
 * Adds the resource parameters of the item given at construction to a play-state event's trace
 * parameters each time it is invoked.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.addResourceParams
import com.cyviren.compass.statistics.EventTraceParamsWrapper

internal class PlayStateTrace(
    private val item: ShareResourceDataItem,
) : (EventTraceParamsWrapper) -> Unit {

    override operator fun invoke(clickEventTrace: EventTraceParamsWrapper) {
        tracePlayState(clickEventTrace)
    }

    /**
     * Only the item's resource parameters are added, with no play-state value of its own.
     */
    private fun tracePlayState(clickEventTrace: EventTraceParamsWrapper) {
        clickEventTrace.addResourceParams(item)
    }
}
