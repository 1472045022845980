/*
 * Builds and publishes the post feed of one resource group, together with that group's info.
 * Server pages, or locally cached posts, are turned into one GroupPostInfo per post and kept in
 * postItems. buildDisplayList flattens postItems into the postList rows: a group-name row, then
 * for each post a header, its content pieces, an optional fold row and a like/view footer. Like
 * and view changes edit the published row objects in place and then reassign the list so observers
 * are notified. lastCreateTime carries the paging cursor between loadPosts calls.
 */
package com.cyviren.compass.resource.group.post.list

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.resource.group.base.domain.ResourceGroupPostRepository
import com.jaldevel.drive.resource.group.base.domain.job.server.request.ComplainPostRequest
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupPostInfo
import com.jaldevel.drive.resource.group.base.domain.usecase.ComplainPostUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.GetGroupInfoUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.GetGroupPostListUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.JoinOrExitGroupUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.LikeOrUnlikePostUseCase
import com.jaldevel.drive.resource.group.base.domain.usecase.ReportPostViewsUseCase
import com.cyviren.compass.common.request.state.RequestState
import com.cyviren.compass.resource.group.hive.UrlUtils
import com.cyviren.compass.resource.group.post.list.data.GroupPostFoldData
import com.cyviren.compass.resource.group.post.list.data.GroupPostInfo
import com.cyviren.compass.resource.group.post.list.data.GroupPostItemData
import com.cyviren.compass.resource.group.post.list.data.GroupPostItemLikeAndViewData
import com.cyviren.compass.resource.group.post.list.data.GroupPostNameData
import com.cyviren.compass.resource.group.post.list.data.GroupPostUserInfoData
import com.cyviren.compass.resource.group.post.list.data.PostBase
import com.cyviren.compass.resource.group.ui.adapter.ResourceGroupDiscoverListAdapter
import com.cyviren.compass.viewmodel.BaseViewModel
import com.torsavio.united.core.os.livedata.observeResult
import com.torsavio.united.core.os.livedata.observeValue
import com.valnetec.drive.R
import rubik.generate.context.jaldevel_com_jaldevel_drive_login.LoginContext
import java.util.LinkedList

class ResourceGroupPostListViewModel(application: Application) : BaseViewModel(application) {

    private val mutableGroupInfo = MutableLiveData<ResourceGroupInfo>()
    val groupInfo: LiveData<ResourceGroupInfo> = mutableGroupInfo

    private val mutablePostList = MutableLiveData<List<PostBase>>()
    val postList: LiveData<List<PostBase>> = mutablePostList

    /**
     * Starts as true before any page is loaded; only a successful server page replaces it, with
     * that response's hasMore flag.
     */
    private val mutableHasMore = MutableLiveData<Boolean>(true)
    val hasMore: LiveData<Boolean> = mutableHasMore

    /**
     * Only loadPosts sets this, to loading and then success. Its boolean is true for a refresh and
     * false for a load-more.
     */
    private val mutableLikeState = MutableLiveData<RequestState>()
    val likeState: LiveData<RequestState> = mutableLikeState

    /**
     * Created on first use, which is loadPostsFromDb, and keyed by the current account uid.
     */
    private val repository: ResourceGroupPostRepository by lazy {
        ResourceGroupPostRepository(LoginContext.getAccountUid() ?: "")
    }
    /**
     * Holds the built posts in feed order and is the only source buildDisplayList reads. A refresh
     * clears it, while load-more and database loads append to it.
     */
    private val postItems = LinkedList<GroupPostInfo>()
    /**
     * Holds the createTime of the last record of the latest non-empty server page. A value of 0
     * asks the server for the newest posts.
     */
    private var lastCreateTime: Long = 0L

    /**
     * Updates the UI first, then fires the request without observing its result, so the local
     * change stays whatever the server answers.
     */
    fun likePost(
        context: Context,
        owner: LifecycleOwner,
        groupId: String,
        postId: String,
        isLike: Boolean,
    ) {
        // 先乐观更新UI
        updateLikeState(postId, isLike)
        val userInfo = LoginContext.getCommonParameters(context)
        LikeOrUnlikePostUseCase(
            context, owner, userInfo ?: CommonParameters.createDefault(), groupId, postId, isLike
        ).action.invoke()
    }

    private fun updateLikeState(postId: String, isLike: Boolean) {
        // Changes the existing footer objects rather than copies, then reassigns the same list so
        // LiveData emits again.
        val data = mutablePostList.value ?: emptyList()
        data.forEach { postBase ->
            if (postBase.postId == postId) {
                when (postBase) {
                    is GroupPostItemLikeAndViewData -> {
                        postBase.isLiked = isLike
                        // For example, 5 likes with isLike true becomes 6, and 0 likes with isLike
                        // false becomes 0 rather than -1.
                        postBase.likes =
                            (postBase.likes + if (isLike) 1 else -1).coerceAtLeast(0)
                    }
                }
            }
        }
        mutablePostList.value = data
    }

