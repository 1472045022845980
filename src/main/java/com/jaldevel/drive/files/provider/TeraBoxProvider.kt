/*
 * Exposes the logged-in account's cloud files to the Android Storage Access Framework as a
 * read-only document tree. queryRoots publishes a single root while a session exists, and
 * queryDocument and queryChildDocuments turn "root:"-prefixed document IDs into cloud paths and
 * build MatrixCursor rows from the cloud-file database. Listings only include files smaller than
 * 10485760 bytes. openDocument returns a local copy when the downloader reports one; otherwise it
 * starts a download and polls a volatile path that the inner listener sets when the download
 * finishes. Database and resolver calls run with the Binder caller identity cleared, and restore
 * it in finally blocks.
 */
package com.jaldevel.drive.files.provider

import android.database.Cursor
import android.database.MatrixCursor
import android.os.Binder
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract.Document
import android.provider.DocumentsContract.Root
import android.provider.DocumentsProvider
import android.webkit.MimeTypeMap
import com.cyviren.compass.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.base.BaseTracker
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.cyviren.compass.files.download.DownloadWithoutUITask
import com.cyviren.compass.files.download.OnDownloadListener
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.cloudfile.storage.db.CloudFileCursor
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.util.RFile
import com.jaldevel.drive.kernel.util.toRFile
import com.jaldevel.drive.statistics.StatisticsLogger
import com.torsavio.kotlin.extension.e
import java.io.File
import java.io.FileNotFoundException

/**
 * 边下边读 逻辑
 *
 * 1. 先查看本地是否有缓存， 有则直接返回
 * 2. 无缓存则判断文件大小，文件小于10M 则先下载
 * 3. 查询参数的 CancellationSignal 是否有值 有则断开连接
 */
class TeraBoxProvider : DocumentsProvider() {

    /**
     * Holds the default projections and a shared lock object.
     */
    companion object {
        private val TAG = "TeraBoxProvider"

        /**
         * Default root projection.
         */
        private val rootColumns = arrayOf(
            Root.COLUMN_ROOT_ID, Root.COLUMN_MIME_TYPES, Root.COLUMN_FLAGS,
            Root.COLUMN_ICON, Root.COLUMN_TITLE, Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID, Root.COLUMN_AVAILABLE_BYTES
        )

        /**
         * Default document projection used when the caller passes null. COLUMN_ICON is not listed
         * here, so the icon that includeFile offers is dropped by MatrixCursor unless the caller
         * asks for it.
         */
        private val documentColumns = arrayOf(
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE
        )

        /**
         * Monitor for the synchronized block in queryCursorByPath. Unit is a Kotlin singleton, so
         * every provider instance locks the same object.
         */
        private val cursorLock = Unit
    }

    /**
     * Created lazily by the first openDocument and reused by later calls. Its listener is cleared
     * when a cancelled signal arrives.
     */
    private var downloader: DownloadWithoutUITask? = null
    /**
     * Written by DownloadListener on the download thread and polled by openDocument, so it is
     * volatile. Empty means pending; "failed" means the downloaded file was missing.
     */
    @Volatile
    private var downloadPath = ""

    /**
     * Only logs; returns false only if logging throws.
     */
    override fun onCreate(): Boolean {
        return try {
            DebugLog.d(TAG, "onCreate")
            true
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
            false
        }
    }

    /**
     * Records the entrance and a statistics event on every call. When logged out the cursor has no
     * rows, so no root is shown.
     */
    override fun queryRoots(projection: Array<String>?): Cursor {
        BaseTracker.setEntrance("content_provider")
        StatisticsLogger.reportEvent("content_provider_show")
        DebugLog.d(TAG, "query roots ${projection?.contentToString()}")
        val result = MatrixCursor(resolveRootProjection(projection))
        if (AccountManager.AccountSession.isLogin()) {
            // only add roots if logged in
            val row = result.newRow()
            row.add(Root.COLUMN_ROOT_ID, "root")
            row.add(Root.COLUMN_SUMMARY, AccountManager.AccountSession.email)
            // Creation is the only root flag set.
            row.add(
                Root.COLUMN_FLAGS,
                Root.FLAG_SUPPORTS_CREATE
            )
            // Falls back to the application instance when the provider context is null.
            val title: String = (context ?: BaseApplication.getInstance())
                .resources.getString(R.string.app_name)
            row.add(Root.COLUMN_TITLE, title)
            // normalizePath strips "root:" from this ID, leaving "/".
            row.add(Root.COLUMN_DOCUMENT_ID, "root:/")
            row.add(Root.COLUMN_MIME_TYPES, "*/*")
            row.add(Root.COLUMN_ICON, R.drawable.ic_provider_icon)
        }
        return result
    }

