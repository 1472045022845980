/*
 * Parameter block that leaves filling the event's trace params from the held item to
 * ShareResourceUtils.fillTraceParams.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.statistics.EventTraceParamsWrapper

internal class ViewItemParamsLambda(private val item: ShareResourceDataItem) :
    (EventTraceParamsWrapper) -> Unit {
    override fun invoke(traceParams: EventTraceParamsWrapper) {
        ShareResourceUtils.fillTraceParams(traceParams, item)
    }
}
