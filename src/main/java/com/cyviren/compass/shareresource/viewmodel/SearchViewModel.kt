/*
 * Holds the state of a search page: the query text, the page state, the list of result tab types
 * and the selected tab, and whether every load started for that tab has finished. A search posts a
 * new number to searchTrigger. The switchMap on that trigger runs the cloud file search, counts it
 * as pending until its first result, and then moves the page from Searching to SearchResult. The
 * tab list is rebuilt from pageState and the just-browse flag, and each new list resets
 * selectedTab to its first type. allLoaded posts true whenever the pending searches plus the
 * selected tab's load count drop to zero.
 */
package com.cyviren.compass.shareresource.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.core.os.livedata.SingleObserver
import com.torsavio.united.core.os.livedata.distinctUntilChangedMap
import com.torsavio.united.core.os.livedata.observeForeverSafely
import com.torsavio.united.core.os.livedata.removeObserverSafely
import com.cyviren.compass.asLiveData
import com.cyviren.compass.dynamic.business.db.shareresource.model.SearchRecord
import com.cyviren.compass.extension.mapLiveData
import com.cyviren.compass.extension.switchMap
import com.cyviren.compass.shareresource.SearchTypeFilter
import com.cyviren.compass.shareresource.domain.SearchCloudFilesUseCase
import com.cyviren.compass.shareresource.domain.usecase.ClearSearchRecordUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetHotSearchWordsUseCase
import com.cyviren.compass.shareresource.domain.usecase.GetSearchRecordUseCase
import com.cyviren.compass.shareresource.domain.usecase.InsertSearchRecordUserCase
import com.cyviren.compass.shareresource.model.HotSearchWordResponse
import com.cyviren.compass.shareresource.ui.livedata.LiveDataDelegate
import com.cyviren.compass.shareresource.ui.search.state.SearchPageState
import com.cyviren.compass.statistics.clickEventTrace
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max

class SearchViewModel : BaseViewModel(BaseShellApplication.getContext()) {

    /**
     * Cloud searches started and not yet answered. It is added to the selected tab's count in
     * updateAllLoadedState, so that check stays silent while a search is out.
     */
    private var pendingSearchCount = 0
    private var preSearchJob: Job? = null

    fun setPendingSearchCount(aa: Int) {
        // The clamp only guards the comparison. From 0, a request for -1 gives max(0, -1) = 0,
        // which equals the count, so nothing changes. Any other new value is stored as given and
        // allLoaded is rechecked.
        if (max(0, aa) == pendingSearchCount) return
        pendingSearchCount = aa
        updateAllLoadedState()
    }

    /**
     * The default tab is read at call time. This only ever posts true: pending 1 plus tab count 0
     * gives 1 and no post, and once the search answers, 0 + 0 posts true. With no tab it does
     * nothing.
     */
    private fun updateAllLoadedState(tab: Int? = selectedTab.value) {
        val loadingThread = pendingSearchCount
        val value = tab ?: return
        if (loadingThread + (tabCounts[value] ?: 0) <= 0) {
            allLoaded.postValue(true)
        }
    }

    companion object {
        /**
         * Here `this` is the companion object, so the name is that of the companion class, not of
         * SearchViewModel.
         */
        val commonTag: String = this::class.java.name + "_common_tag"
        fun getTag(): String = commonTag
    }

    /**
     * Created on first use, which the init block forces. It must not be forced before pageState
     * and pageStateObserver, declared below it, are initialized. Creating it registers the
     * observer that turns the flag off again.
     */
    val specialKeywordMode: Lazy<MutableLiveData<Boolean>> = lazy {
        MutableLiveData(false).apply {
            pageState.observeForeverSafely(pageStateObserver.value)
        }
    }

