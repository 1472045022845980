/*
 * Binds cloud files to rows that show a title and a cover, and keeps one selected file whose title
 * is drawn in a highlight colour. Each row picks its cover in order: a remote thumbnail with a
 * larger fallback built from its fid, then a local path, then a thumbnail found by path and md5. A
 * tap on an unselected row changes the selection, redraws the rows, tells the listener and logs an
 * event. The owner can replace the list or the selection through setVideoList and setSelectedFile.
 * Matching always uses CloudFile equals.
 */
package com.cyviren.compass.ui.preview.video.list

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.ui.preview.video.OnVideoSelectChangeListener
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView

class VideoSelectAdapter(private val listener: OnVideoSelectChangeListener? = null) :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * The adapter's own copy of the caller's list, replaced whole in setVideoList.
     */
    private val items: MutableList<CloudFile> = arrayListOf()

    /**
     * May be null or a file not in items; then no row is highlighted.
     */
    private var selectedItem: CloudFile? = null

    private fun buildThumbUrl(url: String): String? {
        var thumbUrl: String? = url
        if (TextUtils.isEmpty(url)) {
            return url
        }

        // For "...?fid=abc&w=1" the value abc is cut out and the suffix appended, giving
        // "abcc1440_u2560".
        val startIndex = url.indexOf("fid=")
        val endIndex = url.indexOf("&", startIndex)
        // startIndex must be above 0 and an & must follow it; otherwise the url comes back
        // unchanged. A missing fid= gives -1, which fails even when an & exists.
        if (startIndex > 0 && endIndex > 0) {
            val fidString = url.substring(startIndex + 4, endIndex)
            thumbUrl = fidString + "c1440_u2560"
        }
        return thumbUrl
    }

    private fun onItemClick(itemData: CloudFile, position: Int, view: View) {
        // Tapping the row that is already selected does nothing: no listener call and no log.
        if (selectedItem == itemData) {
            return
        }

        // Rows are refreshed before the listener hears of the change.
        updateSelection(itemData)
        listener?.onFileSelectChanged(position, itemData)
        StatisticsLogForMutilFields.getInstance().logEvent("video_playing_page_select_list_play_video")
    }

    private fun updateSelection(file: CloudFile?) {
        if (selectedItem == file) {
            return
        }
        setSelectedFile(file)
        notifyDataSetChanged()
    }

    fun getSelectedItem(): CloudFile? {
        return selectedItem
    }

    fun indexOf(file: CloudFile?): Int {
        // Scans in order by equals, and the first match wins on duplicates. Items are non-null, so
        // a null file always gives -1.
        items.forEachIndexed { index, cloudFile ->
            if (file == cloudFile) {
                return index
            }
        }
        return -1
    }

    override fun onBindViewHolder(holder: BaseViewHolder, i: Int) {
        // A row that lacks either view is left unbound.
        val title = (holder.findViewOrNull(R.id.name) as TextView?) ?: return
        val cover = (holder.findViewOrNull(R.id.cover) as RoundedImageView?) ?: return
        val file = items[i]
        title.text = file.filename
        title.setTextColor(title.resources.getColor(
            if (selectedItem == file)
                R.color.color_06a6e5 else R.color.video_play_page_select_list_item_title_normal))
        // Cover source order: remote thumbnail, then local path, then lookup by path and md5.
        if (!file.thumbUrl.isNullOrEmpty()) {
            val bigThumbSrc: String? = buildThumbUrl(file.thumbUrl)
            GlideImageLoader.getInstance().loadImageWithFallback(
                file.thumbUrl,
                bigThumbSrc,
                R.color.card_guide_dialog_lint,
                0,
                0,
                true,
                cover,
                null
            )
        } else if (!file.localUrl.isNullOrEmpty()) {
            GlideImageLoader.getInstance().loadImageSized(
                file.localUrl,
                cover,
                R.drawable.icon_list_large_image_no_shadow,
                R.drawable.icon_list_large_image_no_shadow,
                R.drawable.icon_list_large_image_no_shadow,
                null
            )
        } else {
            GlideImageLoader.getInstance().loadThumbnail(
                SimpleFileInfo(file.filePath, file.serverMD5),
                R.color.card_guide_dialog_lint,
                R.color.card_guide_dialog_lint,
                R.color.card_guide_dialog_lint,
                true,
                ThumbnailSizeType.THUMBNAIL_SIZE_96,
                cover,
                null
            )
        }
        // The click keeps the file and position from this bind; a later rebind replaces the
        // listener.
        holder.itemView.setOnClickListener {
            onItemClick(file, i, it)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): BaseViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.video_select_item_layout, viewGroup, false)
        return BaseViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setVideoList(list: List<CloudFile>?, file: CloudFile?) {
        // The selection is set before the items are swapped, and the final notify redraws with the
        // new items.
        setSelectedFile(file)
        items.clear()

        // A null list leaves the adapter empty.
        if (list != null) {
            items.addAll(list)
        }

        notifyDataSetChanged()
    }

    fun setSelectedFile(file: CloudFile?) {
        // An equal file skips the redraw.
        if (selectedItem == file) {
            return
        }
        selectedItem = file
        notifyDataSetChanged()
    }
}
