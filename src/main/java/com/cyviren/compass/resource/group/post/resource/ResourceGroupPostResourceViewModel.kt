/*
 * Builds the list of a group's posted resources for the UI. Each post's external URLs become
 * GroupResourceData entries, and each calendar day gets one ResourceRef header before them. A
 * cached first page can fill the list, while network pages are fetched by cursor, using the
 * createTime of the last post received. The result is published through LiveData, along with a
 * hasMore flag and the request state.
 */
package com.cyviren.compass.resource.group.post.resource

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.TimeUtil
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.resource.group.base.domain.ResourceGroupPostRepository
import com.jaldevel.drive.resource.group.base.domain.usecase.GetGroupPostListUseCase
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupPostInfo
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.common.request.state.RequestState
import com.cyviren.compass.resource.group.post.resource.data.GroupResourceData
import com.cyviren.compass.resource.group.post.resource.data.ResourceRef
import com.cyviren.compass.resource.group.post.resource.data.ResourceRefBase
import com.cyviren.compass.viewmodel.BaseViewModel
import java.util.LinkedList
import rubik.generate.context.jaldevel_com_jaldevel_drive_login.LoginContext

class ResourceGroupPostResourceViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Holds headers and items mixed together in one list, in arrival order.
     */
    private val mutablePosts = MutableLiveData<List<ResourceRefBase>>()
    val posts: LiveData<List<ResourceRefBase>> = mutablePosts
    private val mutableHasMore = MutableLiveData(true)
    val hasMore: LiveData<Boolean> = mutableHasMore

    private val mutableState = MutableLiveData<RequestState>()
    val state: LiveData<RequestState>
        get() = mutableState

    /**
     * When no account uid is available, the repository is built with an empty string.
     */
    private val repository: ResourceGroupPostRepository by lazy {
        ResourceGroupPostRepository(LoginContext.getAccountUid() ?: "")
    }
    /**
     * Shared by the cache and network paths. The same instance is published again after each
     * change.
     */
    private val postList = LinkedList<ResourceRefBase>()
    /**
     * Paging cursor. Zero means no network page has loaded yet. It also tells loadCachedPosts to
     * ignore later cache results.
     */
    private var lastCreateTime: Long = 0

    /**
     * Each header check scans the whole list, so the cost grows with its length.
     */
    private fun convertAndAppend(list: List<ResourceGroupPostInfo>) {
        list.forEach { postInfo ->
            val source = postInfo.externalUrls
            // Posts with no external URLs add neither a header nor items, but their createTime can
            // still advance the cursor in loadNextPage.
            if (source.isNullOrEmpty()) return@forEach

            // 添加头部
            if (!postList.any { it is ResourceRef && TimeUtil.isSameDay(it.resourceId, postInfo.createTime) }) {
                // A header is added only when no existing ResourceRef falls on the same day as
                // this post. Two posts from one day therefore share a single header.
                postList.add(
                    ResourceRef(
                        postInfo.createTime
                    )
                )
            }
            // Each URL becomes its own entry, so a post with three URLs adds three items under its
            // day header.
            source.forEach {
                postList.add(
                    GroupResourceData(
                        postExternal = it,
                    )
                )
            }
        }
    }

    fun loadCachedPosts(
        owner: LifecycleOwner,
        groupId: String,
    ) {
        // Cached first page only: 10 posts from offset 0. The result replaces postList until a
        // network page has loaded, and posts are published even when the cache returns null.
        repository.queryGroupPosts(
            owner = owner,
            groupId = groupId,
            limitSize = 10,
            offset = 0,
        ).observeValue { re ->
            if (lastCreateTime != 0L) return@observeValue
            // A null cache result leaves postList untouched, but the list is still published
            // below.
            re?.let {
                postList.clear()
                convertAndAppend(re)
            }
            mutablePosts.value = postList
        }
    }

    fun loadNextPage(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        groupId: String,
        showLoading: Boolean,
    ) {
        // Every state posted during this request carries the negation of showLoading.
        mutableState.value = RequestState.RequestStateLoading(!showLoading)
        // Asks for 10 posts older than lastCreateTime. If the login context has no common
        // parameters, it uses the defaults.
        GetGroupPostListUseCase(
            context,
            lifecycleOwner,
            LoginContext.getCommonParameters(
                BaseShellApplication.getContext()
            ) ?: CommonParameters.createDefault(),
            groupId,
            lastCreateTime,
            10
        ).action().observeValue { list ->
            if (list?.isSuccess == true) {
                // The first network page replaces whatever the cache had put in the list. Later
                // pages are appended.
                if (lastCreateTime == 0L) postList.clear()
                convertAndAppend(list.data.list)
                // The cursor comes from the last raw post in the page. An empty page leaves it
                // unchanged, so the next call asks for the same page again.
                list.data.list.lastOrNull()?.createTime?.let { lastCreateTime = it }
                mutableState.value = RequestState.RequestStateSuccess(!showLoading)
                mutablePosts.value = postList
                mutableHasMore.value = list.data.hasMore
            } else {
                // On failure, the list and cursor stay as they were, so calling this again retries
                // the same page.
                mutableState.value = RequestState.RequestStateFailed(!showLoading)
                ToastUtils.showToast(R.string.common_group_post_failure_load_more_retry)
            }
        }
    }
}
