/*
 * Resolves a direct playback URL for a shared video and reports it through a ResultReceiver.
 * performExecute builds a request link from the path and share identifiers, calls the server,
 * checks the response for an error code, and then reads data.url from the JSON body. Each path,
 * including a thrown exception, ends in a call to the receiver: right, serverWrong, networkWrong
 * or wrong.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.shareresource.domain.job.server.videoPlayDirectLinkServer
import com.jaldevel.drive.transfer.util.VideoPathBuilder
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.findErrorMessage
import com.torsavio.kotlin.service.extension.findErrorNumber
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.torsavio.united.international.webplayer.parser.util.JsonTools
import com.torsavio.united.international.webplayer.parser.util.VideoUrlParser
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
) : ArchitectureJob("GetVideoPlayDirectLinkJob") {

    override fun performExecute() {
        // The fourth and fifth arguments are always empty strings, so only path, uk, shareId and
        // fsId vary from one job to the next.
        val link = VideoPathBuilder.build(path, uk, shareId, "", "", fsId)
        val receiver = receiver
        try {
            val networkResponse = videoPlayDirectLinkServer(link, commonParameters)
            // A null response is reported as the generic wrong(), not as a network error.
            if (networkResponse != null) {
                val responseClass = networkResponse.javaClass
                val errorCode = findErrorNumber(responseClass, networkResponse)
                errorCode.d("$networkResponse 的错误码")
                // A server error is reported only when the first value is non-null and differs
                // from the second. A null result or two equal values fall through to parsing the
                // body.
                if (errorCode?.first != null && errorCode.first != errorCode.second) {
                    val errorMessage = findErrorMessage(responseClass, networkResponse)
                    receiver.serverWrong(errorCode.first, errorMessage)
                    return
                }
                // 从返回的json中取出data.url
                val data = VideoUrlParser.extractString(
                    VideoUrlParser.getField(
                        VideoUrlParser.getField(
                            JsonTools.parser.parse(networkResponse.body()?.string() ?: ""), "data"
                        ), "url"
                    )
                ) ?: ""
                // A null body is parsed as an empty string, and a data.url that can't be extracted
                // becomes "". In that case right() delivers an empty URL instead of an error.
                receiver.right(data)
            } else {
                receiver.wrong()
            }
        } catch (e: Exception) {
            // The branch tests what e() returns: an IOException maps to networkWrong, and any
            // other exception maps to wrong.
            when (e.e()) {
                is IOException -> receiver.networkWrong()
                else -> receiver.wrong()
            }
        }
    }
}
