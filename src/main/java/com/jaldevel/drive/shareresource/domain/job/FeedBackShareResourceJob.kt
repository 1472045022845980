/*
 * Sends the feedback text content with its origin to the server and reports whether it was
 * accepted. Common parameters are not passed in but are built on each run by LoginUtils from
 * AccountSession and context. The outcome reaches the ResultReceiver as right(isSuccess) for
 * errorNo 0, serverWrong() plus NetworkErrorHandler for other codes, networkWrong() for an
 * IOException, and wrong() for a null reply or any other exception.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountManager.AccountSession
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.feedBackShareResourceServer
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

/**
 * 反馈分享资源
 */
class FeedBackShareResourceJob(
    private val context: Context,
    private val content: String,
    private val origin: String,
    private val receiver: ResultReceiver,
) : ArchitectureJob("FeedBackShareResourceJob") {

    override fun performExecute() {
        try {
            // The parameters are built inside the try, so a failure while building them is also
            // reported through the receiver.
            val response = feedBackShareResourceServer.invoke(
                content, origin, LoginUtils.buildCommonParameters(
                    AccountSession,
                    context
                )
            ) ?: run {
                receiver.wrong()
                return
            }

            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                NetworkErrorHandler.handleErrorNo(response.errorNo)
            } else {
                // Only the isSuccess flag is sent back, not the whole response object that the
                // follow-state jobs return.
                receiver.right(response.isSuccess)
            }

        } catch (exception: Exception) {
            val e = exception.e()
            if (e is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }

}
