/*
 * Fills the row's rounded image with the empty joined-group picture and hands the loader the video
 * placeholder drawable.
 */
package com.cyviren.compass.resource.group.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.torsavio.united.widget.imageview.roundedimageview.RoundedImageView
import android.view.View

class VideoThumbnailViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    fun bindImage() {
        // The view is looked up on each bind rather than cached in the holder.
        val view = itemView.findViewById<RoundedImageView>(R.id.img)
        GlideImageLoader.getInstance().loadThumbnailView(
            EmptyGroupImages.getEmptyJoinedGroupUrl(),
            R.drawable.bg_video_placeholder,
            view,
            false
        )
    }
}
