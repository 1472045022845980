/*
 * Adds the resource parameters of the item given at construction to a click event's trace
 * parameters. Both invoke and the public method do this, so callers can use either.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.addResourceParams
import com.cyviren.compass.statistics.EventTraceParamsWrapper

internal class ItemSaveClickTrace(
    private val item: ShareResourceDataItem,
) : (EventTraceParamsWrapper) -> Unit {

    override operator fun invoke(clickEventTrace: EventTraceParamsWrapper) {
        traceItemSaveClick(clickEventTrace)
    }

    /**
     * Public, unlike the matching method in the sibling trace classes, so it can be called
     * directly without going through invoke.
     */
    fun traceItemSaveClick(clickEventTrace: EventTraceParamsWrapper) {
        clickEventTrace.addResourceParams(item)
    }
}
