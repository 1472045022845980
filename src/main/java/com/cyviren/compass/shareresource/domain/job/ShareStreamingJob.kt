/*
 * Runs one timed request for streaming a shared file and reports the result through the
 * ResultReceiver. performExecute wraps the single path in a JSON array and passes it, with the
 * share fields and common parameters, to shareStreamingServer. A zero errorNo goes to right. A
 * non-zero errorNo goes to serverWrong, followed by a global message for that code. A missing
 * reply goes to wrong.
 */
package com.cyviren.compass.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.shareresource.domain.job.server.shareStreamingServer
import java.io.IOException

@Tag("ShareStreamingJob")
class ShareStreamingJob(
    private val context: Context,
    var uk: String,
    var shareId: String,
    var fid: String,
    var sign: String,
    var timeStamp: String,
    var adToken: String,
    var path: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver) : TimedJob("ShareStreamingJob") {

    override fun performExecute() {
        try {
            try {
                // A path of /a becomes the JSON text ["/a"], so the server call always gets a
                // one-element array.
                val paths = Gson().toJson(JsonArray().also { arr -> arr.add(path) })
                shareStreamingServer(uk, shareId, fid, sign, timeStamp, adToken, paths, commonParameters)
            } catch (e: Throwable) {
                // An IOException is rethrown so the outer catch reports it as a network error. Any
                // other throwable becomes null, which the elvis below turns into wrong.
                if (e is IOException) throw e
                null
            }?.let {
                if (it.errorNo != 0) {
                    receiver.serverWrong(
                        it.errorNo,
                        "requestId=${it.requestId},yme=${it.headerYme},errmsg=${it.errorMsg}"
                    )
                    GlobalMessageSender.sendEmpty(it.errorNo)
                } else {
                    receiver.right(it)
                }
            } ?: receiver.wrong()
        } catch (e: Exception) {
            // I/O failures are reported as network errors
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
