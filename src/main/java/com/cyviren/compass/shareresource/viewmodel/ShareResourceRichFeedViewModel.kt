/*
 * Pages a remote feed of share resources and turns each page into a display list with placeholder
 * items spaced through it. requestFeed builds a RichRequestParam and stores it in paramsLiveData.
 * switchMap then runs GetRichResourcesRemoteUseCase for it and pairs each result with the param
 * that asked for it. Two mediators observe those pairs: one merges pages into feedLiveData and
 * moves pageIndex, the other returns the request state to Unselected. pageIndex only moves forward
 * when a page comes back with data, so a failed or empty load-more asks for the same page next
 * time.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.mapValue
import com.cyviren.compass.R
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import com.cyviren.compass.shareresource.domain.usecase.GetRichResourcesRemoteUseCase
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.createEmptyItem
import com.cyviren.compass.shareresource.model.isSpecialResource
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.BaseViewModel

class ShareResourceRichFeedViewModel(application: Application) : BaseViewModel(application) {

    var needsReload = false
    /**
     * Last page that returned data; 0 means none yet, so the next request asks for page 1.
     */
    private var pageIndex = 0
    /**
     * Used when the request param has no resType of its own, and read by isVideoResource.
     */
    var resourceType = -1
    var channelId = ""
    var tagId = -1
    var searchWord = ""

    /**
     * Each assignment starts a new remote request; the request-state mediator also compares
     * against it by identity.
     */
    private val paramsLiveData = MutableLiveData<RichRequestParam>()

    /**
     * switchMap stops listening to the previous use case when a new param arrives, so only the
     * latest request's results get through; pairing with param tells observers which request a
     * result answers.
     */
    private val resultLiveData: LiveData<Pair<RichRequestParam, Result<ShareResourcesResponse>>> by lazy {
        Transformations.switchMap(paramsLiveData) { param ->
            GetRichResourcesRemoteUseCase(
                context = getApplication<Application>().applicationContext,
                resType = param.resType ?: resourceType,
                page = param.requestPage,
                hotOrderType = param.hotOrderType ?: channelId,
                extId = param.extId ?: tagId,
                lifecycleScope = viewModelScope,
                insertYoutubeSubscribedPostList = param.insertYoutubeSubscribedPostList
            ).action()?.mapValue { result -> param to result }
        }
    }

    /**
     * Emits (offset, list), where offset is the index at which the new rows begin; 0 means the
     * whole list was replaced.
     */
    private val _videoShareResourcesLiveData: MediatorLiveData<Pair<Int, List<ShareResourceDataItem>>> by lazy {
        MediatorLiveData<Pair<Int, List<ShareResourceDataItem>>>().apply {
            addSource(resultLiveData) { (param, result) ->
                val data = (result.data?.data?.detail ?: emptyList()).toMutableList()
                when (result) {
                    is Result.Success -> {
                        // A refresh or initial query replaces the list instead of appending to it.
                        if (param.isPullRefresh || param.isInitQuery) {
                            if (data.isEmpty()) {
                                resetPage()
                                // An empty refresh of a later page falls back to page 1, e.g.
                                // pageIndex 3 asks for page 4, gets nothing, resets and
                                // re-requests with requestPage = 1.
                                if (param.requestPage != 1) {
                                    // Re-marks the request as Selected for the retry, keeping the
                                    // current selected flag or false if there is none.
                                    _requestStateLiveData.value = _requestStateLiveData.value?.selected.let { selected ->
                                        SelectionState.Selected.apply { this.selected = selected ?: false }
                                    }
                                    // copy keeps isPullRefresh and isInitQuery, so the retry also
                                    // replaces the list.
                                    paramsLiveData.value = param.copy(requestPage = 1)
                                }
                            } else {
                                pageIndex = param.requestPage
                            }
                            val withAds = buildDisplayList(data, isPullRefresh = true, needsReload, searchWord)
                            value = 0 to withAds
                        } else if (data.isNotEmpty()) {
                            pageIndex = param.requestPage

                            val list = mutableListOf<ShareResourceDataItem>()
                            // Counts the placeholders already shown, e.g. 12 shown rows plus 10
                            // new items emit offset 12.
                            val previousSize = value?.second?.size ?: 0
                            list.addAll(value?.second ?: emptyList())
                            list.addAll(data)

                            // buildDisplayList drops the old placeholders from the merged list and
                            // inserts them again, starting at adConfig.start so shown rows keep theirs.
                            val withAds = buildDisplayList(list, isPullRefresh = true, needsReload, searchWord)
                            value = previousSize to withAds
                        } else if (data.isEmpty() && isVideoResource()) {
                            // An empty load-more for other resource types changes nothing and
                            // shows no message.
                            ToastUtils.showToast(R.string.share_resource_i_get_all_contents_today)
                        }
                    }

                    else -> {
                        // A failed refresh shows whatever the result carried, which may be empty;
                        // a failed load-more leaves the list and pageIndex as they are.
                        if (param.isPullRefresh || param.isInitQuery) {
                            value = 0 to data
                        }
                    }
                }
            }
        }
    }

    private val _requestStateLiveData: MediatorLiveData<SelectionState> by lazy {
        MediatorLiveData<SelectionState>().apply {
            addSource(resultLiveData) { (param, _) ->
                // Every result of the latest request, success or failure, moves the state to
                // Unselected and keeps the current selected flag.
                if (param === paramsLiveData.value) {
                    value = SelectionState.Unselected.apply { selected = _requestStateLiveData.value?.selected ?: false }
                }
            }
        }
    }

    val requestStateLiveData: LiveData<SelectionState> by lazy { _requestStateLiveData }

    val feedLiveData: LiveData<Pair<Int, List<ShareResourceDataItem>>> = _videoShareResourcesLiveData

    fun isVideoResource() = resourceType == 2001

    /**
     * fromSystem or isPullRefresh marks the state Selected with isCurrentPage as its flag;
     * isFirstPage resets paging so page 1 is requested; isLoadInBackground becomes
     * insertYoutubeSubscribedPostList.
     */
    fun requestFeed(
        isPullRefresh: Boolean,
        fromSystem: Boolean = true,
        isFirstPage: Boolean = false,
        isLoadInBackground: Boolean = false,
        isCurrentPage: Boolean = false,
    ) {
        if (fromSystem || isPullRefresh) {
            // postValue applies later on the main thread, while paramsLiveData below is set at
            // once.
            _requestStateLiveData.postValue(SelectionState.Selected.apply { selected = isCurrentPage })
        }
        if (isFirstPage) {
            resetPage()
        }
        val page = (pageIndex + 1).coerceAtLeast(1)
        paramsLiveData.value = RichRequestParam(isPullRefresh, page, isFirstPage,
            insertYoutubeSubscribedPostList = isLoadInBackground)
    }

    private fun resetPage() {
        pageIndex = 0
    }

    /**
     * Strips existing placeholders and inserts new ones from adConfig.start, then after every
     * adConfig.interval items. Every call in this class passes isPullRefresh = true, so insertion
     * starts at adConfig.start. With start 2, interval 3 and items a–e: P goes at index 2, giving
     * a b P c d e; index becomes 6, which equals the size, so a trailing P is appended.
     */
    private fun buildDisplayList(
        data: Collection<ShareResourceDataItem>,
        isPullRefresh: Boolean,
        showAd: Boolean,
        searchWord: String
    ): List<ShareResourceDataItem> {
        // Removing old placeholders first keeps a merged list from gaining a second set.
        val list = data.filter { !it.isSpecialResource() }.toMutableList()
        if (list.isEmpty() || !DeviceUtil.isAdEnabled(searchWord)) {
            return list
        }
        val adConfig = DeviceUtil.getAdConfig(searchWord) ?: return list
        var index = adConfig.start
        if (showAd) {
            index = if (isPullRefresh) {
                adConfig.start
            } else {
                // Keep the spacing counted from the last placeholder already shown
                val adsIndex = _videoShareResourcesLiveData.value?.second?.reversed()
                    ?.indexOfFirst { it.isSpecialResource() } ?: -1

                // adsIndex counts items after the last placeholder; with none, the whole list
                // counts. For example, interval 5 and 2 items after the last one give an index of
                // 3.
                val realIndex = if (adsIndex == -1) {
                    _videoShareResourcesLiveData.value?.second?.size ?: 0
                } else adsIndex

                (adConfig.interval - realIndex).coerceAtLeast(0)
            }
        }
        // Insert a placeholder item after every `interval` items
        while (list.size > index) {
            if (!list[index].isSpecialResource()) {
                list.add(index, createEmptyItem())
            }
            // The +1 skips over the placeholder just inserted.
            index += adConfig.interval + 1
        }

        // Adds a placeholder when the list ends exactly where the next one is due.
        if (index == list.size) {
            list.add(createEmptyItem())
        }

        return list
    }
}
