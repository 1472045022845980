/*
 * Wraps each group endpoint of IApi as a top-level function value. Every lambda asks apiFactory
 * for an IApi bound to the "/group/" path using the CommonParameters it is given, calls one
 * endpoint with its arguments unchanged, runs the call with execute() and returns whatever
 * parseResponse makes of the result, null included. No state is kept between calls, and
 * apiFactory.create is called again on every invocation. The functions at the end expose these
 * lambdas under @JvmName names: some return the lambda for the caller to invoke later, and others
 * run the request at once.
 */
package com.jaldevel.drive.resource.group.base.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.apiFactory
import com.jaldevel.drive.network.base.parseResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.request.ComplainPostRequest
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupCategoryListResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupInfoResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupPostResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupTopicListResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupTopicsResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.JoinedGroupsResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupHasUpdateResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceHotCategoryListResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceHotListResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.SearchResourceRecordResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.SearchResourceResponse

/**
 * Unlike every other lambda here, this one takes CommonParameters first and classId second, so
 * positional callers must follow that order. The result is returned directly, not through a
 * callback, so the caller waits for the request to finish.
 */
val fetchDiscoverGroupsServer: (CommonParameters, Long) -> JoinedGroupsResponse? = { commonParameters, classId ->
    val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
        .getDiscoverGroups(classId)
        .execute()
    parseResponse(response)
}

/**
 * groupIds is a single String sent as is, so any combining of several ids has to be done by the
 * caller before this point.
 */
val fetchJoinedGroupsServer: (String, CommonParameters) -> JoinedGroupsResponse? = { groupIds, commonParameters ->
    val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
        .getJoinedGroups(groupIds)
        .execute()
    parseResponse(response)
}

/**
 * Takes no arguments besides the common parameters, so every call with the same parameters sends
 * the same request.
 */
val fetchRecommendGroupsServer: (CommonParameters) -> JoinedGroupsResponse? = { commonParameters ->
    val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
        .getRecommendGroups()
        .execute()
    parseResponse(response)
}

/**
 * opType is forwarded verbatim, and nothing here checks which values mean join and which mean
 * exit.
 */
val joinOrExitGroupServer: (String, String, CommonParameters) -> Response? = { groupId, opType, commonParameters ->
    val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
        .joinOrExitGroup(groupId, opType)
        .execute()
    parseResponse(response)
}

val submitCreateGroup: (String, String, String, String, CommonParameters) -> Response? =
    { groupName, tags, email, desc, commonParameters ->
        val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
            .submitCreateGroup(groupName, tags, email, desc)
            .execute()
        parseResponse(response)
    }

/**
 * Only the types, reasonIds and description fields of ComplainPostRequest are sent, and they go as
 * separate arguments rather than as one object.
 */
val complainPost: (String, String, ComplainPostRequest, CommonParameters) -> Response? =
    { groupId, searchId, info, commonParameters ->
        val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
            .complainPost(groupId, searchId, info.types, info.reasonIds, info.description)
            .execute()
        parseResponse(response)
    }

val getGroupInfo: (String, CommonParameters) -> GroupInfoResponse? = { groupId, commonParameters ->
    val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
        .getGroupInfo(groupId)
        .execute()
    parseResponse(response)
}

/**
 * Pages with a Long lastTime cursor plus pageSize. getSearchRecordList and getResourceHotList take
 * page numbers instead, so the two kinds of paging parameters must not be mixed up.
 */
val getGroupPostList: (String, Long, Int, CommonParameters) -> GroupPostResponse? =
    { groupId, lastTime, pageSize, commonParameters ->
        val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
            .getGroupPostList(groupId, lastTime, pageSize)
            .execute()
        parseResponse(response)
    }

val getGroupHasUpdate: (CommonParameters) -> ResourceGroupHasUpdateResponse? = { commonParameters ->
    val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
        .getGroupHasUpdate()
        .execute()
    parseResponse(response)
}

val getCategoryList: (CommonParameters) -> GroupCategoryListResponse? = { commonParameters ->
    val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
        .getCategoryList()
        .execute()
    parseResponse(response)
}

/**
 * page and pageSize are passed without range checks, so zero or negative values reach the endpoint
 * as they are.
 */
val getSearchRecordList: (String, Int, Int, Int, CommonParameters) -> SearchResourceRecordResponse? =
    { groupId, commandId, page, pageSize, commonParameters ->
        val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
            .getSearchRecordList(groupId, commandId, page, pageSize)
            .execute()
        parseResponse(response)
    }

/**
 * keyWord goes out untrimmed, and an empty keyword is not rejected here.
 */
val searchResource: (String, String, CommonParameters) -> SearchResourceResponse? =
    { groupId, keyWord, commonParameters ->
        val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
            .searchResource(groupId, keyWord)
            .execute()
        parseResponse(response)
    }

/**
 * Has the same shape as enterSearchRecordDetail below; the two differ only in which IApi method
 * they call.
 */
val deleteSearchRecord: (String, String, CommonParameters) -> Response? = { groupId, searchId, commonParameters ->
    val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
        .deleteSearchRecord(groupId, searchId)
        .execute()
    parseResponse(response)
}

val enterSearchRecordDetail: (String, String, CommonParameters) -> Response? = { groupId, searchId, commonParameters ->
    val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
        .enterSearchRecordDetail(groupId, searchId)
        .execute()
    parseResponse(response)
}

/**
 * Calls IApi.fetchGroupTopics. The getGroupHotTopics function below runs this lambda immediately
 * instead of returning it.
 */
