/*
 * Drives a filterable, paged video feed. Tag chips come from a one-time cycle tag load, and each
 * requestPage call publishes a RequestParam that a switchMap turns into a remote request. The
 * paired results are folded into the visible list and a request state: plain loads append a page,
 * while pull refresh and query changes replace the list. Tags must be loaded before requestPage,
 * since the year and category filters are read from tagStates at that moment. pageNum is the
 * shared page counter, advanced only by successful non-empty results.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.map
import com.torsavio.united.core.util.collection.toArrayList
import com.cyviren.compass.shareresource.domain.getRichResCycleTags
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import com.cyviren.compass.shareresource.domain.usecase.GetShareResourcesRemoteUseCase3
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.state.FeedTagsUIState
import com.cyviren.compass.shareresource.ui.state.TagItemUIState
import com.cyviren.compass.viewmodel.BaseViewModel

class ShareResourceLightFeedViewModel(application: Application) : BaseViewModel(application) {

    // ========================= 标签 相关 =========================
    private val tagsLazy = lazy {
        // If getRichResCycleTags returns null, no source is added and tagStates never gets a
        // value. In each list only the first tag starts selected, so years [All, A, B] get
        // selected flags true, false, false.
        MediatorLiveData<FeedTagsUIState>().apply {
            getRichResCycleTags(application.applicationContext)?.let {
                addSource(it) { resState ->
                    resState?.data?.shareResourceTag?.let { tags ->
                        tags.years.mapIndexed { index, tag -> TagItemUIState(index == 0, tag) }
                            .toMutableList()
                            .let { list ->
                                val y = list
                                tags.types.mapIndexed { index, tag -> TagItemUIState(index == 0, tag) }
                                    .toMutableList()
                                    .let { list ->
                                        this.value = FeedTagsUIState(years = y, categories = list)
                                    }
                            }
                        // Detaching after the first payload that has tags keeps later emissions
                        // from resetting the user's selections. Emissions without tags leave the
                        // source attached.
                        removeSource(it)
                    }
                }
            }
        }
    }
    /**
     * The first read builds the mediator and starts the tag load.
     */
    val tagStates: LiveData<FeedTagsUIState>
        get() = tagsLazy.value


    // ========================= 视频 相关 =========================
    // 请求参数
    private val requestParams = MutableLiveData<RequestParam>()

    // 请求结果
    private val resultLazy = lazy {
        // switchMap drops the previous request's LiveData whenever new params arrive. Pairing each
        // result with its params lets consumers tell a load from a refresh. If action() returns
        // null, those params produce no result.
        Transformations.switchMap(requestParams) {
            GetShareResourcesRemoteUseCase3(
                application.applicationContext,
                page = it.requestPage,
                needSort = 1,
                year = it.year,
                resourceCategory = it.category
            ).action()?.map { result -> it to result }
        }
    }
    private val resultLiveData: LiveData<Pair<RequestParam, Result<ShareResourcesResponse>>>
        get() = resultLazy.value

    // 视频列表
    private val videoListLazy = lazy {
        // The Int marks where newly added items begin. A load onto 20 items that returns 10 emits
        // 20 paired with the combined list plus any inserted ads, while refreshes emit 0.
        MediatorLiveData<Pair<Int, List<ShareResourceDataItem>>>().apply {
            addSource(resultLiveData) {
                val requestParam = it.first
                val result = it.second
                // Missing data at any level yields an empty list.
                val list = result.data?.data?.detail?.toArrayList<ShareResourceDataItem>() ?: arrayListOf()
                if (result is Result.Success) {
                    // An empty page on a plain load leaves both the list and pageNum untouched.
                    if (!requestParam.isPullRefresh && !requestParam.isChangeQuery) {
                        // 加载操作
                        if (list.isNotEmpty()) {
                            pageNum = requestParam.requestPage
                            val new = arrayListOf<ShareResourceDataItem>()
                            new.addAll(value?.second ?: emptyList())
                            new.addAll(list)
                            ShareResourceAdInserter.insertAds(new, "two_level_pager_feed_ad_config")
                            // 追加
                            value = (value?.second?.size ?: 0) to new
                        }
                    } else {
                        // 刷新操作
                        if (list.isEmpty()) {
                            // An empty refresh clears the list and resets the counter. If a later
                            // page was asked for, the state is set to Selected and page 1 is
                            // requested again with the same flags. For example, refreshing on page
                            // 3 with no items empties the list and re-requests page 1.
                            resetPage()
                            if (requestParam.requestPage != 1) {
                                requestStateMutable.value = SelectionState.Selected
                                requestParams.value = requestParam.copy(requestPage = 1)
                            }
                        } else {
                            pageNum = requestParam.requestPage
                            ShareResourceAdInserter.insertAds(list, "two_level_pager_feed_ad_config")
                        }
                        value = 0 to list
                    }
                } else if (requestParam.isPullRefresh || requestParam.isChangeQuery) {
                    // A failed refresh or query change still replaces the list, usually with an
                    // empty one; a failed plain load changes nothing.
                    value = 0 to list
                }
            }
        }
    }
    val videoListLiveData: LiveData<Pair<Int, List<ShareResourceDataItem>>>
        get() = videoList
    /**
     * Building the list here forces videoListLazy and resultLazy, so this line must stay below
     * them and below requestParams.
     */
    private val videoList = createVideoList()

    // 当前页码
    private var pageNum: Int = 0


    // ========================= 请求状态 相关 =========================
    // 请求状态
    private val requestStateLazy = lazy {
        // Every result, success or not, posts the finished Unselected state into this same
        // mediator, after copying the current selected flag onto it. It only reacts while
        // something observes requestState.
        MediatorLiveData<SelectionState>().apply {
            addSource(resultLiveData) {
                val state = SelectionState.Unselected
                // Carries the current selected flag over to the finished (Unselected) state.
                state.selected = requestStateMutable.value?.selected ?: false
                requestStateMutable.postValue(state)
            }
        }
    }
    private val requestStateMutable: MutableLiveData<SelectionState>
        get() = requestStateLazy.value
    /**
     * Wraps the same mediator, so requestState and requestStateMutable refer to one object.
     */
    private val requestStateSourceLazy = lazy { requestStateMutable }
    val requestState: LiveData<SelectionState>
        get() = requestStateSourceLazy.value


    private fun createVideoList() = videoListLazy.value

    // 重置页码
    private fun resetPage() {
        pageNum = 0
    }

    /**
     * True while tags are still unloaded, or when both the year and category lists are empty.
     */
    fun isEmpty2(): Boolean {
        // 没有标签数据时返回 true
        return tagStates.value == null ||
            (tagStates.value?.years?.isEmpty() == true && tagStates.value?.categories?.isEmpty() == true)
    }


    fun requestPage(isPullRefresh: Boolean, isChangeQuery: Boolean, isLoad: Boolean) {
        if (isLoad) {
            // postValue delivers on a later main-thread pass, after the request below has already
            // been issued.
            requestStateMutable.postValue(SelectionState.Selected)
        }
        if (isChangeQuery) {
            // 切换标签时，重置页码
            resetPage()
        }
        // The next page is one past the last successful page: 0 gives 1, and after page 2 has
        // loaded it asks for 3.
        val pageNum = (pageNum + 1).coerceAtLeast(1)
        // tag为All时，传空字符串
        val selectedYearTag = tagStates.value?.years?.find {
            it.isSelected
        }?.category?.label?.let {
            if (it.equals("all", true)) "" else it
        }
        val selectedCategoryTag = tagStates.value?.categories?.find {
            it.isSelected
        }?.category?.label?.let {
            if (it.equals("all", true)) "" else it
        }

        // setValue here must run on the main thread, and it triggers the switchMap request
        // immediately.
        requestParams.value = RequestParam(
            isPullRefresh,
            isChangeQuery,
            requestPage = pageNum,
            year = selectedYearTag ?: "",
            category = selectedCategoryTag ?: ""
        )
    }
}
