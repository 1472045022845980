/*
 * Reports a one-time exposure event for each search result resource once its item view is at least
 * half visible, every view up its parent chain is visible, and the app is in the foreground.
 * trackResourceView places each bound item either in visibleResources (pending) or in
 * exposedResources when its id is already known as exposed. flushPendingExposures posts a check
 * per pending item to its view; a passing check reports the item and moves it to the exposed set.
 * Flushes come from each track call, from the scroll callback after a debounce distance or at
 * either scroll end, and one second after each selectedTab change while attached. Exposed ids live
 * in companion sets shared by every instance, so a resource is reported once per process.
 */
package com.cyviren.compass.shareresource.util

import android.graphics.Rect
import android.view.View
import androidx.annotation.Keep
import androidx.core.view.ScrollingView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.fillTraceParams
import com.cyviren.compass.shareresource.ui.search.state.SearchPageState
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel
import com.cyviren.compass.statistics.viewEventTrace
import com.torsavio.united.core.util.MainHandlerHolder
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.abs

class SearchExposureEventTrace(
    private val scrollContainer: ScrollingView,
    private val vm: SearchViewModel
) {
    /**
     * Each selectedTab change schedules a flush 1000 ms later, and that flush runs only if the app
     * is still in the foreground at that moment.
     */
    private val scrollObserver = Observer<Int?> {
        MainHandlerHolder.getMainHandler().postDelayed(
            {
                if (ActivityLifecycleManager.isAppForeground()) {
                    flushPendingExposures()
                }
            },
            1000
        )
    }
    /**
     * Set only by the first attach call, and then serves only as the guard against attaching
     * again.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * visibleResources holds items bound but not yet reported, while exposedResources holds items
     * reported or found already exposed. Copy-on-write sets let the posted checks remove entries
     * while other code iterates.
     */
    private val visibleResources = CopyOnWriteArraySet<ResourceViewInfo>()
    private val exposedResources = CopyOnWriteArraySet<ResourceViewInfo>()

    /**
     * These record the offsets at which the last scroll-triggered flush ran, so the debounce
     * measures distance from that point.
     */
    private var verticalLastOffset = 0f
    private var horizontalLastOffset = 0f

    /**
     * Example with a 30dp vertical debounce at density 3 (90px): scrolling from offset 0 to 60
     * does nothing, and reaching 90 flushes and records 90. An offset at or past the range end, or
     * at or below 0, always flushes.
     */
    val onLayoutChangeCallback: ScrollChangeCallback by lazy {
        object : ScrollChangeCallback {
            override fun onCallback(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                val offset = scrollContainer.computeVerticalScrollOffset().toFloat()
                val range =
                    (scrollContainer.computeVerticalScrollRange() - scrollContainer.computeVerticalScrollExtent())
                        .toFloat()

                // 横向滚动时监听水平方向上的移动
                if (scrollContainer.isHorizontalScrollable()) {
                    if (abs(offset - horizontalLastOffset) >= Companion.horizontalScrollDetectDebounceDistance ||
                        offset >= range ||
                        offset <= 0f
                    ) {
                        flushPendingExposures()
                        horizontalLastOffset = offset
                    }
                } else {
                    // 垂直滚动时监听垂直方向上的移动
                    if (abs(offset - verticalLastOffset) >= Companion.verticalScrollDetectDebounceDistance ||
                        offset >= range ||
                        offset <= 0f
                    ) {
                        flushPendingExposures()
                        verticalLastOffset = offset
                    }
                }
            }
        }
    }

    /**
     * Only the tab observer is removed, so tracked sets and checks already posted are left as they
     * are.
     */
    fun stopObserving() {
        vm.selectedTab.removeObserver(scrollObserver)
    }

    /**
     * A snapshot list is taken, and each check is posted to the item's own view, so it runs on the
     * UI thread after pending layout and outside these synchronized blocks.
     */
    fun flushPendingExposures() {
        synchronized(visibleResources) {
            synchronized(exposedResources) {
                val currentResources = visibleResources.toList()
                currentResources.forEach { resource ->
                    resource.itemView.post {
                        if (!ActivityLifecycleManager.isAppForeground()) {
                            return@post
                        }
                        // The identity check skips an entry that trackResourceView has replaced in
                        // the meantime. equals compares only resource ids, so it would match the
                        // replacement.
                        if (visibleResources.none { it === resource }) {
                            return@post
                        }
                        if (shouldExpose(resource.itemView, resource.itemData)) {
                            reportExposure(resource.itemData)
                            visibleResources.remove(resource)  // 先从可见列表中移除
                            exposedResources.add(resource)// 加入已曝光缓存
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first call stores the RecyclerView and starts observing selectedTab forever; later
     * calls return immediately.
     */
    fun attach(rv: RecyclerView, other0page: String, other1module: String, other2source: String) {
        if (recyclerView != null) {
            return
        }

        recyclerView = rv

        vm.selectedTab.observeForever(scrollObserver)
    }

    /**
     * Any earlier entry for the same view (a rebound view) or the same resource id is dropped
     * first, so a recycled view bound from resource 5 to resource 9 no longer has resource 5
     * checked against it.
     */
    fun trackResourceView(itemView: View, itemData: ShareResourceDataItem) {
        val newResource = ResourceViewInfo(itemView, itemData)
        synchronized(visibleResources) {
            visibleResources.filter { it.itemView === itemView || it == newResource }.forEach { visibleResources.remove(it) }
        }

        if (isAlreadyExposed(itemData)) {
            synchronized(exposedResources) {
                exposedResources.add(newResource)
            }
        } else {
            synchronized(visibleResources) {
                visibleResources.add(newResource)
            }
        }
        flushPendingExposures()
    }

    private fun shouldExpose(view: View, item: ShareResourceDataItem): Boolean {
        return !isAlreadyExposed(item) && view.isMostlyVisible()
    }

    /**
     * YouTube-derived items use the ytb trace type. The module is search while the page shows
     * recommendations and search_result otherwise. Source is the tab value's string form, which is
     * "null" when no value is set. markExposed runs after the trace so later checks skip this
     * item.
     */
    private fun reportExposure(item: ShareResourceDataItem) {
        val isYoutubeRes = item.youtubeInfo?.isFromYoutubeCrack == true
        val traceType = if (isYoutubeRes) "ytb_resource_impr" else "resource_impr"
        val currentTabParam = vm.selectedTab.value
        val module = if (vm.pageState.value == SearchPageState.Recommendation) {
            "search"
        } else {
            "search_result"
        }
        val source = "${currentTabParam}"
        viewEventTrace(
            traceType,
            module,
            source,
        ) {
            fillTraceParams(item)
        }
        Companion.markExposed(item)
    }

    companion object {
        /**
         * Both distances are computed once per process, on first access, from the application
         * instance.
         */
        val verticalScrollDetectDebounceDistance by lazy {
            DeviceInfoUtils.dip2px(BaseShellApplication.getInstance(), 30f)
        }

        val horizontalScrollDetectDebounceDistance by lazy {
            DeviceInfoUtils.dip2px(BaseShellApplication.getInstance(), 20f)
        }

        // 储存所有已创建的tracker
        private val trackers = CopyOnWriteArraySet<WeakReference<SearchExposureEventTrace>>()
        // 存已曝光的资源id
        private val exposedResourceIds = CopyOnWriteArraySet<Long>()
        private val exposedYoutubeResourceIds = CopyOnWriteArraySet<String>()

        fun create(
            scrollContainer: ScrollingView,
            vm: SearchViewModel,
        ): SearchExposureEventTrace {
            return SearchExposureEventTrace(
                scrollContainer, vm)
                .also { trackers.add(WeakReference(it)) }
        }

        /**
         * Must use the same keying as markExposed: YouTube-derived items by origin_res_id, all
         * others by resourceInfo.id.
         */
        private fun isAlreadyExposed(item: ShareResourceDataItem): Boolean {
            val youtubeInfo = item.youtubeInfo
            return if (youtubeInfo != null && youtubeInfo.isFromYoutubeCrack) {
                exposedYoutubeResourceIds.contains(youtubeInfo.origin_res_id)
            } else {
                exposedResourceIds.contains(item.resourceInfo.id)
            }
        }

        private fun markExposed(item: ShareResourceDataItem) {
            val youtubeInfo = item.youtubeInfo
            if (youtubeInfo != null && youtubeInfo.isFromYoutubeCrack) {
                exposedYoutubeResourceIds.add(youtubeInfo.origin_res_id)
            } else {
                exposedResourceIds.add(item.resourceInfo.id)
            }
        }
    }

    private fun View.area(r: Rect): Int = r.width() * r.height()

    // 判断View是否遮挡超过1/2
    private fun View.isMostlyVisible(): Boolean {
        val drawRect = Rect()
        getDrawingRect(drawRect)
        val visibleRect = Rect()
        // Example: a 100x200 drawing rect has area 20000, and a visible 100x90 part gives
        // 9000*2=18000 < 20000, so the view is not exposed. Exactly half visible passes.
        // getLocalVisibleRect returns false when the view is fully clipped.
        if (!getLocalVisibleRect(visibleRect) || (area(visibleRect) * 2) < area(drawRect)) {
            return false
        }
        return isWindowVisibleRecursively
    }

    /**
     * Only a RecyclerView with a horizontal layout manager counts; a manager of any other type
     * counts as horizontal, and no manager counts as vertical. GridLayoutManager extends
     * LinearLayoutManager, so grids are matched by the linear branch.
     */
    private fun ScrollingView.isHorizontalScrollable(): Boolean {
        return when (this) {
            is RecyclerView -> {
                layoutManager?.let { manager ->
                    when (manager) {
                        is StaggeredGridLayoutManager -> manager.orientation == StaggeredGridLayoutManager.HORIZONTAL
                        is LinearLayoutManager -> manager.orientation == LinearLayoutManager.HORIZONTAL
                        is GridLayoutManager -> manager.orientation == GridLayoutManager.HORIZONTAL
                        else -> true
                    }
                } ?: false
            }

            is NestedScrollView -> false
            else -> false
        }
    }

    /**
     * Walks up the parents while each is a View, requiring each one to be VISIBLE. The first
     * non-View parent ends the walk with true.
     */
    private val View.isWindowVisibleRecursively: Boolean
        // 递归
        get() =
            windowVisibility == View.VISIBLE &&
                    visibility == View.VISIBLE &&
                    ((parent as? View)?.let { it.visibility == View.VISIBLE && it.isWindowVisibleRecursively }
                        ?: true)

    @Keep
    class ResourceViewInfo(var itemView: View, var itemData: ShareResourceDataItem) {
        // Equality and hash depend only on resourceInfo.id, so the sets treat any two entries for
        // the same resource as one, whatever their views. The hash truncates the Long id to Int,
        // which keeps equal ids hashing equally.
        override fun equals(other: Any?): Boolean =
            (other as? ResourceViewInfo)?.itemData?.resourceInfo?.let {
                itemData.resourceInfo.id == it.id // 简化id比较
            } ?: false

        override fun hashCode(): Int = itemData.resourceInfo.id.toInt()
    }
}
