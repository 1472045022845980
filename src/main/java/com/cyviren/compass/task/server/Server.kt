/*
 * Exposes the task endpoints as plain function values. Each private lambda builds an ITaskApi for
 * the /rest/1.0/task/ path from the caller's CommonParameters, runs one call synchronously and
 * hands the Retrofit response to ResponseParser. The public getters only return those lambdas, so
 * callers pass the ITaskApi method's arguments in the same order, with CommonParameters last.
 */
package com.cyviren.compass.task.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.response.ApiResponse

private val getIncompleteTaskFunc: (CommonParameters) -> ApiResponse<TaskListResponse>? =
    { commonParameters ->
        val taskApi: ITaskApi = RetrofitApiFactory.instance.create(commonParameters, "/rest/1.0/task/", ITaskApi::class.java)
        ResponseParser.parse(taskApi.queryStart().execute()) as ApiResponse<TaskListResponse>?
    }

fun getIncompleteTaskFunc(): (commonParameters: CommonParameters) -> ApiResponse<TaskListResponse>? {
    return getIncompleteTaskFunc
}

/**
 * Calls reportStart (GET common/reportstart), not commonReport, and yields no payload beyond the
 * ApiResponse wrapper.
 */
private val commonReportTask: (Int, String, CommonParameters) -> ApiResponse<Unit>? =
    { taskConfigId, taskId, commonParameters ->
        val taskApi: ITaskApi = RetrofitApiFactory.instance.create(
            commonParameters,
            "/rest/1.0/task/",
            ITaskApi::class.java,
        )
        ResponseParser.parse(taskApi.reportStart(taskConfigId, taskId).execute()) as ApiResponse<Unit>?
    }

fun getCommonReportTaskFunc(): (Int, String, commonParameters: CommonParameters) -> ApiResponse<Unit>? {
    return commonReportTask
}

private val commonReportFunc: (Int, String, String, String, String, Long, String, CommonParameters) -> ApiResponse<TaskListResponse>? =
    { taskConfigId, taskId, taskKind, reportId, bdstoken, reportTime, sign, commonParameters  ->
        val taskApi: ITaskApi = RetrofitApiFactory.instance.create(commonParameters, "/rest/1.0/task/", ITaskApi::class.java)
        ResponseParser.parse(taskApi.commonReport(
            taskConfigId, taskId, taskKind,reportId, bdstoken, reportTime, sign
        ).execute()) as ApiResponse<TaskListResponse>?
    }

fun getCommonReportFunc(): (Int, String, String, String, String, Long, String, CommonParameters) -> ApiResponse<TaskListResponse>? {
    return commonReportFunc
}

/**
 * Here taskId is an Int, matching the query type of receive, whereas the report functions take it
 * as a String.
 */
private val commonReceiveFunc: (Int, Int, CommonParameters) -> ApiResponse<Unit>? =
    { taskConfigId, taskId, commonParameters  ->
        val taskApi: ITaskApi = RetrofitApiFactory.instance.create(commonParameters, "/rest/1.0/task/", ITaskApi::class.java)
        ResponseParser.parse(taskApi.receive(
            taskConfigId, taskId
        ).execute()) as ApiResponse<Unit>?
    }

fun getCommonReceiveFunc(): (Int, Int, CommonParameters) -> ApiResponse<Unit>? {
    return commonReceiveFunc
}
