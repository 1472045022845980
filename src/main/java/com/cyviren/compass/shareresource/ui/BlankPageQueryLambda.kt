/*
 * Parameter block that adds the given URL under the key query to an event's trace params.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.statistics.EventTraceParamsWrapper

internal class BlankPageQueryLambda(private val url: String) : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(traceParams: EventTraceParamsWrapper) {
        traceParams.to("query", url)
    }
}
