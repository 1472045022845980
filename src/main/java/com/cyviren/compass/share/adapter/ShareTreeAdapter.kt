/*
 * Renders a tree or search result of cloud files with per-row selection, keeping a local selection
 * map seeded from ShareCloudFileCache. Every selection change also writes the file into the
 * cache's map for its parent directory. That way, picks made inside a subdirectory are recorded
 * under that directory's own entry. Rows highlight the search keyword in their names, and
 * non-directory files also show their parent location. Taps toggle the selection and report
 * through onCountChangedListener.
 */
package com.cyviren.compass.share.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valnetec.drive.R
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.share.ShareCloudFileCache
import com.cyviren.compass.util.FileSizeFormatter
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import java.io.File

/**
 * 记录多种选择情况
 */
class ShareTreeAdapter : RecyclerView.Adapter<ShareTreeViewHolder>() {
    private val files = mutableListOf<CloudFile>()
    /**
     * Called with files.size after selectAll, 0 after clearSelection, and 1 after each row tap.
     */
    var onCountChangedListener: ((Int) -> Unit)? = null
    /**
     * Local selection keyed by CloudFile.path. It is copied from the cache at construction and by
     * resetSelection, then edited alongside the per-directory cache maps.
     */
    private val selectedFiles = mutableMapOf<String, CloudFile>()
    // 用来记录查询的关键字, 暴露给调用者进行设置
    private var keyword = ""

    init {
        ShareCloudFileCache.copyAllTo(selectedFiles)
    }

    /**
     * The selection is left untouched; new rows show as selected when their path is already in the
     * map.
     */
    fun setFiles(files: List<CloudFile>) {
        this.files.clear()
        this.files.addAll(files)
        notifyDataSetChanged()
    }

    /**
     * No rebind happens here; the new keyword shows only as rows are next bound.
     */
    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    /**
     * Updates both the local map and the parent directory's cache map. With a view, only that view
     * is invalidated; with a null view, all rows are rebound.
     */
    fun toggleSelection(cloudFile: CloudFile, view: View?) {
        if (selectedFiles.containsKey(cloudFile.path)) {
            selectedFiles.remove(cloudFile.path)
            view?.isSelected = false
            updateParentSelection(cloudFile, false)
        } else {
            selectedFiles[cloudFile.path] = cloudFile
            view?.isSelected = true
            updateParentSelection(cloudFile, true)
        }
        if (view == null) {
            notifyItemRangeChanged(0, files.size)
        } else {
            view.invalidate()
        }
    }

    /**
     * Every current row is added locally and under its parent in the cache. The count passed on is
     * the row count, whatever was selected before.
     */
    fun selectAll() {
        files.forEach { file ->
            selectedFiles[file.path] = file
            updateParentSelection(file, true)
        }
        notifyItemRangeChanged(0, files.size)
        // 触发统计计数更新（files.size）
        onCountChangedListener?.invoke(files.size)
    }

    /**
     * Only the current rows are unselected; entries for other paths stay in the map.
     */
    fun clearSelection() {
        for (file in files) {
            selectedFiles.remove(file.path)
            updateParentSelection(file, false)
        }
        notifyItemRangeChanged(0, files.size)
        // 触发统计计数更新
        onCountChangedListener?.invoke(0)
    }

    fun getSelectedCount(): Int {
        // Counts current rows whose path is selected. If the map holds five paths and two of them
        // are rows here, the result is 2.
        return files.count { selectedFiles.containsKey(it.path) }
    }

    // 清除当前的选中情况, 并按缓存中的整体选中情况重新载入
    fun resetSelection() {
        // Discards local edits and reloads from the cache, so the local map again matches the
        // cache's overall selection.
        selectedFiles.clear()
        ShareCloudFileCache.copyAllTo(selectedFiles)
        notifyItemRangeChanged(0, files.size)
    }

