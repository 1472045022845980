/*
 * Shows a list of resolution options, each with a label and a formatted size, and lets one tap
 * make that option the only selected one. The selection lives in each item's own `selected` flag,
 * so the list passed in is changed in place and its holder sees the choice. A tap on the row that
 * is already selected does nothing. Any other tap rewrites every flag and rebinds the whole list.
 */
package com.cyviren.compass.network.search.ui.resource

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.network.search.ui.result.ResolutionOptionUiState

class ResolutionAdapter(private val list: List<ResolutionOptionUiState>) :
    RecyclerView.Adapter<BaseViewHolder>() {
    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        holder.setText(R.id.resolutionTv, list[position].resolution)
        holder.setText(R.id.resolutionSizeTv, list[position].formattedSize)
        // A selected row gets the selected background and white text on both labels. An unselected
        // row gets the unselected background and two different gray tones.
        if (list[position].selected) {
            holder.itemView.findViewById<View>(R.id.content)
                .setBackgroundResource(R.drawable.bg_video_resolution_item_selected)
            holder.findViewOrNull<TextView>(R.id.resolutionTv)?.let {
                it.setTextColor(it.context.resources.getColor(R.color.white))
            }
            holder.findViewOrNull<TextView>(R.id.resolutionSizeTv)?.let {
                it.setTextColor(it.context.resources.getColor(R.color.white))
            }
        } else {
            holder.itemView.findViewById<View>(R.id.content)
                .setBackgroundResource(R.drawable.bg_video_resolution_item_unselected)
            holder.findViewOrNull<TextView>(R.id.resolutionTv)?.let {
                it.setTextColor(it.context.resources.getColor(R.color.color_495366))
            }
            holder.findViewOrNull<TextView>(R.id.resolutionSizeTv)?.let {
                it.setTextColor(it.context.resources.getColor(R.color.color_818999))
            }
        }

        holder.itemView.findViewById<View>(R.id.content)
            .setOnClickListener {
                // Tapping the current choice is ignored, so it cannot be deselected and no rebind
                // happens.
                if (list[position].selected) {
                    return@setOnClickListener
                }
                // Exactly one item ends up selected. For example, with three options and a tap on
                // position 2, the flags become false, false, true.
                list.forEachIndexed { index, item ->
                    item.selected = index == position
                }
                // A full rebind is needed because the previously selected row can be anywhere in
                // the list and must be repainted too.
                notifyDataSetChanged()
            }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.net_resource_video_resolution_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
