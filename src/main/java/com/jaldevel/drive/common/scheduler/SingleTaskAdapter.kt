package com.jaldevel.drive.common.scheduler

import com.torsavio.united.core.debug.logError
import com.torsavio.united.core.util.scheduler.BaseTask
import com.torsavio.united.threadscheduler.task.SchedulerTask

/**
 * Adapts a BaseTask to the threadscheduler's SchedulerTask, which is given the task's name, and
 * forwards cancellation checks and results between them.
 */
internal class SingleTaskAdapter(private val task: BaseTask) : SchedulerTask(task.name) {
    init {
        // status 4 marks this task as cancelled
        task.setCancelCallback {
            getStatus() == 4
        }
        task.setObserverTaskResult { resultCode, data ->
            val result2 = toResultCode(resultCode)
            notifyResult(result2, data)
        }
    }

    override fun execute() {
        try {
            task.performStart()
        } catch (e: Throwable) {
            // The error is logged and then rethrown, so the scheduler still sees the failure.
            logError(e)
            throw e
        }
    }

    /**
     * Exhaustive over the enum: OK becomes 1, FAILED becomes 2, ERROR becomes -1.
     */
    private fun toResultCode(result: BaseTask.TaskResult) = when (result) {
        BaseTask.TaskResult.RESULT_OK -> 1
        BaseTask.TaskResult.RESULT_FAILED -> 2
        BaseTask.TaskResult.RESULT_ERROR -> -1
    }
}
