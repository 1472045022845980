package com.cyviren.compass.extdownload.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.extdownload.IStatusListener
import com.cyviren.compass.extdownload.model.FileWrapper
import com.cyviren.compass.extdownload.server.downloadServer
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.io.OutputStream

/**
 * Downloads the url into the file of destFile (parent folders made), reporting progress to its
 * listener; answers the same FileWrapper once the file is complete.
 */
@Tag("ExtDownloadJob")
class DownloadJob(
    private val context: Context,
    private val url: String?,
    private val destFile: FileWrapper?,
    private val receiver: ResultReceiver?
) : TimedJob("ExtDownloadJob") {

    override fun performExecute() {
        val file = destFile?.file
        if (url.isNullOrEmpty() || file == null) {
            receiver.wrong("no url or destination")
            return
        }
        try {
            val response = downloadServer(url)
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                body?.close()
                receiver.serverWrong(response.code(), response.message())
                return
            }
            file.parentFile?.mkdirs()
            val temp = File(file.path + ".tmp")
            body.use { temp.outputStream().use { out -> copyBody(body, out, destFile.listener) } }
            if (file.exists()) {
                file.delete()
            }
            if (!temp.renameTo(file)) {
                temp.delete()
                receiver.wrong("cannot write ${file.path}")
                return
            }
            destFile.listener?.onFinish()
            receiver.right(destFile)
        } catch (e: IOException) {
            receiver.networkWrong(e.message)
        } catch (e: Exception) {
            receiver.wrong(e.message)
        }
    }
}

/** Copies a response body to out, telling the listener the bytes written so far. */
internal fun copyBody(body: ResponseBody, out: OutputStream, listener: IStatusListener?) {
    body.use {
        val total = it.contentLength()
        val input = it.byteStream()
        val buffer = ByteArray(8 * 1024)
        var done = 0L
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            out.write(buffer, 0, read)
            done += read
            listener?.onProgress(done, total)
        }
        out.flush()
    }
}
