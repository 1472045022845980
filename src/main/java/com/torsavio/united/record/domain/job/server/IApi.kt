package com.torsavio.united.record.domain.job.server

import com.jaldevel.drive.network.base.Response
import com.torsavio.united.record.domain.job.server.response.RecordReportResponse
import com.torsavio.united.record.domain.job.server.response.RecordResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** 最近播放相关的网络api请求 */
interface IApi {
    //获取最近使用记录列表
    @GET("list")
    fun recordList(@Query("limit") limit: Int = 300, @Query("op_type") opType: Int = 0, @Query("page") page: Int = 0): Call<RecordResponse>

    //增量同步最近播放记录
    @GET("diff")
    fun recordDiff(@Query("cursor") cursor: String, @Query("op_type") opType: Int = 0): Call<RecordResponse>

    //删除最近使用记录（op_ids为opId列表）
    @FormUrlEncoded
    @POST("cancel")
    fun cancelRecords(@Field("op_ids") opIds: String): Call<Response>

    //删除最近使用记录（op_ids2fs_ids为opId到fsId的映射）
    @FormUrlEncoded
    @POST("cancel")
    fun cancelRecordsWithFsIds(@Field("op_ids2fs_ids") opIds2FsIds: String): Call<Response>

    //上报最近播放记录
    @FormUrlEncoded
    @POST("report")
    fun reportRecord(@Field("report_type") reportType: Int, @Field("detail") detail: String): Call<RecordReportResponse>

    //上报视频播放信息
    @GET("playvideo")
    fun playVideo(
        @Query("play_id") playId: String,
        @Query("ukey") ukey: String,
        @Query("fsid") fsid: String,
        @Query("play_time") playTime: String,
        @Query("surl") surl: String,
    ): Call<Response>
}
