/*
 * Declares the Retrofit GET endpoints used by the home cards: operation entries, two record
 * lookups, page tips and two invite-code calls. Each method returns an unexecuted Call, so the
 * caller decides how to run it; Server.kt builds this interface through the factory and executes
 * each call synchronously.
 */
package com.cyviren.compass.home.homecard.server

import com.jaldevel.drive.network.base.Response
import com.cyviren.compass.home.homecard.server.response.OperationEntriesResponse
import com.cyviren.compass.home.homecard.server.response.PageTipsResponse
import com.cyviren.compass.home.response.GetRecordResponse
import com.cyviren.compass.home.response.ReceivedRecordResponse
import com.cyviren.compass.response.ApiResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface IApi {

    /**
     * Only this endpoint's body is typed as an ApiResponse wrapper around its payload.
     */
    @GET("operation/pull")
    fun getOperationEntriesData(): Call<ApiResponse<OperationEntriesResponse>>

    @GET("inte/system/getrecord")
    fun getRecord(): Call<GetRecordResponse>

    @GET("task/common/inttips")
    fun getReceivedRecord(): Call<ReceivedRecordResponse>

    @GET("page/tips")
    fun getPageTips(): Call<PageTipsResponse>

    /**
     * The invite code is sent as the "code" query parameter, and the reply is parsed as the shared
     * base Response.
     */
    @GET("activity/invite/v1/reportinvite")
    fun fissionReport(@Query("code") inviteCode: String): Call<Response>

    /**
     * Uses the same "code" query parameter and base Response type as fissionReport.
     */
    @GET("fx/codecheck")
    fun checkInviteCode(@Query("code") inviteCode: String): Call<Response>
}
