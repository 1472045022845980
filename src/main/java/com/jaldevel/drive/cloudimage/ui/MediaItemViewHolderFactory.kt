/*
 * Creates and binds the media cells of the upload selection grid. The adapter gets holders through
 * createViewHolder. Each MediaItemViewHolder then calls back into bindItem with a non-null item.
 * bindItem loads the thumbnail, sets the duration, GIF and detail overlays, runs the selection
 * animation and tags the cell for drag selection. Colours, the animator, the animation duration
 * and the adapter all come from the owning activity.
 */
package com.jaldevel.drive.cloudimage.ui

import android.view.View
import com.jaldevel.drive.base.imageloader.ImageViewLoader
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectUtils
import com.jaldevel.drive.business.widget.paging.PagedAdapter
import com.jaldevel.drive.business.widget.paging.PagingItem
import com.jaldevel.drive.business.widget.paging.SelectedStatus
import com.jaldevel.drive.business.widget.paging.TimelineUniversalItemView
import com.jaldevel.drive.business.widget.paging.ViewHolderFactory
import com.jaldevel.drive.business.widget.recyclerview.SelectionUtils
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.cloudimage.model.MediaItem
import com.jaldevel.drive.ui.cloudfile.FileCategory
import com.torsavio.united.core.util.TextUtils2
import com.torsavio.united.widget.ViewVisibilityUtils

/**
 * 选择批量上传某个目录下的多媒体内容，对多媒体内容的ViewHolder进行封装
 */
internal class MediaItemViewHolderFactory(
        private val activity: SelectMediaUploadDialogActivity
) : ViewHolderFactory {

    /**
     * The layout resource id is reused as the view type value.
     */
    override val viewType: Int
        get() = R.layout.timeline_universal_item_view

    override fun createViewHolder(itemView: View): PagedAdapter.ItemViewHolder {
        return MediaItemViewHolder(itemView, activity, this)
    }

    fun bindItem(itemView: View, position: Int, item: PagingItem?, isEditModel: Boolean, selectedStatus: SelectedStatus) {
        val itemUniversal = itemView.findViewById<TimelineUniversalItemView>(R.id.timeline_universal_view)
        // Input that is not a MediaItem returns before any view is changed.
        val content = item as? MediaItem ?: return
        val media = content.media

        val isGif = FileType.isSimpleGif(media.path)
        itemUniversal.imgThumbnail?.let {
            ViewVisibilityUtils.show(it)
            ImageViewLoader.load(
                imageView = it,
                context = activity,
                path = media.path,
                size = null,
                isLocalImage = media.isLocalFile
            )
        }

        itemUniversal.imgViewDetail?.let {
            ViewVisibilityUtils.show(it)
        }

        // Duration shows only for video-category files with a positive duration. For example, an
        // image or a zero-length video keeps it hidden, though its text is still formatted and
        // set.
        itemUniversal.tvDuration?.let {
            ViewVisibilityUtils.setVisible(
                it,
                media.category == FileCategory.VIDEO.ordinal && media.duration > 0L
            )
            it.text = TextUtils2.TimeFormatter.formatDuration(media.duration, false)
            it.setTextColor(activity.whiteColor)
        }

        // Tapping the detail icon opens the preview with the item's database position and this
        // adapter position. This is the same call that the fragment's item click makes.
        itemUniversal.imgViewDetail?.setOnClickListener {
            activity.viewPicture(
                content.posInDataBase,
                position
            )
        }

        itemUniversal.tvGif?.let { ViewVisibilityUtils.setVisible(it, isGif) }
        activity.selectedAnimalHelper.animateSelection(
            isEditModel,
            selectedStatus.isSelected,
            itemView,
            itemUniversal.imgSelectedStatusView,
            itemUniversal.imgThumbnail,
            activity.config.animationDuration,
            0.04F
        )
        // The drag tag stores the selection position. When the fragment has no adapter, position 0
        // is used.
        DragSelectUtils.bindDragSelectTag(
            view = itemView,
            tag = SelectionUtils.SelectionHelpers.PositionSelectionTag(
                view = itemView,
                position = activity.selectFragment.adapter?.toSelectionPosition(position) ?: 0
            )
        )
    }
}
