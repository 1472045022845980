/*
 * Declares the share resource operations that callers use for resource lists, details, search,
 * tags, follow state, feedback and playback links. Every method returns LiveData wrapping a
 * Result, so callers observe the outcome instead of receiving it directly, and the typed response
 * inside shows what each call yields. All but three methods take CommonParameters:
 * feedBackShareResource, likeShareResource and needShowNetInstableGuide take only their own
 * arguments. The default values declared here are the ones callers get, because an implementation
 * that overrides these methods may not redeclare them.
 */
package com.jaldevel.drive.shareresource.domain

import androidx.lifecycle.LiveData
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.shareresource.domain.job.server.response.ResAggregationResponse
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchAggregationResponse
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchAggregationResponseV2
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchRecommendSiteVideosResponse
import com.jaldevel.drive.shareresource.domain.job.server.response.SerialResponse
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesCategoryResponse
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesDetailResponse
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesHotWordsResponse
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesResponse
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesSearchResponse
import com.jaldevel.drive.shareresource.domain.job.server.response.TorrentCopyResponse
import com.jaldevel.drive.shareresource.model.FollowListResponse
import com.jaldevel.drive.shareresource.model.FollowStateDataResponse
import com.jaldevel.drive.shareresource.model.HotSearchWordResponse
import com.jaldevel.drive.shareresource.model.NewResTagsAggregation
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceTag
import com.torsavio.kotlin.service.Result

/**
 * In getShareResourcesPageRemote and getShareResourcesPageRemote3 the defaulted year and
 * resourceCategory come before parameters that have no default, so a caller that skips them must
 * pass the later ones by name, as in clearCache = ... and commonParameters = ....
 */
interface IShareResource {

    /**
     * Unlike the other page loaders, it takes a hotOrderType string and an extId and has no
     * defaults, so callers must give every argument.
     */
    fun getRichShareResourcesPageRemote(
        resType: Int,
        count: Int,
        page: Int,
        hotOrderType: String,
        extId: Int,
        commonParameters: CommonParameters
    ): LiveData<Result<ShareResourcesResponse>>

    /** 获取资源站资源列表 */
    fun getShareResourcesPageRemote(
        type: Int,
        count: Int,
        page: Int,
        needAreaData: Int,
        needSort: Int,
        year: String = "",
        resourceCategory: String = "",
        clearCache: Pair<Boolean, Boolean>,
        commonParameters: CommonParameters
    ): LiveData<Result<ShareResourcesResponse>>

    /** 获取资源站资源列表 */
    fun getShareResourcesPageRemote3(
        count: Int,
        page: Int,
        needSort: Int,
        year: String = "",
        resourceCategory: String = "",
        commonParameters: CommonParameters,
    ): LiveData<Result<ShareResourcesResponse>>

    /** 获取更多主页关注资源 */
    fun getHomeFollowingResources(
        commonParameters: CommonParameters
    ): LiveData<Result<ShareResourcesResponse>>

    /** 获取个人资源主页数据 */
    fun getUserProfileInfo(
        commonParameters: CommonParameters,
        page: Int,
        count: Int,
        profileId: String,
        profileType: String
    ): LiveData<Result<ShareResourcesResponse>>

    /** 获取剧集信息的接口 */
    fun getSerialList(
        commonParameters: CommonParameters,
        shareId: Long,
        maxCount: Int?,
        uk: Long,
        path: String
    ): LiveData<Result<SerialResponse>>

    /** 获取资源详情 */
    fun getResourceDetail(messageId: String, commonParameters: CommonParameters): LiveData<Result<ShareResourcesDetailResponse>>

    /**
     * 获取资源详情
     *
     * @param resourcesId 资源id
     */
    fun getResourceDetailByResourceId(
        resourcesId: String,
        commonParameters: CommonParameters
    ): LiveData<Result<ShareResourcesDetailResponse>>

    /**
     * Kotlin's default deprecation level is a warning, so existing calls still compile; the
     * message notes that later iterations no longer call it.
     */
    @Deprecated("后续迭代没再调用")
    fun getCategoryShareResourcesPageRemote(
        count: Int,
        categoryId: Long,
        page: Int,
        needSort: Int,
        clearCache: Boolean,
        commonParameters: CommonParameters
    ): LiveData<Result<ShareResourcesResponse>>

    /**
     * The file id is a String here, while getSerialList takes its shareId and uk as Long, so
     * callers convert ids to suit each method.
     */
    fun torrentCopy(
        fsId: String,
        toPath: String,
        commonParameters: CommonParameters
    ): LiveData<Result<TorrentCopyResponse>>

    /**
     * Every identifier, the sign and the timestamp are passed as strings, and the result is the
     * base Response rather than a dedicated response type.
     */
    fun shareStreaming(
        uk: String,
        shareId: String,
        fid: String,
        sign: String,
        timeStamp: String,
        adToken: String,
        path: String,
        commonParameters: CommonParameters
    ): LiveData<Result<Response>>

