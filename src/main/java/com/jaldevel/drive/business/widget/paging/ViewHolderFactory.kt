/*
 * Builds an item view holder around a given root for one view type.
 */
package com.jaldevel.drive.business.widget.paging

import android.view.View

interface ViewHolderFactory {
    val viewType: Int
    fun createViewHolder(root: View): PagedAdapter.ItemViewHolder
}
