/*
 * Shows an in-memory list of CloudFile objects as offline files. Assigning data replaces the list
 * and notifies the ListView. getView reuses a recycled row or builds one with newView, then fills
 * it with bindView. Two row layouts are chosen from the global full-filename setting. bindView
 * expects an ItemViewHolder in the row's tag and leaves the row unbound if it is missing.
 */
package com.cyviren.compass.files.ui.cloudfile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.DateFormatFactory
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.ui.widget.CheckableItemLayout
import com.cyviren.compass.ui.widget.PullWidgetListView
import com.cyviren.compass.util.FileSizeFormatter
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import java.text.SimpleDateFormat
import kotlin.math.roundToInt

/**
 * 我的离线文件 Adapter
 */

class OfflineFileAdapter(private val listView: PullWidgetListView) : BaseAdapter() {
    private val cloudFiles: MutableList<CloudFile> = ArrayList()
    private val timeFormat: SimpleDateFormat = DateFormatFactory.create("yyyy-MM-dd HH:mm")

    var hideSelectIcon = false
    /**
     * Converts 8dp to pixels; for example, a density of 2.0 gives 16px.
     */
    private val marginSpace = (8 * BaseShellApplication.getContext().resources.displayMetrics.density).roundToInt()
    var actionButtonClickListener: View.OnClickListener? = null

    /**
     * The setter copies the files into the adapter's own list, so later changes to the caller's
     * list do not show up until the next assignment.
     */
    var data: List<CloudFile>
        get() = cloudFiles
        set(files) {
            cloudFiles.clear()
            cloudFiles.addAll(files)
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        return cloudFiles.size
    }

    /**
     * Ids are positions, so they do not follow an item when the data changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): CloudFile {
        return cloudFiles[position]
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Every position gets the same type, taken from the current setting. Type 0, the broad layout,
     * is used while the setting is on (its default).
     */
    override fun getItemViewType(position: Int): Int {
        val isSetFullName = ConfigManager3.getInstance().getBoolean("setting_full_filename", true)
        return if (isSetFullName) {
            0
        } else {
            1
        }
    }


    fun clearData() {
        cloudFiles.clear()
        notifyDataSetChanged()
    }

    /**
     * The listener is attached only when a row is created, so assigning actionButtonClickListener
     * later reaches new rows only. The hidden state is re-applied on every bind.
     */
    private fun newView(position: Int, parent: ViewGroup): View {
        val convertView = if (getItemViewType(position) == 0) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_broad_filelist, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_filelist, parent, false)
        }
        val holder = MyJaldevelAdapter.ItemViewHolder(convertView)

        ViewUtils.setHiddenIf(holder.actionImageButton, hideSelectIcon)
        holder.actionImageButton.setOnClickListener(actionButtonClickListener)
        return convertView
    }

    private fun bindView(convertView: View, position: Int) {
        val cloudFile = getItem(position)
        val holder = convertView.tag as? MyJaldevelAdapter.ItemViewHolder ?: return
        val checkableItemLayout = convertView as? CheckableItemLayout
        // 同步当前的choiceMode
        checkableItemLayout?.setChoiceMode(listView.choiceMode)
        // The action button is also hidden in multiple-choice mode, where rows are selected by
        // checking them.
        ViewUtils.setHiddenIf(holder.actionImageButton, hideSelectIcon || ListView.CHOICE_MODE_MULTIPLE == listView.choiceMode)

        // The position tag lets the shared action listener identify the row.
        holder.actionImageButton.tag = position
        holder.checkableLayout.setBackgroundResource(R.drawable.bg_dn_file_list_item)
        holder.nameText.text = cloudFile.filename
        holder.mtimeText.text = timeFormat.format(cloudFile.localMTime)
        val size = if (cloudFile.isDir()) {
            ViewUtils.hide(holder.fileSizeView)
            ""
        } else {
            ViewUtils.visible(holder.fileSizeView)
            FileSizeFormatter.format(cloudFile.size)
        }
        holder.fileSizeView.text = size

        // The right margin is applied only when the time text sits in a LinearLayout.
        val layoutParams = holder.mtimeText.layoutParams
        val lParams = if (layoutParams is LinearLayout.LayoutParams) {
            layoutParams
        } else {
            null
        }
        if (lParams != null) {
            lParams.rightMargin = marginSpace
            holder.mtimeText.layoutParams = lParams
        }
        // Directories take their icon from PathUtils; files take it from FileType.getTsBgType.
        val icon: Int = if (cloudFile.isDir()) {
            PathUtils.getFileIconResId(cloudFile.filename, true, cloudFile.path)
        } else {
            FileType.getTsBgType(cloudFile.filename, cloudFile.isDir())
        }
        ViewUtils.invisible(holder.badgeView)
        // Files show either a thumbnail loaded from the local URL for images and videos, or their
        // type icon. The badge is considered only in the directory branch.
        if (!cloudFile.isDir()) {
            // 显示视频或图片的 Thumbnail
            ViewUtils.visible(holder.thumbnailView)
            ViewUtils.invisible(holder.folderThumbnailView)
            if (FileType.isImageOrVideo(cloudFile.filename)) {
                GlideImageLoader.getInstance().loadImageSized(cloudFile.localUrl, holder.thumbnailView, R.drawable.icon_list_large_image_no_shadow, R.drawable.icon_list_large_image_no_shadow, R.drawable.icon_list_large_image_no_shadow, null)
            } else {
                GlideImageLoader.getInstance().loadResourceImage(icon, holder.thumbnailView)
            }
        } else {
            if (cloudFile.isDir()) {
                ViewUtils.visible(holder.folderThumbnailView)
                ViewUtils.invisible(holder.thumbnailView)
                GlideImageLoader.getInstance().loadResourceImage(icon, holder.folderThumbnailView)
            } else {
                ViewUtils.visible(holder.thumbnailView)
                ViewUtils.invisible(holder.folderThumbnailView)
                GlideImageLoader.getInstance().loadResourceImage(icon, holder.thumbnailView)
            }

            val badgetype = PathUtils.getBadgeType("" + cloudFile.filename)
            if (badgetype != -1) {
                GlideImageLoader.getInstance().loadResourceImage(badgetype, holder.badgeView)
                ViewUtils.visible(holder.badgeView)
            }
        }

        // The offline icon is shown for files and hidden for directories, on layouts that contain
        // it.
        val iv_offline: ImageView? = convertView.findViewById(R.id.iv_offline)
        if (iv_offline != null) {
            ViewUtils.setVisibleIf(iv_offline, !cloudFile.isDir())
            iv_offline.setImageResource(R.drawable.status_offline_icon)
        }
    }

    /**
     * Rows are reused across both view types, because ListView passes back only rows whose type
     * matches the position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val convertView = convertView ?: newView(position, parent)
        bindView(convertView, position)
        return convertView
    }

}
