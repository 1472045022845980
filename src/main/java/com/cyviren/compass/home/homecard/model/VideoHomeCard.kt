/*
 * Renders a home card for a list of cloud videos and picks one of three layouts by how many files
 * the list holds. bind hands off to a one-file, two-file or many-file binder. Each binder shows
 * its own layout and hides the others, loads thumbnails, sets names and durations, and wires the
 * close, view-all and thumbnail clicks. The many-file layout fills a horizontal list through the
 * nested adapter. Closing calls observeData, which deletes the card through the home manager and
 * runs the callback stored by bind.
 */
package com.cyviren.compass.home.homecard.model

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.equalsWith
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.record.ui.activity.VideoRecentlyWatchedActivity
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.monitor.performance.DevicePerformanceChecker
import com.cyviren.compass.statistics.StatisticsReporter
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class VideoHomeCard(cTimeMillis: Long, data: List<CloudFile>, totalFileCount: Int) :
    HomeCard(4, cTimeMillis, totalFileCount) {

    private val files: List<CloudFile> = data

    override val title: String get() = HomeCardUtils.buildBucketKey(timestamp, type)

    /**
     * Two video cards match only when equalsWith reports their file lists equal, comparing pairs
     * with ==. A card of any other type never matches.
     */
    override fun isContentSame(other: HomeCard): Boolean {
        if (other !is VideoHomeCard) return false
        return files.equalsWith(other.files) { old, new -> old == new }
    }

    /**
     * Always shows the fixed "recently" string; the timestamp plays no part in it.
     */
    private fun setTimeText(context: Context, timeText: TextView) {
        timeText.text = context.getString(R.string.media_home_time_card_recently)
    }

    /**
     * Used for three or more files. It hides the one-file and two-file layouts, so a holder
     * earlier bound with fewer files shows only this one.
     */
    private fun bindMoreLayout(context: Context, fragment: Fragment, holder: BaseViewHolder) {
        holder.findViewById<View>(R.id.layout_home_card_video_one).hide()
        holder.findViewById<View>(R.id.layout_home_card_video_two).hide()
        holder.findViewById<View>(R.id.layout_home_card_video_more).show()

        val tvTimeMore = holder.findViewById<TextView>(R.id.tv_time_more)
        setTimeText(context, tvTimeMore)

        bindCloseButton(context, fragment, holder.findViewById<View>(R.id.iv_close_more))
        bindViewAllButton(context, holder.findViewById<View>(R.id.ll_all_more))

        // Builds a fresh horizontal layout manager and adapter on every bind and hands the whole
        // file list to it. The adapter shows every file, not just the first few.
        val mediaVideoMoreRecyclerView = holder.findViewById<RecyclerView>(R.id.media_video_more_recycler_view)
        val layoutManager = LinearLayoutManager(holder.itemView.context)
        val videoHomeCardMoreAdapter = VideoHomeCardMoreAdapter(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mediaVideoMoreRecyclerView.layoutManager = layoutManager
        mediaVideoMoreRecyclerView.adapter = videoHomeCardMoreAdapter
        videoHomeCardMoreAdapter.setData(files, totalFileCount, timestamp)
    }

    /**
     * Used for exactly one file. The early return only guards an empty list, which bind already
     * rules out.
     */
    private fun bindOneLayout(context: Context, fragment: Fragment, holder: BaseViewHolder) {
        val file = files.firstOrNull() ?: return

        holder.findViewById<View>(R.id.layout_home_card_video_one).show()
        holder.findViewById<View>(R.id.layout_home_card_video_two).hide()
        holder.findViewById<View>(R.id.layout_home_card_video_more).hide()

        val imgThumbnailOne = holder.findViewById<ImageView>(R.id.img_thumbnail_one)
        // Index 1 selects the 1600 maximum thumbnail size for the single large preview.
        loadThumbnail(imgThumbnailOne, file, 1)

        // Clicking opens only this file, wrapped in a one-element list.
        bindThumbnailClick(context, imgThumbnailOne, CollectionUtils.toArrayList(listOf(file)))

        val tvTimeOne = holder.findViewById<TextView>(R.id.tv_time_one)
        setTimeText(context, tvTimeOne)
        bindCloseButton(context, fragment, holder.findViewById<View>(R.id.iv_close_one))
        bindViewAllButton(context, holder.findViewById<View>(R.id.ll_all_one))

        val tvNameOne = holder.findViewById<TextView>(R.id.tv_name_one)
        tvNameOne.text = file.filename
        val tvDuration = holder.findViewById<TextView>(R.id.tv_duration)
        tvDuration.text = TimeUtils.formatDuration(file.duration, false)
    }

    /**
     * Used for exactly two files. Either getter returns null on a shorter list, and the method
     * then leaves the holder untouched.
     */
    private fun bindTwoLayout(context: Context, fragment: Fragment, holder: BaseViewHolder) {
        val leftFile = files.firstOrNull() ?: return
        val rightFile = files.getOrNull(1) ?: return

        holder.findViewById<View>(R.id.layout_home_card_video_one).hide()
        holder.findViewById<View>(R.id.layout_home_card_video_two).show()
        holder.findViewById<View>(R.id.layout_home_card_video_more).hide()

        val imgThumbnail1 = holder.findViewById<ImageView>(R.id.img_thumbnail1_two)
        val imgThumbnail2 = holder.findViewById<ImageView>(R.id.img_thumbnail2_two)
        // Index 2 picks the smaller size: 200 on low-performance devices and 300 otherwise.
        loadThumbnail(imgThumbnail1, leftFile, 2)
        loadThumbnail(imgThumbnail2, rightFile, 2)

        bindThumbnailClick(context, imgThumbnail1, CollectionUtils.toArrayList(listOf(leftFile)))
        bindThumbnailClick(context, imgThumbnail2, CollectionUtils.toArrayList(listOf(rightFile)))

        val tvTimeTwo = holder.findViewById<TextView>(R.id.tv_time_two)
        setTimeText(context, tvTimeTwo)
        bindCloseButton(context, fragment, holder.findViewById<View>(R.id.iv_close_two))
        bindViewAllButton(context, holder.findViewById<View>(R.id.ll_all_two))

        val tvName1Two = holder.findViewById<TextView>(R.id.tv_name1_two)
        tvName1Two.text = leftFile.filename
        val tvName2Two = holder.findViewById<TextView>(R.id.tv_name2_two)
        tvName2Two.text = rightFile.filename
        val tvDuration1Two = holder.findViewById<TextView>(R.id.tv_duration1_two)
        tvDuration1Two.text = TimeUtils.formatDuration(leftFile.duration, false)
        val tvDuration2Two = holder.findViewById<TextView>(R.id.tv_duration2_two)
        tvDuration2Two.text = TimeUtils.formatDuration(rightFile.duration, false)
    }

    /**
     * Passing the fragment as the lifecycle owner ties the delete observation to it, and the
     * stored callback then removes the card.
     */
    private fun bindCloseButton(context: Context, fragment: Fragment, ivClose: View) {
        ivClose.setOnClickListener {
            observeData(context, fragment)
            StatisticsReporter.reportClick("home_card_video_close_click")
        }
    }

    /**
     * Opens the recently-watched videos screen from the given context and reports the click.
     */
    private fun bindViewAllButton(context: Context, llAll: View) {
        llAll.setOnClickListener {
            val intent = VideoRecentlyWatchedActivity.createIntent(context)
            context.startActivity(intent)
            StatisticsReporter.reportClick("home_card_video_view_all_click")
        }
    }

    /**
     * Opening media needs an Activity, so with any other context the click only reports the event.
     */
    private fun bindThumbnailClick(context: Context, imageView: ImageView, files: ArrayList<CloudFile>) {
        imageView.setOnClickListener {
            if (context is Activity) {
                DriveContext.openNormalMedia(context, files)
            }
            StatisticsReporter.reportClick("home_card_video_click")
        }
    }

    /**
     * index picks the size: 1 is used for the single-file layout and 2 for each half of the
     * two-file layout. Any other value falls back to 300.
     */
    private fun loadThumbnail(imageView: ImageView, file: CloudFile, index: Int) {
        val thumbnailSize = when (index) {
            1 -> {
                if (DevicePerformanceChecker.isLowPerformanceDevice(BaseShellApplication.getContext())) {
                    ThumbnailSizeType.THUMBNAIL_MAX_SIZE_1600
                } else {
                    ThumbnailSizeType.THUMBNAIL_MAX_SIZE_1600
                }
            }
            2 -> {
                if (DevicePerformanceChecker.isLowPerformanceDevice(BaseShellApplication.getContext())) {
                    ThumbnailSizeType.THUMBNAIL_SIZE_200
                } else {
                    ThumbnailSizeType.THUMBNAIL_SIZE_300
                }
            }
            else -> ThumbnailSizeType.THUMBNAIL_SIZE_300
        }
        GlideImageLoader.getInstance().loadThumbnail(
            SimpleFileInfo(file.path, file.md5),
            R.color.timeline_image_default_bg_color,
            0,
            0,
            true,
            thumbnailSize,
            imageView,
            null
        )
    }

    override fun bind(
        fragment: Fragment,
        holder: BaseViewHolder,
        onNotifyDataSetChanged: () -> Unit,
        onDeleted: () -> Unit,
    ) {
        super.bind(fragment, holder, onNotifyDataSetChanged, onDeleted)
        // An empty list keeps the stored delete callback but binds nothing and reports no show
        // event.
        if (files.isEmpty()) return
        // For example, 1 file gives the single layout, 2 files give the pair layout, and 5 files
        // give a horizontal list of all 5.
        when (files.size) {
            1 -> bindOneLayout(holder.itemView.context, fragment, holder)
            2 -> bindTwoLayout(holder.itemView.context, fragment, holder)
            else -> bindMoreLayout(holder.itemView.context, fragment, holder)
        }
        // Runs after the layout binder, so a tap anywhere on the card also opens the
        // recently-watched screen, not just the per-layout view-all area. requireContext throws if
        // the fragment is detached.
        bindViewAllButton(fragment.requireContext(), holder.itemView)
        StatisticsReporter.reportShow("home_card_video_show")
    }

    /**
     * Feeds the many-file layout. It keeps its own list of files and binds one thumbnail, name and
     * duration per item.
     */
    class VideoHomeCardMoreAdapter(private val context: Context) :
        RecyclerView.Adapter<VideoHomeCardMoreAdapter.ViewHolder>() {
        private val list = mutableListOf<CloudFile>()

        /**
         * Replaces the contents with newData and notifies the range covering the new size.
         */
        fun setData(newData: List<CloudFile>, totalFileCount: Int, timestamp: Long) {
            list.clear()
            list.addAll(newData)
            notifyItemRangeChanged(0, list.size)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.home_item_media_video_merge, parent, false)
            return ViewHolder(itemView)
        }

        /**
         * Views are looked up lazily on the first bind and then reused for later binds of the same
         * holder.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val thumbnailView by lazy {
                itemView.findViewById<ImageView>(R.id.img_thumbnail)
            }
            private val tvName by lazy {
                itemView.findViewById<TextView>(R.id.tv_name)
            }
            private val tvDuration by lazy {
                itemView.findViewById<TextView>(R.id.tv_duration)
            }

            fun bind(file: CloudFile) {
                // Uses 200 on low-performance devices and 300 otherwise, matching the two-file
                // layout.
                GlideImageLoader.getInstance()
                    .loadThumbnail(
                        SimpleFileInfo(file.path, file.md5),
                        R.color.timeline_image_default_bg_color,
                        0,
                        0,
                        true,
                        if (DevicePerformanceChecker.isLowPerformanceDevice(BaseShellApplication.getContext())) {
                            ThumbnailSizeType.THUMBNAIL_SIZE_200
                        } else {
                            ThumbnailSizeType.THUMBNAIL_SIZE_300
                        },
                        thumbnailView,
                        null
                    )
                tvName.text = file.filename
                tvDuration.text = TimeUtils.formatDuration(file.duration, false)
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A position beyond the current list binds nothing.
            val file = list.getOrNull(position) ?: return
            holder.bind(file)
            // The click opens only this item's file, and only when the adapter was built with an
            // Activity context. The click is reported either way.
            holder.itemView.setOnClickListener {
                if (context is Activity) {
                    DriveContext.openNormalMedia(context, CollectionUtils.toArrayList(listOf(file)))
                }
                StatisticsReporter.reportClick("home_card_video_click")
            }
        }
    }
}
