/*
 * Pairs a view type with a way to build a selectable view holder from a view.
 */
package com.cyviren.compass.business.widget.paging

import android.view.View

interface ViewHolderFactory {
    val viewType: Int
    fun createViewHolder(view: View): SelectablePagingAdapter.SelectableViewHolder
}
