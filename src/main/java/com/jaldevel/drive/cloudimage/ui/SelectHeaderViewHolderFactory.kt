/*
 * Supplies the header holder for the paged grid. Every call wraps the same header view passed in.
 */
package com.jaldevel.drive.cloudimage.ui

import android.view.View
import com.jaldevel.drive.business.widget.paging.HeaderViewHolderFactory
import com.jaldevel.drive.business.widget.paging.PagedAdapter

internal class SelectHeaderViewHolderFactory(
    private val headerView: View
) : HeaderViewHolderFactory {
    override fun createHeaderViewHolder(): PagedAdapter.ItemViewHolder {
        return HeaderViewHolder(headerView)
    }
}