    /**
     * Paged by page and count; searchAggregation below takes the same content and inputType
     * without paging, and searchAggregationV2 pages by limit instead.
     */
    fun searchShareResources(
        content: String,
        inputType: String,
        page: Int,
        count: Int,
        commonParameters: CommonParameters
    ): LiveData<Result<ShareResourcesSearchResponse>>

    /**
     * One method covers both directions, chosen by isFollow; checkFollowState reads the state back
     * for the same kind of Long id.
     */
    fun changeFollowState(commonParameters: CommonParameters, id: Long, isFollow: Boolean): LiveData<Result<Response>>

    /**
     * These three calls take no CommonParameters and report a plain Boolean inside the Result.
     */
    fun feedBackShareResource(content: String, origin: String): LiveData<Result<Boolean>>
    fun likeShareResource(id: Long, type: Int, linkedCount: Int): LiveData<Result<Boolean>>
    /**
     * Takes the same shareResId and guideType pair that
     * GuiderecordRepository.getGuiderecordByShareResId filters on.
     */
    fun needShowNetInstableGuide(shareResId: Long, guideType: Int): LiveData<Result<Boolean>>

    fun searchAggregation(
        content: String,
        inputType: String,
        commonParameters: CommonParameters
    ): LiveData<Result<SearchAggregationResponse>>


    /**
     * getHotSearchWords and getHotWords take the same argument but return different response
     * types, so one cannot stand in for the other.
     */
    fun getHotSearchWords(commonParameters: CommonParameters): LiveData<Result<HotSearchWordResponse>>

    fun getHotWords(commonParameters: CommonParameters): LiveData<Result<ShareResourcesHotWordsResponse>>

    fun checkFollowState(
        commonParameters: CommonParameters,
        id: Long
    ): LiveData<Result<FollowStateDataResponse>>

    /**
     * Deprecated with a message that points callers to getResCycleTags, which also requires a
     * country.
     */
    @Deprecated("后续迭代没再调用，改为getResCycleTags")
    fun getCategories(
        commonParameters: CommonParameters
    ): LiveData<Result<ShareResourcesCategoryResponse>>

    /**
     * The items come back directly as a list inside the Result, so nothing beyond the items is
     * returned.
     */
    fun detailFeedList(
        resId: String,
        commonParameters: CommonParameters
    ): LiveData<Result<List<ShareResourceDataItem>>>

    /**
     * Paged by page and count like getUserProfileInfo, with listType passed as a free String.
     */
    fun getFollowList(
        commonParameters: CommonParameters,
        page: Int,
        count: Int,
        listType: String
    ): LiveData<Result<FollowListResponse>>

    /**
     * Identifies the resource by its shortUrl rather than a numeric id, and returns the base
     * Response.
     */
    fun reportResourceAction(
        commonParameters: CommonParameters,
        actionType: String,
        shortUrl: String,
    ): LiveData<Result<Response>>

    /**
     * The default commonParameters is evaluated on each call that omits it, so it is built from
     * the AccountManager state and the application context at that moment.
     */
    fun getVideoPlayDirectLink(
        path: String,
        uk: String,
        shareId: String,
        fsId: String,
        commonParameters: CommonParameters = LoginUtils.buildCommonParameters(
            AccountManager, BaseApplication.getContext())
    ): LiveData<Result<String>>

    /**
     * getResCycleTags returns a ShareResourceTag, while getRichResCycleTags returns a
     * NewResTagsAggregation, the same type that getTags returns without a country.
     */
    fun getResCycleTags(
        commonParameters: CommonParameters,
        country: String,
    ): LiveData<Result<ShareResourceTag>>

    fun getRichResCycleTags(
        commonParameters: CommonParameters,
        country: String
    ): LiveData<Result<NewResTagsAggregation>>

    /**
     * Paged by limit and page, matching searchAggregationV2 rather than the count-based
     * searchShareResources.
     */
    fun searchRecommendSiteVideos(
        content: String,
        limit: Int,
        page: Int,
        commonParameters: CommonParameters
    ): LiveData<Result<SearchRecommendSiteVideosResponse>>

    fun getTags(commonParameters: CommonParameters) : LiveData<Result<NewResTagsAggregation>>

    /**
     * Compared with searchAggregation, it drops inputType and adds limit, page and the resFroms
     * string.
     */
    fun searchAggregationV2(
        content: String,
        limit: Int,
        page: Int,
        resFroms: String,
        commonParameters: CommonParameters
    ): LiveData<Result<SearchAggregationResponseV2>>

    /**
     * Paged by page and count, with an Int channel passed alongside.
     */
    fun getResAggregation(
        commonParameters: CommonParameters,
        page: Int,
        count: Int,
        channel: Int
    ): LiveData<Result<ResAggregationResponse>>
}
