/*
 * Submits a group creation request with name, tags, email and description through
 * getSubmitCreateGroup and reports the result to the ResultReceiver. On errorNo 0 the whole
 * response object, not one field of it, is passed to right(). A nonzero errorNo goes to
 * serverWrong() and GlobalMessageSender.sendEmpty. A null response or a non-IO exception goes to
 * wrong(), and an IOException goes to networkWrong().
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getSubmitCreateGroup
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("SubmitCreateGroupJob")
internal class SubmitCreateGroupJob(
    private val context: Context,
    private val groupName: String,
    private val tags: String,
    private val email: String,
    private val desc: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver,
) : TimedJob("SubmitCreateGroupJob") {
    
    override fun performExecute() {
        try {
            // The four Strings are positional, so groupName, tags, email and desc must keep this
            // order to reach the right request fields.
            val response = getSubmitCreateGroup().invoke(
                groupName,
                tags,
                email,
                desc,
                commonParameters,
            )
            
            if (response == null) {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                // sendEmpty runs after serverWrong(), so the receiver learns of the error code
                // before the global message goes out.
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                if (response == null) {
                    receiver.right()
                } else {
                    // The receiver gets the full response, so its reader can use requestId,
                    // errorMsg or any other field, not only a status flag.
                    receiver.right(response)
                }
            }
        } catch (e: Exception) {
            // Any exception from the request or from the receiver calls inside the try is caught.
            // Whether the value returned by e() is an IOException decides between networkWrong()
            // and wrong().
            val ex = e.e()
            if (ex is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
