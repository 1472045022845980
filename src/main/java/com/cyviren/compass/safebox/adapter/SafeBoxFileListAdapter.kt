/*
 * Binds a list of cloud files to a RecyclerView in one of two layouts fixed at construction: a row
 * layout when the view type is 1 and a grid cell otherwise. It also tracks a multi-selection over
 * those files. Rows and cells share bindThumbnail and buildDisplayName, and both send taps through
 * onItemClicked and long presses through onItemLongClicked, which update selectedFiles and pass
 * the file on to itemClickListener. selectFile enters selection mode and clearSelection leaves it,
 * and each rebinds every item so checks and choice modes follow the new state. The list starts
 * empty, so nothing is shown until setCloudFiles supplies data.
 */
package com.cyviren.compass.safebox.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.module.sharelink.BaseRecycleViewAdapter
import com.cyviren.compass.module.sharelink.ShareLinkAdapter.FileViewHolder
import com.cyviren.compass.ui.widget.CheckableItemLayout
import com.cyviren.compass.util.FileSizeFormatter
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import java.util.ArrayList
import java.util.Date

class SafeBoxFileListAdapter constructor(private val viewType: Int) : BaseRecycleViewAdapter() {
    /**
     * Current items in adapter order; the positions given to bind and click handlers index into
     * this list, and setCloudFiles replaces it as a whole.
     */
    private var cloudFiles: ArrayList<CloudFile> = ArrayList()
    /**
     * Files the user has marked; membership is tested with contains, so it depends on CloudFile
     * equality.
     */
    private val selectedFiles = ArrayList<CloudFile>()
    /**
     * True while multi-select is active; it turns taps into selection toggles and hides the row
     * select button.
     */
    private var selectionMode: Boolean = false

    /**
     * Sets the thumbnail and the optional type badge for one file. The badge is shown only for
     * non-directories, with a fixed image icon for image files and the path-derived icon
     * otherwise. When hasBackground is set (grid cells), image and video files get no background
     * and images are center-cropped, while other files keep a rounded white background and are
     * centered inside. Every branch assigns a value because views are reused.
     */
    private fun bindThumbnail(
        thumbnailView: ImageView, cloudFile: CloudFile, isDirectory: Boolean,
        ivIcon: ImageView?, hasBackground: Boolean
    ) {
        val iconResId =
            PathUtils.getFileIconResId(cloudFile.filename, isDirectory, cloudFile.path)
        ivIcon?.let {
            ViewUtils.setVisible(it, !isDirectory)
        }
        val isImageFile = FileType.isImage(cloudFile.getFileName()) && !isDirectory
        if (isImageFile) {
            ivIcon?.setImageResource(R.drawable.fitype_icon_tsbg_image_sharelink_n)
        } else {
            ivIcon?.setImageResource(iconResId)
        }
        val isVideoFile = FileType.isVideo(cloudFile.getFileName())
        if (hasBackground) {
            val drawable = thumbnailView.getResources()
                .getDrawable(R.drawable.background_radius_4_white)
            thumbnailView.background = if (isImageFile || isVideoFile) {
                null
            } else {
                drawable
            }
            thumbnailView.scaleType =
                if (isImageFile) ImageView.ScaleType.CENTER_CROP
                else ImageView.ScaleType.CENTER_INSIDE
        }
        // Loads the thumbnail by path and md5 at the 48 size, passing the same icon resource that
        // the badge uses.
        GlideImageLoader.getInstance().loadThumbnail(
            SimpleFileInfo(cloudFile.path, cloudFile.md5),
            iconResId, 0, 0, true, ThumbnailSizeType.THUMBNAIL_SIZE_48,
            thumbnailView, null
        )
    }

