/*
 * Sets vertical spacing for home list items by adapter position, giving the first item topSpace,
 * the last bottomSpace, and items flagged by the isSelectedContentItemBlock callback no spacing at
 * all.
 */
package com.cyviren.compass.home.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HomeItemDecoration(
    private val itemSpace: Int = 0,
    private val topSpace: Int = 0,
    private val bottomSpace: Int = 0,
    private val hasSpeedDialItem: () -> Boolean = { false },
    private val isSelectedContentItemBlock: (position: Int) -> Boolean = { false }
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // Branches are tried in order, so with one or two items position 0 or 1 wins and the
        // last-item bottomSpace is never applied; two plain neighbours end up 2 * itemSpace apart.
        when (position) {
            0 -> {
                outRect.top = topSpace
                // 判断是否有了快速拨盘
                outRect.bottom = if (hasSpeedDialItem()) itemSpace else 0
            }

            // 如果是精选内容模块，替换顶部间距
            1 -> {
                val result = isSelectedContentItemBlock(position)
                outRect.top = if (result) 0 else itemSpace
                outRect.bottom = if (result) 0 else itemSpace
            }

            (parent.adapter?.itemCount ?: 0) - 1 -> {
                outRect.top = itemSpace
                outRect.bottom = bottomSpace
            }
            else -> {
                val result = isSelectedContentItemBlock(position)
                outRect.top = if (result) 0 else itemSpace
                outRect.bottom = if (result) 0 else itemSpace
            }
        }
    }
}
