/*
 * Supplies the two ViewHolderFactory objects that RecentlyWatchedListAdapter uses for a sectioned
 * list of recently watched videos: one for date headers and one for video rows. The section holder
 * binds only items flagged isSectionItem and the data holder binds only the others, so the adapter
 * must pair each item with the matching factory. A data row picks one of two paths: a cloud file,
 * whose duration is in milliseconds, or shared item data, whose duration is already in seconds.
 * Both paths feed formatProgressText, which sets the duration text, the progress bar and the play
 * icon together. Rows that need a cropped cover keep their Glide target so the next bind can
 * cancel it.
 */
package com.torsavio.united.record.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Outline
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.valnetec.drive.R
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.TimeUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.record.model.RecentlyVideoSection
import com.torsavio.united.record.model.RecentlyWatchedVideo
import com.torsavio.united.record.ui.adapter.RecentlyWatchedListAdapter
import com.torsavio.united.record.ui.adapter.ViewHolderFactory
import com.torsavio.united.record.widget.SectionWrapper
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.torsavio.united.widget.visible
import com.cyviren.compass.base.imageloader.displayWithUrlV4
import com.cyviren.compass.base.imageloader.im2ImageWithFilePathV3
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.util.updateOfflineStatus
import kotlin.math.abs
import kotlin.math.max

/**
 * The context feeds only the two lazily resolved resources, and each create call returns a new
 * factory object.
 */
