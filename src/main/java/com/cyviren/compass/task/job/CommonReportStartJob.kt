/*
 * Sends the request from getCommonReportTaskFunc for one task, using configId, taskID and
 * commonParameters, and passes the outcome to a ResultReceiver. A null response, or a failure
 * whose e() value is not an IOException, gives wrong. An IOException gives networkWrong. A nonzero
 * errorNo gives serverWrong with requestId, yme and errmsg, followed by a global message carrying
 * that code. Only errorNo 0 reaches right.
 */
package com.cyviren.compass.task.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.cyviren.compass.task.server.getCommonReportTaskFunc
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

class CommonReportStartJob(
    private val context: Context,
    private val taskID: String,
    private val configId: Int,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("CommonReportStartJob") {
    override fun performExecute() {
        try {
            val response = getCommonReportTaskFunc().invoke(configId, taskID, commonParameters)
            when {
                response == null -> {
                    receiver.wrong()
                }

                // Any nonzero code counts as a server failure, whatever the data holds.
                response.errorNo != 0 -> {
                    receiver.serverWrong(
                        response.errorNo,
                        "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                    )
                    GlobalMessageSender.sendEmpty(response.errorNo)
                }

                else -> {
                    // Null data is reported as success without a payload.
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
