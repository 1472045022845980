/*
 * Holds the views for one status row and fills them from a WhatsFileItem. Images get an image
 * badge, a hidden duration label and a cover loaded by Glide from the document URI. Videos get a
 * play badge, a duration text built from minutes and seconds, and a cover taken from frame 0. Each
 * view is looked up as nullable, so a layout without one skips it; the adapter sets the click
 * listeners on downloadButton and shareButton.
 */
package com.cyviren.compass.offlinedownload.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valnetec.drive.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.offlinedownload.module.WhatsFileItem

class WhatsAppStatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val coverImage: ImageView? = itemView.findViewById(R.id.iv_image_cover)
    private val fileTypeIcon: ImageView? = itemView.findViewById(R.id.iv_file_type)
    private val videoTime: TextView? = itemView.findViewById(R.id.tv_video_time)
    val downloadButton: ImageView? = itemView.findViewById(R.id.download_button)
    val shareButton: ImageView? = itemView.findViewById(R.id.share_button)

    fun bind(item: WhatsFileItem) {
        // file type 1 is an image, 2 is a video
        when (item.fileType) {
            1 -> bindImage(item)
            // For any fileType other than 1 or 2, no view is touched and each keeps whatever it
            // last showed.
            2 -> bindVideo(item)
        }
    }

    private fun bindImage(item: WhatsFileItem) {
        fileTypeIcon?.setImageResource(R.drawable.icon_whats_file_image)
        videoTime?.hide()
        coverImage?.let { Glide.with(itemView.context).load(item.documentFile.uri).into(it) }
    }

    private fun bindVideo(item: WhatsFileItem) {
        fileTypeIcon?.setImageResource(R.drawable.icon_whats_file_play)
        videoTime?.show()
        videoTime?.text = formatDuration(item.videoDuration)
        coverImage?.let {
            val requestManager = Glide.with(itemView.context)
            // frame(0) asks Glide to use the video frame at time 0 as the cover, and it is set as
            // the default on this request manager before load is called.
            requestManager.setDefaultRequestOptions(RequestOptions().frame(0).clone())
            requestManager.load(item.documentFile.uri).into(it)
        }
    }

    private fun formatDuration(durationMillis: Long): String {
        // Integer division drops the remainder: 125999 ms gives 125 s, so minutes is 2 and seconds
        // is 5, and the sub-second part is lost.
        val totalSeconds = durationMillis / 1000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return itemView.context.resources.getString(2132283023, minutes, seconds)
    }

}
