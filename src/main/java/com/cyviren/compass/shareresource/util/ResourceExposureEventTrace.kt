/*
 * Tracks which share-resource items in a RecyclerView have been seen on screen and reports one
 * impression per resource. trackView files each bound item view into pendingViews (resource not
 * yet reported) or reservedViews (already reported). checkPendingViews posts a check for each
 * pending view, and a view that is at least half visible is reported, moved to reservedViews and
 * its key recorded in the companion's sets, which every instance from create() shares. Once
 * reset() registers the listener, a foreground signal of true rechecks all pending views; false
 * returns reserved views to pending and clears resource ids. initialize must run before trackView
 * or checkPendingViews, which otherwise log and return.
 */
package com.cyviren.compass.shareresource.util

import android.graphics.Rect
import android.view.View
import androidx.core.view.ScrollingView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.statistics.EventTraceReporter
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArraySet

class ResourceExposureEventTrace {
    private lateinit var moduleName: String
    private lateinit var pageName: String
    private lateinit var sourceName: String
    internal lateinit var recyclerView: RecyclerView
    /**
     * Views whose resource has not been reported yet; each check may report one and move it to
     * reservedViews.
     */
    private val pendingViews = CopyOnWriteArraySet<ResourceViewInfo>(HashSet())
    /**
     * Views whose resource is already reported, kept so flushPendingViews can return them to
     * pending for a fresh report.
     */
    private val reservedViews = CopyOnWriteArraySet<ResourceViewInfo>(HashSet())
    /**
     * Scroll offsets at the last check run by ScrollExposureCallback, compared against the
     * debounce distances.
     */
    internal var lastVerticalOffset = 0f
    internal var lastHorizontalOffset = 0f

    val onLayoutChangeCallback: ScrollChangeCallback by lazy { ScrollExposureCallback(this) }

    companion object {
        /**
         * Computed once on first use and shared by every instance.
         */
        private val verticalDebounceDistance by lazy {
            DeviceInfoUtils.dp2Px(BaseShellApplication.getInstance(), 30f)
        }
        private val horizontalDebounceDistance by lazy {
            DeviceInfoUtils.dp2Px(BaseShellApplication.getInstance(), 20f)
        }

        internal fun getVerticalDebounceDistance(): Int = verticalDebounceDistance
        internal fun getHorizontalDebounceDistance(): Int = horizontalDebounceDistance

        internal fun isHorizontalRecycler(instance: ResourceExposureEventTrace, scrollable: ScrollingView): Boolean =
            instance.isHorizontalLayout(scrollable)

        /**
         * Held weakly so a tracker does not stay reachable through this set; cleared references
         * are skipped by mapNotNull.
         */
        private val instances = CopyOnWriteArraySet<WeakReference<ResourceExposureEventTrace>>(HashSet())
        /**
         * Keyed by resourceInfo.id, or by youtubeInfo.origin_res_id when isFromYoutubeCrack is
         * true; markExposed and isExposedInSet must choose the key the same way.
         */
        private val exposedResourceIds = CopyOnWriteArraySet<Long>(HashSet())
        private val exposedYoutubeResIds = CopyOnWriteArraySet<String>(HashSet())
        private fun markExposed(data: ShareResourceDataItem) {
            val youtube = data.youtubeInfo
            if (youtube == null || !youtube.isFromYoutubeCrack) {
                exposedResourceIds.add(data.resourceInfo.id)
            } else {
                exposedYoutubeResIds.add(youtube.origin_res_id)
            }
        }

        private fun isExposedInSet(data: ShareResourceDataItem): Boolean {
            val youtube = data.youtubeInfo
            if (youtube != null && youtube.isFromYoutubeCrack) {
                return exposedYoutubeResIds.contains(youtube.origin_res_id)
            }
            return exposedResourceIds.contains(data.resourceInfo.id)
        }

        /**
         * Locks exposedResourceIds, then instances. The false branch clears only
         * exposedResourceIds; exposedYoutubeResIds is cleared only by reset().
         */
        private fun flushAll(isActive: Boolean) {
            synchronized(exposedResourceIds) {
                synchronized(instances) {
                    if (isActive) {
                        instances.mapNotNull { it.get() }.forEach { it.checkPendingViews() }
                    } else {
                        instances.mapNotNull { it.get() }.forEach { it.flushPendingViews() }
                        exposedResourceIds.clear()
                    }
                }
            }
        }

        fun create(): ResourceExposureEventTrace {
            val instance = ResourceExposureEventTrace()
            instances.add(WeakReference(instance))
            return instance
        }

        private val listenerRegistered = java.util.concurrent.atomic.AtomicBoolean(false)

        /** At the home screen's start: exposures count afresh, and the foreground listener is registered once. */
        fun reset() {
            exposedResourceIds.clear()
            exposedYoutubeResIds.clear()
            // compareAndSet lets only the first call register, however often reset() runs.
            if (listenerRegistered.compareAndSet(false, true)) {
                registerForegroundListener()
            }
        }

        fun registerForegroundListener() {
            ActivityLifecycleManager.addAppForegroundListener { flushAll(it) }
        }
    }