    val pageState = MutableLiveData<SearchPageState>(SearchPageState.Recommendation)
    private val pageStateObserver = lazy {
        // Ends just-browse mode whenever the page goes back to Recommendation. It is registered
        // forever and removed in onCleared.
        Observer<SearchPageState> {
            if (it == SearchPageState.Recommendation) {
                specialKeywordMode.value.postValue(false)
            }
        }
    }

    /**
     * Only non-blank texts are stored here, so clearSearch leaves the previous query in place.
     */
    var lastValidSearchText = ""

    /** Whether the web search tab's first-entry guidance was shown. */
    private var firstEntryGuidanceShown = false

    fun setFirstEntryGuidanceShown(shown: Boolean) {
        firstEntryGuidanceShown = shown
    }

    fun isFirstEntryGuidanceShown() = firstEntryGuidanceShown

    /**
     * The JvmName renames keep the accessors from clashing with the explicit getSearchText and
     * setSearchText functions, as for the other properties below that have get...() functions.
     * Assigning searchText directly skips the lastValidSearchText update.
     */
    @get:JvmName("getSearchTextValue") @set:JvmName("setSearchTextValue") var searchText: String = ""

    fun setSearchText(value: String) {
        searchText = value
        // 记录最后有效的非空搜索文本
        if (value.isNotBlank()) {
            lastValidSearchText = value
        }
    }

    private val searchStarted = MutableLiveData<Boolean>()

    /**
     * Each post of a higher number starts one new cloud search run; the number itself is never
     * read.
     */
    private val searchTrigger = MutableLiveData<Int>()
    private val searchWatch = SingleObserver<List<CloudFile>>()
    /**
     * True from the start of a run until that run's first result.
     */
    private var searchPending = false
    /**
     * Example with two triggers before any result: the first run takes the count from 0 to 1, the
     * second sees searchPending and leaves it at 1, and one result brings it back to 0.
     */
    private val searchResults: MediatorLiveData<List<CloudFile>> = searchTrigger.switchMap { _ ->
        searchWatch.clear()
        // A run replaced before its first result hands its pending count to this run.
        if (!searchPending) setPendingSearchCount(pendingSearchCount + 1)
        // A search text equal to the R.string.text resource is replaced by the R.string.mine_share
        // resource; any other text is passed as is.
        val word = if (BaseShellApplication.getContext().getString(R.string.text) == searchText) {
            BaseShellApplication.getContext().getString(R.string.mine_share)
        } else {
            searchText
        }
        SearchCloudFilesUseCase(word, -1).action.invoke().apply {
            searchPending = true
            // The page moves to SearchResult only if it is still Searching, so a result arriving
            // after a return to Recommendation leaves the page alone.
            searchWatch.observe(this) {
                searchPending = false
                setPendingSearchCount(pendingSearchCount - 1)
                if (pageState.value == SearchPageState.Searching) {
                    pageState.postValue(SearchPageState.SearchResult)
                }
            }
        }
    }

    private val isLoading = MutableLiveData(false)
    private val isLoadingLive: LiveData<Boolean> = isLoading

    private val tabTypes = MediatorLiveData<List<Int>>()

    init {
        // Last values seen from each source, so a repeated pageState or flag value does not
        // rebuild the tab list.
        var lastPageState: SearchPageState? = null
        var lastAbnormal: Boolean? = null

        fun updateData() {
            val flag = specialKeywordMode.value?.value == true
            // Just-browse mode shows the single type 101. The recommendation page shows every
            // filtered type except 6, and other states show every filtered type.
            val unqualifiedTypes = when {
                flag -> listOf(101)
                pageState.value is SearchPageState.Recommendation -> SearchTypeFilter.getFilteredSearchTypes().filter { it != 6 }
                else -> SearchTypeFilter.getFilteredSearchTypes()
            }
            // Posts only on a real change against the current value. [1, 2, 6] to [1, 2] differs
            // in size and posts once. [1, 2] to [1, 3] differs at index 1, so the second check
            // posts.
            if (tabTypes.value?.size != unqualifiedTypes.size) {
                tabTypes.postValue(unqualifiedTypes)
            }
            //是否有差异
            if (!unqualifiedTypes.indices.all { index ->
                    unqualifiedTypes[index] == tabTypes.value?.getOrNull(
                        index
                    )
                }) {
                tabTypes.postValue(unqualifiedTypes)
            }
        }
        // 观察 pageState 变化
        tabTypes.addSource(pageState) { ps ->
            if (ps != lastPageState) {
                lastPageState = ps
                updateData()
            }
        }
        // 观察 specialKeywordMode 变化
        tabTypes.addSource(specialKeywordMode.value) { flag ->
            if (flag != lastAbnormal) {
                lastAbnormal = flag
                updateData()
            }
        }

    }

