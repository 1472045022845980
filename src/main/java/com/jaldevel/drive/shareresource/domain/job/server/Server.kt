/*
 * Exposes the share-resource HTTP endpoints as top-level function values, each taking request
 * arguments plus a CommonParameters and returning a parsed response. Each value builds an IApi
 * service for one path prefix, calls one IApi method and runs it with execute(), so each call
 * blocks its calling thread until the reply arrives. Most go through RequestConfig.apiFactory and
 * unwrap() the Retrofit reply. The first three use NetworkRequests.create with inline prefixes
 * and, apart from the direct-link one, convert with toNetworkResponse(). Both
 * videoPlayDirectLinkServer values hand back the raw Retrofit response.
 */
package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.toNetworkResponse
import com.jaldevel.drive.network.request.NetworkRequests
import com.cyviren.compass.shareresource.domain.job.server.response.TorrentCopyResponse

import okhttp3.ResponseBody
import com.jaldevel.drive.network.base.unwrap
import com.jaldevel.drive.network.request.RequestConfig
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
import com.cyviren.compass.shareresource.model.FollowListResponse
import com.cyviren.compass.shareresource.model.FollowStateDataResponse
import com.cyviren.compass.shareresource.model.HotSearchWordResponse

/**
 * Streams a shared file under "/share/". The seven strings reach IApi.streaming in the same order,
 * so callers must keep that order.
 */
val shareStreamingServer: (
    String,
    String,
    String,
    String,
    String,
    String,
    String,
    CommonParameters
) -> Response = { uk, shareId, fid, sign, timeStamp, adToken, path, commonParameters ->
    NetworkRequests.create(commonParameters, "/share/", IApi::class.java).run {
        // run scopes the freshly created service, so streaming and execute() act on it, and the
        // finished call is then converted by toNetworkResponse().
        streaming(uk, shareId, fid, sign, timeStamp, adToken, path).execute()
    }.toNetworkResponse()
}

/**
 * Copies the torrent file fsId to toPath under "/api/torrent/". The declared result is nullable,
 * so callers must handle a null TorrentCopyResponse.
 */
val torrentCopyServer: (
    String,
    String,
    CommonParameters
) -> TorrentCopyResponse? = { fsId, toPath, commonParameters ->
    NetworkRequests.create(commonParameters, "/api/torrent/", IApi::class.java).run {
        torrentCopy(fsId, toPath).execute()
    }.toNetworkResponse()
}

/**
 * Requests a direct play link under "/api/resconsume/" and returns the raw Retrofit response
 * without unwrapping, so the caller checks the status itself and must read or close the
 * ResponseBody.
 */
val videoPlayDirectLinkServer: (
    String,
    CommonParameters
) -> retrofit2.Response<ResponseBody> = { url, commonParameters ->
    NetworkRequests.create(commonParameters, "/api/resconsume/", IApi::class.java).run {
        // There is no toNetworkResponse() here; the Retrofit reply is the return value as is.
        getVideoPlayDirectLink(url).execute()
    }
}

/**
 * Path prefixes handed to the service factory; each value below picks its endpoint group by the
 * prefix it passes, for example SHARE_TAG for feeds and RES_CONSUME for follow calls.
 */
private const val API = "/api/"
private const val SHARE = "/share/"
private const val RESOURCE = "/resource/"
private const val INTERNAL = "/internal/"
/**
 * SHARE_TAG is the only public prefix, so code outside this file can build services against
 * "/api/resource/" too.
 */
const val SHARE_TAG = "/api/resource/"
private const val TORRENT_TAG = "/api/torrent/"
private const val RES_CONSUME = "/api/resconsume/"
private const val MESSAGE_TAG = "/api/inbox/message/"
/**
 * Page size sent by detailFeedListServer; each detail feed request asks for 12 items.
 */
private const val DEFAULT_SHARE_RESOURCES_FEED_COUNT = 12
private const val DETAIL_FEED_COUNT = 10

/**
 * Loads one share-resource feed page. All seven request arguments pass straight to
 * shareResourcesList, and unwrap() turns the reply into the ShareResourcesResponse.
 */
