/*
 * Requests one page of a follow list of the given listType and passes the response to the
 * ResultReceiver without storing anything locally. performExecute first runs the base
 * implementation, then calls getFollowList with the common parameters, page and count. It maps a
 * null response, a non-zero errorNo, an exception or a success to the matching receiver call.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.getFollowList
import com.jaldevel.drive.shareresource.model.FollowListResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetFollowListJob")
class GetFollowListJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val page: Int,
    private val count: Int,
    private val listType: String,
    receiver: ResultReceiver
) : ArchitectureJob("GetFollowListJob") {

    private val receiver: ResultReceiver = receiver

    override fun performExecute() {
        // Unlike the other jobs in this package, this job runs ArchitectureJob's performExecute
        // before its own request.
        super.performExecute()

        // The lambda returns the response as is, so on success the receiver gets the whole
        // FollowListResponse.
        val client: (FollowListResponse) -> Any? = { result -> result }

        try {
            val response = getFollowList(commonParameters, page, count, listType)
            if (response == null) {
                receiver.wrong()
                return
            }
            // Any non-zero errorNo is reported with request id, header and message, then passed to
            // NetworkErrorHandler.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                NetworkErrorHandler.handleErrorNo(response.errorNo)
            } else {
                val result = client(response)
                if (result == null) {
                    receiver.right()
                } else {
                    receiver.right(result)
                }
            }
        } catch (e: Exception) {
            // An IOException, as returned by e(), is reported as networkWrong; any other exception
            // is reported as wrong.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }


}
