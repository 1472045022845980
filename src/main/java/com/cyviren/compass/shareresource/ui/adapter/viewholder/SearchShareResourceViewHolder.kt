/*
 * Shows one shared-resource search result in a recycled row: cover or thumbnail, sharer avatar,
 * duration, keyword-highlighted file name and sharer name. bind first resets every view so content
 * from the row previously bound to this holder does not linger, then fills each field from the
 * item. loadThumbnail chooses the image source and sets the matching aspect ratio before starting
 * the load. Views are found lazily on first use and reused for later binds.
 */
package com.cyviren.compass.shareresource.ui.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.bumptech.glide.Glide
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.ui.widget.CircleImageView

@Tag("SearchShareResourceViewHolder")
class SearchShareResourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val imgThumbnail by lazy {
        itemView.findViewById<ImageView>(R.id.img_thumbnail)
    }

    private val ivAvatar by lazy {
        itemView.findViewById<CircleImageView>(R.id.iv_avatar)
    }

    private val tvName by lazy {
        itemView.findViewById<TextView>(R.id.tv_name)
    }

    private val tvUserName by lazy {
        itemView.findViewById<TextView>(R.id.tv_user_name)
    }

    /**
     * Holds the formatted duration text, found under the icon_video_play id.
     */
    private val durationTV: TextView by lazy {
        itemView.findViewById<TextView>(R.id.icon_video_play)
    }

    fun bind(item: ShareResourceDataItem?, keyword: String?) {
        // A null item returns before the reset, so the row keeps whatever its previous bind
        // showed.
        if (item == null) {
            return
        }
        // Placeholder is set up front so it is what shows while the cover loads or if no image
        // source exists.
        imgThumbnail.setImageBitmap(null)
        imgThumbnail.setImageResource(R.drawable.bg_video_placeholder)
        // Resource 0 clears the avatar; it is refilled only when the head URL is non-empty.
        ivAvatar.setImageResource(0)
        tvName.text = ""
        tvUserName.text = ""
        durationTV.text = ""

        // 封面
        ViewUtils.show(imgThumbnail)
        loadThumbnail(item, imgThumbnail)
        // 头像
        val headUrl = item.shareUser.userHeadUrl?.takeIf { it.isNotEmpty() }
        headUrl?.let {
            ImageLoader.getInstance().displayImage(it, R.drawable.default_user_head_icon, ivAvatar)
        }

        // 时长
        if (item.shareInfo.duration > 0) {
            // The duration is multiplied by 1000 before formatting, e.g. 90 becomes 90000; zero or
            // negative values leave the text empty.
            durationTV.text = TimeUtils.formatDuration(item.shareInfo.duration * 1000, true)
        }
        ViewUtils.show(tvName)
        val fileName = ShareResourceUtils.getFileNameWithoutExtension(item.shareInfo)
        // Falls back to the plain file name when highlightKeyword returns null.
        tvName.text =
            ClipboardUtils.highlightKeyword(
                fileName,
                itemView.context.resources.getColor(R.color.color_06a6e5),
                true,
                keyword
            ) ?: fileName

        ViewUtils.show(tvUserName)
        tvUserName.text = item.shareUser.userName
    }

    /**
     * 加载封面
     * @param item 资源项
     * @param imageView 封面ImageView
     */
    private fun loadThumbnail(item: ShareResourceDataItem, imageView: ImageView) {
        // Cancels any Glide request still pending on this view, so a slow load for an earlier row
        // cannot land here.
        Glide.with(itemView.context).clear(imageView)
        // Null when the view is not inside a ConstraintLayout; the ratio is then left as it was
        // and only the image loads.
        val layoutParams = imageView.layoutParams as? ConstraintLayout.LayoutParams
        val coverUrl = item.shareInfo.shareCover?.coverUrl3?.takeIf { it.isNotEmpty() }
        if (coverUrl != null) {
            // 封面尺寸比例:0.75
            if (layoutParams != null) {
                // The H prefix makes height follow width in a portrait box, e.g. width 127 gives
                // height 169.
                layoutParams.dimensionRatio = "H,127:169"
                imageView.layoutParams = layoutParams
            }
            GlideImageLoader.getInstance().loadBitmapInto(
                itemView.context,
                coverUrl,
                imageView,
                R.drawable.bg_video_placeholder
            )
            // Returning here stops the thumbnail load below from replacing the cover.
            return
        } else { // 如果没有视频封面图、就取缩略图
            if (layoutParams != null) {
                // Landscape box for thumbnails: width 127 gives height 71.
                layoutParams.dimensionRatio = "H,127:71"
                imageView.layoutParams = layoutParams
            }
        }
        // Without shareThumbs no image request is made.
        item.shareInfo.shareThumbs?.let {
            GlideImageLoader.getInstance().loadBitmapInto(
                itemView.context,
                it.thumbUrl2,
                imageView,
                R.drawable.bg_video_placeholder
            )
        }
    }

    companion object {
        fun create(parent: ViewGroup, layoutId: Int): RecyclerView.ViewHolder {
            return SearchShareResourceViewHolder(
                LayoutInflater.from(parent.context).inflate(layoutId, parent, false),
            )
        }
    }
}
