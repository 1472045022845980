/*
 * Declares the data contract for shared resources: feed pages, details, tags, following, likes,
 * search, tag profiles, torrent copy and video play links. Every method returns a LiveData of
 * Result. A caller observes it to get either the typed server response or a failure, instead of
 * receiving a value from the call itself. Most methods take a CommonParameters; likeShareResource,
 * needShowNetInstableGuide and feedBackShareResource do not.
 */
package com.cyviren.compass.shareresource.domain

import androidx.lifecycle.LiveData

import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.job.server.response.ResAggregationResponse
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
import com.cyviren.compass.shareresource.model.NewResTagsAggregation
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceTag
import com.cyviren.compass.shareresource.model.TagProfileResponse

interface IShareResource {

    /**
     * year and resourceCategory have defaults, but clearCache and commonParameters after them do
     * not. A caller that leaves out either default must therefore pass the later arguments by
     * name.
     */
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
    ):
            LiveData<Result<ShareResourcesResponse>>

    /**
     * Returns the same ShareResourcesResponse as getShareResourcesPageRemote, but pages by
     * resType, hotOrderType and extId instead of year, category and cache flags.
     */
    fun getRichShareResourcesPageRemote(
        resType: Int,
        count: Int,
        page: Int,
        hotOrderType: String,
        extId: Int,
        parameters: CommonParameters
    ):
            LiveData<Result<ShareResourcesResponse>>

    @Deprecated("后续迭代没再调用，改为getResCycleTags")
    fun getCategories(
        commonParameters: CommonParameters
    ):
            LiveData<Result<ShareResourcesCategoryResponse>>

    @Deprecated("后续迭代没再调用")
    fun getCategoryShareResourcesPageRemote(
        count: Int,
        categoryId: Long,
        page: Int,
        needSort: Int,
        clearCache: Boolean,
        commonParameters: CommonParameters
    ):
            LiveData<Result<ShareResourcesResponse>>

    fun getHomeFollowingResources(
        commonParameters: CommonParameters
    ):
            LiveData<Result<ShareResourcesResponse>>

    fun getTags(
        commonParameters: CommonParameters
    ): LiveData<Result<NewResTagsAggregation>>

    /**
     * Same paging inputs as getShareResourcesPageRemote without the type, area and cache
     * arguments; commonParameters follows the defaulted filters, so it must be named when they are
     * skipped.
     */
    fun getShareResourcesPageRemote3(
        count: Int,
        page: Int,
        needSort: Int,
        year: String = "",
        resourceCategory: String = "",
        commonParameters: CommonParameters
    ): LiveData<Result<ShareResourcesResponse>>

    /**
     * This lookup keys on a message id, while getResourceDetailByResourceId keys on a resource id;
     * both yield ShareResourcesDetailResponse.
     */
    fun getResourceDetail(
        messageId: String,
        commonParameters: CommonParameters
    ): LiveData<Result<ShareResourcesDetailResponse>>

    fun getResourceDetailByResourceId(
        resourcesId: String,
        commonParameters: CommonParameters
    ): LiveData<Result<ShareResourcesDetailResponse>>

    /**
     * maxCount is nullable, so callers may pass null instead of a number. shareId and uk are Long
     * here, while shareStreaming and getVideoPlayDirectLink take them as String, so callers
     * convert between the two forms.
     */
    fun getSerialList(
        commonParameters: CommonParameters,
        shareId: Long,
        maxCount: Int?,
        uk: Long,
        path: String,
    ): LiveData<Result<SerialResponse>>

    /**
     * One call covers both directions: isFollow picks follow or unfollow, and only a bare Response
     * comes back.
     */
    fun changeFollowState(
        commonParameters: CommonParameters,
        id: Long,
        isFollow: Boolean
    ): LiveData<Result<Response>>

    fun checkFollowState(
        commonParameters: CommonParameters,
        id: Long
    ): LiveData<Result<FollowStateDataResponse>>

    fun getFollowList(
        commonParameters: CommonParameters,
        page: Int,
        count: Int,
        listType: String
    ): LiveData<Result<FollowListResponse>>

    fun reportResourceAction(
        commonParameters: CommonParameters,
        actionType: String,
        shortUrl: String
    ): LiveData<Result<Response>>

    /**
     * Takes no CommonParameters; a Boolean is the only outcome reported.
     */
    fun likeShareResource(
        id: Long,
        type: Int,
        linkedCount: Int
    ): LiveData<Result<Boolean>>

    fun getUserProfileInfo(
        commonParameters: CommonParameters,
        page: Int,
        count: Int,
        profileId: String,
        profileType: String,
    ): LiveData<Result<ShareResourcesResponse>>

    fun torrentCopy(
        fsId: String,
        toPath: String,
        commonParameters: CommonParameters
    ): LiveData<Result<TorrentCopyResponse>>

    fun searchShareResources(
        content: String,
        inputType: String,
        page: Int,
        count: Int,
        commonParameters: CommonParameters
    ): LiveData<Result<ShareResourcesSearchResponse>>

    fun getHotWords(
        commonParameters: CommonParameters
    ): LiveData<Result<ShareResourcesHotWordsResponse>>

    /**
     * The rich variant below takes the same arguments but returns the NewResTagsAggregation type
     * that getTags also returns.
     */
    fun getResCycleTags(
        commonParameters: CommonParameters, country: String

    ): LiveData<Result<ShareResourceTag>>

    fun getRichResCycleTags(
        commonParameters: CommonParameters, country: String
    ): LiveData<Result<NewResTagsAggregation>>


    /**
     * Pages with page and limit, unlike most list methods here, which use count.
     */
    fun getTagProfile(
        commonParameters: CommonParameters,
        page: Int,
        limit: Int,
        profileTag: String,
        profileType: Int,
        resId: String,
        adult: Int
    ): LiveData<Result<TagProfileResponse>>

    fun getHotSearchWords(
        commonParameters: CommonParameters
    ): LiveData<Result<HotSearchWordResponse>>

    /**
     * Unpaged: takes only the query and inputType, whereas searchAggregationV2 adds limit, page
     * and a resFroms string and has its own response type.
     */
    fun searchAggregation(
        content: String,
        inputType: String,
        commonParameters: CommonParameters
    ): LiveData<Result<SearchAggregationResponse>>

    /**
     * Returns the item list directly rather than a wrapping response object.
     */
    fun detailFeedList(
        resId: String,
        commonParameters: CommonParameters
    ):
            LiveData<Result<List<ShareResourceDataItem>>>

    fun getResAggregation(
        commonParameters: CommonParameters,
        page: Int, count: Int, channel: Int
    ): LiveData<Result<ResAggregationResponse>>

    fun searchAggregationV2(
        content: String,
        limit: Int,
        page: Int,
        resFroms: String,
        commonParameters: CommonParameters
    ): LiveData<Result<SearchAggregationResponseV2>>

    fun searchRecommendSiteVideos(
        content: String,
        limit: Int,
        page: Int,
        commonParameters: CommonParameters
    ): LiveData<Result<SearchRecommendSiteVideosResponse>>

    /**
     * sign, timeStamp and adToken are passed as Strings alongside the share identifiers; only a
     * bare Response comes back.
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
     * commonParameters defaults to a value built from Account and the application context on each
     * call, so callers may omit it. Kotlin does not let overriding implementations redeclare that
     * default, so it holds for every implementation.
     */
    fun getVideoPlayDirectLink(
        path: String,
        uk: String,
        shareId: String,
        fsId: String,
        commonParameters: CommonParameters = buildCommonParameters(
            Account,
            BaseShellApplication.getContext()
        )
    ): LiveData<Result<String>>


    /**
     * Takes no CommonParameters, and the answer arrives as a Boolean Result.
     */
    fun needShowNetInstableGuide(shareResId: Long, guideType: Int): LiveData<Result<Boolean>>

    fun feedBackShareResource(
        content: String,
        origin: String
    ): LiveData<Result<Boolean>>
}
