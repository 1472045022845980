/*
 * Job that calls getReceivedRecordServer and reports the outcome through the ResultReceiver.
 * performExecute runs the TimedJob base step, builds request parameters from Account.instance and
 * the context, then sends right with the response, serverWrong for a non-zero error code,
 * networkWrong for I/O failures, or wrong for a null response or any other exception.
 */
package com.cyviren.compass.home.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.account.Account
import com.cyviren.compass.home.homecard.server.getReceivedRecordServer
import com.cyviren.compass.login.buildCommonParameters
import java.io.IOException

@Tag("GetReceivedRecordJob")
internal class GetReceivedRecordJob(
    private val context: Context,
    private val mResultReceiver: ResultReceiver,
) : TimedJob("GetReceivedRecordJob") {

    override fun performExecute() {
        super.performExecute()
        try {
            val commonParam = buildCommonParameters(Account.instance, context)
            // A null response is reported as a generic failure and ends the run early.
            val response = getReceivedRecordServer(commonParam) ?: run {
                mResultReceiver.wrong()
                return
            }
            // Any non-zero errorNo counts as a server error; the code goes out with requestId,
            // headerYme and errorMsg as detail text.
            if (response.errorNo != 0) {
                mResultReceiver.serverWrong(
                    response.errorNo, "requestId=${response.requestId}," +
                            "yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                // After the receiver is told, the same code is also passed to
                // GlobalMessageSender.sendEmpty.
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                mResultReceiver.right(response)
            }
        } catch (e: Exception) {
            // The branch tests the value returned by e(): an IOException is reported as a network
            // error, anything else as a generic failure.
            val ex = e.e()
            if (ex is IOException) {
                mResultReceiver.networkWrong()
            } else {
                mResultReceiver.wrong()
            }
        }
    }
}
