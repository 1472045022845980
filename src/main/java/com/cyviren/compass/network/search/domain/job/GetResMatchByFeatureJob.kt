/*
 * Runs one feature-based match request as a timed job and reports its outcome through an Android
 * ResultReceiver. performExecute runs the base step first, then calls the request with channel,
 * feature name, duration and common parameters, and waits for a response or an exception. The
 * outcome becomes a call to the receiver's wrong, serverWrong, right or networkWrong extension.
 * Server error codes also go to GlobalMessageSender.
 */
package com.cyviren.compass.network.search.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e as logE
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.network.search.component.server.matchByFeatureRequest
import com.cyviren.compass.network.search.component.server.response.ResMatchByUrlResponse
import java.io.IOException

@Tag("GetResMatchByFeatureJob")
class GetResMatchByFeatureJob(
    private val context: Context,
    private val channel: Int,
    private val featureName: String,
    private val durationMs: Long,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetResMatchByFeatureJob") {
    override fun performExecute() {
        super.performExecute()
        try {
            // matchByFeatureRequest() returns a callable, and invoking it performs the request in
            // the calling thread and yields a nullable response.
            val response = matchByFeatureRequest()(
                channel,
                featureName,
                durationMs,
                commonParameters
            )
            if (response == null) {
                receiver.wrong()
                return
            }
            // Only errorNo 0 counts as success. For example, errorNo 5 sends 5 to the receiver
            // with a requestId/yme/errmsg summary, and sends 5 again to the global sender.
            if (response.errorNo != 0) {
                // Report the server error and pass the code on for global handling
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                val networkData = response.matchByFeatureResponse()
                if (networkData == null) {
                    receiver.right()
                } else {
                    receiver.right(networkData)
                }
            }
        } catch (t: Exception) {
            // The value that logE returns picks the branch: an IOException becomes networkWrong,
            // and any other Exception becomes a plain wrong.
            if (t.logE() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}

/**
 * Returns the response itself typed as Any?, so the whole response object is the payload that
 * right() delivers.
 */
internal fun ResMatchByUrlResponse.matchByFeatureResponse(): Any? = this