    private fun bindGridItem(holder: GridViewHolder, position: Int) {
        val cloudFile = getCloudFile(position)
        // In selection mode the grid's corner button toggles this file like a tap; outside it, the
        // button is handled as a long press.
        holder.actionImageButton.setOnClickListener {
            if (selectionMode) {
                onItemClicked(cloudFile, position)
            } else {
                onItemLongClicked(cloudFile)
            }
        }
        val isDirectory = CloudFileContract.isDirectoryType(cloudFile.isDir)
        bindThumbnail(
            holder.thumbnailView,
            cloudFile,
            isDirectory,
            holder.ivIcon,
            true
        )
        val displayName = buildDisplayName(
            "",
            cloudFile.filename,
        )
        holder.fileName.text = displayName
        // A file shows as selected only while selection mode is on, so leftover entries in
        // selectedFiles are not shown as checked outside it.
        val isSelected = selectionMode && selectedFiles.contains(cloudFile)
        holder.actionImageButton.setImageResource(if (isSelected) R.drawable.checkbox_checked else R.drawable.bg_dn_btn_multiselect)
        holder.checkableItemLayout.isSelected = isSelected
        // Both branches set visibility so a recycled cell never keeps the video marker from an
        // earlier file.
        if (FileType.isVideo(cloudFile.getFileName()) && !isDirectory) {
            ViewUtils.show(holder.ivVideoIcon)
        } else {
            ViewUtils.hide(holder.ivVideoIcon)
        }
    }

    private fun bindListItem(holder: FileViewHolder, position: Int) {
        val cloudFile = getCloudFile(position)
        holder.selectButton.setOnClickListener {
            if (selectionMode) {
                onItemClicked(cloudFile, position)
            } else {
                onItemLongClicked(cloudFile)
            }
        }
        val isDirectory = CloudFileContract.isDirectoryType(cloudFile.isDir)
        // Rows pass no badge and no background, so only the icon view's image changes here.
        bindThumbnail(
            holder.fileIcon,
            cloudFile, isDirectory, null, false
        )
        updateCheckState(holder.checkableLayout, holder.selectButton, cloudFile)
        // Directories show no size; the else branch shows the field again on recycled rows.
        if (isDirectory) {
            ViewUtils.hide(holder.fileSize)
        } else {
            ViewUtils.show(holder.fileSize)
            holder.fileSize.text = FileSizeFormatter.format(cloudFile.size)
        }
        // serverMTime is treated as seconds and scaled to the milliseconds Date expects, so 2
        // becomes 2000. Zero or a negative value clears the text, so a reused row does not keep an
        // older date.
        if (cloudFile.serverMTime > 0) {
            holder.modifiedTime.text =
                SafeBoxDateFormat.getDateFormat().format(Date(cloudFile.serverMTime * 1000L))
        } else {
            holder.modifiedTime.text = null
        }
        val displayName = buildDisplayName(
            "", cloudFile.filename
        )
        holder.fileName.text = displayName
    }

    private fun getCloudFile(position: Int): CloudFile {
        return cloudFiles[position]
    }

    /**
     * Delegates to PathUtils, which first derives a display prefix from the prefix and the name
     * and then combines it with the name; both callers pass an empty prefix.
     */
    private fun buildDisplayName(prefixPath: String, fileName: String): String {
        val displayPrefixPath = PathUtils.getDisplayPrefix(prefixPath, fileName)
        return PathUtils.getDisplayName(displayPrefixPath, fileName)
    }

    /**
     * In selection mode this toggles the file's membership, so tapping a selected file removes it;
     * outside selection mode, membership is left as it is. Either way the item is rebound with the
     * file as payload and the listener is told of the click.
     */
    private fun onItemClicked(cloudFile: CloudFile, position: Int) {
        if (selectionMode) {
            if (selectedFiles.contains(cloudFile)) {
                selectedFiles.remove(cloudFile)
            } else {
                selectedFiles.add(cloudFile)
            }
        }
        notifyItemChanged(position, cloudFile)
        itemClickListener?.onItemClick(cloudFile)
    }

    /**
     * Long presses are ignored during selection mode and otherwise passed to the listener.
     */
    private fun onItemLongClicked(cloudFile: CloudFile) {
        if (selectionMode) {
            return
        }
        itemClickListener?.onItemLongClick(cloudFile)
    }

