/*
 * A stateless singleton that adds the fixed value 0 under the key type to any trace event it is
 * given. It does this through a private extension that calls the wrapper's to method.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.statistics.EventTraceParamsWrapper

/**
 * `EventTraceParamsWrapper.to("type", 0)` 外提 object：trace 上报常量 type=0。
 */
internal object TypeParamAdder : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(trace: EventTraceParamsWrapper) {
        trace.addTypeParam()
    }

    private fun EventTraceParamsWrapper.addTypeParam() {
        to("type", 0)
    }
}