val shareResourcesServer: (
    feed: Int,
    cid: Int,
    pv: Int,
    feedFrom: Int,
    localMode: Int,
    msgValue: String,
    lastReqId: String,
    commonParameters: CommonParameters
) -> ShareResourcesResponse = { feed, cid, pv, feedFrom, localMode, msgValue, lastReqId, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java).shareResourcesList(
        feed,
        cid,
        pv,
        feedFrom,
        localMode,
        msgValue,
        lastReqId
    ).execute().unwrap()
}

/**
 * Explore-feed variant that pages by start and lastReqId. redirectId is forwarded unchanged to
 * exploreResourcesList.
 */
val shareResourcesServer3: (
    feed: Int,
    cid: Int,
    start: Int,
    lastReqId: String,
    redirectId: String,
    commonParameters: CommonParameters
) -> ShareResourcesResponse = { feed, cid, start, lastReqId, redirectId, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .exploreResourcesList(feed, cid, start, lastReqId, redirectId).execute().unwrap()
}

/**
 * Hot-resources page, identified by feed, cid and pv, with msgValue passed through to
 * hotResourcesList.
 */
val hotResourcesServer: (
    feed: Int,
    cid: Int,
    pv: Int,
    msgValue: String,
    commonParameters: CommonParameters
) -> ShareResourcesResponse = { feed, cid, pv, msgValue, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .hotResourcesList(feed, cid, pv, msgValue).execute().unwrap()
}

/**
 * Sends no paging arguments; the following feed is requested with the common parameters alone.
 */
val homeFollowingResourcesServer: (
    commonParameters: CommonParameters
) -> ShareResourcesResponse = { commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .followingResource().execute().unwrap()
}

/**
 * Takes the same four arguments as hotResourcesServer but calls hotList, a separate endpoint under
 * the same prefix.
 */
val hotListServer: (
    feed: Int,
    cid: Int,
    pv: Int,
    msgValue: String,
    commonParameters: CommonParameters
) -> ShareResourcesResponse = { feed, cid, pv, msgValue, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .hotList(feed, cid, pv, msgValue).execute().unwrap()
}

/**
 * Builds against RES_CONSUME rather than SHARE_TAG and fixes the count at
 * DEFAULT_SHARE_RESOURCES_FEED_COUNT, so callers choose only resId.
 */
val detailFeedListServer: (String, CommonParameters) -> ShareResourcesResponse =
    { resId: String, commonParameters: CommonParameters ->
        RequestConfig.apiFactory.create(commonParameters, RES_CONSUME, IApi::class.java)
            .detailFeedList(resId, DEFAULT_SHARE_RESOURCES_FEED_COUNT).execute().unwrap()
    }

/**
 * Category-filtered feed in which cid is a Long rather than an Int. Only feed, cid, pv and
 * feedFrom are sent.
 */
val shareResourcesWithCategoriesServer: (
    feed: Int,
    cid: Long,
    pv: Int,
    feedFrom: Int,
    commonParameters: CommonParameters
) -> ShareResourcesResponse = { feed, cid, pv, feedFrom, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .shareResourcesListWithCategories(feed, cid, pv, feedFrom).execute().unwrap()
}

/**
 * Sends a like for srId with the given count and returns the base Response from unwrap().
 */
val likeShareResourceServer: (
    srId: Long,
    count: Int,
    commonParameters: CommonParameters
) -> Response = { srId, count, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java).likeShareResource(srId, count)
        .execute().unwrap()
}

/**
 * Keyword search paged by an opaque string cursor. feedCount sets the page size per call instead
 * of using a constant.
 */
val searchShareResourceServer: (
    keyword: String,
    cursor: String,
    feedCount: Int,
    feedFrom: Int,
    commonParameters: CommonParameters
) -> ShareResourcesSearchResponse = { keyword, cursor, feedCount, feedFrom, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .searchShareResource(keyword, cursor, feedCount, feedFrom).execute().unwrap()
}

/**
 * Streaming request through apiFactory under SHARE_TAG. Its seven strings go to shareStreaming in
 * declaration order.
 */
val shareStreamingServer: (
    videoId: String,
    fileSign: String,
    emb: String,
    title: String,
    timeStamp: String,
    info: String,
    lang: String,
    commonParameters: CommonParameters
) -> Response = { videoId, fileSign, emb, title, timeStamp, info, lang, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .shareStreaming(videoId, fileSign, emb, title, timeStamp, info, lang).execute().unwrap()
}

/**
 * Posts user feedback text together with its origin.
 */
