/*
 * Declares the Retrofit calls for the VIP server: reading VIP data, listing product ids and
 * products, creating an order and uploading Google Play receipts. Each method returns a Call that
 * does nothing until the caller executes or enqueues it. Defaulted method parameters pick the
 * server operation, so createOrder and reportGooglePayToken share the proxy/order path and differ
 * only in that form field.
 */
package com.cyviren.compass.vip.domain.job.server

import com.jaldevel.drive.kernel.architecture.net.ResponseWrapper
import com.jaldevel.drive.kernel.language.getLanguageCode
import com.cyviren.compass.vip.domain.job.server.response.CreateOrderResponse
import com.cyviren.compass.vip.domain.job.server.response.DataResponse
import com.cyviren.compass.vip.domain.job.server.response.FetchVipInfoResponse
import com.cyviren.compass.vip.domain.job.server.response.GooglePayTokenResponse
import com.cyviren.compass.vip.domain.job.server.response.ProductIdListResponse
import com.cyviren.compass.vip.domain.job.server.response.ProductListResponse

import org.json.JSONArray

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface IApi {
    /**
     * 获取VIP信息
     */
    @GET("proxy/user")
    fun fetchVipInfo(
        @Query("method") method: String = "query",
    ): Call<DataResponse<FetchVipInfoResponse>>

    /**
     * 获取产品ID列表
     */
    @GET("proxy/productids")
    fun fetchProductIds(): Call<ProductIdListResponse>

    /**
     * 获取产品列表
     * @param method: 默认值：recommend
     * @param lang: 语言code
     */
    @GET("proxy/product")
    fun productList(
        @Query("method") method: String = "recommend",
        @Query("lang") lang: String = getLanguageCode(),
    ): Call<ProductListResponse>


    /**
     * 获取订单信息
     *
     * @param productId 产品ID
     * @param from 支付入口页来源
     * @param method 默认是“purchase”
     * @param afId AF标识
     * @param firebaseAppInstanceId Firebase标识
     */
    @FormUrlEncoded
    @POST("proxy/order")
    fun createOrder(
        @Field("server_product_id") productId: String,
        @Field("from") from: String,
        @Field("af_id") afId: String,
        @Field("firebase_app_instance_id") firebaseAppInstanceId: String,
        @Field("method") method: String = "purchase",
        @Field("pay_way") payWay: String = "googleplay",
    ): Call<DataResponse<CreateOrderResponse>>

    /**
     * 上传Google支付凭证
     * @param receiptList 凭证列表
     * @param afId AF标识
     * @param firebaseAppInstanceId Firebase标识
     * @param method 默认值：uploadgplayreceipt
     */
    @FormUrlEncoded
    @POST("proxy/order")
    fun reportGooglePayToken(
        @Field("receipt_list") receiptList: JSONArray,
        @Field("af_id") afId: String,
        @Field("firebase_app_instance_id") firebaseAppInstanceId: String,
        @Field("method") method: String = "uploadgplayreceipt",
    ): Call<DataResponse<ResponseWrapper<GooglePayTokenResponse>>>
}
