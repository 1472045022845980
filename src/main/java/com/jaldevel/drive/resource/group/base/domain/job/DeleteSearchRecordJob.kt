/*
 * Asks the server to delete a search record in a group and reports the result to a ResultReceiver.
 * The function returned by getDeleteSearchRecord() is called with the group id, search id and
 * common parameters. Its response is checked as in the other jobs here: null goes to wrong, a
 * nonzero errorNo to serverWrong plus GlobalMessageSender.sendEmpty, and thrown exceptions to
 * networkWrong or wrong.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getDeleteSearchRecord
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("DeleteSearchRecordJob")
class DeleteSearchRecordJob(
    private val context: Context,
    private val groupId: String,
    private val searchId: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver,
) : TimedJob("DeleteSearchRecordJob") {

    override fun performExecute() {
        try {
            val response = getDeleteSearchRecord()(
                groupId,
                searchId,
                commonParameters,
            ) ?: return receiver.wrong()
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}",
                )
                // The error number is also passed to GlobalMessageSender.sendEmpty before the
                // return ends the run.
                GlobalMessageSender.sendEmpty(response.errorNo)
                return
            }

            // Only the isSuccess field is forwarded; when it is null, right is called with no
            // value.
            when (val data = response.isSuccess) {
                null -> receiver.right()
                else -> receiver.right(data)
            }
        } catch (exception: Exception) {
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
