/*
 * Binds one file row of a request's detail list: a lazily looked-up icon view gets the drawable
 * that PostFormatUtils.getTypeIcon returns for the file's category, and a text view gets the file
 * name.
 */
package com.cyviren.compass.resource.group.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceFileItem
import com.cyviren.compass.resource.group.post.list.PostFormatUtils

/**
 * 求拾详情 ViewHolder
 */
class RequestResourceRecordDetailViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val fileIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_file_icon) }
    private val fileName by lazy { itemView.findViewById<TextView>(R.id.tv_file_name) }

    fun bind(
        file: ResourceFileItem
    ) {
        // A null fileCategory falls back to 4 and a null fileName to an empty string, so a
        // recycled holder never keeps the previous row's values.
        fileIcon.setImageResource(PostFormatUtils.getTypeIcon(file.fileCategory ?: 4))
        fileName.text = file.fileName ?: ""
    }
}
