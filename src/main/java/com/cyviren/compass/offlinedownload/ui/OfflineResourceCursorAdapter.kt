/*
 * Binds rows of offline download tasks from a cursor into list items: newView inflates a row and
 * keeps a ViewHolder in its tag, and bindView reads the task columns and fills that holder. The
 * status column decides the description. A downloading task shows a progress percentage, a
 * finished one shows its creation time and size, and any other status shows an error message. The
 * delete button's click builds a confirmation dialog whose OK calls cancelAction or deleteAction.
 * The adapter starts with no cursor, so rows appear only once one is set on it.
 */
package com.cyviren.compass.offlinedownload.ui

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.util.DateFormatFactory
import com.cyviren.compass.offlinedownload.module.OfflineResourceEnum
import com.cyviren.compass.offlinedownload.module.OfflineTask
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.manager.DialogBuilder
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.ui.transfer.getErrorMessage
import com.cyviren.compass.util.FileSizeFormatter
import com.cyviren.compass.vip.scene2.NoSpaceGuideStrategy

class OfflineResourceCursorAdapter(
    val activity: Activity,
    val cancelAction: (String) -> Unit,
    val deleteAction: (String) -> Unit,
) : CursorAdapter(activity, null, false) {

    private val inflater by lazy { LayoutInflater.from(activity) }

    /**
     * @param view 可被复用的View
     * @param context 绑定context
     * @param cursor 游标
     */
    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // Stops binding if the tag is missing or is not a ViewHolder, which views from newView
        // always carry.
        val viewHolder = (view.tag ?: return) as? ViewHolder ?: return
        val resTitle = cursor.getString(cursor.getColumnIndex("task_name"))
        val fileSize = cursor.getLong(cursor.getColumnIndex("file_size"))
        val url = cursor.getString(cursor.getColumnIndex("source_url"))
        val status = cursor.getInt(cursor.getColumnIndex("status"))
        viewHolder.mTitle.text = resTitle
        val drawableId = FileType.getListDrawableId(resTitle)
        viewHolder.mIcon.setImageResource(drawableId)
        viewHolder.mDelBtn.visibility = if (OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf() == status) {
            View.GONE
        } else {
            View.VISIBLE
        }
        val taskId = cursor.getString(cursor.getColumnIndex("task_id"))
        // Rows are recycled, so a listener set for a no-remote-space row must be cleared before
        // this row is bound.
        viewHolder.mDesc.setOnClickListener(null)
        viewHolder.mDesc.isClickable = false
        when (status) {
            // The zero check prevents division by zero while the size is not yet known.
            OfflineResourceEnum.DOWNLOADING.valueOf() -> if (fileSize != 0L) {
                val finishSize = cursor.getLong(cursor.getColumnIndex("finish_size"))
                // Integer math truncates, so 999 of 1000 bytes gives 99 and 250 of 1000 gives 25.
                val percent = finishSize * 100 / fileSize
                val percentStr = context.resources.getString(2132281200, percent)
                viewHolder.mDesc.text = percentStr
                // The last shown percentage is kept on the view so that a later zero-size bind of
                // the same task can reuse it.
                viewHolder.mDesc.tag = taskId to percentStr
            } else {
                // The saved percentage is reused only if it belongs to this same task. A recycled
                // view from another task yields an empty string, so the refreshing text is shown
                // instead.
                val kept = viewHolder.mDesc.tag as? Pair<*, *>
                val percent = if (kept?.first == taskId) kept?.second as? String ?: "" else ""
                val percentStr = if (TextUtils.isEmpty(percent)) {
                    context.resources.getString(R.string.refreshing)
                } else {
                    percent
                }
                viewHolder.mDesc.text = percentStr
            }

            OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf() -> {
                // A missing column, null or empty text, or text that is not a number all give 0L.
                val createTime = try {
                    val columnIndex = cursor.getColumnIndex("create_time".toString())
                    if (columnIndex < 0) {
                        0L
                    } else {
                        cursor.getString(columnIndex)?.takeIf { it.isNotEmpty() }?.toLong()
                            ?: 0L
                    }
                } catch (e: Exception) {
                    0L
                }
                viewHolder.mDesc.text = DateFormatFactory.formatTime(createTime) + " " +
                        FileSizeFormatter.formatFileSize(fileSize)
            }

            else -> {
                viewHolder.mDesc.text = getErrorMessage(status, null)
                if (OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf() == status) {
                    if (OfflineTask.isTorrentFile(url)) {
                        StatisticsReporter.reportEvent("remote_upload_click_bt_download_success")
                    } else {
                        StatisticsReporter.reportEvent("remote_upload_click_link_download_success")
                    }
                }
                // Only the no-remote-space status makes the description clickable, opening the
                // space guide.
                if (OfflineResourceEnum.NO_REMOTE_SPACE.valueOf() == status) {
                    viewHolder.mDesc.setOnClickListener {
                        NoSpaceGuideStrategy().showVipGuide(context, null)
                    }
                }
            }
        }

        val id = cursor.getString(cursor.getColumnIndex("task_id"))
        // The id is read back from the tag at click time. Status is captured by this bind's
        // listener, which each rebind replaces, so both stay matched to the current row.
        viewHolder.mDelBtn.tag = id
        viewHolder.mDelBtn.setOnClickListener {
            (it.tag as? String)?.let { taskId ->
                onDeleteClick(taskId, status)
            }
        }
    }

    private fun onDeleteClick(id: String, status: Int) {
        val builder = DialogBuilder()

        builder.createDialog(
            activity, 2132283060,
            2132279747, 2132283194,
            2132281131,
        )
        builder.setDialogCtrListener(object : DialogCtrListener {
            override fun onOkBtnClick() {
                // Downloading tasks are cancelled. Every other status shown here is deleted, since
                // completed rows hide the button.
                if (OfflineResourceEnum.DOWNLOADING.valueOf() == status) {
                    cancelAction(id)
                } else {
                    deleteAction(id)
                }
            }

            override fun onCancelBtnClick() {}
        })
    }

    private class ViewHolder(
        val mIcon: ImageView,
        var mDelBtn: ImageView,
        var mTitle: TextView,
        var mDesc: TextView,
    )

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val view = inflater.inflate(R.layout.item_offline_resource, parent, false)
        view.tag = ViewHolder(
            view.findViewById(androidx.media.R.id.icon),
            view.findViewById(R.id.del_btn),
            view.findViewById(androidx.media.R.id.title),
            view.findViewById(R.id.desc)
        )
        return view
    }
}
