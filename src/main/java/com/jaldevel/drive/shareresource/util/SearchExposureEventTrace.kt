/*
 * Reports an impression event for each search item the first time enough of it is on screen while
 * the app is in the foreground. addItem puts view/item pairs in a pending set. checkExposure posts
 * one check per pending pair to that pair's view, and an item that passes the check is reported
 * and moved to the reported set. Checks run when an item is added, when the scroll callback moves
 * past a debounce distance, and one second after the view model's page LiveData changes. Reported
 * ids live in the companion, so every instance skips an id that any instance has already reported.
 * bind registers a forever observer, and release removes it.
 */
package com.jaldevel.drive.shareresource.util

import android.graphics.Rect
import android.view.View
import androidx.core.view.ScrollingView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.jaldevel.drive.shareresource.ui.search.state.SearchPageState
import com.jaldevel.drive.shareresource.viewmodel.SearchViewModel
import com.jaldevel.drive.statistics.viewEventTrace
import com.torsavio.united.core.util.thread.MainThreadHandler
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.abs

class SearchExposureEventTrace(
    private val scrollContainer: ScrollingView,
    private val viewModel: SearchViewModel
) {

    companion object {
        /**
         * Scroll distance in pixels, converted from 30dp, that a vertical scroll must cover before
         * a new check runs. It is computed on first use.
         */
        private val verticalScrollDetectDebounceDistance: Lazy<Int> = lazy {
            DeviceInfoUtils.dip2px(BaseApplication.getInstance(), 30f)
        }

        /**
         * Horizontal counterpart of the vertical distance, converted from 20dp.
         */
        private val horizontalScrollDetectDebounceDistance: Lazy<Int> = lazy {
            DeviceInfoUtils.dip2px(BaseApplication.getInstance(), 20f)
        }

        /**
         * Weak references to every trace built through createTrace, so this set does not keep
         * traces alive. Nothing here removes entries.
         */
        private val traceRefs = CopyOnWriteArraySet<WeakReference<SearchExposureEventTrace>>(HashSet())

        /**
         * Ids of regular resources already reported. They are shared by all instances, so a later
         * check in any trace skips them.
         */
        private val exposedResourceIds = CopyOnWriteArraySet<Long>(HashSet())

        /**
         * Kept apart from the Long ids because these items are keyed by the string origin_res_id.
         */
        private val exposedYoutubeResIds = CopyOnWriteArraySet<String>(HashSet())

        fun getVerticalDebounceDistance(): Int {
            return verticalScrollDetectDebounceDistance.value
        }

        fun getHorizontalDebounceDistance(): Int {
            return horizontalScrollDetectDebounceDistance.value
        }

        fun createTrace(scrollContainer: ScrollingView, vm: SearchViewModel): SearchExposureEventTrace {
            return SearchExposureEventTrace(scrollContainer, vm)
                .also { traceRefs += WeakReference(it) }
        }

        /**
         * Uses origin_res_id when isFromYoutubeCrack is true and resourceInfo.id otherwise.
         * isReportedItem must pick its key by the same rule, or reported items would be sent
         * again.
         */
        private fun markReportedItem(item: ShareResourceDataItem) {
            if (item.youtubeInfo?.isFromYoutubeCrack == true) {
                exposedYoutubeResIds += item.youtubeInfo.origin_res_id
            } else {
                exposedResourceIds += item.resourceInfo.id
            }
        }

        private fun isReportedItem(item: ShareResourceDataItem): Boolean {
            return if (item.youtubeInfo?.isFromYoutubeCrack == true) {
                exposedYoutubeResIds.contains(item.youtubeInfo.origin_res_id)
            } else {
                exposedResourceIds.contains(item.resourceInfo.id)
            }
        }
    }

    private var recyclerView: RecyclerView? = null

    private var page: String? = null

    private var module: String? = null

    private var source: String? = null

    /**
     * Offset at which the last check ran, and the point the debounce distance is measured from.
     */
    private var lastVerticalOffset = 0f

    private var lastHorizontalOffset = 0f

    /**
     * Built lazily and shared by later calls. It ignores its arguments and reads the offsets
     * straight from scrollContainer.
     */
    private val layoutChangeCallback: Lazy<ScrollChangeCallback> = lazy {
        ScrollChangeCallback { _, _, _, _, _ ->
            val scrollY = scrollContainer.computeVerticalScrollOffset().toFloat()
            val scrollMaxY =
                (scrollContainer.computeVerticalScrollRange() - scrollContainer.computeVerticalScrollExtent()).toFloat()

            if (isHorizontalScrollable(scrollContainer)) {
                // Skips the check when the move is below the debounce distance and the offset is
                // strictly between 0 and the maximum. At either end the check always runs. Example
                // with a 60px distance: last 100, now 140 gives 40, which is skipped; now 170
                // gives 70, so the check runs and 170 is stored.
                if (abs(scrollY - lastHorizontalOffset) < getHorizontalDebounceDistance()
                    && scrollY < scrollMaxY && scrollY > 0f
                ) {
                    return@ScrollChangeCallback
                }
                checkExposure()
                lastHorizontalOffset = scrollY
            } else {
                if (abs(scrollY - lastVerticalOffset) < getVerticalDebounceDistance()
                    && scrollY < scrollMaxY && scrollY > 0f
                ) {
                    return@ScrollChangeCallback
                }
                checkExposure()
                lastVerticalOffset = scrollY
            }
        }
    }

    // 待曝光元素集合
    private val pendingResources = CopyOnWriteArraySet<ResourceViewInfo>(HashSet())

    // 已曝光元素集合
    private val reportedResources = CopyOnWriteArraySet<ResourceViewInfo>(HashSet())

    /**
     * Each change of the page LiveData schedules a delayed exposure check.
     */
    private val pageChangeObserver = Observer<Int> { page ->
        scheduleExposureCheck(page)
    }

    fun getLayoutChangeCallback(): ScrollChangeCallback {
        return layoutChangeCallback.value
    }

    fun bind(
        rv: RecyclerView,
        page: String,
        module: String,
        source: String
    ) {
        // Repeated calls do nothing once a RecyclerView is set, so the observer is registered at
        // most once.
        if (recyclerView != null) {
            return
        }

        this.recyclerView = rv
        this.page = page
        this.module = module
        this.source = source
        // observeForever is not tied to a lifecycle, so only release removes this observer.
        viewModel.getPageLiveData().observeForever(pageChangeObserver)
    }

    fun addItem(itemView: View, itemData: ShareResourceDataItem) {
        val info = ResourceViewInfo(itemView, itemData)
        synchronized(pendingResources) {
            // Drops stale pending entries: either this view recycled for another item, or this id
            // bound to another view. After this, each view and each id appear at most once in the
            // pending set.
            pendingResources.filter { it.itemView === itemView || it == info }.forEach { pendingResources -= it }
        }
        // An id already reported by any trace goes straight to the reported set and never fires an
        // event.
        if (isReportedItem(itemData)) {
            synchronized(reportedResources) {
                reportedResources += info
            }
        } else {
            synchronized(pendingResources) {
                pendingResources += info
            }
        }
        checkExposure()
    }

    fun checkExposure() {
        synchronized(pendingResources) {
            synchronized(reportedResources) {
                // Iterates a snapshot. post defers each check until the view's queue runs it, so
                // the locks are held only while posting.
                pendingResources.toList().forEach { info ->
                    info.itemView.post { checkItemExposed(info) }
                }
            }
        }
    }

    private fun scheduleExposureCheck(page: Int?) {
        // The one-second delay lets the new page lay out before visibility is measured.
        MainThreadHandler.getHandler().postDelayed({ checkExposureIfForeground() }, 1000)
    }

    /**
     * 只在前台时检测元素是否曝光
     */
    private fun checkExposureIfForeground() {
        if (ActivityLifecycleManager.isForeground()) {
            checkExposure()
        }
    }

    private fun checkItemExposed(info: ResourceViewInfo) {
        if (!ActivityLifecycleManager.isForeground()) {
            return
        }
        // Identity check: by the time this runs, addItem may have replaced the entry, or an
        // earlier check may have moved it. An equals match would hit a newer wrapper with the same
        // id.
        if (pendingResources.none { it === info }) {
            return
        }
        if (shouldReport(info.itemView, info.itemData)) {
            reportExposure(info.itemData)

            pendingResources -= info
            reportedResources += info
        }
    }

    /**
     * 曝光判断条件：
     * 1. 元素可见
     * 2. 元素未被曝光过
     */
    private fun shouldReport(view: View, item: ShareResourceDataItem): Boolean {
        // isReportedItem is tested again because another instance may have reported the same id
        // after this pair was added.
        return !isReportedItem(item) && isViewVisible(view)
    }

    /**
     * 上报曝光事件
     */
    private fun reportExposure(item: ShareResourceDataItem) {
        // Event name depends on isFromYoutubeCrack. The second argument is "search" only in the
        // Recommendation state and "search_result" otherwise. The third is the page value as text,
        // which is "null" when unset.
        viewEventTrace(
            if (item.youtubeInfo?.isFromYoutubeCrack == true) "ytb_resource_impr" else "resource_impr",
            if (viewModel.getPageStateLiveData().value == SearchPageState.Recommendation) "search" else "search_result",
            "${viewModel.getPageLiveData().value}"
        ) {
            ShareResourceEventTrace.fillTraceParams(this, item)
        }
        // Marked after the event is sent, so later checks in every instance skip this item.
        markReportedItem(item)
    }

    // 可见面积不少于一半，且自身及各级父视图均可见
    private fun isViewVisible(view: View): Boolean {
        val drawingRect = Rect()
        view.getDrawingRect(drawingRect)
        val rect = Rect()
        // getLocalVisibleRect returns false when the view is entirely clipped.
        if (!view.getLocalVisibleRect(rect)) return false
        // Needs at least half the area visible. Example: a 200x100 view has area 20000. A 200x40
        // visible rect gives 8000*2=16000<20000, which is rejected; 200x50 gives exactly 20000,
        // which passes.
        if (getArea(rect) * 2 < getArea(drawingRect)) return false
        return isViewAndParentsVisible(view)
    }

    private fun getArea(rect: Rect): Int {
        return (rect.right - rect.left) * (rect.bottom - rect.top)
    }

    private fun isViewAndParentsVisible(view: View): Boolean {
        // windowVisibility also catches the case where the whole window is hidden.
        if (view.windowVisibility != View.VISIBLE) return false
        if (view.visibility != View.VISIBLE) return false
        (view.parent as? View)?.let { parentView ->
            if (parentView.visibility != View.VISIBLE) return false
            // Recurses up the tree and stops at a parent that is not a View, such as the root's
            // parent.
            if (!isViewAndParentsVisible(parentView)) return false
        }
        return true
    }

    /**
     * Decides which stored offset and distance the scroll callback uses. A RecyclerView with no
     * layout manager counts as not horizontal, and any layout manager other than the listed ones
     * counts as horizontal. NestedScrollView and every other container count as vertical.
     */
    private fun isHorizontalScrollable(view: ScrollingView): Boolean {
        return when (view) {
            is RecyclerView -> {
                val layoutManager = view.layoutManager ?: return false
                when (layoutManager) {
                    is LinearLayoutManager -> {
                        layoutManager.orientation == RecyclerView.HORIZONTAL
                    }
                    is GridLayoutManager -> {
                        layoutManager.orientation == RecyclerView.HORIZONTAL
                    }
                    is StaggeredGridLayoutManager -> {
                        layoutManager.orientation == RecyclerView.HORIZONTAL
                    }
                    else -> {
                        true
                    }
                }
            }
            is NestedScrollView -> false
            else -> false
        }
    }

    /**
     * Undoes the observer from bind. Checks already posted still run.
     */
    fun release() {
        viewModel.getPageLiveData().removeObserver(pageChangeObserver)
    }

    /**
     * Inside this class, this nested type is the one used in the pending and reported sets.
     * Equality and hashing follow the same id rules as the top-level type.
     */
    class ResourceViewInfo(var itemView: View, var itemData: ShareResourceDataItem) {
        override fun equals(other: Any?): Boolean {
            return (other as? ResourceViewInfo)?.itemData?.resourceInfo?.id
                ?.equals(itemData.resourceInfo.id) ?: false
        }

        override fun hashCode(): Int {
            return itemData.resourceInfo.id.toInt()
        }
    }
}