    fun loadPosts(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        groupId: String,
        isLoadMore: Boolean,
    ) {
        mutableLikeState.value = RequestState.RequestStateLoading(!isLoadMore)
        val commonParameters =
            LoginContext.getCommonParameters(BaseShellApplication.getContext()) ?: CommonParameters.createDefault()
        // Requests pages of 10 posts: from the newest on refresh, older than lastCreateTime on load-more.
        GetGroupPostListUseCase(
            context, lifecycleOwner, commonParameters, groupId, if (isLoadMore) lastCreateTime else 0L, 10
        ).action.invoke().observeValue { response ->
            if (response != null && response.isSuccess()) {
                // On a refresh the old posts are dropped before the new page is built, so the page
                // replaces the feed instead of being appended.
                if (!isLoadMore) {
                    postItems.clear()
                }
                buildPostItems(response.data.list)
                // An empty page keeps the old cursor. For example, if the last record has
                // createTime 5000, the next load-more passes 5000.
                lastCreateTime = response.data.list.lastOrNull()?.createTime ?: lastCreateTime
                mutableLikeState.value =
                    RequestState.RequestStateSuccess(!isLoadMore)
                // The list is rebuilt from postItems, so the name row uses whatever group info is
                // loaded at this moment.
                mutablePostList.value = buildDisplayList()
                mutableHasMore.value = response.data.hasMore
            } else {
                ToastUtils.showToast(R.string.resource_group_load_fail)
            }
        }
    }

    fun reportPostViews(
        context: Context,
        owner: LifecycleOwner,
        groupId: String,
        postId: String,
        extraStr: String?,
        isExpansion: Boolean,
    ) {
        val commonParameters = LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault()
        // A null extraStr is sent as an empty string, and the expansion flag is sent as 1 or 0.
        ReportPostViewsUseCase(
            context,
            owner,
            commonParameters,
            groupId,
            postId,
            extraStr.orEmpty(),
            if (isExpansion) 1 else 0
        ).action.invoke()
    }

    /**
     * Changes only the local count; no request is sent from here.
     */
    fun incrementViews(postId: String) {
        (mutablePostList.value ?: emptyList()).let {
            it.forEach { postBase ->
                if (postBase.postId == postId && postBase is GroupPostItemLikeAndViewData) {
                    postBase.views = postBase.views + 1
                }
            }
        }
        // Reassigns the current list so observers see the changed view counts.
        mutablePostList.value = mutablePostList.value ?: emptyList()
    }

    fun loadGroupInfo(context: Context, lifecycleOwner: LifecycleOwner, groupId: String) {
        val commonParameters =
            LoginContext.getCommonParameters(BaseShellApplication.getContext()) ?: CommonParameters.createDefault()
        GetGroupInfoUseCase(
            context, lifecycleOwner, commonParameters, groupId
        ).action.invoke().observeResult { response ->
            if (response != null && response.isSuccess()) {
                mutableGroupInfo.value = response.data
                // Edits a copy so the list observers currently hold is not changed. Any existing
                // name row is removed and a fresh one goes to index 0, so the list keeps a single
                // name row.
                val list = mutablePostList.value?.toMutableList() ?: mutableListOf()
                val index = list.indexOfFirst { it is GroupPostNameData }
                if (index >= 0) {
                    list.removeAt(index)
                }
                list.add(
                    0,
                    GroupPostNameData(response.data.groupName ?: "", response.data.memberCount?:0)
                )
                mutablePostList.value = list
            } else {
                ToastUtils.showToast(R.string.resource_group_load_fail)
            }
        }
    }

    /**
     * Returns false until group info has loaded.
     */
    fun isJoined(): Boolean = mutableGroupInfo.value?.isJoined() == true

    fun joinOrExitGroup(
        context: Context,
        owner: LifecycleOwner,
        groupInfo: ResourceGroupInfo,
        isJoin: Boolean
    ) {
        val commonParameters = LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault()
        JoinOrExitGroupUseCase(
            context, owner, commonParameters, groupInfo, isJoin
        ).action.invoke().observe(owner) { it ->
            onJoinResult(isJoin, context, owner, groupInfo, it)
        }
    }

    private fun onJoinResult(
        isJoin: Boolean, context: Context, lifecycleOwner: LifecycleOwner,
        groupInfo: ResourceGroupInfo, success: Boolean
    ) {
        // The when covers all four join/exit and success/failure combinations. The else branch is
        // reached only for an exit that failed.
        val toastRes = when {
            isJoin && success -> R.string.resource_group_join_success
            isJoin && !success -> R.string.resource_group_join_fail
            !isJoin && success -> R.string.resource_group_exit_success
            else -> R.string.resource_group_exit_fail
        }
        ToastUtils.showToast(toastRes)
        // Only a successful call reloads the group info, which refreshes the name row and member
        // count, and updates the adapter's shared joined-group collection. A failure changes
        // nothing locally.
        if (success) {
            loadGroupInfo(context, lifecycleOwner, groupInfo.groupId)
            if (isJoin) {
                ResourceGroupDiscoverListAdapter.getJoinedGroups().add(groupInfo)
            } else {
                ResourceGroupDiscoverListAdapter.getJoinedGroups().remove(groupInfo)
            }
        }
    }

