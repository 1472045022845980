/*
 * Loads a user's profile resources page by page and exposes them as an indexed list plus a loading
 * state. requestPage builds a UserProfileRequestParam from the page counter, the resolved user id,
 * requestId and the current item's channel id, then pushes it into paramLiveData. A switchMap runs
 * the use case, and each response, paired with its params, feeds both the list mediator and the
 * state mediator. The refresh flag and page counter are shared: while refresh is set a result
 * replaces the list, and afterwards results are appended. submitList seeds the list and page from
 * outside, and loadUserData sets the id and starts a background channel fetch.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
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

class ProfileShortsFeedViewModel(application: Application) : BaseViewModel(application) {
    private var currentItem: ShareResourceDataItem? = null
    private var page = 0
    private var userId = ""
    /**
     * Sent to the use case as profileType, not as a profile id.
     */
    private var requestId = ShareResourceTypes.getShortsType()
    /**
     * True means the next result replaces the list; the list mediator clears it after the first
     * non-empty result.
     */
    private var refresh = true

    private fun resetPage() {
        page = 0
    }

    private val useCase by lazy {
        GetUserProfileRichResourcesRemoteUseCase(viewModelScope)
    }
    private val paramLiveData: MutableLiveData<UserProfileRequestParam> = MutableLiveData()
    /**
     * switchMap drops the previous use case source on every new param value, so only the latest
     * request's response arrives.
     */
    private val resultLiveData: LiveData<Pair<UserProfileRequestParam, ShareResourcesResponse>> by lazy {
        Transformations.switchMap(paramLiveData) { params ->
            useCase.setParams(
                params.requestPage,
                profileId = params.profileId,
                profileType = params.profileType,
                youtubeChannelId = params.youtubeChannelId
            ).action()?.mapValue {
                Pair(params, it)
            }
        }
    }
    private val videoShareResourcesLiveData by lazy {
        MediatorLiveData<Pair<Int, List<ShareResourceDataItem>>>().apply {
            // These mediators only receive results while they are observed, because
            // MediatorLiveData sources are active only then.
            addSource(resultLiveData) { (params, response) ->
                val data = response.data?.detail ?: listOf()
                val detail = ArrayList(data)
                // An empty page clears the list only during a refresh; otherwise the list, page
                // and refresh flag stay as they were.
                if (detail.isEmpty()) {
                    if (refresh) {
                        value = Pair(0, detail)
                    }
                    return@addSource
                }
                if (refresh) {
                    if (detail.isEmpty()) {
                        resetPage()
                        if (params.requestPage != 1) {
                            requestStateLiveData.setValue(SelectionState.Selected)
                            paramLiveData.setValue(params.copy(requestPage = 1))
                        }
                    } else {
                        // Recording the loaded page makes the next requestPage ask for the
                        // following one.
                        page = params.requestPage
                    }
                    value = Pair(0, detail)
                } else if (detail.isNotEmpty()) {
                    page = params.requestPage
                    val result = ArrayList<ShareResourceDataItem>()
                    // The old size marks where new items start, e.g. 20 existing plus 10 new gives
                    // Pair(20, 30 items).
                    val position = value?.second?.size ?: 0
                    result.addAll(value?.second ?: listOf())
                    result.addAll(detail)
                    value = Pair(position, result)
                }
                refresh = false
            }
        }
    }
    private val requestStateLiveData: MediatorLiveData<SelectionState> by lazy {
        MediatorLiveData<SelectionState>().apply {
            addSource(resultLiveData) {
                // Every result, empty or not, returns the state to Unselected; postValue delivers
                // it on a later main-thread pass.
                requestStateLiveData.postValue(SelectionState.Unselected)
            }
        }
    }
    /**
     * The same object as requestStateLiveData, so getStateLiveData exposes it directly.
     */
    private val stateLiveData: MutableLiveData<SelectionState> by lazy { requestStateLiveData }
    private val listLiveData: LiveData<Pair<Int, List<ShareResourceDataItem>>> =
        videoShareResourcesLiveData
    private val initialDataLiveData = MutableLiveData<JsonWrapper>()

    fun setCurrentItem(item: ShareResourceDataItem?) {
        currentItem = item
    }


    fun setRequestId(requestId: String) {
        this.requestId = requestId
    }

    fun getStateLiveData(): LiveData<SelectionState> {
        return stateLiveData
    }


    fun getListLiveData(): LiveData<Pair<Int, List<ShareResourceDataItem>>> {
        return listLiveData
    }

    fun onPageChanged(currentPos: Boolean) {
    }


    fun submitList(list: List<ShareResourceDataItem>?) {
        if (list != null) {
            // Integer division: 30 items give page 2, so the next request asks for page 3.
            page = list.size / 12
            // The next request continues after the submitted list instead of starting over.
            refresh = false
            videoShareResourcesLiveData.value = Pair(0, list)
        }
    }

    fun loadUserData(profileId: String?) {
        // A null id falls back to Account.instance.expireTime as a string, as updateUserId does
        // for an empty one.
        updateUserId(profileId ?: Account.instance.expireTime.toString())
        fetchYtbInitialData()
    }

    private fun updateUserId(id: String) {
        userId = if (id.isEmpty()) {
            Account.instance.expireTime.toString()
        } else {
            id
        }
    }

    fun requestPage(fromRefresh: Boolean) {
        if (fromRefresh) {
            // Only refresh-driven calls mark the state Selected before loading.
            requestStateLiveData.postValue(SelectionState.Selected)
        }
        val idInUse = resolveUserId()
        if (refresh) {
            resetPage()
        }
        // coerceAtLeast keeps the request page at 1 or more even if page is negative.
        val requestPageValue = (page + 1).coerceAtLeast(1)
        paramLiveData.value = UserProfileRequestParam(
            requestPage = requestPageValue,
            profileId = idInUse,
            profileType = requestId,
            youtubeChannelId = getChannelId()
        )
    }

    private fun resolveUserId(): String {
        // A blank id or "0" is replaced by the same expireTime fallback.
        if (userId.isBlank() || userId == "0") {
            return Account.instance.expireTime.toString()
        }
        return userId
    }

    private fun getChannelId(): String {
        // Empty when there is no current item or it has no channel id.
        return currentItem?.youtubeInfo?.channelId ?: ""
    }

    private fun fetchYtbInitialData() {
        // Runs on the IO dispatcher, hence postValue; a null result is dropped and nothing is
        // published.
        viewModelScope.launch(Dispatchers.IO) {
            val work = CommonWork()
            val url = WebPlayerUtils.getChannelUrl(getChannelId())
            val result = work.fetchInitialData(url)
            if (result != null) {
                initialDataLiveData.postValue(result)
            }
        }
    }
}
