package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.shareStreamingServer
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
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
    private val receiver: ResultReceiver
) : ArchitectureJob("ShareStreamingJob") {
    override fun performExecute() {
        try {
            // A failed request yields no response and is reported as a plain error; an I/O failure
            // is rethrown, so the catch below reports it as a network error.
            val response = kotlin.runCatching {
                // The list sent as fidStr holds path, not fid; a path of /a.mp4 is sent as
                // ["/a.mp4"].
                val fidList = JsonArray().apply {
                    add(path)
                }
                val fidStr = Gson().toJson(fidList)
                shareStreamingServer(
                    uk,
                    shareId,
                    fid,
                    sign,
                    timeStamp,
                    adToken,
                    fidStr,
                    commonParameters
                )
            }.onFailure { if (it is IOException) throw it }.getOrNull()
            if (response == null) {
                receiver.wrong()
            } else if (response.errorNo != 0) {
                // Any nonzero errorNo counts as a server failure; the receiver is answered before
                // the shared handler runs.
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                NetworkErrorHandler.handleError(response.errorNo)
            } else {
                receiver.right(response)
            }
        } catch (throwable: Exception) {
            // I/O failures of the request get here, as do exceptions raised outside the
            // runCatching block, such as ones from the receiver or handleError.
            if (throwable.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
