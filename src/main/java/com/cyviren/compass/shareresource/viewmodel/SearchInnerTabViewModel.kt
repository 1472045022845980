/*
 * Runs one result tab of a search screen, fetching pages of results for the parent
 * SearchViewModel's search text and reporting the state back to it. bind must run first: it stores
 * the parent and the tab type, then subscribes to the parent's pre-search text, reload signal and
 * load-more signal. reload and loadMore set currentPage and bump reloadTrigger. resultLiveData
 * then picks a source for that page: the cached lastResult, the pre-search stream, the YouTube use
 * case for type 2, or the general resource use case. Its permanent observer updates this tab's
 * pageState and the parent's tab counts, empty flags and page state.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.core.os.livedata.observeForeverSafely
import com.torsavio.united.core.os.livedata.succeed
import com.torsavio.united.international.webplayer.parser.work.SearchWork
import com.cyviren.compass.extension.switchMap
import com.cyviren.compass.shareresource.domain.usecase.SearchResourcesUseCase
import com.cyviren.compass.shareresource.domain.usecase.SearchYoutubeUseCase
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.shareresource.ui.livedata.LiveDataDelegate
import com.cyviren.compass.shareresource.ui.search.state.SearchInnerPageState
import com.cyviren.compass.shareresource.ui.search.state.SearchPageState
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * 搜索页内部Tab的ViewModel
 */
class SearchInnerTabViewModel(context: Application) : BaseViewModel(context) {
    /**
     * 内部页面状态
     */
    val pageState: LiveDataDelegate<SearchInnerPageState> = LiveDataDelegate(SearchInnerPageState.Searching)

    /**
     * 页面文本搜索结果的数据源
     */
    private var searchResultSource: LiveData<SearchResultData?>? = null

    /**
     * 最后一次结果
     */
    private var lastResult: SearchResultData? = null

    /**
     * Null until bind; every use goes through a null-checked call, so before bind the parent
     * updates do nothing.
     */
    private var pageViewModel: SearchViewModel? = null

    /**
     * 搜索结果数据
     */
    inner class SearchResultData(
        val page: Int,
        pageSize: Int,
        val data: List<ShareResourceDataItem>,
        val isFirstPage: Boolean = page <= 1,
        val hasMore: Boolean = data.size >= pageSize,
        val triggerSearchText: String
    )

    /**
     * 该tab的类型
     */
    private var sourceType: Int = 1

    /**
     * 当前页码
     */
    var currentPage: Int = 1
        private set
    /**
     * Replaced only on a page-1 YouTube search; later pages pass the same instance to
     * SearchYoutubeUseCase.
     */
    private var searchWork: SearchWork = SearchWork("")

    /**
     * Holds a counter rather than a page, so each reload or loadMore posts a new value and makes
     * the switchMap below run again.
     */
    private val reloadTrigger = MutableLiveData<Int>()

