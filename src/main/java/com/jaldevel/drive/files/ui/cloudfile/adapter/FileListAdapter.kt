/*
 * Binds the rows of a cloud-file cursor into the item_file_list layout for a pull-to-refresh list,
 * and the fragment supplies the context and resources. For each row, bindView reads the directory
 * flag and then sets three things in turn: the trailing action button; the size, time and
 * offline-download icon; and the icon or thumbnail with the title. Most columns are read by fixed
 * index, so the cursor must keep that column order. The "state", "offline_status" and
 * "server_path" columns are looked up by name instead. The list's current choice mode decides
 * whether the action button works as a "more" button or as a selection marker.
 */
package com.jaldevel.drive.files.ui.cloudfile.adapter

import android.content.Context
import android.database.Cursor
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.CursorAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.jaldevel.drive.R
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDbUtils
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus
import com.jaldevel.drive.files.helper.FileHelper
import com.jaldevel.drive.files.ui.widget.CheckableConstraintLayout
import com.jaldevel.drive.files.ui.widget.OnCheckChangeListener
import com.jaldevel.drive.kernel.android.util.SpannableTextUtils
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursor
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.PullWidgetListView
import com.jaldevel.drive.util.FileNameUtils
import com.jaldevel.drive.util.FileSizeFormatter
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setShownIf
import com.torsavio.united.widget.show

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The adapter starts with no cursor and no auto-requery, so rows appear only after a cursor is
 * swapped in through the CursorAdapter methods.
 */
