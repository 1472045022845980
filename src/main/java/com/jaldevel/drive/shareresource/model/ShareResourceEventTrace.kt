package com.jaldevel.drive.shareresource.model

import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.fillTraceParams
import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * The resource's trace params (its url, type and category, as [fillTraceParams] adds them) under
 * the names that the detail page's trace blocks call.
 */
object ShareResourceEventTrace {
    fun addResourceParams(trace: EventTraceParamsWrapper, item: ShareResourceDataItem) = trace.fillTraceParams(item)

    fun traceResourceParams(trace: EventTraceParamsWrapper, item: ShareResourceDataItem) = trace.fillTraceParams(item)

    fun reportClickTrace(trace: EventTraceParamsWrapper, item: ShareResourceDataItem) = trace.fillTraceParams(item)
}

fun EventTraceParamsWrapper.addResourceParams(item: ShareResourceDataItem) = fillTraceParams(item)
