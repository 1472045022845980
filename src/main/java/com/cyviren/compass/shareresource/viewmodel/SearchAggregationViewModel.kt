/*
 * Holds the state of a combined resource search screen and hands work to use cases. Searching,
 * copying a torrent and sending feedback each build a new use case per call and invoke its action.
 * The search use case writes results into searchLiveData and later serves the load-more and reset
 * calls. A MediatorLiveData rebuilds the visible list whenever the stored search results or the
 * selected tab change, joining the general results with that tab's items and inserting ads. The
 * running flag and the keyword are plain fields, written here and read by the caller.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.livedata.map
import com.cyviren.compass.R
import com.cyviren.compass.dynamic.business.db.shareresource.model.SearchRecord
import com.cyviren.compass.shareresource.SearchTypeFilter
import com.cyviren.compass.shareresource.domain.job.server.response.TorrentCopyResponse
import com.cyviren.compass.shareresource.domain.usecase.FeedBackShareResourceUseCase
import com.cyviren.compass.shareresource.domain.usecase.SearchAggregationUseCase
import com.cyviren.compass.shareresource.domain.usecase.TorrentCopyUseCase
import com.cyviren.compass.shareresource.model.AdapterAggregation
import com.cyviren.compass.shareresource.model.NewSearchResultItem
import com.cyviren.compass.shareresource.model.SearchResultAdUtils
import com.cyviren.compass.shareresource.model.SearchResultStore
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * 联合搜索 View Model
 *
 */
class SearchAggregationViewModel(app: Application) : BaseViewModel(app) {

    /**
     * Set to true by the callback passed to the search use case, and back to false by clearSearch
     * or setSearchRunning; it is not observable, so callers read it through getSearchRunning.
     */
    private var searchRunning = false

    /**
     * Handed to every SearchAggregationUseCase, which writes the search results into it; the same
     * instance is kept across searches.
     */
    val searchLiveData by lazy { MutableLiveData<AdapterAggregation?>() }

    private val searchRecordLiveData by lazy { MutableLiveData<List<SearchRecord>>() }

    private val newSearchLiveData by lazy { MutableLiveData<SearchResultStore>() }

    /**
     * Exposes only the per-type map of each stored result, and emits again whenever
     * newSearchLiveData changes.
     */
    val allTabResult = newSearchLiveData.map { it.resultsByType }

    /**
     * Starts at -1, so until a tab is chosen the merge looks up key -1 in resultsByType and adds
     * items only if that key exists.
     */
    val selectedTabLiveData = MutableLiveData(-1)

    val mergedLiveData = MediatorLiveData<Any?>().apply {
        // Reads the current values of both sources rather than its argument. The argument only
        // sets isNewSearch, which is true for a SearchResultStore and false for the tab Int.
        val mergeSearchResults = { data: Any? ->
            val isNewSearch = data is SearchResultStore
            val mergeData = mutableListOf<NewSearchResultItem>()
            newSearchLiveData.value?.searchResults?.let {
                if (it.isNotEmpty()) {
                    mergeData.addAll(it)
                    var allTitleCount = 0
                    // The counter rises only on an 'all' title section, so the predicate first
                    // matches at the second such title. With titles at positions 0 and 5, position
                    // 5 is removed and position 0 is kept.
                    val sectionHeadIndex = mergeData.indexOfFirst { item ->
                        item.isTitleSectionType && item.section?.title == BaseShellApplication.getInstance()
                            .getString(R.string.share_resource_section_title_all) && ++allTitleCount > 1
                    }
                    // 移除第二个同名标题分组
                    if (sectionHeadIndex != -1) {
                        mergeData.removeAt(sectionHeadIndex)
                    }
                }
            }
            newSearchLiveData.value?.let { seacrhResult ->
                "${seacrhResult.resultsByType}  $selectedTabLiveData".d()
                // Tab items are appended after the general results, so they follow them in the
                // output.
                if (seacrhResult.resultsByType.containsKey(selectedTabLiveData.value)) {
                    val items = seacrhResult.resultsByType[selectedTabLiveData.value]
                    "$items".d()
                    if (!items.isNullOrEmpty()) {
                        mergeData.addAll(items)
                    }
                }

                // 插入广告
                val itemsWithAds = SearchResultAdUtils.insertAdItems(mergeData)

                // This is null when the selected tab has no stored entry, which sends the flow
                // into the first branch below.
                val locationStore = tabResults[selectedTabLiveData.value]
                val newData = locationStore?.dataList

                if (isNewSearch || newData.isNullOrEmpty()) {
                    // If the stored list already holds a tab or 'all' title item, only resource
                    // and ad items are appended. They are appended only when the first of them is
                    // not already present, so repeated merges don't duplicate them.
                    if (newData?.any {
                            it.isTab || (it.isTitleSectionType && it.section?.title == BaseShellApplication.getInstance()
                                .getString(R.string.share_resource_section_title_all))
                        } == true) {
                        val adItems = itemsWithAds.filter {
                            it.isShareResource || it.isAd
                        }
                        // 全部，只添加资源类型item
                        if (adItems.isNotEmpty() && newData?.contains(adItems[0]) != true) {
                            newData?.addAll(adItems)
                        }

                    } else {
                        newData?.addAll(itemsWithAds)
                    }
                    // The newly built list is posted even though newData was extended, so
                    // observers see this computation's result.
                    postValue(itemsWithAds)
                } else {
                    // On a tab switch with a non-empty stored list, that list is reused as it is,
                    // without rebuilding.
                    postValue(newData)
                }
            }
        }
        // Both sources feed one merge, so either a new result or a tab change rebuilds the output.
        addSource(newSearchLiveData) { mergeSearchResults(it) }
        addSource(selectedTabLiveData) { mergeSearchResults(it) }
    }

