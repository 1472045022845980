/*
 * Runs as a timed job that asks the server to cancel the given share ids and reports the outcome
 * through a ResultReceiver. A null response is reported as wrong. A nonzero errorNo is reported as
 * a server error with request diagnostics and is also passed to GlobalMessageSender. Otherwise the
 * local rows are removed only when the server reports success, and isSuccess is sent back.
 * Exceptions become network errors when e() yields an IOException, and generic errors otherwise.
 */
package com.cyviren.compass.sharelink.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.sharelink.domain.DefaultShareLinkRepository
import com.cyviren.compass.sharelink.domain.job.server.cancelShareRequest
import java.io.IOException

/**
 * 取消链接分享
 */
@Tag("CancelShareJob")
class CancelShareJob(
    private val context: Context,
    private val shareIds: LongArray,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("CancelShareJob") {

    /**
     * Deletes the cancelled links and their file rows for this user from the local database.
     */
    private fun removeShareLinks() {
        DefaultShareLinkRepository().deleteShareLink(context, commonParameters.uid, shareIds)
    }

    override fun performExecute() {
        val receiver = receiver
        try {
            val response = cancelShareRequest(shareIds, commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            }

            // Any nonzero errorNo stops here, before local rows are touched, so the local list
            // stays as it was.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )

                GlobalMessageSender.sendEmpty(response.errorNo)
                return
            }

            // Local deletion happens only on server success, so a rejected cancel leaves the
            // stored links in place.
            if (response.isSuccess) {
                removeShareLinks()
            }
            // Reports isSuccess even when it is false; in that case nothing was deleted.
            receiver.right(response.isSuccess)
        } catch (exception: Exception) {
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }

}
