/*
 * Searches a group for a keyword through getSearchResource and reports the outcome to the
 * ResultReceiver. A successful response is read through its data object: the receiver gets
 * data.status when both data and status are present, otherwise a bare right(). Failures split
 * three ways: wrong(), serverWrong() followed by GlobalMessageSender, and networkWrong() for an
 * IOException.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getSearchResource
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("SearchResourceJob")
internal class SearchResourceJob(
    private val context: Context,
    private val groupId: String,
    private val keyWord: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver,
) : TimedJob("SearchResourceJob") {
    
    override fun performExecute() {
        try {
            val response = getSearchResource().invoke(
                groupId,
                keyWord,
                commonParameters,
            )
            
            // The response object itself may be absent, so this check must come before errorNo is
            // read.
            if (response == null) {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                // The safe call turns a missing data object into a null status, so a response with
                // errorNo 0 but no data still ends in right() instead of throwing.
                val status = response.data?.status
                if (status == null) {
                    receiver.right()
                } else {
                    receiver.right(status)
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown by the receiver calls inside the try also land here, so a failing
            // right() is reported again through wrong() or networkWrong().
            val ex = e.e()
            if (ex is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
