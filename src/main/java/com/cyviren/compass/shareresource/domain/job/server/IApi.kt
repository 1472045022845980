/*
 * Declares the Retrofit endpoints for share resources: listings, hot lists, search, details,
 * follow and like actions, tag profiles, serial lists, streaming and copying. Each method only
 * builds a Call, and nothing is sent until the caller executes or enqueues it. Relative paths
 * resolve against the base URL of the Retrofit instance that creates this interface. Many
 * parameters take default values computed at each Kotlin call: from_channel is usually 2, page
 * tokens come from ServerConfig for pages after the first, and streaming quality follows
 * VipInfoManager. That state must therefore be current when the Call is built, not when it runs.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.network.base.Response
import com.google.gson.JsonObject
import com.jaldevel.drive.server.ResType
import com.cyviren.compass.server.ServerConfig
import com.cyviren.compass.shareresource.domain.job.server.response.ResAggregationResponse
import com.cyviren.compass.shareresource.domain.job.server.response.ResCycleTagResponse
import com.cyviren.compass.shareresource.domain.job.server.response.RichResCycleTagResponse
import com.cyviren.compass.shareresource.domain.job.server.response.SearchAggregationResponse
import com.cyviren.compass.shareresource.domain.job.server.response.SearchAggregationResponseV2
import com.cyviren.compass.shareresource.domain.job.server.response.SearchRecommendSiteVideosResponse
import com.cyviren.compass.shareresource.domain.job.server.response.SerialResponse
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesCategoryResponse
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesDetailResponse
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesHotWordsResponse
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesSearchResponse
import com.cyviren.compass.shareresource.domain.job.server.response.TorrentCopyResponse
import com.cyviren.compass.shareresource.model.FollowListResponse
import com.cyviren.compass.shareresource.model.FollowStateDataResponse
import com.cyviren.compass.shareresource.model.HotSearchWordResponse
import com.cyviren.compass.shareresource.model.TagProfileResponse
import com.cyviren.compass.vip.VipInfoManager
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Default sort for getSerialList: the "by" parameter gets "name" and the "order" parameter gets
 * "asc".
 */
private const val PARAM_NAME: String = "name"
private const val PARAM_ASC: String = "asc"

interface IApi {
    /**
     * Form-encoded POST, so content and origin go in the request body rather than the query
     * string.
     */
    @FormUrlEncoded
    @POST("searchfeedback")
    fun feedBackShareResource(@Field("content") content: String, @Field("origin") origin: String): Call<Response>

    /**
     * Page 1 always sends an empty page_token. Any other page sends whatever
     * ServerConfig.getHotResourcesPageToken() returns at call time. For example, page=2 reuses the
     * token ServerConfig currently holds rather than one passed by the caller.
     */
    @GET("hotresource")
    fun hotResources(
        @Query("res_type") type: Int,
        @Query("count") count: Int,
        @Query("page") page: Int,
        @Query("hot_order_type") hotOrderType: String,
        @Query("from_channel") fromChannel: Int = 2,
        @Query("location") location: String = ServerConfig.getLocation(),
        @Query("page_token") page_token: String = if (page == 1) "" else ServerConfig.getHotResourcesPageToken(),
        @Query("session_token") sessionToken: String = "",
    ): Call<ShareResourcesResponse>

    /**
     * Sends the channel under the key app_channel instead of from_channel, still defaulting to 2.
     */
    @GET("searchv2")
    fun searchAggregationV2(
        @Query("content") content: String, // 原始查询词
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("res_from") resFrom: String,
        @Query("app_channel") fromChannel: Int = 2,
    ): Call<SearchAggregationResponseV2>


    /**
     * hotOrderType has no default but comes after the defaulted fromChannel. To rely on that
     * default, callers must pass hotOrderType by name. The page token follows the same page-1 rule
     * as hotResources, but reads the hot-list token.
     */
    @GET("hotlist")
    fun hotList(
        @Query("res_type") type: Int,
        @Query("count") count: Int,
        @Query("page") page: Int,
        @Query("from_channel") fromChannel: Int = 2,
        @Query("hot_order_type") hotOrderType: String,
        @Query("page_token") page_token: String = if (page == 1) "" else ServerConfig.getHotListPageToken(),
        @Query("user_source") source: String? = runCatching {
            // The whole user_source value is built inside runCatching, so any exception while
            // reading config becomes null. Retrofit leaves out a null @Query, so in that case no
            // user_source is sent at all.
            var sourceJsonStr = ConfigManager2.getInstance().getString("af_diversion_info")
            // af_diversion_info 超过400字符时改用 deep_link_value
            if (sourceJsonStr.length > 400) {
                // Values longer than 400 characters are replaced. If deep_link_value is null or
                // empty, an empty string is sent, not null, so user_source still appears with no
                // value.
                val diversionInfo =
                    ConfigManager2.getInstance().getString("deep_link_value") ?: return@runCatching ""
                if (diversionInfo.isEmpty()) return@runCatching ""
                // Wraps the value in a one-property JSON object. For example, "abc" becomes
                // {"deep_link_value":"abc"}.
                val divertionJsonObj = JsonObject().apply {
                    addProperty("deep_link_value", diversionInfo)
                }
                sourceJsonStr = divertionJsonObj.toString()
            }
            // A value of 400 characters or fewer is sent unchanged.
            sourceJsonStr
        }.getOrNull(),
    ): Call<ShareResourcesResponse>


