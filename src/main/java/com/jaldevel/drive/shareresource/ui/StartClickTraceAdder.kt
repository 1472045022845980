/*
 * Writes one item's resource fields into a trace event. It hands the wrapper and the captured item
 * to ShareResourceEventTrace.addResourceParams, which is the same work DetailOpenTraceAdder does.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * 点击 trace 外提类：把条目 [item] 的资源字段写入 trace params。
 */
internal class StartClickTraceAdder(
    private val item: ShareResourceDataItem
) : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(trace: EventTraceParamsWrapper) {
        trace.addResourceParams()
    }

    private fun EventTraceParamsWrapper.addResourceParams() {
        ShareResourceEventTrace.addResourceParams(this, item)
    }
}
