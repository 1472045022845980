/*
 * Loads a user profile's resource feed page by page and keeps the combined list for the UI.
 * loadNextPage builds a request parameter from the stored page index, user id, feed key and
 * channel id. paramsLiveData feeds resultLiveData through switchMap, which pairs each response
 * with its request. mergedResourcesLiveData replaces the list on the first load and appends later
 * pages, advancing pageIndex only when a page returns items. requestStateLiveData is set to
 * Selected when loading starts and back to Unselected when a result arrives. initChannel sets the
 * user and channel ids used by later requests and separately fetches the channel's initial data on
 * the IO dispatcher.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.torsavio.united.core.os.livedata.mapValue
import com.torsavio.united.international.webplayer.common.CommonWork
import com.torsavio.united.international.webplayer.common.WebPlayerUtils
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.cyviren.compass.account.Account
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import com.cyviren.compass.shareresource.domain.usecase.GetUserProfileRichResourcesRemoteUseCase
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 用户主页 Feed ViewModel，用于用户主页分页加载
 */
class UserProfileFeedViewModel(application: Application) : BaseViewModel(application) {

    private var userId: String = ""
    /**
     * Last page that returned items; the next request asks for pageIndex + 1.
     */
    private var pageIndex: Int = 0

    /**
     * The JvmName on the setter avoids a JVM signature clash with the explicit setFeedKey(String)
     * function below.
     */
    @set:JvmName("setFeedKeyValue") var feedKey: String = ShareResourceTypes.getVideoType()

    private var youtubeChannelId: String = ""

    /**
     * YouTube UGC 初始数据
     */
    val initialDataLiveData = MutableLiveData<JsonWrapper>()

    private val remoteUseCase by lazy {
        GetUserProfileRichResourcesRemoteUseCase(viewModelScope)
    }

    /**
     * 请求参数 - 用于触发数据获取
     */
    private val paramsLiveData = MutableLiveData<UserProfileRequestParam>()

    /**
     * 请求结果 - 包含请求参数和响应数据
     */
    private val resultLiveData: LiveData<Pair<UserProfileRequestParam, ShareResourcesResponse>> by lazy {
        // switchMap drops the previous request's source when new params arrive, so only the latest
        // request's response is emitted; pairing it with its params lets the merge step know which
        // page came back.
        paramsLiveData.switchMap { params ->
            remoteUseCase.setParams(
                params.requestPage,
                profileId = params.profileId,
                profileType = params.profileType,
                youtubeChannelId = params.youtubeChannelId
            ).action.invoke().mapValue {
                params to it
            }
        }
    }

    // 标志位：是否是第一次加载
    private var isFirstLoad = true

    /**
     * 合并的资源列表 - 支持刷新和加载更多
     */
    private val mergedResourcesLiveData: MediatorLiveData<Pair<Int, List<ShareResourceDataItem>>> by lazy {
        MediatorLiveData<Pair<Int, List<ShareResourceDataItem>>>().apply {
            addSource(resultLiveData) {
                val requestParam = it.first
                val resList =
                    it.second.data?.detail?.toMutableList() ?: mutableListOf()

                // For an empty page, the first load still publishes an empty list, and later loads
                // ignore it. Either way the early return skips clearing isFirstLoad and leaves
                // pageIndex unchanged.
                if (resList.isEmpty()) {
                    // 如果是第一次加载，即使空数据也要发布
                    if (isFirstLoad) {
                        value = 0 to resList
                    }
                    return@addSource
                }


                // 处理空数据（第一次加载）
                if (isFirstLoad) {
                    // 第一次加载无论空数据还是非空数据，都发布结果
                    if (resList.isEmpty()) {
                        resetPageIndex()
                        if (requestParam.requestPage != 1) {
                            requestStateLiveData.value = SelectionState.Selected
                            paramsLiveData.value = requestParam.copy(requestPage = 1)
                        }
                    }else {
                        this@UserProfileFeedViewModel.pageIndex = requestParam.requestPage
                    }
                    // 始终发布第一次加载的结果
                    value = 0 to resList
                } else {
                    // 加载更多：只处理非空数据
                    if (resList.isNotEmpty()) {
                        this@UserProfileFeedViewModel.pageIndex = requestParam.requestPage
                        val mergedList = mutableListOf<ShareResourceDataItem>()
                        // The first element is the index where the new items start: with 20 items
                        // shown and 10 returned, the value becomes 20 paired with a 30-item list.
                        val mergedStartPosition = value?.second?.size ?: 0
                        mergedList.addAll(value?.second ?: mutableListOf())
                        mergedList.addAll(resList)
                        value = mergedStartPosition to mergedList
                    }
                }

                // 标记第一次加载完成
                isFirstLoad = false
            }
        }
    }

