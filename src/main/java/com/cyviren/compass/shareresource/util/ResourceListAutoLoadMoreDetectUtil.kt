/*
 * Turns scroll changes into visibility checks. detectedLoadMoreCallback is registered as a
 * ScrollChangeCallback. When the list moves down past the debounce distance, or sits at the
 * bottom, it asks every watcher added by addWatcher to test its item view. bindRecyclerView must
 * run before the first downward callback, because that callback reads recyclerView's scroll
 * values.
 */
package com.cyviren.compass.shareresource.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArraySet

class ResourceListAutoLoadMoreDetectUtil {
    private lateinit var recyclerView: RecyclerView
    /**
     * Offset at the last check, moved only when watchers were checked; reset puts it back to 0.
     */
    private var lastScrollOffset = 0F
    private val scrollDebounceDistance by lazy {
        DeviceInfoUtils.dip2px(recyclerView.context, 10f).toInt()
    }

    /**
     * Watchers compare by identity, so adding the same view twice gives two watchers.
     */
    private val visibleWatchers = CopyOnWriteArraySet<VisibleItemWatcher>(HashSet())

    val detectedLoadMoreCallback: ScrollChangeCallback by lazy {
        object : ScrollChangeCallback {
            override fun onCallback(view: View?, curX: Int, curY: Int, lastX: Int, lastY: Int) {
                // Upward moves are ignored; a zero change still goes on.
                if (curY - lastY < 0) return

                val scrolledDistance = recyclerView.computeVerticalScrollOffset().toFloat()
                // && binds tighter than || below: with a debounce of 30, a last offset of 100 and
                // an offset of 125 checks nothing, 130 checks watchers, and at the bottom (offset
                // >= range minus extent) every non-upward call checks them.
                val canScrolledDistance = (recyclerView.computeVerticalScrollRange()
                        - recyclerView.computeVerticalScrollExtent()).toFloat()

                // 去抖之后进行加载更多
                if (lastScrollOffset < scrolledDistance &&
                    scrolledDistance - lastScrollOffset >= scrollDebounceDistance ||
                    scrolledDistance >= canScrolledDistance
                ) {
                    synchronized(visibleWatchers) {
                        // Iteration uses a snapshot, so a watcher removing itself does not disturb
                        // the loop.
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
        // Only the first view bound is kept; later calls do nothing.
        if (this::recyclerView.isInitialized) return
        recyclerView = rv
    }

    fun reset() {
        visibleWatchers.clear()
        lastScrollOffset = 0F
    }

    fun addWatcher(itemView: View, threshold: Float, doWhenVisible: () -> Unit) {
        visibleWatchers.add(VisibleItemWatcher(itemView, threshold, doWhenVisible))
    }

    inner class VisibleItemWatcher(
        private val itemView: View,
        private val threshold: Float,
        private val doWhenVisible: () -> Unit
    ) {
        fun checkVisibility() {
            val rectGlobal = Rect()
            val isGlobalRectVisible: Boolean = itemView.getGlobalVisibleRect(rectGlobal)
            // A view with no part on screen is skipped and stays registered.
            if (!isGlobalRectVisible) return
            // Global visible height over the item's full height: 60px over 100px gives 0.6.
            if (((rectGlobal.bottom - rectGlobal.top) / itemView.height.toFloat()) >= threshold) {
                doWhenVisible()
                // Removing itself makes doWhenVisible run at most once per watcher.
                visibleWatchers.remove(this)
            }
        }
    }
}
