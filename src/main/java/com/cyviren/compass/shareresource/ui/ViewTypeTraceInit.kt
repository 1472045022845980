/*
 * A singleton one-parameter function that pairs the key "type" with the value 0 inside the given
 * trace wrapper's scope, and does so on every call.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.statistics.EventTraceParamsWrapper
import kotlin.jvm.internal.Lambda

private object ViewTypeTraceInit : Lambda<Unit>(1), (EventTraceParamsWrapper) -> Unit {

    override fun invoke(wrapper: EventTraceParamsWrapper) {
        with(wrapper) {
            "type" to 0
        }
    }
}
