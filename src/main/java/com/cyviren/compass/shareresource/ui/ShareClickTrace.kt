/*
 * Trace-parameter callback holding one share resource item. When invoked for a share click, it
 * copies that item's fields into the event parameters through ShareResourceUtils.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.statistics.EventTraceParamsWrapper

internal class ShareClickTrace(private val item: ShareResourceDataItem) : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(params: EventTraceParamsWrapper) {
        fillTraceParams(params)
    }

    private fun fillTraceParams(params: EventTraceParamsWrapper) {
        ShareResourceUtils.fillTraceParams(params, item)
    }
}
