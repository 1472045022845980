package com.torsavio.united.threadscheduler.android.dispatch

import com.torsavio.united.threadscheduler.request.TypedRequest

/**
 * Creates a request object that runs this runnable as a task
 * @param[highPriority] Should provide true for high priority
 */
internal fun Runnable.buildRequest(namePrefix: String, highPriority: Boolean): TypedRequest {
    // The task name includes this Runnable's toString(), e.g.
    // "threadscheduler.Dispatcher-Android-" followed by that text.
    val builder =
        TypedRequest.Builder(RunnableTask("threadscheduler.$namePrefix-$this", this))
    // High priority maps to 1, everything else to 2.
    builder.setPriority(if (highPriority) 1 else 2)
    return builder.build()
}