    fun complainPost(
        context: Context,
        owner: LifecycleOwner,
        groupId: String,
        searchId: String,
        complainPostInfo: ComplainPostRequest
    ) {
        val commonParameters = LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault()
        ComplainPostUseCase(context, owner, commonParameters, groupId, searchId, complainPostInfo)
            .action.invoke()
            .observeValue {
                ToastUtils.showToast(R.string.resource_group_report_success)
            }
    }

    /**
     * Reads up to 10 cached posts and appends them without clearing postItems or moving
     * lastCreateTime. The list is republished even when the query returns null.
     */
    fun loadPostsFromDb(owner: LifecycleOwner, groupId: String) {
        repository.queryGroupPosts(owner, groupId, 10, 0).observeValue { response ->
            response?.let {
                buildPostItems(response)
            }
            mutablePostList.value = buildDisplayList()
        }
    }

    /**
     * For each record this builds the content pieces, a header and a footer. The footer records
     * the link count and whether any external url is both public and valid. Each post starts with
     * isFold set to true.
     */
    private fun buildPostItems(records: List<ResourceGroupPostInfo>) {
        for (record in records) {
            val itemsList = LinkedList<PostBase>()
            addContentItems(record, record.content, itemsList)
            val header = GroupPostUserInfoData(
                record.postId, record.uname, record.headUrl, record.createTime
            )
            val footer = GroupPostItemLikeAndViewData(
                record.postId, record.views, record.likes, record.externalUrls?.size ?: 0,
                record.isLiked, record.externalUrls?.find { it.isPublic() == true && it.isValid() == true } != null
            )
            postItems.add(
                GroupPostInfo(
                    record.postId,
                    record.externalUrls?.size ?: 0,
                    true,
                    header,
                    footer,
                    itemsList
                )
            )
        }
    }

    private fun buildDisplayList(): List<PostBase> {
        val list = LinkedList<PostBase>()
        val groupName = mutableGroupInfo.value
        // Until group info arrives the name row shows an empty name and 0 members.
        list.add(0, GroupPostNameData(groupName?.groupName ?: "", groupName?.memberCount?:0))
        postItems.forEach { item ->
            list.add(item.header)
            // Folding depends on the number of external urls, not on the number of content pieces.
            // With linkCount 3 and folded, only the first two pieces are shown, followed by a fold
            // row. With linkCount 2, all pieces are shown and no fold row is added.
            if (item.linkCount > 2) {
                if (item.isFold) {
                    list.addAll(item.post.take(2))
                } else {
                    list.addAll(item.post)
                }
                list.add(GroupPostFoldData(item.postId, item.isFold))
            } else {
                list.addAll(item.post)
            }
            list.add(item.footer)

            // A content item directly following another content item is marked when it has text
            list.forEachIndexed { index, postBase ->
                val preItem = list.getOrNull(index - 1)
                if (preItem is GroupPostItemData && postBase is GroupPostItemData) {
                    postBase.isSelected = !postBase.message.isNullOrEmpty()
                }
            }
        }

        return list
    }

    /**
     * The argument is stored into isFold as given, so passing true shows the folded form. An
     * unknown postId changes nothing, but the list is still rebuilt.
     */
    fun setPostExpanded(postId: String, isExpanded: Boolean) {
        val item = postItems.find { it.postId == postId }
        item?.isFold = isExpanded
        mutablePostList.value = buildDisplayList()
    }

    // Splits the content at each extracted url into separate content items
    private fun addContentItems(
        item: ResourceGroupPostInfo, content: String, contentItems: MutableList<PostBase>?
    ) {
        val postId = item.postId
        // If no url is found, the whole content becomes one piece with no url.
        val url = UrlUtils.extractUrl(content) ?: ""
        if (url.isEmpty()) {
            contentItems?.add(GroupPostItemData(postId, content, null))
            return
        }
        // For example, content "a U b" where extractUrl returns U gives a piece ("a ", U) plus any
        // matching external url entry. The recursion then handles " b", which becomes a piece with
        // no url. Content that ends with the url adds no trailing piece.
        val index = content.indexOf(url)
        // If the extracted url does not appear verbatim in the content, nothing is added for this
        // remainder.
        if (index >= 0) {
            contentItems?.add(
                GroupPostItemData(
                    postId,
                    content.substring(0, index),
                    url,
                    item.externalUrls?.find { it.url == url }
                )
            )
            val remainingContent = content.substring(index + url.length)
            if (remainingContent.isNotEmpty()) {
                addContentItems(item, remainingContent, contentItems)
            }
        }
    }
}
