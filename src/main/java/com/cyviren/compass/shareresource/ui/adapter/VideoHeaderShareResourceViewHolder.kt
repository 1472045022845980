/*
 * Fills one video row from a ShareResourceDataItem with a thumbnail, the file name without
 * extension and a year label. Views are looked up lazily on first access, and bind clears the
 * image and text first so a recycled row shows no old content.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils

class VideoHeaderShareResourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val imgThumbnail by lazy { itemView.findViewById<ImageView>(R.id.img_thumbnail) }
    private val tvName by lazy { itemView.findViewById<TextView>(R.id.tv_name) }
    private val yearTV by lazy { itemView.findViewById<TextView>(R.id.tv_year_label) }

    fun bind(itemData: ShareResourceDataItem) {
        // 重置视图状态，防止复用残留
        imgThumbnail.setImageResource(0)
        tvName.text = ""

        // 加载缩略图
        ViewUtils.show(imgThumbnail)
        // Uses coverUrl3 unless it is null or empty, else thumbUrl2; if both are missing nothing
        // loads and the image stays cleared.
        val thumbUrl = itemData.shareInfo.shareCover?.coverUrl3.takeIf { !it.isNullOrEmpty() }
            ?: itemData.shareInfo.shareThumbs?.thumbUrl2
        thumbUrl?.let {
            ImageViewLoader.loadImage(imgThumbnail, it, R.drawable.bg_video_placeholder)
        }

        // 设置文件名
        ViewUtils.show(tvName)
        tvName.text = ShareResourceUtils.getFileNameWithoutExtension(itemData.shareInfo)

        val productYear = itemData.resourceInfo.productYear
        // The year shows only when it is non-empty and not "-1" or "0"; the text is still set when
        // hidden.
        ViewUtils.setVisible(
            yearTV,
            !productYear.isNullOrEmpty() && productYear != "-1" && productYear != "0"
        )
        yearTV.text = itemData.resourceInfo.productYear
    }
}
