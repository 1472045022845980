/*
 * Keeps one paging factory each for the day and month timeline views, and both read pages and
 * sections from TimelineRepository through the shared filter. getDayLiveData and getMonthLiveData
 * hand a factory to LivePagedListCreator. They re-register the factory's content URI on each
 * filter emission and mark it active only while it matches the current view type. updateViewType
 * records the current view and resets each factory's delayMs, so the shown view gets the shortest
 * value.
 */
package com.cyviren.compass.cloudimage.timeline

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.business.widget.MediaTypes
import com.cyviren.compass.business.widget.TimelineFilter
import com.cyviren.compass.business.widget.TimelineFilterLiveData
import com.cyviren.compass.business.widget.paging.ObservingDataSourceFactory
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.business.widget.paging.PagingTaskStack
import com.cyviren.compass.cloudimage.domain.TimelineRepository
import com.cyviren.compass.cloudimage.model.CloudImageFileWrapper
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.model.TimelineDisplayViewType

@Tag("TimelineDataSourceRepository")
class TimelineDataSourceRepository(
    private val context: Context,
    val uid: String,
) {

    private val timelineRepository = TimelineRepository(context)

    // 视图筛选条件
    private val filter = TimelineFilterLiveData()

    // 当前视图类型
    private var viewType: TimelineDisplayViewType

    // 月视图的PagingSectionDataSourceFactory
    private val monthFactory: ObservingDataSourceFactory<PagingItem>
    // 天视图的PagingSectionDataSourceFactory
    private val dayFactory: ObservingDataSourceFactory<PagingItem>

    /**
     * This block runs before monthTaskStack and dayTaskStack are initialized, since Kotlin
     * initializes members in declaration order. The factories only capture timelineRepository and
     * filter, which are already set.
     */
    init {
        viewType = TimelineDisplayViewType.DAY
        // 初始化PagingSectionDataSourceFactory
        monthFactory = createMonthFactory()
        dayFactory = createDayFactory()
    }

    private val monthTaskStack = PagingTaskStack<Runnable>()

    private val dayTaskStack = PagingTaskStack<Runnable>()

    /**
     * 清除对应视图类型的任务栈
     */
    private fun clearTasks(type: TimelineDisplayViewType) {
        // The when has a branch for MONTH and one for DAY and no else, so a new view type will not
        // compile until it is handled here and in getFactory.
        when (type) {
            TimelineDisplayViewType.MONTH -> monthTaskStack
            TimelineDisplayViewType.DAY -> dayTaskStack
        }.clear()
    }


    private fun getFactory(type: TimelineDisplayViewType): ObservingDataSourceFactory<*> {
        return when (type) {
            TimelineDisplayViewType.MONTH -> monthFactory
            TimelineDisplayViewType.DAY -> dayFactory
        }
    }

    private fun createDayFactory(): ObservingDataSourceFactory<PagingItem> {
        // filter.filter is read on every page query and section load, so a changed filter applies
        // to the next load without rebuilding the factory.
        return DataSourceFactoryBuilder(context,
            { uid, offset, limit -> timelineRepository.queryCloudFilePage(uid, limit, offset, filter.filter) }, { cursor ->
                CloudImageFileWrapper.instance().createFormCursor(cursor)
            }).buildWithSectionFactory {
            timelineRepository.getDayViewSections(uid, filter.filter) ?: emptyList()
        }
    }

    private fun createMonthFactory(): ObservingDataSourceFactory<PagingItem> {
        return DataSourceFactoryBuilder(context,
            { uid, offset, limit -> timelineRepository.queryCloudFilePage(uid, limit, offset, filter.filter) }, { cursor ->
                CloudImageFileWrapper.instance().createFormCursor(cursor)
            }).buildWithSectionFactory {
            timelineRepository.getMonthViewSections(uid, filter.filter) ?: emptyList()
        }
    }

    /**
     * 天视图的数据
     */
    fun getDayLiveData(): LiveData<PagedList<PagingItem>> {
        filter.observeForever {
            // The active flag is evaluated at each filter emission and uses viewType as it is at
            // that moment. Each call to this method adds another observeForever observer and
            // creates a new executor.
            dayFactory.observeUri(CloudMediaContract.CLOUD_MEDIA_URI(uid), viewType == TimelineDisplayViewType.DAY)
        }
        return LivePagedListCreator(context).createLiveData(dayFactory, "thread_poll_name_day_view")
    }

    /**
     * 月视图的数据
     */
    fun getMonthLiveData(): LiveData<PagedList<PagingItem>> {
        filter.observeForever {
            monthFactory.observeUri(CloudMediaContract.CLOUD_MEDIA_URI(uid), viewType == TimelineDisplayViewType.MONTH)
        }
        return LivePagedListCreator(context).createLiveData(monthFactory, "thread_poll_name_month_view")
    }

    fun getFilterLiveData(): LiveData<TimelineFilter> {
        return filter
    }

    fun updateViewType(lastViewType: TimelineDisplayViewType?, newViewType: TimelineDisplayViewType) {
        this.viewType = newViewType
        // A null lastViewType, as on a first call, clears no task stack.
        lastViewType?.let { clearTasks(it) }
        TimelineDisplayViewType.values().forEach {
            if (it == newViewType) {
                getFactory(it).delayMs = 500L
            } else {
                getFactory(it).delayMs = 5000L
            }
        }
        // These lines run after the loop, so a neighbor named by higher or lower ends at 3000
        // instead of 5000. For example, switching to DAY when MONTH is its neighbor gives DAY 500
        // and MONTH 3000.
        newViewType.higher?.let { getFactory(it).delayMs = 3000L }
        newViewType.lower?.let { getFactory(it).delayMs = 3000L }
    }

    fun setMediaTypes(types: MediaTypes?) {
        // Changes the filter that both factories read on their next query and that the observers
        // added by the live-data getters listen to.
        filter.setMediaType(types)
    }
}
