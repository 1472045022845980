/*
 * Serves three request streams over LiveData: the user's follow list, the recommended list and one
 * user's follow state. Each stream is started by posting parameters into a private
 * MutableLiveData, which switchMapLive turns into a fresh use-case call whose output is mapped
 * into a result type. Follow or unfollow actions do not use this chain: each call observes its own
 * use-case LiveData once and publishes into changeStateResult. Two timestamps are shared state:
 * lastLoadTime is set by successful follow-list loads and lastFollowChangeTime by successful
 * follow changes, and isListFresh compares them.
 */
package com.jaldevel.drive.shareresource.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.base.ViewModelHolder
import com.jaldevel.drive.extension.mapLive
import com.jaldevel.drive.extension.switchMapLive
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.shareresource.domain.usecase.ChangeFollowStateUseCase
import com.jaldevel.drive.shareresource.domain.usecase.CheckFollowStateUseCase
import com.jaldevel.drive.shareresource.domain.usecase.GetFollowListUseCase
import com.jaldevel.drive.shareresource.model.FollowInfoItem
import com.jaldevel.drive.shareresource.model.FollowListResponse
import com.jaldevel.drive.shareresource.model.FollowStateDataResponse
import com.jaldevel.drive.unpeeklivedata.AntiBackFlowLiveData

open class FollowViewModel(application: Application = BaseApplication.getContext() as Application) : ViewModelHolder(application) {

    // region 通用
    // 关注列表最后一次成功加载的时间
    private var lastLoadTime: Long = 0L

    // 最后更改关注状态的时间
    private var lastFollowChangeTime: Long = 0L

    // 关注列表是否在最后一次更改关注状态之后加载
    val isListFresh: Boolean
        get() = (lastLoadTime >= lastFollowChangeTime)

    // endregion

    class FollowListRequestParams(
        // 当前页码 从1开始
        var page: Int,
        // 请求数量
        var count: Int,
        // 请求的列表类型（default、recommend）
        var listType: String
    )

    /**
     * Carries the requested page next to the response, so a consumer can tell page 1 (a refresh)
     * from a later page; response stays null when the use case emits null.
     */
    data class FollowListResult(
        // 当前页码 从1开始
        var page: Int,

        // 网络请求结果
        var response: FollowListResponse?
    )

    // region 作者的分享列表
    private val followListParams = MutableLiveData<FollowListRequestParams>()

    val followListResult: LiveData<FollowListResult> =
        followListParams.switchMapLive { fetchFollowList(it) }

    /**
     * Only a successful response moves lastLoadTime, so a failed load leaves isListFresh as it
     * was.
     */
    private fun fetchFollowList(params: FollowListRequestParams): LiveData<FollowListResult> {
        return GetFollowListUseCase(params.page, params.count, params.listType)
            .action()
            .mapLive { response: FollowListResponse? ->
                if (response?.isSuccess == true) {
                    lastLoadTime = System.currentTimeMillis()
                }
                FollowListResult(params.page, response)
            }
    }

    /**
     * The next page comes from the last posted parameters: with none yet it is 0 + 1 = 1, after
     * page 3 it is 4, and a refresh always restarts at 1.
     */
    fun requestFollowList(isRefresh: Boolean) {
        val newPage = if (isRefresh) {
            1
        } else {
            (followListParams.value?.page ?: 0) + 1
        }
        followListParams.postValue(
            FollowListRequestParams(
                newPage,
                10,
                "default"
            )
        )
    }

    // endregion

    // region 作者的关注状态
    private val checkUid = MutableLiveData<Long>()

    val followStateResult: LiveData<CheckFollowResult?> =
        checkUid.switchMapLive { checkFollowState(it) }

    data class CheckFollowResult(
        // 关注状态
        val followStatus: Int,
        // 用户的id
        val uid: Long
    )

    /**
     * Yields null when the response is null or unsuccessful; the uid is copied into the result so
     * an observer can match it to the user it asked about.
     */
    private fun checkFollowState(uid: Long): LiveData<CheckFollowResult?> {
        return CheckFollowStateUseCase(uid)
            .action()
            .mapLive { response: FollowStateDataResponse? ->
                response?.takeIf { it.isSuccess }
                    ?.let { CheckFollowResult(it.data.followStatus, uid) }
            }
    }

    /**
     * Each posted uid goes through switchMapLive into a new CheckFollowStateUseCase call.
     */
    fun requestFollowState(uid: Long) {
        checkUid.postValue(uid)
    }

    // endregion

    // region 推荐的分享列表
    private val recommendParams = MutableLiveData<FollowListRequestParams>()

    val recommendResult: LiveData<FollowListResult> =
        recommendParams.switchMapLive { fetchRecommendList(it) }

    /**
     * Unlike fetchFollowList, this never updates lastLoadTime, so recommend loads do not affect
     * isListFresh.
     */
    private fun fetchRecommendList(params: FollowListRequestParams): LiveData<FollowListResult> {
        return GetFollowListUseCase(
            params.page,
            params.count, params.listType
        )
            .action()
            .mapLive { response: FollowListResponse? ->
                FollowListResult(params.page, response)
            }
    }

    fun loadRecommendList(isRefresh: Boolean) {
        val newPage = if (isRefresh) {
            1
        } else {
            (recommendParams.value?.page ?: 0) + 1
        }
        recommendParams.postValue(
            FollowListRequestParams(
                newPage,
                10,
                "recommend"
            )
        )
    }

    /**
     * Posts the same parameters as loadRecommendList(true): page 1, count 10, "recommend".
     */
    fun requestRecommendList() {
        recommendParams.postValue(
            FollowListRequestParams(
                1,
                10,
                "recommend"
            )
        )
    }
    // endregion

    // region 关注状态改变相关
    data class ChangeFollowStateResult(
        var info: FollowInfoItem,
        var fromPage: String,
        var isSuccess: Boolean
    )

    /**
     * Written only by changeFollowState and exposed read-only through getChangeFollowStateResult.
     */
    private val changeStateResult = AntiBackFlowLiveData<ChangeFollowStateResult>()

    fun getChangeFollowStateResult(): LiveData<ChangeFollowStateResult> {
        return changeStateResult
    }

    /**
     * Mutates the passed info in place on success, so any holder of the same FollowInfoItem sees
     * the new follow flag and follower count.
     */
    open fun changeFollowState(
        info: FollowInfoItem,
        fromPage: String,
        isFollow: Boolean? = null
    ) {
        // 用isFollow来显式指定关注或者取消，缺省值表示与原状态进行取反操作
        val followState = isFollow ?: !info.isFollowing
        val changeLiveData = ChangeFollowStateUseCase(info.id, followState)
            .action()

        // observeForever is used because a ViewModel has no lifecycle owner, and the observer
        // removes itself after its first response, so each call handles exactly one result.
        val observe = object : Observer<Response> {
            override fun onChanged(response: Response?) {
                val result = response?.isSuccess ?: false
                if (result) {
                    lastFollowChangeTime = System.currentTimeMillis()
                    // The count moves only when the state actually changes: following a user with
                    // 5 followers gives 6.
                    if (info.isFollowing != followState) {
                        info.followerNum += if (followState) 1 else -1
                    }
                    info.isFollowing = followState
                }
                // A result is published on failure too, with isSuccess false and info untouched,
                // so the screen named by fromPage can roll back its optimistic state.
                changeStateResult.value = ChangeFollowStateResult(info, fromPage, result)
                changeLiveData.removeObserver(this)
            }
        }
        changeLiveData.observeForever(observe)
    }

    // endregion
}
