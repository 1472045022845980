/*
 * Loads a tag profile page through getTagProfile, using the page, limit, profile tag and type,
 * resource id and adult flag, and reports to a ResultReceiver. Unlike the share resource jobs, it
 * first runs TimedJob's own performExecute. A null response goes to wrong, and a nonzero errorNo
 * goes to serverWrong with the request details and to GlobalMessageSender. A zero errorNo goes to
 * right, and thrown exceptions go to networkWrong or wrong depending on whether e() gives an
 * IOException.
 */
package com.cyviren.compass.shareresource.domain.job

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
import com.cyviren.compass.shareresource.domain.job.server.getTagProfile
import java.io.IOException

@Tag("GetTagProfileJob")
class GetTagProfileJob(
    private val context: Context,
    val commonParameters: CommonParameters,
    val page: Int,
    val limit: Int,
    val profileTag: String,
    val profileType: Int,
    val resId: String,
    val adult: Int,
    private val receiver: ResultReceiver,
) : TimedJob("GetTagProfileJob") {
    override fun performExecute() {
        // The inherited step completes before the request is made.
        super.performExecute()
        val receiver = this.receiver
        try {
            val response = getTagProfile(commonParameters, page, limit, profileTag, profileType, resId, adult)
            // A null response counts as a generic failure and carries no error code.
            if (response == null) {
                receiver.wrong()
            } else if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                // The error number also goes to GlobalMessageSender after the receiver has been
                // called.
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                receiver.right(response)
            }
        } catch (e: Exception) {
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