    val torrentCopyLiveData by lazy { MutableLiveData<TorrentCopyResponse>() }

    private var searchUseCase: SearchAggregationUseCase? = null

    private var torrentCopyUseCase: TorrentCopyUseCase? = null

    private var keyword = ""

    /**
     * Lazy, so the ban setting is read once, on first access; later config changes don't alter the
     * list.
     */
    private val searchTypeList by lazy {
        SearchTypeFilter.getFilteredSearchTypes()
            .filter { SearchTypeFilter.getSearchTypes().contains(it) && !isAdultBanned(it) }
    }

    private val tabResults = mutableMapOf<Int, SearchResultData>()

    private val tabResultLiveData = MutableLiveData<SearchResultData>()

    private val extraLiveData = MutableLiveData<Any>()

    private fun isAdultBanned(type: Int): Boolean {
        // Example: a stored index of 2 bans every type in getAdultTypes, while 0 or 1 bans none.
        return if (ConfigManager3.getInstance().getInt("KEY_BAN_ADULT_SELECT_INDEX") > 1) {
            SearchTypeFilter.getAdultTypes().contains(type)
        } else {
            false
        }
    }


    /**
     * 搜索相关资源
     *
     * @param inputType 搜索的tab类型
     * @param content 搜索关键字
     */
    fun searchShareResources(
        context: Context,
        inputType: String,
        owner: LifecycleOwner,
        content: String,
        finish: () -> Unit
    ) {
        // The use case is rebuilt on every call, so it always uses this call's context, owner and
        // finish.
        searchUseCase = SearchAggregationUseCase(
            context,
            inputType,
            owner,
            content,
            searchLiveData,
            finish,
        ) {
            // Runs when the use case calls it back, marking the search as started.
            searchRunning = true
        }
        keyword = content
        // The keyword is stored before the action runs, so getKeyword reflects this search while
        // it is still in flight.
        searchUseCase?.action?.invoke()
    }


    fun copyTorrent(
        context: Context,
        fsId: String,
        toPath: String,
        serverFileName: String,
        finish: (Boolean) -> Unit
    ) {
        // Rebuilt on every call, so this call's context and finish callback are used.
        torrentCopyUseCase = TorrentCopyUseCase(
            context,
            fsId,
            toPath,
            serverFileName,
            torrentCopyLiveData,
            finish
        )
        torrentCopyUseCase?.action?.invoke()
    }

    fun submitFeedback(
        context: Context,
        content: String,
        origin: String,
        owner: LifecycleOwner
    ): LiveData<Boolean>? {
        val useCase = FeedBackShareResourceUseCase(
            context,
            content,
            origin,
            owner
        )
        // The cast allows null; a non-null result that isn't LiveData throws ClassCastException.
        return useCase.action.invoke() as LiveData<Boolean>?
    }

    fun getSearchRunning() = searchRunning

    fun getKeyword() = keyword

    fun setSearchRunning(running: Boolean) {
        searchRunning = running
    }

    /**
     * 加载更多D站数据
     */
    fun loadMoreDSite() {
        // Does nothing before the first search, because searchUseCase is still null.
        searchUseCase?.loadMoreDSiteElements()
    }

    /**
     * 加载更多种子数据
     */
    fun loadMoreSeed() {
        // Follows the same no-op rule as loadMoreDSite.
        searchUseCase?.loadMoreSeedElements()
    }

    /**
     * 加载更多网盘资源
     */
    fun loadMoreShareResource() {
        searchUseCase?.loadMoreShareResourceElements()
    }

    /**
     * 清空搜索
     */
    fun clearSearch() {
        // The use case is reset but kept, so later load-more calls still reach it.
        keyword = ""
        searchUseCase?.resetSearch()
        searchRunning = false
    }
}
