package com.jaldevel.drive.resource.group.base.domain.job.server.response

import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.resource.group.base.model.ResourceGroup
import kotlinx.parcelize.Parcelize

/** A resource group as the server and the local store describe it. */
@Parcelize
data class ResourceGroupInfo(
    val groupId: String = "",
    val groupName: String = "",
    val groupIconUrl: String = "",
    val memberCount: Int = 0,
    val description: String = "",
    var joinStatus: Int = 0,
    val isOpen: Int = 1,
    val channelCategory: Int = 0,
    val joinTime: Long = 0L,
    var isUnRead: Boolean = false,
    val tagUrl: String = "",
    val fileCount: Int = 0,
    val linkUrl: String = "",
    var hasSearched: Boolean = false,
    val latestPostFileName: String = "",
    val isAdultGroup: Boolean = false,
    /** The discover categories that list this group. */
    val classIdList: List<Long>? = null,
    /** Set on the groups shown as recommendations. */
    var recommend: Boolean = false,
) : Parcelable {

    /** Joined is a join status of 1. */
    fun isJoined(): Boolean = joinStatus == 1

    /** The names that the group list rows read. */
    val groupIcon: String get() = groupIconUrl
    val fileCnt: Int get() = fileCount
    val isRecommend: Boolean get() = recommend

    /** A group shows the red dot while it holds posts not yet read. */
    fun canShowRedDot(): Boolean = isUnRead

    fun toResourceGroup(): ResourceGroup = ResourceGroup(
        groupId = groupId,
        groupName = groupName,
        groupIcon = groupIconUrl,
        memberCount = memberCount,
        desc = description,
        isOpen = isOpen,
        category = channelCategory,
        isUnread = if (isUnRead) 1 else 0,
        tagUrl = tagUrl,
        fileCnt = fileCount,
        hasSearched = if (hasSearched) 1 else 0,
        latestPostFileName = latestPostFileName
    )
}

@Parcelize
data class GroupList(val list: List<ResourceGroupInfo>? = null) : Parcelable

@Parcelize
data class JoinedGroupsResponse(val data: GroupList? = null) : Response(), Parcelable

@Parcelize
data class GroupInfoResponse(val data: ResourceGroupInfo = ResourceGroupInfo()) : Response(), Parcelable

/** One post of a group's post list. */
@Parcelize
data class ResourceGroupPostInfo(
    val postId: String = "",
    val uname: String = "",
    val headUrl: String = "",
    val groupId: String = "",
    val content: String = "",
    val createTime: Long = 0L,
    val updateTime: Long = 0L,
    /** The shared links of the post, one per url in its content. */
    val externalUrls: List<ResourcePostExternal>? = null,
    var views: Long = 0L,
    var likes: Long = 0L,
    var isLiked: Boolean = false,
) : Parcelable

@Parcelize
data class GroupPostList(
    val list: List<ResourceGroupPostInfo> = emptyList(),
    val hasMore: Boolean = false,
    val lastTime: Long = 0L
) : Parcelable

@Parcelize
data class GroupPostResponse(val data: GroupPostList = GroupPostList()) : Response(), Parcelable

@Parcelize
data class ResourceGroupHasUpdateResponse(val data: HasUnreadResponse? = null) : Response(), Parcelable

/** Whether the user's groups hold posts not yet read. */
@Parcelize
data class HasUnreadResponse(val hasUnread: Int = 0) : Parcelable

/** A group category of the discover page. */
@Parcelize
data class GroupCategory(val classId: Long = 0L, val className: String = "") : Parcelable

@Parcelize
data class GroupCategoryList(val list: List<GroupCategory>? = null) : Parcelable

@Parcelize
data class GroupCategoryListResponse(val data: GroupCategoryList? = null) : Response(), Parcelable

/** A hot topic of the groups home page. */
@Parcelize
data class GroupTopic(
    val topicId: String? = null,
    val topicName: String? = null,
    /** The picture of the topic, shown blurred behind its row. */
    val topicIconUrl: String? = null,
    val type: Int = 0,
    val fileCnt: Int? = 0,
    val updateTime: Long? = 0L,
    val shareUrl: String? = null,
    val isUpdate: Int = 0,
) : Parcelable {
    fun hasUpdate(): Boolean = isUpdate == 1
}

