/*
 * Trace-parameter callback that writes its single tag under the key "tag". For example, a TagTrace
 * for "music" adds tag = music.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.statistics.EventTraceParamsWrapper

internal class TagTrace(private val tag: String) : (EventTraceParamsWrapper) -> Unit {
    override fun invoke(params: EventTraceParamsWrapper) {
        fillTraceParams(params)
    }

    private fun fillTraceParams(params: EventTraceParamsWrapper) {
        params.to("tag", tag)
    }
}
