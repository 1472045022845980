package com.torsavio.united.threadscheduler.request

import com.torsavio.united.threadscheduler.task.SchedulerTask
import java.util.concurrent.atomic.AtomicLong

/**
 * A task queued with its priority (lower runs first) and its creation time.
 */
open class Request(
    val runnable: SchedulerTask,
    val priority: Int,
    val createTime: Long
) {
    val id: String = "${runnable.taskName}#${idGenerator.incrementAndGet()}"

    override fun toString() = "Request($id, priority=$priority)"

    private companion object {
        val idGenerator = AtomicLong()
    }
}

/**
 * A [Request] for the queue of one request [type] (1 foreground, 2 background, others by
 * group).
 */
class TypedRequest private constructor(
    runnable: SchedulerTask,
    priority: Int,
    createTime: Long,
    val type: Int
) : Request(runnable, priority, createTime) {

    class Builder(private val task: SchedulerTask) {
        private var time = System.currentTimeMillis()
        private var priority = 200
        private var type = 2

        fun setTime(time: Long) = apply { this.time = time }

        fun setPriority(priority: Int) = apply { this.priority = priority }

        fun setRequestType(type: Int) = apply { this.type = type }

        fun build() = TypedRequest(task, priority, time, type)
    }
}
