/*
 * Supplies a new selectable view holder for a paging list header.
 */
package com.cyviren.compass.business.widget.paging

interface HeaderViewHolderFactory {
    fun createViewHolder(): SelectablePagingAdapter.SelectableViewHolder
}
