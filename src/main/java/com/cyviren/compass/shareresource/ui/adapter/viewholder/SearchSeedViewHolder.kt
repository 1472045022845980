/*
 * Binds a search row for a seed result, showing an icon chosen by seed type, the name with the
 * search text highlighted, and a formatted size. bind skips results that are not seeds or have no
 * seedBean. It resets every view first, because a recycled holder keeps the previous row's state.
 * Factory.create builds a holder from a layout inflated unattached to its parent.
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
import com.torsavio.united.widget.show
import com.cyviren.compass.shareresource.model.SearchResult
import com.cyviren.compass.util.FileSizeFormatter

@Tag("SearchSeedViewHolder")
class SearchSeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val bgIcon by lazy { itemView.findViewById<View>(R.id.bg_icon) }
    private val icon by lazy { itemView.findViewById<ImageView>(androidx.media.R.id.icon) }
    private val tvName by lazy { itemView.findViewById<TextView>(R.id.tv_name) }
    private val tvSize by lazy { itemView.findViewById<TextView>(R.id.tv_size) }

    fun bind(itemData: SearchResult, searchText: String) {
        if (itemData.isSeed.not()) return
        val seedBean = itemData.seedBean ?: return

        bgIcon.background = null
        // Resource id 0 clears the icon. A seed type other than 2 or 4 therefore shows no icon and
        // no background.
        icon.setImageResource(0)
        tvName.text = ""
        tvSize.text = ""
        // 2: BT seed, 4: magnet link
        when (seedBean.type) {
            2 -> {
                bgIcon.background = itemView.context.getDrawable(R.drawable.bg_share_resource_seed_bt)
                icon.setImageResource(R.drawable.icon_list_bt_n)
            }

            4 -> {
                bgIcon.background = itemView.context.getDrawable(R.drawable.bg_share_resource_seed_magnet)
                icon.setImageResource(R.drawable.icon_list_magnet_n)
            }
        }
        tvName.show()
        // Only the last extension is removed, so "ubuntu.iso.torrent" becomes "ubuntu.iso".
        val removeExt = seedBean.serverFilename.substringBeforeLast(".")
        tvName.text = ClipboardUtils.highlightKeyword(
            removeExt, itemView.context.resources.getColor(R.color.color_0bafe5), true, searchText
        ) ?: removeExt
        tvSize.show()
        // The size is passed to FileSizeFormatter unchanged, and its result is turned into a
        // String for the label.
        tvSize.text = FileSizeFormatter.format(seedBean.size).toString()
    }

    companion object Factory {
        fun create(parent: ViewGroup, layoutId: Int): RecyclerView.ViewHolder {
            return SearchSeedViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
        }
    }
}