val feedBackShareResourceServer: (content: String, origin: String, commonParameters: CommonParameters) -> Response =
    { content, origin, commonParameters ->
        RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
            .feedBackShareResource(content, origin).execute().unwrap()
    }

/**
 * First of three detail lookups returning ShareResourcesDetailResponse. This one resolves shareId
 * under SHARE_TAG.
 */
val getResourceDetailServer: (
    shareId: String,
    commonParameters: CommonParameters
) -> ShareResourcesDetailResponse = { shareId, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .getResourceDetail(shareId).execute().unwrap()
}

/**
 * Resolves shareId under the bare SHARE prefix through a different IApi method than
 * getResourceDetailServer.
 */
val getResourceDetailByShareId: (
    shareId: String,
    commonParameters: CommonParameters
) -> ShareResourcesDetailResponse = { shareId, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE, IApi::class.java)
        .getResourceDetailByShareId(shareId).execute().unwrap()
}

/**
 * Looks the detail up by resource id under the RESOURCE prefix instead of by share id.
 */
val getResourceDetailByResId: (
    resId: String,
    commonParameters: CommonParameters
) -> ShareResourcesDetailResponse = { resId, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, RESOURCE, IApi::class.java)
        .getResourceDetailByResId(resId).execute().unwrap()
}

/**
 * Fetches the search hot words and needs no arguments beyond the common parameters.
 */
val getHotWordsServer: (commonParameters: CommonParameters) -> ShareResourcesHotWordsResponse =
    { commonParameters ->
        RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
            .getHotWords().execute().unwrap()
    }

/**
 * Aggregated search paged by a string cursor; the V2 variant below uses an Int cursor with an
 * explicit pageSize.
 */
val searchAggregationServer: (
    keyword: String,
    cursor: String,
    commonParameters: CommonParameters
) -> SearchAggregationResponse = { keyword, cursor, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .searchAggregationResource(keyword, cursor).execute().unwrap()
}

/**
 * V2 aggregated search. cursor, pageSize and srcId are forwarded to searchAggregationResourceV2 as
 * given.
 */
val searchAggregationV2Server: (
    keyword: String,
    cursor: Int,
    pageSize: Int,
    srcId: String,
    commonParameters: CommonParameters
) -> SearchAggregationResponseV2 = { keyword, cursor, pageSize, srcId, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .searchAggregationResourceV2(keyword, cursor, pageSize, srcId).execute().unwrap()
}

/**
 * Same raw-response contract as the earlier direct-link value, but it targets SHARE_TAG and calls
 * videoPlayDirectLink.
 */
val videoPlayDirectLinkServer: (
    playUrl: String,
    commonParameters: CommonParameters
) -> retrofit2.Response<ResponseBody> = { playUrl, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .videoPlayDirectLink(playUrl).execute()
}

/**
 * Recommended site videos for a keyword, starting at startResults with pageSize items per page.
 */
val searchRecommendSiteVideosServer: (
    keyword: String,
    startResults: Int,
    pageSize: Int,
    commonParameters: CommonParameters
) -> SearchRecommendSiteVideosResponse = { keyword, startResults, pageSize, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .searchRecommendSiteVideos(keyword, startResults, pageSize).execute().unwrap()
}

/**
 * Copies a torrent identified by id and type through apiFactory. Unlike the earlier
 * torrentCopyServer, its result type is non-null.
 */
val torrentCopyServer: (
    id: String,
    type: String,
    commonParameters: CommonParameters
) -> TorrentCopyResponse = { id, type, commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, TORRENT_TAG, IApi::class.java)
        .torrentCopy(id, type).execute().unwrap()
}

/**
 * Fetches the resource category list under SHARE_TAG.
 */
val getCategoriesServer: (commonParameters: CommonParameters) -> ShareResourcesCategoryResponse =
    { commonParameters ->
        RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
            .getCategory().execute().unwrap()
    }

/**
 * The parameter order is reversed here, with commonParameters first and feedFrom second.
 */
val getResCycleTagsServer: (
    commonParameters: CommonParameters,
    feedFrom: String
) -> ResCycleTagResponse = { commonParameters, feedFrom ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .getResCycleTags(feedFrom).execute().unwrap()
}

/**
 * Same arguments as getResCycleTagsServer, but it parses the richer RichResCycleTagResponse.
 */
