/*
 * Sets vertical spacing for items of the older home layout by adapter position: topSpace above the
 * first item, bottomSpace below the last, and itemSpace around items in between.
 */
package com.cyviren.compass.home.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HomeItemDecorationForOldInteractive(
    private val itemSpace: Int = 0,
    private val topSpace: Int = 0,
    private val bottomSpace: Int = 0,
    private val isBannerItem: (position: Int) -> Boolean = { false }
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)

        when (position) {
            0 -> {
                outRect.top = topSpace
                outRect.bottom = 0
            }

            // The second item never gets top space, so it sits flush against the first, whose
            // bottom is also 0; it also gets no bottom space when isBannerItem reports a banner.
            1 -> {
                val result = isBannerItem(position)
                outRect.top = 0
                outRect.bottom = if (result) 0 else itemSpace
            }

            (parent.adapter?.itemCount ?: 0) - 1 -> {
                outRect.top = itemSpace
                outRect.bottom = bottomSpace
            }
            else -> {
                outRect.top = itemSpace
                outRect.bottom = itemSpace
            }
        }
    }
}
