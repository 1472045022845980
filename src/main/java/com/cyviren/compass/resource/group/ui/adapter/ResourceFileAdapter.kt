/*
 * Shows a list of resource files in a RecyclerView and passes a tapped file's surl to the caller's
 * callback. Each row is a RequestResourceRecordDetailViewHolder inflated from one layout. Callers
 * replace the whole list through submitFileList, which redraws every row. onBindViewHolder then
 * binds the file at each position and attaches the click that leads to onFileClick.
 */
package com.cyviren.compass.resource.group.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceFileItem

class ResourceFileAdapter(
    private val onItemClickListener: (surl: String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val fileList: ArrayList<ResourceFileItem> = arrayListOf()

    /**
     * The items are copied into the adapter's own list, so later changes to the passed list only
     * show after the next submit.
     */
    fun submitFileList(newFileList: List<ResourceFileItem>) {
        fileList.clear()
        fileList.addAll(newFileList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return fileList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull leaves the row unbound when the position is past the end of the list.
        fileList.getOrNull(position)?.let { file ->
            when (holder) {
                is RequestResourceRecordDetailViewHolder -> {
                    holder.bind(file)
                    holder.itemView.setOnClickListener {
                        onFileClick(file)
                    }
                }
            }
        }
    }

    /**
     * viewType is ignored, so every row gets the same holder type and layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RequestResourceRecordDetailViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_request_resource_record_detail,
                parent,
                false
            )
        )
    }

    private fun onFileClick(file: ResourceFileItem) {
        // A null surl reaches the callback as an empty string.
        onItemClickListener(file.surl ?: "")
    }
}
