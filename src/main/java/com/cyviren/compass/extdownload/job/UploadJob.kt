package com.cyviren.compass.extdownload.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.extdownload.server.uploadServer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/**
 * Uploads one local file as a multipart form part to the url the external caller gave; answers
 * true once the server accepted it.
 */
@Tag("ExtUploadJob")
class UploadJob(
    private val context: Context,
    private val url: String?,
    private val localPath: String?,
    private val receiver: ResultReceiver?
) : TimedJob("ExtUploadJob") {

    override fun performExecute() {
        val file = localPath?.let { File(it) }
        if (url.isNullOrEmpty() || file == null || !file.isFile) {
            receiver.wrong("no such file: $localPath")
            return
        }
        try {
            val part = MultipartBody.Part.createFormData(
                "file", file.name, file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
            )
            val response = uploadServer(url, file.name, mutableListOf(part))
            response.body()?.close()
            if (response.isSuccessful) {
                receiver.right(true)
            } else {
                receiver.serverWrong(response.code(), response.message())
            }
        } catch (e: IOException) {
            receiver.networkWrong(e.message)
        } catch (e: Exception) {
            receiver.wrong(e.message)
        }
    }
}
