/*
 * Fetches the resources shown for followed accounts on the home screen, adds them to the local
 * share-resource cache, and reports the response to the ResultReceiver. performExecute calls
 * homeFollowingResourcesServer with the common parameters. A null response, a non-zero errorNo or
 * an exception each go to a failure call on the receiver. On errorNo 0 the lambda stores the list
 * and returns the response for receiver.right.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.homeFollowingResourcesServer
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetHomeFollowingResourcesJob")
class GetHomeFollowingResourcesJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    receiver: ResultReceiver
) : ArchitectureJob("GetHomeFollowingResourcesJob") {

    private val receiver: ResultReceiver = receiver

    override fun performExecute() {
        // Unlike the category jobs, this lambda does not check isSuccess. Any errorNo-0 response
        // with a non-null detail is stored.
        val client: (ShareResourcesResponse) -> Any? = {
            val list = it.data?.detail
            if(list!= null){
                // The repository is built for the current account uid, so each user's cache is
                // kept separate.
                val uid = AccountSession.getUid()
                val repository = ShareResourcesRepository(context, uid)
                //not delete
                repository.insertShareResourcesAndFiles(list)
            }
            it
        }

        try {
            val response = homeFollowingResourcesServer(commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            }
            // A server error skips the repository entirely. The code and diagnostic text go to
            // serverWrong, and the code then goes to NetworkErrorHandler.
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
            // Exceptions thrown by the request or the insert end here. The result of e() being an
            // IOException selects networkWrong over wrong.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }

}
