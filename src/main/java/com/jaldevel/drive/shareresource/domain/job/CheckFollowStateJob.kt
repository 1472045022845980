/*
 * Queries the server for the follow state of item id and sends the full response to the
 * ResultReceiver. After super.performExecute(), checkFollowState runs with commonParameters. A
 * null reply or a non-IO exception yields wrong() and an IOException yields networkWrong(). A
 * nonzero errorNo yields serverWrong(), with requestId, the yme header and errmsg joined into one
 * message. errorNo 0 yields right(response).
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.checkFollowState
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

/**
 * 查询关注状态，成功时回传服务端响应
 */
@Tag("CheckFollowStateJob")
class CheckFollowStateJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val id: Long,
    private val receiver: ResultReceiver
) : ArchitectureJob("CheckFollowStateJob") {

    override fun performExecute() {
        super.performExecute()
        try {
            // The run block answers wrong() and returns from performExecute when no response
            // object comes back.
            val response = checkFollowState.invoke(commonParameters, id) ?: run {
                receiver.wrong()
                return
            }

            // errorNo 0 is the only success value. For example, errorNo 5 sends serverWrong(5,
            // ...) and then hands 5 to NetworkErrorHandler.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                NetworkErrorHandler.handleErrorNo(response.errorNo)
            } else {
                receiver.right(response)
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
