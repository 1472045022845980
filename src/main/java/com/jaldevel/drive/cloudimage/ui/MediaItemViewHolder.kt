/*
 * Binds one media cell of the selection grid. A null item gets a placeholder look: the default
 * drawable on a white background, with every overlay hidden. Any other item goes to the owning
 * factory's bindItem, which does the real binding.
 */
package com.jaldevel.drive.cloudimage.ui

import android.view.View
import com.jaldevel.drive.business.widget.paging.PagedAdapter
import com.jaldevel.drive.business.widget.paging.PagingItem
import com.jaldevel.drive.business.widget.paging.SelectedStatus
import com.jaldevel.drive.business.widget.paging.TimelineUniversalItemView
import com.torsavio.united.widget.ViewVisibilityUtils

internal class MediaItemViewHolder(
    private val rootView: View,
    private val activity: SelectMediaUploadDialogActivity,
    private val factory: MediaItemViewHolderFactory
) : PagedAdapter.ItemViewHolder(rootView) {
    /**
     * Looked up once when the holder is created, so each bind reuses the same view instead of
     * searching the view tree.
     */
    private val universalItemView: TimelineUniversalItemView =
        rootView.findViewById(R.id.timeline_universal_view)

    override fun bind(
        position: Int,
        item: PagingItem?,
        isEditModel: Boolean,
        selectedStatus: SelectedStatus
    ) {
        // Every overlay that bindItem may have shown is reset here, because a recycled cell keeps
        // the state of its previous item.
        if (item == null) {
            // 数据为空时显示默认占位图
            universalItemView.tvDuration?.let { ViewVisibilityUtils.hide(it) }
            universalItemView.tvGif?.let { ViewVisibilityUtils.hide(it) }
            rootView.setBackgroundColor(activity.whiteColor)
            universalItemView.imgThumbnail?.let {
                ViewVisibilityUtils.show(it)
                it.setImageDrawable(activity.defaultDrawable)
            }
            universalItemView.imgSelectedStatusView?.let { ViewVisibilityUtils.hide(it) }
            universalItemView.imgStatus?.let { ViewVisibilityUtils.hide(it) }
            universalItemView.imgViewDetail?.let { ViewVisibilityUtils.hide(it) }
            return
        }
        factory.bindItem(rootView, position, item, isEditModel, selectedStatus)
    }
}
