/*
 * Contract for submitting one task report and exposing its result as LiveData. ActivityTaskManager
 * passes the task kind as appId and the task id as activityId.
 */
package com.cyviren.compass.task

import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.task.server.TaskListResponse

interface ITaskReport {

    fun submitReport(
        appId: String,
        activityId: String,
        configId: Int,
        reportId: String,
        common: CommonParameters
    ): LiveData<Result<TaskListResponse>>
}
