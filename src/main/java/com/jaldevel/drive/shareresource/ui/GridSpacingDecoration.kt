/*
 * Gives every grid cell equal left and right insets and no bottom inset. The top inset is dropped
 * for the cells right after the feed adapter's headers, and the header count is read from the
 * fragment on every layout pass.
 */
package com.jaldevel.drive.shareresource.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cyviren.compass.shareresource.ui.ShareResourceFeedFragmentRich

class GridSpacingDecoration(
    private val verticalSpacing: Int,
    private val horizontalSpacing: Int,
    private val fragment: ShareResourceFeedFragmentRich
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager
        // When the layout manager is not a staggered grid, two columns are assumed.
        val spanCount = (layoutManager as? StaggeredGridLayoutManager)?.spanCount ?: 2
        // The first row below the headers gets no top spacing
        val top = if (fragment.videoFeedAdapter.getHeaderCount() == 1) {
            // For example, with one header and spanCount 2, positions 0 and 1 get 0 and position 2
            // onward gets the spacing.
            if (parent.getChildAdapterPosition(view) >= spanCount) verticalSpacing else 0
        } else if (fragment.videoFeedAdapter.getHeaderCount() == 2) {
            // With two headers and spanCount 2, positions 0 through 2 get 0.
            if (parent.getChildAdapterPosition(view) > spanCount) verticalSpacing else 0
        } else {
            // Any other header count, zero included, gives every item the top spacing.
            verticalSpacing
        }

        outRect.set(horizontalSpacing, top, horizontalSpacing, 0)
    }
}
