/*
 * Declares how a task list is fetched from a URL with check timestamp, type, task kind and common
 * parameters, delivering the result as observable LiveData.
 */
package com.jaldevel.drive.task

import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.task.server.TaskListResponse
import com.torsavio.kotlin.service.Result

interface ITaskReport {

    fun fetchTaskList(
        url: String,
        checkTs: String,
        type: Int,
        taskKind: String,
        commonParameters: CommonParameters
    ): LiveData<Result<TaskListResponse>>
}
