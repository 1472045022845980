/*
 * Copies a source, given as a file or content URI, into a task's local file. It then moves the
 * temporary copy into place and records that path in the download-task table. run drives
 * transferData in a loop, sends Retry through handleRetry, and maps stop, security and
 * file-not-found errors onto failure codes for the status callback. Under scoped storage the local
 * file itself is the final name. Otherwise a backup name that does not overwrite anything is
 * chosen, inside a lock shared by every instance.
 */
package com.cyviren.compass.offlinedownload.whatsapp.finish

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.kernel.util.RFile
import com.jaldevel.drive.kernel.util.toRFile
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ScopedStorage
import com.cyviren.compass.transfer.transmitter.AbstractTransmitter
import com.cyviren.compass.transfer.transmitter.TransferConfig
import com.cyviren.compass.transfer.transmitter.TransferContext
import com.cyviren.compass.transfer.transmitter.throwable.Retry
import com.cyviren.compass.transfer.transmitter.throwable.StopRequestException
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile

/**
 * A null size becomes 0, so the already-complete shortcut in transferData never fires.
 */
@Tag("CopyDownloadTransmitter")
class CopyDownloadTransmitter(
    taskId: Int,
    private val remoteUrl: String?,
    localFile: RFile?, size: Long?,
    transferConfig: TransferConfig?,
    private val contentResolver: ContentResolver?, private val contentUri: Uri?
) :
    AbstractTransmitter(taskId, localFile, size?:0, transferConfig
        ) {


    /**
     * Opens the local file in "wa" mode (write, append) only under scoped storage. Otherwise, or
     * when there is no file, it returns null.
     */
    private fun openOutputStream(localFile: RFile?): OutputStream?{
        return if(ScopedStorage.isScopedStorage() && localFile !=null){
            val context = BaseShellApplication.getContext()
            val fileMode = "wa"
            localFile.openOutputStream2(context,fileMode)
        }else null
    }

    /**
     * Returns the local file's own path if nothing exists there yet. Otherwise it returns the
     * first free name among backup_<name>, backup(0)_<name>, backup(1)_<name> and so on, with no
     * upper bound. For example, if report.jpg and backup_report.jpg both exist, the result is
     * backup(0)_report.jpg. Returns null under scoped storage.
     */
    private fun createBackupPath():String?{
        if(ScopedStorage.isScopedStorage()){
            return null
        }
        val destinationLocalPath: String
        if (!localFile.exists()) {
            destinationLocalPath = localFile.uriString()
        } else {
            val localPath =localFile.uriString()
            val path: String = PathUtils.getParentPath(localPath)
            val fileName: String = PathUtils.getBaseName(localPath)
            var dstFile = File(
                path,
                "backup_%s".format(fileName)
            )
            destinationLocalPath = if (!dstFile.exists()) dstFile.absolutePath else {
                var i = 0
                while (true) {
                    dstFile =
                        File(
                            path, "backup(%d)_%s".format(
                                i,
                                fileName
                            )
                        )
                    if (!dstFile.exists()) {
                        break
                    }
                    i++
                }
                dstFile.absolutePath
            }
        }
        return destinationLocalPath
    }

    /**
     * Sets local_url on the row whose _id is taskId and returns the number of rows changed, or 0
     * when the URI or the resolver is null.
     */
    private fun updateLocalPath(taskId: Int?, localPath: String): Int{
        val tag = "updateTaskLocalPath localPath:$localPath"
        val contentValues = ContentValues()
        contentValues.put("local_url", localPath)
        return contentUri?.let {
            contentResolver?.update(  it, contentValues, "_id=?", arrayOf(taskId.toString()))?:0
        }?:0

    }

    /**
     * Both destinations are opened before the completeness check, so the finally block closes them
     * on every path.
     */
    override fun transferData() {
        var randomAccessFile: RandomAccessFile? = null
        var inputStream: InputStream? = null
        var bufferedInputStream: BufferedInputStream? = null
        var outputStream: OutputStream? = null
        try {
            this.prepare()
            randomAccessFile = openRandomAccessFile()
            outputStream = openOutputStream(localFile)
            if (this.completeSize == this.size && this.size > 0) {
                // already fully copied, nothing to do
            } else {
                this.prepareSource()
                try {
                    val uri = Uri.parse(remoteUrl)
                    // Up to API 29 the URI's path is opened as a plain file; later versions go
                    // through the content resolver, which accepts content URIs.
                    if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
                        val file = File(uri.path?:"")
                        inputStream = FileInputStream(file)
                    }else{
                        inputStream = BaseShellApplication.getContext().contentResolver.openInputStream(uri)
                    }
                } catch (e: IOException) {
                    throw StopRequestException(-10018, e.message, e)
                }
                val inputStream1 = inputStream
                bufferedInputStream = BufferedInputStream(inputStream1)
                this.copyData(randomAccessFile, outputStream, bufferedInputStream)
            }
        } finally {
            try {
                randomAccessFile?.close()
                bufferedInputStream?.close()
                inputStream?.close()
                outputStream?.close()
            } catch (ioe: IOException) {
                val message = ioe.localizedMessage
            }

        }
    }

    override fun getRemoteUrl(): String? {
        return remoteUrl
    }
    /**
     * Moves the temp file onto its destination and treats the result of ScopedStorage.fileExists
     * as the success flag. After one failure it sleeps a second and tries again, throwing -10026
     * if that also fails. On success, local_url is set to the destination URI and progress is
     * reported as size minus startOffset.
     */
    override fun finishDownload(){

        synchronized(LOCK) {
            val destinationFile: RFile
            destinationFile = if (ScopedStorage.isScopedStorage()) {
                val oldFile = localFile
                oldFile
            } else {
                val backupPath = createBackupPath()
                // This is not null here, because createBackupPath returns null only under scoped
                // storage.
                backupPath.toRFile()
            }
            val renameSuccess = ScopedStorage.fileExists(tempFile, destinationFile, false)
            if (!renameSuccess) {
                val sleepTime = 1000
                SystemClock.sleep(sleepTime.toLong())
                val renameSecondSuccess = ScopedStorage.fileExists(tempFile, destinationFile, false)
                if (!renameSecondSuccess) {
                    throw StopRequestException(-10026, "rename failed ")
                } else {
                    updateLocalPath(taskId, destinationFile.uriString())
                    updateProgress(size - startOffset, -1)
                }
            } else {
                updateLocalPath(taskId, destinationFile.uriString())
                updateProgress(size - startOffset, -1)
            }
        }
    }
    /**
     * Loops only for retries: a Retry goes to handleRetry and the loop repeats. Every other
     * outcome returns after at most one callback.
     */
    override fun run(transferContext: TransferContext?) {
        while (true) {
            try {
                if (!this.paused) {
                    try {
                        this.transferData()
                    } catch (e: Retry) {
                        handleRetry(e)
                        continue
                    }
                    val message =
                        "transmit mCompleteSize:" + this.completeSize + " ,mSize:" + this.size
                    // A -10026 rename failure thrown here lands in the StopRequestException catch,
                    // so onSuccess is skipped.
                    this.finishDownload()
                    this.config?.getStatusCallback()?.onSuccess(null)
                    return
                }
                val message = "transmit is pause  taskId:" + this.taskId
                // Pausing is expressed as StopRequestException -10025, which the catch below ends
                // silently because paused is set.
                throw StopRequestException(-10025, "transmit task pause")
            } catch (exception: StopRequestException) {
                val message = "StopRequestException =" + exception.message
                if (this.paused) {
                    return
                }
                // Status 104 ends the task with no callback at all.
                if (exception.statusCode == 104) {
                    return
                }
                // While the device is offline, every stop is reported as 102 instead of its own
                // code.
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getInstance())) {
                    this.config?.getStatusCallback()?.onFailed(102, null)
                    return
                }
                this.config?.getStatusCallback()?.onFailed(exception.statusCode, null)
                return
            } catch (exception: SecurityException) {
                val message = "SecurityException =" + exception.message
                if (this.paused) {
                    return
                }
                this.config?.getStatusCallback()?.onFailed(105, null)
                return
            } catch (exception: FileNotFoundException) {
                val message = "FileNotFoundException =" + exception.message
                if (this.paused) {
                    return
                }
                this.config?.getStatusCallback()?.onFailed(105, null)
                return
            }

        }
    }
    /**
     * Error code 1003 returns at once, so run retries immediately without counting it. Otherwise
     * the retries at retryCount 0 and 1 each wait five seconds and raise the count. The next one
     * restarts if resume is enabled, or else throws -10021.
     */
    override fun handleRetry(e: Retry?) {
        if (e != null && e.errorCode == 1003) {
            return
        }
        if (this.retryCount < 2) {
            try {
                val sleepTime = 5000L
                Thread.sleep(sleepTime)
            } catch (exception: InterruptedException) {
                // An interrupted wait becomes StopRequestException -10024.
                throw StopRequestException(-10024,
                    "InterruptedException", exception)
            }
            this.retryCount++
        } else if (this.config!!.isResumeEnabled) {
            this.restart()
        } else {
            throw StopRequestException(-10021, "doRetry over time")
        }
    }

    companion object {

        /**
         * One lock for all instances, so finishDownload runs for only one task at a time.
         */
        private val LOCK: Any = Object()
    }
}
