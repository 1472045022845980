/*
 * A one-parameter function that, given an event trace wrapper, pairs the key "query" with the held
 * query, which may be null, inside that wrapper's scope.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.statistics.EventTraceParamsWrapper
import kotlin.jvm.internal.Lambda

private class HotSearchClickTrace(
    private val query: String?
) : Lambda<Unit>(1), (EventTraceParamsWrapper) -> Unit {

    override fun invoke(wrapper: EventTraceParamsWrapper) {
        with(wrapper) {
            "query" to query
        }
    }
}