    /**
     * Used for rows only. Selection mode switches the layout's choice mode and hides the select
     * button, the other mode restores both, and the checked state follows membership in
     * selectedFiles.
     */
    private fun updateCheckState(
        checkableItemLayout: CheckableItemLayout,
        actionImageButton: View, cloudFile: CloudFile
    ) {
        if (selectionMode) {
            checkableItemLayout.setChoiceMode(2)
            ViewUtils.hide(actionImageButton)
        } else {
            checkableItemLayout.setChoiceMode(0)
            ViewUtils.show(actionImageButton)
        }
        checkableItemLayout.isChecked = selectedFiles.contains(cloudFile)
    }

    override fun isAllSelected(): Boolean {
        return true
    }

    /**
     * Enters selection mode with at most the given file selected. A call made while already in
     * selection mode changes nothing, and a null file starts the mode with nothing selected. All
     * items rebind to pick up the new mode.
     */
    override fun selectFile(cloudFile: CloudFile?) {
        if (selectionMode) {
            return
        }
        selectionMode = true
        selectedFiles.clear()
        cloudFile?.let { selectedFiles.add(it) }
        notifyDataSetChanged()
    }

    /**
     * Leaves selection mode, drops all marks and rebinds every item.
     */
    override fun clearSelection() {
        selectionMode = false
        selectedFiles.clear()
        notifyDataSetChanged()
    }

    override fun getSelectedFiles(): ArrayList<CloudFile> {
        return cloudFiles
    }

    /**
     * Returns a new list of the non-directory files in their current order, or a new empty list
     * when there are none.
     */
    override fun getVisibleFiles(): ArrayList<CloudFile> {
        return if (CollectionUtils.isEmpty(this.cloudFiles)) ArrayList()
        else this.cloudFiles.filter {
            !it.isDir()
        }.let {
            ArrayList(it)
        }
    }

    override fun getSelectedCount(): Int {
        return this.cloudFiles.size
    }

    /**
     * Drops the marks without leaving selection mode or notifying, so views keep showing the old
     * checks until they next rebind.
     */
    fun clearSelection2() {
        selectedFiles.clear()
    }

    override fun getAllFiles(): ArrayList<CloudFile> {
        return selectedFiles
    }

    override fun getFileCount(): Int {
        return selectedFiles.size
    }

    override fun getItemCount(): Int {
        return cloudFiles.size
    }

    /**
     * Toggles between all and none by comparing counts: with 5 files and 5 marked it clears them,
     * and with 5 files and 3 marked it marks all 5.
     */
    override fun selectAll() {
        if (selectedFiles.size == cloudFiles.size) {
            selectedFiles.clear()
        } else {
            selectedFiles.clear()
            selectedFiles.addAll(cloudFiles)
        }
        notifyDataSetChanged()
    }

    /**
     * The cast follows the same viewType field that onCreateViewHolder used, so the holder always
     * matches the branch. The click and long-click listeners capture the position given to this
     * bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (viewType == 1) {
            bindListItem(holder as FileViewHolder, position)
        } else {
            bindGridItem(holder as GridViewHolder, position)
        }
        holder.itemView.setOnClickListener {
            onItemClicked(getCloudFile(position), position)
        }
        holder.itemView.setOnLongClickListener {
            onItemLongClicked(getCloudFile(position))
            true
        }
    }

    /**
     * Ignores the viewType parameter and uses the constructor's value, so every holder in one
     * adapter gets the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var vh: RecyclerView.ViewHolder
        if (this.viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.gray_item_filelist, parent, false)
            vh = FileViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.gray_item_grid_filelist, parent, false)
            vh = GridViewHolder(view)
        }
        return vh
    }

    /**
     * Keeps its own copy of the given list, so later changes to the caller's list do not reach the
     * adapter until the next call.
     */
    fun setCloudFiles(cloudFiles: ArrayList<CloudFile>) {
        if (this.cloudFiles.isNotEmpty()) {
            this.cloudFiles.clear()
        }
        this.cloudFiles = ArrayList(cloudFiles)
        notifyDataSetChanged()
    }

    /**
     * True when any marked file is a directory; false when nothing is marked.
     */
    fun hasSelectedDir(): Boolean {
        return selectedFiles.any {
            it.isDir()
        }
    }
}
