/*
 * A FrameLayout that builds its own list and empty view in code. Both fill the container, and the
 * empty view starts hidden.
 */
package com.cyviren.compass.business.widget.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.united.widget.hide
import com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.cyviren.compass.ui.widget.EmptyView

/** 包含 RecyclerView 与 EmptyView 的容器，EmptyView 初始隐藏 */
class StateRecyclerViewContainer : FrameLayout {
    val recyclerView: RecyclerView
    val emptyView: EmptyView
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The instance is a DragSelectRecyclerView, but it is exposed only through the
        // RecyclerView type.
        recyclerView = DragSelectRecyclerView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        emptyView = EmptyView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        // The empty view is added second, so when shown it draws over the list.
        addView(recyclerView)
        emptyView.hide()
        addView(emptyView)
    }

    /**
     * Reports the inner list's scroll state, so a parent checking this container sees whether the
     * list itself can still scroll.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        return recyclerView.canScrollVertically(direction)
    }


}
