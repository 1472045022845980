/*
 * Shows the first few recently uploaded images as thumbnails in a RecyclerView, keeping the full
 * list behind them. When there are more items than the displayed limit, the last visible cell
 * carries a count of the rest and its click goes to the onImageClick callback. Every other click
 * opens the timeline preview over the whole list. setItems replaces the list and the click switch
 * together, then redraws everything.
 */
package com.torsavio.united.record.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.torsavio.united.core.util.collection.toArrayList
import com.torsavio.united.record.model.RecentUploadFileContact
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class RecentUploadImageAdapter(
    private val onImageClick: ((RecentUploadFileContact) -> Unit)?
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Holds every item given to setItems, which can be more than the number displayed. The preview
     * receives all of them.
     */
    private val items = mutableListOf<RecentUploadFileContact>()

    /**
     * When true, photo clicks are ignored entirely.
     */
    private var disableClick: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.record_item_recent_upload_image, parent, false).let {
                BaseViewHolder(it)
            }
        return view
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val context = holder.itemView.context
        val t = items[position].cloudFile
        val photo = holder.findViewById(R.id.riv_photo) as ImageView
        // Two loaders target the same view. The Glide thumbnail call also gets an icon resource
        // derived from the file name, the directory flag and the path.
        ImageViewLoader.loadImage(photo, context, t.path, t.md5, t.isLocalFile)
        GlideImageLoader.getInstance().loadThumbnail(
            SimpleFileInfo(
                t.path,
                t.md5
            ),
            PathUtils.getFileIconResId(t.filename, t.isDir(), t.path),
            0,
            0,
            true,
            ThumbnailSizeType.THUMBNAIL_SIZE_96,
            photo,
            null
        )
        // The count label appears only on the last visible cell, and only when items are hidden.
        // For example, with 10 items it shows on position 3.
        holder.setVisible(R.id.tv_image_num, position == THRESHOLD - 1 && items.size > THRESHOLD)
        holder.setText2(
            R.id.tv_image_num,
            String.format(
                // "view all" label for the remaining uploaded images
                holder.itemView.context.getString(
                    2132280745
                ),
                if (items.size - THRESHOLD <= MORE_IMAGE_MAX_NUM) {
                    items.size - THRESHOLD
                } else {
                    MORE_IMAGE_MAX_NUM
                }
            )
        )
        // The listener captures the position as it was at bind time.
        photo.setOnClickListener {
            onPhotoClicked(
                holder,
                position,
                it
            )
        }
    }

    private fun onPhotoClicked(
        holder: BaseViewHolder,
        position: Int,
        v: View?
    ) {
        if (disableClick) return
        val activity = holder.itemView.context as? Activity ?: return
        // The first three cells, or any cell when four or fewer items exist, open the preview at
        // their own index. Only the labeled fourth cell with hidden items calls onImageClick.
        if (position < THRESHOLD - 1 || items.size <= THRESHOLD) {
            DriveContext.openTimelinePhotoPreview(
                activity,
                items.map { it.cloudFile }.toArrayList(),
                position
            )
        } else if (items.size > THRESHOLD) {
            onImageClick?.invoke(items[position])
        }
    }

    override fun getItemCount(): Int {
        // Shows at most THRESHOLD cells, so 2 items show 2 cells and 10 items show 4.
        return if (items.size <= THRESHOLD) {
            items.size
        } else {
            THRESHOLD
        }
    }

    /**
     * A null list clears the adapter. The full notifyDataSetChanged redraws every cell, including
     * the count label.
     */
    fun setItems(list: List<RecentUploadFileContact>?, disableClick: Boolean) {
        this.items.clear()
        this.disableClick = disableClick
        list?.let { items.addAll(list) }
        notifyDataSetChanged()
    }

    companion object {
        // Number of thumbnails shown; the last one carries the "more" label
        private const val THRESHOLD = 4
        /**
         * Upper bound on the hidden-item count shown in the label.
         */
        private const val MORE_IMAGE_MAX_NUM = 999
    }
}
