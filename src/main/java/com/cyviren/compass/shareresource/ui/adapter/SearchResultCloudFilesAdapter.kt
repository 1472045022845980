/*
 * Shows cloud files found by a search, each with a thumbnail or type icon, a highlighted name, a
 * size and its parent folder, and keeps a multi-selection keyed by row position. updateList swaps
 * in new results, moves the selection to the new positions by file id, then dispatches a DiffUtil
 * result. toggleSelectAll, setSelected and clearSelection each change the selection, refresh the
 * affected rows and then call onSelectedChanged. Taps and long-presses are reported with the
 * holder's position at the moment of the click.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.shareresource.util.highlightKeyword
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel
import com.cyviren.compass.util.FileSizeFormatter
import com.jaldevel.drive.kernel.system.util.file.PathUtils
/**
 * onClick may get a null file if the position falls outside items; onLongClick serves both the
 * long-press and the select button.
 */
class SearchResultCloudFilesAdapter(
    private val vm: SearchViewModel,
    private val onLongClick: (Int) -> Unit,
    private val onClick: (CloudFile?, Int) -> Unit,
    private val onSelectedChanged: () -> Unit
) : RecyclerView.Adapter<SearchResultCloudFilesAdapter.CloudFilesItemViewHolder>() {

    /**
     * Replaced wholesale by updateList, and getItems hands out this same list rather than a copy.
     */
    private val items = mutableListOf<CloudFile>()

    /**
     * Set by updateList and read by every bind, so all rows highlight against the latest search.
     */
    private var searchText = ""

    /**
     * Keys are adapter positions, not file ids. updateList re-keys them by id to the new positions
     * and drops files that are no longer listed.
     */
    private val selectedFiles = linkedMapOf<Int, CloudFile?>()

    inner class CloudFilesItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Each view is looked up once per holder, on the first bind that touches it.
        private val ivIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_icon) }

        private val tvName by lazy { itemView.findViewById<TextView>(R.id.tv_name) }

        private val tvSize by lazy { itemView.findViewById<TextView>(R.id.tv_size) }

        private val tvLocation by lazy { itemView.findViewById<TextView>(R.id.tv_location) }

        private val btnSelect by lazy { itemView.findViewById<ImageButton>(R.id.btn_select) }

        fun bind(
            file: CloudFile?,
            searchText: String,
            position: Int,
            selected: Boolean,
            onBtnSelectClick: (Int) -> Unit
        ) {
            if (file != null) {// 兼容异常的数据
                val isDir = file.isDir()
                val fileName = file.fileName
                // The full path drives the display name, the icon choice and the thumbnail lookup.
                val filePath = PathUtils.joinPath(file.filePath, fileName)
                var showName = PathUtils.getDisplayName(filePath, fileName)
                val bottomIconForStatus =
                    PathUtils.getFileIconResId(fileName, isDir, filePath)
                // Only non-directory images and videos get a 48-size thumbnail, and the type icon
                // is passed in as well; every other file shows just the type icon.
                if (FileType.isImageOrVideo(fileName) && !isDir) {
                    val simpleFileInfo = SimpleFileInfo(filePath, file.md5)
                    GlideImageLoader.getInstance().loadThumbnail(
                        simpleFileInfo,
                        bottomIconForStatus, 0, 0,
                        true, ThumbnailSizeType.THUMBNAIL_SIZE_48,
                        ivIcon, null
                    )
                } else {
                    GlideImageLoader.getInstance().loadResourceImage(bottomIconForStatus, ivIcon)
                }
                val color = itemView.context.resources.getColor(R.color.color_0bafe5)
                // A blank search such as "  ", or text the view model treats as just browsing,
                // shows the plain name with no highlight.
                tvName.text = if (searchText.isBlank() || vm.isJustBrowse(searchText)) {
                    showName
                } else {
                    showName.highlightKeyword(
                        searchText
                    )
                }
                tvSize.text = if (isDir) {
                    "" // 文件夹不需要展示
                } else {
                    FileSizeFormatter.format(file.size)
                }
                // 位置
                val locationStr = PathUtils.getNameFromPath(file.parent?.filePath)
                // A parent folder named "TeraBox" is shown as the localized account name; any
                // other folder name is shown as is.
                val allFiles = if (locationStr == "TeraBox") {
                    itemView.context.getString(R.string.account_teradisk)
                } else {
                    locationStr
                }
                tvLocation.text = itemView.context.getString(R.string.location) + allFiles
                // 选择
                btnSelect.setOnClickListener { onBtnSelectClick(position) }
                btnSelect.isSelected = selected
            }
        }
    }

    fun getItems(): List<CloudFile> = items

    /**
     * Compares counts only, so an empty list with an empty selection counts as all selected (0 ==
     * 0).
     */
    fun isAllSelected(): Boolean {
        return selectedFiles.size == items.size
    }

    fun isSelected(position: Int): Boolean {
        return selectedFiles.containsKey(position)
    }

    override fun onBindViewHolder(holder: CloudFilesItemViewHolder, position: Int) {
        val selected = isSelected(position)
        val cloudFile = items.getOrNull(position)
        // The lambda ignores the position bind passes it and reads holder.adapterPosition at click
        // time; that can be RecyclerView.NO_POSITION (-1) while a layout is pending.
        holder.bind(cloudFile, searchText, position, selected) { onLongClick(holder.adapterPosition) }
        holder.itemView.setOnClickListener { onClick(cloudFile, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            onLongClick(holder.adapterPosition)
            // Returning true consumes the long press, so no click fires after it.
            return@setOnLongClickListener true
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CloudFilesItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_result_file, parent, false)
        return CloudFilesItemViewHolder(view)
    }

    /**
     * With 5 items and 2 selected, the map is rebuilt to hold all 5 indexes; a second call then
     * empties it. Every row is rebound, since any row may have changed.
     */
    fun toggleSelectAll() {
        if (isAllSelected()) {
            selectedFiles.clear()
        } else {
            selectedFiles.clear()
            items.forEachIndexed { index, file ->
                selectedFiles[index] = file
            }
        }
        notifyDataSetChanged()
        onSelectedChanged()
    }

    fun setSelected(position: Int, selected: Boolean) {
        // Positions outside items are ignored, and selecting a row that is already selected just
        // stores the same entry again.
        val item = items.getOrNull(position) ?: return
        if (selected) {
            selectedFiles[position] = item
        } else {
            selectedFiles.remove(position)
        }
        notifyItemChanged(position)
        onSelectedChanged()
    }

    fun getSelectedCount(): Int {
        return selectedFiles.size
    }

    fun getSelectedFiles(): List<CloudFile> {
        // Null entries are dropped, and the order follows the order in which rows were selected.
        return selectedFiles.values.filterNotNull().toList()
    }

    fun clearSelection() {
        selectedFiles.clear()
        notifyDataSetChanged()
        onSelectedChanged()
    }

    fun updateList(newList: List<CloudFile>, searchText: String) {
        this.searchText = searchText
        // The snapshot must be taken before items is cleared, because DiffCallback compares
        // against it.
        val oldList = mutableListOf<CloudFile>().apply {
            clear()
            addAll(items)
        }
        items.clear()
        items.addAll(newList)
        // For example, a file with id 42 selected at position 3 that moves to position 0 is stored
        // under key 0, and a selected file missing from newList is dropped. A duplicate id in
        // newList gets both of its positions selected.
        val selectedIds = selectedFiles.values.mapNotNull { it?.id }.toSet()
        selectedFiles.clear()
        newList.forEachIndexed { index, file ->
            if (file.id in selectedIds) selectedFiles[index] = file
        }
        // The selection is re-keyed before dispatch, so rows rebound by the diff already read the
        // new keys.
        val diffCallback = DiffCallback(oldList, newList)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(this)
        onSelectedChanged()
    }

    class DiffCallback(
        private val oldList: List<CloudFile>,
        private val newList: List<CloudFile>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size

        /**
         * Rows are matched by file id, and getOrNull keeps an out-of-range position from throwing.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList.getOrNull(oldItemPosition)?.id == newList.getOrNull(newItemPosition)?.id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Contents never count as equal, so an item keeping its id is rebound with its current
            // fields and searchText.
            return false
        }
    }

}