val getRichResCycleTagsServer: (
    commonParameters: CommonParameters,
    feedFrom: String
) -> RichResCycleTagResponse = { commonParameters, feedFrom ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .getRichResCycleTags(feedFrom).execute().unwrap()
}

/**
 * Calls getTags and shares RichResCycleTagResponse with getRichResCycleTagsServer.
 */
val getTagsServer: (
    commonParameters: CommonParameters,
    feedFrom: String
) -> RichResCycleTagResponse = { commonParameters, feedFrom ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .getTags(feedFrom).execute().unwrap()
}

/**
 * Serial list request. pv is a String here, while the other feeds pass an Int, and the arguments
 * follow commonParameters in the same order getSerialList receives them.
 */
val getSerialListServer: (
    commonParameters: CommonParameters,
    feed: Int,
    cid: Int,
    pv: String,
    msgValue: String,
    lastReqId: String,
    srcId: String,
    tag: String
) -> SerialResponse = { commonParameters, feed, cid, pv, msgValue, lastReqId, srcId, tag ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .getSerialList(feed, cid, pv, msgValue, lastReqId, srcId, tag).execute().unwrap()
}

/**
 * Aggregated resources for feed, cid and pv under SHARE_TAG.
 */
val getResAggregation: (
    commonParameters: CommonParameters,
    feed: Int,
    cid: Int,
    pv: Int
) -> ResAggregationResponse = { commonParameters, feed, cid, pv ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .getResAggregation(feed, cid, pv).execute().unwrap()
}

/**
 * Pages the follow list by start and count under RES_CONSUME. listType selects which list.
 */
val getFollowList: (
    commonParameters: CommonParameters,
    start: Int,
    count: Int,
    listType: String
) -> FollowListResponse = { commonParameters, start, count, listType ->
    RequestConfig.apiFactory.create(commonParameters, RES_CONSUME, IApi::class.java)
        .getFollowList(start, count, listType).execute().unwrap()
}

/**
 * Maps the Boolean to the wire code, so isFollowing = true sends 1 and false sends 2 for
 * resConsumeId.
 */
val changeFollowState: (
    commonParameters: CommonParameters,
    resConsumeId: Long,
    isFollowing: Boolean
) -> Response = { commonParameters, resConsumeId, isFollowing ->
    RequestConfig.apiFactory.create(commonParameters, RES_CONSUME, IApi::class.java)
        .changeFollowState(resConsumeId, if (isFollowing) 1 else 2).execute().unwrap()
}

/**
 * Reads the current follow state of resConsumeId and returns FollowStateDataResponse.
 */
val checkFollowState: (
    commonParameters: CommonParameters,
    resConsumeId: Long
) -> FollowStateDataResponse = { commonParameters, resConsumeId ->
    RequestConfig.apiFactory.create(commonParameters, RES_CONSUME, IApi::class.java)
        .checkFollowState(resConsumeId).execute().unwrap()
}

/**
 * Profile feed paged by feed, pv, msgValue and lastReqId. Unlike the other feeds, it sends no cid.
 */
val getUserProfileInfo: (
    commonParameters: CommonParameters,
    feed: Int,
    pv: Int,
    msgValue: String,
    lastReqId: String
) -> ShareResourcesResponse = { commonParameters, feed, pv, msgValue, lastReqId ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .getUserProfileInfo(feed, pv, msgValue, lastReqId).execute().unwrap()
}

/**
 * Reports an action on srId under the INTERNAL prefix, tagged with feedFrom.
 */
val reportResourceAction: (
    commonParameters: CommonParameters,
    feedFrom: String,
    srId: String
) -> Response = { commonParameters, feedFrom, srId ->
    RequestConfig.apiFactory.create(commonParameters, INTERNAL, IApi::class.java)
        .reportResourceAction(feedFrom, srId).execute().unwrap()
}

/**
 * Trending search words, returned as HotSearchWordResponse, which is separate from the
 * ShareResourcesHotWordsResponse of getHotWordsServer.
 */
val getHotSearchWords: (
    commonParameters: CommonParameters
) -> HotSearchWordResponse = { commonParameters ->
    RequestConfig.apiFactory.create(commonParameters, SHARE_TAG, IApi::class.java)
        .getHotSearchWhoTrendingApi().execute().unwrap()
}
