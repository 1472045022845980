/*
 * Lists the files currently queued for sharing, each with its icon, name, parent location and
 * size. Tapping a row's select icon removes that file from the list and from ShareCloudFileCache.
 * After the removal the remaining count is reported through the count listener. Rows come in only
 * through setFiles, which replaces the whole list.
 */
package com.cyviren.compass.share.adapter

import android.text.TextUtils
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
 * 记录现有可以分享的文件
 */
class ShareDetailAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * The adapter's own copy of the rows; deleting a row edits this list, never the list handed to
     * setFiles.
     */
    private val files = mutableListOf<CloudFile>()
    private var onCountChangedListener: ((Int) -> Unit)? = null

    fun setOnCountChangedListener(listener: ((Int) -> Unit)?) {
        onCountChangedListener = listener
    }

    /**
     * Copies the given elements, so later changes to the caller's list do not reach the adapter
     * until setFiles is called again.
     */
    fun setFiles(files: List<CloudFile>) {
        this.files.clear()
        if (files.isNotEmpty()) {
            this.files.addAll(files)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return files.size
    }

    /**
     * A row whose layout lacks any of these views is left unbound.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val ivFileImg = holder.findViewOrNull<ImageView>(R.id.ivFileImg) ?: return
        val tvFileName = holder.findViewOrNull<TextView>(R.id.tvFileName) ?: return
        val tvFileInfo = holder.findViewOrNull<TextView>(R.id.tvFileInfo) ?: return
        val tvFileSize = holder.findViewOrNull<TextView>(R.id.tvFileSize) ?: return
        val ivSelect = holder.findViewOrNull<ImageView>(R.id.ivSelect) ?: return

        val file = files[position]
        val extractPath = PathUtils.joinPath(file.path, file.fileName)
        val iconResId = PathUtils.getFileIconResId(file.fileName, file.isDir(), extractPath)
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
        // Directories show the folder label and hide the size. Files set both views again, since
        // rows are recycled.
        if (file.isDir()) {
            tvFileInfo.setText(R.string.folder)
            ViewUtils.gone(tvFileSize)
        } else {
            val parent = PathUtils.getParentPath(file.path)
            // A file directly under the root has a parent of "/"; that is shown as the whole_disk
            // string instead of a bare slash, then wrapped in the root_dir_path format.
            val parentPath = if (TextUtils.equals(parent, "/")) {
                tvFileInfo.resources.getString(R.string.whole_disk)
            } else {
                parent
            }
            tvFileInfo.text = tvFileInfo.resources.getString(R.string.root_dir_path, parentPath)
            tvFileSize.text = FileSizeFormatter.formatSize(file.size)
            ViewUtils.show(tvFileSize)
        }

        // In this list the select icon acts as a delete button for its row.
        ivSelect.setOnClickListener {
            onDeleteClick(file, it)
        }

    }

    /**
     * The file leaves both the local list and the share cache, then all rows rebind. The listener
     * receives the remaining size, so removing one of three reports 2. files.remove drops the
     * first equal element; if none matches, the list stays the same but the rebind and report
     * still happen.
     */
    private fun onDeleteClick(file: CloudFile, view: View) {
        files.remove(file)
        ShareCloudFileCache.removeFile(file)
        notifyDataSetChanged()
        onCountChangedListener?.invoke(files.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_home_share_list_detail, parent, false)
        )
    }
}