val fetchGroupHotTopics: (CommonParameters) -> GroupTopicsResponse? = { commonParameters ->
    val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
        .fetchGroupTopics()
        .execute()
    parseResponse(response)
}

/**
 * Pages by a String lastQuestionId and pageSize rather than by time or page number.
 */
val getGroupFeedList: (String, Int, CommonParameters) -> GroupFeedResponse? =
    { lastQuestionId, pageSize, commonParameters ->
        val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
            .getGroupFeedList(lastQuestionId, pageSize)
            .execute()
        parseResponse(response)
    }

/**
 * isLike is an Int, not a Boolean, and is forwarded unchanged.
 */
val likeOrUnlikePost: (String, String, Int, CommonParameters) -> Response? =
    { groupId, postId, isLike, commonParameters ->
        val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
            .likeOrUnlikePost(groupId, postId, isLike)
            .execute()
        parseResponse(response)
    }

/**
 * surl and saveAll are passed through untouched. saveAll is an Int flag, not a Boolean.
 */
val reportPostViews: (String, String, String, Int, CommonParameters) -> Response? =
    { groupId, postId, surl, saveAll, commonParameters ->
        val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
            .reportPostViews(groupId, postId, surl, saveAll)
            .execute()
        parseResponse(response)
    }

/**
 * Sends only topicId besides the common parameters.
 */
val reportGroupTopicRedPot: (String, CommonParameters) -> Response? = { topicId, commonParameters ->
    val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
        .reportGroupTopicRedPot(topicId)
        .execute()
    parseResponse(response)
}

val getGroupTopicList: (CommonParameters) -> GroupTopicListResponse? = { commonParameters ->
    val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
        .getGroupTopicList()
        .execute()
    parseResponse(response)
}

val getResourceHotCategoryList: (CommonParameters) -> ResourceHotCategoryListResponse? = { commonParameters ->
    val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
        .getResourceHotCategoryList()
        .execute()
    parseResponse(response)
}

/**
 * type, page and pageSize are all Ints forwarded in this order; swapping any two still compiles.
 */
val getResourceHotList: (Int, Int, Int, CommonParameters) -> ResourceHotListResponse? =
    { type, page, pageSize, commonParameters ->
        val response = apiFactory.create(commonParameters, "/group/", IApi::class.java)
            .getResourceHotList(type, page, pageSize)
            .execute()
        parseResponse(response)
    }

// The names the jobs reach these requests by.
@JvmName("discoverGroupsRequest")
fun getDiscoverGroups() = fetchDiscoverGroupsServer
/**
 * Unlike getDiscoverGroups, this takes the arguments and performs the request immediately,
 * returning JoinedGroupsResponse? rather than the lambda. Java code calls it as
 * joinedGroupsRequest(groupIds, commonParameters).
 */
@JvmName("joinedGroupsRequest")
fun getJoinedGroups(groupIds: String, commonParameters: CommonParameters) = fetchJoinedGroupsServer(groupIds, commonParameters)
/**
 * Runs the request at once, the same way as getJoinedGroups.
 */
@JvmName("recommendGroupsRequest")
fun getRecommendGroups(commonParameters: CommonParameters) = fetchRecommendGroupsServer(commonParameters)
@JvmName("groupHotTopicsRequest")
fun getGroupHotTopics(commonParameters: CommonParameters) = fetchGroupHotTopics(commonParameters)
/**
 * Returns the lambda without calling it, so no request is made until the caller invokes the result
 * with (groupId, opType, commonParameters).
 */
@JvmName("joinOrExitGroupRequest")
fun getJoinOrExitGroup() = joinOrExitGroupServer
@JvmName("submitCreateGroupRequest")
fun getSubmitCreateGroup() = submitCreateGroup
@JvmName("complainPostRequest")
fun getComplainPost() = complainPost
@JvmName("searchResourceRequest")
fun getSearchResource() = searchResource
@JvmName("deleteSearchRecordRequest")
fun getDeleteSearchRecord() = deleteSearchRecord
@JvmName("enterSearchRecordDetailRequest")
fun getEnterSearchRecordDetail() = enterSearchRecordDetail
@JvmName("likeOrUnlikePostRequest")
fun getLikeOrUnlikePost() = likeOrUnlikePost
@JvmName("reportPostViewsRequest")
fun getReportPostViews() = reportPostViews
@JvmName("reportGroupTopicRedPotRequest")
fun getReportGroupTopicRedPot() = reportGroupTopicRedPot
/**
 * Without parentheses, getGroupPostList here refers to the val of the same name, so this returns
 * the lambda rather than calling itself.
 */
@JvmName("groupPostListRequest")
fun getGroupPostList() = getGroupPostList
/**
 * Follows the same pattern: the bare name resolves to the val, and Java sees the function as
 * groupTopicListRequest().
 */
@JvmName("groupTopicListRequest")
fun getGroupTopicList() = getGroupTopicList
@JvmName("resourceHotCategoryListRequest")
fun getResourceHotCategoryList() = getResourceHotCategoryList
/**
 * Returns the paging lambda; the caller supplies (type, page, pageSize, commonParameters) when
 * invoking it.
 */
@JvmName("resourceHotListRequest")
fun getResourceHotList() = getResourceHotList
/**
 * Java callers reach this as searchRecordListRequest(), which returns the lambda taking (groupId,
 * commandId, page, pageSize, commonParameters).
 */
@JvmName("searchRecordListRequest")
fun getSearchRecordList() = getSearchRecordList
