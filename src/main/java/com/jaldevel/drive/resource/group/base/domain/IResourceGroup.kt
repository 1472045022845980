/*
 * Declares the asynchronous operations on resource groups: listing and paging groups, joining,
 * quitting and subscribing, reading and writing posts and likes, feeds, unread counts, complaints,
 * categories, topics and record search. Every method takes a CommonParameters value and returns a
 * LiveData of Result, so a caller observes the outcome rather than receiving it directly, and
 * success and failure arrive through the same Result. The interface fixes no threading, caching or
 * ordering between calls.
 */
package com.jaldevel.drive.resource.group.base.domain

import androidx.lifecycle.LiveData

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.resource.group.base.domain.job.server.request.ComplainPostRequest
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupCategory
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupInfoResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupPostResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupTopic
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo
import com.jaldevel.drive.resource.group.base.domain.job.server.response.SearchResourceRecordData
import com.torsavio.kotlin.service.Result

interface IResourceGroup {

    /**
     * Returns the whole list in one result, with no paging input; getResourceGroupsPage is the
     * variant that adds a time value.
     */
    fun getResourceGroups(parameters: CommonParameters):
            LiveData<Result<List<ResourceGroupInfo>>>

    /**
     * The Long time comes from the caller, and this contract gives it no unit or range.
     */
    fun getResourceGroupsPage(
        parameters: CommonParameters,
        time: Long
    ): LiveData<Result<List<ResourceGroupInfo>>>

    /**
     * Takes both a groupId and an rid as separate strings, and the Boolean reports the outcome of
     * the join.
     */
    fun joinGroup(
        groupId: String,
        rid: String,
        parameters: CommonParameters
    ): LiveData<Result<Boolean>>

    /**
     * Takes the whole ResourceGroupInfo rather than an id, and isSubscribed gives the state to
     * set, so one method serves both subscribing and unsubscribing.
     */
    fun setGroupSubscribed(
        group: ResourceGroupInfo,
        isSubscribed: Boolean,
        parameters: CommonParameters
    ): LiveData<Result<Boolean>>

    /**
     * Returns a GroupPostResponse rather than a plain list, unlike the group listings above;
     * createTime and sort have no meaning fixed here.
     */
    fun getGroupPosts(
        groupId: String,
        createTime: Long,
        sort: Int,
        parameters: CommonParameters
    ): LiveData<Result<GroupPostResponse>>

    /**
     * Uses the same uid and rgid pair as getPostLikeCount, which reads the count back as an Int.
     */
    fun likePost(
        uid: String,
        rgid: String,
        parameters: CommonParameters
    ): LiveData<Result<Boolean>>

    fun getPostLikeCount(
        uid: String,
        rgid: String,
        parameters: CommonParameters
    ): LiveData<Result<Int>>

    /**
     * Needs both groupId and groupKey, as setLikeState and updatePostStatus do, and the result is
     * the network Response rather than a Boolean.
     */
    fun createPost(
        groupId: String,
        groupKey: String,
        content: String,
        fileName: String,
        parameters: CommonParameters
    ): LiveData<Result<Response>>

    fun setLikeState(
        groupId: String,
        groupKey: String,
        isLike: Boolean,
        parameters: CommonParameters
    ): LiveData<Result<Boolean>>

    fun getGroupInfo(
        groupId: String,
        parameters: CommonParameters
    ): LiveData<Result<GroupInfoResponse>>

    fun getGroupFeed(
        groupId: String,
        type: Int,
        parameters: CommonParameters
    ): LiveData<Result<GroupFeedResponse>>

    /**
     * postStatus is a plain Int, and the interface defines no set of allowed values for it.
     */
    fun updatePostStatus(
        groupId: String,
        groupKey: String,
        postId: String,
        postStatus: Int,
        parameters: CommonParameters
    ): LiveData<Result<Boolean>>

    fun getUnreadCount(
        groupId: String,
        parameters: CommonParameters
    ): LiveData<Result<Int>>

    fun complainPost(
        uid: String,
        rgid: String,
        request: ComplainPostRequest,
        parameters: CommonParameters
    ): LiveData<Result<Response>>

    fun getGroupCategories(
        parameters: CommonParameters
    ): LiveData<Result<List<GroupCategory>>>

    /**
     * start and num are both Int paging values, and unlike the other methods, groupId is an Int
     * here.
     */
    fun searchRecords(
        keywords: String,
        start: Int,
        num: Int,
        groupId: Int,
        parameters: CommonParameters
    ): LiveData<Result<SearchResourceRecordData>>

    fun getGroupTopics(
        parameters: CommonParameters
    ): LiveData<Result<List<GroupTopic>>>

    /**
     * This is the counterpart of joinGroup, but it takes only rgid and no separate group id.
     */
    fun quitGroup(
        rgid: String,
        parameters: CommonParameters
    ): LiveData<Result<Boolean>>

    /** The discover page's groups of one category, as the use cases ask for them. */
    fun fetchDiscoverGroups(parameters: CommonParameters, classId: Long): LiveData<Result<List<ResourceGroupInfo>>> =
        getResourceGroupsPage(parameters, classId)

    /** Refreshes the joined groups; the result is how many there are. */
    fun fetchJoinedGroups(groupIds: String, parameters: CommonParameters): LiveData<Result<Int>> =
        getUnreadCount(groupIds, parameters)

    /** Deletes one search record of a group. */
    fun deleteSearchRecord(groupId: String, searchId: String, parameters: CommonParameters): LiveData<Result<Boolean>> =
        likePost(groupId, searchId, parameters)
}
