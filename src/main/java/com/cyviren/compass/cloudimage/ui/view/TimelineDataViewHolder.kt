/*
 * Fills one grid cell of the day timeline. A null item gets an empty placeholder, and a
 * TimelineMediaItem gets its thumbnail, a video duration or GIF badge, its selection look and a
 * drag-select tag. Any other item type leaves the cell as it was. Colour, thumbnail listener,
 * selection helper, item height and adapter all come from the shared TimelineDayView instance.
 */
package com.cyviren.compass.cloudimage.ui.view

import android.view.View
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.utils.FileType
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.business.widget.paging.PageDelayProvider
import com.cyviren.compass.business.widget.paging.SelectablePagingAdapter
import com.cyviren.compass.business.widget.paging.SelectedStatus
import com.cyviren.compass.business.widget.paging.TimelineUniversalItemView
import com.cyviren.compass.business.widget.dragselect.singledragselect.setDragSelectTag
import com.cyviren.compass.business.widget.recyclerview.dragselect.ItemTagListener
import com.cyviren.compass.cloudimage.model.TimelineMediaItem
import com.cyviren.compass.monitor.performance.DevicePerformanceChecker
import com.cyviren.compass.ui.cloudfile.FileCategory

/**
 * Created by TimelineDayView's data-item factory, which passes itself as dayView, so every cell
 * shares one listener and one selection helper.
 */
class TimelineDataViewHolder(private val itemRoot: View, private val dayView: TimelineDayView) :
    SelectablePagingAdapter.SelectableViewHolder(itemRoot) {

    private val universalItemView = itemRoot.findViewById<TimelineUniversalItemView>(R.id.itemView)

    override fun bind(
        position: Int,
        item: PageDelayProvider?,
        isMultiSelected: Boolean,
        selectedStatus: SelectedStatus
    ) {
        // A null item gets a placeholder. The thumbnail is set to a transparent resource so a
        // recycled cell does not keep the previous media's image, and the overlays are hidden.
        if (item == null) {
            universalItemView.tvDuration?.hide()
            universalItemView.tvGif?.hide()
            universalItemView.setBackgroundColor(dayView.whiteColor)
            universalItemView.imgThumbnail?.apply {
                show()
                setImageResource(R.color.transparent)
            }
            universalItemView.imgSelectedStatusView?.hide()
            universalItemView.imgStatus?.hide()
        } else if (item is TimelineMediaItem) {
            val media = item.media   // CloudFile 取媒体文件分类信息
            // GIF detection uses only the file path, not the media category.
            val gif = FileType.isSimpleGif(media.path)
            universalItemView.imgThumbnail?.let { imgThumbnail ->
                imgThumbnail.show()
                // Low-performance devices request the 64 size instead of 96. The shared listener
                // counts each load start and failure for the view's ThumbMonitor.
                ImageViewLoader.loadThumbnail(
                    imgThumbnail, dayView.context, media.path, media.md5,
                    media.isLocalFile(),
                    when {
                        // 低端机加载小尺寸缩略图
                        DevicePerformanceChecker.isLowPerformanceDevice(dayView.context) -> ThumbnailSizeType.THUMBNAIL_SIZE_64
                        else -> ThumbnailSizeType.THUMBNAIL_SIZE_96
                    }, dayView.glideLoadingListener
                )
            }

            // Shown only when the category equals the VIDEO ordinal and the duration is positive.
            // The text is formatted and coloured even when the view stays hidden.
            universalItemView.tvDuration?.let {
                // 视频播放时长
                it.setVisible(
                    FileCategory.VIDEO.ordinal == media.category
                            && (media.duration) > 0
                )
                val videoDuration = media.duration
                it.text = TimeUtils.formatDuration(videoDuration, false)
                it.setTextColor(dayView.whiteColor)
            }
            // After the badges, the selection helper gets the multi-select flag, this item's
            // selected state and the configured item height. The root view is then tagged with the
            // adapter position, or 0 when the adapter is absent.
            universalItemView.tvGif?.setVisible(gif)
            (dayView.selectedAnimalHelper).updateSelection(
                isMultiSelected,
                selectedStatus.isSelected(),
                itemRoot,
                universalItemView.imgSelectedStatusView,
                universalItemView.imgThumbnail,
                dayView.config.itemViewHeight,
                0.04f
            )
            (itemRoot).setDragSelectTag(ItemTagListener(itemRoot,dayView.adapter?.toAdapterPosition(position) ?: 0))
        }
    }

}
