package com.cyviren.compass.shareresource.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps of a feed grid: each cell gets half of [horizontalSpace] on its left and right (so two
 * neighbouring columns are [horizontalSpace] apart) and [verticalSpace] above and below.
 */
class SpacingItemDecoration(
    private val horizontalSpace: Int,
    private val verticalSpace: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = horizontalSpace / 2
        outRect.set(half, verticalSpace, horizontalSpace - half, verticalSpace)
    }
}
