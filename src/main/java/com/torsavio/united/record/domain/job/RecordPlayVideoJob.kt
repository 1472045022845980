/*
 * Sends one play-video request built from the constructor's identifiers, play time and surl, then
 * reports the result through the ResultReceiver. A null response maps to wrong, and a non-zero
 * errorNo maps to serverWrong plus a GlobalMessageSender error. On success, the whole response
 * object is passed to right. No local data is read or written.
 */
package com.torsavio.united.record.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.torsavio.united.record.domain.job.server.recordPlayVideo
import java.io.IOException

@Tag("RecordPlayVideoJob")
class RecordPlayVideoJob(
    private val context: Context,
    private val playId: String,
    private val ukey: String,
    private val fsid: String,
    private val playTime: String,
    private val surl: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("RecordPlayVideoJob") {
    override fun performExecute() {
        try {
            val response = recordPlayVideo(playId, ukey, fsid, playTime, surl, commonParameters)
            if (response == null) {
                receiver.wrong()
            } else if (response.errorNo != 0) {
                // The message joins requestId, headerYme and errorMsg into one string, in that
                // order.
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendErrorMessage(response.errorNo)
            } else {
                receiver.right(response)
            }
        } catch (e: Exception) {
            // An IOException found through e() is reported as a network failure, and anything else
            // as wrong.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