    private fun resolveRootProjection(projection: Array<String>?): Array<String> {
        return projection ?: rootColumns
    }

    private fun resolveDocumentProjection(projection: Array<String>?): Array<String> {
        return projection ?: documentColumns
    }

    /**
     * Decides file or directory purely by extension. For example, "root:/pics/a.jpg" becomes
     * "/pics/a.jpg" with image/jpeg and is looked up in the database. "root:/pics" has no known
     * type, so it becomes "/pics/" and is treated as a directory.
     */
    override fun queryDocument(documentId: String?, projection: Array<String>?): Cursor {
        DebugLog.d(TAG, "queryDocument $documentId projection ${projection?.contentToString()} ")
        documentId ?: throw FileNotFoundException("the file path can't be null")

        val result = MatrixCursor(resolveDocumentProjection(projection))
        val filteredPath = normalizePath(documentId, true)
        if (getTypeForName(filteredPath) != "application/octet-stream") {
            // If path is a file, include details about that specific file
            val identity = Binder.clearCallingIdentity()
            val file = try {
                CloudFileDao(AccountManager.AccountSession.getUid())
                    .queryFile(BaseApplication.getInstance(), filteredPath)
            } finally {
                Binder.restoreCallingIdentity(identity)
            } ?: throw FileNotFoundException("the file path not found")
            includeFile(result, file)
        } else {
            // If path is a directory, include a directory representation for the path
            val fileName = if (filteredPath.endsWith(File.separator)) {
                val path = filteredPath.substring(0, filteredPath.length - 1)
                PathUtils.getFileName(path)
            } else {
                PathUtils.getFileName(filteredPath)
            }

            // Directory rows are built without a database lookup; only path and filename are set.
            val file = CloudFile(filteredPath)
            file.filename = fileName
            includeFile(result, file)
        }
        return result
    }

    /**
     * sortOrder is only logged; rows keep the resolver's order.
     */
    override fun queryChildDocuments(
        parentDocumentId: String?,
        projection: Array<String>?,
        sortOrder: String?
    ): Cursor {
        DebugLog.d(
            TAG,
            "queryChildDocuments $parentDocumentId projection ${projection?.contentToString()} " +
                    "sortOrder $sortOrder"
        )
        parentDocumentId ?: throw FileNotFoundException("the file path can't be null")
        val result = MatrixCursor(resolveDocumentProjection(projection))
        includeChildFiles(result, parentDocumentId)
        return result
    }