    val resultLiveData: LiveData<SearchResultData?> = reloadTrigger.switchMap {
        // Paired with decrementTabCount in the observer below, which runs only when a non-null
        // result arrives.
        pageViewModel?.incrementTabCount(sourceType)
        val page = currentPage
        val triggerText = pageViewModel?.searchText ?: ""
        val normalizeText = resolveSearchText(triggerText)
        when {
            // 如果请求的结果是第一页且触发查询的搜索词==上次查询结果的搜索词，复用旧的结果
            page == 1 && triggerText.isNotBlank() && lastResult?.triggerSearchText == triggerText -> {
                // A new LiveData holding the cached result, so no request is made.
                return@switchMap MutableLiveData(lastResult)
            }
            // 如果请求的结果是第一页且触发查询的搜索词==预搜索结果的搜索词，复用预搜索的结果
            page == 1
                && triggerText.isNotBlank()
                && pageViewModel?.preSearchLive?.value == triggerText
                && searchResultSource != null -> {
                return@switchMap MediatorLiveData<SearchResultData?>().also { mediator ->
                    var isReceived = false
                    mediator.addSource(searchResultSource!!) {
                        if (isReceived) {
                            return@addSource
                        }
                        // Drops values for other texts. Example: the stream still holds results
                        // for "a" while the trigger text is "ab".
                        if (it?.triggerSearchText != triggerText) {
                            return@addSource
                        }
                        mediator.postValue(it)
                        isReceived = true
                    }
                }
            }
            // 如果是YouTube搜索且有搜索文字，使用YouTube搜索
            sourceType == 2 && normalizeText.isNotBlank() -> {
                if (page == 1) {
                    searchWork = SearchWork(normalizeText)
                }
                // Page size 12. hasMore is set explicitly, which overrides the default computed
                // from data size.
                SearchYoutubeUseCase(searchWork, page, 12).action().succeed { newItems ->
                    SearchResultData(
                        page = page,
                        pageSize = 12,
                        data = if (isSpecialSearchType()) newItems else insertAds(newItems),
                        hasMore = false,
                        triggerSearchText = triggerText
                    )
                }
            }
            // 其他情况，使用常规搜索
            else -> {
                // The data size here can include ad entries added by insertAds; the explicit
                // hasMore does not depend on it.
                SearchResourcesUseCase(
                    searchText = normalizeText,
                    tabType = sourceType,
                    page = page,
                    pageSize = 12
                ).action().succeed { data ->
                    SearchResultData(
                        page = page,
                        pageSize = 12,
                        data = if (isSpecialSearchType()) data.data else insertAds(data.data),
                        hasMore = !data.hasMore,
                        triggerSearchText = triggerText
                    )
                }
            }
        }
    }.also {
        // 搜索结果返回后，更新页面状态
        it.observeForeverSafely {
            // A null value is skipped, so the tab count raised when the search started is not
            // lowered.
            if (it == null) {
                return@observeForeverSafely
            }
            pageViewModel?.decrementTabCount(sourceType)
            pageState.value = SearchInnerPageState.SearchResult
            // The parent only moves from Searching to SearchResult, and only for a non-blank
            // trigger text.
            if (!it.triggerSearchText.isBlank() && pageViewModel?.pageState?.value == SearchPageState.Searching) {
                pageViewModel?.pageState?.postValue(SearchPageState.SearchResult)
            }
            pageViewModel?.setTabEmpty(sourceType, it.isFirstPage && it.data.isEmpty())
            // 如果是第一页且数据为空，表示当前tab没数据要重置当前页面
            if (currentPage == 1 && it.data.isEmpty()) {
                // With the page at 0, the next loadMore raises it to 1, so that request asks for
                // the first page again.
                currentPage = 0
            }
        }
    }

    /**
     * 收到刷新信号
     */
    private val reloadObserver = Observer<Int> { reloadType ->
        if (reloadType == sourceType) {
            // 类型为101的tab刷新前先重置计数
            if (reloadType == 101) pageViewModel?.resetTabCount(
                101
            )
            reload()
        }
    }

    /**
     * 收到加载更多信号
     */
    private val loadMoreObserver = Observer<Int> { targetType ->
        if (targetType == sourceType) {
            loadMore()
        }
    }

    /**
     * 缓存第一页的数据，用于重置的时候复用
     */
    private val resultObserver = Observer<SearchResultData?> { result ->
        if (result == null) {
            return@Observer
        }
        // searchResultSource always fetches page 1, so only first-page results are cached here;
        // results from resultLiveData are not.
        lastResult = result
    }

    /**
     * 解析搜索文字，不同语言的默认搜索词不同，但展示逻辑要一样
     */
    private fun resolveSearchText(text: String): String {
        val appContext = BaseShellApplication.getInstance()
        // 将本地化的默认搜索词解析为统一的搜索词
        val justBrowseWords = appContext.resources.getStringArray(R.array.just_browse_for_multi_lang)
        // Any of the localized default phrases maps to the single take_a_look_for_param string;
        // other text passes through unchanged.
        return if (text in justBrowseWords) {
            appContext.getString(R.string.take_a_look_for_param)
        } else {
            text
        }
    }

    /**
     * 监听页面预搜索文本
     */
    private fun observePageText(owner: LifecycleOwner, pageViewModel: SearchViewModel) {
        pageViewModel.preSearchLive
            .switchMap(true) {
                searchForText(it)
            }.also {
                // Kept so the pre-search branch in resultLiveData can attach to it; until bind it
                // stays null and that branch never matches.
                searchResultSource = it
                it?.observe(owner, resultObserver)
            }
    }

