/*
 * Parameter block for a save result event. It adds the fragment's resource attributes when they
 * are loaded, plus the result string supplied by the caller, unchanged.
 */
package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.cyviren.compass.statistics.EventTraceParamsWrapper
import com.cyviren.compass.shareresource.ui.DetailContentFragment

/**
 * 用于保存结果属性的上报
 */
internal class SaveResultTraceBlock(
    private val fragment: DetailContentFragment,
    private val result: String,
) : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(eventTrace: EventTraceParamsWrapper) = traceSaveResult(eventTrace)

    private fun traceSaveResult(eventTrace: EventTraceParamsWrapper) {
        fragment.resourceData?.let { aiResourceData ->
            ShareResourceEventTrace.traceResourceParams(eventTrace, aiResourceData)
        }
        // Added whether or not resource data exists.
        eventTrace.to("result", result)
    }
}
