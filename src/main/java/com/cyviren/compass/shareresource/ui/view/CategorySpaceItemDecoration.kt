package com.cyviren.compass.shareresource.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Spacing of a row of tag chips: 12dp before the first chip and after the last, 8dp between two
 * chips.
 */
class CategorySpaceItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val density = view.resources.displayMetrics.density
        val edge = (12 * density).roundToInt()
        val half = (4 * density).roundToInt()
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.set(if (position == 0) edge else half, 0, if (position == last) edge else half, 0)
    }
}
