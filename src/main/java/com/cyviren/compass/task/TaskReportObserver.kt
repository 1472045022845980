/*
 * Handles the result of one task report for ActivityTaskManager. On a successful response, each
 * returned task is sorted. Completed tasks show a toast, refresh the web view and are removed.
 * Going tasks refresh the web view and are re-registered. All others are removed. Then the report
 * for taskId is marked finished so a queued one can run.
 */
package com.cyviren.compass.task

import androidx.lifecycle.Observer
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.R
import com.cyviren.compass.task.server.TaskListResponse

class TaskReportObserver(
    private val taskId: Int,
    private val needToast: Boolean
) : Observer<Result<TaskListResponse>> {

    override fun onChanged(result: Result<TaskListResponse>) {
        val data = result.data

        if (data != null && data.isSuccess) {
            result.data?.taskList?.forEach { task ->
                when {
                    task.isTaskCompleted -> {
                        ActivityTaskManager.showCompletionToast(task)
                        ActivityTaskManager.refreshTaskWebView(task)
                        ActivityTaskManager.removeTask(task, this)
                    }

                    task.isTaskGoing -> {
                        ActivityTaskManager.refreshTaskWebView(task)
                        ActivityTaskManager.registerTask(task)
                    }

                    else -> {
                        ActivityTaskManager.removeTask(task, this)
                    }
                }
            }
            ActivityTaskManager.onReportFinished(taskId)
        } else {
            // If needToast is true and the error is not a network error, stopObserving retries
            // with needToast false. A network error or needToast false only shows the error toast.
            if (needToast && result !is Result.NetworkError) {
                ActivityTaskManager.stopObserving(taskId, this)
            } else {
                ToastUtils.show(R.string.task_activity_error)
            }
        }
    }
}
