package com.torsavio.united.threadscheduler.task

import com.torsavio.united.threadscheduler.consumer.IConsumerManager
import com.torsavio.united.threadscheduler.request.Request
import com.torsavio.united.threadscheduler.request.TypedRequest
import java.util.Comparator
import java.util.concurrent.PriorityBlockingQueue

/**
 * The queue of one request type, in [comparator] order (priority, then age, when none is given).
 * It registers itself with the consumer manager and wakes the consumers for each new request.
 */
class TaskManager(
    private val consumerManager: IConsumerManager,
    type: Int,
    comparator: Comparator<Request>?
) : ITaskManager, ITaskOwner {

    private val queue = PriorityBlockingQueue<Request>(11, comparator ?: DEFAULT_ORDER)
    private val running = java.util.Collections.newSetFromMap(java.util.concurrent.ConcurrentHashMap<Request, Boolean>())

    init {
        consumerManager.setTaskOwner(type, this)
    }

    override fun hasTask(taskName: String): Boolean =
        queue.any { it.runnable.taskName == taskName } || running.any { it.runnable.taskName == taskName }

    override fun enqueue(request: TypedRequest): String {
        queue.offer(request)
        consumerManager.wakeConsumers()
        return request.id
    }

    override fun cancel(taskId: String): Boolean {
        val request = queue.firstOrNull { it.id == taskId } ?: running.firstOrNull { it.id == taskId } ?: return false
        request.runnable.cancel()
        queue.remove(request)
        return true
    }

    override fun getTaskCount(): Int = queue.size

    override fun pollRequest(): Request? = queue.poll()?.also { running.add(it) }

    override fun onRequestFinished(request: Request) {
        running.remove(request)
    }

    private companion object {
        val DEFAULT_ORDER = Comparator<Request> { a, b ->
            if (a.priority != b.priority) a.priority.compareTo(b.priority) else a.createTime.compareTo(b.createTime)
        }
    }
}

