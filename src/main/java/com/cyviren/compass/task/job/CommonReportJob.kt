/*
 * Sends a signed report for one task item and forwards the result to a ResultReceiver.
 * performExecute takes one timestamp, derives bdstoken from the bduss in commonParameters and
 * builds the sign with getSign. It then passes the ids, time, token and sign to the function from
 * getCommonReportFunc. The response is routed to wrong, serverWrong with a global message, or
 * right. An exception maps to networkWrong if e() yields an IOException, and to wrong otherwise.
 */
package com.cyviren.compass.task.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.util.encode.EncodeUtil
import com.jaldevel.drive.kernel.util.encode.MD5Util
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.cyviren.compass.task.server.getCommonReportFunc
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

class CommonReportJob(
    private val context: Context,
    private val taskType: String,
    private val taskID: String,
    private val configId: Int,
    private val reportId: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("CommonReportJob") {

    // Signs the request with the md5 of the token and the report fields
    private fun getSign(bdstoken: String, time: Long): String {
        // Fields are joined with no separator in this exact order. For example, configId 7, taskID
        // "t1", taskType "a", time 1000 and reportId "r" give bdstoken + "7t1a1000r", so changing
        // the order changes the hash.
        val md5 = MD5Util.md5(bdstoken + configId + taskID + taskType + time + reportId)
        return EncodeUtil.encodeEndWithEqualSign(md5)
    }

    override fun performExecute() {
        try {
            // Read once so that the time that is signed and the time that is sent are the same
            // value.
            val time = System.currentTimeMillis()
            val bdstoken = MD5Util.encode(commonParameters.bduss, false)
            val sign = getSign(bdstoken, time)
            val response = getCommonReportFunc().invoke(
                configId,
                taskID, taskType, reportId, bdstoken, time, sign, commonParameters,
            )
            when {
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
                    response.data?.let {
                        // Copies the response-level success flag onto the data object before it is
                        // handed to the receiver.
                        it.isSuccess = response.isSuccess()
                        receiver.right(it)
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
