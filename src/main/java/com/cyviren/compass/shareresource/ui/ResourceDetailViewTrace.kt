/*
 * A one-parameter function that fills a trace wrapper with parameters from the held shared
 * resource item, leaving all of the filling to ShareResourceUtils.fillTraceParams.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.statistics.EventTraceParamsWrapper
import kotlin.jvm.internal.Lambda

private class ResourceDetailViewTrace(private val item: ShareResourceDataItem) :
    Lambda<Unit>(1), (EventTraceParamsWrapper) -> Unit {

    override fun invoke(wrapper: EventTraceParamsWrapper) {
        ShareResourceUtils.fillTraceParams(wrapper, item)
    }
}
