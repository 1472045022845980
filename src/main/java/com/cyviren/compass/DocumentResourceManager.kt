/*
 * Fetches the file at url into the app cache directory once and hands it to a listener. The local
 * name is the MD5 of the url. The download is written under that name plus ".temp" and renamed
 * when it succeeds. loadResource reports an existing file immediately or starts a download. The
 * private listener clears the downloading flag and forwards success or error to whichever listener
 * was set last.
 */
package com.cyviren.compass

import android.content.Context
import com.torsavio.united.international.dynamicso.download.DownloadAction
import com.torsavio.united.international.dynamicso.download.DownloadProgressListener
import com.torsavio.united.international.dynamicso.download.Downloader
import com.torsavio.united.international.dynamicso.download.calculateMD5
import com.cyviren.compass.util.ExternalStorageUtil
import java.io.File

class DocumentResourceManager(private val context: Context, private val url: String) {

    private var downloading = false

    /**
     * Replaced on every loadResource call, even during a download, so only the latest caller
     * receives the result.
     */
    private var loadListener: ResourceLoadListener? = null

    private val downloader: DownloadAction by lazy {
        Downloader(url, rootFilePath, tempFileKey, downloadListener)
    }

    private val rootFilePath by lazy {
        ExternalStorageUtil().getAppCacheDirectory().absolutePath
    }

    private val fileKey by lazy {
        calculateMD5(url)
    }

    private val tempFileKey by lazy {
        "$fileKey.temp"
    }

    private val downloadListener by lazy {
        DownloadListenerImpl(this)
    }

    private class DownloadListenerImpl(private val manager: DocumentResourceManager) : DownloadProgressListener {

        override fun onProgress(progress: Int) {}

        override fun onSuccess(file: File, fileMd5: String) {
            val message = "onSuccess: ${file.absolutePath} and fileMd5:$fileMd5"
            manager.downloading = false
            // If the rename fails, the temp file is reported instead; the next loadResource then
            // finds no fileKey file, deletes the temp file and downloads again.
            manager.loadListener?.onFileLoaded(manager.renameToMd5(file,manager.fileKey))

        }

        override fun onError(error: Throwable) {
            manager.downloading = false
            val message = "onError: ${error.message}"
            manager.loadListener?.onError(error)
        }

        override fun onPause() {}
    }

    private fun deleteTempFile() {
        val tempFile = File(rootFilePath, tempFileKey)
        if (tempFile.exists()) {
            tempFile.deleteRecursively()
        }
    }

    fun renameToMd5(downloadTempFile: File, md5: String):File{
        val newFile = File(downloadTempFile.parentFile,md5)
        // renameTo reports failure by returning false rather than throwing, and the unrenamed file
        // is then returned.
        return if (downloadTempFile.renameTo(newFile)) {
            newFile
        } else {
            downloadTempFile
        }
    }

    fun loadResource(listener: ResourceLoadListener?) {
        loadListener = listener
        // While a download is running, a repeat call only swaps the listener and starts nothing
        // new.
        if (!downloading) {
            val localFile = File(rootFilePath, fileKey)
            if (localFile.exists()) {
                loadListener?.onFileLoaded(localFile)
            } else {
                // Any leftover temp file from an earlier run is removed before a new download
                // begins.
                deleteTempFile()
                downloading = true
                downloader.download()
            }
        }
    }

}