    // 这里采用的思路是需要确保能兼容 "单个子目录" 的选中情况; 所以这里选中某个目录下的元素, 将会在缓存中加入一个父目录
    // 这里选中/取消某个文件, 都会同步调用该函数来设置对应的父目录的选定情况
    private fun updateParentSelection(file: CloudFile, includeParent: Boolean) {
        // Files with no parent are left out of every per-directory map. Others are added to or
        // removed from the map the cache returns for their parent.
        val parent = file.getParent() ?: return
        val dirFileList = ShareCloudFileCache.getDirectoryFiles(parent, true)
        if (includeParent) {
            dirFileList[file.path] = file
        } else {
            dirFileList.remove(file.path)
        }
    }

    override fun getItemCount(): Int {
        return files.size
    }

    override fun onBindViewHolder(holder: ShareTreeViewHolder, position: Int) {
        // The name is highlighted with keyword matches in red; with the default empty keyword it
        // is passed as is.
        val file = files[position]
        val extractPath = PathUtils.joinPath(file.path, file.fileName)
        val iconResId = PathUtils.getFileIconResId(file.fileName, file.isDir(), extractPath)
        holder.getThumbnailView()?.let {
            if (FileType.isImageOrVideo(file.fileName) && !file.isDir()) {
                GlideImageLoader.getInstance().loadThumbnail(
                    SimpleFileInfo(file.path, file.md5),
                    iconResId,
                    0,
                    0,
                    true,
                    ThumbnailSizeType.THUMBNAIL_SIZE_48,
                    it,
                    null,
                )
            } else {
                GlideImageLoader.getInstance().loadResourceImage(iconResId, it)
            }
        }

        // 显示高亮的文件名
        holder.getNameView()?.text = ClipboardUtils.highlightText(PathUtils.getDisplayName(extractPath, file.fileName),
            ContextCompat.getColor(holder.itemView.context, R.color.color_ED3F3F),
            true,
            keyword)
        // The size view is hidden for directories and shown again for files, since rows are
        // recycled.
        if (file.isDir()) {
            holder.getSizeView()?.let { ViewUtils.gone(it) }
        } else {
            holder.getSizeView()?.text = FileSizeFormatter.formatSize(file.size)
            holder.getSizeView()?.let { ViewUtils.show(it) }
        }
        // Without a select view the row gets neither a click listener nor a parent path.
        val ivSelect = holder.getSelectView() ?: return
        ivSelect.isSelected = selectedFiles.containsKey(file.path)
        // The whole row toggles selection, with the select icon as the view that changes.
        holder.itemView.setOnClickListener {
            onSelectClick(file, ivSelect, it)
        }

        // 非目录且存在父目录时, 展示所在路径
        if (holder.getParentView() != null && file.getParent() != null && !file.isDir()) {
            // The short parent name comes from the parent's path joined with this file's name.
            val extractParentPath = PathUtils.joinPath(file.getParent()?.path, file.fileName)
            var shortParentPath = PathUtils.getDisplayName(extractParentPath, file.getParent()?.fileName)
            // If no short name results, one trailing separator is trimmed, turning "a/b/" into
            // "a/b", and the display path uses the root-name string.
            if (TextUtils.isEmpty(shortParentPath)) {
                val separator = File.separator
                val tempPath = if (extractParentPath.endsWith(separator)) {
                    extractParentPath.subSequence(0, extractParentPath.length - 1)
                } else {
                    extractParentPath
                }
                shortParentPath = PathUtils.getDisplayPath(tempPath.toString(),
                    holder.itemView.resources.getString(R.string.compass_back_root_path_name))
            }
            holder.getParentView()?.text = holder.itemView.resources
                .getString(R.string.root_dir_path, shortParentPath)
        } else {
            // The path is cleared so a recycled row does not keep a stale parent line.
            holder.getParentView()?.text = ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareTreeViewHolder {
        return ShareTreeViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_home_share_list, parent, false)
        )
    }

    /**
     * Toggles the row, then always reports 1, whether the tap selected or unselected it.
     */
    private fun onSelectClick(file: CloudFile, selectView: View, view: View) {
        toggleSelection(file, selectView)
        onCountChangedListener?.invoke(1)
    }
}
