/*
 * Runs one timed request that copies the item identified by fsId to toPath and reports the result
 * through the ResultReceiver. The reply from torrentCopyServer is routed by errorNo. Zero goes to
 * right. Any other value goes to serverWrong with the request id, header and message text, then to
 * a global message for that code. A null reply goes to wrong.
 */
package com.cyviren.compass.shareresource.domain.job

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
import com.cyviren.compass.shareresource.domain.job.server.torrentCopyServer
import java.io.IOException

@Tag("TorrentCopyJob")
class TorrentCopyJob(
    private val context: Context,
    private val fsId: String,
    private val toPath: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver) : TimedJob("TorrentCopyJob") {

    override fun performExecute() {
        try {
            torrentCopyServer(fsId, toPath, commonParameters)?.let {
                when (it.errorNo) {
                    0 -> receiver.right(it)
                    else -> {
                        receiver.serverWrong(
                            it.errorNo,
                            "requestId=${it.requestId},yme=${it.headerYme},errmsg=${it.errorMsg}"
                        )
                        GlobalMessageSender.sendEmpty(it.errorNo)
                    }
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
