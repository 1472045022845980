/*
 * Writes one item's resource fields into a trace event. invoke goes through a private extension
 * that hands the wrapper and the item captured at construction to
 * ShareResourceEventTrace.addResourceParams.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * 详情页曝光 trace 外提类：把 [item] 的资源字段写入 trace params。
 */
internal class DetailOpenTraceAdder(
    private val item: ShareResourceDataItem
) : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(trace: EventTraceParamsWrapper) {
        trace.addResourceParams()
    }

    private fun EventTraceParamsWrapper.addResourceParams() {
        ShareResourceEventTrace.addResourceParams(this, item)
    }
}