    val tabTypesLive: LiveData<List<Int>> = tabTypes
    /**
     * Each new tab list selects its first type, or Int.MIN_VALUE for an empty list.
     */
    @get:JvmName("getSelectedTabValue") val selectedTab: MediatorLiveData<Int> = tabTypes.switchMap {
        val firstIndex = it?.firstOrNull() ?: Int.MIN_VALUE
        MutableLiveData(firstIndex).apply {
            // observeForever delivers the value at once, so the new tab is checked for allLoaded
            // as soon as it is selected.
            observeForever {
                updateAllLoadedState(it)
            }
        }
    }

    private val preSearchText = MutableLiveData<String>()
    val preSearchLive: LiveData<String> = preSearchText

    /**
     * Each use case is built on first use and then reused, with later calls only replacing its
     * input list. The record limit given to GetSearchRecordUseCase is kept from the first call.
     */
    private var searchRecordUseCase: GetSearchRecordUseCase? = null
    private var clearRecordUseCase: ClearSearchRecordUseCase? = null
    private var insertRecordUseCase: InsertSearchRecordUserCase? = null

    private val searchRecords = lazy {
        MutableLiveData<List<SearchRecord>>()
    }

    private val hotSearchWordsUseCase = lazy {
        GetHotSearchWordsUseCase()
    }

    @get:JvmName("getTabTriggerValue") val tabTrigger = MutableLiveData<Int>()
    @get:JvmName("getCurrentTabValue") val currentTab = MutableLiveData<Int>()

    /**
     * Every post in this class is true, and observers receive each repeat as the end of a load.
     */
    private val allLoaded = MutableLiveData<Boolean>()

    private val maskChanged = MutableLiveData<Boolean>()

    /**
     * Counter per tab key. A missing key counts as 0, and decrementTabCount never takes a count
     * below 0.
     */
    private val tabCounts = ConcurrentHashMap<Int, Int>()
    private val tabEmptyState = LiveDataDelegate(HashMap<Int, Boolean>())
    /**
     * True only when the map holds as many entries as there are tab types and all of them are
     * true; three tabs with {1: true, 2: true} gives false. Only the entry count is compared, and
     * the value is recomputed on map changes, not on tab list changes.
     */
    @get:JvmName("getAllTabEmptyValue") val allTabEmpty: LiveData<Boolean> = tabEmptyState.getLiveData().distinctUntilChangedMap { t ->
        tabTypes.value?.let { tabTypes ->
            if (t.size != tabTypes.size) return@let false
            t.filter { it.value == true }.size == t.size
        } ?: false
    }

    /**
     * A tab with no entry counts as not empty, and nothing is posted while no tab is selected.
     */
    val showSuggestion = MediatorLiveData<Boolean>().apply {
        fun update() {
            val tabEmptyMap = tabEmptyState.value
            selectedTab.value?.let {
                val isCurrentTabEmpty = tabEmptyMap[it] ?: false
                val suggestion =
                    pageState.value != SearchPageState.Recommendation
                            && isCurrentTabEmpty &&
                            specialKeywordMode.value?.value != true
                postValue(suggestion)
            }
        }

        addSource(tabEmptyState.getLiveData()) { update() }
        addSource(selectedTab) { update() }
        addSource(pageState) { update() }
        addSource(specialKeywordMode.value) { update() }
    }