@Parcelize
data class GroupTopicList(val list: List<GroupTopic>? = null) : Parcelable

@Parcelize
data class GroupTopicListResponse(val data: GroupTopicList? = null) : Response(), Parcelable

/** A topic of the hot topics list. */
@Parcelize
data class GroupTopicItem(
    val topicId: String = "",
    val topicName: String = "",
    val icon: String = "",
    val url: String = ""
) : Parcelable

@Parcelize
data class GroupTopics(val topicsLists: List<GroupTopicItem>? = null) : Parcelable

@Parcelize
data class GroupTopicsResponse(val data: GroupTopics? = null) : Response(), Parcelable

/** One piece of a reply: its text and the links in it. */
@Parcelize
data class GroupFeedReplyContentInfo(
    val content: String? = null,
    /** The shared links in this piece, described as the links of a post are. */
    val urlList: List<ResourcePostExternal>? = null
) : Parcelable

/** A reply to a question of the question square. */
@Parcelize
data class GroupFeedReplyInfo(
    val respondentAvatar: String = "",
    val respondentName: String = "",
    val replyTime: Long = 0L,
    val contentList: List<GroupFeedReplyContentInfo>? = null
) : Parcelable

/** A question of the question square, with its replies. */
@Parcelize
data class GroupFeedQuestionInfo(
    val questionId: String = "",
    val questionTitle: String = "",
    val replyNum: Int = 0,
    val resourceNum: Int = 0,
    val createTime: Long = 0L,
    val isHot: Boolean = false,
    val replyList: List<GroupFeedReplyInfo>? = null
) : Parcelable

@Parcelize
data class GroupFeedList(
    var list: List<GroupFeedQuestionInfo> = emptyList(),
    val hasMore: Boolean = false,
    val lastQuestionId: String = "",
    val questionTotal: Int = 0,
    val resourceTotal: Int = 0
) : Parcelable

@Parcelize
data class GroupFeedResponse(val data: GroupFeedList = GroupFeedList()) : Response(), Parcelable

/** One file found for a search of a group's resources. */
@Parcelize
data class ResourceFileItem(
    val fileName: String = "",
    val fileCategory: Int = 0,
    val surl: String = "",
    val size: Long = 0L,
    val isDir: Int = 0
) : Parcelable

/** A row of the search record list: a search record, or an entrance that the list inserts. */
abstract class BaseSearchResourceRecordData : Parcelable {
    override fun describeContents(): Int = 0
}

/** One search of a group's resources and what it found. */
@Parcelize
data class SearchResourceRecordItem(
    val searchId: String = "",
    val keyWord: String = "",
    val status: Int = 0,
    var hasSearched: Boolean = false,
    val createTime: Long = 0L,
    val fileList: List<ResourceFileItem>? = null
) : BaseSearchResourceRecordData(), Parcelable

@Parcelize
data class SearchResourceRecordData(
    val list: List<SearchResourceRecordItem>? = null,
    val hasMore: Boolean = false
) : Parcelable

@Parcelize
data class SearchResourceRecordResponse(val data: SearchResourceRecordData? = null) : Response(), Parcelable

/** The answer to a new search: its record and whether the server found files yet. */
@Parcelize
data class SearchResourceData(val searchId: String = "", val status: Int = 0) : Parcelable

@Parcelize
data class SearchResourceResponse(val data: SearchResourceData? = null) : Response(), Parcelable

/** A category of the hot resource list. */
@Parcelize
data class ResourceHotCategory(val type: Int = 0, val name: String = "") : Parcelable

@Parcelize
data class ResourceHotCategoryListResponse(val list: List<ResourceHotCategory>? = null) : Response(), Parcelable

/** One resource of the hot resource list. */
@Parcelize
data class ResourceHotItem(
    val title: String = "",
    val icon: String = "",
    val surl: String = "",
    val count: Long = 0L
) : Parcelable

@Parcelize
data class ResourceHotListResponse(
    val list: List<ResourceHotItem>? = null,
    val hasMore: Int = 0
) : Response(), Parcelable
