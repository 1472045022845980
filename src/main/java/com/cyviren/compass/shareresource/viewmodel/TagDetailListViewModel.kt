/*
 * Loads a tag's resource profile page by page, merges the pages into one list with ad items
 * spliced in, and reports progress as one-shot UI events. Callers first call setTagParams, then
 * fetchTagProfile. fetchTagProfile writes a RequestParam into paramData, which switchMap turns
 * into a use-case request. Each response reaches handleResponseData through the listData mediator.
 * The tag fields and paramData are shared state across these calls.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.mapResult
import com.cyviren.compass.asLiveData
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.remoteconfig.AdRemoteConfig
import com.cyviren.compass.shareresource.domain.usecase.GetTagProfileRemoteUseCase
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.shareresource.model.TagProfileResponse
import com.cyviren.compass.util.RemoteConfigUtils
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class TagDetailListViewModel @JvmOverloads constructor(
    application: Application = BaseShellApplication.getContext(),
) : BaseViewModel(application) {

    /**
     * One-shot signals for the screen. They are emitted from coroutines, so they arrive after the
     * synchronous LiveData update made in the same call.
     */
    sealed class UiEvent {
        object RefreshStarted : UiEvent()
        object TagChanged : UiEvent()
        object RequestFailed : UiEvent()
        object EmptyResult : UiEvent()
        object DataLoaded : UiEvent()
        object NoMoreData : UiEvent()
    }

    /**
     * Has no replay, so an event emitted while nothing collects is lost.
     */
    private val _events = MutableSharedFlow<UiEvent>()
    val events: SharedFlow<UiEvent> = _events.asSharedFlow()

    private var tagId: Long = 0
    private var tagType: Int = 0
    private var tagName: String = ""

    private data class RequestParam(
        val isRefresh: Boolean,
        val page: Int,
        val limit: Int,
    )

    private val paramData = MutableLiveData<RequestParam>()
    /**
     * switchMap drops the previous request's LiveData when paramData changes, so only the latest
     * request's response reaches handleResponseData.
     */
    private val profileResult: LiveData<Pair<RequestParam, Result<TagProfileResponse>>> =
        Transformations.switchMap(paramData) { fetchProfileLiveData(it) }
    val totalCount = MutableLiveData<Int>(0).also { it.asLiveData() }
    /**
     * The Int is the index where newly added items start: 0 after a first page or refresh, and the
     * previous list size after an append. For example, 10 shown rows plus a new page gives 10.
     */
    val listData = MediatorLiveData<Pair<Int, List<ShareResourceDataItem>>>().also { data ->
        data.addSource(profileResult) {
            handleResponseData(data, it.first, it.second)
        }
        data.asLiveData()
    }

    fun getTotalCount(): LiveData<Int> = totalCount

    private fun handleResponseData(
        data: MediatorLiveData<Pair<Int, List<ShareResourceDataItem>>>,
        param: RequestParam,
        result: Result<TagProfileResponse>,
    ) {
        val profileData = result.data?.data
        // Failures only clear the list on a first page or refresh; a failed later page leaves the
        // shown list untouched.
        if (result !is Result.Success || profileData == null) {
            if (param.page == 1 || param.isRefresh) {
                viewModelScope.launch {
                    _events.emit(UiEvent.RequestFailed)
                }
                data.value = 0 to emptyList()
            }
            return
        }

        val currentList = profileData.detail ?: emptyList()

        if (param.page == 1 || param.isRefresh) {
            if (currentList.isEmpty() && param.page == 1) {
                viewModelScope.launch {
                    _events.emit(UiEvent.EmptyResult)
                }
                data.value = 0 to emptyList()
            } else {
                // A refresh whose page is past 1 came back empty, so page 1 is requested again;
                // the new paramData value triggers a fresh fetch.
                if (currentList.isEmpty()) {
                    paramData.value = param.copy(page = 1)
                } else {
                    data.value = 0 to currentList.withAdItems("tag_detail_page_ad_config")
                    viewModelScope.launch {
                        _events.emit(UiEvent.DataLoaded)
                    }
                }
            }
            totalCount.value = profileData.total
        } else {
            if (currentList.isNotEmpty()) {
                // The previous list still contains ad items; withAdItems strips them and re-places
                // ads over the merged list.
                val last = data.value
                val lastData = last?.second ?: emptyList()
                val newData = mutableListOf<ShareResourceDataItem>()
                newData.addAll(lastData)
                newData.addAll(currentList)
                data.value = lastData.size to newData.withAdItems("tag_detail_page_ad_config")
                viewModelScope.launch {
                    _events.emit(UiEvent.DataLoaded)
                }
            } else {
                viewModelScope.launch {
                    _events.emit(UiEvent.NoMoreData)
                }
            }
        }
    }

    // Removes existing ad items, then inserts ad items at the positions given by the remote ad config
    private fun Collection<ShareResourceDataItem>.withAdItems(configKey: String): List<ShareResourceDataItem> {
        // Example with start 2 and interval 3 on 8 content items: ads land at 2, then 6, then the
        // loop stops at 10 = size and one is appended. That leaves 3 content items between ads.
        val list = filter { !ShareResourceUtils.isAdItem(it) }.toMutableList()
        if (list.isNotEmpty() && RemoteConfigUtils.hasAdConfig(configKey) && AdManager.isAdEnabled()) {
            val config: AdRemoteConfig = RemoteConfigUtils.getAdConfig(configKey) ?: return list
            var position = config.start
            while (list.size > position) {
                if (!ShareResourceUtils.isAdItem(list[position])) {
                    list.add(position, ShareResourceUtils.createAdItem())
                }
                // The step counts the inserted ad, so interval content items sit between ads.
                position += config.interval + 1
            }
            if (position == list.size) {
                list.add(ShareResourceUtils.createAdItem())
            }
        }
        return list
    }

    /**
     * Pairs the result with the param that produced it, so the handler knows whether this was a
     * first page, a refresh or an append.
     */
    private fun fetchProfileLiveData(
        param: RequestParam,
    ): LiveData<Pair<RequestParam, Result<TagProfileResponse>>> = GetTagProfileRemoteUseCase(
        param.page,
        tagName,
        1,
        tagId.toString(),
        tagType
    ).action().mapResult {
        param to it
    }

    fun fetchTagProfile(
        isRefresh: Boolean,
        isForce: Boolean = false,
    ) {
        viewModelScope.launch {
            if (isForce) {
                _events.emit(UiEvent.RefreshStarted)
            }
        }
        // A forced call or the very first call restarts at page 1 with limit 12; otherwise the
        // next page is requested with the new refresh flag.
        paramData.value = if (isForce || paramData.value == null) {
            RequestParam(isRefresh, 1, 12)
        } else {
            paramData.value?.let { it.copy(isRefresh = isRefresh, page = it.page + 1) }
        }
    }

    fun setTagParams(
        tag: String,
        tagId: Long,
        tagType: Int,
    ) {
        // An empty name means no tag was set yet, so the first call neither resets the count nor
        // emits TagChanged.
        if (this.tagName != "") {
            totalCount.value = 0
            viewModelScope.launch {
                _events.emit(UiEvent.TagChanged)
            }
        }
        this.tagName = tag
        this.tagId = tagId
        this.tagType = tagType
    }

    fun getListData(): LiveData<Pair<Int, List<ShareResourceDataItem>>> = listData
}
