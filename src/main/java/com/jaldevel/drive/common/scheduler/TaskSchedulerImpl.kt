/*
 * Gives callers a static-style ITaskScheduler that forwards every call to
 * TaskScheduler.getInstance(), so the first call here creates and starts the shared scheduler.
 * submit and execute both go to schedule(BaseTask), which queues at middle priority and returns
 * the manager's id. Cancellation, lookup and dispatcher access go through the same singleton.
 */
package com.jaldevel.drive.common.scheduler

import com.torsavio.united.core.util.scheduler.BaseTask
import com.torsavio.united.core.util.scheduler.ITaskScheduler

object TaskSchedulerImpl : ITaskScheduler {

    override fun schedule(taskId: String): Boolean {
        // A blank id is reported as present without asking the manager.
        if (taskId.isBlank()) {
            return true
        }
        return TaskScheduler.getInstance().schedule(taskId)
    }

    fun submitHigh(task: BaseTask): String? {
        return TaskScheduler.getInstance().submitHigh(task)
    }

    fun submitMiddle(task: BaseTask): String? {
        return TaskScheduler.getInstance().submitMiddle(task)
    }

    fun submitLow(task: BaseTask): String? {
        return TaskScheduler.getInstance().submitLow(task)
    }

    /** A service's job, queued at middle priority; returns its id. */
    fun submit(task: BaseTask): String? {
        return TaskScheduler.getInstance().schedule(task)
    }

    /** The same as [submit]: the job is queued at middle priority. */
    fun execute(task: BaseTask): String? {
        return submit(task)
    }

    /**
     * Each lazy value is fetched once. Reading it also creates the singleton, so setConfig must
     * come before the first read.
     */
    val executor by lazy {
        TaskScheduler.getInstance().getExecutor()
    }

    val foregroundDispatcher by lazy {
        TaskScheduler.getInstance().getForegroundDispatcher()
    }

    val backgroundDispatcher by lazy {
        TaskScheduler.getInstance().getBackgroundDispatcher()
    }

    fun cancel(taskId: String?): Boolean {
        return TaskScheduler.getInstance().cancel(taskId)
    }

    fun removeTask(taskId: String): Boolean {
        return TaskScheduler.getInstance().removeTask(taskId)
    }

    /**
     * When the caller is already off the main thread, the block runs inline and runInForeground
     * has no effect.
     */
    suspend fun <T> runThreadSafe(runInForeground: Boolean, block: () -> T): T {
        return TaskScheduler.getInstance().runThreadSafeSuspend(runInForeground, block)
    }
}
