/*
 * Shows each TypeItem as one TextView, with its text and its drawable above it, and passes taps to
 * the constructor callback with the view, item and position. The list is given at construction and
 * no method replaces it.
 */
package com.cyviren.compass.sharelink.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valnetec.drive.R
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.ui.TypeItem

class ShareChannelAdapter(
    private val list: List<TypeItem>,
    private val onItemClickListener: (View, TypeItem, Int) -> Unit
) : RecyclerView.Adapter<BaseViewHolder>() {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = list[position]
        // The listener is set again on every bind, so a recycled holder always reports the item it
        // shows now.
        holder.setOnClick(R.id.tv_share_copy_link) {
            onItemClickListener(it, item, position)
        }
        holder.setText2(R.id.tv_share_copy_link, item.text)
        val view = holder.findViewById(R.id.tv_share_copy_link) as TextView
        // The zeros clear the left, right and bottom drawables, and a resourceId of 0 leaves the
        // row with no icon.
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.resourceId, 0, 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.dialog_share_layout_channel_item, parent, false)
        )
        return holder
    }

    override fun getItemCount(): Int {
        //返回你的列表的Item的数量
        return list.size
    }
}
