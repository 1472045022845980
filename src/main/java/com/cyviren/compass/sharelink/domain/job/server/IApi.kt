/*
 * Declares the Retrofit service for share-link operations: cancelling shares, transferring another
 * user's share into one's own space, sending share emails, listing share contents, reading and
 * updating email contacts, looking up pass codes and fetching diff records. Each method returns an
 * unexecuted Call, so the caller chooses whether it runs synchronously or asynchronously. In the
 * FormUrlEncoded POSTs, @Field values go in the form body and @Query values go in the URL;
 * transferShare uses both. Relative paths resolve against the base URL of the Retrofit instance
 * that creates this interface.
 */
package com.cyviren.compass.sharelink.domain.job.server

import com.jaldevel.drive.cloudfile.io.model.ManageResponse
import com.jaldevel.drive.network.base.Response
import com.cyviren.compass.sharelink.domain.job.server.response.ShareLinkDiffResponse
import com.cyviren.compass.sharelink.domain.job.server.response.ShareLinkGetEmailContactsResponse
import com.cyviren.compass.sharelink.domain.job.server.response.ShareLinkPassCodeResponse
import com.cyviren.compass.sharelink.domain.job.server.response.ShareListResponse
import org.json.JSONArray
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface IApi {

    /**
     * Retrofit turns the JSONArray into its toString() form, so the ids are sent as one JSON text
     * value in the form body.
     */
    @FormUrlEncoded
    @POST("cancel")
    fun cancelShare(
        @Field("shareid_list") shareidList: JSONArray
    ): Call<Response>

    /**
     * 将另外一个人的分享转存到自己的账号等相关网盘空间内
     */
    @FormUrlEncoded
    @POST("transfer")
    fun transferShare(
        @Query("shareid") shareId: String,
        @Query("from") from: String,
        @Field("path") path: String,
        @Field("async") async: Int,
        @Field("fsidlist") fsidlist: String,
        @Field("ondup") ondup: String
    ): Call<ManageResponse>

    /**
     * 发送分享邮件
     */
    @FormUrlEncoded
    @POST("email")
    fun sendEmail(
        @Field("method") method: String,
        @Field("sid") sid: Long,
        @Field("recv_list") recv_lsit: String,
        @Field("lang") lang: String,
        @Field("message") message: String,
        @Field("link") link: String?
    ): Call<Response>

    /**
     * Both list methods call the same endpoint. This one identifies the share by shareid plus uk,
     * while listShareByShortUrl uses only shorturl. The page, num, root, dir, timestamp and scene
     * parameters are common to both.
     */
    @GET("list")
    fun listShareByShareId(
        @Query("shareid") shareId: String,
        @Query("uk") uk: String,
        @Query("page") page: Int,
        @Query("num") num: Int,
        @Query("root") root: Int,
        @Query("dir") dir: String,
        @Query("timestamp") timestamp: Long,
        @Query("scene") scene: String
    ): Call<ShareListResponse>

    @GET("list")
    fun listShareByShortUrl(
        @Query("shorturl") shorturl: String,
        @Query("page") page: Int,
        @Query("num") num: Int,
        @Query("root") root: Int,
        @Query("dir") dir: String,
        @Query("timestamp") timestamp: Long,
        @Query("scene") scene: String
    ): Call<ShareListResponse>


    /**
     * 获取邮件分享的联系人列表
     */
    @GET("contact/get")
    fun getEmailContacts(
        @Query("limit") limit: Int,
        @Query("type") type: String
    ): Call<ShareLinkGetEmailContactsResponse>


    /**
     * 查询该分享链接的提取码信息
     */
    @GET("surlinfoinrecord")
    fun getPassCodeInfo(
        @Query("shareid") shareId: Long,
        @Query("sign") sign: String
    ): Call<ShareLinkPassCodeResponse>

    /**
     * 异步分享
     */
    @FormUrlEncoded
    @POST("emailsendfortask")
    fun sendEmailForTask(
        @Field("recv_list") recvList: String,
        @Field("lang") lang: String,
        @Field("msg") msg: String,
        @Field("url") url: String?
    ): Call<Response>

    /**
     * 邮箱其它操作
     * @param itemList json对象字符串
     * @param opType 操作类型
     * @param aType request server type
     */
    @FormUrlEncoded
    @POST("contact/update")
    fun updateEmailContacts(
        @Field("item_list") itemList: String,
        @Field("op_type") opType: String,
        @Field("type") aType: String
    ): Call<Response>

    /**
     * The default of 1 for diffType applies only when Kotlin code omits the argument; Retrofit
     * sends whatever value actually reaches the proxy.
     */
    @GET("diffrecord")
    fun shareLinkDiff(
        @Query("cursor") cursor: Long,
        @Query("diff_type") diffType: Int = 1
    ): Call<ShareLinkDiffResponse>
}
