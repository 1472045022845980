/*
 * Shows the files of one shared-drive directory as rows and tracks which of them are picked for
 * sharing. setDirectory swaps in the row list and fetches that directory's selection map from
 * ShareCloudFileCache. The selection methods then edit that same map, keyed by file path. Each
 * bind reads the map to set the row's select icon and wires the row's taps back to the caller
 * through the three listeners. Because the map is shared, call setDirectory before any selection
 * method; until then they all do nothing.
 */
package com.cyviren.compass.share.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valnetec.drive.R
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.share.ShareCloudFileCache
import com.cyviren.compass.util.FileSizeFormatter
import com.jaldevel.drive.kernel.system.util.file.PathUtils
/**
 * 主页分享tab中用于展示当前目录下内容的适配器
 */
class HomeShareListAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Rows in display order; refilled in place by setDirectory rather than replaced.
     */
    private val files = mutableListOf<CloudFile>()
    private var currentDir: CloudFile? = null
    /**
     * Picked files keyed by CloudFile.path, as returned by ShareCloudFileCache for the current
     * directory. It is null before setDirectory, or if the cache returns null; then every
     * selection call skips its map update and the count reads 0.
     */
    private var selectedFiles: MutableMap<String, CloudFile>? = null

    /**
     * Each of these listeners gets the tapped file plus the row's ivSelect view rather than the
     * row itself, so a handler can pass that view straight to toggleSelection.
     */
    private var onItemClickListener: ((CloudFile, View) -> Unit)? = null
    private var onItemLongClickListener: ((CloudFile, View) -> Unit)? = null
    private var onSelectClickListener: ((CloudFile, View) -> Unit)? = null

    fun setOnItemClickListener(listener: ((CloudFile, View) -> Unit)?) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: ((CloudFile, View) -> Unit)?) {
        onItemLongClickListener = listener
    }

    fun setOnSelectClickListener(listener: ((CloudFile, View) -> Unit)?) {
        onSelectClickListener = listener
    }

    /**
     * Clears the rows first, so a null or empty list leaves an empty view. The directory and its
     * selection map still switch in that case.
     */
    fun setDirectory(directory: CloudFile, files: List<CloudFile>?) {
        this.files.clear()
        currentDir = directory
        selectedFiles = ShareCloudFileCache.getDirectoryFiles(directory)
        if (!files.isNullOrEmpty()) {
            this.files.addAll(files)
        }
        notifyDataSetChanged()
    }

    /**
     * With a view, only that icon's selected state flips and nothing is rebound. With a null view,
     * every row is rebound so the icons pick up the new map state.
     */
    fun toggleSelection(cloudFile: CloudFile, view: View?) {
        if (selectedFiles?.containsKey(cloudFile.path) == true) {
            selectedFiles?.remove(cloudFile.path)
            view?.isSelected = false
        } else {
            selectedFiles?.put(cloudFile.path, cloudFile)
            view?.isSelected = true
        }
        if (view == null) {
            notifyDataSetChanged()
        }
    }

    /**
     * Reports the size of the whole map, which may include paths that are not among the current
     * rows.
     */
    fun getSelectedCount() = selectedFiles?.size ?: 0

    fun selectAll() {
        files.forEach { file ->
            selectedFiles?.put(file.path, file)
        }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedFiles?.clear()
        notifyDataSetChanged()
    }

    fun hasSelection() = getSelectedCount() > 0

    /**
     * Clears if anything is selected, otherwise selects every row. With three rows and one
     * selected, the result is zero selected, not three.
     */
    fun toggleSelectAll() {
        if (hasSelection()) {
            clearSelection()
        } else {
            selectAll()
        }
    }

    override fun getItemCount(): Int {
        return files.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // If the inflated layout lacks any of these views, the row is left unbound.
        val ivFileImg = holder.findViewOrNull<ImageView>(R.id.ivFileImg) ?: return
        val tvFileName = holder.findViewOrNull<TextView>(R.id.tvFileName) ?: return
        val tvFileSize = holder.findViewOrNull<TextView>(R.id.tvFileSize) ?: return
        val ivSelect = holder.findViewOrNull<ImageView>(R.id.ivSelect) ?: return

        val file = files[position]
        val extractPath = PathUtils.joinPath(file.path, file.fileName)
        val iconResId = PathUtils.getFileIconResId(file.fileName, file.isDir(), extractPath)
        // A thumbnail is fetched only for image or video files that are not directories; every
        // other row gets its type icon.
        if (FileType.isImageOrVideo(file.fileName) && !file.isDir()) {
            GlideImageLoader.getInstance().loadThumbnail(
                SimpleFileInfo(file.path, file.md5),
                iconResId,
                0,
                0,
                true,
                ThumbnailSizeType.THUMBNAIL_SIZE_48,
                ivFileImg,
                null,
            )
        } else {
            GlideImageLoader.getInstance().loadResourceImage(iconResId, ivFileImg)
        }
        tvFileName.text = PathUtils.getDisplayName(extractPath, file.fileName)
        // The size view is hidden and shown explicitly because a recycled row may carry the state
        // of a directory bound earlier.
        if (file.isDir()) {
            ViewUtils.gone(tvFileSize)
        } else {
            tvFileSize.text = FileSizeFormatter.formatSize(file.size)
            ViewUtils.show(tvFileSize)
        }

        // The select icon mirrors the map on every bind, so recycled rows never keep a stale check
        // mark.
        ivSelect.isSelected = selectedFiles?.containsKey(file.path)?: false

        ivSelect.setOnClickListener {
            onSelectClickListener?.invoke(file, ivSelect)
        }

        // A row tap and the select-icon tap both pass ivSelect, so either can drive the same
        // selection update.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(file, ivSelect)
        }

        holder.itemView.setOnLongClickListener {
            // Returning true consumes the long press, so a normal click does not fire after it.
            onItemLongClickListener?.invoke(file, ivSelect)
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_home_share_list, parent, false)
        )
    }
}
