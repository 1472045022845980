/*
 * Holds one recommendation list per search type, each paired with a LiveData, and fills them all
 * from a single aggregated search response. loadRecommendList either reposts the cached list or
 * runs the use case, then spreads the response across every type and inserts ad placeholders via
 * insertAdSlots. syncLikeState copies like counts into the cached items that share an fsId.
 */
package com.cyviren.compass.shareresource

import android.content.Context
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.cyviren.compass.shareresource.domain.usecase.NewSearchAggregationUseCase
import com.cyviren.compass.shareresource.model.SearchResultStore
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.util.DeviceUtil

object SearchRecommendCache {
    private val itemUpdateListeners = mutableListOf<(ShareResourceDataItem) -> Unit>()

    /**
     * Only the first item with a matching fsId in each type's list is updated, and nothing is
     * posted, so observers see the change only through the shared item objects.
     */
    fun syncLikeState(item: ShareResourceDataItem) {
        itemUpdateListeners.forEach { it(item) }
        recommendListDataMap.forEach { (_, pair) ->
            val target = pair.first.find { it.shareInfo.fsId == item.shareInfo.fsId }
            target?.let {
                it.resourceInfo.likeNum = item.resourceInfo.likeNum
                it.resourceInfo.likeState = item.resourceInfo.likeState
            }
        }
    }

    private val refreshTrigger = MutableLiveData<Int>()
    private var refreshCount = 0

    /**
     * These are the configured types that are known and not banned, in config order; they are read
     * once, so later config changes are ignored.
     */
    private val searchResTypeList: List<Int> by lazy {
        SearchTypeFilter.getFilteredSearchTypes()
            .filter { type -> SearchTypeFilter.getSearchTypes().contains(type) }
    }

    /**
     * The keys are fixed on first access, though loadRecommendList adds an entry for any unknown
     * type it is asked for.
     */
    val recommendListDataMap: MutableMap<Int, Pair<ArrayList<ShareResourceDataItem>, MutableLiveData<List<ShareResourceDataItem>?>>> by lazy {
        val map = mutableMapOf<Int, Pair<ArrayList<ShareResourceDataItem>, MutableLiveData<List<ShareResourceDataItem>?>>>()
        searchResTypeList.forEach { type ->
            map[type] = Pair(arrayListOf(), MutableLiveData())
        }
        map
    }

    /**
     * Each pair is replaced with a new LiveData, so observers of the old LiveData get no further
     * posts.
     */
    fun clear() {
        recommendListDataMap.forEach { (key, _) ->
            recommendListDataMap[key] = Pair(arrayListOf(), MutableLiveData())
        }
    }

    /**
     * Example: start 2, interval 3 and five plain items a to e. A slot goes in at index 2, giving
     * a b E c d e, then the index moves to 6. Since that equals the size, one more slot is
     * appended, giving a b E c d e E.
     */
    private fun insertAdSlots(list: List<ShareResourceDataItem>): List<ShareResourceDataItem> {
        val resultList: MutableList<ShareResourceDataItem> = list.toMutableList()
        if (list.isEmpty() || !DeviceUtil.hasRemoteConfig("search_rec_ad_config")) return list

        // Below API N, existing special items are left in place before new slots are added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resultList.removeIf { isPlaceholderItem(it) }
        }

        val config = DeviceUtil.getAdRemoteConfig("search_rec_ad_config") ?: return list
        // Put an ad slot at the configured start and then after every `interval` items
        var index = config.start
        while (resultList.size > index) {
            // A special item at a slot position gets no placeholder, but the index still advances
            // past it.
            if (!ShareResourceUtils.isSpecialResource(resultList[index])) {
                resultList.add(index, ShareResourceUtils.createEmptyItem())
            }
            index += config.interval + 1
        }
        if (index == resultList.size) {
            resultList.add(ShareResourceUtils.createEmptyItem())
        }
        return resultList
    }

    private fun isPlaceholderItem(item: ShareResourceDataItem): Boolean =
        ShareResourceUtils.isSpecialResource(item)

    fun loadRecommendList(
        resType: Int,
        context: Context,
        cacheMode: Int,
        isRefresh: Boolean = false
    ) {
        if (recommendListDataMap[resType] == null) {
            recommendListDataMap[resType] = Pair(arrayListOf(), MutableLiveData())
        }
        val data = recommendListDataMap[resType]?.first ?: emptyList()
        val liveData = recommendListDataMap[resType]?.second ?: MutableLiveData()
        
        // Mode 1 serves the cached items when there are any
        if (cacheMode == 1 && data.isNotEmpty()) {
            liveData.postValue(data)
            return
        }
        
        // Observation is tied to the process lifecycle, not to any screen.
        val owner = ProcessLifecycleOwner.get()
        val useCase = NewSearchAggregationUseCase(
            context,
            owner,
            "",
            -1,
            resType,
            searchResTypeList.joinToString(","),
            MutableLiveData<SearchResultStore>(),
            null,
            {},
            {},
        )
        val liveNewData = useCase.action.invoke()
        LiveDataUtils.observe(liveNewData) { newData ->
            if (isRefresh) {
                refreshCount++
                refreshTrigger.value = refreshCount
            }
            // One response fills every cached type, not just resType. The cache accumulates,
            // except on refresh where it is replaced, but only the new batch is posted, which is
            // null when the type is absent.
            recommendListDataMap.forEach { (type, pair) ->
                val streamList = newData?.resultsByType?.get(type)
                val rawList = streamList?.mapNotNull { it.shareResource }
                val newList = rawList?.let { insertAdSlots(it) }
                // On refresh, the old items are dropped before the new batch is added.
                if (isRefresh) {
                    pair.first.clear()
                }
                if (!newList.isNullOrEmpty()) {
                    pair.first.addAll(newList)
                }
                // This is posted even when null, so observers must handle a missing type.
                pair.second.postValue(newList)
            }
        }
    }

}