    private val maskState = MutableLiveData<Boolean>()
    /**
     * A tab change hides the mask without clearing the request, so going back to type 6 shows it
     * again.
     */
    private val maskStateLive = MediatorLiveData<Boolean>().apply {
        fun updateMaskValue() {
            value = maskState.value == true && selectedTab.value == 6
        }

        addSource(maskState) { updateMaskValue() }

        addSource(selectedTab) { updateMaskValue() }

    }

    val maskStateLd: LiveData<Boolean> = maskStateLive
    fun updateMaskState(e: Boolean) {
        // setValue must run on the main thread, so the change is sent there from any caller.
        viewModelScope.launch(Dispatchers.Main) {
            maskState.value = e
        }
    }

    fun getCurrentTab() = currentTab

    fun setPreSearchText(text: String) {
        preSearchText.postValue(text)
    }

    fun getTabTrigger() = tabTrigger

    fun getAllLoaded() = allLoaded

    val searchStartedLive: LiveData<Boolean>
        get() {
            searchStarted.asLiveData()
            return searchStarted
        }

    val pageStateLive = pageState

    val showSuggestionLive: LiveData<Boolean> = showSuggestion

    val lastValidSearchTextLive: String
        get() = lastValidSearchText

    val searchRecordsLive: MutableLiveData<List<SearchRecord>>
        get() = searchRecords.value

    /**
     * The record list comes back from the use case's action and is posted, so searchRecordsLive
     * changes after this returns, not during it.
     */
    fun loadSearchRecords(num: Int = 100) {

        if (searchRecordUseCase == null) {
            searchRecordUseCase = GetSearchRecordUseCase(num)
        }

        searchRecordUseCase?.action?.invoke()?.also {
            searchRecordsLive.postValue(it)
        }
    }

    fun getSearchText() = searchText

    private fun incrementSearchTrigger() {
        searchTrigger.postValue((searchTrigger.value ?: 0) + 1)
    }

    fun saveSearchRecord(
        content: String,
        abnormal: Boolean
    ) {
        val record = SearchRecord(
            content = content,
            show_icon = if (abnormal) 1 else 0,
            record_time = System.currentTimeMillis(),
        )

        if (insertRecordUseCase == null) {
            insertRecordUseCase = InsertSearchRecordUserCase(mutableListOf(record))
        } else {
            insertRecordUseCase?.records = mutableListOf(record)
        }

        // Nothing is stored until records have been loaded into searchRecordsLive at least once.
        val searchRecords = searchRecordsLive.value ?: return

        // Only a list of exactly 100 drops its last entry first, keeping history at 100.
        // removeSearchRecords also reloads on success.
        if (searchRecords.size == 100) {
            removeSearchRecords(
                mutableListOf(searchRecords.last())
            )
        }

        insertRecordUseCase?.action?.invoke()

        loadSearchRecords()
    }

    fun isJustBrowse(text: String): Boolean {

        // A match in DeviceUtil's check, or an exact case-sensitive match in the
        // just_browse_for_multi_lang array, counts as just-browse.
        if (DeviceUtil.isJustBrowseKeyword(text)) {
            return true
        }

        val multiLanValues =
            BaseShellApplication.getContext().resources.getStringArray(R.array.just_browse_for_multi_lang)

        return multiLanValues.contains(text)
    }

    fun getSpecialKeywordMode() = specialKeywordMode.value

    fun getAllTabEmpty() = allTabEmpty

    fun getSearchResults() = searchResults

    fun getSelectedTab() = selectedTab

    fun getIsLoading() = isLoadingLive

    fun postCurrentTab() {
        // loadMore calls this; nothing is posted while no tab is selected.
        selectedTab.value?.also {
            currentTab.postValue(it)
        }
    }