    /**
     * Takes no parameters; the response type is ShareResourcesCategoryResponse.
     */
    @GET("categorykey")
    fun getCategory(): Call<ShareResourcesCategoryResponse>

    @GET("addition")
    fun getHotWords(): Call<ShareResourcesHotWordsResponse>

    /**
     * Only the channel is sent, under app_channel.
     */
    @GET("gethotsearchwords")
    fun getHotSearchWords(@Query("app_channel") fromChannel: Int = 2): Call<HotSearchWordResponse>

    /**
     * Oldest of the "list" variants: only type, count and kind, with no paging.
     */
    @GET("list")
    fun shareResources(
        @Query("type") type: Int,
        @Query("count") count: Int,
        @Query("kind") kind: Int,
    ): Call<ShareResourcesResponse>

    /**
     * Same "list" path as shareResources, but with different keys (res_type, need_weight,
     * tag_year, tag_type). type defaults to ResType.MOVIE.type, yet it comes before required
     * parameters, so callers that skip it must name the others.
     */
    @GET("list")
    fun shareResources3(
        @Query("res_type") type: Int = ResType.MOVIE.type,
        @Query("count") count: Int,
        @Query("page") page: Int,
        @Query("from_channel") fromChannel: Int = 2,
        @Query("need_weight") needSort: Int,
        @Query("tag_year") year: String,
        @Query("tag_type") resourceCategory: String,
    ): Call<ShareResourcesResponse>

    /**
     * @param type 资源类型
     * @param resourceCategory 资源分类
     * @param needAreaData 是否需要过滤地域数据
     * @param needSort 是否按权重排序
     * @param year 年份
     */
    @GET("list")
    fun shareResources2(
        @Query("type") type: Int,
        @Query("count") count: Int,
        @Query("page") page: Int,
        @Query("need_area") needAreaData: Int,
        @Query("use_weight") needSort: Int,
        @Query("year") year: String,
        @Query("resource_category") resourceCategory: String,
    ): Call<ShareResourcesResponse>


    /**
     * Fetches one category with no page or sort. shareResourcesWithCategory2 adds page and
     * use_weight to the same path.
     */
    @GET("categorylist")
    fun shareResourcesWithCategory(
        @Query("count") count: Int,
        @Query("category_id") categoryId: Long,
    ): Call<ShareResourcesResponse>

    /**
     * needSort is sent as use_weight, the same key shareResources2 uses.
     */
    @GET("categorylist")
    fun shareResourcesWithCategory2(
        @Query("count") count: Int,
        @Query("category_id") categoryId: Long,
        @Query("page") page: Int,
        @Query("use_weight") needSort: Int,
    ): Call<ShareResourcesResponse>

    /**
     * detail feed list
     */
    @GET("recommend")
    fun detailFeedList(
        @Query("res_id") resId: String,
        @Query("count") count: Int,
        @Query("from_channel") channel: Int = 2,
        @Query("page") page: Int = 1,
    ): Call<ShareResourcesResponse>

    /**
     * Paged by limit and page rather than count.
     */
    @GET("searchengine")
    fun searchRecommendSiteVideos(
        @Query("content") content: String,
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("from_channel") fromChannel: Int = 2,
    ): Call<SearchRecommendSiteVideosResponse>

    /**
     * Note the key is inputType, unlike searchAggregation, which sends the same kind of value as
     * "input".
     */
    @GET("search")
    fun searchShareResources(
        @Query("content") content: String,
        @Query("inputType") inputType: String,
        @Query("page") page: Int,
        @Query("count") count: Int,
        @Query("type") type: Int,
    ): Call<ShareResourcesSearchResponse>

    /**
     * needRes is an Int flag sent as need_res.
     */
    @GET("searchaggregation")
    fun searchAggregation(
        @Query("content") content: String,
        @Query("input") inputType: String,
        @Query("need_res") needRes: Int,
        @Query("from_channel") fromChannel: Int = 2,
    ): Call<SearchAggregationResponse>

    /**
     * A like or unlike is a GET; opt_type tells the server which action to apply.
     */
    @GET("likes/operate")
    fun likeShareResource(
        @Query("third_id") thirdId: String,
        @Query("opt_type") optType: Int,
        @Query("from_channel") channel: Int = 2,
    ): Call<Response>

    /**
     * A POST with every value in the query string and no body.
     */
    @POST("relation/check")
    fun checkFollowState(
        @Query("relation_id") id: Long,
        @Query("from_channel") fromChannel: Int = 2,
    ): Call<FollowStateDataResponse>

    @GET("relation/list")
    fun getFollowList(
        @Query("page") page: Int,
        @Query("count") count: Int,
        @Query("list_type") listType: String,
        @Query("from_channel") fromChannel: Int = 2,
    ): Call<FollowListResponse>


