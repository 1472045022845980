/*
 * Adds the fixed item's resource parameters to the trace parameters of a like action each time it
 * is invoked. Nothing else is added.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.addResourceParams
import com.cyviren.compass.statistics.EventTraceParamsWrapper

internal class LikeActionTrace(
    private val item: ShareResourceDataItem,
) : (EventTraceParamsWrapper) -> Unit {

    override operator fun invoke(clickEventTrace: EventTraceParamsWrapper) {
        traceLikeAction(clickEventTrace)
    }

    /**
     * The same item is reused for every call, so repeated invocations add the same parameters
     * again.
     */
    private fun traceLikeAction(clickEventTrace: EventTraceParamsWrapper) {
        clickEventTrace.addResourceParams(item)
    }
}
