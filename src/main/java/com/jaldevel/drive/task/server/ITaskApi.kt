package com.jaldevel.drive.task.server

import com.jaldevel.drive.response.ApiResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 用来处理后端接口请求的类
 */
interface ITaskApi {
    /**
     * 上报任务
     */
    @FormUrlEncoded
    @POST("common/report")
    fun reportTask(
        @Field("task_config_id") task_config_id: Int,
        @Field("task_id") task_id: String?,
        @Field("task_kind") task_kind: String?,
        @Field("report_id") report_id: String?,
        @Field("bdstoken") bdstoken: String?,
        @Field("report_time") report_time: Long,
        @Field("sign") sign: String?
    ): Call<ApiResponse<TaskListResponse>>

    /**
     * 上报启动任务
     *
     * @param task_config_id 任务配置Id
     * @param task_id        任务Id
     */
    @GET("common/reportstart")
    fun reportTaskStart(
        @Query("task_config_id") task_config_id: Int, @Query("task_id") task_id: String?
    ): Call<ApiResponse<Unit>>

    /**
     * 请求服务器发放奖励
     */
    @GET("common/receive")
    fun receiveTaskReward(
        @Query("task_config_id") task_config_id: Int, @Query("task_id") task_id: Int
    ): Call<ApiResponse<Unit>>

    /**
     * 查询所有任务
     */
    @GET("common/querystart")
    fun queryTaskStart(): Call<ApiResponse<TaskListResponse>>
}
