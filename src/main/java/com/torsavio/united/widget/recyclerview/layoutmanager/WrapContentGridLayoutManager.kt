package com.torsavio.united.widget.recyclerview.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A grid layout manager for lists whose data may change between a notify call and the next
 * layout: the inconsistency RecyclerView then reports (IndexOutOfBoundsException) skips that one
 * layout pass instead of ending the app; the next pass lays out the current data.
 */
class WrapContentGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // The data changed under the pass; the next layout uses the new state.
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
