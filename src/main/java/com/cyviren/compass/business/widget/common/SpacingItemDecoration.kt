package com.cyviren.compass.business.widget.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Sets per-item offsets along one axis. The first item gets edgeSpacing on its leading side, the
 * last gets it on its trailing side, and every other side gets spacing. With spacing 8 and
 * edgeSpacing 16 on three items, the offsets are 16/8, 8/8 and 8/16, so neighbouring items end up
 * 16 apart.
 */
class SpacingItemDecoration(
    private val orientation: Int,
    private val spacing: Int = 0,
    private val edgeSpacing: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // NO_POSITION (-1) matches neither end, so such a view gets spacing on both sides.
        val position = parent.getChildAdapterPosition(view)
        if (orientation == RecyclerView.HORIZONTAL) {
            // A single item matches here first, so its trailing side gets spacing, not
            // edgeSpacing.
            if (position == 0) {
                outRect.left = edgeSpacing
                outRect.right = spacing
            } else if (position == parent.adapter!!.itemCount - 1) {
                outRect.left = spacing
                outRect.right = edgeSpacing
            } else {
                outRect.left = spacing
                outRect.right = spacing
            }
        } else {
            if (position == 0) {
                outRect.top = edgeSpacing
                outRect.bottom = spacing
            } else if (position == parent.adapter!!.itemCount - 1) {
                outRect.top = spacing
                outRect.bottom = edgeSpacing
            } else {
                outRect.top = spacing
                outRect.bottom = spacing
            }
        }
    }
}
