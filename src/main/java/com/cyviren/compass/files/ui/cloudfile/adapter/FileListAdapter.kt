/*
 * Binds cloud file rows from a ModelCursor into a pull-to-refresh ListView. bindView reads the
 * type column once to decide whether the row is a directory, then fills the row in three steps:
 * the action/select button, the size, time and offline status, and the icon and title. The cursor
 * is read both by fixed column index (3, 4, 6, 9, 10, 11, 16) and by column name ("state",
 * "offline_status", "server_path", "file_is_collection"), so the query's projection order must
 * match those indexes. The list's choiceMode is read at bind time and again whenever a row's
 * checked state changes. Subclasses can change the button and title rendering by overriding
 * refreshImageButton and setTileText.
 */
package com.cyviren.compass.files.ui.cloudfile.adapter

import android.annotation.SuppressLint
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
import com.valnetec.drive.R
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.files.helper.CloudDownloadListHelper
import com.cyviren.compass.files.ui.widget.CheckableConstraintLayout
import com.cyviren.compass.files.ui.widget.OnCheckChangeListener
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.PullWidgetListView
import com.cyviren.compass.util.FileSizeFormatter
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 云端文件的 ListView 适配器, 绘制使用了 Cursor 提供的游标数据.
 *
 */
open class FileListAdapter(
    val fragment: BaseFragment,
    private val listView: PullWidgetListView
) : CursorAdapter(fragment.requireContext(), null, false) {

    /**
     * Two spaces separate date and time, and the English locale keeps digits and separators the
     * same in every device language.
     */
    @SuppressLint("SimpleDateFormat")
    private val sDateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.ENGLISH)

    /** Click listener of the row's action button, attached while no choice mode is active. */
    var actionListener: View.OnClickListener? = null

    /**
     * Safe cast: gives null when no cursor has been swapped in yet, or when the cursor is not a
     * ModelCursor.
     */
    override fun getCursor(): ModelCursor<CloudFile>? {
        return super.getCursor() as? ModelCursor<CloudFile>
    }

    /**
     * CursorAdapter.getItem moves the shared cursor to the position and returns that same cursor,
     * so a later move changes what the returned object reads.
     */
    override fun getItem(position: Int): ModelCursor<CloudFile> {
        return super.getItem(position) as ModelCursor<CloudFile>
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * The same button serves two roles. With no choice mode it is an action button wired to
     * actionListener. In a choice mode it shows the selection drawable and loses its listener.
     */
    open fun refreshImageButton(parent: View, choiceMode: Int) {
        val selectButton = parent.findViewById<ImageButton>(android.R.id.button1)
        if (choiceMode == ListView.CHOICE_MODE_NONE) {
            selectButton.setImageResource(R.drawable.bg_dn_btn_multiselect)
            selectButton.setOnClickListener(actionListener)
        } else {
            selectButton.setImageResource(R.drawable.new_file_list_bg)
            selectButton.setOnClickListener(null)
        }

        // Must come after setOnClickListener, because a non-null listener makes the view clickable
        // again. This line sets the final state for both modes.
        selectButton.isClickable = choiceMode == ListView.CHOICE_MODE_NONE
    }

    /**
     * Refreshes the button and tags it with the row's position so actionListener can tell which
     * row was tapped. On checkable rows it also keeps the button in step with the checked state.
     */
    private fun updateImageButton(view: View, choiceMode: Int, cursor: Cursor) {

        refreshImageButton(view, choiceMode)

        // tag on the empty image button clicking.
        // use this button to pass the cursor.position info.
        val selectButton = view.findViewById<ImageButton>(android.R.id.button1)
        // bindView is called with the cursor already moved to the row being bound, so
        // cursor.position equals the adapter position.
        selectButton.tag = cursor.position
        // the button as selected if the view is as selected
        if (view is CheckableConstraintLayout) {
            // The listener is replaced on every bind because rows are recycled. It reads
            // listView.choiceMode when it fires, not the value captured at bind time.
            view.setCheckedListener(object : OnCheckChangeListener {
                override fun onCheckedChanged(checked: Boolean) {
                    refreshImageButton(view, listView.choiceMode)
                    selectButton.isSelected = checked
                }
            })
        }
    }

    /**
     * Colours deleted rows and fills size and modification time for the others, then updates the
     * offline indicator. The "state" value is parsed from its string form, and a missing column,
     * null, empty or non-numeric value all become 0.
     */
    private fun updateTimeAndSize(view: View, cursor: Cursor, isDir: Boolean) {
        val statusIndex = cursor.getColumnIndex("state")
        val status: Int = (if (statusIndex >= 0) {
            try {
                val value = cursor.getString(statusIndex)
                if (!value.isNullOrEmpty()) value.toInt() else null
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }) ?: 0
        val fileSize = view.findViewById<TextView>(R.id.filesize)
        val serverMTime = view.findViewById<TextView>(R.id.server_mtime)

        if (CloudFileDao.isDeletedStatus(status)) {
            // 删除的文件
            view.setBackgroundResource(R.drawable.list_item_white_delete_background)
            fileSize.text = ""
            serverMTime.setText(R.string.incomplete_upload_tips)
        } else {
            view.setBackgroundResource(R.drawable.bg_dn_file_list_item)
            ViewUtils.setVisibleIf(fileSize, !isDir)
            // Column 4 holds the size and column 6 the server mtime in seconds. For example, 1,000
            // seconds becomes Date(1,000,000 ms).
            val size = cursor.getLong(4)

            fileSize.text = FileSizeFormatter.format(size)
            val serverTime = cursor.getLong(6)
            // A zero or negative time clears the text instead of showing the epoch.
            if (serverTime > 0) {
                serverMTime.text = sDateFormat.format(Date(serverTime * 1000))
            } else {
                serverMTime.text = null
            }

        }
        // 显示文件离线下载状态
        val offlineStatusIndex = cursor.getColumnIndex("offline_status")
        // Null when the column is missing or its value cannot be parsed. In that case the whole
        // indicator block below is skipped and iv_offline keeps whatever the recycled row last
        // showed.
        val offlineStatus: Int? = if (offlineStatusIndex >= 0) {
            try {
                val value = cursor.getString(offlineStatusIndex)
                if (!value.isNullOrEmpty()) value.toInt() else null
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        if (offlineStatus != null) {
            val finalStatus = offlineStatus
            val animation = AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.anim_backup_status)
            animation.interpolator = LinearInterpolator()

            // Returning here is harmless because the offline indicator is the last step of this
            // method.
            val iv_offline: ImageView = view.findViewById<ImageView>(R.id.iv_offline) ?: return
            iv_offline.clearAnimation()
            if (finalStatus == OfflineStatus.STATUS_OFFLINE.status) {
                iv_offline.setImageResource(R.drawable.status_offline_icon)
                ViewUtils.visible(iv_offline)
            } else if (finalStatus == OfflineStatus.STATUS_ONGOING.status) {
                iv_offline.setImageResource(R.drawable.status_ongoing_icon)
                iv_offline.startAnimation(animation)
                ViewUtils.visible(iv_offline)
            } else {
                // For any other status, the row counts as offline if its server_path equals the
                // first element of an entry in the download list. Note that the column is read
                // again for every entry compared.
                val f = CloudDownloadListHelper.getInstance().files.find { file ->
                    val serverPathIndex = cursor.getColumnIndex("server_path")
                    val serverPath: String? = if (serverPathIndex >= 0) {
                        try {
                            cursor.getString(serverPathIndex)
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                    file.first == serverPath
                }
                if (f != null) {
                    iv_offline.setImageResource(R.drawable.status_offline_icon)
                    ViewUtils.visible(iv_offline)
                } else {
                    ViewUtils.hide(iv_offline)
                }
            }
        }
    }

    /**
     * Column 10 is the file name, 9 the parent path and 11 the local URL. The joined path drives
     * the display name, the icons and the badge.
     */
    private fun updateFileTitle(view: View, cursor: Cursor, isDir: Boolean) {
        val filename = cursor.getString(10)
        val path = cursor.getString(9)
        val localUrl = cursor.getString(11)
        val tmpPath: String = PathUtils.joinPath(path, filename)
        val title: String = getName(tmpPath, filename)

        // This is a column index, not a value: it only gates the check below. The collection flag
        // itself is always read from column 16.
        val isCollection = cursor.getColumnIndex("file_is_collection")
        val collectionStatus = cursor.getInt(16)
        // Negates the "setting_full_filename" option (default true). With the option on, the title
        // wraps to at most 3 lines; with it off, it is single-line.
        val setFullFilename = !ConfigManager3.getInstance().getBoolean("setting_full_filename", true)

        val icon = view.findViewById<ImageView>(R.id.image1)
        val iconImage = view.findViewById<ImageView>(R.id.image2)
        val textView = view.findViewById<TextView>(R.id.text1)
        val badge = view.findViewById<ImageView>(R.id.badge)
        textView.isSingleLine = setFullFilename
        if (!setFullFilename) {
            textView.maxLines = 3
        }
        // The badge is hidden first so a recycled row never keeps an old badge. It is shown again
        // only in the non-media branch.
        ViewUtils.hide(badge)
        val iType = PathUtils.getFileIconResId(filename, isDir, tmpPath)

        // Non-directory images and videos get a 48-size thumbnail in image2, built from the joined
        // path and the local URL.
        if (FileType.isImageOrVideo(filename) && !isDir) {
            ViewUtils.visible(iconImage)
            ViewUtils.invisible(icon)
            GlideImageLoader.getInstance().loadThumbnail(SimpleFileInfo(tmpPath, localUrl), iType, 0, 0, true,
                ThumbnailSizeType.THUMBNAIL_SIZE_48, iconImage, null)

        } else {
            // Directories draw into image1 and other files into image2. The unused view is made
            // invisible rather than gone, so the layout keeps its space.
            if (isDir) {
                ViewUtils.visible(icon)
                ViewUtils.invisible(iconImage)
                GlideImageLoader.getInstance().loadResourceImage(iType, icon)
            } else {
                ViewUtils.visible(iconImage)
                ViewUtils.invisible(icon)
                GlideImageLoader.getInstance().loadResourceImage(iType, iconImage)
            }

            val btype = PathUtils.getBadgeType(tmpPath)
            // -1 means the path has no badge.
            if (btype != -1) {
                GlideImageLoader.getInstance().loadResourceImage(btype, badge)
                ViewUtils.visible(badge)
            }
        }

        // Collected rows get the title followed by the collect drawable. If the builder comes back
        // empty, the text is not set and keeps the previous binding's title.
        if (isCollection >= 0 && collectionStatus == 1) {
            val strBuffer: SpannableStringBuilder = getSpannableStringBuilder(title)
            if (!TextUtils.isEmpty(strBuffer)) {
                textView.text = strBuffer
            }
        } else {
            setTileText(title, textView)
        }

    }

    /**
     * Passes the title, a two-space separator, the collect drawable and a pixel size taken from
     * the dimen_6dp resource.
     */
    private fun getSpannableStringBuilder(
        title: String
    ): SpannableStringBuilder {
        val resources = fragment.resources
        return ClipboardUtils.getStringWithDrawble(
            title, "  ", resources.getDrawable(R.drawable.file_icon_collect),
            resources.getDimensionPixelSize(R.dimen.dimen_6dp)
        )
    }

    private fun getName(path: String, name: String): String {
        return PathUtils.getDisplayName(PathUtils.joinPath(path, name), name)
    }

    /**
     * Returns without binding when the view or cursor is null. Column 3's type decides isDir,
     * which is shared by the time/size and title steps.
     */
    override fun bindView(view: View?, context: Context?, cursor: Cursor?) {

        val choiceMode = listView.choiceMode
        if (view == null) return
        if (cursor == null) return
        val isDir = CloudFileContract.isDirectoryType(cursor.getInt(3))
        updateImageButton(view, choiceMode, cursor)
        updateTimeAndSize(view, cursor, isDir)
        updateFileTitle(view, cursor, isDir)

    }

    /**
     * Hook for subclasses to style the plain title. The default sets it unchanged.
     */
    protected open fun setTileText(title: String?, textView: TextView) {
        textView.text = title
    }

    /**
     * Inflates with the fragment's context instead of the parameter. attachToRoot is false because
     * ListView attaches the row itself.
     */
    override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
        return LayoutInflater.from(fragment.requireContext()).inflate(R.layout.item_jaldevel_file_list, parent, false)
    }

}
