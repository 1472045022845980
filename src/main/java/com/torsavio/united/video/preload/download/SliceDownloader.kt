package com.torsavio.united.video.preload.download

import android.content.Context
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.united.video.preload.storage.createTempFile
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads one playlist or slice URL into a new file of the preload temp directory, sending the
 * account's ndus cookie. Temp files left by a failed run are removed by clearInvalidTempFile.
 */
internal class SliceDownloader(
    private val context: Context,
    private val url: String,
    private val commonParameters: CommonParameters
) {

    /** The downloaded file, or null when the request fails, answers other than 200 or is empty. */
    fun download(): File? {
        val file = createTempFile(context)
        var connection: HttpURLConnection? = null
        return try {
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = TIMEOUT_MILLIS
                readTimeout = TIMEOUT_MILLIS
                if (commonParameters.bduss.isNotEmpty()) {
                    setRequestProperty("Cookie", "ndus=${commonParameters.bduss}")
                }
            }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                file.delete()
                return null
            }
            connection.inputStream.use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            }
            if (file.length() > 0) file else null.also { file.delete() }
        } catch (e: IOException) {
            file.delete()
            null
        } finally {
            connection?.disconnect()
        }
    }

    private companion object {
        const val TIMEOUT_MILLIS = 15_000
    }
}
