/*
 * Sends share-link emails when no share id exists yet, with the same control flow as the share-id
 * variant. performExecute calls the function from getSendShareLinkEmailNoIdRequest with only the
 * recipients, language, message, optional link and common parameters. It then reports exactly one
 * of these through the ResultReceiver: a generic failure for a null response, a server error for a
 * non-zero code, success, or a network or generic failure for exceptions.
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
import com.cyviren.compass.sharelink.domain.job.server.getSendShareLinkEmailNoIdRequest
import java.io.IOException

@Tag("ShareLinkSendEmailJob")
internal class ShareLinkSendEmailWithOutShareIdJob(
    private val context: Context,
    private val emailList: String,
    private val lang: String,
    private val message: String,
    private val link: String?,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("ShareLinkSendEmailJob") {

    override fun performExecute() {
        // The success mapping forwards the value of isSuccess() as the result.
        val client: (Response) -> Any? = { it.isSuccess() }
        try {
            val response = getSendShareLinkEmailNoIdRequest().invoke(emailList, lang, message, link, commonParameters)
            // A null response ends the job early with wrong().
            if (response == null) {
                receiver.wrong()
                return
            }
            // Non-zero errorNo is reported with its code and a request detail string, then
            // forwarded to GlobalMessageSender.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.handleErrorCode(response.errorNo)
            } else {
                val result = client(response)
                // A null result uses the no-argument right() overload.
                if (result == null) {
                    receiver.right()
                } else {
                    receiver.right(result)
                }
            }
        } catch (exception: Exception) {
            // Only an IOException returned by e() is reported as a network problem.
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
