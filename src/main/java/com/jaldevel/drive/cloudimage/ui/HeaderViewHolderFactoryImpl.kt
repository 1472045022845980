/*
 * Hands the paging adapter its header holder: each call wraps the same single inflated header view
 * in a new HeaderItemViewHolder.
 */
package com.jaldevel.drive.cloudimage.ui

import android.view.View
import com.jaldevel.drive.business.widget.paging.HeaderViewHolderFactory
import com.jaldevel.drive.business.widget.paging.PagedAdapter

class HeaderViewHolderFactoryImpl(
    private val headerView: View
) : HeaderViewHolderFactory {
    override fun createHeaderViewHolder(): PagedAdapter.ItemViewHolder {
        return HeaderItemViewHolder(headerView)
    }
}
