package com.cyviren.compass.transfer.db

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.cyviren.compass.BaseApplication
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.db.transfer.contract.TransferContract

/**
 * The download tasks of one user (bduss) in download_tasks, read and written through the
 * database provider: the tasks by server path or local copy, the finished and unfinished
 * downloads as cloud files, and the state changes of a retry or a cancel.
 */
class DownloadCloudFilesQuery(private val bduss: String?) {

    private val resolver: ContentResolver
        get() = BaseApplication.getInstance2().contentResolver

    private val tasksUri: Uri
        get() = TransferContract.DownloadTasks.buildUri(bduss)

    /** The unfinished download tasks (waiting, running or paused). */
    fun query(): Cursor? = resolver.query(tasksUri, TransferContract.DownloadTasks.Query.PROJECTION,
        UNFINISHED, null, null)

    /** The tasks that download [serverPath], newest first. */
    fun queryByServerPath(resolver: ContentResolver, serverPath: String?): Cursor? =
        resolver.query(tasksUri, TransferContract.DownloadTasks.Query.PROJECTION, "remote_url=?",
            arrayOf(serverPath.orEmpty()), "date DESC")

    /** The finished tasks whose server path is one of [serverPaths]. */
    fun queryDownloadedFiles(resolver: ContentResolver, serverPaths: List<String>): Cursor? {
        if (serverPaths.isEmpty()) return null
        return resolver.query(tasksUri, TransferContract.DownloadTasks.Query.PROJECTION,
            "state=$FINISHED AND remote_url IN (${serverPaths.joinToString(",") { "?" }})",
            serverPaths.toTypedArray(), null)
    }

    /** The finished task of [serverPath]. */
    fun queryDownloadedFile(resolver: ContentResolver, serverPath: String?): Cursor? =
        resolver.query(tasksUri, TransferContract.DownloadTasks.Query.PROJECTION,
            "state=$FINISHED AND remote_url=?", arrayOf(serverPath.orEmpty()), "date DESC")

    /** Whether an unfinished task writes [localUrl]. */
    fun isDownloading(resolver: ContentResolver, localUrl: String?): Boolean =
        exists(resolver, "$UNFINISHED AND local_url=?", localUrl)

    /** Whether a finished task wrote [localUrl]. */
    fun isDownloaded(resolver: ContentResolver, localUrl: String?): Boolean =
        exists(resolver, "state=$FINISHED AND local_url=?", localUrl)

    private fun exists(resolver: ContentResolver, selection: String, arg: String?): Boolean =
        resolver.query(tasksUri, arrayOf("_id"), selection, arrayOf(arg.orEmpty()), null)
            ?.use { it.count > 0 } ?: false

    /** The finished downloads as cloud files (server path, local copy, size). */
    fun getDownloadCloudFiles(): List<CloudFile> = cloudFiles("state=$FINISHED")

    /** The unfinished downloads as cloud files. */
    val downloadingCloudFiles: List<CloudFile>
        get() = cloudFiles(UNFINISHED)

    private fun cloudFiles(selection: String): List<CloudFile> {
        val cursor = resolver.query(tasksUri, arrayOf("remote_url", "local_url", "size", "file_md5"),
            selection, null, "date DESC") ?: return emptyList()
        return cursor.use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map {
                val path = it.getString(0).orEmpty()
                CloudFile(path.substringAfterLast('/'), 0, it.getLong(2), path, it.getString(3), null).apply {
                    localUrl = it.getString(1)
                }
            }.toList()
        }
    }

    /** Deletes the tasks whose local copy is one of [localPaths]; the count deleted. */
    fun deleteTasksByLocalPaths(localPaths: List<String?>): Int {
        val paths = localPaths.filterNotNull()
        if (paths.isEmpty()) return 0
        return resolver.delete(tasksUri, "local_url IN (${paths.joinToString(",") { "?" }})",
            paths.toTypedArray())
    }

    /** Sets task [taskId] of [uri] back to [state] with [offsetSize] done, so that it runs again. */
    fun retryDownloadTask(resolver: ContentResolver, uri: Uri, taskId: Long, state: Int, offsetSize: Long): Int {
        val values = ContentValues(2)
        values.put("state", state)
        values.put("offset_size", offsetSize)
        return resolver.update(uri, values, "_id=?", arrayOf(taskId.toString()))
    }

    /** Points task [taskId] at a new download link. */
    fun updateRemoteUrl(resolver: ContentResolver, taskId: Int, remoteUrl: String?): Int {
        val values = ContentValues(1)
        values.put("remote_url", remoteUrl)
        return resolver.update(tasksUri, values, "_id=?", arrayOf(taskId.toString()))
    }

    private companion object {
        const val FINISHED = 110
        const val UNFINISHED = "(state=100 OR state=104 OR state=105)"
    }
}
