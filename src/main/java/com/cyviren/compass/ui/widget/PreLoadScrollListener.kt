package com.cyviren.compass.ui.widget

import android.widget.AbsListView

/**
 * Asks for the items just past the visible ones to be prepared (e.g. their thumbnails loaded): when
 * the list comes to rest, [OnPreLoadCallback.onPreLoad] gets the positions of up to
 * [OnPreLoadCallback.getPreLoadSize] items after the last visible one.
 */
class PreLoadScrollListener(private val callback: OnPreLoadCallback) : AbsListView.OnScrollListener {

    interface OnPreLoadCallback {
        fun getPreLoadSize(): Int
        fun onPreLoad(preloadItems: List<Int>)
    }

    private var firstVisible = 0
    private var visibleCount = 0
    private var totalCount = 0

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            val start = firstVisible + visibleCount
            val end = minOf(totalCount, start + callback.getPreLoadSize())
            if (start < end) callback.onPreLoad((start until end).toList())
        }
    }

    override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
        firstVisible = first
        visibleCount = visible
        totalCount = total
    }
}
