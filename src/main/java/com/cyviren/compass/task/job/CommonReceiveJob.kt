/*
 * Runs one receive request for a task and reports how it went through a ResultReceiver.
 * performExecute calls the function from getCommonReceiveFunc with configId, taskID and
 * commonParameters, then picks one receiver call. A null response, or a failure whose e() value is
 * not an IOException, gives wrong. An IOException gives networkWrong. A nonzero errorNo gives
 * serverWrong plus a global message, and errorNo 0 gives right, with or without the data.
 */
package com.cyviren.compass.task.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.cyviren.compass.task.server.getCommonReceiveFunc
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

class CommonReceiveJob(
    private val context: Context,
    private val taskID: Int,
    private val configId: Int,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("CommonReceiveJob") {
    override fun performExecute() {
        try {
            val response = getCommonReceiveFunc().invoke(configId, taskID, commonParameters)
            when {
                // Checked first so the later branches can read response fields without null
                // checks.
                response == null -> {
                    receiver.wrong()
                }

                response.errorNo != 0 -> {
                    receiver.serverWrong(
                        response.errorNo,
                        "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                    )
                    GlobalMessageSender.sendEmpty(response.errorNo)
                }

                else -> {
                    // A success with null data still calls right, with no argument.
                    response.data?.let {
                        @Suppress("UNCHECKED_CAST")
                        receiver.right(it as Any)
                    } ?: receiver.right()
                }
            }
        } catch (e: Exception) {
            when (e.e()) {
                is IOException -> {
                    receiver.networkWrong()
                }

                else -> {
                    receiver.wrong()
                }
            }
        }
    }
}
