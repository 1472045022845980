/*
 * Binds each row of an offline-download cursor to one list item, showing the task name, a
 * file-type icon and a status line chosen by the row's status column. newView inflates the item
 * layout and stores a ViewHolder in the view's tag. bindView reads that holder back and fills it
 * from the current row, so it depends on newView having tagged the view first. Tapping the delete
 * button opens a confirmation dialog. Its ConfirmListener then calls the adapter's cancelAction if
 * the row was downloading when bound, or deleteAction otherwise, passing the task id.
 */
package com.jaldevel.drive.offlinedownload.ui

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.util.TimeFormatter
import com.jaldevel.drive.offlinedownload.module.OfflineLinkUtils
import com.jaldevel.drive.offlinedownload.module.OfflineResourceEnum.DOWNLOADING
import com.jaldevel.drive.offlinedownload.module.OfflineResourceEnum.DOWNLOAD_COMPLETE
import com.jaldevel.drive.offlinedownload.module.OfflineResourceEnum.NO_REMOTE_SPACE
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.manager.DialogCtrListener
import com.jaldevel.drive.ui.manager.DialogManager
import com.jaldevel.drive.ui.transfer.TransferErrorFormatter
import com.jaldevel.drive.util.FileSizeFormatter
import com.jaldevel.drive.vip.strategy.NoSpaceSceneStrategyImpl
import com.jaldevel.drive.vip.strategy.i.INoSpaceSceneStrategy

/**
 * [android.widget.Adapter] for offline download resource list.
 * It displays the progress and error.
 */
