/*
 * Shows a list of cloud files, each with its own selection toggle, and keeps the full list and the
 * selected subset in two separate lists. setFiles replaces the content and then either selects
 * everything or trims the old selection to paths that are still present. toggleSelection and
 * toggleSelectAll change the selection in place. Every change ends with a redraw notification and
 * then onSelectionChanged, so getSelectionSummary or isAllSelected called from that callback
 * already see the new state. getAllFiles and getSelectedFiles return new list instances, so
 * editing them does not change the adapter.
 */
package com.cyviren.compass.cloudimage.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.ui.cloudfile.FileCategory

/**
 * Both callbacks are optional: onSelectionChanged fires after every selection change, and
 * itemClickListener receives the position of a tapped row.
 */
class BackedUpFileAdapter(
    private val onSelectionChanged: (() -> Unit)?,
    private val itemClickListener: ((position: Int) -> Unit)?,
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * The order of allFiles defines adapter positions; selectedFiles is matched by equals when
     * toggling but by path when pruned.
     */
    private val allFiles = mutableListOf<CloudFile>()
    private val selectedFiles = mutableListOf<CloudFile>()

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val data = allFiles[position]
        holder.findViewOrNull<TextView>(R.id.tv_gif)?.also {
            ViewUtils.setVisible(it, FileType.isSimpleGif(data.path))
        }
        holder.findViewOrNull<TextView>(R.id.tv_duration)?.also { textView ->
            val isVideo = data.category == FileCategory.VIDEO.ordinal
            // The duration label is visible only for positive-length videos, although its text is
            // set even when it stays hidden.
            ViewUtils.setVisible(textView, isVideo && data.duration > 0)
            textView.text = TimeUtils.formatDuration(data.duration, false)
        }
        holder.findViewOrNull<ImageView>(R.id.ivImg)?.also {
            ImageViewLoader.loadImage(it, it.context, data.path, null, data.isLocalFile())
        }
        holder.findViewOrNull<ImageView>(R.id.ivSelect)?.also {
            // The check state comes from contains, so it relies on CloudFile equality rather than
            // identity.
            it.isSelected = selectedFiles.contains(data)
            it.setOnClickListener {
                // The position is the one captured when this row was bound.
                onSelectClick(data, position)
            }
        }
        holder.itemView.setOnClickListener {
            onRowClick(position)
        }
    }

    override fun getItemCount(): Int {
        return allFiles.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.cloud_image_item_backed_up_file, parent, false)
        return BaseViewHolder(view)
    }

    private fun onSelectClick(data: CloudFile, position: Int) {
        toggleSelection(data, position)
    }

    private fun onRowClick(position: Int) {
        itemClickListener?.invoke(position)
    }

    private fun toggleSelection(data: CloudFile, position: Int) {
        // A file equal to one already selected removes it; otherwise it is added. Only the touched
        // row is rebound before listeners are told.
        if (selectedFiles.contains(data)) {
            selectedFiles.remove(data)
        } else {
            selectedFiles.add(data)
        }
        notifyItemChanged(position)
        onSelectionChanged?.invoke()
    }

    private fun pruneSelection() {
        // Keeps only selected entries whose path still exists in allFiles, in their old order and
        // as the old objects. Example: selected [a, b] with new paths [b, c] leaves just the old
        // b.
        if (selectedFiles.isEmpty()) return
        val map = mutableMapOf<String, CloudFile>().also {
            allFiles.forEach { file ->
                it[file.path] = file
            }
        }
        // The copy is needed because selectedFiles is cleared before it is refilled.
        val files = mutableListOf<CloudFile>().apply {
            addAll(selectedFiles)
        }
        selectedFiles.clear()
        files.forEach {
            if (map.containsKey(it.path)) {
                selectedFiles.add(it)
            }
        }
    }

    fun getAllFiles(): ArrayList<CloudFile> {
        return ArrayList<CloudFile>().also {
            it.addAll(allFiles)
        }
    }

    fun getSelectedFiles(): List<CloudFile> {
        return mutableListOf<CloudFile>().also {
            it.addAll(selectedFiles)
        }
    }

    fun getSelectionSummary(): Pair<Int, Long> {
        // Sizes are summed as a Long; an empty selection yields (0, 0).
        var totalSize = 0L
        selectedFiles.forEach {
            totalSize += it.size
        }
        return Pair(selectedFiles.size, totalSize)
    }

    fun isAllSelected(): Boolean {
        // Only the counts are compared, and an empty selection never counts as all selected.
        return allFiles.size == selectedFiles.size && selectedFiles.size > 0
    }

    fun toggleSelectAll() {
        if (isAllSelected()) {
            selectedFiles.clear()
        } else {
            selectedFiles.clear()
            selectedFiles.addAll(allFiles)
        }
        // A full redraw is used because every row's check state may have changed.
        notifyDataSetChanged()
        onSelectionChanged?.invoke()
    }

    fun setFiles(data: List<CloudFile>, selectAll: Boolean) {
        allFiles.clear()
        allFiles.addAll(data)
        // allFiles is replaced first so that pruning compares against the new paths.
        if (selectAll) {
            selectedFiles.clear()
            selectedFiles.addAll(allFiles)
        } else {
            pruneSelection()
        }
        notifyDataSetChanged()
        onSelectionChanged?.invoke()
    }
}
