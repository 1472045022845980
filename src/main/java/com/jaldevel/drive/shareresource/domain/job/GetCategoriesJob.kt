/*
 * Fetches share-resource categories from the server and reports the outcome to the ResultReceiver.
 * Local categories are replaced only when a successful response carries a non-empty list.
 * performExecute calls getCategoriesServer and sends one receiver call for each outcome: a null
 * response, a non-zero errorNo, a thrown exception, or success.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.getCategoriesServer
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesCategoryResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetCategoriesJob")
class GetCategoriesJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    receiver: ResultReceiver
) : ArchitectureJob("GetCategoriesJob") {

    private val receiver: ResultReceiver = receiver

    override fun performExecute() {
        // Runs only when errorNo is 0. It stores categories as a side effect and returns the
        // response itself, which becomes the payload of receiver.right.
        val client: (ShareResourcesCategoryResponse) -> Any? = {
            if (it.isSuccess()) {
                // The repository is built for the current account uid, so categories are kept per
                // user.
                val uid = AccountSession.getUid()
                val repository = ShareResourcesRepository(context, uid)
                val list = it.data?.detail?.list
                // A null or empty list keeps the cached categories. Clearing happens only just
                // before an insert, so a list of 3 leaves exactly those 3 stored.
                if(!list.isNullOrEmpty()){
                    repository.clearCategories()
                    repository.insertCategories(list)
                }
            }

            it
        }

        try {
            val response = getCategoriesServer(commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            }
            // A non-zero errorNo is passed on with the request id, header and message, then handed
            // to NetworkErrorHandler. The repository is not touched.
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
            // The result of e() decides the branch: an IOException becomes networkWrong, and
            // anything else, including a repository error thrown inside the lambda, becomes wrong.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }

}