    /**
     * Uses the relative path "list", like the shareResources variants, but sends share, sign and
     * timestamp values. By default it sorts by name, ascending.
     */
    @GET("list")
    fun getSerialList(
        @Query("page") page: Int,
        @Query("num") pageSize: Int,
        @Query("shareid") shareId: String,
        @Query("uk") uk: String,
        @Query("dir") dir: String,
        @Query("sign") sign: String,
        @Query("timestamp") timeStamp: String,
        @Query("by") by: String = PARAM_NAME,
        @Query("order") order: String = PARAM_ASC,
    ): Call<SerialResponse>

    /**
     * @param profileTag 标签名字
     * @param resId 标签ID
     */
    @GET("tagprofile")
    fun getTagProfile(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("profile_tag") profileTag: String,
        @Query("profile_type") profileType: Int,
        @Query("res_id") resId: String,
        @Query("adult") adult: Int,
        @Query("from_channel") fromChannel: Int = 2,
    ): Call<TagProfileResponse>

    /**
     * profileType is a String here, while getTagProfile sends profile_type as an Int.
     */
    @GET("profile")
    fun getUserProfileInfo(
        @Query("page") page: Int,
        @Query("count") count: Int,
        @Query("profile_id") profileId: String,
        @Query("profile_type") profileType: String,
        @Query("from_channel") fromChannel: Int = 2,
    ): Call<ShareResourcesResponse>


    /**
     * Same relative_id and opt_type pattern as checkFollowState, sent as a query-only POST.
     */
    @POST("relation/operate")
    fun changeFollowState(
        @Query("relation_id") id: Long,
        @Query("opt_type") optType: Int,
        @Query("from_channel") fromChannel: Int = 2,
    ): Call<Response>

    /**
     * Reports an action for a short URL through a GET.
     */
    @GET("utils/report")
    fun reportResourceAction(
        @Query("action_type") actionType: String,
        @Query("short_url") shortUrl: String,
        @Query("from_channel") fromChannel: Int = 2,
    ): Call<Response>


    /**
     * One of three detail lookups on the path "detail": a form POST keyed by message_id, a GET
     * keyed by res_id, and a form POST keyed by resource_id.
     */
    @FormUrlEncoded
    @POST("detail")
    fun getResourceDetail(
        @Field("message_id") messageId: String,
    ): Call<ShareResourcesDetailResponse>

    @GET("detail")
    fun getResourceDetailByResId(
        @Query("res_id") res_id: String,
        @Query("from_channel") from_channel: Int = 2,
    ): Call<ShareResourcesDetailResponse>

    /**
     * The Kotlin parameter is named messageId, but it is sent as the resource_id field.
     */
    @FormUrlEncoded
    @POST("detail")
    fun getResourceDetailByShareId(
        @Field("resource_id") messageId: String,
    ): Call<ShareResourcesDetailResponse>


    /**
     * resource aggregation list
     *
     * @param page  request page
     * @param count page Size
     * @param channel  app channel
     * @param source  userSource Info
     * @param rankIndex previous rank Index
     * @param pageToken page token
     */
    @GET("resaggregation")
    fun getResAggregation(
        @Query("page") page: Int,
        @Query("count") count: Int,
        @Query("from_channel") channel: Int,
        @Query("user_source") source: String?,
        @Query("rank_index") rankIndex: Int,
        @Query("page_token") pageToken: String = if (page == 1) "" else ServerConfig.getAggregationPageToken(),
    ): Call<ResAggregationResponse>

    /**
     * hotSearch resCategory Api
     * @param country  用户国家
     */
    @Deprecated(message = "-> getRichResCycleTags")
    @GET("getResCycleTags")
    fun getResCycleTags(@Query("country") country: String): Call<ResCycleTagResponse>


    /**
     * hotSearch resCategory Api
     * @param country  用户国家
     */
    @GET("getrescycletags")
    fun getRichResCycleTags(@Query("country") country: String): Call<RichResCycleTagResponse>


    /**
     * hotSearch tagList  Api
     * @param country  用户国家
     */
    @GET("gettags")
    fun getTags(@Query("from_channel") country: String): Call<RichResCycleTagResponse>


    /**
     * 获取视频流
     */
    @GET("streaming")
    fun streaming(
        @Query("uk") uk: String,
        @Query("shareid") shareid: String,
        @Query("fid") fid: String,
        @Query("sign") sign: String,
        @Query("timestamp") timeStamp: String,
        @Query("adToken") adToken: String,
        @Query("path") path: String,
        @Query("vip") vip: String = if (VipInfoManager.isVip()) "1" else "0",
        @Query("type") type: String = if (VipInfoManager.isVip()) "M3U8_AUTO_1080" else "M3U8_AUTO_360",
    ): Call<Response>

    /**
     * Both values go in the query string of a GET.
     */
    @GET("copy")
    fun torrentCopy(
        @Query("t_fsid") fsId: String,
        @Query("to_path") toPath: String,
    ): Call<TorrentCopyResponse>


    @GET
    fun getVideoPlayDirectLink(@Url url: String): Call<ResponseBody>
}
