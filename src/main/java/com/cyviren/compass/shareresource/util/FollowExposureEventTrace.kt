/*
 * Reports each follow card's impression in a RecyclerView at most once per page key until the app
 * goes to the background. trackItem puts a card in the pending set, or in the reported set if its
 * page:id key is already in the shared exposedKeys, and then postVisibilityChecks queues a check
 * on every pending card's view. A card whose view is at least half visible, with visible
 * ancestors, is reported; its key is marked and it moves to the reported set. The companion keeps
 * weak references to instances from create, so foreground switches re-check pending cards and
 * background switches requeue reported ones. bind must run before the scroll callback or
 * trackItem, because the lateinit fields it sets are read there.
 */
package com.cyviren.compass.shareresource.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.shareresource.model.FollowInfoItem
import com.cyviren.compass.statistics.EventTraceReporter
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.abs

/**
 * 关注卡片曝光上报。
 */
class FollowExposureEventTrace internal constructor() {

    /**
     * Set only by the first bind call, so an instance stays tied to its first RecyclerView and
     * page values.
     */
    private lateinit var rv: RecyclerView
    private lateinit var other0page: String
    private lateinit var other1module: String
    private lateinit var other2source: String

    /**
     * Offsets at the last posted check; the scroll callback measures movement from these to
     * debounce.
     */
    private var lastVerticalOffset = 0f
    private var lastHorizontalOffset = 0f

    /**
     * Items still awaiting a visibility check. Entries are equal by item id; trackItem replaces an
     * entry with the same id, so each pending id is checked on the view it was last bound to.
     */
    private val pendingItems: MutableSet<FollowViewInfo> = CopyOnWriteArraySet(HashSet())
    /**
     * Cards already reported; requeueReported moves them back to pending so they can report again
     * once exposedKeys is cleared.
     */
    private val reportedItems: MutableSet<FollowViewInfo> = CopyOnWriteArraySet()

    private val scrollCallbackLazy = lazy {
        object : ScrollChangeCallback {
            override fun onCallback(
                containerView: View?,
                l: Int,
                t: Int,
                oldl: Int,
                oldt: Int
            ) {
                val currentOffset = rv.computeVerticalScrollOffset().toFloat()
                val totalRange =
                    rv.computeVerticalScrollRange() -
                        rv.computeVerticalScrollExtent()
                // Range minus extent, e.g. 3000 - 1000 = 2000, so an offset of 2000 or 0 counts as
                // an edge and skips the debounce.
                val maxOffset = totalRange.toFloat()
                // 滚动到两端时不做防抖，直接检查
                val isAtEdge = currentOffset >= maxOffset || currentOffset <= 0f
                if (rv.isHorizontalLayout()) {
                    // With a threshold of 60 px, moving from 100 to 150 posts nothing, while
                    // moving to 160 posts checks.
                    if (abs(currentOffset - lastHorizontalOffset) >= getHorizontalDistance() ||
                        isAtEdge
                    ) {
                        postVisibilityChecks()
                        // The baseline moves only when checks are posted, so small scrolls add up
                        // until they pass the threshold.
                        lastHorizontalOffset = currentOffset
                    }
                } else {
                    if (abs(currentOffset - lastVerticalOffset) >= getVerticalDistance() ||
                        isAtEdge
                    ) {
                        postVisibilityChecks()
                        lastVerticalOffset = currentOffset
                    }
                }
            }
        }
    }

    /**
     * Built on first access; the same callback object is returned every time afterwards.
     */
    val scrollCallback: ScrollChangeCallback
        get() = scrollCallbackLazy.value

    fun bind(rv: RecyclerView, other0page: String, other1module: String, other2source: String) {
        // Later bind calls are ignored, which keeps the page values stable for keys already
        // marked.
        if (this::rv.isInitialized) return
        this.rv = rv
        this.other0page = other0page
        this.other1module = other1module
        this.other2source = other2source
    }

    /**
     * 追踪关注卡片项。同 page+id 已曝光的加入已上报集合，否则加入待检集合。
     */
    fun trackItem(itemView: View, itemData: FollowInfoItem) {
        val viewInfo = FollowViewInfo(itemView, itemData)
        // A card whose key is already exposed goes straight to reported and is not checked again
        // until a background switch.
        if (isExposed(other0page, itemData.id)) {
            synchronized(reportedItems) {
                synchronized(reportedItems) {
                    reportedItems.add(viewInfo)
                }
            }
        } else {
            synchronized(pendingItems) {
                // Removing first is needed because adding an element equal by id would otherwise
                // leave the old entry and its old view in place.
                pendingItems.remove(viewInfo)
                pendingItems.add(viewInfo)
            }
        }
        // Checks run at once so a card already on screen reports without waiting for a scroll.
        postVisibilityChecks()
    }

    /**
     * 对待检集合中的每一项，在其 View 上 post 一次曝光检查。
     */
    fun postVisibilityChecks() {
        synchronized(reportedItems) {
            synchronized(pendingItems) {
                // The snapshot lets cards leave the set while checks run; each check is queued on
                // its view rather than run in this call.
                pendingItems.toList().forEach { viewInfo ->
                    viewInfo.itemView.post {
                        reportIfVisible(viewInfo)
                    }
                }
            }
        }
    }

    private fun requeueReported() {
        synchronized(reportedItems) {
            pendingItems.addAll(reportedItems)
            reportedItems.clear()
        }
    }

