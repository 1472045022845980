/*
 * Trace-parameter callback that adds nothing to the event parameters. It is used for events logged
 * without extra fields, such as the tag show-more click.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.statistics.EventTraceParamsWrapper

internal object EmptyTagTrace : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(params: EventTraceParamsWrapper) {
        fillEmptyTraceParams(params)
    }

    private fun fillEmptyTraceParams(params: EventTraceParamsWrapper) {
        // do nothing
    }
}
