/*
 * Reports a "resource_impr" event once per resource id for list items that are at least half on
 * screen while the app is in the foreground. trackView records each bound item as pending, or as
 * already exposed if its id was reported before. flushPendingViews posts a check to each pending
 * view, and the scroll callback calls it whenever the list has moved far enough or reached an end.
 * bind must run before any scroll callback or report, since the list and the three event labels
 * are lateinit. Reported ids live in a companion set shared by every instance, so a resource
 * reported in one list is skipped in all others.
 */
package com.torsavio.united.record.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.torsavio.united.record.resourceLabel
import com.torsavio.united.record.sourceLabel
import com.torsavio.united.record.youtubeCategoryLabel
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.statistics.viewEventTrace
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.abs

/**
 * 主要是列表中曝光的处理逻辑
 */
class ResourceExposureEventTrace {
    // 竖向滑动偏移量
    private var lastVerticalOffset = 0f
    // 横向滑动偏移量
    private var lastHorizontalOffset = 0f
    /**
     * Set by bind; the scroll callback reads its offsets, so bind must come first.
     */
    private lateinit var rv: RecyclerView

    /**
     * Passed unchanged as the page, module and source arguments of every reported event.
     */
    private lateinit var other0page: String
    private lateinit var other1module: String
    private lateinit var other2source: String

    // 待曝光View
    private val pendingViews = CopyOnWriteArraySet<ResourceViewInfo>()
    // 已曝光View
    private val exposedViews = CopyOnWriteArraySet<ResourceViewInfo>()

    /** The callback that checks the list's exposure as it scrolls; see [onLayoutChangeCallback]. */
    fun getScrollCallback(): ScrollChangeCallback = onLayoutChangeCallback

