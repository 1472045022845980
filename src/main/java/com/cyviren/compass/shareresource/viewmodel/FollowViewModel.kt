/*
 * Loads follow lists, checks one user's follow status and toggles follows, all through use-case
 * LiveData. Each request field (defaultParams, recommendParams, findFollowStatus) is set through a
 * post method. Through switchMapWith, each new value starts a fresh use-case call whose mapped
 * output reaches the matching public result. Follow changes go through changeFollowState, which
 * mutates the passed item and emits on changeStateResult. Timestamps of successful fetches and
 * changes let callers compare them through isFetchStale.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.network.base.Response
import com.cyviren.compass.extension.mapWith
import com.cyviren.compass.extension.switchMapWith
import com.cyviren.compass.shareresource.domain.usecase.ChangeFollowStateUseCase
import com.cyviren.compass.shareresource.domain.usecase.CheckFollowStateUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetFollowListUseCase
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.shareresource.model.FollowListResponse
import com.cyviren.compass.shareresource.model.FollowStateDataResponse
import com.cyviren.compass.unpeeklivedata.AntiBackFlowLiveData
import com.cyviren.compass.viewmodel.BaseViewModel

open class FollowViewModel(
    application: Application = BaseShellApplication.getContext()
) : BaseViewModel(application) {

    /**
     * Set only when a default-list fetch succeeds, so failed fetches leave it untouched.
     */
    private var lastFetchTime: Long = 0

    /**
     * Set only when a follow change succeeds. Both timestamps start at 0.
     */
    private var lastChangeTime: Long = 0

    private val defaultParams = MutableLiveData<FollowListRequestParams>()
    /**
     * The result keeps the requested page next to the response, so observers can tell a first page
     * from a later one.
     */
    val defaultResult: LiveData<FollowListResult> = defaultParams.switchMapWith { params ->
        GetFollowListUseCase(
            params.page,
            params.count,
            params.listType
        ).action.invoke().mapWith {
            if (it?.isSuccess == true) {
                lastFetchTime = System.currentTimeMillis()
            }
            FollowListResult(params.page, it)
        }
    }

    /**
     * True when the last successful default fetch happened at or after the last successful change.
     * Before either event both values are 0, so it returns true.
     */
    fun isFetchStale() = lastFetchTime >= lastChangeTime

    private val findFollowStatus = MutableLiveData<Long>()
    /**
     * Emits a CheckFollowResult carrying the queried uid, or null when the response is missing or
     * unsuccessful.
     */
    val followStatusResult = findFollowStatus.switchMapWith { uid ->
        CheckFollowStateUseCase(uid).action.invoke().mapWith { it: FollowStateDataResponse? ->
            if (it?.isSuccess == true) {
                CheckFollowResult(it.data.followStatus, uid)
            } else {
                null
            }
        }
    }


    private val recommendParams = MutableLiveData<FollowListRequestParams>()
    /**
     * Same loading path as the default list, but it does not update lastFetchTime.
     */
    val recommendResult = recommendParams.switchMapWith { params ->
        GetFollowListUseCase(
            params.page,
            params.count,
            params.listType
        ).action.invoke().mapWith {
            FollowListResult(params.page, it)
        }
    }


    private val changeStateResultData = AntiBackFlowLiveData<ChangeFollowStateResult>()
    val changeStateResult: LiveData<ChangeFollowStateResult>
        get() = changeStateResultData

    /**
     * 变更用户关注状态
     * didFollow 如果手动指定该值，则强行执行该状态
     */
    open fun changeFollowState(info: FollowInfoItem, fromPage: String, didFollow: Boolean? = null) {
        // With no explicit didFollow this toggles. For example, an item with isFollowing = true
        // targets false, which means unfollow.
        val targetFollowState = didFollow ?: !info.isFollowing
        val resultLiveData = ChangeFollowStateUseCase(info.id, targetFollowState).action.invoke()
        // The observer is attached forever and takes no lifecycle owner, so it also runs when no
        // screen is active.
        resultLiveData.observeForever(object : Observer<Response> {
            override fun onChanged(value: Response?) {
                val success = value?.isSuccess == true
                var followInfo = info
                if (success) {
                    lastChangeTime = System.currentTimeMillis()
                    // The count and flag are set from targetFollowState; the count only moves when
                    // the state actually changes. info is changed in place, so every holder of this
                    // item sees the new values.
                    if (followInfo.isFollowing && !targetFollowState) {
                        followInfo.followerNum--
                    } else if (!followInfo.isFollowing && targetFollowState) {
                        followInfo.followerNum++
                    }
                    followInfo.isFollowing = targetFollowState
                }
                changeStateResultData.value = ChangeFollowStateResult(followInfo, fromPage, success)
                // Removing itself after the first emission makes each call deliver exactly one
                // ChangeFollowStateResult, success or failure.
                resultLiveData.removeObserver(this)
            }
        })
    }

    fun postRecommendRequest(refresh: Boolean) {
        val currentPage = if (refresh.not()) {
            recommendParams.value?.page ?: 0
        } else {
            0
        }
        // The next page is the last requested one plus one. After page 2, a non-refresh call asks
        // for 3, while a refresh or a first call asks for 1. The count Int.MAX_VALUE is passed as
        // the page size.
        recommendParams.postValue(FollowListRequestParams(currentPage + 1, Int.MAX_VALUE, "recommend"))
    }

    fun postUid(uid: Long) {
        this.findFollowStatus.postValue(uid)
    }

    fun postDefaultRequest(refresh: Boolean) {
        val currentPage = if (refresh.not()) {
            defaultParams.value?.page ?: 0
        } else {
            0
        }
        defaultParams.postValue(FollowListRequestParams(currentPage + 1, Int.MAX_VALUE, "default"))
    }

    fun refreshRecommend() {
        // Same as postRecommendRequest(true): it always asks for page 1.
        recommendParams.postValue(FollowListRequestParams(1, Int.MAX_VALUE, "recommend"))
    }

    @Keep
    data class ChangeFollowStateResult(var info: FollowInfoItem, var fromPage: String, var isSuccess: Boolean)

    @Keep
    data class FollowListResult(var page: Int, var response: FollowListResponse?)

    @Keep
    class FollowListRequestParams(
        var page: Int,
        var count: Int,
        var listType: String
    )

    data class CheckFollowResult(val followStatus: Int, val uid: Long)
}
