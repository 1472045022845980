/*
 * Fills event parameters for a detail fragment's result. It adds the resource fields when the
 * fragment has data, and always adds a result key.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.statistics.EventTraceParamsWrapper

internal class ResultTypeTrace(
    private val fragment: DetailContentFragment,
    private val isBoth: Boolean
) : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(params: EventTraceParamsWrapper) {
        fillTraceParams(params)
    }

    private fun fillTraceParams(params: EventTraceParamsWrapper) {
        // resourceData is read when the callback runs, not when it is built; if it is null, only
        // the result key is added.
        fragment.resourceData?.let { ShareResourceUtils.fillTraceParams(params, it) }
        // isBoth true writes "both"; false writes "cloud".
        params.to(
            "result",
            if (isBoth) "both"
            else "cloud"
        )
    }
}
