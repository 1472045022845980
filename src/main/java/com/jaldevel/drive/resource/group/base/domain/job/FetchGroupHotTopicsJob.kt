/*
 * Asks the server for group hot topics using the shared common parameters, then tells the
 * ResultReceiver how it went by calling right, wrong, serverWrong or networkWrong. The TimedJob
 * base invokes performExecute, which holds all the logic. Control runs from the request to a null
 * check, then an errorNo check, then unwrapping the payload. Any exception thrown on that path is
 * sorted into a network or non-network failure.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getGroupHotTopics
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("FetchGroupHotTopicsJob")
class FetchGroupHotTopicsJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("FetchGroupHotTopicsJob") {
    override fun performExecute() {
        try {
            val response = getGroupHotTopics(
                commonParameters
            )
            // A null response means no body to inspect, so wrong is called and the method returns
            // before any field is read.
            if (response == null) {
                wrong(receiver = receiver)
                return
            }
            // Any nonzero errorNo counts as a server error; requestId, headerYme and errorMsg are
            // packed into one info string for the receiver.
            if (response.errorNo != 0) {
                serverWrong(
                    receiver,
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                // Besides the receiver, the same errorNo is also broadcast through
                // GlobalMessageSender.
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                (response.data?.topicsLists ?: return right(receiver)).also {
                    // If data or topicsLists is null, the elvis returns right(receiver) with no
                    // result, so callers still get success with nothing attached.
                    right(
                        receiver,
                        it
                    )
                }
            }
        } catch (e: Exception) {
            // The classification uses what e() returns, not the caught exception directly:
            // IOException goes to networkWrong, anything else to wrong.
            if (e.e() is IOException) {
                networkWrong(receiver)
            } else {
                wrong(receiver)
            }
        }
    }
}