    fun getHotSearchWords(): LiveData<HotSearchWordResponse> {
        // Each call runs the action again, whereas hotSearchWords keeps the first result.
        return hotSearchWordsUseCase.value.action.invoke()
    }

    fun refreshAllLoaded(count: Int) {
        // Rechecks allLoaded for the selected tab only.
        updateAllLoadedState()
    }

    fun triggerSearchStarted() {
        searchStarted.postValue(true)
    }

    fun scheduleDebouncedPreSearch(preSearchText: String) {
        // 延迟防抖 500ms
        preSearchJob = viewModelScope.launch {
            delay(500)
            setPreSearchText(preSearchText)
        }
    }

    fun getMaskChanged() = maskChanged

    fun decrementTabCount(value: Int) {
        val oldValue = tabCounts[value] ?: 0
        val newValue = max(0, oldValue - 1)
        // Decrementing a key at 0, or a missing key, changes nothing and posts neither allLoaded
        // nor maskChanged. The allLoaded check uses the selected tab, whichever key changed.
        if (newValue == oldValue) return

        tabCounts[value] = newValue
        updateAllLoadedState()
        maskChanged.postValue(true)
    }

    fun postTabTrigger() {
        // The return inside the argument leaves without posting when no tab is selected.
        tabTrigger.postValue(selectedTab.value ?: return)
    }

    fun resetSearch() {
        pageState.postValue(SearchPageState.Recommendation)
        // The flag is set with setValue while pageState is posted, so this must run on the main
        // thread.
        specialKeywordMode.value.value = false
        // This also zeroes the pending count. A run still out keeps searchPending true, and its
        // result cannot take the count below 0, because setPendingSearchCount ignores -1 at 0.
        clearTabCounts()
        clearTabEmptyState()
    }

    fun clearSearch() {
        setSearchText("")
        // Runs the cloud search even for the now blank text, unlike refreshCloudFiles.
        incrementSearchTrigger()
        pageState.postValue(SearchPageState.Recommendation)
    }

    fun search(searchText: String) {
        // Together the two checks set the flag to isJustBrowse(searchText). A false flag with a
        // just-browse text becomes true, and a true flag with any other text becomes false.
        if (specialKeywordMode.value?.value != true) {
            if (isJustBrowse(searchText)) {
                specialKeywordMode.value.value = true
            }
        }
        if (specialKeywordMode.value?.value != false) {
            if (isJustBrowse(searchText).not()) {
                specialKeywordMode.value.value = false
            }
        }
        setSearchText(searchText)
        // Every query is stored with abnormal false, so its record has show_icon 0.
        saveSearchRecord(searchText, false)
        pageState.postValue(SearchPageState.Searching)
        incrementSearchTrigger()
        clickEventTrace(
            "query_content",
            "search",
            "",
            ""
        ) {
            to("query", searchText)
        }
    }

    fun incrementTabCount(itemTabKey: Int) {
        val oldValue = tabCounts[itemTabKey] ?: 0
        // allLoaded fires for this tab only after each increment is matched by decrementTabCount,
        // or cleared by resetTabCount or clearTabCounts.
        tabCounts[itemTabKey] = oldValue + 1
        updateAllLoadedState()
    }

    fun resetTabCount(count: Int) {
        // count is the tab key whose counter is set to 0.
        tabCounts[count] = 0
        updateAllLoadedState()
    }

    override fun onCleared() {
        super.onCleared()
        pageState.removeObserverSafely(pageStateObserver.value)
    }

    fun setLoading(e: Boolean) {
        isLoading.postValue(e)
    }

    fun clearTabCounts() {
        // Both steps may recheck allLoaded. With a tab selected, the second always posts true,
        // since the sum is then 0.
        setPendingSearchCount(0)
        tabCounts.clear()
        updateAllLoadedState()
    }

