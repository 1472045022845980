package com.jaldevel.drive.resource.group.base.domain.job.server

import com.jaldevel.drive.network.base.Response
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
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The resource group endpoints, under "/group/". */
interface IApi {
    @GET("discover")
    fun getDiscoverGroups(@Query("class_id") classId: Long): Call<JoinedGroupsResponse>

    @GET("joined")
    fun getJoinedGroups(@Query("group_ids") groupIds: String): Call<JoinedGroupsResponse>

    @GET("recommend")
    fun getRecommendGroups(): Call<JoinedGroupsResponse>

    @FormUrlEncoded
    @POST("join")
    fun joinOrExitGroup(@Field("group_id") groupId: String, @Field("op_type") opType: String): Call<Response>

    @FormUrlEncoded
    @POST("create")
    fun submitCreateGroup(
        @Field("group_name") groupName: String, @Field("tags") tags: String,
        @Field("email") email: String, @Field("desc") desc: String
    ): Call<Response>

    @FormUrlEncoded
    @POST("complain")
    fun complainPost(
        @Field("group_id") groupId: String, @Field("search_id") searchId: String, @Field("types") types: String,
        @Field("reason_ids") reasonIds: String, @Field("description") description: String
    ): Call<Response>

    @GET("info")
    fun getGroupInfo(@Query("group_id") groupId: String): Call<GroupInfoResponse>

    @GET("post/list")
    fun getGroupPostList(
        @Query("group_id") groupId: String, @Query("last_time") lastTime: Long, @Query("page_size") pageSize: Int
    ): Call<GroupPostResponse>

    @GET("hasupdate")
    fun getGroupHasUpdate(): Call<ResourceGroupHasUpdateResponse>

    @GET("category/list")
    fun getCategoryList(): Call<GroupCategoryListResponse>

    @GET("search/record/list")
    fun getSearchRecordList(
        @Query("group_id") groupId: String, @Query("command_id") commandId: Int,
        @Query("page") page: Int, @Query("page_size") pageSize: Int
    ): Call<SearchResourceRecordResponse>

    @FormUrlEncoded
    @POST("search")
    fun searchResource(@Field("group_id") groupId: String, @Field("key_word") keyWord: String): Call<SearchResourceResponse>

    @FormUrlEncoded
    @POST("search/record/delete")
    fun deleteSearchRecord(@Field("group_id") groupId: String, @Field("search_id") searchId: String): Call<Response>

    @FormUrlEncoded
    @POST("search/record/enter")
    fun enterSearchRecordDetail(@Field("group_id") groupId: String, @Field("search_id") searchId: String): Call<Response>

    @GET("topics/hot")
    fun fetchGroupTopics(): Call<GroupTopicsResponse>

    @GET("feed/list")
    fun getGroupFeedList(@Query("last_question_id") lastQuestionId: String, @Query("page_size") pageSize: Int): Call<GroupFeedResponse>

    @FormUrlEncoded
    @POST("post/like")
    fun likeOrUnlikePost(
        @Field("group_id") groupId: String, @Field("post_id") postId: String, @Field("is_like") isLike: Int
    ): Call<Response>

    @FormUrlEncoded
    @POST("post/views")
    fun reportPostViews(
        @Field("group_id") groupId: String, @Field("post_id") postId: String,
        @Field("surl") surl: String, @Field("save_all") saveAll: Int
    ): Call<Response>

    @FormUrlEncoded
    @POST("topic/read")
    fun reportGroupTopicRedPot(@Field("topic_id") topicId: String): Call<Response>

    @GET("topic/list")
    fun getGroupTopicList(): Call<GroupTopicListResponse>

    @GET("hot/category/list")
    fun getResourceHotCategoryList(): Call<ResourceHotCategoryListResponse>

    @GET("hot/list")
    fun getResourceHotList(
        @Query("type") type: Int, @Query("page") page: Int, @Query("page_size") pageSize: Int
    ): Call<ResourceHotListResponse>
}
