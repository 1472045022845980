package com.torsavio.united.threadscheduler.task

import com.torsavio.united.threadscheduler.request.Request
import com.torsavio.united.threadscheduler.request.TypedRequest

/** A queue that consumers take requests from. */
interface ITaskOwner {
    fun getTaskCount(): Int
    fun pollRequest(): Request?
    fun onRequestFinished(request: Request)
}

/** The queue of one request type. */
interface ITaskManager {
    fun hasTask(taskName: String): Boolean

    /** Queues the request; its id. */
    fun enqueue(request: TypedRequest): String

    /** Cancels the request with this id, waiting or running; true when it was found. */
    fun cancel(taskId: String): Boolean
}

/**
 * Tasks that run outside the typed queues. The scheduler asks it before its queues; it holds
 * the names and ids given to [add] until [remove].
 */
class TaskFilter {
    private val special = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    fun add(taskNameOrId: String) {
        special.add(taskNameOrId)
    }

    fun remove(taskNameOrId: String) {
        special.remove(taskNameOrId)
    }

    fun hasTask(taskName: String): Boolean = special.contains(taskName)

    fun isSpecialTask(taskId: String): Boolean = special.contains(taskId)
}
