/*
 * Fetches file metadata from the server for the given ids or paths and reports the result through
 * the ResultReceiver. A response with a non-zero errorNo is reported as a server error and also
 * broadcast globally. A response with zero is passed on as success, and a null response as a
 * general failure. Exceptions are split into network and other failures.
 */
package com.cyviren.compass.files.domain.job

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
import com.cyviren.compass.files.domain.job.server.getFileMetasServer
import java.io.IOException

@Tag("GetMediaInfoMetasJob")
class GetMediaInfoMetasJob(
    private val context: Context,
    private val receiver: ResultReceiver,
    private val ids: ArrayList<String>?,
    private val paths: ArrayList<String>?,
    private val isGetDlink: Boolean,
    private val isFromSafeBox: Boolean,
    private val commonParameters: CommonParameters

) : TimedJob("GetMediaInfoMetasJob") {
    override fun performExecute() {
        try {
            getFileMetasServer().invoke(
                ids,
                paths,
                isGetDlink,
                isFromSafeBox,
                commonParameters
            )?.let {
                // Zero errorNo means success; any other value is a server-side error.
                if (it.errorNo != 0) {
                    receiver.serverWrong(
                        it.errorNo,
                        "requestId=${it.requestId},yme=${it.headerYme},errmsg=${it.errorMsg}"
                    )
                    GlobalMessageSender.sendServerError(it.errorNo)
                } else {
                    receiver.right(it)
                }
            } ?: receiver.wrong()
        } catch (e: Exception) {
            // The exception value from e() is checked, so only IOException maps to networkWrong
            // and callers can tell connectivity failures from others.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
