/*
 * Shows share-resource cards in a RecyclerView using three layouts: landscape, portrait, and a
 * "view all" tile for the placeholder ShareResourceDefaults.emptyShareResourceItem.
 * getItemViewType picks the layout from the item, and onCreateViewHolder turns that type into a
 * layout plus an orientation flag for ViewHolder. onBindViewHolder fills the holder, attaches the
 * click callback and records the resource id with pvTracker for every real item. setItems replaces
 * the whole list and redraws everything.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.statistics.ViewClickStatistics

@Tag("ShareResourceHomeCardAdapter")
class ShareResourceHomeCardAdapter : RecyclerView.Adapter<ShareResourceHomeCardAdapter.ViewHolder>() {

    /**
     * Receives the resource id of each non-placeholder item bound on screen.
     */
    private val pvTracker = ViewClickStatistics("share_resource_item_pv", 4)
    private var items: List<ShareResourceDataItem> = emptyList()
    /**
     * Defaults to a no-op, so taps do nothing until a listener is assigned.
     */
    var onClickItemListener: (ShareResourceDataItem) -> Unit = {}

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions past the current list are ignored rather than throwing.
        val item = items.getOrNull(position) ?: return
        holder.bind(item)
        // Reassigned on every bind because holders are recycled, and the lambda must capture the
        // item now shown.
        holder.itemView.setOnClickListener { onClickItemListener(item) }
        if (item != ShareResourceDefaults.emptyShareResourceItem) {
            // Runs on every bind, so scrolling an item back into view adds its id again.
            pvTracker.add(item.resourceInfo.id.toString())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Types come from getItemViewType. The flag passed to ViewHolder decides whether thumbs or
        // cover art is loaded.
        return when (viewType) {
            1 -> { // landscape
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.share_resource_item_home_card_landscape,
                    parent,
                    false
                )
                ViewHolder(view, true)
            }

            2 -> { // portrait
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.share_resource_item_home_card_portrait,
                    parent,
                    false
                )
                ViewHolder(view, false)
            }

            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.share_resource_item_home_view_all,
                    parent,
                    false
                )
                ViewHolder(view, false)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.share_resource_item_home_card_landscape,
                    parent,
                    false
                )
                ViewHolder(view, true)
            }
        }
    }

    /**
     * Stores the given list as is and redraws every row. No diffing is done.
     */
    fun setItems(newData: List<ShareResourceDataItem>) {
        items = newData
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // Unlike onBindViewHolder, this indexes directly and throws for an out-of-range position.
        val item = items[position]
        return when {
            // Checks run in order: the placeholder always wins. Otherwise a non-empty coverUrl2
            // picks portrait (2), and a null shareCover or empty coverUrl2 picks landscape (1).
            item == ShareResourceDefaults.emptyShareResourceItem -> 3
            !item.shareInfo.shareCover?.coverUrl2.isNullOrEmpty() -> 2
            else -> 1
        }
    }

    @Tag("ViewHolder")
    class ViewHolder(itemView: View, private val isLandscape: Boolean) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Looked up lazily on first use. bind returns before touching these for the placeholder,
         * whose "view all" layout is inflated instead.
         */
        private val imgThumbnail: ImageView by lazy {
            itemView.findViewById(R.id.img_thumbnail)
        }

        private val tvName: TextView by lazy {
            itemView.findViewById(R.id.tv_name)
        }

        private val yearTV: TextView by lazy {
            itemView.findViewById(R.id.tv_year_label)
        }

        fun bind(itemData: ShareResourceDataItem) {
            // The placeholder keeps its static "view all" layout untouched.
            if (itemData == ShareResourceDefaults.emptyShareResourceItem) {
                return
            }
            // Reset first so a recycled holder never shows the previous item's image or name while
            // the new one loads.
            imgThumbnail.setImageResource(0)
            tvName.text = ""
            ViewUtils.show(imgThumbnail)
            // Landscape loads thumbUrl2 and portrait loads coverUrl3. If the matching object is
            // null, the image stays cleared.
            if (isLandscape) {
                itemData.shareInfo.shareThumbs?.let {
                    ImageViewLoader.load(
                        imgThumbnail, it.thumbUrl2,
                        R.drawable.bg_video_placeholder
                    )
                }
            } else {
                itemData.shareInfo.shareCover?.let {
                    ImageViewLoader.load(
                        imgThumbnail, it.coverUrl3,
                        R.drawable.bg_video_placeholder
                    )
                }
            }
            ViewUtils.show(tvName)
            // Items with from == 3 show the resource name. Others show the share's file name with
            // its extension stripped.
            tvName.text = if (itemData.from == 3) {
                itemData.resourceInfo.name
            } else {
                ShareResourceUtils.getFileNameWithoutExtension(itemData.shareInfo)
            }
            // The year label is hidden when productYear is null or empty.
            ViewUtils.setVisible(yearTV, !itemData.resourceInfo.productYear.isNullOrEmpty())
            yearTV.text = itemData.resourceInfo.productYear

        }
    }
}
