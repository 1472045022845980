/*
 * Parameter block for event tracing that copies the fragment's resource attributes into the
 * wrapper. It reads the fragment's resource data when invoked, not when constructed, so it
 * reflects the latest loaded item.
 */
package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.cyviren.compass.statistics.EventTraceParamsWrapper
import com.cyviren.compass.shareresource.ui.DetailContentFragment

/**
 * 用于资源结果属性的上报
 */
internal class ResourceParamsTraceBlock(
    private val fragment: DetailContentFragment,
) : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(eventTrace: EventTraceParamsWrapper) = traceResourceParams(eventTrace)

    private fun traceResourceParams(eventTrace: EventTraceParamsWrapper) {
        // Adds nothing while no resource data is loaded.
        fragment.resourceData?.let { aiResourceData ->
            ShareResourceEventTrace.traceResourceParams(eventTrace, aiResourceData)
        }
    }
}
