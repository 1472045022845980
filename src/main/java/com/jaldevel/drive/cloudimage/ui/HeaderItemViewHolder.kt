package com.jaldevel.drive.cloudimage.ui

import android.view.View
import com.jaldevel.drive.business.widget.paging.PagedAdapter
import com.jaldevel.drive.business.widget.paging.PagingItem
import com.jaldevel.drive.business.widget.paging.SelectedStatus

/**
 * The header's content is wired up once in initHeaderViewFactory.
 */
class HeaderItemViewHolder(
    headerView: View
) : PagedAdapter.ItemViewHolder(headerView) {
    override fun bindItem(
        position: Int,
        item: PagingItem?,
        isEditMode: Boolean,
        selectedStatus: SelectedStatus
    ) {
        // The header view is set up once when it is inflated; nothing to bind per item.
    }
}
