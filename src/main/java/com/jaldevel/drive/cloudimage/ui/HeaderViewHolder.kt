/*
 * Header row holder that wraps a header view built elsewhere. Binding only writes a debug log, so
 * the header's content is set where the view is created.
 */
package com.jaldevel.drive.cloudimage.ui

import android.view.View
import com.jaldevel.drive.business.widget.paging.PagedAdapter
import com.jaldevel.drive.business.widget.paging.PagingItem
import com.jaldevel.drive.business.widget.paging.SelectedStatus
import com.torsavio.kotlin.extension.d

internal class HeaderViewHolder(
    headerView: View
) : PagedAdapter.ItemViewHolder(headerView) {

    override fun bind(position: Int, item: PagingItem?, isEditModel: Boolean, selectedStatus: SelectedStatus) {
        "updateItemView".d()
    }
}
