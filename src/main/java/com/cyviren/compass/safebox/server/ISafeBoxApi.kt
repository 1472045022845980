package com.cyviren.compass.safebox.server

import com.cyviren.compass.safebox.domain.SafeBoxCreateResponse
import com.cyviren.compass.safebox.domain.SafeBoxModifyPwdResponse
import com.cyviren.compass.safebox.domain.SafeBoxPubResponse
import com.cyviren.compass.safebox.domain.SafeBoxTokenResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Paths are relative, so each resolves under the "/api/secret/" base path that Server.kt passes to
 * RetrofitApiFactory.
 */
interface ISafeBoxApi {
    @GET("getpub")
    fun getSafeBoxPub(): Call<SafeBoxPubResponse>

    @FormUrlEncoded
    @POST("changepwd")
    fun modifySafeBoxPwd(@Field("rawpwd") oldPwd: String, @Field("pwd") newPwd: String): Call<SafeBoxModifyPwdResponse>

    @FormUrlEncoded
    @POST("gentoken")
    fun getSafeToken(@Field("pwd") pwd: String): Call<SafeBoxTokenResponse>

    @POST("destory")
    fun destroySafeBox(): Call<SafeBoxCreateResponse>

    @FormUrlEncoded
    @POST("create")
    fun createSafeBoxPwd(@Field("pwd") pwd: String): Call<SafeBoxCreateResponse>

}
