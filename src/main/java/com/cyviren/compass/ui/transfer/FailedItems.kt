package com.cyviren.compass.ui.transfer

import android.database.Cursor
import com.cyviren.compass.R
import com.cyviren.compass.transfer.AppStartupHelper
import com.jaldevel.drive.cloudfile.utils.FileType

/*
 * The rows of the failed download, upload and offline download lists as the failed-list adapter
 * shows them: the name, the error text, the icon by file type (images show their thumbnail) and
 * the error number. A tap toggles the row's check (no row handles the tap itself).
 */

private fun Cursor.text(column: String): String? {
    val index = getColumnIndex(column)
    return if (index < 0 || isNull(index)) null else getString(index)
}

private fun Cursor.number(column: String): Int {
    val index = getColumnIndex(column)
    return if (index < 0 || isNull(index)) 0 else getInt(index)
}

private fun iconOf(name: String?): Int = when {
    FileType.isImage(name) -> R.drawable.icon_list_image_n
    FileType.isVideo(name) -> R.drawable.icon_list_videofile_n
    FileType.isMusic(name) -> R.drawable.icon_list_audiofile_n
    name.orEmpty().endsWith(".apk", true) -> R.drawable.icon_list_apk_n
    FileType.isPDF(name) || FileType.isWord(name) || FileType.isExcel(name) || FileType.isPpt(name) ->
        R.drawable.icon_list_doc_n
    else -> R.drawable.icon_list_others_n
}

/** A row of the failed downloads (TransferContract.DownloadTasks.FailedQuery). */
fun toDownloadFailedItem(cursor: Cursor): FailedItemUiState {
    val remoteUrl = cursor.text("remote_url")
    val name = cursor.text("file_name")?.takeIf { it.isNotEmpty() } ?: AppStartupHelper.getFileName(remoteUrl)
    val errno = cursor.number("extra_info_num")
    return FailedItemUiState(
        taskId = cursor.text("_id").orEmpty(),
        iconResId = iconOf(name),
        title = name,
        // The row's code is a transfer's inner code, not an offline task type: its failure message is the text (type 9).
        description = getTransferErrorText(9, cursor.text("extra_info")),
        isCheck = false,
        imageUrl = resolveImageUrl(cursor.text("local_url").orEmpty(), null),
        onFailedClickAction = { false },
        errno = errno
    )
}

/** A row of the failed uploads (TransferContract.UploadTasks.FailedQuery). */
fun toUploadFailedItem(cursor: Cursor): FailedItemUiState {
    val localUrl = cursor.text("local_url").orEmpty()
    val remoteUrl = cursor.text("remote_url")
    val name = AppStartupHelper.getFileName(remoteUrl?.takeIf { it.isNotEmpty() } ?: localUrl)
    val errno = cursor.number("extra_info_num")
    return FailedItemUiState(
        taskId = cursor.text("_id").orEmpty(),
        iconResId = iconOf(name),
        title = name,
        description = getErrorMessage(errno, remoteUrl),
        isCheck = false,
        imageUrl = resolveImageUrl(localUrl, null),
        onFailedClickAction = { false },
        errno = errno
    )
}

/** A row of the failed offline downloads (task_id, task_name, status, source_url). */
fun toOfflineFailedItem(cursor: Cursor): FailedItemUiState {
    val name = cursor.text("task_name")?.takeIf { it.isNotEmpty() }
        ?: AppStartupHelper.getFileName(cursor.text("source_url"))
    val status = cursor.number("status")
    return FailedItemUiState(
        taskId = cursor.text("task_id").orEmpty(),
        iconResId = iconOf(name),
        title = name,
        description = getErrorMessage(status, null),
        isCheck = false,
        imageUrl = null,
        onFailedClickAction = { false },
        errno = status
    )
}
