/*
 * Drives the photo timeline through a TimelineDataSourceRepository keyed by the user token, which
 * supplies the day and month paged lists and a filter LiveData. At construction the saved filter
 * JSON restores the media type, and each later filter emission is written back to the config.
 * bindViewSwitcher wires the month and day views to a switcher, restores the last view type (DAY
 * by default) and saves each switch. openImagePreview turns the clicked adapter position into a
 * window of nearby media and opens the preview screen with it.
 */
package com.cyviren.compass.cloudimage.ui.viewmodel

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.toArrayList
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.MediaTypes
import com.cyviren.compass.business.widget.TimelineFilter
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.cloudimage.helper.CloudImageTaskHelper
import com.cyviren.compass.cloudimage.model.TimelineDisplayViewType
import com.cyviren.compass.cloudimage.model.TimelineMediaItem
import com.cyviren.compass.cloudimage.timeline.TimelineDataSourceRepository
import com.cyviren.compass.cloudimage.ui.view.GestureScalePullToRefreshLayout
import com.cyviren.compass.cloudimage.widget.OnSwitchingListener
import com.cyviren.compass.cloudimage.widget.ScaleSwitchLayout
import com.cyviren.compass.cloudimage.widget.TimelineViewSwitcher
import com.cyviren.compass.network.request.SimpleResultReceiver
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams
import com.cyviren.compass.ui.preview.image.ImagePreviewExtras
import com.cyviren.compass.viewmodel.BaseViewModel
import java.util.LinkedList
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class TimelineViewModel(application: Application) : BaseViewModel(application) {
    private val userId = Account.getAccessToken() ?: ""

    /**
     * Set only by bindViewSwitcher and null before that, so getSelection returns false until views
     * are bound.
     */
    var viewSwitcher: TimelineViewSwitcher? = null
        private set

    /**
     * The property's own JVM getter is already called getViewSwitcher, so this function needs a
     * different JVM name to avoid a signature clash.
     */
    @JvmName("viewSwitcherOrNull")
    fun getViewSwitcher(): TimelineViewSwitcher? {
        return viewSwitcher
    }

    private val timelineRepository by lazy {
        TimelineDataSourceRepository(getApplication(), userId)
    }

    /**
     * Reading this during construction creates the lazy repository at once. It is declared above
     * the init block so that it is already assigned when the observer is added there.
     */
    val filterLiveData: LiveData<TimelineFilter> = timelineRepository.getFilterLiveData()

    init {
        val timeLineFilterJson = ConfigManager3.getInstance().getString("time_line_filter")
        // fromJson2 may give null, in which case null is passed on as the media type.
        val filter = TimelineFilter.fromJson2(timeLineFilterJson)
        timelineRepository.setMediaTypes(filter?.mediaType)
        filterLiveData.observeForever { timelineFilter ->
            // 过滤器改变时保存到配置
            saveTimelineFilter(timelineFilter)
        }
    }

    /**
     * 构建预览参数
     * @param currentPosition 当前点击的项目在 Paging 列表中的索引
     * @param basePreviewParams 原始的预览参数
     * @param adapterList 当前列表中的分页数据 (PagingItem 列表)
     */
    private fun buildPreviewBeanLoaderParams(
        currentPosition: Int,
        basePreviewParams: PreviewBeanLoaderParams,
        adapterList: List<PagingItem>
    ): Pair<PreviewBeanLoaderParams, ArrayList<CloudFile>> {
        // 前后加载的最大偏移量，默认 40
        val maxOffset = DriveContext.baseImagePreviewBeanLoaderMaxOffset() ?: 40

        // 1. 计算加载区间起始索引 (前向最大 maxOffset 个元素)
        val startIndex = if (currentPosition > maxOffset - 1) {
            // Example: with position 50 and maxOffset 40, the start is 11, so up to 39 items
            // before the click are scanned; position 10 starts at 0.
            currentPosition - maxOffset + 1
        } else {
            0
        }

        // 2. 计算加载区间结束索引 (后向最多 maxOffset 个元素，不超过列表末尾)
        var endIndex = currentPosition + maxOffset
        // endIndex is exclusive. Example: position 50 with 70 items clamps 90 down to 70.
        if (endIndex >= adapterList.size) {
            endIndex = adapterList.size
        }

        // 3. 提取媒体项
        // 使用 LinkedList 方便按顺序添加 (头部 addFirst, 尾部 addLast)
        val mediaItems = LinkedList<TimelineMediaItem>()

        // 记录首尾媒体项的位置
        var adapterForwardPos = 0
        var adapterBackwardPos = 0

        // --- 向前加载 (从 currentIndex - 1 到 startIndex) ---
        // 循环从 currentIndex - 1 往下，直到 startIndex；遇到非媒体项时索引额外前移
        var forwardSkip = 0
        // Walks backward and uses addFirst, so mediaItems keeps list order. On a non-media row,
        // the item just before it is taken and forwardSkip grows, so later reads land one further
        // back. Example: click at 5 with a header at 3 gives reads at 4, 2 (fallback), 1 and 0,
        // then -1.
        for (position in (currentPosition - 1) downTo startIndex) {
            val index = position - forwardSkip
            val item = adapterList.getOrNull(index)
            when (item) {
                is TimelineMediaItem -> {
                    mediaItems.addFirst(item)
                }
                // getOrNull yields null once a shifted index falls outside the list, and that
                // position is simply skipped.
                null -> {}
                else -> {
                    // 非媒体项时取前一项，并累计偏移
                    val fallbackItem = adapterList.getOrNull(index - 1) as? TimelineMediaItem
                    fallbackItem?.let {
                        mediaItems.addFirst(it)
                    }
                    forwardSkip++
                }
            }
        }

        // --- 向后加载 (从 currentIndex 到 endIndex - 1) ---
        // 循环从 currentIndex 开始，直到 endIndex；遇到非媒体项时索引额外后移
        var backwardSkip = 0
        // Starts at the clicked position itself, so the clicked media is included. Shifted indices
        // may pass endIndex, but getOrNull stops reads past the list end.
        for (position in currentPosition until endIndex) {
            val index = position + backwardSkip
            val item = adapterList.getOrNull(index)
            when (item) {
                is TimelineMediaItem -> {
                    mediaItems.addLast(item)
                }
                null -> {}
                else -> {
                    // 非媒体项时取后一项，并累计偏移
                    val fallbackItem = adapterList.getOrNull(index + 1) as? TimelineMediaItem
                    fallbackItem?.let {
                        mediaItems.addLast(it)
                    }
                    backwardSkip++
                }
            }
        }

        // The sequence is lazy. The two positions are captured only while toArrayList consumes it,
        // which finishes before they are read below. If no media was collected, both positions
        // stay 0.
        val newPagePlayList = mediaItems.asSequence().mapIndexed { index, item ->
            // 记录第一个元素的 offset
            if (index == 0) {
                adapterForwardPos = item.offset
            }
            // 记录最后一个元素的 offset
            if (index == mediaItems.size - 1) {
                adapterBackwardPos = item.offset
            }
            item.media
        }.toArrayList()

        // apply changes and returns the caller's own params object rather than a copy. With no
        // media collected, the backward position becomes -1.
        val finalPreviewParams = basePreviewParams.apply {
            // 后向位置减去 1
            this.setForAndBackwardPos(adapterForwardPos, adapterBackwardPos - 1)
        }

        return finalPreviewParams to newPagePlayList
    }


    private fun saveTimelineFilter(filter: TimelineFilter) {
        ConfigManager3.getInstance().putString("time_line_filter", filter.toJson())
    }

    fun refreshMedia() {
        // The diff task and the backup task are started with the same receiver, and both get true
        // as their option.
        val receiver = SimpleResultReceiver<Unit?>()
        CloudImageTaskHelper.startCloudImageDiffWithOption(getApplication(), receiver, true)
        CloudImageTaskHelper.startCloudImageBackupWithOption(getApplication(), receiver, true)
        receiver.asLiveData()
    }

    fun getDayPagedList(): LiveData<PagedList<PagingItem>> {
        return timelineRepository.getDayLiveData()
    }

    fun getMonthPagedList(): LiveData<PagedList<PagingItem>> {
        return timelineRepository.getMonthLiveData()
    }

    fun bindViewSwitcher(
        monthView: GestureScalePullToRefreshLayout,
        dayView: GestureScalePullToRefreshLayout,
        switchLayout: ScaleSwitchLayout,
        onSwitchEnd: (TimelineDisplayViewType) -> Unit,
    ) {
        viewSwitcher = TimelineViewSwitcher(monthView, dayView, switchLayout)
        viewSwitcher?.setOnSwitchingListener(
            object : OnSwitchingListener {

                override fun onViewTypeSwitched(
                    oldViewType: TimelineDisplayViewType?,
                    newViewType: TimelineDisplayViewType
                ) {
                    "onSwitchEnd oldViewType=$oldViewType newViewType=$newViewType".d()
                    // The saved type is read back at the end of bindViewSwitcher the next time
                    // views are bound.
                    ConfigManager3.getInstance().putInt(
                        "time_line_view_type",
                        newViewType.type
                    )
                    // The repository is updated before the caller's callback runs, so the callback
                    // sees the data for the new view type.
                    timelineRepository.updateViewType(oldViewType, newViewType)
                    onSwitchEnd.invoke(newViewType)
                }

                override fun onSwitchStart(
                    oldViewType: TimelineDisplayViewType,
                    newViewType: TimelineDisplayViewType
                ) {

                }
            })

        // The value -1 is treated as nothing stored. That case, or a type that fromType cannot
        // map, falls back to DAY before scaling is set up.
        val storageType = ConfigManager3.getInstance().getInt("time_line_view_type")
        "timelineDisplayState storageType=$storageType".d()

        viewSwitcher?.switchToType(
            (if (storageType == -1) null else TimelineDisplayViewType.fromType(storageType))
                ?: TimelineDisplayViewType.DAY
        )
        viewSwitcher?.setupScaling()
    }

    fun getSelection(): Boolean {
        // Any missing link in the chain counts as zero selected items.
        val size = getViewSwitcher()
            ?.currentView
            ?.getSelectedData()
            ?.size ?: 0
        return size > 0
    }

    fun setMediaType(mediaTypes: MediaTypes?) {
        timelineRepository.setMediaTypes(mediaTypes)
    }

    fun openImagePreview(
        activity: FragmentActivity,
        startPosition: Int, // 点击位置索引
        adapterDataList: List<PagingItem>, // 列表数据
        params: PreviewBeanLoaderParams,
        previewExtras: ImagePreviewExtras?
    ) {
        // 构建预览参数和列表
        val (finalParams, list) = buildPreviewBeanLoaderParams(
            startPosition,
            params,
            adapterDataList
        )
        // 打开预览
        DriveContext.openImagePreviewActivity1(activity, finalParams, list, previewExtras)
    }
}