    /**
     * For example, isFromYoutubeCrack true gives "ytb_resource_impr", and a null youtubeInfo gives
     * "resource_impr".
     */
    private fun reportImpression(data: ShareResourceDataItem) {
        val eventId = if (data.youtubeInfo?.isFromYoutubeCrack == true) {
            "ytb_resource_impr"
        } else {
            "resource_impr"
        }
        EventTraceReporter.logViewWithScope(eventId, pageName, moduleName, sourceName) {
            ShareResourceUtils.fillTraceParams(this, data)
        }
        // Marked after logging, so every instance then skips this resource until the sets are
        // cleared.
        markExposed(data)
    }

    /**
     * Width times height: a 200 by 100 rect gives 20000, an empty rect 0.
     */
    private fun getRectArea(rect: Rect): Int = (rect.right - rect.left) * (rect.bottom - rect.top)

    /**
     * Locks pendingViews, then reservedViews, the same order as checkPendingViews, so the two
     * cannot lock each other out.
     */
    private fun flushPendingViews() {
        synchronized(pendingViews) {
            synchronized(reservedViews) {
                pendingViews.addAll(reservedViews)
                reservedViews.clear()
            }
        }
    }

    private fun isInitialized(): Boolean {
        return ::recyclerView.isInitialized
    }

    /**
     * Walks up the parent chain and passes once it reaches a parent that is not a View, such as at
     * the root of the hierarchy.
     */
    private fun isVisibleInParents(view: View): Boolean {
        if (view.windowVisibility != View.VISIBLE || view.visibility != View.VISIBLE) {
            return false
        }

        val parent = view.parent as? View
        return parent == null || (parent.visibility == View.VISIBLE && isVisibleInParents(parent))
    }

    /**
     * The drawing rect is the whole view; the local visible rect is the part not clipped. For a
     * 200 by 100 view, 200 by 50 visible gives 10000 * 2 >= 20000 and passes, while 200 by 49
     * fails.
     */
    private fun isViewVisibleEnough(view: View): Boolean {
        val windowVisibleRect = Rect()
        view.getDrawingRect(windowVisibleRect)
        val recyclerVisibleRect = Rect()
        return view.getLocalVisibleRect(recyclerVisibleRect) &&
                getRectArea(recyclerVisibleRect) * 2 >= getRectArea(windowVisibleRect) &&
                isVisibleInParents(view)

    }

    private fun isHorizontalLayout(scrollable: ScrollingView): Boolean {
        if (scrollable !is RecyclerView) return false
        // A plain ScrollingView or a RecyclerView without a layout manager counts as vertical.
        val lm = scrollable.layoutManager ?: return false
        return when (lm) {
            is LinearLayoutManager -> lm.orientation == RecyclerView.HORIZONTAL
            is GridLayoutManager   -> lm.orientation == RecyclerView.HORIZONTAL
            is StaggeredGridLayoutManager -> {
                lm.orientation == StaggeredGridLayoutManager.HORIZONTAL
            }
            // Any other layout manager is treated as horizontal
            else -> true
        }
    }

    private fun shouldReportExposure(
        itemView: View,
        itemData: ShareResourceDataItem
    ): Boolean {
        // An already reported resource returns false before any view geometry is measured.
        return !isExposedInSet(itemData)
            && isViewVisibleEnough(itemView)
    }

    /**
     * Each check is posted to the item's own view so it runs on the UI thread after pending
     * layout. The views may change before the posted check runs, so checkViewExposure tests
     * membership again.
     */
    fun checkPendingViews() {
        if (!isInitialized()) {
            "ResourceExposureEventTrace is not initialize.".e()
            return
        }

        synchronized(pendingViews) {
            synchronized(reservedViews) {
                for (item in pendingViews.toList()) {
                    item.itemView.post {
                        checkViewExposure(this, item)
                    }
                }
            }
        }
    }

    fun initialize(rv: RecyclerView, other0page: String, other1module: String, other2source: String) {
        // Only the first call takes effect; later arguments are ignored.
        if (isInitialized()) return

        this.recyclerView = rv
        pageName = other0page
        moduleName = other1module
        sourceName = other2source
    }

    fun trackView(itemView: View, itemData: ShareResourceDataItem) {
        if (!isInitialized()) {
            "ResourceExposureEventTrace is not initialize.".e()
            return
        }
        val viewInfo = ResourceViewInfo(itemView, itemData)
        synchronized(pendingViews) {
            // A recycled itemView rebound to new data drops its old entry, so nothing is checked
            // against stale data.
            pendingViews.filter { it.itemView === itemView }.forEach { pendingViews.remove(it) }
        }

        if (isExposedInSet(itemData)) {
            synchronized(reservedViews) {
                reservedViews.add(viewInfo)
            }
        } else {
            synchronized(pendingViews) {
                // A set's add keeps an existing equal element, so removing first makes the new
                // object the one stored.
                pendingViews.remove(viewInfo)
                pendingViews.add(viewInfo)
            }
        }
        // Checks at once instead of waiting for the next scroll.
        checkPendingViews()
    }

    private fun checkViewExposure(
        instance: ResourceExposureEventTrace,
        viewInfo: ResourceViewInfo
    ) {
        // In the background nothing is reported; views stay pending until the foreground signal
        // rechecks them.
        if (!ActivityLifecycleManager.isAppForeground()) return
        // Identity test: an entry replaced by trackView or already moved to reservedViews is
        // skipped.
        if (instance.pendingViews.none { it === viewInfo }) return

        with(instance) {
            if (shouldReportExposure(viewInfo.itemView, viewInfo.itemData)) {
                reportImpression(viewInfo.itemData)
                pendingViews.remove(viewInfo)
                reservedViews.add(viewInfo)
            }
        }
    }
}
