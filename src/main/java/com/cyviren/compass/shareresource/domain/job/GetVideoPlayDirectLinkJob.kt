/*
 * Resolves a direct playback link for a shared video and hands it to a ResultReceiver as a string.
 * P2pQualityHelper builds the play URL, videoPlayDirectLinkServer requests it, and the response is
 * checked reflectively for an error code before its body is read. On success the "url" field under
 * "data" in the JSON body is returned. Exceptions are logged and reported as network failures for
 * IOException, or generic failures otherwise.
 */
package com.cyviren.compass.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.findErrorMessage
import com.torsavio.kotlin.service.extension.findErrorNumber
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.shareresource.domain.job.server.videoPlayDirectLinkServer
import com.cyviren.compass.transfer.P2pQualityHelper
import com.torsavio.united.international.webplayer.parser.json.JsonUtils
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import java.io.IOException

@Tag("GetVideoPlayDirectLinkJob")
class GetVideoPlayDirectLinkJob(
    private val context: Context,
    val path: String,
    val uk: String,
    val shareId: String,
    val fsId: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetVideoPlayDirectLinkJob") {

    override fun performExecute() {
        // The URL is built outside the try block, so an exception thrown here is not caught by the
        // handlers below.
        val url = P2pQualityHelper.buildPlayUrl(
            path,
            uk,
            shareId,
            "",
            "",
            fsId
        )
        try {
            val response = videoPlayDirectLinkServer(
                url,
                commonParameters
            )
            if (response == null) {
                receiver.wrong()
            } else {
                val clazz = response::class.java
                val codes = findErrorNumber(clazz, response)
                codes.d("$response 的错误码")
                val errorNo = codes?.first
                // This is a server error only when the pair exists, its first value is non-null
                // and it differs from the second. For example (5, 0) fails, while (0, 0), a null
                // pair or a null first value falls through to body parsing.
                if (codes != null && errorNo != null && errorNo != codes.second) {
                    receiver.serverWrong(
                        errorNo,
                        findErrorMessage(clazz, response)
                    )
                } else {
                    val string = response.body()?.string() ?: ""
                    val jsonWrapper = JsonWrapper.parse(string)
                    val data = JsonUtils.getChild(jsonWrapper, "data")
                    // A missing body, data object or url field yields an empty string, which is
                    // still delivered as a success.
                    val result = JsonUtils.asString(JsonUtils.getChild(data, "url")) ?: ""
                    receiver.right(result)
                }
            }
        } catch (t: Exception) {
            t.e()
            if (t is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
