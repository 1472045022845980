/*
 * Shows ResourceRefBase items in a RecyclerView, choosing a layout by the item's class. setData
 * replaces the whole list and refreshes every row. getItemViewType maps GroupResourceData to 1 and
 * ResourceRef to 2. onCreateViewHolder turns those codes into a link holder or a time holder, and
 * onBindViewHolder fills a holder only when the holder and item types match. Only link rows report
 * clicks, through the constructor callback.
 */
package com.cyviren.compass.resource.group.post.resource

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.resource.group.post.list.PostFormatUtils
import com.cyviren.compass.resource.group.post.resource.data.GroupResourceData
import com.cyviren.compass.resource.group.post.resource.data.ResourceRef
import com.cyviren.compass.resource.group.post.resource.data.ResourceRefBase

@Tag("GroupPostResourceAdapter")
class GroupPostResourceAdapter(
    private val onItemClickListener: (position: Int, data: ResourceRefBase, View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only setData changes this list, and addAll copies the caller's entries into it, so later
     * edits to the caller's list don't show.
     */
    private val items = mutableListOf<ResourceRefBase>()

    fun setData(newData: List<ResourceRefBase>) {
        items.clear()
        items.addAll(newData)
        // No change range is given, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items.getOrNull(position)
        // Any other subtype, or an out-of-range position, gives 0, which onCreateViewHolder
        // answers with a TimeHolder on the link layout.
        return when (item) {
            is GroupResourceData -> 1
            is ResourceRef -> 2
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.getOrNull(position) ?: return
        if (holder is ResourceHolder && item is GroupResourceData) {
            holder.bind(item)
            holder.itemView.setOnClickListener {
                // position is captured when the row is bound, so if rows shift without a rebind
                // the callback gets the index from that bind.
                onItemClickListener.invoke(position, item, it)
            }
        }
        // A type-0 row holds a TimeHolder but its item is not a ResourceRef, so nothing is bound
        // into it.
        if (holder is TimeHolder && item is com.cyviren.compass.resource.group.post.resource.data.ResourceRef) {
            holder.bind(item, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> ResourceHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_group_post_resource_link, parent, false)
            )
            2 -> TimeHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_group_post_resource_time, parent, false)
            )
            else -> {
                // Fallback for unknown view types, uses the link layout
                TimeHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_group_post_resource_link, parent, false)
                )
            }
        }
    }

    @Tag("ResourceHolder")
    class ResourceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is found on first use and then cached.
         */
        private val ivIcon: ImageView by lazy { itemView.findViewById(R.id.iv_icon) }
        private val tvLinkName: TextView by lazy { itemView.findViewById(R.id.tv_name) }
        private val tvLink: TextView by lazy { itemView.findViewById(R.id.tv_link) }

        fun bind(itemData: GroupResourceData) {
            // A missing postExternal uses category 0 for the icon.
            ivIcon.setImageResource(
                PostFormatUtils.getTypeIcon(itemData.postExternal?.fileCategory ?: 0)
            )
            val postExternal = itemData.postExternal
            if (postExternal?.isValid == true) {
                // For example, fileName "a.pdf" with fileNum 3 uses the multi-file string around
                // the name, while fileNum 1 shows the bare name.
                tvLinkName.text = if (postExternal.fileName.isNotEmpty() && postExternal.fileNum > 1) {
                    tvLinkName.context.getString(R.string.group_item_external_file_name, postExternal.fileName)
                } else {
                    postExternal.fileName ?: tvLinkName.context.getString(R.string.link)
                }
            } else {
                tvLinkName.text = tvLinkName.context.getString(R.string.link)
            }
            // The size is only shown for a single file with a known size
            tvLink.text = PathUtils.formatFileSize(postExternal?.fileSize ?: 0L)
            // The text is filled even when the view is then hidden. For example, fileSize 4096
            // with fileNum 2 is formatted but not shown.
            ViewUtils.setVisible(tvLink, (postExternal?.fileSize ?: 0L) > 0L && (postExternal?.fileNum ?: 0) <= 1)
        }
    }

    @Tag("TimeHolder")
    class TimeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTime: TextView by lazy { itemView.findViewById(R.id.tv_time) }

        fun bind(itemData: ResourceRef, position: Int) {
            // The shown time is resourceId formatted with TimeUtil's default pattern.
            tvTime.text =
                TimeUtil.formatTime(itemData.resourceId, TimeUtil.getDefaultFormat())
        }
    }
}
