/*
 * Adds the item's resource parameters to a share-result click event. It also records whether the
 * result was "both" or "cloud", as chosen by the flag given at construction.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.addResourceParams
import com.cyviren.compass.statistics.EventTraceParamsWrapper

internal class ShareResultClickTrace(
    private val item: ShareResourceDataItem,
    private val isBoth: Boolean,
) : (EventTraceParamsWrapper) -> Unit {

    override operator fun invoke(clickEventTrace: EventTraceParamsWrapper) {
        traceShareResultClick(clickEventTrace)
    }

    private fun traceShareResultClick(clickEventTrace: EventTraceParamsWrapper) {
        clickEventTrace.addResourceParams(item)
        // Added after the resource parameters: isBoth true gives "both", and false gives "cloud".
        clickEventTrace.to("result", if (isBoth) "both" else "cloud")
    }
}
