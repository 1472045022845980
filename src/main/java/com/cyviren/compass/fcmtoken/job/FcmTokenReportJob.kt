/*
 * TimedJob that, when executed, sends the token to the server through reportFcmTokenServer.
 */
package com.cyviren.compass.fcmtoken.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.fcmtoken.server.reportFcmTokenServer

@Tag("FcmTokenReportJob")
internal class FcmTokenReportJob(
    private val context: Context,
    private val token: String,
    private val receiver: ResultReceiver
) : TimedJob("FcmReportJob") {

    override fun performExecute() {
        // Blocks until the HTTP call finishes and ignores the parsed response.
        reportFcmTokenServer(token)
    }
}
