/*
 * Declares the Retrofit GET endpoints for login history, account unregistration, bind-email dialog
 * reporting, newbie invite codes and webmaster info. Each method returns an unexecuted Call, so
 * the caller chooses synchronous or asynchronous execution. Relative paths resolve against
 * whatever base URL the interface is created with.
 */
package com.cyviren.compass.login.job.server

import com.jaldevel.drive.network.base.Response
import com.cyviren.compass.login.job.server.response.AccountRecordListResponse
import com.cyviren.compass.login.job.server.response.InviteNewbieCodeResponse
import com.cyviren.compass.login.job.server.response.UnRegisterCheckResponse
import com.cyviren.compass.login.job.server.response.WebMasterInfoResponse
import com.cyviren.compass.response.ApiResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface IApi {

    @GET("unregister/check")
    fun loginOffCheck(): Call<UnRegisterCheckResponse>

    /**
     * Token and reason are sent as query parameters of a GET, so both appear in the request URL.
     */
    @GET("unregister/confirm")
    fun confirmLoginOff(
        @Query("token") token: String,
        @Query("reason") reason: String
    ): Call<UnRegisterCheckResponse>

    @GET("login/history/del")
    fun deleteLoginRecord(@Query("id") id: Int): Call<Response>

    // 永持邮箱弹窗展示上报
    @GET("binding/report")
    fun reportBindEmailDialog(): Call<Response>

    @GET("login/history/list")
    fun getLoginHistory(@Query("lang") lang: String): Call<AccountRecordListResponse>

    // 新用户邀请码
    @GET("invite/v1/geninvite")
    fun getInviteNewbieCode(@Query("activity_id") activityId: String): Call<ApiResponse<InviteNewbieCodeResponse>>

    @GET("utils/getwminfo")
    fun getWebMasterInfo(): Call<WebMasterInfoResponse>

}
