/*
 * Shows an in-memory list of locally saved cloud files in a pull-to-refresh list. setData and
 * clearData replace the backing list and notify the list. getView reuses or inflates a row, and
 * bindView fills it from the CloudFile at that position. One of two row layouts is used, depending
 * on the "setting_full_filename" preference. Each row's action button is hidden while
 * hideSelectIcon is set or the list is in multiple-choice mode.
 */
package com.jaldevel.drive.files.ui.cloudfile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView

import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.util.TimeFormatter
import com.jaldevel.drive.ui.widget.CheckableItemLayout
import com.jaldevel.drive.ui.widget.PullWidgetListView
import com.jaldevel.drive.util.FileNameUtils
import com.jaldevel.drive.util.FileSizeFormatter
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setHiddenIf
import com.torsavio.united.widget.setShownIf
import com.torsavio.united.widget.show

import kotlin.math.roundToInt

class OfflineFileAdapter(private val listView: PullWidgetListView) : BaseAdapter() {

    /**
     * setData copies the given elements into this list, so later changes to the caller's list are
     * not seen here.
     */
    private val cloudFiles = ArrayList<CloudFile>()
    private val timeFormat = TimeFormatter.createSimpleDateFormat("yyyy-MM-dd HH:mm")
    /**
     * 8 dp converted to whole pixels. For example, density 2.0 gives 16 and density 1.5 gives 12.
     */
    private val marginSpace = (8 * BaseApplication.getContext().resources.displayMetrics.density).roundToInt()
    var hideSelectIcon = false
    var actionButtonClickListener: View.OnClickListener? = null

    /**
     * Returns the backing list itself, so it reflects any later setData or clearData.
     */
    fun getData(): List<CloudFile> {
        return cloudFiles
    }

    fun clearData() {
        cloudFiles.clear()
        notifyDataSetChanged()
    }

    /**
     * A null argument acts like an empty list, and the list is notified in both cases.
     */
    fun setData(data: List<CloudFile>?) {
        cloudFiles.clear()
        if (data != null) {
            cloudFiles.addAll(data)
        }
        notifyDataSetChanged()
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * The type follows the "setting_full_filename" preference, so recycled views always come from
     * the matching layout. 0 inflates jaldevel_file_item and 1 inflates jaldevel_file_item_horizontal.
     */
    override fun getItemViewType(position: Int): Int {
        return if (AppConfig.getPreferences().getBoolean("setting_full_filename", true)) 0 else 1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A convertView handed back by the list has the same view type, so it already has the
        // matching layout.
        val view = convertView ?: newView(position, parent)
        bindView(view, position)
        return view
    }

    private fun bindView(itemView: View, position: Int) {
        val cloudFile = getItem(position)
        // Rows whose tag is not a ViewHolder are returned unbound.
        val viewHolder = itemView.tag as? MyJaldevelAdapter.ViewHolder ?: return
        (itemView as? CheckableItemLayout)?.setChoiceMode(listView.choiceMode)
        // The position tag lets the shared click listener find which row was tapped.
        viewHolder.actionButton.setHiddenIf(hideSelectIcon || ListView.CHOICE_MODE_MULTIPLE == listView.choiceMode)
        viewHolder.actionButton.tag = position
        viewHolder.itemLayout.setBackgroundResource(R.drawable.jaldevel_file_item_bg)
        viewHolder.titleView.text = cloudFile.filename
        viewHolder.dateView.text = timeFormat.format(cloudFile.localMTime)
        // Directories hide the size view and get empty text; files show their formatted size.
        viewHolder.sizeView.text = if (cloudFile.isDir) {
            viewHolder.sizeView.hide()
            ""
        } else {
            viewHolder.sizeView.show()
            FileSizeFormatter.formatSize(cloudFile.size)
        }
        (viewHolder.dateView.layoutParams as? LinearLayout.LayoutParams)?.run {
            rightMargin = marginSpace
            viewHolder.dateView.layoutParams = this
        }

        // Directories use the path-aware icon type, and files use the name-based type from
        // getTsBgType.
        val iconSrc = if (cloudFile.isDir) {
            FileNameUtils.getIconType(cloudFile.filename, true, cloudFile.path)
        } else {
            FileType.getTsBgType(cloudFile.filename, cloudFile.isDir)
        }
        // Hidden first so a recycled row does not keep an old badge. Only directories can show it
        // again below.
        viewHolder.selectIcon.gone()
        if (cloudFile.isDir.not()) {
            viewHolder.thumbView.show()
            viewHolder.iconView.gone()
            // Images and videos load from localUrl, with common_emergency as both the placeholder
            // and the error image. Other files show their type icon in the same thumbnail view.
            if (FileType.isImageOrVideo(cloudFile.filename)) {
                GlideImageLoader.getInstance().displayImage(
                    cloudFile.localUrl, viewHolder.thumbView,
                    R.drawable.common_emergency,
                    R.drawable.common_emergency,
                    R.drawable.common_emergency,
                    null
                )
            } else {
                GlideImageLoader.getInstance().displayIcon(iconSrc, viewHolder.thumbView)
            }
        } else {
            if (cloudFile.isDir) {
                viewHolder.iconView.show()
                viewHolder.thumbView.gone()
                GlideImageLoader.getInstance().displayIcon(iconSrc, viewHolder.iconView)
            } else {
                viewHolder.thumbView.show()
                viewHolder.iconView.gone()
                GlideImageLoader.getInstance().displayIcon(iconSrc, viewHolder.thumbView)
            }

            // The badge lookup gets "/" plus the file name, not the file's path.
            val subTypeIcon = FileNameUtils.getBadgeIcon("/${cloudFile.filename}")
            if (subTypeIcon != -1) {
                GlideImageLoader.getInstance().displayIcon(subTypeIcon, viewHolder.selectIcon)
                viewHolder.selectIcon.show()
            }
        }

        // add for offline download
        itemView.findViewById<ImageView>(R.id.item_download)?.run {
            // The download icon is shown for files only.
            setShownIf(!cloudFile.isDir)
            setImageResource(R.drawable.recent_icon_download)
        }


    }

    private fun newView(position: Int, parent: ViewGroup): View {
        // The layout is chosen by the same preference as getItemViewType, so each view type always
        // holds its own layout.
        val view = if (getItemViewType(position) == 0) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.jaldevel_file_item, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.jaldevel_file_item_horizontal, parent, false)
        }

        // The button's visibility and listener are set once per inflated view. bindView reapplies
        // the visibility, but the listener stays whatever actionButtonClickListener was when the
        // view was created.
        MyJaldevelAdapter.ViewHolder(view).apply {
            actionButton.setHiddenIf(hideSelectIcon)
            actionButton.setOnClickListener(actionButtonClickListener)
        }

        return view
    }

    override fun getItem(position: Int): CloudFile {
        return cloudFiles[position]
    }

    override fun getCount(): Int {
        return cloudFiles.size
    }

    /**
     * The position doubles as the id, so ids shift whenever setData changes the order.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