    /**
     * Synchronized because downloader and downloadPath are shared. While one call polls, for up to
     * about 30 seconds, other opens on this instance wait.
     */
    @Synchronized
    @Throws(FileNotFoundException::class)
    override fun openDocument(
        documentId: String?,
        mode: String?,
        signal: CancellationSignal?
    ): ParcelFileDescriptor {
        DebugLog.v(
            TAG,
            "openDocument, mode: $mode documentId $documentId isCanceled ${signal?.isCanceled} " +
                    "Thread ${Thread.currentThread()} "
        )

        // An already-cancelled request detaches the current download listener and fails.
        if (signal != null && signal.isCanceled) {
            downloader?.clearListener()
            throw FileNotFoundException("cancel operator")
        }

        // Any mode containing 'w' is refused before parseMode runs.
        if (mode?.contains('w') == true) {
            throw FileNotFoundException("not support for write")
        }
        val accessMode: Int = ParcelFileDescriptor.parseMode(mode)
        documentId ?: throw FileNotFoundException("the file path can't be null")

        val identity = Binder.clearCallingIdentity()
        // isQuery is false here, so only "root:" is stripped and no separator is appended.
        val cloudFile = try {
            CloudFileDao(AccountManager.AccountSession.getUid())
                .queryFile(BaseApplication.getInstance(), normalizePath(documentId, false))
        } finally {
            Binder.restoreCallingIdentity(identity)
        } ?: throw FileNotFoundException("the file path not found")

        // 10L * 1024 * 1024 = 10485760 bytes. A file of exactly 10485760 bytes passes this check,
        // though the listing selection "file_size < 10485760" excludes it.
        if (cloudFile.size > 10L * 1024 * 1024) {
            throw FileNotFoundException("select more small file")
        }

        if (downloader == null) {
            downloader = DownloadWithoutUITask(true)
        }

        // downloadPath is reset before starting, so a value left by an earlier call cannot end
        // this call's polling.
        var localFilePath = ""
        downloadPath = ""
        // A null pair fails the open. A non-empty first value is taken as a local file path.
        val pair = downloader?.startDownload(cloudFile, DownloadListener())

        if (pair == null) {
            throw FileNotFoundException("select more small file")
        } else if (pair.first != null && pair.first!!.isNotEmpty()) {
            localFilePath = pair.first ?: ""
        }

        // 本地有文件
        if (localFilePath.isNotEmpty()) {
            DebugLog.d(TAG, "get local file and return direct")
            // Uses the RFile path when available, else the raw string.
            return ParcelFileDescriptor.open(File(localFilePath.toRFile().path() ?: localFilePath), accessMode)
        } else {
            // Polls every 100 ms for at most 300 rounds, about 30 seconds, until the listener sets
            // downloadPath.
            var count = 0
            while (downloadPath.isEmpty() && count < 300) {
                Thread.sleep(100)
                count++
            }

            // Still empty after the timeout means the download did not report back.
            if (downloadPath.isEmpty()) {
                throw FileNotFoundException("select more small file")
            }

            DebugLog.d(TAG, "open document end $downloadPath")
            return ParcelFileDescriptor.open(File(downloadPath), accessMode)
        }
    }

    /**
     * Inner class so it can write the enclosing provider's downloadPath.
     */
    inner class DownloadListener : OnDownloadListener {
        override fun onDownloadFinished(path: String?) {
            DebugLog.d(TAG, "DownloadListener $path ${Thread.currentThread()}")
            // A null path leaves downloadPath empty, so openDocument keeps polling until its
            // timeout.
            path ?: return
            val file: RFile = path.toRFile()
            if (file.exists()) {
                downloadPath = file.path() ?: ""
                DebugLog.d(TAG, "DownloadListener $downloadPath")
            } else {
                // Any non-empty value stops the polling loop in openDocument.
                downloadPath = "failed"
            }
        }
    }

    /**
     * 生成子文件 文件Row
     */
    private fun includeChildFiles(result: MatrixCursor, path: String) {
        // isQuery is true, so directory paths get a trailing connector before the resolver query.
        val finalPath = normalizePath(path, true)
        DebugLog.i(TAG, "includeFile path [$path] finalPath [$finalPath]")
        try {
            val cursor = queryCursorByPath(finalPath)
                ?: throw FileNotFoundException("can't query file by path $finalPath")
            // The cursor is closed in finally. Every exception, including the not-found case
            // above, is rethrown as FileNotFoundException carrying the original message.
            try {
                while (cursor.moveToNext()) {
                    includeFile(result, cursor.model)
                }
            } finally {
                cursor.close()
            }
        } catch (e: Exception) {
            throw FileNotFoundException(e.message)
        }
    }

