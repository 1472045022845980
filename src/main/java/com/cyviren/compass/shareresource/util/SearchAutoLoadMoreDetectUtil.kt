/*
 * Checks registered item views for visibility as the ScrollingView passed in scrolls down.
 * detectedLoadMoreCallback, registered as a ScrollChangeCallback, takes offset, range and extent
 * from that container. After a downward move past the debounce distance, or at the bottom, it asks
 * each watcher to test its view. A watcher whose local visible height over full height reaches its
 * threshold runs its action once and drops out. There is no reset, so the saved offset and the
 * watchers last as long as this object.
 */
package com.cyviren.compass.shareresource.util

import android.graphics.Rect
import android.view.View
import androidx.core.view.ScrollingView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArraySet

class SearchAutoLoadMoreDetectUtil(private val scrollContainer: ScrollingView) {
    private lateinit var recyclerView: RecyclerView
    private var lastScrollOffset = 0F
    /**
     * Reads recyclerView's context, so bindRecyclerView must come before the first callback where
     * the offset has grown past lastScrollOffset, the first point this value is read.
     */
    private val scrollDebounceDistance by lazy {
        DeviceInfoUtils.dip2px(recyclerView.context, 10f).toInt()
    }

    private val visibleWatchers = CopyOnWriteArraySet<SearchVisibleItemWatcher>(HashSet())

    val detectedLoadMoreCallback: ScrollChangeCallback by lazy {
        object : ScrollChangeCallback {
            override fun onCallback(view: View?, curX: Int, curY: Int, lastX: Int, lastY: Int) {
                // Upward moves return early; the offset saved at the last check stays as it was.
                if (curY - lastY < 0) return

                val scrolledDistance = scrollContainer.computeVerticalScrollOffset().toFloat()
                val canScrolledDistance = (scrollContainer.computeVerticalScrollRange()
                        - scrollContainer.computeVerticalScrollExtent()).toFloat()

                // 去抖之后进行加载更多
                if (lastScrollOffset < scrolledDistance &&
                    scrolledDistance - lastScrollOffset >= scrollDebounceDistance ||
                    scrolledDistance >= canScrolledDistance
                ) {
                    synchronized(visibleWatchers) {
                        visibleWatchers.forEach {
                            it.checkVisibility()
                        }
                    }
                    lastScrollOffset = scrolledDistance
                }
            }
        }
    }

    fun bindRecyclerView(rv: RecyclerView) {
        if (this::recyclerView.isInitialized) return
        recyclerView = rv
    }

    fun addWatcher(itemView: View, threshold: Float, doWhenVisible: () -> Unit) {
        visibleWatchers.add(SearchVisibleItemWatcher(itemView, threshold, doWhenVisible))
    }

    inner class SearchVisibleItemWatcher(
        private val itemView: View,
        private val threshold: Float,
        private val doWhenVisible: () -> Unit
    ) {
        fun checkVisibility() {
            val rectGlobal = Rect()
            val isGlobalRectVisible: Boolean = itemView.getGlobalVisibleRect(rectGlobal)
            // The local rect is taken even for views off screen, but it is used only once the
            // global check passes; for example, 45px visible of 90px gives 0.5.
            val rectLocal = Rect()
            itemView.getLocalVisibleRect(rectLocal)
            if (!isGlobalRectVisible) return
            // Local visible height over the full height of the item view.
            if (((rectLocal.bottom - rectLocal.top) / itemView.height.toFloat()) >= threshold) {
                doWhenVisible()
                // Removal ends this watcher, so each action runs at most once.
                visibleWatchers.remove(this)
            }
        }
    }
}
