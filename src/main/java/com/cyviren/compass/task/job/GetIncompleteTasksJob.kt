/*
 * Calls the function from getIncompleteTaskFunc with only commonParameters, taking no task or
 * config id, and reports the result to a ResultReceiver. A null response gives wrong, and a
 * nonzero errorNo gives serverWrong followed by a global message. Otherwise right is called, with
 * the data when it is present.
 */
package com.cyviren.compass.task.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.cyviren.compass.task.server.getIncompleteTaskFunc
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

class GetIncompleteTasksJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetIncompleteTasksJob") {
    override fun performExecute() {
        try {
            val response = getIncompleteTaskFunc().invoke(commonParameters)
            when {
                response == null -> {
                    receiver.wrong()
                }

                response.errorNo != 0 -> {
                    receiver.serverWrong(
                        response.errorNo,
                        "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                    )
                    // Runs after the receiver call, so the same error code also goes out through
                    // GlobalMessageSender.
                    GlobalMessageSender.sendEmpty(response.errorNo)
                }

                else -> {
                    response.data?.let {
                        @Suppress("UNCHECKED_CAST")
                        receiver.right(it as Any)
                    } ?: receiver.right()
                }
            }
        } catch (e: Exception) {
            // Only Exception is caught, and the IOException test is made on the value e() returns,
            // not on the caught exception itself.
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
