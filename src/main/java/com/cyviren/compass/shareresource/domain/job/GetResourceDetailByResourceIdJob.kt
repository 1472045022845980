/*
 * Looks up one resource's detail by its resource id and delivers the result through a
 * ResultReceiver. performExecute calls getResourceDetailByResId. It reports wrong when no response
 * comes back, serverWrong plus a global sendEmpty when errorNo is nonzero, and right with the
 * whole response otherwise. Exceptions are split into network failures and other failures.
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
import com.cyviren.compass.shareresource.domain.job.server.getResourceDetailByResId
import java.io.IOException

@Tag("GetResourceDetailJob")
class GetResourceDetailByResourceIdJob(
    private val context: Context,
    private val resourcesId: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver,
) : TimedJob("GetResourceDetailJob") {
    override fun performExecute() {
        try {
            val response = getResourceDetailByResId(resourcesId, commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            }
            // A nonzero errorNo is reported twice: to the receiver along with requestId, the yme
            // header and the error message, and to GlobalMessageSender.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                if (response == null) {
                    receiver.right()
                } else {
                    receiver.right(response)
                }
            }
        } catch (e: Exception) {
            // The type of e.e() is tested rather than that of e. An IOException maps to
            // networkWrong, and any other exception maps to wrong.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
