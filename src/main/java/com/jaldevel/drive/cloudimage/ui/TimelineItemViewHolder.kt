/*
 * Binds one media cell of the grid, reading its shared drawable, colours, helper and config from
 * LocalMediaBackupListActivity. A null item is a placeholder: it shows the default drawable on a
 * white background and hides every overlay. A MediaItem loads its thumbnail from the media path
 * and shows the duration for videos and a badge for simple GIFs. It also sets the backup badge and
 * lets the shared selection helper update the cell for edit mode and selection. Items of any other
 * type leave the cell unchanged.
 */
package com.jaldevel.drive.cloudimage.ui

import android.view.View
import com.jaldevel.drive.base.imageloader.ImageViewLoader
import com.jaldevel.drive.business.widget.paging.PagedAdapter
import com.jaldevel.drive.business.widget.paging.PagingItem
import com.jaldevel.drive.business.widget.paging.SelectedStatus
import com.jaldevel.drive.business.widget.paging.TimelineUniversalItemView
import com.jaldevel.drive.cloudimage.R
import com.jaldevel.drive.cloudimage.model.MediaItem
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.ui.cloudfile.FileCategory
import com.torsavio.united.core.util.TextUtils2
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show

class TimelineItemViewHolder(
    private val view: View,
    private val activity: LocalMediaBackupListActivity,
) : PagedAdapter.ItemViewHolder(view) {
    /**
     * Looked up once per holder; each overlay on it is nullable and is only touched through safe
     * calls.
     */
    private val universalItemView = view.findViewById<TimelineUniversalItemView>(R.id.cloud_image_item_view)

    override fun bindItem(
        position: Int,
        item: PagingItem?,
        isEditMode: Boolean,
        selectedStatus: SelectedStatus
    ) {
        if (item == null) {
            universalItemView.tvDuration?.hide()
            universalItemView.tvGif?.hide()
            view.setBackgroundColor(activity.whiteColor)

            universalItemView.imgThumbnail
                ?.also { imgThumbnail ->
                    imgThumbnail.show()
                    imgThumbnail.setImageDrawable(activity.defaultDrawable)
                }
            universalItemView.imgSelectedStatusView?.hide()
            universalItemView.imgStatus?.hide()
        } else if (item is MediaItem) {
            val media = item.media
            val isSimpleGif = FileType.isSimpleGif(media.path)
            universalItemView.imgThumbnail?.also { imgThumbnail ->
                imgThumbnail.show()
                ImageViewLoader.load(
                    imgThumbnail,
                    activity,
                    item.media.path,
                    null,
                    isLocal = item.media.isLocalFile
                )
            }
            universalItemView.tvDuration?.also { tvDuration ->
                val isVideo = media.category == FileCategory.VIDEO.ordinal
                tvDuration.setVisible(isVideo && media.duration > 0)
                tvDuration.text = TextUtils2.TimeFormatter.formatDuration(media.duration, false)
                tvDuration.setTextColor(activity.whiteColor)
            }
            universalItemView.tvGif?.setVisible(isSimpleGif)

            // State 0 falls into the fallback branch of bindBackupStatus, so each media cell shows
            // the waiting icon.
            activity.bindBackupStatus(
                state = 0,
                imageView = universalItemView.imgStatus
            )
                // The card size comes from the activity's adapter config, tying the selection
                // effect to the grid's thumbnail size.
                activity.selectedAnimalHelper.updateSelection(
                    isEditModel = isEditMode,
                    selected = selectedStatus.isSelected(),
                    view,
                    imgSelected = universalItemView.imgSelectedStatusView,
                    imgThumbnail = universalItemView.imgThumbnail,
                    cardSize = activity.config.thumbnailSize,
                    bigRatio = 0.04f
                )
        }
    }
}
