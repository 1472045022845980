/*
 * Binds a search row for a site result, showing its thumbnail, its name with the search text
 * highlighted, its duration and its source address. bind ignores results that are not site results
 * or have no dSiteBean. It clears every field before filling it, because a recycled holder still
 * shows the previous row's data.
 */
package com.cyviren.compass.shareresource.ui.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.show
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.shareresource.model.SearchResult
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

@Tag("SearchDSiteViewHolder")
class SearchDSiteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val imgThumbnail by lazy { itemView.findViewById<ImageView>(R.id.img_thumbnail) }
    private val tvName by lazy { itemView.findViewById<TextView>(R.id.tv_name) }
    private val tvFromSite by lazy { itemView.findViewById<TextView>(R.id.from_tv) }
    private val durationTV by lazy { itemView.findViewById<TextView>(R.id.icon_video_play) }

    private fun loadThumbnail(thumbs: ShareResourceDataItem.ShareThumbs?, view: ImageView) {
        // With no thumbnails, the placeholder set in bind stays visible.
        thumbs ?: return
        GlideImageLoader.getInstance().loadBitmapInto(
            itemView.context,
            thumbs.thumbUrl2, view,
            R.drawable.bg_video_placeholder
        )
    }

    fun bind(itemData: SearchResult, searchText: String) {
        if (itemData.isDSite.not()) return
        val dSiteBean = itemData.dSiteBean ?: return

        // Clearing the bitmap and then setting the placeholder keeps the previous row's image from
        // showing.
        imgThumbnail.setImageBitmap(null)
        imgThumbnail.setImageResource(R.drawable.bg_video_placeholder)
        tvName.text = ""
        durationTV.text = ""
        tvFromSite.text = ""
        imgThumbnail.show()
        loadThumbnail(dSiteBean.thumbnail, imgThumbnail)
        // A duration of zero or less leaves the label empty. Otherwise the 1000L factor makes the
        // product a Long, so 90 becomes 90000 before formatting.
        if (dSiteBean.duration > 0) {
            durationTV.text = TimeUtils.formatDuration(dSiteBean.duration * 1000L, true)
        }
        tvName.show()
        // Only the text after the last dot is dropped, so "clip.part1.mp4" becomes "clip.part1". A
        // name with no dot is kept whole.
        val removeExt = dSiteBean.name.substringBeforeLast(".")
        // If highlightKeyword returns null, the plain name is shown instead.
        tvName.text = ClipboardUtils.highlightKeyword(
            removeExt, itemView.context.resources.getColor(R.color.color_0bafe5), true, searchText
        ) ?: removeExt
        tvFromSite.show()
        tvFromSite.text = dSiteBean.resUrl
    }

    companion object Factory {
        fun create(parent: ViewGroup, layoutId: Int): RecyclerView.ViewHolder {
            return SearchDSiteViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
        }
    }
}
