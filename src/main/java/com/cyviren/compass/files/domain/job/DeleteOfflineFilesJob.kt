/*
 * Removes the local offline copies of chosen cloud files. It gathers their local identifiers and
 * drops the matching download tasks. It then deletes the files or folders on disk and resets their
 * offline status in the file and image stores. Finally it reports the parent together with its
 * remaining local offline children through the ResultReceiver. Directory contents must be gathered
 * before deletion, because getFilesInDir reads from MediaStore or the file system.
 */
package com.cyviren.compass.files.domain.job

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.ResultReceiver
import android.provider.MediaStore
import android.text.TextUtils
import app.cloudfile.CloudFileActions
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus
import com.jaldevel.drive.db.library.notify.FileLibraryNotifier
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.toList
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.ScopedStorage
import com.cyviren.compass.account.Account
import com.cyviren.compass.files.domain.job.server.getOfflineFilesFromLocal
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery
import java.io.File
import rubik.generate.context.jaldevel_com_jaldevel_drive_cloud_image.CloudImageContext

@Tag("DeleteOfflineFilesJob")
class DeleteOfflineFilesJob(
    private val context: Context,
    private val parentFile: CloudFile,
    private val deleteFiles: List<CloudFile>,
    private val receiver: ResultReceiver
) :
    TimedJob("DeleteOfflineFilesJob") {

    override fun performExecute() {
        try {
            var localFilesUri = mutableListOf<String>()
            deleteFiles.forEach {
                if (!it.isDir()) {
                    // Under scoped storage the file's localUri is used, otherwise its localUrl,
                    // matching the form getFilesInDir returns for directory contents.
                    localFilesUri.add(if (ScopedStorage.isScopedStorage()) it.localUri else it.localUrl)
                } else {
                    localFilesUri.addAll(getFilesInDir(it))
                }
            }
            // Tasks are removed for the current account's bduss before any file is touched.
            DownloadCloudFilesQuery(buildCommonParameters(Account.instance, context).bduss)
                .deleteTasksByLocalPaths(localFilesUri)
            deleteFiles.forEach {
                if (it.isDir()) {
                    // Disk deletion always goes by localUrl, even under scoped storage.
                    PathUtils.deleteDir(it.localUrl, true)
                } else {
                    PathUtils.deleteFile(it.localUrl)
                }
            }
            updateOfflineStatus(deleteFiles)
            // The child list is rebuilt from local state after deletion, so removed files no
            // longer appear.
            receiver.right(
                Pair(parentFile, getOfflineFilesFromLocal().invoke(context, parentFile))
            )
        } catch (e: Exception) {
            // Any exception, even partway through, reports failure with no rollback, so files
            // already deleted stay deleted.
            receiver.wrong()
        }
    }

    private fun getFilesInDir(dir: CloudFile): List<String> {
        // Scoped storage queries MediaStore Downloads for content URIs. Otherwise the directory is
        // listed straight from disk.
        if (ScopedStorage.isScopedStorage()) {
            // Scoped storage: collect content URIs of downloads located under the directory
            val allPic = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            val thumbCursor: Cursor? = context.contentResolver.query(
                allPic, arrayOf(MediaStore.Files.FileColumns._ID),
                MediaStore.Files.FileColumns.DATA + " like ?",
                arrayOf("${dir.localUrl?.trimEnd('/')}/%"), null
            )
            return thumbCursor?.use { cursor ->
                cursor.toList {
                    // Each row's _ID is appended to the Downloads URI; an id of 42 yields a
                    // content URI ending in "/42".
                    ContentUris.withAppendedId(allPic, getLong(0)).toString()
                }
            } ?: emptyList()
        } else {
            // Only regular files are kept, and a null listing gives an empty list.
            return PathUtils.listFiles(File(dir.localUrl), true)?.filter { it.isFile }
                ?.map { it.absolutePath } ?: emptyList()
        }
    }

    private fun updateOfflineStatus(deleteFiles: List<CloudFile>) {
        var needNotify = false
        deleteFiles.forEach {
            val fsDlink = it.path
            // Directories and files with an empty server path are skipped, so only individual
            // files get their status reset.
            if (!it.isDir() && !TextUtils.isEmpty(fsDlink)) {
                CloudFileActions.updateByServerPath(
                    context, fsDlink,
                    OfflineStatus.STATUS_DEFAULT.status
                )
                // Images and videos are also kept in the cloud image store, so their status is
                // reset there too.
                if (FileType.isImageOrVideo(PathUtils.getFileName(fsDlink))) {
                    CloudImageContext.updateOfflineStatusByServerPath(
                        context,
                        fsDlink,
                        OfflineStatus.STATUS_DEFAULT.status
                    )
                    needNotify = true
                }
            }
        }
        // A single notifyChange follows the loop, and only when at least one image or video was
        // updated.
        if (needNotify) {
            context.contentResolver.notifyChange(
                FileLibraryNotifier.getFileUri(),
                null,
                false
            )
        }
    }
}
