/*
 * Binds one grid cell of the cleanup timeline. A null item draws a placeholder; a
 * TimelineMediaItem draws its thumbnail, video duration, GIF badge and selection state. Colors,
 * the default drawable, the selection animator and the cell height all come from the owning
 * LocalMediaCleanupListActivity. Any other non-null item type leaves the cell as it was last
 * bound.
 */
package com.cyviren.compass.cloudimage.ui

import android.view.View
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.utils.FileType
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.cyviren.compass.base.imageloader.load
import com.cyviren.compass.business.widget.paging.SelectablePagingAdapter
import com.cyviren.compass.business.widget.paging.SelectedStatus
import com.cyviren.compass.business.widget.paging.TimelineUniversalItemView
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.cloudimage.model.TimelineMediaItem
import com.cyviren.compass.ui.cloudfile.FileCategory

/**
 * @description: 媒体数据卡
 * @className: DataItemViewHolder
 */
class DataItemViewHolder(
    view: View,
    private val activity: LocalMediaCleanupListActivity
) : SelectablePagingAdapter.SelectableViewHolder(view) {

    /**
     * Looked up once when the holder is created, and reused on every bind as the cell is recycled.
     */
    private val universalItemView: TimelineUniversalItemView = view.findViewById(R.id.itemView)

    override fun bind(
        position: Int,
        item: PagingItem?,
        isMultiSelected: Boolean,
        status: SelectedStatus
    ) {
        // A null item is a paging slot whose data is not loaded yet. Every badge and selection
        // view is hidden so a recycled cell shows nothing left over from its previous item.
        if (item == null) {
            universalItemView.tvDuration?.hide()
            universalItemView.tvGif?.hide()
            itemView.setBackgroundColor(activity.whiteColor)
            universalItemView.imgThumbnail?.let {
                it.show()
                it.setImageDrawable(activity.defaultDrawable)
            }
            universalItemView.imgSelectedStatusView?.hide()
            universalItemView.imgStatus?.hide()
            return
        }

        if (item is TimelineMediaItem) {
            val file = item.media
            val isGif = FileType.isSimpleGif(file.path)

            universalItemView.imgThumbnail?.let {
                it.show()
                it.load(
                    activity.applicationContext,
                    file.path,
                    null,
                    file.isLocalFile()
                )
            }

            universalItemView.tvDuration?.apply {
                // The duration shows only when the stored category number equals VIDEO's ordinal
                // and the duration is above zero. The text is written even when the view stays
                // hidden.
                val visible = file.category == FileCategory.VIDEO.ordinal && file.duration > 0
                this.setVisible(visible)
                this.text = TimeUtils.formatDuration(file.duration, false)
                setTextColor(activity.whiteColor)
            }

            universalItemView.tvGif?.setVisible(isGif)

            // Status 0 matches neither 104 nor 204 in bindBackupStatus, so that method takes its
            // last branch and shows the no-backup icon.
            activity.bindBackupStatus(0, universalItemView.imgStatus)

            activity.selectedAnimalHelper.updateSelection(
                isMultiSelected,
                status.isSelected(),
                itemView,
                universalItemView.imgSelectedStatusView,
                universalItemView.imgThumbnail,
                activity.config.itemViewHeight,
                0.04f
            )

            // Runs after bindBackupStatus, so every media cell ends with its status icon hidden
            // whatever that call set.
            universalItemView.imgStatus.hide()
        }
    }
}
