package com.torsavio.united.widget.recyclerview.dragselect

import androidx.recyclerview.widget.RecyclerView

/**
 * The edge auto-scroll helper of business.widget.dragselect, taking this package's
 * [IAutoScrollListener].
 */
class RecyclerViewAutoScrollHelper(target: RecyclerView) :
    com.cyviren.compass.business.widget.dragselect.RecyclerViewAutoScrollHelper(target) {

    fun setAutoScrollListener(listener: IAutoScrollListener) {
        setAutoScrollListener(object : com.cyviren.compass.business.widget.dragselect.IAutoScrollListener {
            override fun onAutoScroll() = listener.onAutoScroll()
        })
    }
}
