/*
 * Renders a one-row strip of local media tiles flagged as not backed up, each square and sized so
 * four fit across the screen. updateData replaces the file list and a separate total, then rebinds
 * every row. Binding loads each file's local path, shows the no-backup icon and puts a "+N" total
 * on the fourth tile. Every tile click runs the same onItemClick, which gets no position or file.
 */
package com.cyviren.compass.cloudimage.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.ScreenUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.load
import com.cyviren.compass.business.widget.paging.TimelineUniversalItemView
import kotlin.math.roundToInt

@Tag("TimelineHeaderLocalMediaAdapter")
class TimelineHeaderLocalMediaAdapter(val context: Context) :
    RecyclerView.Adapter<TimelineHeaderLocalMediaAdapter.LocalMediaViewHolder>() {
    /**
     * Total number of media, which can be larger than the number of files shown; it is only used
     * for the "+N" label.
     */
    private var totalCount: Int = 0
    val spacing = (1 * context.resources.displayMetrics.density).roundToInt()
    /**
     * Four tiles share the width with three gaps: on a 1080px screen at density 3, spacing is 3
     * and the width is (1080 - 9) / 4 = 267 after integer division. It is lazy, so the value is
     * fixed when the first view is created.
     */
    private val itemWidth by lazy { (ScreenUtils.getScreenWidth(context) - 3 * spacing) / 4 }
    private var files = listOf<CloudFile>()
    var onItemClick: () -> Unit = {}

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: LocalMediaViewHolder, position: Int) {
        val file = files[position]
        holder.dataItemView.imgThumbnail.let {
            it.load(context, file.path, null, true)
        }
        holder.dataItemView.imgStatus.setImageResource(R.drawable.cloud_image_ic_no_backup)
        ViewUtils.show(holder.dataItemView.imgStatus)
        // The label shows the full total, not the remainder, so with totalCount 10 the fourth tile
        // reads "+10". Every other position hides the label, because recycled holders may still
        // show it from an earlier bind.
        if (totalCount > 4 && position == 3) {
            holder.tvTotalCount.text = "+$totalCount"
            ViewUtils.show(holder.tvTotalCount)
        } else {
            ViewUtils.hide(holder.tvTotalCount)
        }

        holder.itemView.setOnClickListener { onItemClick() }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LocalMediaViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(
            R.layout.item_timeline_header_local_not_backup,
            parent,
            false
        )
        inflate.layoutParams.width = itemWidth
        inflate.layoutParams.height = itemWidth
        return LocalMediaViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return files.size
    }

    class LocalMediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dataItemView = itemView.findViewById<TimelineUniversalItemView>(R.id.data_item_view)
        val tvTotalCount = itemView.findViewById<TextView>(R.id.tv_total_count)
    }

    fun updateData(list: List<CloudFile>?, size: Int) {
        files = list ?: emptyList()
        this.totalCount = size
        notifyDataSetChanged()
    }
}
