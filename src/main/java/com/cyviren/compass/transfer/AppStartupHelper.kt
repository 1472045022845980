package com.cyviren.compass.transfer

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.base.settings.DownloadPathUtils
import com.jaldevel.drive.db.transfer.contract.TransferContract
import com.cyviren.compass.transfer.task.TransferTask
import com.cyviren.compass.transfer.transmitter.Transmitter
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo
import java.io.File

/**
 * Paths of transfer tasks: a task's name and extension from its remote url, the local file that a
 * task's local url names, and the download folder that the transfer service prepares at start.
 */
object AppStartupHelper {

    /** Creates the default download folder, so that the first task can write into it. */
    @JvmStatic
    fun prepare(context: Context) {
        File(DownloadPathUtils.getDefaultDirectory(context)).mkdirs()
    }

    /** The last segment of a remote path or url, without its query. */
    @JvmStatic
    fun getFileName(remoteUrl: String?): String =
        remoteUrl.orEmpty().substringBefore('?').trimEnd('/').substringAfterLast('/')

    /** The extension of [remoteUrl]'s file name with its dot (".mp4"), or "" when it has none. */
    @JvmStatic
    fun getFileExtension(remoteUrl: String?): String {
        val name = getFileName(remoteUrl)
        val dot = name.lastIndexOf('.')
        return if (dot <= 0) "" else name.substring(dot)
    }

    /** The file path that a task's local url (a file uri or a plain path) names. */
    @JvmStatic
    fun getTaskPath(localUrl: String?): String {
        val url = localUrl.orEmpty()
        return if (url.startsWith("file://")) Uri.parse(url).path.orEmpty() else url
    }

    /** The url an image loader reads a task's local copy from: content and file uris as they are. */
    @JvmStatic
    fun getImageUrl(localUrl: String?): String {
        val url = localUrl.orEmpty()
        return if (url.startsWith("/")) Uri.fromFile(File(url)).toString() else url
    }

    /** The local copy of a cloud path: the path itself when it is a local file, else under the download folder. */
    private fun localCopy(path: String?): File {
        val file = File(path.orEmpty())
        if (file.isAbsolute && file.exists()) return file
        return File(DownloadPathUtils.getDefaultDirectory(BaseApplication.getInstance2()) + path.orEmpty())
    }

    /** Whether the local copy of [path] (see localCopy) is there. */
    @JvmStatic
    fun isFileExist(path: String?): Boolean = !path.isNullOrEmpty() && localCopy(path).exists()

    /** Whether the local copy of [path] changed since it was recorded with [lastModified]. */
    @JvmStatic
    fun isModified(path: String?, lastModified: Long): Boolean {
        val file = localCopy(path)
        return file.exists() && file.lastModified() != lastModified
    }

    /**
     * The modification time recorded when [serverPath] was last downloaded for [account]
     * (download_task_files), or 0 when it never was.
     */
    @JvmStatic
    fun getLastModified(serverPath: String?, account: String?): Long {
        if (serverPath.isNullOrEmpty()) return 0
        return try {
            BaseApplication.getInstance2().contentResolver.query(
                TransferContract.DownloadTaskFiles.buildFilesUri(account),
                arrayOf("local_last_modify_time"), "server_path=?", arrayOf(serverPath), null
            )?.use { if (it.moveToFirst()) it.getLong(0) else 0L } ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * The download task of [remoteUrl] of the user [bduss] (download_tasks), or null when there is
     * none.
     */
    @JvmStatic
    fun getTransferTask(remoteUrl: String?, bduss: String?, accessToken: String?): TransferTask? {
        if (remoteUrl.isNullOrEmpty()) return null
        return try {
            BaseApplication.getInstance2().contentResolver.query(
                TransferContract.DownloadTasks.buildQueryUri(bduss),
                TransferContract.DownloadTasks.Query.PROJECTION, "remote_url=?", arrayOf(remoteUrl), null
            )?.use { if (it.moveToFirst()) DownloadTaskRow(it) else null }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The part of a download link that stays the same when the link is issued again: its "fid"
     * query value, else the link without its query; "" for no link.
     */
    @JvmStatic
    fun extractUrlKey(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        val fid = try {
            Uri.parse(url).getQueryParameter("fid")
        } catch (e: Exception) {
            null
        }
        return if (fid.isNullOrEmpty()) url.substringBefore('?') else fid
    }

    /**
     * The download task of the user [bduss] whose link has the key [urlKey] (see [extractUrlKey]),
     * or null when there is none.
     */
    @JvmStatic
    fun findDownloadTask(urlKey: String?, bduss: String?, uid: String?): TransferTask? {
        if (urlKey.isNullOrEmpty()) return null
        return try {
            BaseApplication.getInstance2().contentResolver.query(
                TransferContract.DownloadTasks.buildUri(bduss),
                TransferContract.DownloadTasks.Query.PROJECTION, "remote_url LIKE ?", arrayOf("%$urlKey%"), null
            )?.use { findDownloadTaskInCursor(it, urlKey, bduss, uid) }
        } catch (e: Exception) {
            null
        }
    }

    /** The first row of [cursor] whose remote url has the key [urlKey], or null. */
    @JvmStatic
    fun findDownloadTaskInCursor(cursor: Cursor?, urlKey: String?, bduss: String?, uid: String?): TransferTask? {
        if (cursor == null || urlKey.isNullOrEmpty()) return null
        val column = cursor.getColumnIndex("remote_url")
        if (column < 0) return null
        while (cursor.moveToNext()) {
            if (extractUrlKey(cursor.getString(column)) == urlKey) return DownloadTaskRow(cursor)
        }
        return null
    }

    /**
     * Moves the file at [path] aside as "name_bak.ext" (or "name_bak2.ext" and so on) so that a new
     * download can take its name; true when nothing is in the way any more.
     */
    @JvmStatic
    fun renameToBackup(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        if (!file.exists()) return true
        val dot = file.name.lastIndexOf('.')
        val base = if (dot > 0) file.name.substring(0, dot) else file.name
        val ext = if (dot > 0) file.name.substring(dot) else ""
        var index = 1
        var backup = File(file.parentFile, "${base}_bak$ext")
        while (backup.exists()) {
            index++
            backup = File(file.parentFile, "${base}_bak$index$ext")
        }
        return file.renameTo(backup)
    }
}

/**
 * A download task row as looked up by [AppStartupHelper.getTransferTask]: its state and paths. It
 * transmits nothing itself; the transfer scheduler builds the task that starts, stops and fails.
 */
private class DownloadTaskRow(cursor: Cursor) : TransferTask(cursor) {
    override fun createTransmitter(resolver: ContentResolver?, p2pTaskInfo: P2PTaskInfo?,
                                   listener: OnP2PTaskListener?): Transmitter? = null

    override fun onStart(resolver: ContentResolver?, p2pTaskInfo: P2PTaskInfo?, listener: OnP2PTaskListener?) = Unit

    override fun onCancel() = Unit

    override fun onFailed(restartable: Boolean) = Unit
}
