package com.cyviren.compass.extdownload.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.extdownload.model.OutputStreamWrapper
import com.cyviren.compass.extdownload.server.downloadServer
import java.io.IOException

/**
 * Downloads the url into the content Uri of stream (opened for writing through the
 * ContentResolver), reporting progress to its listener; answers the same wrapper when done.
 */
@Tag("ExtDownloadStreamJob")
class DownloadStreamJob(
    private val context: Context,
    private val url: String?,
    private val stream: OutputStreamWrapper?,
    private val receiver: ResultReceiver?
) : TimedJob("ExtDownloadStreamJob") {

    override fun performExecute() {
        val uri = stream?.uri
        if (url.isNullOrEmpty() || uri == null) {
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
            val out = try {
                context.contentResolver.openOutputStream(uri)
            } catch (e: Exception) {
                body.close()
                throw e
            }
            if (out == null) {
                body.close()
                receiver.wrong("cannot open $uri")
                return
            }
            out.use { copyBody(body, it, stream.listener) }
            stream.listener?.onFinish()
            receiver.right(stream)
        } catch (e: IOException) {
            receiver.networkWrong(e.message)
        } catch (e: Exception) {
            receiver.wrong(e.message)
        }
    }
}