open class FileListAdapter(
    val fragment: BaseFragment,
    private val listView: PullWidgetListView
) : CursorAdapter(fragment.requireContext(), null, false) {

    /**
     * Prints the date, then two spaces, then hours and minutes. Only updateTimeAndSize uses it.
     */
    @Suppress("SimpleDateFormat")
    private val sDateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.ENGLISH)
    /**
     * Attached to the action button only while the list is in CHOICE_MODE_NONE. The button's tag
     * holds the row's cursor position, so one listener can serve every row.
     */
    var actionListener: View.OnClickListener? = null

    override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
        return LayoutInflater.from(fragment.requireContext()).inflate(R.layout.item_file_list, parent, false)
    }

    override fun bindView(view: View?, context: Context?, cursor: Cursor?) {
        val choiceMode = listView.choiceMode
        view ?: return
        cursor ?: return

        // Column 3 holds the type value that CloudFileContract.isDirectory tests. The result is
        // passed to both the size step and the title step.
        val isDirectory = CloudFileContract.isDirectory(cursor.getInt(3))
        updateImageButton(view, choiceMode, cursor)
        updateTimeAndSize(view, cursor, isDirectory)
        updateFileTitle(view, cursor, isDirectory)
    }

    private fun updateImageButton(itemView: View, choiceMode: Int, cursor: Cursor) {
        refreshImageButton(itemView, choiceMode)
        val button: ImageButton = itemView.findViewById(android.R.id.button1)
        button.tag = cursor.position

        // The check listener is replaced on every bind, so a recycled row never updates an earlier
        // row's button. It re-reads listView.choiceMode when the check changes, because the mode
        // can change after the row was bound.
        if (itemView is CheckableConstraintLayout) {
            itemView.setCheckedListener(object : OnCheckChangeListener {
                override fun onCheckChanged(checked: Boolean) {
                    refreshImageButton(itemView, listView.choiceMode)
                    button.isSelected = checked
                }
            })
        }
    }

    /**
     * In CHOICE_MODE_NONE the button shows the "more" selector and forwards clicks to
     * actionListener. In any other mode it shows the uncheck selector and has no listener.
     */
    open fun refreshImageButton(parent: View, choiceMode: Int) {
        val button = parent.findViewById<ImageButton>(android.R.id.button1)

        when (choiceMode) {
            ListView.CHOICE_MODE_NONE -> {
                button.setImageResource(R.drawable.btn_more_selector)
                button.setOnClickListener(actionListener)
            }

            else -> {
                button.setImageResource(R.drawable.btn_more_uncheck_selector)
                button.setOnClickListener(null)
            }
        }
        // This must come after setOnClickListener, because that call makes a view clickable again.
        // Outside CHOICE_MODE_NONE the button ends up unclickable, so it does not consume taps.
        button.isClickable = (choiceMode == ListView.CHOICE_MODE_NONE)
    }

    private fun updateTimeAndSize(
        parent: View,
        cursor: Cursor,
        isDirectory: Boolean
    ) {
        // 按列名 "state" 读取文件状态，读取不到时为 0
        val fsType = cursor.readIntColumn("state") ?: 0
        val listSize = parent.findViewById<TextView>(R.id.filesize)
        val listTime = parent.findViewById<TextView>(R.id.server_mtime)
        // A state that the db utils report as invalid gets the invalid background, an empty size
        // and a fixed time string. Any other state shows the real size and time.
        if (!CloudFileDbUtils.isInvalidFileType(fsType)) {
            parent.setBackgroundResource(R.drawable.jaldevel_file_item_bg)
            listSize.setShownIf(!isDirectory)
            listSize.text = FileSizeFormatter.formatSize(cursor.getLong(4))

            // Column 6 holds seconds, so a value of 60 becomes 60000 ms before formatting. Zero or
            // a negative value clears the text.
            val mTime = cursor.getLong(6)
            if (mTime > 0) {
                val timeStr = sDateFormat.format(Date(mTime * 1000L))
                listTime.text = timeStr
            } else {
                listTime.text = null
            }
        } else {
            parent.setBackgroundResource(R.drawable.jaldevel_invalid_file_item_bg)
            listSize.text = ""
            listTime.setText(R.string.invalid_dir_time)
        }

        // Read by name because the cursor may not carry this column. When it is missing or
        // unparseable, the download icon is left as it was.
        val offlineStatus = cursor.readIntColumn("offline_status")
        if (offlineStatus == null) {
            return // 没有离线状态时不处理下载图标
        }

        // A new rotation animation is built on each bind, with a linear interpolator so the spin
        // keeps a constant speed.
        val downloadLoading = AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.rotate_photo_backup).apply {
            interpolator = LinearInterpolator()
        }

        // add for offline download
        parent.findViewById<ImageView>(R.id.item_download)?.apply {
            // Stops any spin left on a recycled view before the new state is chosen.
            clearAnimation()
            when (offlineStatus) {
                OfflineStatus.STATUS_OFFLINE.status -> {
                    setImageResource(R.drawable.recent_icon_download)
                    show()
                }

                OfflineStatus.STATUS_ONGOING.status -> {
                    setImageResource(R.drawable.recent_icon_downloading)
                    startAnimation(downloadLoading)
                    show()
                }

                else -> {
                    // For any other status, the row's server path is matched against the first
                    // element of each offline pair in the task manager. A match shows the plain
                    // download icon; otherwise the icon is hidden.
                    val path = cursor.readStringColumn("server_path")
                    val changePath = (FileHelper.instance.taskManager.offlinePairs.find { it.first == path })
                    if (changePath != null) {
                        setImageResource(R.drawable.recent_icon_download)
                        show()
                    } else {
                        hide()
                    }
                }
            }
        }
    }

    private fun updateFileTitle(parent: View,
                                cursor: Cursor,
                                isDirectory: Boolean) {
        // Columns 10, 9 and 11 are read by position as file name, parent path and local URL. The
        // joined path feeds the icon, thumbnail and badge lookups.
        val fileName = cursor.getString(10)
        val parentPath = cursor.getString(9)
        val localUrl = cursor.getString(11)
        val filePath = FileNameUtils.joinPath(parentPath, fileName)

        val title: String = getName(parentPath, fileName)
        val collectionIndex = cursor.getColumnIndex("file_is_collection")
        val collectionValue = cursor.getInt(16)
        // A row counts as a collection only when the cursor has a column named
        // "file_is_collection" and column 16 holds 1.
        val isCollection: Boolean = (collectionIndex >= 0 && collectionValue == 1)
        // With the preference at its default of true, the title may wrap to three lines. When it
        // is false, the title stays on one line.
        val showFullText = AppConfig.getPreferences().getBoolean("setting_full_filename", true).not()
        val imageButton = parent.findViewById<ImageView>(R.id.image1)
        val imageButton1 = parent.findViewById<ImageView>(R.id.image2)
        val listColumn = parent.findViewById<TextView>(R.id.text1)
        val ibSubTypeIcon = parent.findViewById<ImageView>(R.id.badge)

        listColumn.isSingleLine = showFullText
        if (!showFullText) {
            listColumn.setMaxLines(3)
        }
        // Hidden first so a recycled row never keeps an old badge. Only the non-thumbnail branch
        // below can show it again.
        ibSubTypeIcon.hide()

        val seedInt = FileNameUtils.getIconType(fileName, isDirectory, filePath)

        // Images and videos that are not directories get a 48-size thumbnail in image2, with the
        // icon type as the seed. Directories show a plain icon in image1, and other files show one
        // in image2.
        if (FileType.isImageOrVideo(fileName) && isDirectory.not()) {
            imageButton1.show()
            imageButton.gone()
            GlideImageLoader.getInstance().displayFileThumbnail(
                SimpleFileInfo(filePath, localUrl),
                seedInt, 0, 0, true, ThumbnailSizeType.THUMBNAIL_SIZE_48, imageButton1, null
            )
        } else {
            if (isDirectory) {
                imageButton.show()
                imageButton1.gone()
                GlideImageLoader.getInstance().displayIcon(seedInt, imageButton)
            } else {
                imageButton1.show()
                imageButton.gone()
                GlideImageLoader.getInstance().displayIcon(seedInt, imageButton1)
            }

            val subTypeIcon = FileNameUtils.getBadgeIcon(filePath)
            // A result of -1 means this path has no badge.
            if (subTypeIcon != -1) {
                GlideImageLoader.getInstance().displayIcon(subTypeIcon, ibSubTypeIcon)
                ibSubTypeIcon.show()
            }
        }

        // Collection titles are combined with the collection drawable, separated by two spaces and
        // sized from dimen_6dp. If that builder comes back empty, the text view keeps what it
        // showed before.
        if (isCollection) {
            val spannableStringBuilder = getSpannableStringBuilder(title)
            if (!TextUtils.isEmpty(spannableStringBuilder)) {
                listColumn.text = spannableStringBuilder
            }
        } else {
            setTileText(title, listColumn)
        }
    }

    /**
     * Open so subclasses can change how plain titles are set. Collection titles do not go through
     * this method.
     */
    protected open fun setTileText(title: String?, textView: TextView) {
        textView.text = title
    }

    /**
     * Passes both the joined full path and the bare name to getTitleName.
     */
    private fun getName(path: String, name: String): String {
        return FileNameUtils.getTitleName(
            FileNameUtils.joinPath(path, name),
            name
        )
    }

    private fun getSpannableStringBuilder(title: String): SpannableStringBuilder {
        val resource = fragment.resources
        return SpannableTextUtils.getStringWithDrawable(title,
            "  ",
            resource.getDrawable(R.drawable.icon_collection),
            resource.getDimensionPixelSize(R.dimen.dimen_6dp)
        )
    }

    /**
     * Tells the list not to rely on item ids to track rows across data changes.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    @Suppress("UNCHECKED_CAST")
    override fun getItem(position: Int): CloudFileCursor<CloudFile> {
        return super.getItem(position) as CloudFileCursor<CloudFile>
    }

    @Suppress("UNCHECKED_CAST")
    public override fun getCursor(): CloudFileCursor<CloudFile>? {
        return super.getCursor() as? CloudFileCursor<CloudFile>
    }

}

// 按列名读取整数值，列不存在、值为空或无法解析时返回 null
private fun Cursor.readIntColumn(columnName: String): Int? {
    // Values are read as text and then parsed. For example, "2" gives 2, and "abc" gives null
    // through the caught NumberFormatException.
    val columnIndex = getColumnIndex(columnName)
    if (columnIndex < 0) {
        return null
    }
    return try {
        val value = getString(columnIndex)
        if (value.isNullOrEmpty()) null else value.toInt()
    } catch (e: Exception) {
        null
    }
}

// 按列名读取字符串值，列不存在或读取失败时返回 null
private fun Cursor.readStringColumn(columnName: String): String? {
    val columnIndex = getColumnIndex(columnName)
    if (columnIndex < 0) {
        return null
    }
    return try {
        getString(columnIndex)
    } catch (e: Exception) {
        null
    }
}