    /**
     * Flushes only after a move of at least the debounce distance since the last flush, or at
     * either scroll end. Example: if the vertical distance comes to 90 px and the last offset is
     * 0, an offset of 60 does nothing, while 95 flushes and stores 95.
     */
    val onLayoutChangeCallback: ScrollChangeCallback by lazy {
        object : ScrollChangeCallback {
            override fun onCallback(view: View?, curX: Int, curY: Int, lastX: Int, lastY: Int) {
                val offset = rv.computeVerticalScrollOffset().toFloat()
                // Largest reachable offset; reaching it, or 0, forces a flush so items at the ends
                // are checked even after short moves.
                val maxOffset = (rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent()).toFloat()

                // Horizontal lists use the 20 dp distance and their own last offset; all others
                // use the 30 dp distance.
                if (isHorizontalLayout(rv)) {
                    if (abs(offset - lastHorizontalOffset) >= horizontalScrollDetectDebounceDistance
                        || offset >= maxOffset || offset <= 0f) {
                        flushPendingViews()
                        lastHorizontalOffset = offset
                    }
                } else {
                    if (abs(offset - lastVerticalOffset) >= verticalScrollDetectDebounceDistance
                        || offset >= maxOffset || offset <= 0f) {
                        flushPendingViews()
                        lastVerticalOffset = offset
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Thresholds in device pixels, resolved on first use from the application instance.
         */
        val verticalScrollDetectDebounceDistance by lazy {
            DeviceInfoUtils.dp2px(BaseShellApplication.getInstance(), 30f)
        }
        val horizontalScrollDetectDebounceDistance by lazy {
            DeviceInfoUtils.dp2px(BaseShellApplication.getInstance(), 20f)
        }
        /**
         * Weak references to every trace made by createTrace; entries are only ever added.
         */
        private val traceRegistry = CopyOnWriteArraySet<WeakReference<ResourceExposureEventTrace>>()
        /**
         * Process-wide set of reported resource ids; nothing here removes entries, so once an id
         * is reported every instance skips it.
         */
        private val exposedResourceIds = CopyOnWriteArraySet<Long>()

        fun createTrace(): ResourceExposureEventTrace {
            return ResourceExposureEventTrace().also { traceRegistry += WeakReference(it) }
        }

        private fun isIdExposed(id: Long): Boolean {
            return exposedResourceIds.contains(id)
        }

        private fun markIdExposed(id: Long) {
            exposedResourceIds += id
        }
    }

    /**
     * Runs later on the view's queue via post. The identity check drops stale checks whose info
     * was replaced by trackView after posting; on success the info moves from pending to exposed.
     */
    private fun reportIfExposed(info: ResourceViewInfo) {
        // In the background nothing is reported or moved, so the item stays pending for a later
        // flush.
        if (!ActivityLifecycleManager.isForeground()) return
        if (pendingViews.none { it === info }) return
        if (shouldReport(info.itemView, info.itemData)) {
            report(info.itemData)
            pendingViews.remove(info)
            exposedViews += info
        }
    }

    /**
     * 判断View在视图层级中是否可见
     */
    private fun isVisibleInHierarchy(view: View): Boolean {
        // Walks up the parent chain; a non-visible window, view or ancestor makes it hidden, and
        // reaching a parent that is not a View ends the walk as visible.
        if (view.windowVisibility != View.VISIBLE || view.visibility != View.VISIBLE) {
            return false
        }
        return (view.parent as? View)?.let {
            it.visibility == View.VISIBLE && isVisibleInHierarchy(it)
        } ?: true
    }

    /**
     * 判断View是否达标
     */
    private fun isViewExposed(view: View): Boolean {
        // Exposure needs at least half the drawing area visible. Example: a 100×200 rect is 20000;
        // a visible 100×100 part gives 10000×2 = 20000 and passes, while 100×99 gives 19800 and
        // fails.
        val display = Rect()
        view.getDrawingRect(display)

        val visualDisplay = Rect()
        return view.getLocalVisibleRect(visualDisplay) &&
                getArea(visualDisplay) * 2 >= getArea(display) &&
                isVisibleInHierarchy(view)
    }

    /**
     * Chooses which debounce distance and last offset the scroll callback uses; no layout manager
     * counts as vertical and any other manager type as horizontal.
     */
    private fun isHorizontalLayout(view: RecyclerView): Boolean {
       return when (val layoutManager = view.layoutManager) {
            is LinearLayoutManager -> layoutManager.orientation == RecyclerView.HORIZONTAL
            is GridLayoutManager -> layoutManager.orientation == RecyclerView.HORIZONTAL
            is StaggeredGridLayoutManager -> layoutManager.orientation == RecyclerView.HORIZONTAL
            null -> false
           else -> true
        }
    }

    /**
     * The id check runs first, so resources already reported skip the rect measurements.
     */
    private fun shouldReport(view: View, item: ShareResourceDataItem): Boolean {
        return !isIdExposed(item.resourceInfo.id) && isViewExposed(view)
    }

    private fun report(item: ShareResourceDataItem) {
        viewEventTrace("resource_impr", other0page, other1module, other2source) {
            // A positive YouTube category id selects the YouTube id and category label; otherwise
            // the share link and resource label are sent.
            val isYt = (item.youtubeInfo?.categoryId ?: 0L) > 0L
            if (isYt) {
                to("url", item.youtubeInfo?.origin_res_id.toString())
            } else {
                to("url", item.shareInfo.link)
            }
            to("type", item.sourceLabel)
            if (isYt) {
                to("category", item.youtubeCategoryLabel)
            } else {
                to("category", item.resourceLabel)
            }
        }

        // Marked after sending, so later checks in any trace skip this id.
        markIdExposed(item.resourceInfo.id)
    }

    /**
     * 手动提交待曝光View
     */
    fun flushPendingViews() {
        // Takes both set locks, the same ones trackView takes, while snapshotting the pending
        // entries. Each check is posted to the item view rather than run now.
        synchronized(pendingViews) {
            synchronized(exposedViews) {
                // Iterates a copy, so each queued check sees the sets as they are when it runs.
                pendingViews.toList().forEach { info ->
                    info.itemView.post { reportIfExposed(info) }
                }
            }
        }
    }

    /**
     * Only the first call takes effect; later calls with another list or other labels are ignored.
     */
    fun bind(rv: RecyclerView, other0page: String, other1module: String, other2source: String) {
        if (this::rv.isInitialized) return
        this.rv = rv
        this.other0page = other0page
        this.other1module = other1module
        this.other2source = other2source
    }

    /**
     * Called when an item is bound; the view may be recycled from another item.
     */
    fun trackView(itemView: View, itemData: ShareResourceDataItem) {
        val info = ResourceViewInfo(itemView, itemData)
        synchronized(pendingViews) {
            // A recycled view may still be pending for its old item; removing by view identity
            // stops the old item from being checked against this view.
            pendingViews.filter { it.itemView === itemView }.forEach { pendingViews.remove(it) }
        }
        when {
            // Ids already reported go straight to the exposed set and are never checked.
            isIdExposed(itemData.resourceInfo.id) -> synchronized(exposedViews) {
                exposedViews += info
            }
            else -> synchronized(pendingViews) {
                // Equality is by resource id, so += alone would keep an older entry with its old
                // view; removing first stores this view instead.
                pendingViews -= info
                pendingViews += info
            }
        }
        // Checks at once, so items visible without scrolling are reported.
        flushPendingViews()
    }

    /**
     * Width times height; an empty rect gives 0.
     */
    private fun getArea(rect: Rect): Int {
        return (rect.right - rect.left) * (rect.bottom - rect.top)
    }

}
