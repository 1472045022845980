package com.jaldevel.drive.httpdns

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * dns http 请求.
 */
interface IHttpDNSApi {

    /**
     * 拉取 dns 数据
     * [name] 需要拉取 dns 的域名
     * [type] DNS 记录类型
     * return 外层使用的 call 对象
     */
    @GET("resolve")
    fun resolve(@Query("name") name: String, @Query("type") type: Int): Call<DNSResponse>
}
