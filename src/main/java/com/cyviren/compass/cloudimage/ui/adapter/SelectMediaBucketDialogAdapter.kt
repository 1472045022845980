/*
 * Shows a list of buckets in a dialog and marks the one whose id equals selectedBucketId with a
 * check icon and a tinted background. Each tap on a row passes that row's Bucket to onClickItem.
 * The caller fills the list through updateData, which replaces the whole list and redraws every
 * row.
 */
package com.cyviren.compass.cloudimage.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.bumptech.glide.Glide
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.cyviren.compass.cloudimage.model.Bucket

/**
 * 选择Dialog相册 Adapter
 */
internal class SelectMediaBucketDialogAdapter(
    private val context: Context,
    private val selectedBucketId: String,
    private val isDark: Boolean,
    private val onClickItem: (item: Bucket) -> Unit,
) : RecyclerView.Adapter<SelectMediaBucketDialogAdapter.ViewHolder>() {
    /**
     * The adapter keeps its own copy. Only updateData changes it, so later changes to the caller's
     * list do not show up here.
     */
    private val buckets = mutableListOf<Bucket>()
    private val resources = context.resources
    /**
     * Resolved once at construction time: white in dark mode, black otherwise. It is applied to
     * the name and count of every row, whether or not the row is selected.
     */
    private val selectedColor = resources.getColor(if (isDark) R.color.white else R.color.black)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If the position is stale or out of range, the row keeps whatever it was last bound to.
        val item = buckets.getOrNull(position) ?: return
        holder.tvName.text = item.name
        holder.tvCount.text = item.count.toString()
        holder.tvName.setTextColor(selectedColor)
        holder.tvCount.setTextColor(selectedColor)
        Glide.with(holder.itemView.context).load(item.imgPath).into(holder.imgThumbnail)
        // Both branches set the check icon and the background because holders are recycled. A row
        // that was bound as selected would otherwise keep its check mark when reused for another
        // bucket.
        if (item.id == selectedBucketId) {
            holder.imgChecked.visible()
            holder.itemView.setBackgroundColor(
                holder.itemView.context.resources.getColor(R.color.color_0F006bf8)
            )
        } else {
            holder.imgChecked.gone()
            holder.itemView.setBackgroundColor(
                holder.itemView.context.resources.getColor(R.color.transparent)
            )
        }
        // The listener is set again on each bind, so it captures the current item and not the one
        // the holder was first bound to.
        holder.itemView.setOnClickListener {
            onClickItem(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cloud_image_item_select_bucket, parent, false)
        )
    }

    /**
     * notifyDataSetChanged rebinds every row, with no diffing. Passing an empty list clears the
     * dialog.
     */
    fun updateData(newData: List<Bucket>) {
        buckets.clear()
        buckets.addAll(newData)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return buckets.size
    }

    /**
     * Each view lookup runs on first access and is then cached for the holder's lifetime.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgThumbnail: ImageView by lazy {
            itemView.findViewById(R.id.img_thumbnail)
        }
        val imgChecked: ImageView by lazy {
            itemView.findViewById(R.id.img_checked)
        }
        val tvName: TextView by lazy {
            itemView.findViewById(R.id.tv_name)
        }
        val tvCount: TextView by lazy {
            itemView.findViewById(R.id.tv_count)
        }
    }
}
