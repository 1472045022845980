/*
 * Parameter block for the save click event. It adds the fragment's resource attributes when they
 * are present, plus a result field derived from the bothSaved flag captured at construction.
 */
package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.cyviren.compass.statistics.EventTraceParamsWrapper
import com.cyviren.compass.shareresource.ui.DetailContentFragment

/**
 * 用于保存按钮点击事件的上报
 */
internal class SaveClickTraceBlock(
    private val fragment: DetailContentFragment,
    private val bothSaved: Boolean,
) : (EventTraceParamsWrapper) -> Unit {

    override fun invoke(eventTrace: EventTraceParamsWrapper) = traceSaveClick(eventTrace)

    private fun traceSaveClick(eventTrace: EventTraceParamsWrapper) {
        fragment.resourceData?.let { aiResourceData ->
            ShareResourceEventTrace.traceResourceParams(eventTrace, aiResourceData)
        }
        // Written even when resource data is null: true gives "both" and false gives "cloud".
        eventTrace.to("result", if (bothSaved) "both" else "cloud")
    }
}
