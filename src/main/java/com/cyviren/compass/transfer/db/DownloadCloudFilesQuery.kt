package com.cyviren.compass.transfer.db

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.cyviren.compass.BaseApplication
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.db.preview.contract.PreviewContract
import com.jaldevel.drive.db.preview.contract.PreviewUris
import com.jaldevel.drive.db.transfer.contract.TransferContract
import com.jaldevel.drive.kernel.util.toRFile
import com.cyviren.compass.transfer.task.TransferTask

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

    /**
     * The finished tasks whose server path is the path of one of [files], as rows of server_path
     * and local_path.
     */
    fun queryDownloadedFiles(resolver: ContentResolver, files: List<CloudFile>?): Cursor? {
        val serverPaths = files.orEmpty().mapNotNull { it.getFilePath() }
        if (serverPaths.isEmpty()) return null
        return resolver.query(tasksUri, arrayOf("remote_url AS server_path", "local_url AS local_path"),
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

    /** Whether an unfinished task writes the file at [localPath] (a path or its uri string). */
    fun hasUnfinishedTask(resolver: ContentResolver, localPath: String?): Boolean =
        localForms(localPath).any { isDownloading(resolver, it) }

    /** Whether a finished task wrote the file at [localPath] (a path or its uri string). */
    fun hasFinishedTask(resolver: ContentResolver, localPath: String?): Boolean =
        localForms(localPath).any { isDownloaded(resolver, it) }

    private fun localForms(localPath: String?): List<String> {
        if (localPath.isNullOrEmpty()) return emptyList()
        return listOfNotNull(localPath, localPath.toRFile().getUriString()).distinct()
    }

    /**
     * Inserts [task] as a row of the download tasks, or of the preview tasks when [preview];
     * [overwrite] first removes the rows that write the same local file. The new row's uri.
     */
    fun addDownloadTask(resolver: ContentResolver, task: TransferTask, overwrite: Boolean, preview: Boolean): Uri? {
        val uri = if (preview) PreviewUris.buildTasksUri(bduss) else tasksUri
        if (overwrite && task.localUrl != null) {
            resolver.delete(uri, "local_url=?", arrayOf(task.localUrl))
        }
        return resolver.insert(uri, task.toValues())
    }

    /** The name OpenFileDialog calls [addDownloadTask] by. */
    fun insertTask(resolver: ContentResolver, task: TransferTask, overwrite: Boolean, preview: Boolean): Uri? =
        addDownloadTask(resolver, task, overwrite, preview)

    /**
     * Cancels the tasks [ids] by deleting their rows, from the preview tasks when [preview];
     * [deleteFiles] also deletes their local files.
     */
    fun cancelDownloadTasks(resolver: ContentResolver, deleteFiles: Boolean, ids: List<Int>?, preview: Boolean): Int {
        if (!preview) return deleteTasks(resolver, deleteFiles, ids)
        if (ids.isNullOrEmpty()) return 0
        return resolver.delete(PreviewContract.PreviewTasks.withDeleteFile(bduss, deleteFiles),
            "_id IN (${ids.joinToString(",") { "?" }})", ids.map { it.toString() }.toTypedArray())
    }

    /** Marks the existing row of [task] finished. */
    fun updateFinishedTask(resolver: ContentResolver, task: TransferTask): Int {
        val values = ContentValues(3)
        values.put("state", FINISHED)
        values.put("offset_size", task.fileSize)
        values.put("rate", 0)
        return updateTaskValues(resolver, null, task.taskId, values)
    }

    /** Inserts [task] as an already finished download (the file was there before). */
    fun insertFinishedTask(resolver: ContentResolver, task: TransferTask, overwrite: Boolean): Uri? {
        if (overwrite && task.localUrl != null) {
            resolver.delete(tasksUri, "local_url=?", arrayOf(task.localUrl))
        }
        val values = task.toValues()
        values.put("state", FINISHED)
        values.put("offset_size", task.fileSize)
        return resolver.insert(tasksUri, values)
    }

    /** Deletes the tasks [ids]; [deleteFiles] also deletes their local files. */
    fun deleteTasks(resolver: ContentResolver, deleteFiles: Boolean, ids: List<Int>?): Int {
        if (ids.isNullOrEmpty()) return 0
        return resolver.delete(TransferContract.DownloadTasks.buildUri(bduss, deleteFiles),
            "_id IN (${ids.joinToString(",") { "?" }})", ids.map { it.toString() }.toTypedArray())
    }

    /** Writes [values] into row [taskId] of [uri] (the user's download tasks when null). */
    fun updateTaskValues(resolver: ContentResolver, uri: Uri?, taskId: Int, values: ContentValues): Int =
        resolver.update(uri ?: tasksUri, values, "_id=?", arrayOf(taskId.toString()))

    /** Puts every paused task back in the queue (start all); the count. */
    fun clearTasks(resolver: ContentResolver): Int = setState(resolver, WAITING, "state=$PAUSED", null)

    /** Same as [clearTasks], without the reschedule that the manager does after it. */
    fun clearPendingTasks(resolver: ContentResolver): Int = clearTasks(resolver)

    /** Pauses every waiting or running task (pause all); the count. */
    fun pauseAllTasks(resolver: ContentResolver): Int =
        setState(resolver, PAUSED, "(state=$WAITING OR state=$RUNNING)", null)

    /** The number of finished downloads. */
    fun countCompletedTasks(resolver: ContentResolver): Int =
        resolver.query(tasksUri, arrayOf("_id"), "state=$FINISHED", null, null)?.use { it.count } ?: 0

    /** Sets task [taskId] to [state] with transfer rate [rate]. */
    fun updateTaskState(resolver: ContentResolver, taskId: Int, state: Int, rate: Int): Int =
        setState(resolver, state, "_id=?", arrayOf(taskId.toString()), rate)

    /** Removes the tasks [ids] from the list (the list's delete); [deleteFiles] also marks their local files for deletion. */
    fun pauseTasks(resolver: ContentResolver, deleteFiles: Boolean, ids: List<Int>?): Int = deleteTasks(resolver, deleteFiles, ids)

    private fun setState(resolver: ContentResolver, state: Int, selection: String, args: Array<String>?, rate: Int = 0): Int {
        val values = ContentValues(2)
        values.put("state", state)
        values.put("rate", rate)
        return resolver.update(tasksUri, values, selection, args)
    }

    /** Row [taskId] of [uri] finished with [state] and inner code [extraInfoNum]. */
    fun updateSuccess(resolver: ContentResolver, uri: Uri, taskId: Int, state: Int, extraInfoNum: Int): Int {
        val values = ContentValues(3)
        values.put("state", state)
        values.put("extra_info_num", extraInfoNum)
        values.put("rate", 0)
        return updateTaskValues(resolver, uri, taskId, values)
    }

    /** Row [taskId] of [uri] failed (or waits again) with [state], inner code [extraInfoNum] and [message]. */
    fun updateFailure(resolver: ContentResolver, uri: Uri, taskId: Int, state: Int, extraInfoNum: Int,
                      message: String?): Int {
        val values = ContentValues(4)
        values.put("state", state)
        values.put("extra_info_num", extraInfoNum)
        values.put("extra_info", message)
        values.put("rate", 0)
        return updateTaskValues(resolver, uri, taskId, values)
    }

    /** Writes the progress [values] of row [taskId]; 0 once the row is gone, which stops the transfer. */
    fun updateProgress(resolver: ContentResolver, uri: Uri, taskId: Int, values: ContentValues): Int =
        updateTaskValues(resolver, uri, taskId, values)

    /** Records the local copy of a finished download of [serverPath] in the files table [uri]. */
    fun insertRecord(uri: Uri, resolver: ContentResolver, serverPath: String?, localPath: String?,
                     localFile: String?, lastModified: Long): Uri? {
        resolver.delete(uri, "server_path=?", arrayOf(serverPath.orEmpty()))
        val values = ContentValues(3)
        values.put("server_path", serverPath)
        values.put("local_path", localPath ?: localFile)
        values.put("local_last_modify_time", lastModified)
        return resolver.insert(uri, values)
    }

    private companion object {
        const val WAITING = 100
        const val RUNNING = 104
        const val PAUSED = 105
        const val FINISHED = 110
        const val UNFINISHED = "(state=100 OR state=104 OR state=105)"
    }
}
