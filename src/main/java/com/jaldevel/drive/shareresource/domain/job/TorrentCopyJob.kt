/*
 * Sends one request through torrentCopyServer with the file id and target path, and reports the
 * result to the ResultReceiver. A null response becomes a plain error, a nonzero errorNo becomes a
 * server error followed by NetworkErrorHandler, and success hands the response to right;
 * exceptions become network or plain errors.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.torrentCopyServer
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

/**
 * 转存种子文件
 * */
@Tag("TorrentCopyJob")
class TorrentCopyJob(
    private val context: Context,
    private val fsId: String,
    private val toPath: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : ArchitectureJob("TorrentCopyJob") {
    override fun performExecute() {
        try {
            // Exceptions from the request are not caught here; they go straight to the catch
            // below.
            val response = torrentCopyServer(fsId, toPath, commonParameters)
            if (response == null) {
                receiver.wrong()
            } else if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                // Runs after the receiver has been told, so the caller gets the server error even
                // if this call throws and leads to a second report through the catch.
                NetworkErrorHandler.handleError(response.errorNo)
            } else {
                receiver.right(response)
            }
        } catch (throwable: Exception) {
            // Only when e() of the caught exception is an IOException is the failure reported as a
            // network error.
            if (throwable.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
