/*
 * Wraps one share resource item as a trace-parameter callback: each invocation passes the given
 * params with the stored item to ShareResourceUtils.fillTraceParams and returns nothing.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.statistics.EventTraceParamsWrapper

internal class ShareResourceClickTracer(private val item: ShareResourceDataItem) : (EventTraceParamsWrapper) -> Unit {
    private fun traceClickEvent(traceParams: EventTraceParamsWrapper) {
        ShareResourceUtils.fillTraceParams(traceParams,item)
    }

    override fun invoke(traceParams: EventTraceParamsWrapper) {
        traceClickEvent(traceParams)
    }
}