class RecentlyWatchedListVHFactory(
    context: Context
) {
    private val defaultDrawable by lazy {
        context.resources.getDrawable(R.color.ic_default_image)
    }
    private val whiteColor by lazy {
        ContextCompat.getColor(context, android.R.color.white)
    }

    companion object {
        /**
         * 横版资源图片的剪切比例
         */
        val defaultCropRatio: Float = (kotlin.runCatching {
            // Read once, when the companion object is first used. A lookup that throws or returns
            // null falls back to 0.3, so a 1280 px wide cover is cropped to 384 px wide.
            RemoteConfigHolder.getConfig("horizontal_resource_image_crop_ratio")
        }.getOrNull() as Double?)?.toFloat() ?: 0.3f
    }

    /**
     * 生成数据的ViewHolder
     */
    fun createDataFactory(
        onClickItemListener: (item: SectionWrapper<RecentlyVideoSection, RecentlyWatchedVideo>) -> Unit,
        clickCheckItem: (
            item: SectionWrapper<RecentlyVideoSection, RecentlyWatchedVideo>,
            position: Int
        ) -> Unit
    ): ViewHolderFactory {
        // Every holder this factory builds captures the same two callbacks passed to
        // createDataFactory.
        return object : ViewHolderFactory {
            override val layoutId: Int get() = R.layout.record_item_recently_watched_video_data_dark
            override fun createViewHolder(itemView: View): RecentlyWatchedListAdapter.SectionViewHolder {
                return createDataViewHolder(itemView, onClickItemListener, clickCheckItem)
            }
        }
    }

    /**
     * 生成[SectionViewHolderFactory]实例
     */
    fun createSectionFactory(): ViewHolderFactory {
        return SectionViewHolderFactory()
    }

    /**
     * Builds header rows that show only a section name and keep their check box hidden.
     */
    private class SectionViewHolderFactory : ViewHolderFactory {

        class SectionTitleViewHolder(
            itemView: View,
            private val dateView: TextView,
            private val checkBoxView: ImageView
        ) : RecentlyWatchedListAdapter.SectionViewHolder(itemView) {

            override fun bind(
                position: Int,
                item: SectionWrapper<RecentlyVideoSection, RecentlyWatchedVideo>,
                isEdit: Boolean,
                isCheck: Boolean
            ) {
                // A non-section item is skipped, so the views keep whatever text they were last
                // given.
                if (!item.isSectionItem) {
                    return
                }
                val info = item.section
                dateView.text = info?.sectionName
                // section的选择框不展示
                checkBoxView.gone()
                // Clearing the selection stops a recycled header from showing a checked state left
                // over from an earlier bind.
                checkBoxView.isSelected = false
            }

        }

        override val layoutId: Int get() = R.layout.record_item_recently_watched_video_section_dark

        /**
         * Views are found once, when the holder is created, and handed to the holder, so bind does
         * no lookups.
         */
        override fun createViewHolder(itemView: View): RecentlyWatchedListAdapter.SectionViewHolder {
            val checkBoxView = itemView.findViewById<ImageView>(R.id.img_checkbox)
            val dateView = itemView.findViewById<TextView>(R.id.tv_date)
            return SectionTitleViewHolder(itemView, dateView, checkBoxView)
        }

    }

    private fun createDataViewHolder(
        itemView: View,
        onClickItemListener: (item: SectionWrapper<RecentlyVideoSection, RecentlyWatchedVideo>) -> Unit,
        clickCheckItem: (
            item: SectionWrapper<RecentlyVideoSection, RecentlyWatchedVideo>,
            position: Int
        ) -> Unit
    ): RecentlyWatchedListAdapter.SectionViewHolder {
        // The fields are looked up once per holder. thumbnailLayout is resolved on the first bind
        // that reaches the rounded-corner step.
        return object : RecentlyWatchedListAdapter.SectionViewHolder(itemView) {
            private val img = itemView.findViewById<ImageView>(R.id.img_thumbnail)
            private val nameView = itemView.findViewById<TextView>(R.id.tv_name)
            private val offlineStatusIcon = itemView.findViewById<ImageView>(R.id.iv_offline_status)
            private val timeSizeView = itemView.findViewById<TextView>(R.id.tv_time_size)
            private val checkView = itemView.findViewById<ImageView>(R.id.img_checked)
            private val durationView = itemView.findViewById<TextView>(R.id.tv_duration)
            private val progressBar = itemView.findViewById<ProgressBar>(R.id.progress_bar_video_play)
            private val imgPlay = itemView.findViewById<ImageView>(R.id.img_play)
            private val thumbnailLayout by lazy { itemView.findViewById<ConstraintLayout>(R.id.img_thumbnail_layout) }
            /**
             * Holds the pending Glide request for a cropped shorts cover so the next bind can
             * cancel it.
             */
            private var shortsTarget: SimpleTarget<Bitmap>? = null

            fun getImgThumbnail() = img

            override fun bind(
                position: Int,
                item: SectionWrapper<RecentlyVideoSection, RecentlyWatchedVideo>,
                isEdit: Boolean,
                isCheck: Boolean
            ) {
                if (item.isSectionItem) {
                    return
                }
                val data = item.child
                if (data == null) {
                    return
                }
                // The outline provider is set again on every bind. Each outline call turns 5 dp
                // into pixels and clips the thumbnail container to rounded corners.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 缩略图圆角
                    thumbnailLayout.outlineProvider = object : ViewOutlineProvider() {
                        override fun getOutline(view: View, outline: Outline?) {
                            outline?.setRoundRect(
                                0,
                                0,
                                view.width,
                                view.height,
                                DeviceInfoUtils.dip2px(view.context, 5.0f).toFloat()
                            )
                        }
                    }
                    thumbnailLayout.setClipToOutline(true)
                }
                img.visible()
                nameView.visible()
                checkView.isSelected = isCheck
                with(checkView) {
                    setOnClickListener {
                        // The position is captured at bind time, so the callback gets the position
                        // the row had when it was last bound.
                        clickCheckItem(item, position)
                    }
                }
                val lastViewTime = data.getViewProgress()
                // This is only a first guess. formatProgressText sets the visibility of
                // durationView again on both the cloud and shared-item paths.
                durationView.show(lastViewTime > 0L)
                with(itemView) {
                    setOnClickListener {
                        // isEdit is fixed when the listener is created, so the row must be bound
                        // again for a change of edit mode to affect clicks.
                        if (isEdit) {
                            clickCheckItem(item, position)
                        } else {
                            onClickItemListener(item)
                        }
                    }
                }
                // Cancels any cropped cover still loading for the item this recycled row showed
                // before. Without this, its late callback could overwrite the new thumbnail.
                Glide.with(itemView.context).clear(shortsTarget)
                shortsTarget = null
                if (data.isCloudFile()) {
                    val context = itemView.context
                    img.im2ImageWithFilePathV3(
                        context,
                        data.cloudFile.path,
                        data.cloudFile.md5,
                        data.cloudFile.isLocalFile()
                    )
                    // 云文件时长单位为毫秒，转换为秒
                    val mDuration = max(data.cloudFile.duration, 0L)
                    // Negative durations are clamped to 0. Milliseconds become whole seconds:
                    // 125000 ms gives 125, which formatProgressText compares with the viewing
                    // progress.
                    durationView.text = formatProgressText(mDuration / 1000, data)
                    updateOfflineStatus(
                        context,
                        data.cloudFile.offlineStatus,
                        offlineStatusIcon,
                        nameView,
                        PathUtils.getFileName(data.cloudFile.filename)
                    )
                    val time = TimeUtil.formatTime(
                        data.mTime, TimeUtil.defaultPattern()
                    )
                    val size = FileSizeFormatter.formatSize(
                        data.cloudFile.size
                    )
                    // The formatted time and the formatted size are joined with a single space.
                    timeSizeView.text = "$time $size"
                } else {
                    val itemData = data.itemData
                    if (itemData != null) {
                        // 封面为空白时使用缩略图
                        val cover = itemData.shareInfo.shareCover?.coverUrl2?.ifBlank {
                            itemData.shareInfo.shareThumbs?.thumbUrl2
                        }
                        cover?.let {
                            // A shortsStatus of 1 takes the crop path. A missing status counts as
                            // 0 and loads the cover directly.
                            val isLongVideoShorts = itemData.youtubeInfo?.shortsStatus ?: 0
                            if (isLongVideoShorts == 1) { // 横版长视频shorts裁剪
                                // A missing picSize falls back to 1 for both sides, giving a
                                // height-to-width ratio of 1.
                                val width = itemData.resourceInfo.picSize?.width ?: 1
                                val height = itemData.resourceInfo.picSize?.height ?: 1
                                val request = Glide.with(itemView.context).asBitmap()
                                shortsTarget = request.load(cover)
                                    .apply(
                                        RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    ).into(object : SimpleTarget<Bitmap>() {
                                        // Runs after decoding and sets the cropped bitmap, or null
                                        // if cropping failed, on this holder's thumbnail.
                                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                            val croppedBitmap = crop2ShortsBitmap(
                                                resource,
                                                height.toFloat() / width.toFloat()
                                            )
                                            getImgThumbnail().setImageBitmap(croppedBitmap)
                                        }
                                    })
                            } else {
                                img.displayWithUrlV4(cover)
                            }
                        }
                        // 总时长取视频时长与分享时长中的较大值
                        val mDuration = max(
                            data.duration,
                            max(itemData.shareInfo.duration, 0L)
                        )
                        durationView.text = formatProgressText(mDuration, data)
                        // Shared items always pass the default offline status. Only cloud files
                        // pass their real status.
                        updateOfflineStatus(
                            itemView.context,
                            OfflineStatus.STATUS_DEFAULT.status,
                            offlineStatusIcon,
                            nameView,
                            itemData.resourceInfo.name
                        )
                        val time = TimeUtil.formatTime(
                            data.mTime, TimeUtil.defaultPattern()
                        )
                        val size = FileSizeFormatter.formatSize(
                            itemData.shareInfo.fileSize
                        )
                        timeSizeView.text = "$time $size"
                    }
                }
            }

            /**
             * Chooses among three states using seconds. Duration 600 with progress 150 is more
             * than 1 apart: the bar shows 25 and the text is progress/total. Progress 599 or 600
             * is within 1 and not past the end, so the row shows as finished at 100. Progress 601,
             * or a duration of 0, hides the text and bar and shows the play icon. The caller puts
             * the returned text into durationView, and an empty string goes with the hidden state.
             */
            private fun formatProgressText(mDuration: Long, data: RecentlyWatchedVideo): String {
                var progressText = ""
                if (mDuration > 0 && abs(mDuration - data.getViewProgress()) > 1) {
                    // 不同才显示进度
                    durationView.visible()
                    imgPlay.gone()
                    progressBar.visible()
                    progressBar.max = 100
                    try {
                        // The percentage is progress times 100 divided by the duration, then
                        // truncated: 150 * 100 / 600 = 25.
                        progressBar.progress = (data.getViewProgress() * 100 / mDuration).toInt()
                    } catch (e: Throwable) {
                        // 忽略进度设置失败
                    }
                    // formatDuration takes milliseconds, so both values in seconds are multiplied
                    // by 1000.
                    progressText =
                        "${TimeUtils.formatDuration(data.getViewProgress() * 1000, false)}/${
                            TimeUtils.formatDuration(
                                mDuration * 1000,
                                false
                            )
                        }"
                } else if (mDuration >= data.getViewProgress() && mDuration != 0L) {
                    // 已看完，进度条强制设置为完整
                    durationView.visible()
                    imgPlay.gone()
                    progressBar.visible()
                    progressBar.max = 100
                    progressBar.progress = 100
                    progressText = itemView.context.resources.getString(R.string.record_video_finished)
                } else {
                    // 其余情况隐藏durationView，只显示播放icon
                    durationView.gone()
                    progressBar.gone()
                    imgPlay.visible()
                }
                return progressText
            }

            /**
             * Crops from the center. The width is the source width times defaultCropRatio, and the
             * height is that width times hwRatio. For example, a 1280x720 source with ratio 0.3
             * and hwRatio 1920/1080 gives 384x682, starting at x 448 and y 19. Bitmap.createBitmap
             * throws when the area falls outside the source, and null is returned instead.
             */
            private fun crop2ShortsBitmap(source: Bitmap, hwRatio: Float): Bitmap? {
                try {
                    val scaleWidth = (source.width * defaultCropRatio).toInt()
                    val height = (scaleWidth * hwRatio).toInt()
                    // 居中裁剪
                    return Bitmap.createBitmap(
                        source,
                        (source.width - scaleWidth) / 2,
                        (source.height - height) / 2,
                        scaleWidth,
                        height
                    )
                } catch (e: Throwable) {
                    return null
                }
            }

        }
    }

}
