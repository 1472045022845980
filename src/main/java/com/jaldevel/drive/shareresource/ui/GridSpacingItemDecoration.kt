/*
 * Adds even gaps between the cells of a grid list by setting offsets around each child view. The
 * column count comes from the `GridLayoutManager`, and the side gap is half the vertical one.
 * First-row cells get no top gap, first-column cells get no left gap, and last-column cells get no
 * right gap.
 */
package com.jaldevel.drive.shareresource.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val verticalSpacing: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Falls back to 3 columns when the layout manager is not a `GridLayoutManager`.
        val column = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 3
        // Integer division, so a `verticalSpacing` of 3 gives a side gap of 1.
        val horizonSpacing = verticalSpacing / 2
        val position = parent.getChildAdapterPosition(view)

        when {
            // Items in the first row get no top offset, so the grid starts flush with the list's
            // top edge.
            position < column -> {
                when (position % column) {
                    0 -> outRect.set(0, 0, horizonSpacing, 0)
                    // With one column, `column - 1` is 0, so the branch above always matches
                    // first.
                    column - 1 -> outRect.set(horizonSpacing, 0, 0, 0)
                    else -> outRect.set(horizonSpacing, 0, horizonSpacing, 0)
                }
            }
            else -> {
                when (position % column) {
                    // Example with 3 columns and spacing 4: position 4 is column 1, giving left 2,
                    // top 4, right 2.
                    0 -> outRect.set(0, verticalSpacing, horizonSpacing, 0)
                    column - 1 -> outRect.set(horizonSpacing, verticalSpacing, 0, 0)
                    else -> outRect.set(horizonSpacing, verticalSpacing, horizonSpacing, 0)
                }
            }
        }
    }
}