    fun clearTabEmptyState() {
        // A fresh map, so showSuggestion sees no tab as empty.
        tabEmptyState.value = hashMapOf()
    }

    fun setTabEmpty(index: Int, status: Boolean) {
        val map = tabEmptyState.value
        // Any int key is accepted, and allTabEmpty counts entries, so keys outside the tab list
        // still count toward its size check.
        map[index] = status
        tabEmptyState.value = map
    }


    fun removeSearchRecords(records: List<SearchRecord>): Boolean {

        if (clearRecordUseCase == null) {
            clearRecordUseCase =
                ClearSearchRecordUseCase(removeContents = records.map { it.content }
                    .toMutableList())
        } else {
            clearRecordUseCase?.removeContents = (
                records.map { it.content }
                    .toMutableList()
            )
        }

        val result = clearRecordUseCase?.action?.invoke()

        // A null result counts as false, and the list is reloaded only on true.
        if (result == true) {
            loadSearchRecords()
        }

        return result ?: false
    }

    fun cancelPreSearch() {
        preSearchJob?.cancel()
    }

    // ---- The recommend page's view of this model ----

    /** The selected tab's search type (the tab types are search types). */
    val searchType: LiveData<Int>
        get() = selectedTab

    /** Whether the web results' mask is shown (see maskStateLd). */
    val maskShowing: LiveData<Boolean>
        get() = maskStateLd

    /** The cloud files that match the search text. */
    val cloudFileResult: LiveData<List<CloudFile>>
        get() = searchResults

    /** True while just-browse mode runs, which lists no cloud files. */
    val hideCloudFiles: LiveData<Boolean>
        get() = specialKeywordMode.value

    /** Posts true when a refresh has loaded all it started (see updateAllLoadedState). */
    val refreshFinish: LiveData<Boolean>
        get() = allLoaded

    /** Posts true when a load-more has loaded all it started, or the tab has no more pages. */
    val loadMoreFinish: LiveData<Boolean>
        get() = allLoaded

    /** The hot search words, fetched once for this model. */
    @get:JvmName("getHotSearchWordsValue") val hotSearchWords: LiveData<HotSearchWordResponse> by lazy { getHotSearchWords() }

    /**
     * Called on every creation of the page's view: the model is shared under a key and can outlive
     * an earlier view, so the page starts again from Recommendation with no tab counts or empty
     * tabs left over. Must run on the main thread.
     */
    fun initData() {
        // setValue, unlike resetSearch's postValue, so the page is back on Recommendation when
        // this returns.
        pageState.value = SearchPageState.Recommendation
        specialKeywordMode.value.value = false
        clearTabCounts()
        clearTabEmptyState()
    }

    /** Runs the cloud file search again for the current text (nothing for a blank text). */
    fun refreshCloudFiles() {
        if (searchText.isBlank()) return
        incrementSearchTrigger()
    }

    /**
     * Pull to refresh: the cloud files and the selected tab's first page load again. With no tab
     * selected nothing loads, and the refresh ends at once.
     */
    fun refresh() {
        refreshCloudFiles()
        if (selectedTab.value == null) {
            allLoaded.postValue(true)
            return
        }
        // Observers of tabTrigger reload the selected tab, and allLoaded then follows the tab
        // counts and the pending search count.
        postTabTrigger()
    }

    /** Loads the selected tab's next page; with no tab selected the load ends at once. */
    fun loadMore() {
        if (selectedTab.value == null) {
            // loadMore and refresh post to the same allLoaded, so refreshFinish and loadMoreFinish
            // are one LiveData and see each other's posts.
            allLoaded.postValue(true)
            return
        }
        postCurrentTab()
    }

    /**
     * Same as saveSearchRecord, including its skip while no records are loaded.
     */
    fun insertSearchRecord(content: String, abnormal: Boolean) = saveSearchRecord(content, abnormal)


}
