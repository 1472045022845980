/*
 * Shows an optional header, a list of ShareResourceDataItem rows and an optional footer in one
 * RecyclerView, taking header and footer holders from the two factories and inflating rows itself.
 * getItemViewType maps positions to types 1, 2 and 3, onCreateViewHolder builds the matching
 * holder, and onBindViewHolder subtracts the header slot to find the row.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.equalsWith
import com.cyviren.compass.business.widget.paging.HeaderViewHolderFactory
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

class VideoHeaderShareResourceAdapter(
    private val headerViewFactory: HeaderViewHolderFactory?,
    private val footerViewFactory: HeaderViewHolderFactory?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<ShareResourceDataItem> = listOf()

    var onClickItemListener: (ShareResourceDataItem) -> Unit = {}

    fun updateData(newData: List<ShareResourceDataItem>) {
        // Rows match on shareInfo.uk and fsId; the list is replaced and fully redrawn only when
        // equalsWith returns false.
        val diff = newData.equalsWith(items) { old, item ->
            old.shareInfo.uk == item.shareInfo.uk &&
                    old.shareInfo.fsId == item.shareInfo.fsId
        }
        if (!diff) {
            items = newData
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        var count = items.size
        // One extra slot is added for the header and one for the footer
        if (headerViewFactory != null) {
            count += 1
        }
        if (footerViewFactory != null) {
            count += 1
        }
        return count
    }

    // View types: 1 header, 2 item, 3 footer
    override fun getItemViewType(position: Int): Int {
        return when {
            headerViewFactory != null && position == 0 -> 1
            // With a header and three rows, itemCount is 5, so position 4 is the footer.
            footerViewFactory != null && position == itemCount - 1 -> 3
            else -> 2
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header and footer positions map to index -1 or items.size, so getOrNull returns null and
        // nothing is bound; with a header, position 1 reads index 0.
        val itemData = items.getOrNull(position - if (headerViewFactory != null) 1 else 0) ?: return
        (holder as? VideoHeaderShareResourceViewHolder)?.apply {
            bind(itemData)
            // Set on every bind so a recycled view reports its current row.
            itemView.setOnClickListener {
                onClickItemListener(itemData)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            headerViewFactory != null && viewType == 1 -> {
                headerViewFactory.createViewHolder()
            }

            footerViewFactory != null && viewType == 3 -> {
                footerViewFactory.createViewHolder()
            }

            else -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.share_resource_item_video_header, parent, false)
                VideoHeaderShareResourceViewHolder(itemView)
            }

        }
    }
}
