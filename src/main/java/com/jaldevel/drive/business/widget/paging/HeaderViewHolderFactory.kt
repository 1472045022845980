/*
 * Supplies one view holder used as a list header or footer.
 */
package com.jaldevel.drive.business.widget.paging

interface HeaderViewHolderFactory {
    fun createHeaderViewHolder(): PagedAdapter.ItemViewHolder
}