    /**
     * 判断当前栏目是否为不插入广告的栏目
     */
    fun isSpecialSearchType() = sourceType == 5 ||
            sourceType == 101

    /**
     * 根据页面类型搜索文本对应的第一页内容
     * @param text 要搜索的文本
     */
    private fun searchForText(text: String?): LiveData<SearchResultData?> {
        // The raw text is stored as triggerSearchText while the request uses the normalized text,
        // so the raw-text comparisons in resultLiveData still match.
        val text = text ?: ""
        val normalizeText = resolveSearchText(text)
        return if (sourceType == 2 && normalizeText.isNotBlank()) {
            SearchYoutubeUseCase(SearchWork(normalizeText), 1, 12).action().succeed { newItems ->
                SearchResultData(
                    page = 1,
                    pageSize = 12,
                    data = if (isSpecialSearchType()) newItems else insertAds(newItems),
                    hasMore = false,
                    triggerSearchText = text
                )
            }
        } else {
            SearchResourcesUseCase(
                searchText = normalizeText,
                tabType = sourceType,
                page = 1,
                pageSize = 12
            ).action().succeed { result ->
                SearchResultData(
                    page = 1,
                    pageSize = 12,
                    data = if (isSpecialSearchType()) result.data else insertAds(result.data),
                    hasMore = !result.hasMore,
                    triggerSearchText = text
                )
            }
        }
    }

    /**
     * 插入广告条目
     */
    private fun insertAds(items: List<ShareResourceDataItem>): List<ShareResourceDataItem> {
        // An empty list gets no ads, so a tab with no results stays empty.
        if (items.isEmpty()) {
            return items
        }
        if (!DeviceUtil.isAdConfigEnabled("search_result_ad_config")) {
            return items
        }
        // Ads go in only if the config switch is on and a config object is returned; otherwise the
        // list is returned unchanged.
        val config = DeviceUtil.getAdConfig("search_result_ad_config") ?: return items
        val result = items.toMutableList()
        var index = config.start
        // The loop is bounded by the current size, so added ads extend it. Example: 10 items,
        // start 2, interval 3: ads go in at 2, 6 and 10, with index ending at 14; 13 entries
        // result, with 3 original items between the ads.
        while (result.size > index) {
            result.add(index, ShareResourceUtils.createEmptyItem())
            index += 1 + config.interval
        }
        return result
    }

    /**
     * 刷新
     */
    fun reload() {
        currentPage = 1
        // Resets to the first page before bumping the counter, so the switchMap reads page 1.
        reloadTrigger.postValue((reloadTrigger.value ?: 0) + 1)
    }

    /**
     * 加载下一页数据
     */
    fun loadMore() {
        // When the latest result's hasMore is true, the parent is only told the tab is fully
        // loaded; otherwise the page advances and a new fetch is triggered.
        if (resultLiveData.value?.hasMore == true) {
            pageViewModel?.refreshAllLoaded(sourceType)
        } else {
            currentPage++
            reloadTrigger.postValue((reloadTrigger.value ?: 0) + 1)
        }
    }

    /**
     * Clears the parent's search text and this tab's count; tabs other than type 101 then reload
     * page 1 with an empty text.
     */
    fun resetSearch() {
        currentPage = 1
        pageViewModel?.searchText = ""
        pageViewModel?.resetTabCount(sourceType)
        if (sourceType != 101) {
            reload()
        }
    }

    /**
     * Sets pageViewModel and sourceType before the observers are registered, because each observer
     * checks the signal against sourceType and calls into the parent.
     */
    fun bind(
        viewLifecycleOwner: LifecycleOwner,
        pageVm: SearchViewModel,
        sourceType: Int
    ) {
        this.pageViewModel = pageVm
        this.sourceType = sourceType
        observePageText(viewLifecycleOwner, pageVm)
        // 监听刷新和加载更多信号
        pageVm.tabTrigger.observe(viewLifecycleOwner, reloadObserver)
        pageVm.currentTab.observe(viewLifecycleOwner, loadMoreObserver)
    }
}
