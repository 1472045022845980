/*
 * Re-enables the outer pager's swiping once the inner list reaches its end edge along its
 * orientation, comparing scroll offset with range minus extent. It runs on each scroll change and
 * marks the list as scrolled afterwards.
 */
package com.cyviren.compass.shareresource.ui.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyviren.compass.shareresource.util.ScrollChangeCallback

internal class EdgeScrollCallback(private val recyclerView: FollowingFeedInnerRecyclerView) :
    ScrollChangeCallback {
    override fun onCallback(
        view: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        if (recyclerView.getOrientation() == RecyclerView.HORIZONTAL) {
            val x = recyclerView.computeHorizontalScrollOffset()
            val range = recyclerView.computeHorizontalScrollRange()
            val extent = recyclerView.computeHorizontalScrollExtent()
            // For example, with range 1000 and extent 400 the end is reached at offset 600 or
            // more; content that fits (range minus extent is 0 or less) unlocks only if an earlier
            // callback already set isScrolled.
            if (x >= (range - extent) || ((range - extent) <= 0 && recyclerView.isScrolled)) {
                recyclerView.explorePager?.isUserInputEnabled = true
            }
        } else {
            val y = recyclerView.computeVerticalScrollOffset()
            val range = recyclerView.computeVerticalScrollRange()
            val extent = recyclerView.computeVerticalScrollExtent()
            if (y >= (range - extent) || ((range - extent) <= 0 && recyclerView.isScrolled)) {
                recyclerView.explorePager?.isUserInputEnabled = true
            }
        }
        // Set after the check, so the first callback on non-scrollable content does not unlock the
        // pager.
        recyclerView.isScrolled = true
    }
}