internal class OfflineResourceCursorAdapter(
    val activity: Activity,
    val cancelAction: (String) -> Unit,
    val deleteAction: (String) -> Unit,
) : CursorAdapter(activity, null, false) {

    private val inflater by lazy { LayoutInflater.from(activity) }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // If the view carries no ViewHolder tag, the row is left unbound instead of throwing.
        val vh = view.tag as? ViewHolder ?: return
        val taskName = cursor.getString(cursor.getColumnIndex("task_name"))
        val fileSize = cursor.getLong(cursor.getColumnIndex("file_size"))
        val sourceUrl = cursor.getString(cursor.getColumnIndex("source_url"))
        val status = cursor.getInt(cursor.getColumnIndex("status"))

        vh.title.text = taskName
        vh.icon.setImageResource(FileType.getListDrawableId(taskName))

        // Only completed tasks hide the delete button; every other status shows it.
        if (DOWNLOAD_COMPLETE.valueOf() == status) {
            vh.delBtn.visibility = View.GONE
        } else {
            vh.delBtn.visibility = View.VISIBLE
        }

        val taskId = cursor.getString(cursor.getColumnIndex("task_id"))
        // The click handler and clickability are cleared on every bind because views are recycled.
        // Otherwise a view that once showed a no-space row would keep that handler for an
        // unrelated row.
        vh.desc.setOnClickListener(null)
        vh.desc.isClickable = false
        when {
            DOWNLOADING.valueOf() == status -> {
                // A size of zero is treated as unknown, which also keeps the division below from
                // dividing by zero.
                if (fileSize != 0L) {
                    val finishedSize = cursor.getLong(cursor.getColumnIndex("finish_size"))
                    // Multiplying before the integer division keeps the percent whole, e.g. 250 of
                    // 1000 bytes gives 250 * 100 / 1000 = 25.
                    val result =
                        context.resources.getString(R.string.offline_download_percent, finishedSize * 100 / fileSize)
                    vh.desc.text = result
                    // The formatted percent is also kept in the tag, so a later bind of the same
                    // task with an unknown size can show it again.
                    vh.desc.tag = taskId to result
                } else {
                    // 文件大小未知时沿用已显示的进度, 没有则显示刷新中
                    val kept = vh.desc.tag as? Pair<*, *>
                    // The kept text is reused only when the tag's task id matches this row, so a
                    // recycled view never shows another task's percent.
                    val result = if (kept?.first == taskId) kept?.second as? String ?: "" else ""
                    // With no kept percent, the refreshing string is shown instead of an empty
                    // line.
                    val resultStr = if (result.isEmpty()) {
                        context.resources.getString(R.string.refreshing)
                    } else {
                        result
                    }
                    vh.desc.text = resultStr
                }
            }

            DOWNLOAD_COMPLETE.valueOf() == status -> {
                val idx = cursor.getColumnIndex("create_time")
                // A missing column, a null, empty or non-numeric value, or an exception while
                // reading all give a null time. A null time is then formatted as 0.
                val time = if (idx >= 0) {
                    try {
                        cursor.getString(idx)?.takeIf { it.isNotEmpty() }?.toLongOrNull()
                    } catch (_: Exception) {
                        null
                    }
                } else {
                    null
                }
                // 完成显示 "创建时间 文件大小"
                vh.desc.text = TimeFormatter.formatDate(time ?: 0L) +
                        " ${FileSizeFormatter.formatSize(fileSize)}"
            }

            else -> {
                // Any status other than downloading or complete is shown as the formatted error
                // message for that status.
                vh.desc.text = TransferErrorFormatter.getErrorMessage(status)
                // 埋点日志
                if (DOWNLOAD_COMPLETE.valueOf() == status) {
                    if (OfflineLinkUtils.isBtLink(sourceUrl)) {
                        StatisticsLogger.logEvent("remote_upload_click_bt_download_success")
                    } else {
                        StatisticsLogger.logEvent("remote_upload_click_link_download_success")
                    }
                }
                // 空间不足时, 点击引导扩容
                if (NO_REMOTE_SPACE.valueOf() == status) {
                    // Only no-space rows get this handler, and the reset at the start of bindView
                    // removes it when the view is rebound to another row.
                    vh.desc.setOnClickListener {
                        val strategy: INoSpaceSceneStrategy = NoSpaceSceneStrategyImpl()
                        strategy.showNoSpaceGuide(context, null)
                    }
                }
            }
        }

        // The task id is read back from the tag at click time. The status, however, is the one
        // captured by this bind.
        vh.delBtn.tag = taskId
        vh.delBtn.setOnClickListener { v ->
            (v.tag as? String)?.let { onDeleteClick(it, status) }
        }
    }

    /**
     * Inflated without attaching to the parent. The holder cached in the tag spares bindView from
     * repeating the findViewById lookups for each row.
     */
    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val view = inflater.inflate(R.layout.item_offline_resource, parent, false)

        val icon = view.findViewById<ImageView>(R.id.icon)
        val delBtn = view.findViewById<ImageView>(R.id.del_btn)
        val title = view.findViewById<TextView>(R.id.title)
        val desc = view.findViewById<TextView>(R.id.desc)

        view.tag = ViewHolder(icon, delBtn, title, desc)
        return view
    }

    /**
     * 响应item item删除事件
     *
     * @param taskId      任务id
     * @param downloadSts 当前下载状态
     */
    private fun onDeleteClick(taskId: String, downloadSts: Int) {
        // Nothing is cancelled or deleted here; the action waits for the user to confirm in the
        // dialog.
        DialogManager().apply {
            setup(
                activity, R.string.default_dialog_tips,
                R.string.default_dialog_cancel_btn,
                R.string.delete_tips,
                R.string.default_dialog_ok_btn
            )
            setListener(ConfirmListener(downloadSts, this@OfflineResourceCursorAdapter, taskId))
        }
    }

    private class ViewHolder(
        val icon: ImageView,
        val delBtn: ImageView,
        val title: TextView,
        val desc: TextView,
    )

    private class ConfirmListener(
        private val downloadSts: Int,
        private val adapter: OfflineResourceCursorAdapter,
        private val taskId: String,
    ) : DialogCtrListener {
        /**
         * A downloading task is cancelled, while a completed or failed one is deleted.
         */
        override fun onOkBtnClick() {
            if (DOWNLOADING.valueOf() == downloadSts) {
                adapter.cancelAction.invoke(taskId)
            } else {
                adapter.deleteAction.invoke(taskId)
            }
        }

        /**
         * Cancelling leaves the task untouched.
         */
        override fun onCancelBtnClick() {
        }
    }
}
