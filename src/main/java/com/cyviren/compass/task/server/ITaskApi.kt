/*
 * Declares the Retrofit endpoints for starting, reporting, querying and receiving tasks; every
 * method returns an unexecuted Call whose body is wrapped in ApiResponse, so the caller decides
 * when and on which thread it runs.
 */
package com.cyviren.compass.task.server

import com.cyviren.compass.response.ApiResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ITaskApi {

    @GET("common/reportstart")
    fun reportStart(
        @Query("task_config_id") taskConfigId: Int,
        @Query("task_id") taskId: String,
    ): Call<ApiResponse<Unit>>

    @FormUrlEncoded
    @POST("common/report")
    fun commonReport(
        @Field("task_config_id") taskConfigId: Int,
        @Field("task_id") taskId: String,
        @Field("task_kind") taskKind: String,
        @Field("report_id") reportId: String,
        @Field("bdstoken") bdstoken: String,
        @Field("report_time") reportTime: Long,
        @Field("sign") sign: String
    ): Call<ApiResponse<TaskListResponse>>

    @GET("common/querystart")
    fun queryStart(): Call<ApiResponse<TaskListResponse>>

    @GET("common/receive")
    fun receive(
        @Query("task_config_id") taskConfigId: Int,
        @Query("task_id") taskId: Int
    ): Call<ApiResponse<Unit>>
}
