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
 * General Safe Box API
 */
interface ISafeBoxApi {
    /**
     * @param pwd password
     * @return token
     */
    @FormUrlEncoded
    @POST("gentoken")
    fun generateToken(@Field("pwd") pwd: String): Call<SafeBoxTokenResponse>

    /**
     * @param pwd password
     */
    @FormUrlEncoded
    @POST("create")
    fun createSafeBox(@Field("pwd") pwd: String): Call<SafeBoxCreateResponse>

    /**
     * @return public key
     */
    @GET("getpub")
    fun getPub(): Call<SafeBoxPubResponse>

    /**
     * @param pwd password
     * @param rawpwd raw password
     */
    @FormUrlEncoded
    @POST("changepwd")
    fun changePassword(@Field("rawpwd") rawpwd: String, @Field("pwd") pwd: String):
            Call<SafeBoxModifyPwdResponse>

    /**
     * destroy safe box
     */
    @POST("destory")
    fun destroy(): Call<SafeBoxCreateResponse>
}