    /**
     * 尝试单个上报，满足曝光条件时上报并移至 reported。
     */
    private fun reportIfVisible(viewInfo: FollowViewInfo) {
        // Checks made while in the background are dropped; the foreground listener posts them
        // again.
        if (!ActivityLifecycleManager.isAppForeground()) return
        if (shouldReport(viewInfo.itemView, viewInfo.itemData)) {
            reportExposure(viewInfo.itemData)
            pendingItems.remove(viewInfo)
            reportedItems.add(viewInfo)
        }
    }

    /**
     * 同 page 同 id 已曝光则不再上报；否则按可见面积判断。
     */
    private fun shouldReport(
        view: View,
        item: FollowInfoItem
    ): Boolean {
        // The key is checked again here because a check queued earlier, or another instance on the
        // same page, may have marked it since trackItem ran.
        return !isExposed(other0page, item.id) && isMostlyVisible(view)
    }

    private fun reportExposure(item: FollowInfoItem) {
        EventTraceReporter.viewEventTrace("recommend_follow_card_impr", other0page, other1module, other2source) {
            to("uid", item.id)
        }
        // The key is page and id joined by a colon, e.g. "home:42", and it is shared by all
        // instances.
        markExposed(other0page, item.id)
    }

    /**
     * 曝光阈值：可见面积 >= 50% 且自身及各级父 View 均可见。
     */
    private fun isMostlyVisible(view: View): Boolean {
        val drawingRect = Rect().also { view.getDrawingRect(it) }
        val visibleRect = Rect()
        // False when no part of the view is visible in its local coordinates.
        if (!view.getLocalVisibleRect(visibleRect)) return false
        // Example: with a 100x200 drawing rect (20000), a visible 100x99 (9900 * 2 = 19800) fails,
        // while 100x100 passes at exactly half.
        if (getVisibleArea(visibleRect) * 2 < getVisibleArea(drawingRect)) return false
        return isViewAndParentsVisible(view)
    }

    private fun getVisibleArea(rect: Rect): Int =
        (rect.right - rect.left) * (rect.bottom - rect.top)

    /**
     * 递归验证 view 及父级不被置 GONE/INVISIBLE。
     * 仅查 visibility，不查 alpha。
     */
    private fun isViewAndParentsVisible(view: View): Boolean {
        // windowVisibility also fails the check when the whole window is hidden.
        if (view.windowVisibility != View.VISIBLE || view.visibility != View.VISIBLE) return false
        val parent = view.parent
        // Recursion stops at the root, whose parent is not a View.
        return parent !is View || (parent.visibility == View.VISIBLE && isViewAndParentsVisible(parent))
    }

    private fun RecyclerView.isHorizontalLayout(): Boolean {
        return when (val lm = layoutManager) {
            // With no layout manager, the list is treated as vertical.
            null -> false
            is LinearLayoutManager -> lm.orientation == RecyclerView.HORIZONTAL
            is GridLayoutManager -> lm.orientation == RecyclerView.HORIZONTAL
            is StaggeredGridLayoutManager -> lm.orientation == RecyclerView.HORIZONTAL
            else -> true
        }
    }

    companion object {
        /**
         * Debounce distances of 30dp (vertical) and 20dp (horizontal), converted once on first
         * use.
         */
        private val verticalDebounceLazy = lazy {
            DeviceInfoUtils.dip2px(BaseShellApplication.getInstance(), 30f)
        }
        private val horizontalDebounceLazy = lazy {
            DeviceInfoUtils.dip2px(BaseShellApplication.getInstance(), 20f)
        }

        /**
         * Weak references do not keep instances alive; cleared ones are skipped in flushAll.
         */
        private val exposureTraces =
            CopyOnWriteArraySet<WeakReference<FollowExposureEventTrace>>(HashSet())

        private val exposedKeys: MutableSet<String> = CopyOnWriteArraySet()

        fun getVerticalDistance(): Int = verticalDebounceLazy.value

        fun getHorizontalDistance(): Int = horizontalDebounceLazy.value

        /**
         * Only instances made here are reached by foreground and background flushes.
         */
        fun create(): FollowExposureEventTrace {
            val trace = FollowExposureEventTrace()
            exposureTraces.add(WeakReference(trace))
            return trace
        }

        /**
         * 注册前后台切换监听。
         * 切前台：重新检查所有实例的待检项。切后台：已上报项移回待检并清空已曝光记录。
         */
        private val listenerRegistered = java.util.concurrent.atomic.AtomicBoolean(false)

        /** At the home screen's start: exposures count afresh, and the lifecycle listener is registered once. */
        fun reset() {
            exposedKeys.clear()
            // compareAndSet ensures the listener is added at most once, however often reset is
            // called.
            if (listenerRegistered.compareAndSet(false, true)) {
                registerLifecycleListener()
            }
        }

        fun registerLifecycleListener() {
            ActivityLifecycleManager.addForegroundListener { isForeground ->
                flushAll(isForeground)
            }
        }

        private fun flushAll(isForeground: Boolean) {
            synchronized(exposedKeys) {
                synchronized(exposureTraces) {
                    val traces = exposureTraces
                        .mapNotNull { it.get() }
                    if (isForeground) {
                        traces.forEach { it.postVisibilityChecks() }
                    } else {
                        // Reported cards are requeued before the keys are cleared, so every card
                        // can be reported again after returning to the foreground.
                        traces.forEach { it.requeueReported() }
                        exposedKeys.clear()
                    }
                }
            }
        }

        /**
         * 查询指定 page+id 是否已在内存级曝光记录中。
         */
        private fun isExposed(page: String, id: Long): Boolean =
            exposedKeys.contains("${page}:${id}")

        /**
         * 标记指定 page+id 已曝光。
         */
        private fun markExposed(page: String, id: Long) {
            exposedKeys.add("${page}:${id}")
        }
    }
}
