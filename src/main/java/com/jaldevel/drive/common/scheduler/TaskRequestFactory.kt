/*
 * Turns a BaseTask into a TypedRequest for the thread scheduler by wrapping it in
 * SingleTaskAdapter and mapping its priority and task type to the integers the request builder
 * takes.
 */
package com.jaldevel.drive.common.scheduler

import com.torsavio.united.core.util.scheduler.BaseTask
import com.torsavio.united.core.util.scheduler.ThreadPriority
import com.torsavio.united.threadscheduler.request.TypedRequest

private fun ThreadPriority.toInt(): Int {
    return when (this) {
        ThreadPriority.HIGH -> 100
        ThreadPriority.LOW -> 300
        ThreadPriority.MIDDLE -> 200
    }
}

fun BaseTask.createRequest(
    priority: ThreadPriority,
    timeout: Long = System.currentTimeMillis()
): TypedRequest {
    val taskType = when (type) {
        1 -> 1
        2 -> 2
        else -> {
            // Example: type 100 gives 1, type 101 gives 2 and so becomes -99, and type 0 gives
            // -99.
            val groupType = type - 99
            if (groupType < 2) groupType else -99
        }
    }
    return TypedRequest.Builder(SingleTaskAdapter(this))
        .setTime(timeout)
        .setPriority(priority.toInt())
        .setRequestType(taskType)
        .build()
}
