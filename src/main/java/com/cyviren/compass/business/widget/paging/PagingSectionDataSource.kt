/*
 * Serves a positional paging list that mixes section header items with data items read page by
 * page from a cursor. The SectionLoader supplies the headers once. For each requested view range,
 * PagingUtils gives a row range in the data plus the slots where headers go, and loadSections
 * merges the two. The first initial load may instead serve a page cached in ConfigManager3 and
 * then ask the factory to invalidate. Any load that returns fewer items than requested invalidates
 * the source rather than delivering a partial page.
 */
package com.cyviren.compass.business.widget.paging

import android.content.Context
import android.database.Cursor
import androidx.paging.PositionalDataSource
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.debug.DevelopException
import kotlin.io.use

@Tag("PagingSectionDataSource")
internal class PagingSectionDataSource<S : PagingSection, D : SectionItem<S>> constructor(
    private val context: Context,
    private val uid: String,
    private val factory: ObservingDataSourceFactory<PageDelayProvider>,
    private val dataSourceSectionLoader: SectionLoader<S, D>
) : PositionalDataSource<PageDelayProvider>() {

    /**
     * This key is read from ConfigManager3 to find the cached first page; a null or blank key
     * skips the cache.
     */
    private val cacheKey: String? = null
    private val sectionPager: PagingUtils = PagingUtils()

    /**
     * Fetched once per instance on first use, so picking up changed sections needs a new instance,
     * which means an invalidation.
     */
    private val sections: List<S> by lazy {
        dataSourceSectionLoader.getSections()
    }

    /**
     * Returns true only when a cached page reached callback; every false return leaves loadInitial
     * to read the database. Once past the key check, factory.enabled is cleared, so a failed cache
     * read is not tried again by later instances built from the same factory.
     */
    private fun tryLoadFromCache(
        params: LoadInitialParams,
        callback: LoadInitialCallback<PageDelayProvider>
    ): Boolean {
        if (!factory.enabled) {
            return false
        }

        if (cacheKey.isNullOrBlank()) {
            return false
        }

        // 只在第一次加载时读取
        factory.enabled = false

        val cacheJsonStr = ConfigManager3.getInstance().getString(cacheKey)
        if (cacheJsonStr.isNullOrBlank()) {
            return false
        }

        val sectionCache = dataSourceSectionLoader.loadCache(cacheJsonStr) ?: return false
        val positionMap = sectionCache.section
        if (positionMap.isNullOrEmpty()) {
            return false
        }
        val media = sectionCache.media
        if (media.isNullOrEmpty()) {
            return false
        }

        val totalCount = sectionCache.totalCount
        // The start and size come from the PositionalDataSource helpers and are clamped to the
        // cached totalCount.
        val startPosition = computeInitialLoadPosition(params, totalCount)
        val loadSize = computeInitialLoadSize(params, startPosition, totalCount)
        // Headers are merged before trimming, so loadSize counts headers and data items together;
        // a merged list shorter than loadSize gives null and the cache is rejected.
        val insertSections = insertSections(media, positionMap)
        val timelineData = trimToSize(insertSections, loadSize)
        if (timelineData != null) {
            callback.onResult(timelineData, startPosition, totalCount)
            return true
        }
        return false
    }

    override fun loadInitial(
        params: LoadInitialParams,
        callback: LoadInitialCallback<PageDelayProvider>
    ) {
        if (tryLoadFromCache(params, callback)) {
            factory.state.set(1)
            // 进来时一定是读取缓存, 然后重新加载页面
            factory.scheduleInvalidate()
            return
        }

        // This count includes headers as well as data items.
        val totalCount = sectionPager.countItems(sections)
        if (totalCount == 0) {
            callback.onResult(emptyList(), 0, 0)
            // 没有任何数据
            if (factory.state.getAndSet(1) == 2) {
                factory.scheduleInvalidate()
            }
            return
        }

        val startPosition = computeInitialLoadPosition(params, totalCount)
        val loadSize = computeInitialLoadSize(params, startPosition, totalCount)

        val timelineData = loadSections(startPosition, loadSize, true)
        // A short read, for example a cursor that ended early, discards the page, and invalidate()
        // makes the pager build a new source rather than show a gap.
        if (timelineData.size == loadSize) {
            callback.onResult(timelineData, startPosition, totalCount)
            // A previous state of 2 triggers one more invalidation after the page is delivered;
            // this path, like the others, leaves state at 1.
            if (factory.state.getAndSet(1) == 2) {
                factory.scheduleInvalidate()
            }
        } else {
            invalidate()
        }
    }

    override fun loadRange(
        params: LoadRangeParams,
        callback: LoadRangeCallback<PageDelayProvider>
    ) {
        val timelineData = loadSections(params.startPosition, params.loadSize, false)
        if (params.loadSize == timelineData.size) {
            callback.onResult(timelineData)
        } else {
            factory.invalidateNow()
        }
    }

    /**
     * Merge example: rows [a,b,c] with header slots {0:S1, 2:S2}. S1 goes in at 0, giving
     * [S1,a,b,c]. S2 goes in at 2+1=3, giving [S1,a,b,S2,c].
     */
    private fun loadSections(
        startPosition: Int,
        loadSize: Int,
        isInitialLoad: Boolean
    ): MutableList<PageDelayProvider> {
        val viewPosToDataPos =
            sectionPager.mapViewToDataPos(startPosition, startPosition + loadSize - 1, sections)
        val dataList = loadFromDatabase(viewPosToDataPos) ?: mutableListOf()

        // 将分组插入到数据中对应的位置
        var moveIndex = 0
        // Keys index the unshifted data list, and moveIndex adds one for each header already
        // inserted, so the merge places headers correctly only if keys are visited in ascending
        // order.
        for ((index, value) in viewPosToDataPos.sectionsWithDataIndex) {
            when {
                (index + moveIndex) in 0..dataList.size -> {
                    dataList.add(index + moveIndex, value)
                    moveIndex++
                }

                else -> break
            }
        }
        return dataList
    }

    private fun insertSections(
        dataList: List<D>,
        sectionsWithDataIndex: Map<Int, S>
    ): MutableList<PageDelayProvider> {
        val timelineData = dataList.toMutableList<PageDelayProvider>()

        var moveIndex = 0
        // This is the same merge as in loadSections, applied to the cached items.
        for ((index, value) in sectionsWithDataIndex) {
            when {
                (index + moveIndex) in 0..timelineData.size -> {
                    timelineData.add(index + moveIndex, value)
                    moveIndex++
                }

                else -> break
            }
        }
        return timelineData
    }

    /**
     * Returns null when the loader gives no cursor. After an exception it returns an empty list,
     * unless Logger.enable is true, in which case the exception is rethrown as DevelopException.
     * use closes the cursor after reading.
     */
    private fun loadFromDatabase(viewPosToDataPosResult: ViewPosToDataPosResult<S>): MutableList<PageDelayProvider>? {
        try {
            return dataSourceSectionLoader
                .queryCursor(uid, viewPosToDataPosResult.dataCount, viewPosToDataPosResult.dataStartPos)
                ?.use {
                    readSections(it, viewPosToDataPosResult)
                }
        } catch (e: Exception) {
            if (Logger.enable) {
                throw DevelopException(e)
            }
        }
        return mutableListOf()
    }

    private fun readSections(cursor: Cursor, viewPosToDataPosResult: ViewPosToDataPosResult<S>): MutableList<PageDelayProvider> {
        val list = mutableListOf<PageDelayProvider>()
        val dataIterator = viewPosToDataPosResult.dataIndexWithSection

        var readIndex = -1
        // This puts the cursor before its first row, so the loop starts at row 0.
        cursor.moveToPrevious()
        while (cursor.moveToNext()) {
            // readIndex+1 is the zero-based index of the current row in this page, and it must map
            // to a section. Example: with dataStartPos 20, the third row is bound with index 22.
            val section = dataIterator[readIndex + 1]
            if (section != null) {
                readIndex++
                list.add(dataSourceSectionLoader.bindItem(cursor, section, readIndex + viewPosToDataPosResult.dataStartPos))
            } else {
                if (Logger.enable) {
                    throw DevelopException("section can not be null")
                }
                // Stopping early returns a short list, which the size checks in loadInitial and
                // loadRange turn into an invalidation.
                break
            }
        }
        return list
    }

    /**
     * Returns null when the list is too short. Example: 30 cached items with loadSize 20 keep the
     * first 20 items.
     */
    private fun trimToSize(list: List<PageDelayProvider>, loadSize: Int): List<PageDelayProvider>? {
        return when {
            list.size == loadSize -> list
            (list.size > loadSize) -> list.subList(0, loadSize)
            else -> null
        }
    }

    /**
     * These hooks are called as follows: getSections once per instance, queryCursor per page with
     * a row count and a start row, bindItem per row with its section and absolute data index, and
     * loadCache to parse the cached JSON.
     */
    abstract class SectionLoader<S : PageDelayProvider, D : PageDelayProvider> {

        abstract fun queryCursor(uid: String, size: Int, start: Int): Cursor?

        abstract fun bindItem(cursor: Cursor, section: S, index: Int): D

        abstract fun loadCache(json: String): SectionCache<S, D>?

        abstract fun getSections(): List<S>
    }

    // 缓存数据结构
    data class SectionCache<S, D>(
        var section: MutableMap<Int, S>? = null,
        var media: MutableList<D>? = null,
        var totalCount: Int = 0
    )
}
