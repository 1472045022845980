/*
 * Sends share-link emails for an existing share and reports the outcome through a ResultReceiver.
 * performExecute calls the function returned by getSendShareLinkEmailRequest with the method,
 * share id, recipient list, language, message, optional link and common parameters. The outcome
 * then takes one of four paths: a null response, a non-zero server error code, success, or a
 * thrown exception.
 */
package com.cyviren.compass.sharelink.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.sharelink.domain.job.server.getSendShareLinkEmailRequest
import java.io.IOException

@Tag("ShareLinkSendEmailJob")
internal class ShareLinkSendEmailJob(
    private val context: Context,
    private val method: String,
    private val shareId: Long,
    private val emailList: String,
    private val lang: String,
    private val message: String,
    private val link: String?,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("ShareLinkSendEmailJob") {

    override fun performExecute() {
        // client turns a successful Response into the value handed back to the caller; here that
        // value is whatever isSuccess() returns.
        val client: (Response) -> Any? = { it.isSuccess() }
        try {
            val response = getSendShareLinkEmailRequest().invoke(method, shareId, emailList, lang, message, link, commonParameters)
            // A null response is reported through wrong() and returns early, so the error-code
            // check below never sees null.
            if (response == null) {
                receiver.wrong()
                return
            }
            // Any non-zero errorNo counts as a server failure. The receiver gets the code plus a
            // detail string assembled from requestId, headerYme and errorMsg.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                // The receiver is told first, and only then is the code passed to
                // GlobalMessageSender for handling across the app.
                GlobalMessageSender.handleErrorCode(response.errorNo)
            } else {
                val result = client(response)
                // A null result goes through the argument-less right(); any other value is passed
                // along.
                if (result == null) {
                    receiver.right()
                } else {
                    receiver.right(result)
                }
            }
        } catch (exception: Exception) {
            // The exception returned by e() is what gets classified, not the caught one directly;
            // an IOException maps to networkWrong and anything else to wrong.
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