    /**
     * Flags are 0, so clients see each document with no write, delete or rename support.
     */
    private fun includeFile(result: MatrixCursor, file: CloudFile) {
        val mimeType = getMimeType(file)
        val flags = 0

        val row = result.newRow()
        row.add(Document.COLUMN_DOCUMENT_ID, getDocumentId(file))
        row.add(Document.COLUMN_DISPLAY_NAME, file.filename)
        row.add(Document.COLUMN_SIZE, file.size)
        row.add(Document.COLUMN_MIME_TYPE, mimeType)
        row.add(Document.COLUMN_LAST_MODIFIED, file.serverCTime)
        row.add(Document.COLUMN_FLAGS, flags)

        // Add a custom icon
        row.add(Document.COLUMN_ICON, R.drawable.ic_provider_icon)
    }

    /**
     * 根据类型类型处理path
     */
    private fun normalizePath(path: String, isQuery: Boolean): String {
        // Removes every occurrence of "root:". The type check uses the unstripped path, whose
        // extension is the same.
        var finalPath = path.replace("root:", "")
        if (getTypeForName(path) == "application/octet-stream" && isQuery) {
            if (!finalPath.endsWith(PathUtils.PATH_CONNECTOR)) {
                finalPath += PathUtils.PATH_CONNECTOR
            }
        }
        return finalPath
    }

    /**
     * ContentResolver 查询文件列表
     */
    private fun queryCursorByPath(path: String): CloudFileCursor<CloudFile>? {
        // Returns null when the context is missing, the query fails, or the cursor is null or
        // closed.
        var targetCursor: CloudFileCursor<CloudFile>? = null
        val context = this.context ?: return targetCursor

        DebugLog.d(TAG, "getCursorByPath $path")
        val uri =
            CloudFileContract.CloudFileUriBuilder.buildFilesUri(path, AccountManager.AccountSession.getUid())
        val identity = Binder.clearCallingIdentity()
        var originCursor: Cursor? = null
        try {
            // The selection limits listings to files below 10485760 bytes, matching the size check
            // in openDocument.
            originCursor = context.contentResolver?.query(
                uri, CloudFileContract.Query.PROJECTION,
                "file_size < 10485760", null, null
            )
            // Under cursorLock, the cursor is checked to be open and then wrapped. The value read
            // from count is discarded.
            synchronized(cursorLock) {
                if (originCursor != null && !originCursor.isClosed) {
                    originCursor.count
                    return CloudFileCursor(originCursor, CloudFile.FACTORY)
                }
            }
        } catch (exception: Exception) {
            // Logs the error, closes any opened cursor, and falls through to return null.
            e(exception)
            originCursor?.close()
        } finally {
            Binder.restoreCallingIdentity(identity)
        }
        return targetCursor
    }

    /**
     * 获取mime type
     * 目录返回目录mime type
     */
    private fun getMimeType(file: CloudFile): String {
        // Directories get the SAF directory MIME type. Files are typed by extension, so an unknown
        // extension yields application/octet-stream.
        return if (file.isDir()) {
            Document.MIME_TYPE_DIR
        } else {
            getTypeForName(file.path)
        }
    }

    /**
     * Get mime type by file path.
     *
     * @param name the file path.
     * @return mime type String.
     */
    private fun getTypeForName(name: String): String {
        DebugLog.i(TAG, "getTypeForName $name")
        // Uses the text after the last dot. For example, "/docs/report.pdf" gives "pdf" and the
        // type MimeTypeMap returns for it. No dot, or an extension unknown to MimeTypeMap, gives
        // application/octet-stream.
        val lastDot = name.lastIndexOf('.')
        if (lastDot >= 0) {
            val extension = name.substring(lastDot + 1)
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            if (mime != null) {
                return mime
            }
        }
        return "application/octet-stream"
    }

    /**
     * Get id of the file.
     *
     * @param file sourcefile.
     * @return file id.
     */
    private fun getDocumentId(file: CloudFile): String {
        // "/" becomes "", giving "root:/". "/a/b.txt" gives "root:/a/b.txt". "/pics/" ends with
        // "/", so its first character is dropped, leaving "pics/", which gives "root:/pics/".
        var path: String = file.path
        if ("/" == path) {
            path = ""
        } else if (path.endsWith("/")) {
            path = path.substring(1)
        }
        return if (path.startsWith("/")) {
            "root:$path"
        } else {
            "root:/$path"
        }
    }
}