    /**
     * 刷新状态LiveData
     */
    private val requestStateLiveData by lazy {
        MediatorLiveData<SelectionState>().apply {
            addSource(resultLiveData) {
                // Any response, empty or not, ends the loading state; this source only runs while
                // the state LiveData has an active observer.
                postValue(SelectionState.Unselected)
            }
        }
    }

    private val stateLiveDataLazy by lazy {
        requestStateLiveData
    }

    // --- Public APIs ---

    val videoResourcesLiveData: LiveData<Pair<Int, List<ShareResourceDataItem>>> =
        mergedResourcesLiveData

    /**
     * 提供 Feed 状态 LiveData 给调用方
     */
    fun getStateLiveData(): LiveData<SelectionState> {
        return stateLiveDataLazy
    }

    /**
     * 设置当前 Feed 的类型
     */
    fun setFeedKey(feedKey: String) {
        this.feedKey = feedKey
    }

    /**
     * Fragment 可见状态变化回调，当前为空实现
     */
    fun onVisibleChanged(isVisible: Boolean) {
    }

    fun getInitialDataLiveDataPublic(): LiveData<JsonWrapper> {
        return initialDataLiveData
    }

    fun initChannel(userId: String?, youtubeChannelId: String) {
        // A null or empty userId falls back to the string form of the account's getExpireTime()
        // value, the same fallback that getUserId applies.
        setUserId(userId.orEmpty().ifEmpty { Account.instance.getExpireTime().toString() })
        this.youtubeChannelId = youtubeChannelId
        fetchYtbInitialData(youtubeChannelId)
    }

    fun loadNextPage(isRefresh: Boolean) {
        if (isRefresh) {
            // Refresh only raises the loading state; the page number still continues from
            // pageIndex unless the first load has not yet completed.
            requestStateLiveData.postValue(SelectionState.Selected)
        }

        if (isFirstLoad) {
            resetPageIndex()
        }

        // For example, pageIndex 3 requests page 4, and after a reset it requests page 1;
        // coerceAtLeast keeps the page at 1 or higher.
        paramsLiveData.value = UserProfileRequestParam(
            requestPage = (pageIndex + 1).coerceAtLeast(1),
            profileId = getUserId(),
            profileType = feedKey,
            youtubeChannelId = youtubeChannelId
        )
    }

    /**
     * 重置页码
     */
    private fun resetPageIndex() {
        pageIndex = 0
    }

    /**
     * 设置用户 ID，为空时使用账号信息
     */
    private fun setUserId(userId: String) {
        this.userId = if (userId.isEmpty()) Account.instance.getExpireTime().toString() else userId
    }

    /**
     * YouTube UGC 数据会由初始化入口显式触发拉取。
     */
    fun fetchYtbInitialData(youtubeChannelId: String) {
        // Runs on the IO dispatcher, hence postValue; a null result leaves initialDataLiveData
        // unchanged.
        viewModelScope.launch(Dispatchers.IO) {
            val result = CommonWork().fetchInitialData(WebPlayerUtils.getChannelUrl(youtubeChannelId))
            if (result != null) {
                initialDataLiveData.postValue(result)
            }
        }
    }

    private fun getUserId(): String {
        // Covers a loadNextPage call made before initChannel has set an id.
        return userId.ifEmpty { Account.instance.getExpireTime().toString() }
    }
}
