/*
 * Binds a home card that previews up to four images from a list of cloud files, picking one of
 * four layouts by file count. bind fills itemViews with the four layout containers, then a
 * count-specific helper shows only the matching container, loads each thumbnail through
 * bindThumbnail and wires the close button. Tapping a thumbnail queries all records, filters them
 * into a preview list and opens the timeline photo preview at the tapped index, while the fourth
 * thumbnail and the card root open the recent images screen. itemViews must be filled before
 * showOnlyItem runs, and bind does this first.
 */
package com.cyviren.compass.home.homecard.model

import android.content.Context
import android.database.Cursor
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.db.cloudfile.contract.CategoryContract
import com.jaldevel.drive.db.cloudfile.contract.FileLibraryNotifier
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.base.util.system.CursorCloser
import com.jaldevel.drive.kernel.util.equalsWith
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.torsavio.united.core.util.collection.CollectionUtils
import com.torsavio.united.record.RecordRepository
import com.torsavio.united.record.ui.activity.RecentImagesSectionActivity
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.monitor.performance.DevicePerformanceChecker
import com.cyviren.compass.statistics.StatisticsReporter
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class ImageHomeCard(cTimeMillis: Long, data: List<CloudFile>, totalFileCount: Int)
    : HomeCard(3, cTimeMillis, totalFileCount) {

    private val files: List<CloudFile> = data

    /**
     * Holds the four layout containers in order one to four, so index n in showOnlyItem selects
     * the layout for n+1 images; bind replaces the list on each call.
     */
    private var itemViews = mutableListOf<View>()
    override val title: String
        get() = HomeCardUtils.buildBucketKey(timestamp, 3)

    override fun bind(
        fragment: Fragment,
        holder: BaseViewHolder,
        onNotifyDataSetChanged: () -> Unit,
        onDeleted: () -> Unit
    ) {
        super.bind(fragment, holder, onNotifyDataSetChanged, onDeleted)
        // With no files, nothing beyond the base binding happens: itemViews keeps its earlier
        // contents and no click listener or display event is set up.
        if (files.isEmpty()) return
        itemViews = mutableListOf(
            holder.findViewById(R.id.layout_home_card_image_one),
            holder.findViewById(R.id.layout_home_card_image_two),
            holder.findViewById(R.id.layout_home_card_image_three),
            holder.findViewById(R.id.layout_home_card_image_four),
        )
        // Five or more files also fall into the four-image layout, e.g. 10 files show only the
        // first four.
        when (files.size) {
            1 -> {
                bindOneImage(holder.itemView.context, fragment, holder)
            }

            2 -> {
                bindTwoImages(holder.itemView.context, fragment, holder)
            }

            3 -> {
                bindThreeImages(holder.itemView.context, fragment, holder)
            }

            else -> {
                bindFourImages(holder.itemView.context, fragment, holder)
            }
        }

        // The card root itself opens the recent images screen; thumbnails and the close button
        // keep their own listeners on their child views.
        bindViewAllClick(fragment.requireContext(), holder.itemView)
        StatisticsReporter.reportDisplayEvent("home_card_image_show")
    }

    private fun bindOneImage(context: Context, fragment: Fragment, holder: BaseViewHolder) {
        val first = files.firstOrNull() ?: return
        showOnlyItem(0)
        bindThumbnail(
            holder,
            R.id.img_thumbnail_one,
            first,
            0,
            1
        )
        bindCloseButton(context, fragment, holder.findViewById(R.id.tv_media_image_close_one))
    }

    private fun bindTwoImages(context: Context, fragment: Fragment, holder: BaseViewHolder) {
        // The null checks guard against a list shorter than the layout needs; in that case no
        // container is shown or changed.
        val (first, second) = Pair(files.firstOrNull(), files.getOrNull(1))
        if (first == null || second == null) {
            return
        }
        showOnlyItem(1)
        bindThumbnail(
            holder,
            R.id.img_thumbnail1_two,
            first,
            0,
            2
        )
        bindThumbnail(
            holder,
            R.id.img_thumbnail2_two,
            second,
            1,
            2
        )
        bindCloseButton(context, fragment, holder.findViewById(R.id.tv_media_image_close_two))
    }

    private fun bindThreeImages(context: Context, fragment: Fragment, holder: BaseViewHolder) {
        val (first, second, third) = Triple(files.getOrNull(0), files.getOrNull(1), files.getOrNull(2))
        if (first == null || second == null || third == null) {
            return
        }
        showOnlyItem(2)
        bindThumbnail(
            holder,
            R.id.img_thumbnail1_three,
            first,
            0,
            3
        )
        bindThumbnail(
            holder,
            R.id.img_thumbnail2_three,
            second,
            1,
            3
        )
        bindThumbnail(
            holder,
            R.id.img_thumbnail3_three,
            third,
            2,
            3
        )
        bindCloseButton(context, fragment, holder.findViewById(R.id.tv_media_image_close_three))
    }

    private fun bindFourImages(context: Context, fragment: Fragment, holder: BaseViewHolder) {
        // listOf is used because Kotlin lists destructure into four components, which Pair and
        // Triple cannot.
        val (first, second, third, fourth) = listOf(files.getOrNull(0), files.getOrNull(1), files.getOrNull(2), files.getOrNull(3))
        if (first == null || second == null || third ==null || fourth == null) {
            return
        }
        showOnlyItem(3)
        bindThumbnail(
            holder,
            R.id.img_thumbnail1_four,
            first,
            0,
            4
        )
        bindThumbnail(
            holder,
            R.id.img_thumbnail2_four,
            second,
            1,
            4
        )
        bindThumbnail(
            holder,
            R.id.img_thumbnail3_four,
            third,
            2,
            4
        )
        // Position -1 marks this slot as the view-all tile rather than an image to preview.
        bindThumbnail(
            holder,
            R.id.img_thumbnail4_four,
            fourth,
            -1,
            4
        )
        // The overlay counts the files beyond the first three, e.g. 10 files give "+7"; with
        // exactly four files it reads "+1".
        holder.findViewById<TextView>(R.id.tv_num).text = "+${files.size - 3}"
        bindCloseButton(context, fragment, holder.findViewById(R.id.tv_media_image_close_four))
    }

    /**
     * Calls show on the container at index and gone on every other one, so only one layout is
     * visible.
     */
    private fun showOnlyItem(index: Int) {
        itemViews.forEachIndexed { i, view ->
            if (i == index) {
                view.show()
            } else {
                view.gone()
            }
        }
    }
    /**
     * type is the image count of the layout and picks the thumbnail size: 1 gives 1600, 2 or 3
     * give 200 on low-performance devices and 300 otherwise, 4 gives 96 or 144, and any other
     * value 300. position -1 wires the image to the view-all screen; any other value opens the
     * preview at that index.
     */
    private fun bindThumbnail(
        holder: BaseViewHolder,
        viewId: Int,
        file: CloudFile,
        position: Int,
        type: Int
    ) {
        val thumbnailSizeType = when {
            type == 1 -> {
                // A single image always uses the largest thumbnail size
                DevicePerformanceChecker.isLowPerformanceDevice(BaseShellApplication.getContext())
                ThumbnailSizeType.THUMBNAIL_MAX_SIZE_1600
            }
            type == 4 -> {
                if (DevicePerformanceChecker.isLowPerformanceDevice(BaseShellApplication.getContext())) {
                    ThumbnailSizeType.THUMBNAIL_SIZE_96
                } else {
                    ThumbnailSizeType.THUMBNAIL_SIZE_144
                }
            }

            type == 2 || type == 3 -> {
                if (DevicePerformanceChecker.isLowPerformanceDevice(BaseShellApplication.getContext())) {
                    ThumbnailSizeType.THUMBNAIL_SIZE_200
                } else {
                    ThumbnailSizeType.THUMBNAIL_SIZE_300
                }
            }
            else -> {
                ThumbnailSizeType.THUMBNAIL_SIZE_300
            }
        }
        val iv = holder.findViewById<ImageView>(viewId)
        GlideImageLoader.getInstance().loadThumbnail(
            SimpleFileInfo(file.path, file.md5),
            R.color.timeline_image_default_bg_color,
            0,
            0,
            true,
            thumbnailSizeType,
            iv,
            null
        )
        if (position == -1) {
            bindViewAllClick(holder.itemView.context, iv)
        } else {
            setClickShowDetail(holder.itemView.context, iv, position)
        }
    }

    private fun bindCloseButton(context: Context, fragment: Fragment, view: View) {
        view.setOnClickListener {
            onCloseClick(context, fragment, it)
        }
    }

    /**
     * Hands the close action to observeData from HomeCard, then reports the click.
     */
    private fun onCloseClick(context: Context, fragment: Fragment, view: View) {
        observeData(context, fragment)
        StatisticsReporter.reportEvent("home_card_image_close_click")
    }

    private fun bindViewAllClick(context: Context, view: View) {
        view.setOnClickListener {
            onViewAllClick(context, it)
        }
    }

    private fun onViewAllClick(context: Context, view: View) {
        context.startActivity(RecentImagesSectionActivity.getIntent(context))
        StatisticsReporter.reportEvent("home_card_image_view_all_click")
    }

    private fun setClickShowDetail(context: Context, view: ImageView, position: Int) {
        view.setOnClickListener {
            openTimelinePreview(context, position, it)
        }
    }

    /**
     * When the context is not a FragmentActivity nothing is queried or opened, since both need an
     * activity; only the click is reported.
     */
    private fun openTimelinePreview(context: Context, position: Int, view: View) {
        val activity = context as? FragmentActivity
        if (activity != null) {
            // CursorLiveData runs RecordRepository().queryAll on the activity and maps the
            // returned cursor through the lambda; the resulting list reaches the callback below,
            // and a null value opens nothing.
            LiveDataUtils.observeValue(
                CursorLiveData(
                    { cursor: Cursor ->
                        val list = ArrayList<CloudFile>()
                        // Steps back one row so the first moveToNext in the loop reads the row the
                        // cursor currently sits on instead of skipping it.
                        cursor.moveToPrevious()
                        while (cursor.moveToNext()) {
                            // A missing category column, an empty value or text that is not an
                            // integer all yield null, so such rows fail the check below and are
                            // skipped.
                            val categoryIndex = cursor.getColumnIndex(CategoryContract.INSTANCE.categoryColumn.toString())
                            val record: Int? = if (categoryIndex >= 0) {
                                try {
                                    val value = cursor.getString(categoryIndex)
                                    if (value.isNullOrEmpty()) null else value.toInt()
                                } catch (e: Exception) {
                                    null
                                }
                            } else {
                                null
                            }
                            if (record != 2) {
                                continue
                            }
                            val sharedFile: CloudFile = CloudFile.FACTORY.createFormCursor(cursor)
                            val durationIndex = cursor.getColumnIndex(
                                FileLibraryNotifier.INSTANCE.durationColumn.toString())
                            // A missing, empty or non-numeric duration becomes 0L rather than
                            // dropping the row.
                            val duration: Long? = if (durationIndex >= 0) {
                                try {
                                    val value = cursor.getString(durationIndex)
                                    if (value.isNullOrEmpty()) null else value.toLong()
                                } catch (e: Exception) {
                                    null
                                }
                            } else {
                                null
                            }
                            sharedFile.duration = duration ?: 0L
                            val photoFile = sharedFile
                            // GIFs are dropped before the 100-item cap is checked, so they never
                            // count toward it.
                            val isGif = FileType.isGif(photoFile.path)
                            if (isGif) {
                                continue
                            }
                            list.add(photoFile)
                            // The preview holds at most 100 images
                            if (list.size == 100) {
                                break
                            }
                        }
                        // The cursor is closed here whether the loop ran to the end or stopped at
                        // 100 items.
                        CursorCloser.closeSafely(cursor)
                        list
                    }
                ) { RecordRepository().queryAll(activity) }
            )
            { value: ArrayList<CloudFile>? ->
                value?.let {
                    // The tapped slot's position, 0 to 2, is passed unchanged as the start index
                    // into the queried list.
                    CollectionUtils.toArrayList(it)?.also { data ->
                        DriveContext.openTimelinePhotoPreview(
                            activity,
                            data,
                            position
                        )
                    }
                }
            }
        }
        // The click is reported even when no preview opens.
        StatisticsReporter.reportEvent("home_card_image_click")
    }

    /**
     * Cards of another type never match; for image cards the two file lists go to equalsWith with
     * a comparator that uses CloudFile equality.
     */
    override fun isContentSame(homeCard: HomeCard): Boolean {
        if (homeCard !is ImageHomeCard) return false
        return files.equalsWith(homeCard.files) { old, new -> old == new }
    }
}
